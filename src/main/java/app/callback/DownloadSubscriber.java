/*
 * Streams a response body to disk in 8 KB chunks on the thread that delivers onNext, and hands
 * callbacks to the main thread through scheduleDirect; onStart alone calls its callback directly.
 * Progress and completion reach only a DownloadCallback, while errors reach any ApiCallback. A
 * failure while writing takes the same onError path as an error from the stream itself.
 */
package app.callback;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import callback.DownloadCallback;
import easyhttp.callback.ApiCallback;
import easyhttp.exception.ApiException;
import easyhttp.utils.Utils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.ResponseBody;

/**
 * Writes a downloaded body to filePath/fileName, telling a DownloadCallback the progress and then
 * the saved path on the main thread (RxEasyHttp's DownloadSubscribe).
 */
public class DownloadSubscriber<T extends ResponseBody> extends ContextSubscriber<T> {
    private final String fileName;
    private final String filePath;
    private final ApiCallback callback;

    public DownloadSubscriber(Context context, String fileName, String filePath, ApiCallback callback) {
        super(context);
        this.fileName = fileName;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    protected void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onNext(T body) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(filePath);
            // Missing parent folders are created and the result is not checked, so a folder that
            // cannot be made surfaces as an exception from FileOutputStream.
            dir.mkdirs();
            final File file = new File(dir, fileName);
            // OkHttp gives -1 when the server sends no length, and that value is passed on
            // unchanged as total.
            final long total = body.contentLength();
            long done = 0;
            in = body.byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // The lambda needs a final copy, so each posted progress carries the count at that
                // moment; for example, chunks of 8192 and 1000 bytes report 8192 and then 9192.
                final long written = done;
                if (callback instanceof DownloadCallback) {
                    AndroidSchedulers.mainThread().scheduleDirect(() ->
                            ((DownloadCallback) callback).onProgress(total, written, false));
                }
            }
            out.flush();
            if (callback instanceof DownloadCallback) {
                AndroidSchedulers.mainThread().scheduleDirect(() ->
                        ((DownloadCallback) callback).onComplete(file.getPath()));
            }
        } catch (Exception e) {
            onError(ApiException.handleException(e));
        } finally {
            // Closing runs on every path, including after an exception part-way through the copy.
            Utils.close(in);
            Utils.close(out);
        }
    }

    @Override
    public void onError(ApiException e) {
        if (callback != null) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> callback.onError(e));
        }
    }
}
