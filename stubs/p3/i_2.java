// Stand-in for the Google licensing library (LVL) ResponseData (p3.i_2), which no registry serves: the
// parsed signed data "code|nonce|package|versionCode|userId|timestamp[:extras]".
package p3;

public class i_2
{
    public int a;
    public int b;
    public String c;
    public String d;
    public String e;
    public long f;
    public String g;

    /** parse: throws IllegalArgumentException when the text is not well formed. */
    public static i_2 a(String responseData)
    {
        final int index = responseData.indexOf(':');
        final String mainData = (index == -1) ? responseData : responseData.substring(0, index);
        final String extraData = (index == -1 || index >= responseData.length()) ? "" : responseData.substring(index + 1);
        final String[] fields = mainData.split("\\|", -1);
        if (fields.length < 6)
        {
            throw new IllegalArgumentException("Wrong number of fields.");
        }
        final i_2 data = new i_2();
        data.g = extraData;
        data.a = Integer.parseInt(fields[0]);
        data.b = Integer.parseInt(fields[1]);
        data.c = fields[2];
        data.d = fields[3];
        data.e = fields[4];
        data.f = Long.parseLong(fields[5]);
        return data;
    }
}
