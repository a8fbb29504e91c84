package com.belrebex.framework;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import callbacks.ListContinuation;
import drive.FolderStep;
import app.drive.NullCallable;
import drive.TaskListener;
import app.drive.TaskRunner;
import encoders.EncoderException;
import json.EncoderConfig;
import json.JsonDataEncoder;
import json.JsonEncoderContext;
import logging.TransportLogging;
import payload.ServerResponse;
import payload.ServerResponseData;
import storage.EventStore;
import storage.StorageCall;
import sync.SyncGuard;
import transport.UploadBackend;

import com.belrebex.framework.fragments.FeralCommonDialog;

import tasks.Continuation;
import tasks.Task;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One object serves several callback interfaces. mode picks the branch of apply, and target must
 * be the type each method casts it to: an UploadBackend for mode 2, an EventStore for other modes
 * of apply, and its own type for each other method.
 */
public final class MultiModeCallback implements Continuation, SyncGuard.Section, EventStore.Operation, FeralCommonDialog.DialogResultListener {
    public final int mode;
    public final Object target;

    public MultiModeCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object getResult() {
        // target must be a StorageCall here, or the cast throws.
        return ((StorageCall) target).call();
    }

    @Override
    public Object apply(Object input) {
        try {
            switch (mode) {
                case 2: {
                    UploadBackend backend = (UploadBackend) target;
                    UploadBackend.Request request = (UploadBackend.Request) input;
                    TransportLogging.logMessage("Making request to: %s", request.url);
                    HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.readTimeout);
                    connection.setDoOutput(true);
                    // Redirects are not followed here. A 301, 302 or 307 is returned with its
                    // Location so the caller decides where to retry.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.5"));
                    // The body is written through a GZIPOutputStream below, so this header and
                    // that stream must change together.
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.apiKey;
                    // The key header is sent only when a key is set.
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    try (OutputStream outputStream = connection.getOutputStream();
                         OutputStream stream = new GZIPOutputStream(outputStream)) {
                        JsonDataEncoder encoder = backend.encoder;
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
                        EncoderConfig config = encoder.config;
                        JsonEncoderContext context = new JsonEncoderContext(writer, config.objectEncoders,
                                config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
                        context.add(request.body);
                        context.finish();
                        // The writer is not closed by the try block, so it must be flushed before
                        // the gzip stream closes. Otherwise buffered JSON never reaches the
                        // stream. Closing the gzip stream then writes its trailer.
                        context.writer.flush();
                    } catch (ConnectException | UnknownHostException e) {
                        TransportLogging.logFailure("CctTransportBackend");
                        return new UploadBackend.Response(500, null, 0L);
                    } catch (EncoderException | IOException e) {
                        TransportLogging.logFailure("CctTransportBackend");
                        return new UploadBackend.Response(400, null, 0L);
                    }
                    int responseCode = connection.getResponseCode();
                    TransportLogging.logMessage("Status Code: %d", responseCode);
                    TransportLogging.logTagged("CctTransportBackend", "Content-Type: %s",
                            connection.getHeaderField("Content-Type"));
                    TransportLogging.logTagged("CctTransportBackend", "Content-Encoding: %s",
                            connection.getHeaderField("Content-Encoding"));
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        String location = connection.getHeaderField("Location");
                        return new UploadBackend.Response(responseCode, new URL(location), 0L);
                    }
                    // Any status other than 200 and the three redirects is returned without
                    // reading the body.
                    if (responseCode != 200) {
                        return new UploadBackend.Response(responseCode, null, 0L);
                    }
                    try (InputStream inputStream = connection.getInputStream();
                         InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream) : inputStream) {
                        long nextRequestDelay = ((ServerResponseData) ServerResponse.parse(
                                new BufferedReader(new InputStreamReader(stream)))).nextRequestDelay;
                        return new UploadBackend.Response(responseCode, null, nextRequestDelay);
                    }
                }
                default: {
                    // input must be the open database. Dropped-event rows are cleared and the
                    // upload time is stamped from the store clock.
                    EventStore store = (EventStore) target;
                    SQLiteDatabase db = (SQLiteDatabase) input;
                    db.compileStatement("DELETE FROM log_event_dropped").execute();
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime())
                            .execute();
                    return null;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions of the request are passed on unchanged
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean onDialogResult(FeralCommonDialog fragment, int buttonID, int linkID, Object[] extra) {
        FeralGameActivity activity = (FeralGameActivity) target;
        // Only button 1 acts: it records HasReviewed and opens this package's store page. Any
        // other button leaves the preference unset. The method always returns false.
        if (buttonID == 1) {
            activity.getDefaultPrefs().edit().putBoolean("HasReviewed", true).apply();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(android.support.v4.media.b_2.e("https://play.google.com/store/apps/details?id=")
                    .append(activity.getPackageName()).toString()));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        }
        return false;
    }

    @Override
    public Object resolveResults(Task task) {
        Task returned = null;
        TaskRunner.Folder folder = (TaskRunner.Folder) target;
        if (folder.parent.depth == 1) {
            Task nextTask = task;

            if (!nextTask.isSuccessful() || nextTask.getResult() == null || ((ArrayList) nextTask.getResult()).size() <= 0) {
                returned = folder.commit();
            } else {
                folder.moveTo((TaskRunner.Folder)((ArrayList) nextTask.getResult()).get(0));

                // Start a task for every further folder and wait for all of them
                TaskRunner runner = folder.taskRunner;
                ArrayList folders = (ArrayList) nextTask.getResult();
                TaskRunner.Folder first = (TaskRunner.Folder) folders.get(0);
                ArrayList pending = new ArrayList<>();
                if (folders.size() > 1) {
                    // Index 0 is skipped because moveTo already handled the first folder. With a
                    // single folder, pending stays empty.
                    for (int index = 1; index < folders.size(); index++) {
                        pending.add(((TaskRunner.Folder) folders.get(index)).load(null, null)
                                .thenTask(new FolderStep(runner, folders, first)).withListener(TaskListener.INSTANCE));
                    }
                }
                returned = runner.whenAll(pending).thenApply(new ListContinuation(folders, 2));
            }
        }
        // This covers depths other than 1 and a commit() that returns null, so a Task is always
        // returned.
        if (returned == null) {
            returned = folder.taskRunner.callAsync(NullCallable.INSTANCE);
        }
        return returned;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
