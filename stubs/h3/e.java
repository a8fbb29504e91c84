// Stands for the Play services Tasks API OnFailureListener shape (obfuscated name h3.e); b is
// onFailure(Exception).
package h3;

public interface e {
    void b(Exception exception);
}
