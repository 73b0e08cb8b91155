/*
 * A background IntentService that downloads an APK from the URL in the intent, writes it to the
 * cache directory, and reports progress both as a status-bar notification and as local broadcasts.
 * onHandleIntent runs downloadApk on the worker thread. The handler, built when the system
 * constructs the service on the main thread, moves the toast, start-notification and install steps
 * back onto that thread through message codes 0 to 3. The static isDownloading flag turns away a
 * second request while one is running, and onDestroy clears the handler so late messages are
 * dropped.
 */
package com.zaltarix.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util3.AppInfoUtils;
import app.util3.TagLogger;

import com.zaltarix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import okhttp3.ResponseBody;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

public class DownloadApkService extends IntentService {
    private TagLogger logger = new TagLogger("DownloadApkService");
    private OkHttpClient httpClient;
    private String fileName = null;
    private long contentLength;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    private RemoteViews notificationView;
    private String downloadUrl;
    /**
     * Starts at -1, so the first computed percentage, even 0, counts as a change and is broadcast.
     */
    private int lastProgress = -1;
    public String downloadDir;
    /**
     * Static so it is shared by every instance of the service, not just this one.
     */
    public static boolean isDownloading;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 carries the total byte count and shows the first notification, 3 clears
            // notifications and installs, and 1 and 2 show failure toasts.
            switch (msg.what) {
                case 0://开始
                    // The total was boxed into a Long by obtainMessage, and the cast unboxes it.
                    contentLength = (long) msg.obj;
                    showStartNotification();
                    break;
                case 3://完成
                    getNotificationManager().cancelAll();
                    // Reads the downloadDir and fileName fields set by downloadApk, so it installs
                    // the file just written.
                    AppInfoUtils.installApk(getApplicationContext(), new File(downloadDir, fileName));
                    break;
                case 1://失败
                    Toast.makeText(DownloadApkService.this, getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 2://异常
                    Toast.makeText(DownloadApkService.this, getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public DownloadApkService() {
        super("DownloadApkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        downloadUrl = intent.getStringExtra("KEY_DOWNLOAD_APP_URL");
        // An empty URL, or a download still in progress, goes straight to the failure toast.
        if (!TextUtils.isEmpty(downloadUrl) && !isDownloading) {
            downloadApk(downloadUrl);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    private void downloadApk(String apkUrl) {
        initHttpClient();
        // Set before any work, and reset in finally, so every exit path releases the flag.
        isDownloading = true;
        if (downloadDir == null) {
            downloadDir = getExternalCacheDir().getAbsolutePath();
        }
        // Everything after the last slash becomes the file name, so "a/b/app.apk" gives "app.apk",
        // and a query string would be kept too. With no slash, lastIndexOf gives -1, +1 makes it
        // 0, and the whole URL is used.
        fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        final File apk = new File(dir, fileName);
        // A file left over from an earlier run is removed before the new bytes are written.
        if (apk.exists()) {
            apk.delete();
        }

        Response response = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // On API 26 and up, the channel must exist before notifications posted with its id.
            createNotificationChannel();
            Request request = new Request.Builder().url(apkUrl).get().build();
            // execute() blocks, which is fine here because onHandleIntent already runs off the
            // main thread.
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {//判断下载是否成功
                ResponseBody body = response.body();
                // A missing body leaves without any handler message, though finally still closes
                // the response and clears isDownloading.
                if (body == null) {
                    return;
                }
                // contentLength is -1 when the server does not send a length, which the progress
                // maths below handles.
                long total = body.contentLength();
                contentLength = total;
                handler.obtainMessage(0, total).sendToTarget();
                is = body.byteStream();
                fos = new FileOutputStream(apk);
                byte[] buf = new byte[1024];
                int len = 0;
                float sum = 0;
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
                Intent intent = new Intent("update_download_progress_action");
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    // The float sum avoids integer division: with total 2048, after 1024 bytes,
                    // 1024/2048*100 gives 50. An unknown total keeps progress at 0.
                    int progress = total > 0 ? (int) (sum / total * 100) : 0;
                    // Only a change in whole percent sends a broadcast and rebuilds the
                    // notification, so there are at most about 101 updates, not one per 1 KB
                    // chunk.
                    if (lastProgress != progress) {
                        lastProgress = progress;
                        intent.putExtra("progress_value", lastProgress);
                        // The same Intent is reused, so once file_path is added at 100 it stays in
                        // any later broadcast.
                        if (lastProgress >= 100) {
                            intent.putExtra("file_path", apk.getAbsolutePath());
                        }
                        broadcastManager.sendBroadcast(intent);
                        try {
                            // A notification failure is swallowed, so it cannot abort the file
                            // write.
                            updateProgressNotification(lastProgress);
                        } catch (Exception ignore) {

                        }
                    }
                }
                // With an unknown length the loop never reached 100, so one final broadcast
                // reports completion and the path.
                if (total <= 0) {
                    intent.putExtra("progress_value", 100);
                    intent.putExtra("file_path", apk.getAbsolutePath());
                    broadcastManager.sendBroadcast(intent);
                }
                // 下载完了，
                is.close();
                fos.close();
                body.close();
                // The handler is null after onDestroy, so this check drops the message instead of
                // throwing.
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
                logger.errorIfDebug("download  finish");
            } else {
                logger.errorIfDebug("download ---isSuccessful ==false; url ==" + apkUrl);
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        } finally {
            // These close whatever is still open on the error and early-return paths. Closing
            // again after the explicit closes above is harmless.
            Util.closeQuietly(is);
            Util.closeQuietly(fos);
            Util.closeQuietly(response);
            isDownloading = false;
        }
    }

    /**
     * 查找viewgroup中包含的textview中的字体颜色信息,返回最后找到的不为白色的字体色
     *
     * @return view中包含的字体颜色信息
     */
    private static int findTextColor(ViewGroup viewGroup) {
        // Breadth-first walk: child ViewGroups join the queue, and each TextView whose colour is
        // not -1 (opaque white) replaces the result. The last such colour found wins, or 0 if
        // there is none.
        int color = 0;
        LinkedList<ViewGroup> queue = new LinkedList<ViewGroup>();
        queue.add(viewGroup);
        while (queue.size() > 0) {
            ViewGroup vg = queue.getFirst();
            for (int i = 0; i < vg.getChildCount(); i++) {
                if (vg.getChildAt(i) instanceof ViewGroup) {
                    queue.add((ViewGroup) vg.getChildAt(i));
                } else if (vg.getChildAt(i) instanceof TextView) {
                    if (((TextView) vg.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) vg.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            queue.remove(vg);
        }
        return color;
    }

    /**
     * 获取通知栏字体颜色
     *
     * @param context Ctx
     * @return 通知栏字体颜色
     */
    public static int getNotificationTextColor(Context context) {
        // Builds an empty notification only to inflate its default content layout and read the
        // system's title text colour from it.
        Notification notification = new NotificationCompat.Builder(context).build();
        int layoutId = notification.contentView.getLayoutId();
        ViewGroup systemNotificationLayout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        // Uses the standard title view when present, and otherwise falls back to scanning the
        // whole layout.
        if (systemNotificationLayout.findViewById(android.R.id.title) != null) {
            TextView mTitle = systemNotificationLayout.findViewById(android.R.id.title);
            return mTitle.getCurrentTextColor();
        } else {
            // 递归找，低版本需要
            return findTextColor(systemNotificationLayout);
        }
    }

    /**
     * 判断通知栏是否亮色
     *
     * @param context Ctx
     * @return 是否亮色
     */
    public static boolean isNotificationLight(Context context) {
        int textColor = getNotificationTextColor(context);
        // Returns true when the text colour is far from black, which showStartNotification treats
        // as needing white text.
        return !isColorSimilar(Color.BLACK, textColor);
    }

    /**
     * 判断两色是否相近
     *
     * @param color1 颜色1 color2 颜色2
     * @return 两色相似返回true
     */
    private static boolean isColorSimilar(int color1, int color2) {
        int d = 0;
        // Alpha is fixed at 255 on both sides, so its term is always zero and only RGB distance
        // counts.
        int a = 255;
        int r = Color.red(color1);
        int g = Color.green(color1);
        int b = Color.blue(color1);
        int a2 = 255;
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        d = (a - a2) * (a - a2) + (r - r2) * (r - r2) + (g - g2) * (g - g2) + (b - b2) * (b - b2);
        double distance = Math.sqrt(d);
        // Euclidean distance threshold: black against white is about 441.7, so not similar, while
        // black against grey (100,100,100) is about 173.2, so similar.
        return (distance < 180D);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void showStartNotification() {

        notificationView = new RemoteViews(getPackageName(), R.layout.device_custom_notification);
        notificationView.setProgressBar(R.id.progress, 100, 0, false);
        notificationView.setTextViewText(R.id.tv_progress, "0%");
        int textColor = Color.BLACK;
        // && short-circuits, so the costly layout inflation only runs below API 24. From 24 on,
        // the text stays black.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && isNotificationLight(getBaseContext())) {
            textColor = Color.WHITE;
        }
        notificationView.setInt(R.id.tv_name, "setTextColor", textColor);
        notificationView.setInt(R.id.tv_progress, "setTextColor", textColor);

        notificationBuilder = new NotificationCompat.Builder(this)
                .setContent(notificationView)
                .setSmallIcon(R.drawable.ic_status_bar)
                .setTicker(getResources().getString(R.string.down_loading))
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId("zaltarix.download.id");
        }
        notification = notificationBuilder.build();
        // Ongoing keeps the notification from being swiped away while the download runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;

        // Id 88 is shared with updateProgressNotification, so each update replaces this
        // notification instead of adding another, and cancelAll on completion removes it.
        getNotificationManager().notify(88, notification);
    }

    private void updateProgressNotification(int progress) {
        // A fresh RemoteViews and builder are made on each call, on the worker thread, carrying
        // only the new text and bar value.
        notificationView = new RemoteViews(getPackageName(), R.layout.device_custom_notification);
        notificationView.setTextViewText(R.id.tv_progress, progress + "%");
        notificationView.setProgressBar(R.id.progress, 100, progress, false);
        notificationBuilder = new NotificationCompat.Builder(this)
                .setContent(notificationView)
                .setSmallIcon(R.drawable.ic_status_bar)
                .setTicker(getResources().getString(R.string.downing))
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId("zaltarix.download.id");
        }
        notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        getNotificationManager().notify(88, notification);
    }

    private void initHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().build();
        }
    }

    /**
     * Create a channel and set the importance
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The id must match the setChannelId calls in both notification builders.
            NotificationChannel channel = new NotificationChannel("zaltarix.download.id", name, importance);
            channel.setShowBadge(false);
            channel.shouldShowLights();
            // Low importance and a null sound keep progress updates silent.
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this

            NotificationManager notificationManager = getNotificationManager();
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any queued messages and nulls the handler, which the null checks in
            // downloadApk rely on.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
