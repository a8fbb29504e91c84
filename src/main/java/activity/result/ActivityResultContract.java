package activity.result;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityResultContract<I, O> {

   public abstract Intent createIntent(Context context, I input);

   public abstract O parseResult(int resultCode, Intent intent);

   /**
    * The default gives no synchronous result, so callers must launch the intent. Subclasses
    * override this to answer without launching.
    */
   public ContractResult<O> createSynchronousResult(Context context, I input) {
      Intrinsics.checkNotNullParameter(context, "context");
      return null;
   }

   public static final class ContractResult<T> {
      public final T value;

      public ContractResult(T t) {
         this.value = t;
      }
   }
}
