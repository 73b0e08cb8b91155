// Stand-in for CropIwa com.steelkiwi.cropiwa.image.CropIwaResultReceiver: the broadcast that reports a finished crop.
package com.steelkiwi.cropiwa.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

public class CropIwaResultReceiver extends BroadcastReceiver {
    private static final String ACTION_CROP_COMPLETED = "cropIwa_action_crop_completed";
    private static final String EXTRA_ERROR = "extra_error";
    private static final String EXTRA_URI = "extra_uri";

    private Listener listener;

    /**
     * This stub sends a system broadcast limited to the app's package and registers a receiver
     * that is not exported from API 33 on, while CropIwa sends and receives these results through
     * LocalBroadcastManager.
     */
    public static void onCropCompleted(Context context, Uri croppedImageUri) {
        context.sendBroadcast(new Intent(ACTION_CROP_COMPLETED).setPackage(context.getPackageName()).putExtra(EXTRA_URI, croppedImageUri));
    }

    public static void onCropFailed(Context context, Throwable e) {
        context.sendBroadcast(new Intent(ACTION_CROP_COMPLETED).setPackage(context.getPackageName()).putExtra(EXTRA_ERROR, e));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            if (intent.hasExtra(EXTRA_ERROR)) {
                listener.onCropFailed((Throwable) intent.getSerializableExtra(EXTRA_ERROR));
            } else {
                listener.onCropSuccess(intent.getParcelableExtra(EXTRA_URI));
            }
        }
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_CROP_COMPLETED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onCropSuccess(Uri croppedUri);

        void onCropFailed(Throwable e);
    }
}
