// Stands for the Play services Tasks API OnSuccessListener<TResult> shape (obfuscated name h3.f_2);
// a is onSuccess(result).
package h3;

public interface f_2<TResult> {
    void a(TResult result);
}
