package activity.result;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.Intrinsics;

public final class IntentContract extends ActivityResultContract {
   @Override
   public final Intent createIntent(Context context, Object obj) {
      // The input intent is launched as given, and the result wraps the raw code and returned
      // intent unchanged.
      Intent intent = (Intent) obj;
      Intrinsics.checkNotNullParameter(context, "context");
      return intent;
   }

   @Override
   public final Object parseResult(int resultCode, Intent intent) {
      return new ActivityResult(resultCode, intent);
   }
}
