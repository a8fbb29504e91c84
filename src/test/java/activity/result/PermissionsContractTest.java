/*
 * Robolectric tests for two result contracts. For PermissionsContract they check the request
 * intent it builds, how grant results are paired with permission names, and when a result is given
 * at once without asking. For IntentContract they check that the intent passes through and that
 * the result is wrapped in an ActivityResult.
 */
package activity.result;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsContractTest {
   private static final String CAMERA = Manifest.permission.CAMERA;
   private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
   private static final String CONTACTS = Manifest.permission.READ_CONTACTS;

   @Test
   public void permissionResultsArePairedWithTheirNames() {
      PermissionsContract contract = new PermissionsContract();
      // The null entry checks that a null name stays in the request as given and is only dropped
      // when the results are read.
      String[] asked = {CAMERA, null, AUDIO, CONTACTS};
      Intent request = contract.createIntent(RuntimeEnvironment.getApplication(), asked);
      assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
      assertArrayEquals(asked, request.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS"));

      // The null name is dropped and CONTACTS has no result, so two pairs remain.
      Intent answer = new Intent(request).putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[] {0, -1});
      Map<String, Boolean> expected = new LinkedHashMap<>();
      expected.put(CAMERA, true);
      expected.put(AUDIO, false);
      // Map equality ignores order, so the LinkedHashMap only makes the expected pairs easy to
      // read.
      assertEquals(expected, contract.parseResult(Activity.RESULT_OK, answer));

      // Anything but RESULT_OK with both extras gives the empty map.
      assertTrue(((Map) contract.parseResult(Activity.RESULT_CANCELED, answer)).isEmpty());
      // The bare request has the names but no grant-results extra, so it counts as missing
      // results.
      assertTrue(((Map) contract.parseResult(Activity.RESULT_OK, request)).isEmpty());
      assertTrue(((Map) contract.parseResult(Activity.RESULT_OK, null)).isEmpty());
   }

   @Test
   public void synchronousResultOnlyWhenNothingIsToBeAsked() {
      Application app = RuntimeEnvironment.getApplication();
      PermissionsContract contract = new PermissionsContract();
      // An empty request is answered at once with an empty map, so there is nothing to launch.
      assertTrue(((Map) contract.createSynchronousResult(app, new String[0]).value).isEmpty());

      shadowOf(app).grantPermissions(CAMERA);
      // Only CAMERA is granted, so null means the request has to be launched for AUDIO.
      assertNull(contract.createSynchronousResult(app, new String[] {CAMERA, AUDIO}));

      shadowOf(app).grantPermissions(AUDIO);
      Map<String, Boolean> expected = new LinkedHashMap<>();
      expected.put(CAMERA, true);
      expected.put(AUDIO, true);
      // Once both are granted the answer is immediate, and the repeated CAMERA becomes a single
      // key.
      assertEquals(expected, contract.createSynchronousResult(app, new String[] {CAMERA, AUDIO, CAMERA}).value);
   }

   @Test
   public void intentContractPassesTheIntentAndWrapsTheResult() {
      IntentContract contract = new IntentContract();
      Intent intent = new Intent("pick");
      // The intent given to createIntent comes back as the same object, not a copy.
      assertSame(intent, contract.createIntent(RuntimeEnvironment.getApplication(), intent));
      ActivityResult result = (ActivityResult) contract.parseResult(Activity.RESULT_OK, intent);
      assertEquals(Activity.RESULT_OK, result.getResultCode());
      assertSame(intent, result.getData());
   }
}
