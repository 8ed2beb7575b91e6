/*
 * Holds one theme for a preview page, forwarding prepare and recycle to the onLoad and onRelease
 * hooks a subclass supplies.
 */
package com.brilevan.sevenartlib;

import android.content.Context;

public abstract class LivePreviewBase implements ThemePage {

	private final Theme theme;

	public LivePreviewBase(Theme theme) {
		this.theme = theme;
	}

	@Override
	public final Theme getTheme() {
		return theme;
	}

	@Override
	public final boolean prepare(Context context) {
		return onLoad(context);
	}

	@Override
	public final void recycle() {
		onRelease();
	}

	protected abstract boolean onLoad(Context context);

	protected abstract void onRelease();
}
