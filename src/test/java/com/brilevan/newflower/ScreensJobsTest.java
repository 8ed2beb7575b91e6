/*
 * Drives the app's secondary activities under Robolectric and checks the intents they start, the
 * text they show and whether they finish. Every screen is opened through Host.startActivity,
 * sometimes with "key=value" extras. Results are read from the shadow activity's queue of started
 * intents, or from the shared ShadowToast and ShadowLog records. The pack-credits test starts the
 * wallpaper service first because that screen looks its pack up by id.
 */
package com.brilevan.newflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.view.View;
import android.widget.TextView;

import com.brilevan.clockwallpaperlib.AboutActivity;
import com.brilevan.clockwallpaperlib.AboutThemePackActivity;
import com.brilevan.clockwallpaperlib.Info;
import com.brilevan.clockwallpaperlib.OpenWallpaperListActivity;

import net.evmerix.ad.testact.AppPosterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The about, pack credits, info, launcher and poster screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

	/**
	 * Reads a TextView's current text as a String; if the id is not a TextView in that screen's
	 * layout, the cast or the lookup fails the test.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutLinksStartTheWebsiteAndEmail() {
		AboutActivity about = Host.startActivity(AboutActivity.class);
		about.findViewById(R.id.visitWebsiteLink).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// exactly one new intent.
		assertEquals("http://maker.example", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.emailUsLink).performClick();
		assertEquals("mailto:hello@maker.example", shadowOf(about).getNextStartedActivity().getDataString());
		// After installBrowser, a second email click adds no intent, so the queue comes back
		// empty.
		Host.installBrowser();
		about.findViewById(R.id.emailUsLink).performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void packCreditsShowThePackOrLeaveForTheWallpaperChooser() {
		Host.startWallpaperService();
		AboutThemePackActivity animated = Host.startActivity(AboutThemePackActivity.class, "pack_id=animated");
		assertEquals("Flower parade", text(animated, R.id.themePackTitle));
		assertTrue(text(animated, R.id.themePackDescription).startsWith("Flowers rise over a meadow"));
		assertEquals("Art and animation: the studio", text(animated, R.id.themePackAuthorInfo));

		AboutThemePackActivity pictures = Host.startActivity(AboutThemePackActivity.class, "pack_id=static");
		// For the static pack the author row is INVISIBLE, so unlike GONE it still takes up its
		// space in the layout.
		assertEquals(View.INVISIBLE, pictures.findViewById(R.id.themePackAuthorInfoLayout).getVisibility());

		// An unknown pack id finishes the screen and opens the system live wallpaper chooser; that
		// intent is read from the application's shadow, not the activity's.
		AboutThemePackActivity unknown = Host.startActivity(AboutThemePackActivity.class, "pack_id=nope");
		assertTrue(unknown.isFinishing());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void infoShowsTheLongOrTheShortText() {
		Info full = Host.startActivity(Info.class);
		assertEquals(full.getString(R.string.info_text), text(full, R.id.infoText));
		assertEquals("Setting the wallpaper", full.getTitle().toString());

		// The extra "show_short_version=1" selects the short text and short title resources in
		// place of the long ones.
		Info brief = Host.startActivity(Info.class, "show_short_version=1");
		assertEquals(brief.getString(R.string.info_short_text), text(brief, R.id.infoText));
		assertEquals(brief.getString(R.string.info_short_title), brief.getTitle().toString());
	}

	@Test
	public void launcherOpensTheChooserOrElseInfoAndClosesOnReturn() {
		OpenWallpaperListActivity launcher = Host.startActivity(OpenWallpaperListActivity.class);
		ShadowActivity.IntentForResult chooser = shadowOf(launcher).getNextStartedActivityForResult();
		// The chooser is started for a result with request code 2 and a toast is shown with it; an
		// OK result then finishes the launcher.
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.intent.getAction());
		assertEquals(2, chooser.requestCode);
		assertEquals(launcher.getString(R.string.open_wallpaper_list_toast), ShadowToast.getTextOfLatestToast());
		shadowOf(launcher).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertTrue(launcher.isFinishing());

		// checkActivities(true) makes starting an intent that no installed activity resolves fail,
		// so the chooser cannot open and the launcher falls back to Info with the same request
		// code, cancelling its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		OpenWallpaperListActivity withoutChooser = Host.startActivity(OpenWallpaperListActivity.class);
		ShadowActivity.IntentForResult info = shadowOf(withoutChooser).getNextStartedActivityForResult();
		assertEquals(Info.class.getName(), info.intent.getComponent().getClassName());
		assertEquals(2, info.requestCode);
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
	}

	@Test
	public void posterScreensHorizontalButtonAsksThePosterManager() {
		AppPosterActivity poster = Host.startActivity(AppPosterActivity.class);
		// The poster log is empty before the click, so the single entry after it can only come
		// from the horizontal button.
		assertTrue(ShadowLog.getLogsForTag("poster").isEmpty());
		poster.findViewById(R.id.horizontal).performClick();
		assertEquals("horizontal poster for " + AppPosterActivity.class.getName(),
			ShadowLog.getLogsForTag("poster").get(0).msg);
	}
}
