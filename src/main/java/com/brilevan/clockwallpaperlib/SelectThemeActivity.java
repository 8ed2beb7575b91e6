/*
 * Lets the user page through one theme pack's themes, buy locked themes through BillingService,
 * and apply a theme that is owned or free. onCreate resolves the pack from the launching intent,
 * derives the pack-wide and cross-pack product ids, builds the pager, starts a billing-support
 * check and restores the selected page. Each page change and each click goes through
 * updateButtons, which reads the shared billingSupported flag and PurchaseStore to set the main
 * button's label and state. applyDiscounts removes discount pages that have nothing left to sell.
 * Applying a theme saves its id under the pack id in the default shared preferences, returns
 * RESULT_OK and finishes.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.SimpleLivePreview;
import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemeManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Iterator;

public class SelectThemeActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = "SelectThemeActivity";
    /**
     * Prefix of the analytics page path; onCreate appends the pack id, so pack "clock" is tracked
     * as "/selectThemeScreen-clock".
     */
    private static final String SCREEN_PATH_SCHEME = "/selectThemeScreen-";

    public static boolean active = false;
    static boolean billingFirstStartFlag;

    Handler handler;

    private ViewPager themePager;
    Button purchaseButton;
    private View nextButton;
    private View previousButton;
    View saleButton;

    private CirclePageIndicator pageIndicator;

    private SelectThemeBillingListener purchaseObserver;
    /**
     * Read by updateButtons, applyDiscounts and onClick; while it is false no purchase is offered,
     * and the main button stays disabled on pages that have a product id.
     */
    boolean billingSupported;
    PurchaseStore purchaseChecker;

    private Typeface normalTypeface;
    private Typeface boldTypeface;

    ActivityHelper activityHelper;
    ThemePagerAdapter themeAdapter;
    ThemeManager currentPack;
    /**
     * Product ids of the pack's "<packId>_all" theme and of its "all_all" theme, or null when the
     * pack has no such theme; both discount checks depend on them.
     */
    private String packProductId;
    private String allPacksProductId;

    /**
     * Key of the pack-wide product: pack id "clock" gives "clock_all". onCreate looks up the theme
     * stored under this key, and its product id becomes packProductId.
     */
    public static String getPackKey(ThemeManager pack) {
        return pack.getPackId() + "_all";
    }

    // Resets the saved theme of the current pack to the default one when its product was refunded.
    void resetRefundedTheme(String productId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String savedThemeId = prefs.getString(currentPack.getPackId(), null);
        // The saved id is compared through its theme's product id, so a refund triggers the reset
        // only for the theme saved for this pack; index 0 of the pack serves as the default.
        if (savedThemeId != null && productId.equals(currentPack.findTheme(savedThemeId).getProductId())) {
            Log.d(TAG, "theme id=" + productId + " was refunded, stop using it, reset to default");
            Theme defaultTheme = currentPack.getThemeAt(0);
            if (defaultTheme == null) {
                Log.d(TAG, "no default theme found. reset was not performed!");
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(currentPack.getPackId(), defaultTheme.getId());
                editor.commit();
            }
        }
    }

    // Asks the billing service to restore transactions once, on the first billing start.
    void restoreTransactionsOnFirstStart() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("pref_key_billing_first_start", true)) {
            // The flag is cleared and committed before the service is started, so the restore
            // request goes out at most once while these preferences are kept, even if the activity
            // is recreated.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_key_billing_first_start", false);
            editor.commit();
            Log.d(TAG, "billing first start detected, asking to restore transactions");
            Intent restoreIntent = new Intent("com.brilevan.clockwallpaperlib.RESTORE_TRANSACTIONS");
            restoreIntent.setClass(this, BillingService.class);
            startService(restoreIntent);
        }
    }

    /**
     * The purchase result is not awaited here; the button state comes from PurchaseStore's
     * purchased and pending checks on the next updateButtons call.
     */
    private void startPurchase(String productId) {
        Intent purchaseIntent = new Intent("com.brilevan.clockwallpaperlib.INITIATE_PURCHASE");
        purchaseIntent.setClass(this, BillingService.class);
        purchaseIntent.putExtra("product_id", productId);
        startService(purchaseIntent);
    }

    /**
     * False for an out-of-range page and for a theme whose product id is null or empty.
     */
    private boolean hasCurrentProductId() {
        return !TextUtils.isEmpty(getCurrentProductId());
    }

    private String getCurrentProductId() {
        Theme theme = getCurrentTheme();
        return theme != null ? theme.getProductId() : null;
    }

    /**
     * A product counts as owned in three cases: it was bought itself; the pack-wide product
     * (packProductId) was bought, which does not cover the cross-pack product; or the cross-pack
     * product (allPacksProductId) was bought.
     */
    private boolean isPurchased(String productId) {
        // As a consequence, owning only packProductId still leaves the cross-pack page showing a
        // purchase button.
        return purchaseChecker.isPurchased(productId)
                ||
                (!productId.equals(allPacksProductId) && purchaseChecker.isPurchased(packProductId))
                ||
                purchaseChecker.isPurchased(allPacksProductId);
    }

    /**
     * Returns null when themePager.getCurrentItem() falls outside the adapter's theme list.
     */
    final Theme getCurrentTheme() {
        Theme theme;
        try {
            theme = (Theme) themeAdapter.getThemes().get(themePager.getCurrentItem());
        } catch (IndexOutOfBoundsException ex) {
            Log.d(TAG, "current theme index is out of bounds: " + themePager.getCurrentItem());
            theme = null;
        }
        return theme;
    }

    /**
     * With billing on and a product id: owned gives "apply", enabled unless the page is one of the
     * two discount products; not owned and not pending gives a bold, enabled "purchase"; pending
     * gives a disabled "pending" label. With no product id, "apply" is enabled whenever a theme is
     * shown. With billing off and a product id, "apply" stays disabled.
     */
    final void updateButtons() {
        boolean bPurchaseMode = false;
        boolean bEnabled = false;
        int resId = StringIds.applyTheme;

        final Theme theme = getCurrentTheme();

        if (billingSupported && hasCurrentProductId()) {
            // theme is non-null here, because hasCurrentProductId just returned true.
            final String sProductId = theme != null ? theme.getProductId() : null;
            if (isPurchased(sProductId)) {
                Log.d(TAG, "note: current item is purchased. good :)");
                resId = StringIds.applyTheme;
                bEnabled = !(sProductId.equals(packProductId) || sProductId.equals(allPacksProductId));
            } else {
                if (!purchaseChecker.isPending(sProductId)) {
                    bPurchaseMode = true;
                    resId = StringIds.purchase;
                    bEnabled = true;
                } else {
                    resId = StringIds.purchasePending;
                }
            }
        } else if (!hasCurrentProductId() && theme != null) {
            bEnabled = true;
            resId = StringIds.applyTheme;
        }

        purchaseButton.setTypeface(bPurchaseMode ? boldTypeface : normalTypeface);
        purchaseButton.setText(resId);
        purchaseButton.setEnabled(bEnabled);

        // Page 0 disables previous, and the last page disables next, e.g. item 4 of a count of 5.
        final int iCurrentItem = themePager.getCurrentItem();
        final int iPageCount = themeAdapter.getCount();

        previousButton.setEnabled(iCurrentItem != 0);
        nextButton.setEnabled(iCurrentItem != iPageCount - 1);
    }

    /**
     * Unless the cross-pack product is already owned, walks every registered pack to learn three
     * things: whether the current pack is fully owned, whether another pack still has unowned
     * themes, and whether everything is owned. Example: current pack fully owned while another
     * pack is not, so only the pack discount page is removed. If the cross-pack product is owned,
     * the loop is skipped, bAllPurchased stays true, and both pages and the sale button go.
     */
    final void applyDiscounts() {
        if (!billingSupported) return;

        if (allPacksProductId == null && packProductId == null) {
            Log.d(TAG, "no discount items");
            return;
        }

        // Starts true when there is no pack-wide product, which keeps the cross-pack offer unless
        // every theme turns out to be owned.
        boolean bDiscountPacksAvailable = packProductId == null;
        boolean bAllPurchased = true;
        // A Boolean, so that null can mean the current pack has not been reached yet; this keeps
        // the early break below from firing before it is.
        Boolean bCurrentProPurchased = null;

        if (!purchaseChecker.isPurchased(allPacksProductId)) {
            Iterator packs = SevenArtWallpaper.getPacks().iterator();
            while (packs.hasNext()) {
                ThemeManager pack = (ThemeManager) packs.next();
                boolean bProPurchased = purchaseChecker.isAllPurchased(pack);
                if (pack.getPackId().equals(currentPack.getPackId())) {
                    bCurrentProPurchased = bProPurchased;
                } else if (!bDiscountPacksAvailable && !bProPurchased) {
                    bDiscountPacksAvailable = true;
                }

                bAllPurchased = bAllPurchased && bProPurchased;

                // nothing more to learn from the remaining packs
                if (!bAllPurchased && bCurrentProPurchased != null && bDiscountPacksAvailable)
                    break;
            }
        }

        boolean bAllProPurchased = false;
        // No other pack has anything left to buy, so the cross-pack page and the sale button are
        // hidden.
        if (!bDiscountPacksAvailable) {
            Log.d(TAG, "no other packs with purchasable themes, hiding everything discount");
            bAllProPurchased = true;
        }

        boolean bHidePackDiscount = false;
        if (bAllPurchased) {
            Log.d(TAG, "found that every single theme is purchased, dancing!");
            bHidePackDiscount = true;
            bAllProPurchased = true;
        } else if (bCurrentProPurchased == Boolean.TRUE) {
            Log.d(TAG, currentPack.getPackId() + " has all themes purchased, smiling!");
            bHidePackDiscount = true;
        }

        // If something is hidden while either discount page is shown, the pager moves to the
        // pack's first theme with a product id. An index of -1 leaves the pager where it is.
        boolean bShowDiscountPrice = false;
        if (bAllProPurchased || bHidePackDiscount) {
            // The shown page's product id, compared with both discount products.
            final String shownProductId = getCurrentProductId();
            // Taken before removeTheme runs below, since removal shifts the adapter list and the
            // same pager index would then name another theme.
            bShowDiscountPrice = shownProductId != null && (shownProductId.equals(allPacksProductId) || shownProductId.equals(packProductId));
        }

        if (bHidePackDiscount) {
            themeAdapter.removeTheme(packProductId);
        }

        if (bAllProPurchased) {
            themeAdapter.removeTheme(allPacksProductId);
            saleButton.setVisibility(View.GONE);
        }

        if (bShowDiscountPrice) {
            int pos = currentPack.indexOfFirstWithProductId();
            if (pos != -1) {
                themePager.setCurrentItem(pos);
            }
        }
    }

    @Override
    public final void onPageSelected(int i) {
        // Ownership and position differ per page, so every page change refreshes the buttons.
        updateButtons();
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {

        // One handler serves every button; updateButtons runs after any click, and only an
        // accepted theme is saved before the activity finishes.
        int id = view.getId();

        boolean bAccepted = false;
        String storedThemeId = null;

        if (id == ResourceIds.purchaseButton) {
            String storedProductId = null;
            if (billingSupported && hasCurrentProductId()) {
                final String sProductId = getCurrentProductId();
                // A purchase starts only for a product that is neither owned nor pending; in every
                // other case the click falls through to applying the current theme.
                if (!TextUtils.isEmpty(sProductId) && !isPurchased(sProductId) && !purchaseChecker.isPending(sProductId)) {
                    storedProductId = sProductId;
                }
            }

            if (storedProductId != null) {
                startPurchase(storedProductId);
                ActivityHelper.trackEvent("Billing", "PurchaseInitiated", storedProductId);

            } else {
                bAccepted = true;
                final Theme currentTheme = getCurrentTheme();
                storedThemeId = currentTheme.getId();
                // Published as SimpleLivePreview's target theme; onDestroy clears it again.
                SimpleLivePreview.targetThemeId = storedThemeId;
            }
        } else if (id == ResourceIds.saleButton) {
            // Buys the cross-pack product under the same owned and pending guard; otherwise the
            // click only refreshes the buttons.
            if (billingSupported && allPacksProductId != null && !isPurchased(allPacksProductId) && !purchaseChecker.isPending(allPacksProductId)) {
                startPurchase(allPacksProductId);
                ActivityHelper.trackEvent("Billing", "SaleButtonClicked", currentPack.getPackId());
                ActivityHelper.trackEvent("Billing", "PurchaseInitiated", allPacksProductId);
            }
        } else if (id == ResourceIds.nextButton) {
            // These bound checks match the enabled state set by updateButtons, so a click at
            // either end leaves the pager unchanged.
            final int nextPage = themePager.getCurrentItem();
            if (nextPage < themeAdapter.getCount() - 1)
                themePager.setCurrentItem(nextPage + 1);
        } else if (id == ResourceIds.previousButton) {
            final int prevPage = themePager.getCurrentItem();
            if (prevPage > 0)
                themePager.setCurrentItem(prevPage - 1);
        } else if (id == ResourceIds.aboutButton) {

            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);

        } else if (id == ResourceIds.aboutLink) {

            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);

        } else if (id == ResourceIds.aboutPackButton) {

            Intent intent = new Intent(this, AboutThemePackActivity.class);
            intent.putExtra("pack_id", currentPack.getPackId());
            startActivity(intent);

        }

        updateButtons();

        if (bAccepted) {

            themeAdapter.releaseViews();

            if (TextUtils.isEmpty(storedThemeId))
                Log.d(TAG, "warning: ignored attempt to save empty theme id");

            final String invalidatedKey = currentPack.getPackId();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();

            // Committing the removal on its own makes the following put always a change of value,
            // so preference change listeners are notified even when the same theme is chosen
            // again.
            editor.remove(invalidatedKey);
            editor.commit();

            editor.putString(invalidatedKey, storedThemeId);
            editor.commit();

            // Reports success to the activity that started this screen.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A null result stops setup here. This is why onStop and onDestroy check activityHelper
        // and themeAdapter for null.
        activityHelper = ActivityHelper.create(this);
        if (activityHelper == null) return;

        setContentView(LayoutIds.selectTheme);

        BitmapFactory.Options decodeOptions = null;

        // When this boolean resource is false, the background is decoded at the screen density
        // without scaling and keeps its pixel size until scaleToScreen.
        if (!getResources().getBoolean(IconIds.scaleBackground)) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inScaled = false;
            decodeOptions.inDensity = getResources().getDisplayMetrics().densityDpi;
        }

        Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.selectThemeBackground, decodeOptions);
        Bitmap resultBitmap = AbstractTheme.scaleToScreen(this, backBitmap);
        // scaleToScreen may return a new bitmap. The original is recycled only in that case, so the
        // bitmap shown is never recycled.
        if (resultBitmap != backBitmap) {
            Log.d(TAG, "notice: activity backgound bitmap didn't fit, scaled it!");
            backBitmap.recycle();
            backBitmap = resultBitmap;
        }

        ImageView back = (ImageView) findViewById(ResourceIds.background);
        back.setImageBitmap(backBitmap);

        purchaseChecker = new PurchaseStore(this);

        // Without a pack, the helper closes the activity and setup stops here, leaving themePager
        // and themeAdapter null; onSaveInstanceState and onDestroy check for that.
        currentPack = ActivityHelper.findPack(getIntent());

        if (currentPack == null) {
            activityHelper.close();
            return;
        }

        // Both discount products are looked up as themes of this pack. A missing theme leaves its
        // id null, which hides the sale button (allPacksProductId) and lets applyDiscounts skip
        // that offer.
        Theme currentTheme = currentPack.findTheme(getPackKey(currentPack));
        Theme allTheme = currentPack.findTheme("all_all");
        packProductId = currentTheme != null ? currentTheme.getProductId() : null;
        allPacksProductId = allTheme != null ? allTheme.getProductId() : null;

        themePager = (ViewPager) findViewById(ResourceIds.themePager);
        themeAdapter = new ThemePagerAdapter();
        themeAdapter.setThemes(currentPack.getThemes());

        themePager.setAdapter(themeAdapter);

        pageIndicator = (CirclePageIndicator) findViewById(ResourceIds.pageIndicator);
        pageIndicator.setViewPager(themePager);
        pageIndicator.setPageColor(getResources().getColor(ButtonIds.indicatorPageColor));
        pageIndicator.setFillColor(getResources().getColor(ButtonIds.indicatorFillColor));
        // The listener is given to the indicator, which is bound to the pager and forwards its
        // page changes; this is how onPageSelected reaches updateButtons.
        pageIndicator.setOnPageChangeListener(this);

        purchaseButton = (Button) findViewById(ResourceIds.purchaseButton);
        purchaseButton.setOnClickListener(this);
        findViewById(ResourceIds.aboutButton).setOnClickListener(this);

        View aboutPackButton = findViewById(ResourceIds.aboutPackButton);
        aboutPackButton.setOnClickListener(this);

        findViewById(ResourceIds.aboutLink).setOnClickListener(this);

        saleButton = findViewById(ResourceIds.saleButton);
        saleButton.setOnClickListener(this);

        nextButton = findViewById(ResourceIds.nextButton);
        nextButton.setOnClickListener(this);

        previousButton = findViewById(ResourceIds.previousButton);
        previousButton.setOnClickListener(this);

        themeAdapter.setClickListener(new PreviewClickListener(this));

        // The button's starting typeface is kept so that updateButtons can switch back from bold.
        normalTypeface = purchaseButton.getTypeface();
        boldTypeface = Typeface.DEFAULT_BOLD;

        boolean bHasAboutTexts = currentPack.getTitle() != null && currentPack.getDescription() != null;
        aboutPackButton.setVisibility(bHasAboutTexts ? View.VISIBLE : View.GONE);

        if (allPacksProductId == null)
            saleButton.setVisibility(View.GONE);

        handler = new Handler();
        purchaseObserver = new SelectThemeBillingListener(this);
        // The listener is registered with MarketResponseHandler before the billing-support check
        // is sent to the service.
        MarketResponseHandler.setListener(purchaseObserver);

        Intent purchaseIntent = new Intent("com.brilevan.clockwallpaperlib.CHECK_BILLING_SUPPORT");
        purchaseIntent.setClass(this, BillingService.class);
        startService(purchaseIntent);

        // onCreate never assigns billingSupported itself; while it holds its default false,
        // applyDiscounts returns at once and updateButtons takes its no-billing path.
        applyDiscounts();
        updateButtons();

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String currentId = mPrefs.getString(currentPack.getPackId(), null);

        // Index of the saved theme, or -1 when none is saved or the pack no longer has it. The
        // preview target falls back to index 0, but the pager moves only for a real index or a
        // restored one.
        int position = currentPack.indexOfTheme(currentId);

        currentTheme = currentPack.getThemeAt(position != -1 ? position : 0);
        SimpleLivePreview.targetThemeId = currentTheme.getId();

        if (savedInstanceState != null) {
            // A page restored from onSaveInstanceState, e.g. after a rotation, takes precedence
            // over the saved theme.
            position = savedInstanceState.getInt("currentItem", position);
        }

        if (position != -1) {
            themePager.setCurrentItem(position, false);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The key is written on first display, so the hint toast shows only once while the
        // preferences are kept.
        if (!prefs.contains("select_activity_fl")) {
            prefs.edit().putBoolean("select_activity_fl", true).commit();
            Toast.makeText(this, StringIds.selectThemeHint, Toast.LENGTH_LONG).show();
        }

        com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().trackPageView(SCREEN_PATH_SCHEME + currentPack.getPackId());
    }

    @Override
    protected void onDestroy() {
        if (themeAdapter != null) {
            themeAdapter.releaseViews();
        }
        // Cleared so the preview no longer targets a theme from this screen once it is gone.
        SimpleLivePreview.targetThemeId = null;
        // Stops the BillingService that onCreate and the click handlers start.
        stopService(new Intent(this, BillingService.class));
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // themePager is null when onCreate stopped early.
        if (themePager != null)
            outState.putInt("currentItem", themePager.getCurrentItem());
    }

    @Override
    protected void onStop() {
        // Analytics are dispatched only when setup got past the ActivityHelper check.
        if (activityHelper != null)
            com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().dispatch();

        super.onStop();
    }

}
