/*
 * A text-entry dialog acting as an EditableDialogHost. Its setters only store the input type, max
 * length, locales and text in fields, and onStart applies them to the EditText once the view
 * exists. Continue or the keyboard's Done action copies the typed text back into text. Either
 * button then tells the host activity whether input was accepted, and the dialog is dismissed.
 * getText returns the stored value, so it shows the edit only after a positive close.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.medieval2_android.R;

public final class TextInputDialog extends CommonDialogFragment implements DialogBuilder.EditableDialogHost, TextView.OnEditorActionListener {
    public EditText editText;
    public String text;
    public int maxLength;
    public LocaleList locales;
    public int inputType;
    /**
     * Optional; when set, it is cast to FeralGameActivity and told when the dialog closes.
     */
    public TextInputCallback parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_textbox, parent, false);
        setCustomView(view);
        setButton(1, R.string.GenericUI_Continue, null, DialogInterface.BUTTON_POSITIVE);
        setButton(2, R.string.GenericUI_Cancel, null, DialogInterface.BUTTON_NEGATIVE);
        view.findViewById(R.id.editTextLabel).setVisibility(View.GONE);
        editText = view.findViewById(R.id.editText);
        // Done is ORed into the existing IME options, so the action key reaches onEditorAction as
        // IME_ACTION_DONE.
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_DONE);
        editText.setImeHintLocales(locales);
        editText.setShowSoftInputOnFocus(true);
        editText.setOnEditorActionListener(this);
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        // The message becomes the field's hint only when buttonsInScroll is true; otherwise the
        // hint is cleared.
        editText.setHint(buttonsInScroll ? message : null);
    }

    @Override
    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setLocales(LocaleList locales) {
        this.locales = locales;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void onButtonPressed(int button, int result) {
        // Only a positive result copies the EditText content into text. Cancel keeps the earlier
        // value, so getText still returns the default.
        boolean finished = result == DialogInterface.BUTTON_POSITIVE;
        if (finished) {
            text = editText.getText().toString();
        }
        if (parent != null) {
            ((FeralGameActivity) parent).onTextInputClosed(finished);
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Keeps the soft keyboard shown, and the window is not resized or panned for it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Done is handled like Continue. The button argument 0 is passed, and onButtonPressed
        // reads only the result.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onButtonPressed(0, DialogInterface.BUTTON_POSITIVE);
            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An input type of 0 leaves the layout's own input type in place.
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        InputFilter[] filters;
        // A max length of 0 or less means no length limit, while the locale filter is applied in
        // both cases. setFilters replaces any filters the layout set.
        if (maxLength > 0) {
            filters = new InputFilter[] {
                new InputFilter.LengthFilter(maxLength),
                new Utilities.LocaleInputFilter(inputType, locales)
            };
        }
        else {
            filters = new InputFilter[] { new Utilities.LocaleInputFilter(inputType, locales) };
        }
        editText.setFilters(filters);
        // Text is set after the filters, so a default longer than maxLength is cut short by the
        // LengthFilter.
        editText.setText(text);
        editText.requestFocus();
        // Selecting everything lets typing replace the default text in one go.
        editText.selectAll();
    }

    /**
     * Has no methods; the code casts the callback holder to FeralGameActivity.
     */
    public interface TextInputCallback {
    }
}
