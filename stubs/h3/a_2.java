// Stands for the Play services Tasks API Continuation<TResult, TContinuationResult> shape (obfuscated
// name h3.a_2); d is then(Task), run once the source task completes, whatever its outcome.
package h3;

public interface a_2<TResult, TContinuationResult> {
    TContinuationResult d(i_2<TResult> task);
}
