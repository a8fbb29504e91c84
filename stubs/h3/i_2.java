// Stands for the Play services Tasks API Task<TResult> shape (obfuscated name h3.i_2); the project's
// own TaskExecutor.TaskImpl implements it. Letters: c addOnCompleteListener, d addOnFailureListener,
// e/f addOnFailure/SuccessListener(Executor, ...), g continueWith, i continueWithTask, k getException,
// l getResult, m getResult(Class), n isCanceled, o isComplete, p isSuccessful.
package h3;

import java.util.concurrent.Executor;

public abstract class i_2<TResult> {
    public abstract i_2<TResult> c(d_2<TResult> listener);

    public abstract i_2<TResult> d(e listener);

    public abstract i_2<TResult> e(Executor executor, e listener);

    public abstract i_2<TResult> f(Executor executor, f_2<? super TResult> listener);

    public abstract <TContinuationResult> i_2<TContinuationResult> g(a_2<TResult, TContinuationResult> continuation);

    public abstract <TContinuationResult> i_2<TContinuationResult> i(a_2<TResult, i_2<TContinuationResult>> continuation);

    public abstract Exception k();

    public abstract TResult l();

    public abstract <X extends Throwable> TResult m(Class<X> exceptionType) throws X;

    public abstract boolean n();

    public abstract boolean o();

    public abstract boolean p();
}
