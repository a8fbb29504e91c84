/*
 * Gives names to the generated R.styleable arrays of three custom preference views. The arrays are
 * the same objects as in R, so the indexes documented here are the ones R generates. The private
 * constructor makes this a holder for constants only.
 */
package resources;

import com.belrebex.medieval2_android.R;

/**
 * The attribute arrays of the custom preference views (res/values/attrs.xml). Each array holds its
 * attribute ids in ascending order, and the attribute names there sort so that each index is the one
 * its reader uses.
 */
public final class StyleableAttributes
{
    /** [0] the name of the engine's boolean preference that hides the category. */
    public static final int[] HIDEABLE_CATEGORY = R.styleable.HideablePreferenceCategory;

    /** [0] whether negative numbers are allowed. */
    public static final int[] NUMBER_EDIT_PREFERENCE = R.styleable.NumberEditPreference;

    /** [0] default value, [1] max, [2] min, [3] integer mode, [4] value format, [5] value text size. */
    public static final int[] SEEK_BAR_PREFERENCE = R.styleable.SeekBarPreference;

    private StyleableAttributes()
    {
    }
}
