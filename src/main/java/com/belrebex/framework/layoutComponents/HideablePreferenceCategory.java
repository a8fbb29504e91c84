/*
 * Preference category whose hidden flag is set once, at construction. The constructor reads a
 * preference name from the HIDEABLE_CATEGORY styled attribute and asks native code for that
 * preference's boolean value.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import resources.StyleableAttributes;

public class HideablePreferenceCategory extends PreferenceCategory
{
	/**
	 * Only the constructor sets this, and nothing in this class acts on it.
	 */
	public boolean hidden = false;

	public HideablePreferenceCategory(Context a_context) { this(a_context, null); }
	public HideablePreferenceCategory(Context a_context, AttributeSet a_attrs) { this(a_context, a_attrs, android.R.attr.preferenceCategoryStyle); }

	public HideablePreferenceCategory(Context a_context, AttributeSet a_attrs, int a_defStyle)
	{
		super(a_context, a_attrs, a_defStyle);

		TypedArray attributes = a_context.obtainStyledAttributes(a_attrs, StyleableAttributes.HIDEABLE_CATEGORY, a_defStyle, 0);
		String preferenceName = attributes.getString(0);
		attributes.recycle();

		this.hidden = nativeGetPreferenceBool(preferenceName);
	}

	private static native boolean nativeGetPreferenceBool(String a_key);
}
