/*
 * Reads a theme-pack XML resource. It collects the root element's id, group and preview-frame
 * flag, a list of theme resource references, and optionally localized title, description,
 * preferences title and description, and author text. load opens the resource, parseThemePack
 * fills the fields, and the getters return them. ThemeManager turns each reference into a theme,
 * and matchesLocale decides per element whether its text replaces what was read so far.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ThemePackReader implements ThemeSource {

  private String id;
  private String group;
  /**
   * null, not empty, when the pack lists no themeref.
   */
  private ArrayList themeRefs;
  private String title;
  private String description;
  private String titlePrefs;
  private String descriptionPrefs;
  private String authorInfo;
  private boolean showPreviewFrame;

  /**
   * Values are collected in locals and copied to the fields only after the whole document has
   * parsed and an id is present. A failed load therefore leaves the earlier values in place. Parse
   * and IO errors, a themeref without a resource and an unknown resource name all throw
   * ThemePackException.
   */
  private void parseThemePack(Context context, XmlPullParser xml) {
    String tag;
    String tempId = null;
    String tempGroup = null;
    String showPreviewFrameStr = null;
    ArrayList tempRefs = null;
    String tempTitle = null;
    String tempDescription = null;
    String tempTitlePrefs = null;
    String tempDescriptionPrefs = null;
    String tempAuthorInfo = null;
    try {
      int eventType = xml.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          tag = xml.getName();
          // Attributes of a repeated root element overwrite the earlier ones.
          if (tag.equals("artthemepack")) {
            tempId = xml.getAttributeValue(null, "id");
            tempGroup = xml.getAttributeValue(null, "group");
            showPreviewFrameStr =
                xml.getAttributeValue(null, "showPreviewFrame");
          } else if (tag.equals("themeref")) {
            String resourceName =
                xml.getAttributeValue(null, "resource");
            if (TextUtils.isEmpty(resourceName)) {
              throw new ThemePackException("no theme resource specified in themeref");
            }
            ThemeResourceRef t = new ThemeResourceRef();
            // Each reference is resolved right away to an xml resource in the app package, so a
            // misspelled name fails the whole pack.
            t.resourceId =
                context.getResources()
                    .getIdentifier(resourceName, "xml", context.getPackageName());
            if (t.resourceId == 0) {
              throw new ThemePackException("xml resource \"" + resourceName + "\" not found");
            }
            // Created lazily, so a pack without references ends with null rather than an empty
            // list.
            if (tempRefs == null) {
              tempRefs = new ArrayList();
            }
            tempRefs.add(t);

          } else if (tag.equals("title")) {
            // Example with locale en_US: an untagged title is kept, a later one with lang "en"
            // replaces it, a later untagged one is ignored, and one with lang "de" is skipped.
            if (matchesLocale(xml, tempTitle)) {
              tempTitle = xml.nextText();
            }
          } else if (tag.equals("description")) {
            if (matchesLocale(xml, tempDescription)) {
              tempDescription = xml.nextText();
            }
          } else if (tag.equals("title-prefs")) {
            if (matchesLocale(xml, tempTitlePrefs)) {
              tempTitlePrefs = xml.nextText();
            }
          } else if (tag.equals("description-prefs")) {
            if (matchesLocale(xml, tempDescriptionPrefs)) {
              tempDescriptionPrefs = xml.nextText();
            }
          } else if (tag.equals("author-info")) {
            if (matchesLocale(xml, tempAuthorInfo)) {
              tempAuthorInfo = xml.nextText();
            }
          }
        }
        eventType = xml.next();
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
      throw new ThemePackException("xml parse failed");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ThemePackException("xml parse failed, io error");
    }
    if (TextUtils.isEmpty(tempId)) {
      throw new ThemePackException("no pack id specified");
    }
    id = tempId;
    group = tempGroup;
    title = tempTitle;
    description = tempDescription;
    // The preferences texts fall back to the plain title and description when not given.
    titlePrefs = tempTitlePrefs != null ? tempTitlePrefs : tempTitle;
    descriptionPrefs = tempDescriptionPrefs != null ? tempDescriptionPrefs : tempDescription;
    authorInfo = tempAuthorInfo;
    themeRefs = tempRefs;
    // Boolean.valueOf accepts only "true", ignoring case, so any other value such as "yes" gives
    // false; an absent attribute gives true.
    showPreviewFrame = showPreviewFrameStr != null
        ? Boolean.valueOf(showPreviewFrameStr).booleanValue()
        : true;

  }

  // a text without "lang" is taken only if nothing was read yet,
  // a localized one whenever it matches the default locale
  private static boolean matchesLocale(XmlPullParser xml, String currentText) {
    String lang = xml.getAttributeValue(null, "lang");
    // Locale.toString gives forms like "en_US", so lang may be a language or a language_country
    // prefix; an empty lang matches any locale.
    String currentLocale = Locale.getDefault().toString();
    return lang == null ? currentText == null : currentLocale.startsWith(lang);
  }

  public String getId() {
    return id;
  }

  /**
   * A null context is rejected before any resource access, and the parser is closed in all cases.
   */
  public void load(Context context, int resId) {
    if (context == null) {
      throw new IllegalArgumentException("context is null");
    }
    Resources res = context.getResources();
    XmlResourceParser xml = res.getXml(resId);
    try {
      parseThemePack(context, xml);
    } finally {
      xml.close();
    }
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getTitlePrefs() {
    return titlePrefs;
  }

  public String getDescriptionPrefs() {
    return descriptionPrefs;
  }

  public List getThemeRefs() {
    return themeRefs;
  }

  public String getAuthorInfo() {
    return authorInfo;
  }

  public String getGroup() {
    return group;
  }

  public boolean isShowPreviewFrame() {
    return showPreviewFrame;
  }
}
