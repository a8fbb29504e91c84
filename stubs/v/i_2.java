// Stands for AndroidX core's NotificationCompat.BigTextStyle (obfuscated v.i_2); d sets the big text.
package v;

public final class i_2
{
    public CharSequence bigText;

    public i_2 d(CharSequence text)
    {
        this.bigText = text;
        return this;
    }
}
