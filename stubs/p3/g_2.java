// Stand-in for the Google licensing library (LVL) Policy interface (p3.g_2), which no registry serves.
// Policy codes in this app: LICENSED 21047, NOT_LICENSED 8119, RETRY 2584.
package p3;

public interface g_2
{
    /** allowAccess: whether the stored responses allow access now. */
    boolean a();

    /** processServerResponse: records one policy code and the parsed response (may be null). */
    void b(int response, i_2 rawData);
}
