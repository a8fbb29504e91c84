// The start (not a stand-in): boots the app under Robolectric with the engine stand-in as Android
// launches it from the manifest, then makes the engine's first calls and prints every call that reaches
// the engine ("engine <- ...") and every dialog shown ("dialog -> ..."). README: mvn -B -q test -Dtest=Start
package com.belrebex.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    /** How long the start waits for startup to settle (the licence check runs on its own thread). */
    public static final long SETTLE_MS = 5000L;

    @Test
    public void start() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launch <- " + launch);
        // The device's Play Store licensing service is the licence server stand-in, which always refuses.
        LicenceHandOff.installLicensingServer();
        // Drive requests go to the local Drive-like store, which stands in for the Drive service.
        final drivestore.LocalDriveStore driveStore = drivestore.LocalDriveStore.start();
        @SuppressWarnings("unchecked")
        final Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final FeralGameActivity activity = (FeralGameActivity) Robolectric.buildActivity(launcher, launch)
                .setup().windowFocusChanged(true).get();
        final List<Dialog> printed = new ArrayList<>();
        settle(printed, 200L);

        System.out.println("engine -> getFeralOverlay()");
        activity.getFeralOverlay();
        System.out.println("engine -> onStartupDialog(false, false, false, true, true)");
        activity.onStartupDialog(false, false, false, true, true);
        settle(printed, SETTLE_MS);
        System.out.println("start ended; last dialog: " + (printed.isEmpty() ? "none" : texts(printed.get(printed.size() - 1))));
        driveStore.stop();
    }

    /** Runs the main looper for the given time, printing each dialog when it is first seen. */
    public static void settle(List<Dialog> printed, long millis) throws InterruptedException
    {
        final long end = System.currentTimeMillis() + millis;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs())
            {
                if (!printed.contains(dialog) && dialog.isShowing())
                {
                    printed.add(dialog);
                    System.out.println("dialog -> " + texts(dialog));
                }
            }
            Thread.sleep(20L);
        }
        while (System.currentTimeMillis() < end);
    }

    /** The texts a dialog shows (title, message, buttons), in view order. */
    public static List<String> texts(Dialog dialog)
    {
        final List<String> texts = new ArrayList<>();
        if (dialog.getWindow() != null)
        {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
