/*
 * Preference whose summary is not stored text but is fetched from native code each time getSummary
 * is called.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.util.AttributeSet;

import preferences.BaseSummaryPreference;

public class BuildInfoPreference extends BaseSummaryPreference
{
	public BuildInfoPreference(Context a_context) { this(a_context, null); }
	public BuildInfoPreference(Context a_context, AttributeSet a_attrs) { this(a_context, a_attrs, android.R.attr.preferenceStyle); }
	public BuildInfoPreference(Context a_context, AttributeSet a_attrs, int a_defStyle) { super(a_context, a_attrs, a_defStyle); }

	@Override
	public final CharSequence getSummary()
	{
		return nativeGetBuildInfo();
	}

	/**
	 * Declared native, so the library that implements it must be loaded before the summary is
	 * first read, or the call throws UnsatisfiedLinkError.
	 */
	private static native String nativeGetBuildInfo();
}
