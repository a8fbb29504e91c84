package app.norsatra;

import com.belrebex.framework.FeralGameActivity;

import java.io.File;

import p3.b_2;

public final class ObbFileTask implements Runnable {
   public final NorsaTraService.DownloadTask task;

   public ObbFileTask(NorsaTraService.DownloadTask downloadTaskRef) {
      this.task = downloadTaskRef;
   }

   @Override
   public final void run() {
      int length = this.task.policy.h.size();
      // Set to the number of URLs before any download starts. When it is zero, the whole block is
      // skipped.
      this.task.service.activity.pendingVisibility = length;
      if (length != 0) {
         for (int i = 0; i < length; i++) {
            b_2 policy = this.task.policy;
            // File names and URLs are read at the same index, and a missing entry gives null.
            String fileName = (i < policy.i.size() ? policy.i.elementAt(i) : null);
            File obbDir = this.task.service.activity.getObbDir();
            if (!obbDir.isDirectory()) {
               obbDir.mkdirs();
            }
            File file = new File(obbDir, fileName);
            // Files already on disk are skipped. Only the first missing file starts a download,
            // then the loop stops.
            if (!file.exists()) {
               b_2 namePolicy = this.task.policy;
               String name = (i < namePolicy.i.size() ? namePolicy.i.elementAt(i) : null);
               FeralGameActivity activity = this.task.service.activity;
               NorsaTraService.DownloadTask currentTask = this.task;
               String url = currentTask.policy.h.size() > i ? currentTask.policy.h.elementAt(i) : null;
               activity.startDownload(url, file.getAbsolutePath(), i);
               break;
            }
         }
         // This refresh runs even when every file already exists. On restart the count is cleared
         // and the dialog hidden first.
         this.task.service.activity.getGooglePlay().refresh();
         if (this.task.service.activity.getGooglePlay().restartRequired) {
            this.task.service.activity.pendingVisibility = 0;
            this.task.service.activity.hideProgressDialog();
            this.task.service.activity.restartApp();
         }
      }
   }
}
