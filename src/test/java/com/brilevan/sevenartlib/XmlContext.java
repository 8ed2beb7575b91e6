/*
 * Wraps the test application's context so that every xml resource lookup, whatever its id, parses
 * one given string, while other resources still come from the app. The density is set to 160 dpi
 * times the given factor. Readers under test get a parser over that text without needing a
 * compiled resource.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.robolectric.RuntimeEnvironment;

/** The app's context, but every xml resource reads as the given text, on a screen of the given density. */
public final class XmlContext extends ContextWrapper {
	private final Resources resources;

	XmlContext(final String xml, float density) {
		super(RuntimeEnvironment.getApplication());
		Resources app = RuntimeEnvironment.getApplication().getResources();
		Configuration config = new Configuration(app.getConfiguration());
		// DENSITY_DEFAULT is 160, so a factor of 1.5 gives 240 dpi; the cast drops any fraction.
		config.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
		resources = new Resources(app.getAssets(), app.getDisplayMetrics(), config) {
			@Override
			public XmlResourceParser getXml(int id) {
				return parser(xml);
			}
		};
	}

	public XmlContext(String xml) {
		this(xml, 1f);
	}

	@Override
	public Resources getResources() {
		return resources;
	}

	static XmlResourceParser parser(String xml) {
		final XmlPullParser real = Xml.newPullParser();
		try {
			real.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			// Rethrown unchecked because getXml can declare no checked exception.
			throw new IllegalStateException(e);
		}
		return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
			new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> {
				try {
					// Each call is matched by name and parameter types on XmlPullParser; a method
					// it does not declare, such as close, does nothing and returns null.
					return XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(real, args);
				} catch (NoSuchMethodException e) {
					return null;
				} catch (InvocationTargetException e) {
					// Rethrowing the cause hands the reader the parser's own
					// XmlPullParserException or IOException; otherwise the proxy would wrap it in
					// an UndeclaredThrowableException.
					throw e.getCause();
				}
			});
	}
}
