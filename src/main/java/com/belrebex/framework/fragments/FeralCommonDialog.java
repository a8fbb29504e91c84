/*
 * Factory methods build a dialog, fill in its texts, buttons and components, register it by id and
 * show it through the fragment manager. Presses, link taps and back all end in deliver, which
 * hands the button number, the value and the checkbox states to a background task; with no
 * listener a press only dismisses. updateProgress changes a shown progress dialog in place,
 * including the value button 2 reports.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.belrebex.framework.TaskExecutor;
import com.belrebex.medieval2_android.R;

/**
 * The common alert, question and progress dialog. A press reports the button number (from 1) and
 * the button's id to the listener, with the values of the components; back reports button 0 and
 * value 0. The result is delivered off the UI thread, and the dialog closes unless the listener
 * returns true.
 */
public class FeralCommonDialog extends CommonDialogFragment
{
    public interface DialogResultListener
    {
        /** Returning true keeps the dialog open. */
        boolean onDialogResult(FeralCommonDialog dialog, int button, int value, Object[] results);
    }

    /**
     * A part of an alert dialog below the message, built by the engine: a line of text, a checkbox
     * whose state is returned with the result, or a link that completes the dialog with its id as
     * the value. The engine reaches the class and its fields by name.
     */
    @Keep
    public static class Component
    {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_CHECKBOX = 1;
        public static final int TYPE_LINK = 2;

        @Keep
        public int mType;
        @Keep
        public int mId;
        @Keep
        public String mText;
        @Keep
        public boolean mChecked;
        /**
         * Set when the view is built and read back by getComponentValues; null before then.
         */
        public View mView;

        @Keep
        public Component(int type, int id, String text, boolean checked)
        {
            mType = type;
            mId = id;
            mText = text;
            mChecked = checked;
        }
    }

    /**
     * Null turns every press into a plain dismiss and makes back report nothing.
     */
    public DialogResultListener listener;
    /** Set while a result is on its way to the listener, so that a second press is ignored. */
    public boolean resultPending;
    /**
     * Empty by default, so the view loop and getComponentValues need no null check.
     */
    public Component[] components = new Component[0];

    public FeralCommonDialog()
    {
        // Lets back cancel the dialog, which onCancel then reports as button 0.
        dismissable = true;
    }

    /** Shows an alert with the given buttons; buttonIds[i] is reported as the value of button i + 1. */
    public static FeralCommonDialog show(int dialogId, Activity activity, DialogResultListener listener, String title, String message, String explanation, String[] buttons, int[] buttonIds, Component[] components)
    {
        final FeralCommonDialog dialog = create(dialogId, listener, title, message, explanation);
        if (buttons != null)
        {
            for (int i = 0; i < buttons.length; i++)
            {
                // The value is buttonIds[i] when given, else the button number: with buttons OK
                // and Cancel and buttonIds {7}, OK reports 7 and Cancel reports 2.
                dialog.setButton(i + 1, 0, buttons[i], buttonIds != null && i < buttonIds.length ? buttonIds[i] : i + 1);
            }
        }
        if (components != null)
        {
            dialog.components = components;
        }
        return dialog.showOn(activity);
    }

    public static FeralCommonDialog showDialog(int dialogId, Activity activity, DialogResultListener listener, String title, String message, String explanation, String[] buttons, int[] buttonIds, Component[] components)
    {
        return show(dialogId, activity, listener, title, message, explanation, buttons, buttonIds, components);
    }

    /**
     * Shows a progress dialog (progress below 0 = indeterminate). Its one button, when given, is
     * button 2 with buttonResult as its value.
     */
    public static FeralCommonDialog showProgressDialog(int dialogId, Activity activity, DialogResultListener listener, float progress, String title, String message, String explanation, String buttonText, int buttonResult)
    {
        final FeralCommonDialog dialog = create(dialogId, listener, title, message, explanation);
        dialog.progressShown = true;
        dialog.progress = progress;
        if (buttonText != null)
        {
            // Slot 1 stays null, so the single button is slot 2, which is the one updateProgress
            // can change.
            dialog.setButton(2, 0, buttonText, buttonResult);
        }
        return dialog.showOn(activity);
    }

    public static FeralCommonDialog showDialog(int dialogId, Activity activity, DialogResultListener listener, float progress, String title, String message, String explanation, String buttonText, int buttonResult)
    {
        return showProgressDialog(dialogId, activity, listener, progress, title, message, explanation, buttonText, buttonResult);
    }

    /** One or two buttons (button2 may be null), reporting 1 and 2 as both button and value. */
    public static FeralCommonDialog show(Activity activity, DialogResultListener listener, String title, String message, String button1, String button2)
    {
        // The two-entry id array also covers the one-button case, since only the first id is read
        // then.
        final String[] buttons = button2 != null ? new String[] { button1, button2 } : new String[] { button1 };
        // Id 0 is never registered, so these dialogs cannot be found with getInstance.
        return show(0, activity, listener, title, message, null, buttons, new int[] { 1, 2 }, null);
    }

    public static FeralCommonDialog showQuestion(Activity activity, DialogResultListener listener, String title, String message, String yes, String no)
    {
        return show(activity, listener, title, message, yes, no);
    }

    public static FeralCommonDialog showConfirmDialog(Activity activity, DialogResultListener listener, String title, String message, String confirm, String cancel)
    {
        return show(activity, listener, title, message, confirm, cancel);
    }

    public static FeralCommonDialog showMessageDialog(Activity activity, DialogResultListener listener, String title, String message, String button1, String button2)
    {
        return show(activity, listener, title, message, button1, button2);
    }

    private static FeralCommonDialog create(int dialogId, DialogResultListener listener, String title, String message, String explanation)
    {
        final FeralCommonDialog dialog = new FeralCommonDialog();
        dialog.dialogId = dialogId;
        dialog.listener = listener;
        dialog.title = title;
        dialog.message = message;
        dialog.explanation = explanation;
        return dialog;
    }

    private FeralCommonDialog showOn(Activity activity)
    {
        // Registered before show, so getInstance finds the dialog at once; dialogs with the same
        // id also share the fragment tag.
        register();
        show(activity.getFragmentManager(), "FeralCommonDialog" + dialogId);
        return this;
    }

    /**
     * Updates the explanation, the message (a null text is left as it is) and the progress. A
     * nonzero state becomes the value of button 2, as DialogShowRunnable does for its flags.
     */
    public void updateProgress(String explanation, String message, float progress, int state)
    {
        if (explanation != null)
        {
            this.explanation = explanation;
        }
        if (message != null)
        {
            this.message = message;
        }
        // A call to updateProgress turns the bar on even for a dialog created without one.
        progressShown = true;
        this.progress = progress;
        if (state != 0 && buttonInfos.length > 1 && buttonInfos[1] != null)
        {
            // With state 5, a later press of button 2 reports 5 instead of the value it was
            // created with.
            buttonInfos[1].resultCode = state;
        }
        // If the view is not built yet, the new values are stored and shown when it is.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, parent, savedInstanceState);
        final ViewGroup holder = view.findViewById(R.id.dialogComponents);
        for (final Component component : components)
        {
            if (component.mType == Component.TYPE_CHECKBOX)
            {
                final CheckBox box = new CheckBox(inflater.getContext());
                box.setChecked(component.mChecked);
                component.mView = box;
            }
            else
            {
                component.mView = new TextView(inflater.getContext());
                if (component.mType == Component.TYPE_LINK)
                {
                    // A link reports button 0, the same number back uses, but with its component
                    // id as the value and with the checkbox states.
                    component.mView.setOnClickListener(v -> onButtonPressed(0, component.mId));
                    ((TextView) component.mView).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }
            ((TextView) component.mView).setText(component.mText);
            // Components are added in array order, so the positions in getComponentValues match.
            holder.addView(component.mView);
        }
        return view;
    }

    /** The checkbox states (Boolean) by component position, others null; null without components. */
    public Object[] getComponentValues()
    {
        if (components.length == 0)
        {
            // null rather than an empty array tells the listener the dialog had no components.
            return null;
        }
        final Object[] values = new Object[components.length];
        for (int i = 0; i < components.length; i++)
        {
            if (components[i].mView instanceof CheckBox)
            {
                // Read at press time, so the listener sees the state the user left.
                values[i] = ((CheckBox) components[i].mView).isChecked();
            }
        }
        return values;
    }

    @Override
    public void onButtonPressed(int button, int resultCode)
    {
        if (listener == null)
        {
            dismiss();
            return;
        }
        deliver(button, resultCode, getComponentValues());
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        if (listener != null)
        {
            // Cancel passes null component values even when checkboxes exist, unlike a press.
            deliver(0, 0, null);
        }
    }

    /**
     * Listeners call the engine under the dialog lock or start further work, so the result goes
     * through the shared worker instead of the UI thread. A press while one is pending is ignored.
     */
    private void deliver(int button, int value, Object[] values)
    {
        if (resultPending)
        {
            // A second press, link or back while a result is in flight is dropped, so the listener
            // sees one result per delivery.
            return;
        }
        resultPending = true;
        new TaskExecutor(null).runAsync(new DialogDismissTask(this, button, value, values));
    }
}
