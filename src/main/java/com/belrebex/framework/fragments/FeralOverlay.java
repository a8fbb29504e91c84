/*
 * Full-screen dialog fragment that slides a panel in from the left edge and fades a tinted window
 * background in step with the panel's position. Tab pages live in an integer-keyed map, and one of
 * them is swapped into the view container at a time, which also sets the title. Requests to open,
 * close or drag are posted to the activity's UI thread. Closing hides the window and makes it
 * non-focusable rather than dismissing it, and the host activity is told each time that visibility
 * changes. A showTab that arrives before onStart is stored in opened and currentTab, and onStart
 * runs it again.
 */
package com.belrebex.framework.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.res.ResourcesCompat;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.medieval2_android.R;
import com.google.android.gms.common.annotation.KeepName;

@KeepName
public class FeralOverlay extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener
{

    /**
     * Base for pages hosted by the overlay; titleResId must be a string resource, because showTab
     * and onCreateView pass it to getString for the title view.
     */
    public static abstract class TabFragment extends Fragment
    {

        public FeralOverlay overlay;

        public int titleResId;

        /**
         * Receives commands routed through sendCommand; what code and params mean is left to each
         * subclass.
         */
        public abstract void handleCommand(int code, Object params);

    }

    /**
     * Marker type only; showDialog and hideDialog cast a non-null host to FeralGameActivity, so
     * any host that is set must be one.
     */
    public interface OverlayHost { }

    /**
     * Used as a position in the tabs key set by onCreateView, but as a key, plus one, by
     * getOptionsFragment.
     */
    public static final int DEFAULT_INDEX = 0;

    public FeralGameActivity activity;
    public OverlayHost host;

    public View overlayView;
    public TextView titleView;
    public Dialog dialog;

    /**
     * Display width in pixels, set once in onCreateDialog; -screenWidth is the fully closed
     * translation.
     */
    public int screenWidth;
    /**
     * Alpha byte of the overlay color, i.e. the background alpha when the panel is fully open.
     */
    public int backgroundAlpha;
    public ColorDrawable backgroundDrawable;

    /**
     * Set once show() has been called, so later showOverlay calls do nothing.
     */
    public boolean shown;
    public boolean started;
    /**
     * Set only when showTab arrives before onStart, so onStart can run it; isOverlayOpened reports
     * it.
     */
    public boolean opened;
    public int currentTab;
    /**
     * Guards showDialog and hideDialog so the host gets one onOverlayUpdated call per change of
     * visibility.
     */
    public boolean dialogShowing;
    /**
     * Kept at -1 until animatePositionEnd runs without a view; onStart hides the dialog only while
     * it is still -1.
     */
    public float slideOffset;

    public final ArrayMap tabs;

    public FeralOverlay()
    {
        overlayMode = true;

        slideOffset = -1f;

        tabs = new ArrayMap();

        // -1 means no tab is selected; tabs.get(-1) then finds nothing and the tab hint steps are
        // skipped.
        currentTab = -1;
    }

    /**
     * Constructing one starts the animation: it records the current background alpha and slides
     * the view to targetPosition over 500 ms. On each frame the alpha moves linearly by the
     * animated fraction, e.g. start 0, delta 200, fraction 0.5 gives 100.
     */
    public class SlideAnimationListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener
    {

        public final int startAlpha;
        public final int alphaDelta;

        public SlideAnimationListener(float targetPosition, int targetAlpha)
        {
            startAlpha = backgroundDrawable.getAlpha();
            alphaDelta = targetAlpha - startAlpha;

            // setListener and setUpdateListener set the view animator's single listener, so each
            // new slide's callbacks replace those of the one before.
            overlayView.animate().setListener(this).setUpdateListener(this).setDuration(500).translationX(targetPosition);
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator anim)
        {
            float p = anim.getAnimatedFraction();

            int alpha = startAlpha + Math.round(p * alphaDelta);
            backgroundDrawable.setAlpha(alpha);
        }

    }

    public final class OpenAnimationListener extends SlideAnimationListener
    {

        /**
         * Slides to translation 0 and fades up to the full overlay alpha.
         */
        public OpenAnimationListener() { super(0, backgroundAlpha); }

    }

    public final class CloseAnimationListener extends SlideAnimationListener
    {

        /**
         * Slides off to -screenWidth and fades to 0; both a finished and a cancelled close end in
         * hideDialog.
         */
        public CloseAnimationListener() { super(-screenWidth, 0); }

        @Override
        public final void onAnimationEnd(Animator anim)
        {
            hideDialog();
        }

        @Override
        public final void onAnimationCancel(Animator anim)
        {
            hideDialog();
        }

    }

    /**
     * Adds the fragment under tag "overlay" only while the activity exists and is started.
     */
    public final void showOverlay()
    {
        if (!shown && activity != null && activity.started)
        {
            show(activity.getFragmentManager(), "overlay");

            shown = true;
        }
    }

    /**
     * Uses the dialog field, so it needs onCreateDialog to have run first; the fragment stays
     * attached and only the window is hidden.
     */
    public final void hideDialog()
    {
        dialog.hide();
        // Keep the hidden dialog from taking focus or input method focus
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TabFragment tabFragment = (TabFragment) tabs.get(currentTab);
        if (tabFragment != null)
        {
            tabFragment.setUserVisibleHint(false);
        }

        // The host is told only when the overlay was marked as showing, so repeated hides notify
        // it once.
        if (dialogShowing)
        {
            dialogShowing = false;
            if (host != null)
                ((FeralGameActivity) host).onOverlayUpdated(false);
        }
    }

    public final void showDialog()
    {
        // Mirror of hideDialog: the tab is told it is visible before the window is shown.
        if (!dialogShowing)
        {
            dialogShowing = true;

            TabFragment tabFragment = (TabFragment) tabs.get(currentTab);
            if (tabFragment != null)
            {
                tabFragment.setUserVisibleHint(true);
            }

            getDialog().show();

            Window window = getDialog().getWindow();
            if (window != null)
                window.setFlags(0, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            if (host != null)
                ((FeralGameActivity) host).onOverlayUpdated(true);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Activity parent = activity;

        // The dialog is built once and returned on later calls, keeping its background drawable
        // and measured width.
        if (dialog == null)
        {
            dialog = new Dialog(parent, R.style.feralAppTheme);

            Resources resources = getResources();

            int overlay = ResourcesCompat.getColor(resources, R.color.feralOverlayBg, null);
            backgroundDrawable = new ColorDrawable(overlay);
            // Starts fully transparent so the overlay appears only as the panel slides in.
            backgroundDrawable.setAlpha(0);
            // Takes the top byte of the ARGB color, e.g. 0xCC000000 gives 204.
            backgroundAlpha = (overlay >> 24) & 0xff;

            Window window = dialog.getWindow();
            if (window != null)
                window.setBackgroundDrawable(backgroundDrawable);

            dialog.setOnKeyListener(this);

            Point size = new Point();
            dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
            screenWidth = size.x;
        }

        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        overlayView = inflater.inflate(R.layout.fragment_feral_overlay, container, false);
        titleView = (TextView) overlayView.findViewById(R.id.textTitle);
        overlayView.findViewById(R.id.btnClose).setOnClickListener(this);

        // Only on a fresh creation is the first key of the tabs map chosen and put in place; after
        // a restore the fragment manager brings back the child.
        if (savedInstanceState == null && tabs.size() > 0)
        {
            int defaultTab = ((Integer) tabs.keySet().toArray()[DEFAULT_INDEX]);

            TabFragment tabFragment = (TabFragment) tabs.get(defaultTab);
            if (tabFragment != null)
            {
                titleView.setText(getResources().getString(tabFragment.titleResId));
                getChildFragmentManager().beginTransaction().replace(R.id.viewContainer, tabFragment).commit();
                currentTab = defaultTab;
            }
        }

        // A slideOffset of -1 counts as 0; e.g. width 1080 and offset 300 places the panel at
        // -780.
        float offset = Math.max(slideOffset, 0.f);
        setOffset(-screenWidth + offset);

        return overlayView;
    }

    @SuppressWarnings("unused")
    @Keep
    public void showTab(int tab)
    {
        // Before onStart the request is only stored; onStart runs it again.
        if (started)
        {
            // Reopening the current tab skips the fragment swap but still animates open.
            if (tab != currentTab)
            {
                TabFragment tabFragment = (TabFragment) tabs.get(tab);
                if (tabFragment != null)
                {
                    titleView.setText(getResources().getString(tabFragment.titleResId));
                    getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).replace(R.id.viewContainer, tabFragment).commit();
                    currentTab = tab;
                }
            }
            animateOpen(true);
        }
        else
        {
            opened = true;
            currentTab = tab;
        }
    }

    @Keep
    public void animateOpen(boolean isOpening)
    {
        // Does nothing while detached, because onDetach clears activity.
        if (activity != null)
        {
            activity.runOnUiThread(new AnimateOpenRunnable(this, isOpening));
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public void animatePosition(float offset)
    {
        if (activity != null)
        {
            activity.runOnUiThread(new AnimatePositionRunnable(this, offset));
        }
    }

    @Keep
    public void animatePositionEnd(float offset)
    {
        // Opens when the drag reaches half the width, using integer division; for width 1080 the
        // limit is 540, so 600 opens and 500 closes.
        if (overlayView != null)
            animateOpen((offset >= (float) (screenWidth / 2)));
        else
            slideOffset = .0f;
    }

    @SuppressWarnings("unused")
    @Keep
    public boolean isOverlayOpened()
    {
        return opened;
    }

    public final TabFragment getOptionsFragment()
    {
        // Looks up key 1, whichever tab was registered under it.
        return (TabFragment) tabs.get(DEFAULT_INDEX + 1);
    }

    /**
     * Needs overlayView and backgroundDrawable to exist already.
     */
    public final void setOffset(float offset)
    {
        overlayView.setTranslationX(offset);
        // Opacity is the on-screen fraction of the panel: width 1000 and offset -250 give 0.75;
        // positive offsets are capped at 1.
        float opacity = Math.min(((float) screenWidth + offset) / (float) screenWidth, 1.f);
        backgroundDrawable.setAlpha((int) ((float) backgroundAlpha * opacity));
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);

        // The cast requires the hosting activity to be a FeralGameActivity.
        activity = (FeralGameActivity) getActivity();
    }

    @Override
    public final void onClick(View view)
    {
        if (view.getId() == R.id.btnClose)
        {
            animateOpen(false);
        }
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();

        activity = null;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back closes with the slide animation and is consumed; other keys return false for
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                animateOpen(false);
                return true;
        }
        return false;
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        started = true;

        // Cleared first so the following hideDialog does not notify the host, and so a later
        // showDialog goes through.
        dialogShowing = false;
        if (slideOffset == -1.f)
            hideDialog();

        if (opened && currentTab != -1)
        {
            int tab = currentTab;
            // Reset so that showTab sees a different tab and actually puts the stored tab's
            // fragment in place.
            currentTab = -1;
            showTab(tab);
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public Object sendCommand(int tab, int code, Object params)
    {
        TabFragment tabFragment = (TabFragment) tabs.get(tab);
        if (tabFragment != null)
        {
            tabFragment.handleCommand(code, params);
        }
        return null;
    }

}
