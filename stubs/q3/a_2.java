// Stand-in for the Google licensing library (LVL) Base64DecoderException (q3.a_2), which no registry serves.
package q3;

public class a_2 extends Exception
{
    public a_2(String message)
    {
        super(message);
    }
}
