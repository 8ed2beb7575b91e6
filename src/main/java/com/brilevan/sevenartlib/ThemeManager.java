/*
 * Loads a theme pack through a ThemePackReader and creates one Theme per theme reference with the
 * given ThemeFactory. The resulting list serves lookups by index, id or product id. The pack
 * getters delegate to the reader, so they reflect the last successful pack parse even if building
 * the themes later failed. Before any theme list has been set, the lookups return 0, -1, null or
 * an empty list.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ThemeManager {
  private final ThemeFactory factory;
  private final ThemePackReader packReader;

  /**
   * Replaced as a whole, and only after every theme in the pack has loaded its basics.
   */
  private ArrayList themes;

  public ThemeManager(ThemeFactory factory) {
    this.factory = factory;
    packReader = new ThemePackReader();
  }

  /**
   * Returns false if any theme fails loadBasics, and the themes built so far are dropped. Pack
   * errors surface as ThemePackException. If the pack has no themeref, the previous theme list is
   * kept.
   */
  public boolean load(Context context, int packResourceId) {
    packReader.load(context, packResourceId);
    List themeRefs = packReader.getThemeRefs();
    if (themeRefs != null) {
      ArrayList themes = new ArrayList();
      for (Iterator i = themeRefs.iterator(); i.hasNext(); ) {
        // iterate over theme references in themepack
        ThemeResourceRef ref = (ThemeResourceRef) i.next();
        // A null from the factory is a hard error, unlike a loadBasics failure, which only returns
        // false.
        Theme theme = factory.createTheme(ref);
        if (theme == null) {
          throw new RuntimeException("factory failed to create theme by resource: " + ref.resourceId);
        }
        if (!theme.loadBasics(context)) {
          Log.d("ThemePack", "failed to read theme basic properties. id=" + ref.resourceId);
          return false;
        }
        themes.add(theme);
      }
      this.themes = themes;
    }
    return true;
  }

  public String getPackId() {
    return packReader.getId();
  }

  public String getGroup() {
    return packReader.getGroup();
  }

  public boolean isShowPreviewFrame() {
    return packReader.isShowPreviewFrame();
  }

  public String getTitle() {
    return packReader.getTitle();
  }

  public String getTitlePrefs() {
    return packReader.getTitlePrefs();
  }

  public String getDescriptionPrefs() {
    return packReader.getDescriptionPrefs();
  }

  public String getDescription() {
    return packReader.getDescription();
  }

  public String getAuthorInfo() {
    return packReader.getAuthorInfo();
  }

  public int getThemeCount() {
    return themes != null ? themes.size() : 0;
  }

  /**
   * Returns the index of the first theme with a non-empty product id, or -1 if there is none or no
   * themes are loaded.
   */
  public int indexOfFirstWithProductId() {
    int themeIndex = -1;
    if (themes != null) {
      int index = 0;

      for (Iterator iterator = themes.iterator(); iterator.hasNext(); ) {
        Theme theme = (Theme) iterator.next();
        String productId = theme.getProductId();

        if (TextUtils.isEmpty(productId)) {
          index++;
        } else {
          themeIndex = index;
          break;
        }
      }
    }

    return themeIndex;
  }

  public Theme getThemeAt(int themeIndex) {
    // With themes loaded, an out-of-range index throws from the list.
    return themes != null ? (Theme) themes.get(themeIndex) : null;
  }

  /**
   * Linear scan with the index advanced in the loop header: ids [a, b, c] and "b" give 1.
   */
  public int indexOfTheme(String themeId) {
    if (themes != null && themeId != null) {
      int index = 0;
      for (Iterator iterator = themes.iterator(); iterator.hasNext(); index++) {
        Theme theme = (Theme) iterator.next();
        if (theme.getId().equals(themeId)) {
          return index;
        }
      }
    }
    return -1;
  }

  /**
   * Same scan as indexOfTheme but returns the theme; comparing with themeId.equals means a theme
   * whose id is null is simply skipped.
   */
  public Theme findTheme(String themeId) {
    if ((themes != null) && (themeId != null)) {
      Iterator iterator = themes.iterator();
      while (iterator.hasNext()) {
        Theme currentTheme = (Theme) iterator.next();
        if (themeId.equals(currentTheme.getId())) {
          return currentTheme;
        }
      }
    }
    return null;
  }

  public List getThemes() {
    // Returns a copy, so callers cannot change the manager's list; when nothing is loaded it
    // returns a new empty list.
    return themes == null ? new ArrayList() : new ArrayList(themes);
  }
}
