package activity.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionsContract extends ActivityResultContract {
   @Override
   public final Intent createIntent(Context context, Object input) {
      String[] strArr = (String[]) input;
      Intrinsics.checkNotNullParameter(context, "context");
      Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", strArr);
      Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
      return putExtra;
   }

   @Override
   public final Object parseResult(int resultCode, Intent intent) {
      String[] stringArrayExtra;
      int[] intArrayExtra;
      // Any result code but RESULT_OK, or a missing intent or extra, falls through to the empty map.
      if (resultCode == Activity.RESULT_OK && intent != null) {
         stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
         intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         if (intArrayExtra != null && stringArrayExtra != null) {
            ArrayList grantResults = new ArrayList(intArrayExtra.length);
            for (int grantResult : intArrayExtra) {
               // Every value but PERMISSION_GRANTED counts as denied.
               if (grantResult == PackageManager.PERMISSION_GRANTED) {
                  grantResults.add(Boolean.TRUE);
               } else {
                  grantResults.add(Boolean.FALSE);
               }
            }
            // Null names are skipped, and the pairing below runs over the remaining names in
            // order.
            ArrayList permissions = new ArrayList();
            for (String str : stringArrayExtra) {
               if (str != null) {
                  permissions.add(str);
               }
            }
            Iterator permissionIterator = permissions.iterator();
            Iterator resultIterator = grantResults.iterator();
            // Pairing stops at the shorter list, so 3 names and 2 results give 2 pairs.
            ArrayList pairs = new ArrayList(Math.min(permissions.size(), grantResults.size()));
            while (permissionIterator.hasNext() && resultIterator.hasNext()) {
               pairs.add(new Pair(permissionIterator.next(), resultIterator.next()));
            }
            return MapsKt.toMap(pairs);
         }
      }
      return MapsKt.emptyMap();
   }

   @Override
   public final ContractResult createSynchronousResult(Context context, Object input) {
      String[] strArr = (String[]) input;
      Intrinsics.checkNotNullParameter(context, "context");
      boolean granted = true;
      // An empty request needs no dialog and answers with the empty map at once.
      if (strArr.length == 0) {
         return new ContractResult(MapsKt.emptyMap());
      }
      int length = strArr.length;
      boolean allGranted = true;
      int i = 0;
      while (true) {
         if (i >= length) {
            break;
         }
         // A name not granted ends the scan, and null is returned so the request is launched.
         if (ContextCompat.checkSelfPermission(context, strArr[i]) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
         }
         if (!granted) {
            allGranted = false;
            break;
         }
         i++;
      }
      if (!allGranted) {
         return null;
      }
      // The capacity is never below 16. The map keeps request order, and a duplicate name
      // collapses to one entry.
      int k = MapsKt.mapCapacity(strArr.length);
      if (k < 16) {
         k = 16;
      }
      LinkedHashMap linkedHashMap = new LinkedHashMap(k);
      for (String permission : strArr) {
         linkedHashMap.put(permission, Boolean.TRUE);
      }
      return new ContractResult(linkedHashMap);
   }
}
