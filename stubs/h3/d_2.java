// Stands for the Play services Tasks API OnCompleteListener<TResult> shape (obfuscated name h3.d_2);
// a is onComplete(Task).
package h3;

public interface d_2<TResult> {
    void a(i_2<TResult> task);
}
