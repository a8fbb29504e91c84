/*
 * The loading screen is an indeterminate spinner centred in a frame over the theme's window
 * background. The constructor marks it to skip the queue, and onStart sizes the window to the
 * whole screen when fullscreen is set.
 */
package com.belrebex.framework.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading screen, shown when the window attaches and kept until the engine hides it. It is
 * shown at once (it opens the gate for the queued dialogs) and back cannot close it.
 */
public class LoadingScreenDialogFragment extends BaseDialogFragment
{
    public int themeResId;
    public boolean fullscreen;

    public LoadingScreenDialogFragment()
    {
        // The flag is set in the constructor, so it already holds for the first show call.
        forceDirect = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // themeResId must be assigned before the fragment is created, because the style is fixed
        // here.
        setStyle(STYLE_NO_TITLE, themeResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The theme's window background is the splash; a spinner in the middle shows it is busy.
        final FrameLayout view = new FrameLayout(inflater.getContext());
        final ProgressBar spinner = new ProgressBar(inflater.getContext());
        spinner.setIndeterminate(true);
        view.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, so the window step is
        // skipped in that case.
        final Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (fullscreen && window != null)
        {
            // This is done in onStart, when the dialog window exists, so the full-screen size
            // replaces the theme's dialog size. FLAG_FULLSCREEN also hides the status bar.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
