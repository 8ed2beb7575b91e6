package com.brilevan.clockwallpaperlib;

import android.view.View;

public final class PreviewClickListener implements View.OnClickListener {
	final SelectThemeActivity activity;

	public PreviewClickListener(SelectThemeActivity ac) {
		this.activity = ac;
	}

	@Override
	public final void onClick(View v) {
		// a click on the preview acts as a click on the purchase button while it is enabled
		if (activity.purchaseButton.isEnabled()) {
			activity.purchaseButton.performClick();
			// Logged only when the click was forwarded; clicks while the button is disabled are
			// ignored entirely.
			ActivityHelper.trackEvent("Themes", "PreviewClicked", activity.getCurrentTheme().getId());
		}
	}
}
