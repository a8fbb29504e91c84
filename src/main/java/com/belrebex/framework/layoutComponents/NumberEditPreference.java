/*
 * Text preference that holds a whole number. getSummary treats the summary as a format string and
 * fills it with the stored text parsed as an int. onDialogClosed turns the dialog's text into an
 * int before offering it to listeners and storing it. Negatives become 0 unless allowNegative is
 * set.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.belrebex.framework.Utilities;

import resources.StyleableAttributes;

public class NumberEditPreference extends EditTextPreference
{
	public final boolean allowNegative;

	public NumberEditPreference(Context a_context) { this(a_context, null); }
	public NumberEditPreference(Context a_context, AttributeSet a_attrs) { this(a_context, a_attrs, android.R.attr.editTextPreferenceStyle); }
	public NumberEditPreference(Context a_context, AttributeSet a_attrs, int a_defStyle)
	{
		super(a_context, a_attrs, a_defStyle);

		TypedArray attributes = a_context.obtainStyledAttributes(a_attrs, StyleableAttributes.NUMBER_EDIT_PREFERENCE, a_defStyle, 0);
		// Index 0 of NUMBER_EDIT_PREFERENCE, false by default, so negatives are clamped unless it
		// is enabled.
		this.allowNegative = attributes.getBoolean(0, false);
		attributes.recycle();
	}

	@Override
	public final CharSequence getSummary()
	{
		CharSequence summary = super.getSummary();

		if (summary != null)
		{
			String value = this.getText();

			int intValue;
			try
			{
				intValue = Integer.parseInt(value);

				if (!this.allowNegative && intValue < 0)
					intValue = 0;
			}
			catch (NumberFormatException e)
			{
				// Null, empty or non-numeric text shows as 0; for example, "abc" with the summary
				// "Value: %d" gives "Value: 0".
				intValue = 0;
			}

			return String.format(summary.toString(), new Object[] { intValue });
		}

		return null;
	}

	@Override
	public final void onDialogClosed(boolean a_positive)
	{
		// The text path of EditTextPreference is skipped: the value is offered to listeners below as
		// an Integer only.
		super.onDialogClosed(false);

		if (a_positive)
		{
			String value = this.getEditText().getText().toString();
			// An empty field offers 0 to listeners but stores empty text.
			if (value.isEmpty())
			{
				if (this.callChangeListener(0))
					this.setText("");
			}
			else
			{
				int intValue;

				// Text the pattern rejects becomes 0; matching text such as -5 also becomes 0 and
				// is stored as "0" when negatives are not allowed.
				if (Utilities.INTEGER_PATTERN.matcher(value).matches())
				{
					intValue = Integer.parseInt(value);

					if (!this.allowNegative && intValue < 0)
						intValue = 0;
				}
				else
				{
					intValue = 0;
				}

				if (this.callChangeListener(intValue))
				{
					if (!this.allowNegative && intValue < 0)
						intValue = 0;

					this.setText(Integer.toString(intValue));
				}
			}
		}
	}
}
