// Stand-in for the Google licensing library (LVL) PreferenceObfuscator (p3.h_2), which no registry serves:
// string preferences stored through an obfuscator.
package p3;

import android.content.SharedPreferences;

public class h_2
{
    private final SharedPreferences preferences;
    private final f_2 obfuscator;
    private SharedPreferences.Editor editor;

    public h_2(SharedPreferences preferences, f_2 obfuscator)
    {
        this.preferences = preferences;
        this.obfuscator = obfuscator;
    }

    /** getString: the stored value, or the default when it is missing or cannot be recovered. */
    public String b(String key, String defValue)
    {
        final String value = preferences.getString(key, null);
        if (value == null)
        {
            return defValue;
        }
        try
        {
            return obfuscator.b(value, key);
        }
        catch (java.security.GeneralSecurityException e)
        {
            return defValue;
        }
    }

    /** putString: stages the value until a() commits it. */
    public void c(String key, String value)
    {
        if (editor == null)
        {
            editor = preferences.edit();
        }
        editor.putString(key, obfuscator.a(value, key));
    }

    /** commit: writes the staged values. */
    public void a()
    {
        if (editor != null)
        {
            editor.commit();
            editor = null;
        }
    }
}
