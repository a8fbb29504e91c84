/*
 * Dialog preference that edits a number on a seek bar, within a range read from styled attributes.
 * In integer mode the bar's progress is the value minus minValue; otherwise progress counts
 * hundredths above minValue, and progressToValue and valueToProgress convert between the two.
 * onPrepareDialogBuilder builds the dialog's label and bar from the persisted or current value,
 * and onProgressChanged updates the label as the bar moves. onDialogClosed stores the chosen value
 * through setCurrentValue, which persists it, refreshes the row's value text and notifies on
 * change. Values are held as floats in both modes and persisted as int or float depending on the
 * mode.
 */
package com.belrebex.framework.layoutComponents;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrebex.medieval2_android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import resources.StyleableAttributes;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	public final boolean integerMode;
	public final float minValue;
	public final float maxValue;
	public final float defaultValue;

	/**
	 * Starts at defaultValue; once set, it is rounded to a whole number in integer mode.
	 */
	public float currentValue;
	/**
	 * False until setCurrentValue first runs, so the first call persists and shows the value even
	 * when it equals currentValue.
	 */
	public boolean valueSet;
	/**
	 * seekBar and dialogValueView are created by onPrepareDialogBuilder and are null until the
	 * dialog is first built.
	 */
	public SeekBar seekBar;
	public TextView dialogValueView;
	/**
	 * Taken from the bound row in onBindView; updateValueText does nothing while it is null.
	 */
	public TextView valueView;
	/**
	 * Given an int in integer mode and a string with up to two decimals otherwise; falls back to
	 * "%s" when the attribute is unset or empty.
	 */
	public String valueFormat;

	/**
	 * Pixel size of the dialog's value label: attribute index 5, or the platform's large text size
	 * when that is 0.
	 */
	public float textSize;

	public SeekBarPreference(Context a_context) { this(a_context, null); }
	public SeekBarPreference(Context a_context, AttributeSet a_attrs) { this(a_context, a_attrs, android.R.attr.dialogPreferenceStyle); }

	public SeekBarPreference(Context a_context, AttributeSet a_attrs, int a_defStyle)
	{
		super(a_context, a_attrs, a_defStyle);

		this.setWidgetLayoutResource(R.layout.preference_widget_seekbar);

		TypedArray attributes = a_context.obtainStyledAttributes(a_attrs, StyleableAttributes.SEEK_BAR_PREFERENCE, a_defStyle, 0);
		this.integerMode = attributes.getBoolean(3, true);
		this.minValue = attributes.getFloat(2, 0.f);
		this.maxValue = attributes.getFloat(1, 1.f);
		this.defaultValue = attributes.getFloat(0, 0.5f);
		this.valueFormat = attributes.getString(4);
		this.textSize = attributes.getDimensionPixelSize(5, 0);
		attributes.recycle();

		if (this.valueFormat == null || this.valueFormat.isEmpty())
			this.valueFormat = "%s";

		if (this.textSize <= 0.f)
		{
			TypedArray largeAttributes = a_context.obtainStyledAttributes(android.R.style.TextAppearance_Large, new int[] { android.R.attr.textSize });
			this.textSize = largeAttributes.getDimensionPixelSize(0, 0);
			largeAttributes.recycle();
		}

		this.currentValue = this.defaultValue;
	}

	public final Number progressToValue(int a_progress)
	{
		// Example: in float mode with minValue 0.5, progress 25 gives 0.75; in integer mode with
		// minValue 3, progress 4 gives 7.
		return (this.integerMode) ? Integer.valueOf(a_progress + (int)this.minValue) : Float.valueOf(a_progress / 100.f + this.minValue);
	}

	public final int valueToProgress(Number a_value)
	{
		// Inverse of progressToValue; float mode rounds, so 0.754 with minValue 0.5 gives
		// round(75.4 - 50) = 25.
		return (this.integerMode) ? a_value.intValue() - (int)this.minValue : Math.round(a_value.floatValue() * 100.f - this.minValue * 100.f);
	}

	@Override
	public final float getPersistedFloat(float a_defaultReturnValue)
	{
		try
		{
			return super.getPersistedFloat(a_defaultReturnValue);
		}
		catch (ClassCastException e)
		{
			String key = this.getKey();
			SharedPreferences preferences = this.getSharedPreferences();
			// A value stored under this key with another type makes the base getter throw. The key
			// is then rewritten with the default, and the default is returned.
			preferences.edit().remove(key).putFloat(key, a_defaultReturnValue).apply();

			return a_defaultReturnValue;
		}
	}

	@Override
	public final int getPersistedInt(int a_defaultReturnValue)
	{
		try
		{
			return super.getPersistedInt(a_defaultReturnValue);
		}
		catch (ClassCastException e)
		{
			// Same recovery as getPersistedFloat, for int values.
			String key = this.getKey();
			SharedPreferences preferences = this.getSharedPreferences();
			preferences.edit().remove(key).putInt(key, a_defaultReturnValue).apply();

			return a_defaultReturnValue;
		}
	}

	public final float getPersistedValue()
	{
		try
		{
			// currentValue is the fallback when nothing is stored; any other failure is logged and
			// defaultValue is returned.
			return (this.integerMode) ? this.getPersistedInt((int)this.currentValue) : this.getPersistedFloat(this.currentValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return this.defaultValue;
		}
	}

	@SuppressLint("DefaultLocale")
	public final void setCurrentValue(float a_value)
	{
		// Exact float comparison: in integer mode, 2.4 against 2.0 counts as a change, and 2.4 is
		// then stored as 2.
		boolean valueChanged = this.currentValue != a_value;

		if (valueChanged || !this.valueSet)
		{
			if (this.integerMode)
			{
				// Math.round on a float rounds half up, so 2.5 becomes 3 and -2.5 becomes -2.
				a_value = Math.round(a_value);
				this.persistInt((int)a_value);
			}
			else
			{
				this.persistFloat(a_value);
			}

			this.currentValue = a_value;
			this.valueSet = true;

			this.updateValueText();

			// Listeners are notified only on a real change; the first set persists the value and
			// updates the text without notifying.
			if (valueChanged)
				this.notifyChanged();
		}
	}

	public final void updateValueText()
	{
		if (this.valueView != null)
		{
			String text;
			if (this.integerMode)
			{
				text = String.format(this.valueFormat, (int)this.currentValue);
			}
			else
			{
				// "#.##" keeps at most two decimals, so 1.0 shows as "1".
				NumberFormat decimalFormat = new DecimalFormat("#.##");
				text = String.format(this.valueFormat, decimalFormat.format(this.currentValue));
			}

			this.valueView.setText(text);
		}
	}

	/**
	 * Carries currentValue across instance-state saves for a non-persistent preference. The parcel
	 * holds the base state followed by the float, and the Parcel constructor reads them back in
	 * that order.
	 */
	public static final class SavedState extends Preference.BaseSavedState
	{
		public float savedValue;

		public SavedState(Parcel a_source)
		{
			super(a_source);
			savedValue = a_source.readFloat();
		}

		public SavedState(Parcelable a_superState)
		{
			super(a_superState);
		}

		@Override
		public void writeToParcel(Parcel a_dest, int a_flags)
		{
			super.writeToParcel(a_dest, a_flags);
			a_dest.writeFloat(savedValue);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			@Override
			public SavedState createFromParcel(Parcel a_source)
			{
				return new SavedState(a_source);
			}

			@Override
			public SavedState[] newArray(int a_size)
			{
				return new SavedState[a_size];
			}
		};
	}

	@Override
	public final CharSequence getSummary()
	{
		CharSequence summary = super.getSummary();

		if (summary != null)
			return String.format(summary.toString(), this.currentValue);

		return null;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public final void onBindView(View a_view)
	{
		super.onBindView(a_view);

		// Shows the range, for example "(0 - 10)" in integer mode or "(0.5 - 1.5)" otherwise.
		TextView rangeView = (TextView)a_view.findViewById(R.id.preference_widget_seekbar_range);
		if (rangeView != null)
		{
			String rangeText;
			if (this.integerMode)
			{
				rangeText = String.format("(%d - %d)", (int)this.minValue, (int)this.maxValue);
			}
			else
			{
				NumberFormat decimalFormat = new DecimalFormat("#.##");
				rangeText = String.format("(%s - %s)", decimalFormat.format(this.minValue), decimalFormat.format(this.maxValue));
			}

			rangeView.setText(rangeText);
		}

		// Kept so that later setCurrentValue calls can refresh this row's value text.
		this.valueView = (TextView)a_view.findViewById(R.id.preference_widget_seekbar_value);
		this.updateValueText();
	}

	@Override
	public final void onDialogClosed(boolean a_positive)
	{
		super.onDialogClosed(a_positive);

		if (a_positive)
		{
			// seekBar exists here because onPrepareDialogBuilder runs before the dialog is shown
			// and closed.
			Number value = this.progressToValue(this.seekBar.getProgress());
			if (this.callChangeListener(value))
				this.setCurrentValue(value.floatValue());
		}
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a_typedArray, int a_index)
	{
		// Integer mode reads the XML default as an int and boxes it as a Float, so
		// onSetInitialValue can cast either kind to Number.
		return (this.integerMode) ? (float)a_typedArray.getInteger(a_index, 0) : a_typedArray.getFloat(a_index, 0.f);
	}

	@Override
	public final void onPrepareDialogBuilder(AlertDialog.Builder a_builder)
	{
		super.onPrepareDialogBuilder(a_builder);

		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(22, 6, 22, 0);

		this.dialogValueView = new TextView(this.getContext());
		this.dialogValueView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.dialogValueView.setPadding(0, 6, 0, 0);

		if (this.textSize > 0.f)
			this.dialogValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

		layout.addView(this.dialogValueView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.seekBar = new SeekBar(this.getContext());
		this.seekBar.setOnSeekBarChangeListener(this);
		layout.addView(this.seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// When persistent, the bar starts from the stored value, with currentValue as the
		// fallback.
		if (this.shouldPersist())
			this.currentValue = this.getPersistedValue();

		// Max in progress units; for example, minValue 0.5 and maxValue 1.5 in float mode give
		// 100.
		this.seekBar.setMax(this.valueToProgress(this.maxValue));

		int progress = this.valueToProgress(this.currentValue);
		this.seekBar.setProgress(progress);
		// Called directly to fill the label, because setProgress does not notify the listener when
		// progress is unchanged, as with 0 on a new bar.
		this.onProgressChanged(this.seekBar, progress, false);

		a_builder.setView(layout).setPositiveButton(R.string.Startup_OK, this).setNegativeButton(R.string.Startup_Cancel, this);
	}

	@Override
	public final void onProgressChanged(SeekBar a_seekBar, int a_progress, boolean a_fromUser)
	{
		Number value = this.progressToValue(a_progress);

		String text;
		if (this.integerMode)
		{
			text = String.format(this.valueFormat, (int)value.intValue());
		}
		else
		{
			NumberFormat decimalFormat = new DecimalFormat("#.##");
			text = String.format(this.valueFormat, decimalFormat.format(value.floatValue()));
		}

		this.dialogValueView.setText(text);
	}

	@Override
	public final void onRestoreInstanceState(Parcelable a_state)
	{
		// Only a SavedState restores a value; any other state goes straight to the base class.
		if (a_state == null || !a_state.getClass().equals(SavedState.class))
		{
			super.onRestoreInstanceState(a_state);
			return;
		}
		else
		{
			SavedState savedState = (SavedState)a_state;
			super.onRestoreInstanceState(((SavedState)a_state).getSuperState());
			this.setCurrentValue(savedState.savedValue);
		}
	}

	@Override
	public final void onSetInitialValue(boolean a_restoreValue, Object a_defaultValue)
	{
		// Without restore and without a default, the value is 0.
		float value = (a_restoreValue) ? this.getPersistedValue() : 0.f;

		if (!a_restoreValue && a_defaultValue != null)
			value = ((Number)a_defaultValue).floatValue();

		this.setCurrentValue(value);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar a_seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar a_seekBar)
	{
	}

	@Override
	public final Parcelable onSaveInstanceState()
	{
		Parcelable state = super.onSaveInstanceState();
		// Persistent preferences reload from storage, so only non-persistent ones carry the value
		// in the saved state.
		if (this.isPersistent())
			return state;

		SavedState savedState = new SavedState(state);
		savedState.savedValue = this.currentValue;

		return savedState;
	}
}
