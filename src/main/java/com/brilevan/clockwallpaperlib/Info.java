/*
 * Shows the info layout with the full title, or with the short text and short title when the
 * starting intent has show_short_version; only the extra's presence matters, not its value.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class Info extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResLayout.info);

		Intent intent = getIntent();
		if (intent.hasExtra("show_short_version")) {
			TextView infoText = (TextView) findViewById(ResId.infoText);
			infoText.setText(ResString.infoShortText);
			setTitle(ResString.infoShortTitle);
		} else {
			setTitle(ResString.infoTitle);
		}
	}
}
