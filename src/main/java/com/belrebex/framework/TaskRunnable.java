/*
 * Runs one of four jobs chosen by kind. Kind 0 posts a string to the activity's offscreen web view
 * if one exists. Kind 1, set by the two-string constructor, downloads a URL to a local path and
 * uses a saved ETag to make the request conditional. Kind 2 dismisses a dialog through the
 * activity. Any other kind delivers a completion callback. first and second are untyped, so each
 * branch casts them, and a wrong type throws ClassCastException.
 */
package com.belrebex.framework;

import android.net.Uri;
import android.webkit.WebMessage;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.google.android.gms.tasks.OnCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.regex.Pattern;

public final class TaskRunnable implements Runnable
{
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(final Object first, final Object second, final int kind)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * The order is swapped: url goes into second and urlPath into first, which matches how case 1
     * reads them back.
     */
    public TaskRunnable(final String url, final String urlPath)
    {
        this.kind = 1;
        this.second = url;
        this.first = urlPath;
    }

    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 0:
            {

                final FeralGameActivity activity = (FeralGameActivity) this.first;
                final String message = (String) this.second;
                if (activity.offscreenWebView != null)
                {
                    final WebMessage msg = new WebMessage(message);
                    activity.offscreenWebView.postWebMessage(msg, Uri.EMPTY);
                }
            }
            break;

            case 1:
            {
                final String url = (String) this.second;
                final String urlPath = (String) this.first;
                final byte[] bytes;
                final Pattern INTEGER_PATTERN;
                final File file;
                final File eTagFile;

                final HttpURLConnection con;

                bytes = FeralGameActivity.encodedBytes;
                INTEGER_PATTERN = Utilities.INTEGER_PATTERN;

                // If either value is null, the download is skipped without any message.
                if (url != null && urlPath != null)
                {
                    final byte[] buffer;
                    buffer = new byte[1024];

                    try
                    {
                        con = (HttpURLConnection) (new URL(url)).openConnection();

                        try
                        {
                            file = new File(urlPath);
                            // The last ETag for this path is kept in the companion file that
                            // Utilities.etagFile derives from it.
                            eTagFile = Utilities.etagFile(file);

                            // With a stored ETag the request becomes conditional. A 304 Not
                            // Modified reply fails the 200 check below, so the existing file and
                            // its ETag stay as they are.
                            if (eTagFile.exists())
                            {
                                con.setRequestProperty("If-None-Match", Utilities.Files.readFileToString(eTagFile));
                            }

                            // getResponseCode sends the request. Any status other than 200,
                            // including 304 or an error, writes nothing.
                            if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
                            {
                                int cnt;
                                String str;

                                // Only a 200 response truncates and rewrites the destination file.
                                // The old ETag goes first, so a copy that breaks off leaves no ETag
                                // vouching for the cut file and the next request asks in full.
                                // Copying ends at the first read that returns 0 or -1, and both
                                // streams are closed even when it throws.
                                eTagFile.delete();
                                try (final InputStream ins = con.getInputStream(); final FileOutputStream fos = new FileOutputStream(urlPath, false))
                                {
                                    while ((cnt = ins.read(buffer)) > 0)
                                    {
                                        fos.write(buffer, 0, cnt);
                                    }
                                }

                                // Both header spellings are tried and the first non-empty one
                                // wins. If neither is present, no ETag file is left, so the next
                                // request is unconditional.
                                str = con.getHeaderField("Etag");

                                if (str == null || str.length() == 0)
                                {
                                    str = con.getHeaderField("ETag");
                                }

                                if (str != null && str.length() > 0)
                                {
                                    Utilities.Files.writeStringToFile(eTagFile, str);
                                }
                            }
                        }
                        finally
                        {
                            // disconnect runs on every path, including when reading or writing
                            // throws.
                            con.disconnect();
                        }
                    }
                    catch (final IOException e)
                    {
                        // Failures are only printed, so the caller is never told that the download
                        // failed.
                        e.printStackTrace();
                    }
                }
            }
            break;

            case 2:
            {
                final FeralGameActivity activity = (FeralGameActivity) this.first;
                final FeralCommonDialog dialog = (FeralCommonDialog) this.second;
                FeralGameActivity.dismissDialog(activity, dialog);
            }
            break;

            default:
            {
                final TaskExecutor.TaskImpl holder = (TaskExecutor.TaskImpl) this.first;
                final OnCompleteListener listener = (OnCompleteListener) this.second;
                Objects.requireNonNull(holder);
                // The holder itself is passed as the completed task, so the listener reads the
                // holder's own state.
                listener.onComplete(holder);
            }
            break;
        }
    }
}
