/*
 * Stand-in for the ad poster manager, an ad service that is not rebuilt here. It shows no poster:
 * it writes the poster asked for to the log, under the tag "poster".
 */
package net.evmerix.ad.poster;

import android.app.Activity;
import android.util.Log;

public class EvmerixPosterManager {

	public EvmerixPosterManager(Activity activity, boolean horizontal) {
		Log.d("poster", (horizontal ? "horizontal" : "vertical") + " poster for "
			+ activity.getClass().getName());
	}
}
