/*
 * Checkbox keyed packId_visible with default true, taking its title and summary resources from the
 * owning ClockSettingsSection.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.preference.CheckBoxPreference;

final class ClockVisibilityPreference extends CheckBoxPreference {
	
	final ClockSettingsSection owner;
	
	ClockVisibilityPreference(ClockSettingsSection owner, Context context) {
		super(context);

		this.owner = owner;
		setTitle(owner.titleRes);
		setSummary(owner.summaryRes);
		setKey(owner.packId + "_visible");
		setDefaultValue(true);
	}
}
