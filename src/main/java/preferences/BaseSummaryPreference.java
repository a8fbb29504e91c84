/*
 * A preference row whose constructor turns off storing and tapping, so it shows only what
 * Preference itself draws, such as its summary, and has no value.
 */
package preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A read-only information row of a settings page: it shows its summary only. It stores nothing, and
 * the settings page neither loads nor saves it.
 */
public class BaseSummaryPreference extends Preference
{
    /**
     * Only this three-argument constructor is declared, so the default style must always be
     * passed.
     */
    public BaseSummaryPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The row has no value to store and nothing to open when tapped.
        setPersistent(false);
        setSelectable(false);
    }
}
