package app.norsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.downloader.GoogleDownloaderService;
import com.belrebex.medieval2_android.R;

import p3.c_2;
import p3.d_2;
import p3.e;

public final class NorsaTraService extends GoogleDownloaderService {
   public FeralGameActivity activity;

   // License check callback; keeps the policy whose file lists the download task reads
   public static final class DownloadTask implements d_2 {
      public final NorsaTraService service;
      public final p3.b_2 policy;

      public DownloadTask(NorsaTraService service, p3.b_2 policy) {
         this.service = service;
         this.policy = policy;
      }

      @Override
      public final void a(int i) {
         // Any a() call is handled like b(0) and shows the same dialog.
         b(0);
      }

      @Override
      public final void b(int i) {
         // The dialog waits until the activity is resumed. It cannot be cancelled, so Continue is
         // the only way out and it runs checkLicense again.
         service.activity.runWhenResumed(true, new Runnable() {
            @Override
            public final void run() {
               AlertDialog.Builder builder = new AlertDialog.Builder(service.activity);
               builder.setMessage(service.activity.getResources().getString(R.string.RemoteResources_CheckInternetConnection)).setTitle(service.activity.getResources().getString(R.string.RemoteResources_NoInternetConnection)).setCancelable(false).setPositiveButton(service.activity.getResources().getString(R.string.GenericUI_Continue), new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialogInterface, int i) {
                     service.checkLicense();
                  }
               });
               builder.show();
            }
         });
      }

      @Override
      public final void c() {
         // The file checks and download start run on a new thread, not the caller's.
         new Thread(new ObbFileTask(this)).start();
      }
   }

   public NorsaTraService(Activity activity) {
      this.activity = (FeralGameActivity) activity;
   }

   public final void checkLicense() {
      // The device id is combined with SALT and the package name in the p3.a_2 given to the
      // policy.
      String string = Settings.Secure.getString(this.activity.getContentResolver(), "android_id");
      p3.b_2 policy = new p3.b_2(this.activity, new p3.a_2(GoogleDownloaderService.SALT, this.activity.getPackageName(), string));
      // The policy values are written here and policy.g.a() is called before the checker is built
      // from the policy.
      policy.g.c("lastResponse", Integer.toString(2584));
      policy.e("0");
      policy.c("0");
      policy.d(Long.parseLong("0"));
      policy.f("0");
      policy.g.a();
      c_2 lVLChecker = new c_2(this.activity, policy, GoogleDownloaderService.PUBLIC_KEY);
      DownloadTask callback = new DownloadTask(this, policy);
      // Held on the checker while its fields a and i are read and changed.
      synchronized (lVLChecker) {
         // When lVLChecker.d.a() is true, the download task starts at once without contacting the
         // service.
         if (lVLChecker.d.a()) {
            callback.c();
         } else {
            e validator = new e(lVLChecker.d, new j4.a_2(), callback, c_2.j.nextInt(), lVLChecker.f, lVLChecker.g);
            if (lVLChecker.a == null) {
               Context context = lVLChecker.c;
               try {
                  // On a successful bind the validator waits in queue i. If bindService returns
                  // false, it goes to lVLChecker.b instead.
                  if (context.bindService(new Intent(new String(j4.a_2.c("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U="))).setPackage(new String(j4.a_2.c("Y29tLmFuZHJvaWQudmVuZGluZw=="))), lVLChecker, 1)) {
                     lVLChecker.i.offer(validator);
                  } else {
                     lVLChecker.b(validator);
                  }
               } catch (SecurityException securityException) {
                  // A refused bind shows the no-connection dialog through callback.b.
                  callback.b(0);
               } catch (q3.a_2 decoderException) {
                  decoderException.printStackTrace();
               }
            } else {
               // With the service already bound, the validator is queued and lVLChecker.c() is
               // called directly.
               lVLChecker.i.offer(validator);
               lVLChecker.c();
            }
         }
      }
   }
}
