/*
 * Stores every text and button definition in fields first and builds the views from them in
 * onCreateView, so the text setters may run before or after the view exists. setButton must be
 * called before onCreateView, because the button views are made once from buttonInfos and slots
 * defined later never get a view. A click maps a button's tag back to its slot and result code,
 * and dismissal removes the dialog from the static registry.
 */
package com.belrebex.framework.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrebex.medieval2_android.R;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dialog with a title, a message, an explanation, an optional progress bar, an optional custom
 * view and numbered buttons. Live dialogs are kept in a registry by dialogId, so that the engine
 * can change them later by id. The texts may be set before the view exists.
 */
public class CommonDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
    /** Live dialogs by id; the engine's calls arrive on other threads, so the map is concurrent. */
    private static final Map<Integer, CommonDialogFragment> instances = new ConcurrentHashMap<>();

    /** One button slot: its label (text, else the string resource), result code and enabled flag. */
    public static final class ButtonInfo
    {
        public final String text;
        public final int textResId;
        /**
         * Not final, so a dialog can change the value a button reports after it is shown.
         */
        public int resultCode;
        public boolean enabled = true;

        public ButtonInfo(String text, int textResId, int resultCode)
        {
            this.text = text;
            this.textResId = textResId;
            this.resultCode = resultCode;
        }
    }

    /**
     * 0 means the dialog is never placed in the registry.
     */
    public int dialogId;
    public String title;
    public String message;
    public String explanation;
    public View customView;
    /** Slot n is buttonInfos[n - 1]; a slot may be null. */
    public ButtonInfo[] buttonInfos = new ButtonInfo[0];
    /** Parallel to buttonInfos; null until the view is built. */
    public Button[] buttonViews;
    /** True on a short screen, where the buttons scroll with the content. */
    public boolean buttonsInScroll;
    public boolean progressShown;
    /** A fraction from 0 to 1; below 0 the bar is indeterminate. */
    public float progress;
    public TextView titleView;
    public TextView messageView;
    public TextView explanationView;
    public ProgressBar progressBar;
    public ViewGroup buttonBar;

    /** The live dialog with this id, or null. */
    public static CommonDialogFragment getInstance(int dialogId)
    {
        return instances.get(dialogId);
    }

    /** Id 0 is shared by the dialogs nobody looks up, so only other ids are registered. */
    public final void register()
    {
        if (dialogId != 0)
        {
            // A second dialog with the same id replaces the first in the map.
            instances.put(dialogId, this);
        }
    }

    public final void unregister()
    {
        // Removes the entry only while it still maps to this dialog, so closing a replaced dialog
        // does not drop its successor.
        instances.remove(dialogId, this);
    }

    public void setTitle(String title)
    {
        this.title = title;
        // Before the view exists the value is only stored; onCreateView applies it.
        refresh();
    }

    public void setMessage(String message)
    {
        this.message = message;
        refresh();
    }

    public void setExplanation(String explanation)
    {
        this.explanation = explanation;
        refresh();
    }

    /** Subclasses' updateVisibility may use their own views, so it runs only once the view exists. */
    protected final void refresh()
    {
        if (titleView != null)
        {
            updateVisibility();
        }
    }

    public void setCustomView(View view)
    {
        customView = view;
    }

    /** Defines button slot n (from 1); a null text takes the label from textResId. */
    public void setButton(int slot, int textResId, String text, int resultCode)
    {
        // copyOf pads with null, so defining slot 3 first on an empty array gives length 3 with
        // slots 1 and 2 null; slot must be at least 1.
        if (buttonInfos.length < slot)
        {
            buttonInfos = Arrays.copyOf(buttonInfos, slot);
        }
        buttonInfos[slot - 1] = new ButtonInfo(text, textResId, resultCode);
    }

    /** A plain common dialog only closes; subclasses report the press. */
    public void onButtonPressed(int button, int resultCode)
    {
        dismiss();
    }

    @Override
    public void onClick(View view)
    {
        // The tag is the slot number set in onCreateView, so slot n reads buttonInfos[n - 1].
        final int button = (Integer) view.getTag();
        onButtonPressed(button, buttonInfos[button - 1].resultCode);
    }

    /** Puts the texts in their views and hides the parts that have nothing to show. */
    public void updateVisibility()
    {
        if (titleView == null)
        {
            return;
        }
        showText(titleView, title);
        showText(messageView, message);
        // On a short screen the custom view shows the message itself (TextInputDialog uses it as
        // the hint), so the message line is left out to save room.
        if (buttonsInScroll && customView != null)
        {
            // Runs after showText, so it overrides the visibility just chosen for the message.
            messageView.setVisibility(View.GONE);
        }
        showText(explanationView, explanation);
        progressBar.setVisibility(progressShown ? View.VISIBLE : View.GONE);
        progressBar.setIndeterminate(progress < 0f);
        if (progress >= 0f)
        {
            // The fraction is clamped to 1 and scaled to the bar's maximum: with a maximum of 100,
            // 0.42 gives 42 and 1.5 gives 100.
            progressBar.setProgress(Math.round(Math.min(progress, 1f) * progressBar.getMax()));
        }
        // The bar is hidden when every slot was null or no slot was defined.
        buttonBar.setVisibility(buttonBar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private static void showText(TextView view, String text)
    {
        view.setText(text);
        // TextUtils.isEmpty treats null and an empty string alike, so both hide the view.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built from the style.
        setStyle(STYLE_NO_TITLE, R.style.feralDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.feral_common_dialog, parent, false);
        titleView = view.findViewById(R.id.dialogTitle);
        messageView = view.findViewById(R.id.dialogMessage);
        explanationView = view.findViewById(R.id.dialogExplanation);
        progressBar = view.findViewById(R.id.dialogProgress);
        buttonBar = view.findViewById(R.id.dialogButtons);
        if (customView != null)
        {
            // A view can have only one parent, so a custom view left attached from an earlier
            // build is detached first, or addView would throw.
            if (customView.getParent() != null)
            {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            ((ViewGroup) view.findViewById(R.id.dialogCustom)).addView(customView);
        }
        // On a short screen (a landscape phone with the keyboard up) the buttons go inside the
        // scrolling area, so that they can still be reached.
        buttonsInScroll = getResources().getConfiguration().screenHeightDp < 360;
        // The bar is moved out of the root into the scrolling content, so it must be a direct
        // child of the root view.
        if (buttonsInScroll)
        {
            ((ViewGroup) view).removeView(buttonBar);
            ((ViewGroup) view.findViewById(R.id.dialogContent)).addView(buttonBar);
        }
        // Same length as buttonInfos, so slots stay aligned; a null slot leaves a null entry and
        // no button.
        buttonViews = new Button[buttonInfos.length];
        for (int i = 0; i < buttonInfos.length; i++)
        {
            final ButtonInfo info = buttonInfos[i];
            if (info == null)
            {
                continue;
            }
            final Button button = new Button(inflater.getContext());
            button.setText(info.text != null ? info.text : getString(info.textResId));
            // Boxed as an Integer, which onClick unboxes to find the slot.
            button.setTag(i + 1);
            button.setOnClickListener(this);
            // The same rule as ButtonEnableRunnable: a disabled button is drawn at half opacity.
            button.setEnabled(info.enabled);
            button.setAlpha(info.enabled ? 1.0f : 0.5f);
            buttonBar.addView(button);
            buttonViews[i] = button;
        }
        // Applies texts and progress that were set before the view existed.
        updateVisibility();
        return view;
    }

    @Override
    public void dismiss()
    {
        // Unregisters on both paths, dismiss for closing from code and onDismiss for any other
        // closing; doing it twice is harmless.
        unregister();
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        unregister();
        super.onDismiss(dialog);
    }
}
