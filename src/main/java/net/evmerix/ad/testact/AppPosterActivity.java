/*
 * Shows the about_studio layout and hands clicks on its horizontal button to a ButtonClickListener
 * built with this activity.
 */
package net.evmerix.ad.testact;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.brilevan.newflower.R;

public class AppPosterActivity extends Activity {

	private Button horizontalButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_studio);
		// Must follow setContentView, or findViewById finds no view.
		horizontalButton  = (Button)findViewById(R.id.horizontal);
		horizontalButton.setOnClickListener(new ButtonClickListener(this));
	
	}
}
