/*
 * Builds a text-entry dialog fragment and configures it through the EditableDialogHost interface,
 * so both dialog kinds get the same input type, length limit, locales and starting text.
 * toInputType turns a numeric kind and flag bits into Android InputType bits. The constructor
 * passes these to the host before any show call, and the host stores them until its own view
 * exists.
 */
package com.belrebex.framework.fragments;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.LocaleList;
import android.text.InputType;

public final class DialogBuilder {
    public final DialogFragment fragment;

    public interface EditableDialogHost {
        void setInputType(int inputType);
        void setLocales(LocaleList locales);
        void setMaxLength(int maxLength);
        void setText(String text);
        String getText();

        void show(FragmentManager manager, String tag);
        void dismiss();
    }

    /**
     * Kind 1 and any unknown kind give plain text; 2 is password, 3 number, 4 URI and 5 email.
     * Bits 4 and 8 only matter for plain text: bit 4 adds character caps, and sentence caps are
     * added whenever bit 8 is clear.
     */
    public static int toInputType(int kind, int flags) {
        int inputType;
        switch (kind) {
            default:
            case 1:
                inputType = InputType.TYPE_CLASS_TEXT;
                if ((flags & 4) != 0) {
                    inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT;
                }
                if ((flags & 8) == 0) {
                    inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                }
                break;
            case 2:
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                break;
            case 3:
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case 4:
                inputType = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
                break;
            case 5:
                inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
                break;
        }

        // Either bit 1 or bit 2 makes the field multi-line, whatever the kind. Bit 2 also ORs in
        // no-suggestions and the visible-password variation. Example: kind 3 with flags 2 gives
        // the number class plus multi-line, no-suggestions and visible-password bits.
        if ((flags & 3) != 0) {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        if ((flags & 2) != 0) {
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        return inputType;
    }

    public DialogBuilder(boolean isForm, int kind, int flags, String message, String defaultValue, int maxLength, LocaleList locales) {
        EditableDialogHost host;
        if (isForm) {
            TextInputDialogFragment form = new TextInputDialogFragment();
            fragment = form;
            host = form;
            // Flag bit 2 also sets the form's multiline field. Only the plain dialog receives the
            // message.
            if ((flags & 2) != 0) {
                form.multiline = true;
            }
        } else {
            TextInputDialog dialog = new TextInputDialog();
            fragment = dialog;
            host = dialog;
            dialog.setMessage(message);
        }
        host.setInputType(toInputType(kind, flags));
        host.setMaxLength(maxLength);
        host.setLocales(locales);
        // With a null default the host's text is left as it was.
        if (defaultValue != null) {
            host.setText(defaultValue);
        }
    }
}
