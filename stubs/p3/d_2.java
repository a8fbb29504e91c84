// Stand-in for the Google licensing library (LVL) LicenseCheckerCallback (p3.d_2), which no registry serves.
package p3;

public interface d_2
{
    /** applicationError: the check could not be made (1 bad package, 2 uid, 3 not market managed, 5 bad key). */
    void a(int errorCode);

    /** dontAllow: access is refused for the given policy reason. */
    void b(int reason);

    /** allow: access is granted. */
    void c();
}
