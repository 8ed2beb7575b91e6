/*
 * Builds the wallpaper settings screen entirely in code and handles its link clicks. onCreate adds
 * categories to one root screen in a fixed order: theme packs with more than one theme, categories
 * from subclass-supplied providers, recommended apps when getRecommendationsKey returns a key,
 * social links, and an about entry. The recommended apps are rebuilt whenever the recommendations
 * manager reports newly available apps. onPreferenceClick opens an external page for each link key
 * and tracks a page view for it. The shared-preference listener registered in onCreate is removed
 * in onDestroy, together with the recommendations manager.
 */
package com.brilevan.clockwallpaperlib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.brilevan.recommendations.RecommendationsListener;
import com.brilevan.recommendations.RecommendationsManager;
import com.brilevan.recommendations.SyncStatus;
import com.brilevan.sevenartlib.FacebookLinks;
import com.brilevan.sevenartlib.PreferenceCategoryInitializer;
import com.brilevan.sevenartlib.ThemeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


public abstract class SevenArtPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, RecommendationsListener {

    /**
     * Filled in onCreate with each provider and the category it initialised; it is created only
     * when there is a non-null provider.
     */
    private Map categoryMap;

    private ActivityHelper activityHelper;
    private RecommendationsManager recommendationsManager;
    private PreferenceCategory recommendationsCategory;

    /**
     * Clears the category first, so a refresh after a sync replaces the list instead of appending
     * duplicates.
     */
    private void refreshRecommendedApps()
    {
        recommendationsCategory.removeAll();

        int count = recommendationsManager.getAppCount();
        for(int i=0;i<count;i++)
        {
            RecommendedAppPreference preference = new RecommendedAppPreference(this, recommendationsManager.getApp(i));
            recommendationsCategory.addPreference(preference);
        }
    }

    /**
     * Subclasses return the key for the recommendations manager, or null to leave the recommended
     * apps category out.
     */
    protected abstract String getRecommendationsKey();

    @Override
    public final void onSyncStatusChanged(SyncStatus status){
        // Other sync outcomes leave the current list as it is.
        if(status == SyncStatus.SYNC_OK_NEW_APPS_AVAILABLE)
        {
            refreshRecommendedApps();
        }
    }


    /**
     * Null keeps the registration order of SevenArtWallpaper.getPacks(); otherwise entry i is the
     * index of the pack shown at position i, e.g. {2, 0, 1} lists the third pack first. The array
     * length must equal the pack count, or onCreate throws.
     */
    protected int[] getPackOrder() {
        return null;
    }

    /**
     * Each non-null entry must be a PreferenceCategoryInitializer; null entries are skipped, and a
     * null list adds no categories.
     */
    protected java.util.List getCategoryProviders() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request code 27 closes the settings as well; any other result is
        // ignored.
        if(requestCode == 27 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activityHelper = ActivityHelper.create(this);
        // Without a helper, setup stops before any screen or listener is set; onDestroy checks
        // recommendationsManager and activityHelper for null to cover this case.
        if (activityHelper == null) {
            return;
        }

        com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().trackPageView("/settingsScreen");

        final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        // Root ordering follows insertion, so categories appear in the order they are added below.
        root.setOrderingAsAdded(true);

        final List<ThemeManager> packs = SevenArtWallpaper.getPacks();
        final int count = packs.size();
        final int[] order = getPackOrder();
        // A mismatched order array fails at once instead of skipping or repeating packs.
        if (order != null && order.length != count)
            throw new RuntimeException("pack order indexes count must be equal to registered pack count: " + count);
        PreferenceCategory packsCategory = null;
        for (int i=0;i<count;i++) {
            ThemeManager pack = packs.get(order != null ? order[i] : i);
            // Packs with a single theme get no entry. The category is created with the first
            // qualifying pack, so no empty header shows when no pack qualifies.
            if (pack.getThemeCount() > 1) {
                if (packsCategory == null) {
                    packsCategory = new PreferenceCategory(this);
                    packsCategory.setTitle(StringIds.themePacksTitle);
                    root.addPreference(packsCategory);
                }
                packsCategory.addPreference(new ThemePackPreference(this, this, pack));
            }
        }

        final List providers = getCategoryProviders();
        if (providers != null) {
            for (final Object o : providers) {
                final PreferenceCategoryInitializer provider = (PreferenceCategoryInitializer) o;
                if (provider == null)
                    continue;

                PreferenceCategory category = new PreferenceCategory(this);
                // The category joins the root before the provider fills it, so the preferences the
                // provider adds go into a group that is already in the hierarchy.
                root.addPreference(category);
                provider.initCategory(category);

                if (categoryMap == null) {
                    categoryMap = new HashMap();
                }
                categoryMap.put(provider, category);
            }
        }

        String rk = getRecommendationsKey();
        if(rk != null) {
            recommendationsManager = new RecommendationsManager(this,rk);
            recommendationsManager.setListener(this);
            // Saved apps are loaded and shown first; startSync then runs, and onSyncStatusChanged
            // rebuilds the list if new apps arrive.
            recommendationsManager.loadSaved();

            recommendationsCategory = new PreferenceCategory(this);
            root.addPreference(recommendationsCategory);
            recommendationsCategory.setTitle(StringIds.recommendedAppsTitle);

            refreshRecommendedApps();

            recommendationsManager.startSync();
        }

        PreferenceCategory social = new PreferenceCategory(this);
        social.setKey("pref_key_social");
        social.setTitle(StringIds.socialTitle);
        root.addPreference(social);
        // With insertion ordering off, the social entries are sorted by their own order values
        // rather than by the order they are added.
        social.setOrderingAsAdded(false);


        Preference rate = null;
        // The rate entry appears only until the store page has been opened once; onPreferenceClick
        // writes this key after a successful launch.
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains("pref_key_rate_app_visited")) {
            rate = new RateAppPreference(this, this, getResources().getDrawable(DrawableIds.rateIcon));
        }

        Preference fb = new FacebookPreference(this, this, getResources().getDrawable(DrawableIds.facebookIcon));
        Preference gplus = new GooglePlusPreference(this, this, getResources().getDrawable(DrawableIds.googlePlusIcon));

        fb.setOnPreferenceClickListener(this);
        gplus.setOnPreferenceClickListener(this);


        if (rate != null) { rate.setOnPreferenceClickListener(this); social.addPreference(rate); }
        social.addPreference(fb);
        social.addPreference(gplus);

        PreferenceCategory aboutCategory = new PreferenceCategory(this);
        root.addPreference(aboutCategory);
        aboutCategory.addPreference(new AboutPreference(this, this));

        setPreferenceScreen(root);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Writes "show" on every start unless the hint was set to "hide", which is kept.
        if (!prefs.getString("settings_hint", "").equals("hide"))
            prefs.edit().putString("settings_hint", "show").commit();

        prefs.registerOnSharedPreferenceChangeListener(this);
    }



    @Override
    protected void onDestroy() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Undoes the registration made in onCreate, so preference changes no longer reach this
        // destroyed activity.
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        if(recommendationsManager != null) {
            recommendationsManager.release();
        }

        if(activityHelper != null) {
            com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().dispatch();
        }

        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Each known link key opens its page and sets an analytics path; unknown keys do nothing
        // but still return true.
        String analyticsPath = null;
        final String preferenceKey = preference.getKey();

        if (preferenceKey.equals("pref_key_facebook_link")) {
            try {
                // Tries the Facebook app first, and falls back to the browser intent when no
                // activity can handle the app intent.
                startActivity(FacebookLinks.getFacebookIntent("FACEBOOK_PAGE_ID", true));
            }
            catch (ActivityNotFoundException ex) {
                Log.d("ExternalAppLauncher", "failed to open page in facebook app, opening in browser...");
                startActivity(FacebookLinks.getFacebookIntent("FACEBOOK_PAGE_ID", false));
            }
            analyticsPath = "/facebookLinkInSettings";

        }
        else if (preferenceKey.equals("pref_key_googleplus_link")) {
            try {
                Uri googleplus = Uri.parse("https://plus.google.com/" + "GOOGLE_PLUS_PAGE_ID");
                Intent intent = new Intent(Intent.ACTION_VIEW, googleplus);
                startActivity(intent);

            } catch (ActivityNotFoundException ex2) {
                Log.d("ExternalAppLauncher", "failed to open google+ page!");
            }
            analyticsPath = "/googlePlusLinkInSettings";

        }
        else if (preferenceKey.equals("pref_key_twitter_link")) {
            try {
                Uri twitter = Uri.parse("https://twitter.com/" + "exampleapps");
                Intent intent = new Intent(Intent.ACTION_VIEW, twitter);
                startActivity(intent);
            } catch (ActivityNotFoundException ex2) {
                Log.d("ExternalAppLauncher", "failed to open twitter page!");
            }
            analyticsPath = "/twitterLinkInSettings";
        }
        else if (preferenceKey.equals("pref_key_rate_app_link")) {
            String rateUrl = "market://details?id=" + getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl)));
            } catch (ActivityNotFoundException ex2) {
                Log.d("ExternalAppLauncher", "failed to open market page!");
                // Returning here skips both the analytics hit and the visited flag, so the rate
                // entry stays for another try.
                return true;
            }
            analyticsPath = "/rateThisAppLinkInSettings";

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("pref_key_rate_app_visited", true);
            editor.commit();

            PreferenceScreen preferenceScreen = getPreferenceScreen();
            PreferenceCategory cat = (PreferenceCategory) preferenceScreen.findPreference("pref_key_social");
            if (cat != null) {
                // Removing the clicked entry hides it at once; the stored flag keeps it out on
                // later starts.
                cat.removePreference(preference);
            } else {
                Log.d("WallpaperSettings", "failed to remove rate preference, social category not found");
            }
        }
        else if (preferenceKey.equals("pref_key_all_apps_link")) {
            String marketUrl = "market://search?q=pub:Example Apps";
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
            } catch (ActivityNotFoundException ex2) {
                Log.d("ExternalAppLauncher", "failed to open market search!");
            }
            analyticsPath = "/allOurAppsLinkInSettings";
        }

        if (analyticsPath != null) {
            com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().trackPageView(analyticsPath);
        }

        // Always true, marking every click as handled here.
        return true;
    }

    /**
     * Required by the listener interface registered in onCreate; changes are not acted on here.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
    }

}
