/*
 * Shows a single text field, configured from the values set through the EditableDialogHost setters
 * before the view is created. As a TextWatcher it sends every edit to the parent together with the
 * text from before the edit. In afterTextChanged it swaps in any replacement the parent returned,
 * and text always holds the latest content. The parent hears onTextInputDone once: true from the
 * Done action, false from a cancel.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.framework.Utilities;
import com.belrebex.medieval2_android.R;

/**
 * Text input shown over the overlay: a bare text field with the keyboard. Each edit goes to the
 * parent, which may answer with a replacement text; Done accepts, back cancels.
 */
public class TextInputDialogFragment extends BaseDialogFragment implements DialogBuilder.EditableDialogHost, TextWatcher, TextView.OnEditorActionListener
{
    public interface TextInputCallback
    {
        /** Returns the text that replaces the edited one, or null or an empty text to keep it. */
        String onTextInputUpdate(CharSequence text, CharSequence previousText, int start, int before, int count);

        void onTextInputDone(boolean accepted);
    }

    public boolean multiline;
    public TextInputCallback parent;
    public EditText editText;
    public String text = "";
    public int maxLength;
    public LocaleList locales;
    public int inputType;
    /**
     * The content before the current edit, captured in beforeTextChanged and passed to the parent
     * as previousText.
     */
    private String previousText = "";
    /**
     * The parent's answer to the current edit; it lives only from onTextChanged to the next
     * afterTextChanged.
     */
    private String replacement;
    /**
     * Set while a replacement is being written, so the watcher's own edit is not reported to the
     * parent.
     */
    private boolean replacing;

    public TextInputDialogFragment()
    {
        // The dialog can be dismissed by default.
        dismissable = true;
    }

    @Override
    public void setInputType(int inputType)
    {
        this.inputType = inputType;
    }

    @Override
    public void setLocales(LocaleList locales)
    {
        this.locales = locales;
    }

    @Override
    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    @Override
    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public String getText()
    {
        return text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.feralDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null)
        {
            // ALWAYS_VISIBLE opens the soft keyboard as soon as the dialog appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.alert_textbox, container, false);
        view.findViewById(R.id.editTextLabel).setVisibility(View.GONE);
        editText = view.findViewById(R.id.editText);
        // An inputType of 0 falls back to plain text; multiline adds the multi-line flag to
        // whichever class is used.
        int type = inputType != 0 ? inputType : InputType.TYPE_CLASS_TEXT;
        if (multiline)
        {
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        editText.setInputType(type);
        // A single-line field sends Done instead of inserting a newline.
        editText.setSingleLine(!multiline);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setImeHintLocales(locales);
        // The same filters as TextInputDialog: a length limit when maxLength > 0, and the locales.
        final Utilities.LocaleInputFilter localeFilter = new Utilities.LocaleInputFilter(inputType, locales);
        editText.setFilters(maxLength > 0 ? new InputFilter[] { new InputFilter.LengthFilter(maxLength), localeFilter } : new InputFilter[] { localeFilter });
        // The initial text is set before this fragment starts watching the field, so it is never
        // reported to the parent as an edit.
        editText.setText(text);
        // The cursor starts after the last character.
        editText.setSelection(editText.length());
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.requestFocus();
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (parent != null && !replacing)
        {
            // When replacing is set, the parent is not asked again and replacement keeps the
            // answer already given.
            replacement = parent.onTextInputUpdate(s, previousText, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // A replacement from the parent is applied here, where changing the text is allowed; the
        // flag keeps it from being reported again.
        if (replacement != null && !replacement.isEmpty() && !replacement.contentEquals(s))
        {
            replacing = true;
            s.replace(0, s.length(), replacement);
            replacing = false;
        }
        replacement = null;
        text = s.toString();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        // Done accepts the text. A hardware Enter key, which arrives with another actionId, also
        // accepts it, but only in a single-line field, where a newline is not allowed.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !multiline))
        {
            if (parent != null)
            {
                parent.onTextInputDone(true);
            }
            // dismiss does not call onCancel, so the parent hears only the accepted result.
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        if (parent != null)
        {
            // A back press or an outside touch reports that the text was not accepted.
            parent.onTextInputDone(false);
        }
    }
}
