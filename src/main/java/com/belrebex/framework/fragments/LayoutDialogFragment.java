/*
 * Inflates a layout chosen by resource id and turns every plain button in it into a way to close
 * the dialog and report a result. A click or a cancel goes through complete, which builds the JSON
 * once and passes it to the handler under dialogId. The content view is kept so that the values
 * can be read from it at the moment a button is pressed.
 */
package com.belrebex.framework.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.belrebex.medieval2_android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog showing a layout that the engine names. A button without its own click handler
 * completes it; the result is a JSON object with "button" (the entry name of the button's id) and
 * the values of the named input views (text, checked state, seek bar position). Back completes it
 * with "cancelled": true.
 */
public class LayoutDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
    /**
     * complete ignores the boolean this returns.
     */
    public interface DialogActionHandler
    {
        boolean completeCustomDialog(int dialogId, String jsonData);
    }

    public int layoutResId;
    public DialogActionHandler listener;
    /** The id showCustomDialog returned to the engine, which the result is reported under. */
    public int dialogId;
    public boolean cancelable;
    public boolean fullscreen;
    public View contentView;
    private boolean completed;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // cancelable is copied onto the base class's dismissable field before the base onCreate
        // runs.
        dismissable = cancelable;
        super.onCreate(savedInstanceState);
        // fullscreen chooses the splash theme; otherwise the ordinary dialog theme is used.
        setStyle(STYLE_NO_TITLE, fullscreen ? R.style.feralSplashTheme : R.style.feralDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(layoutResId, container, false);
        attachButtons(contentView);
        return contentView;
    }

    private void attachButtons(View view)
    {
        // Compound buttons such as check boxes and switches are left alone, so toggling them only
        // changes a value that is collected later. A button that already has its own click
        // listener keeps it and never closes the dialog. Other views that are not groups are
        // skipped.
        if (view instanceof Button && !(view instanceof CompoundButton) && !view.hasOnClickListeners())
        {
            view.setOnClickListener(this);
        }
        else if (view instanceof ViewGroup)
        {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                attachButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * Walks the whole tree depth first and stores each named input under the entry name of its id.
     * A view with an id but of any other type adds nothing, and groups are still searched for
     * children.
     */
    private void collectValues(View view, JSONObject result) throws JSONException
    {
        if (view.getId() != View.NO_ID)
        {
            final String name = getResources().getResourceEntryName(view.getId());
            if (view instanceof EditText)
            {
                result.put(name, ((EditText) view).getText().toString());
            }
            else if (view instanceof CompoundButton)
            {
                result.put(name, ((CompoundButton) view).isChecked());
            }
            else if (view instanceof SeekBar)
            {
                result.put(name, ((SeekBar) view).getProgress());
            }
        }
        if (view instanceof ViewGroup)
        {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collectValues(group.getChildAt(i), result);
            }
        }
    }

    /** Reports once: a button name, or null for a cancel. */
    private void complete(String button)
    {
        // The guard makes sure the handler hears about the dialog once, even if a click and a
        // cancel both arrive.
        if (completed || listener == null)
        {
            return;
        }
        completed = true;
        final JSONObject result = new JSONObject();
        try
        {
            if (button != null)
            {
                result.put("button", button);
                // Input values are sent only with a button press; a cancel sends nothing but the
                // flag.
                collectValues(contentView, result);
            }
            else
            {
                result.put("cancelled", true);
            }
        }
        catch (JSONException e)
        {
            // If JSON fails, whatever was put before the failure is still reported.
            e.printStackTrace();
        }
        // A press of a button with id ok and an EditText with id name holding Ann sends
        // {"button":"ok","name":"Ann"}.
        listener.completeCustomDialog(dialogId, result.toString());
    }

    @Override
    public void onClick(View view)
    {
        // A button without an id reports an empty button name.
        complete(view.getId() != View.NO_ID ? getResources().getResourceEntryName(view.getId()) : "");
        // The result is sent before dismissing, while contentView still holds the values.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        complete(null);
    }
}
