/*
 * Preference that shows an icon at any platform level. The static block looks up
 * Preference.setIcon by reflection once per class load, and every constructor and onBindView
 * branch on whether it was found. When it exists, the drawable goes to the built-in icon support.
 * When it does not, the preference switches to its own layout, and onBindView puts the stored
 * drawable into that layout's icon view.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IconPreferenceScreen extends Preference {
	private Drawable icon;

	/**
	 * A null value means the platform Preference has no setIcon(Drawable), and the empty catch
	 * leaves it null.
	 */
	private static Method setIconMethod = null;
	static {
		try {
			setIconMethod = Preference.class.getMethod("setIcon", Drawable.class);

		} catch (NoSuchMethodException e) {}
	}

	public IconPreferenceScreen(Context context, Drawable ic) {
		super(context);

		if (setIconMethod == null) {
			setLayoutResource(ResLayout.iconPreference);
			// fall back to custom layout with its own icon view
			icon = ic;

		} else {
			// use setIcon method determined by reflection
			try {
				// Any of the three caught failures is only logged, so the preference is still
				// built, just without an icon.
				setIconMethod.invoke(this, ic);
				icon = ic;
			} catch (IllegalArgumentException e) {
				Log.d("IconPreference", "failed to set icon");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.d("IconPreference", "failed to set icon");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.d("IconPreference", "failed to set icon");
				e.printStackTrace();
			}
		}
	}

	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// When setIcon is available, this constructor reads no icon itself; the styled attribute
		// is read only for the fallback layout.
		if (setIconMethod == null) { 
			setLayoutResource(ResLayout.iconPreference);
			// fall back to custom layout with its own icon view

			TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.themeIconAttrs, defStyle, 0);
			// Index 0 is the first attribute in StyleableIds.themeIconAttrs, and a missing
			// attribute yields null.
			Drawable ic = a.getDrawable(0);
			a.recycle();
			icon = ic;
		}
	}


	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		if (setIconMethod == null) { 
			// fall back to custom layout with its own icon view
			final ImageView imageView = (ImageView) view.findViewById(ResId.preferenceIcon);
			// Either value may be null: the layout may lack the view, or no icon was supplied.
			if (imageView != null && icon != null) {
				imageView.setImageDrawable(icon);
			}
		}
	}
}
