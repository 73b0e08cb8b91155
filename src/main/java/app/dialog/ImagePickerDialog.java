/*
 * Lets the user either take a photo (positive button) or pick one from the gallery (negative
 * button), and reports the result through a PickListener. Each path first checks its runtime
 * permission. When the permission is missing, it requests it, and onRequestPermissionsResult
 * reruns the same path if the permission is granted. Results arrive in onActivityResult. A
 * captured photo is reported by the path kept in photoPath. A picked image on Android Q and later
 * is looked up in MediaStore and copied to a share file through an RxJava Single before it is
 * reported. The dialog dismisses itself once a result is handled, except when the Q lookup finds
 * no file path. The pending copy is disposed on destroy.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltarix.rxbus.GenericSchedulersSingleTransformer;

import altitude.config.AppConfig;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import com.norrero.FileProviderUtils;
import io.reactivex.disposables.Disposable;
import app.util3.AppInfoUtils;
import app.util3.FileUtils;
import app.util3.PermissionUtils;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class ImagePickerDialog extends MessageDialog {

    public static ImagePickerDialog newInstance(Bundle params) {
        ImagePickerDialog dialog = new ImagePickerDialog();
        if (params != null) dialog.setArguments(params);
        return dialog;
    }

    /**
     * Cleared on dismiss and on cancel. After that, results still arriving are dropped.
     */
    private PickListener listener;

    /**
     * Set by takePhoto just before the camera starts, and read back when request 1102 returns OK.
     */
    private String photoPath;
    /**
     * Chooses the file name in takePhoto. -1 falls to the default case, which gives a timestamp
     * name.
     */
    private int pickType = -1;

    /**
     * Holds the running copy so that disposeLoading can stop it when a new load starts or the
     * fragment is destroyed.
     */
    private Disposable disposable;

    public interface PickListener {

        void onImagePicked(Uri data);

        void onImageCaptured(String filePath);
    }

    public void setListener(PickListener listener) {
        this.listener = listener;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 1101 is the request code used by pickFromGallery. A cancelled pick or capture fails both
        // tests, goes to super, and still dismisses below.
        if (requestCode == 1101 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // On Android Q and later the picked uri is turned into a file path, and MediaStore
                // is searched by that file's display name and path for a content uri. An empty path returns
                // here without notifying the listener or dismissing.
                if (AppInfoUtils.isAndroidQ()) {
                    String realFilePath = FileUtils.getPath(requireContext(), uri);
                    if (TextUtils.isEmpty(realFilePath)) return;
                    String name = new File(realFilePath).getName();
                    Cursor cursor = null;
                    try {
                        cursor = requireContext().getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DISPLAY_NAME + "=? AND " + MediaStore.Images.Media.DATA + "=? ",
                                new String[]{name, realFilePath}, null);
                        // Only the first row with a matching display name and path is used; with no match
                        // the uri from the picker is passed on unchanged.
                        if (cursor != null && cursor.moveToFirst()) {
                            // getColumnIndexOrThrow throws if _ID is absent. The finally block
                            // still closes the cursor.
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                            // 获取真正的uri
                            Uri realUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            // loadImage reports the result and dismisses from its own callback,
                            // which is why this returns before the dismiss at the end.
                            loadImage(realUri, realFilePath);
                            return;
                        } else {
                            if (listener != null) listener.onImagePicked(uri);
                        }

                    } finally {
                        if (cursor != null) cursor.close();
                    }
                } else {
                    if (listener != null) listener.onImagePicked(uri);
                }
            }
        } else if (requestCode == 1102 && resultCode == Activity.RESULT_OK) {
            // Reports the stored path rather than intent data, because with EXTRA_OUTPUT the
            // camera writes into that file.
            if (listener != null && photoPath != null) listener.onImageCaptured(photoPath);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Reached for every case except the two returns on the Q path. The dialog closes even when
        // nothing was reported.
        dismiss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Clearing here means a result that comes back after the user cancels is not delivered.
        listener = null;
    }

    private void loadImage(Uri realUri, String realFilePath) {
        // Disposing any earlier copy means only one success or error callback can fire.
        disposeLoading();
        disposable = Single
                .fromCallable(() -> copyToCache(realUri))
                .compose(new GenericSchedulersSingleTransformer<>())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String p) throws Exception {
                        // An empty path means the copy failed. The MediaStore content uri is then
                        // reported instead of a file uri.
                        if (!TextUtils.isEmpty(p)) {
                            if (listener != null) {
                                listener.onImagePicked(Uri.fromFile(new File(p)));
                            }
                        } else {
                            if (listener != null) {
                                listener.onImagePicked(realUri);
                            }
                        }
                        // Dismissal happens only here or in onCopyError, so the dialog stays open
                        // while the copy runs.
                        dismiss();
                    }
                }, e -> onCopyError(realUri, e));
    }

    @Override
    public void onDestroy() {
        // Disposed before super, so the callback cannot run on a destroyed fragment.
        disposeLoading();
        super.onDestroy();
    }

    private void disposeLoading() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Returns the absolute path of a new share file on success. It returns "" when
     * openFileDescriptor gives null, when writeSourceToFile reports false, or when any exception
     * is caught. For example, a failed write gives "", and loadImage then falls back to the
     * content uri.
     */
    private String copyToCache(Uri uri) throws Exception {
        File file = FileUtils.newShareImageFile();
        ParcelFileDescriptor parcelFileDescriptor = null;
        BufferedSource source = null;
        try {
            parcelFileDescriptor = requireContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // The stream wraps the descriptor, and both are closed in finally, each only if it
                // was opened.
                source = Okio.buffer(Okio.source(new FileInputStream(fileDescriptor)));
                boolean result = FileUtils.writeSourceToFile(source, file);
                return result ? file.getAbsolutePath() : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // An IOException from this close escapes the method. Inside the Single it reaches
            // onCopyError.
            if (parcelFileDescriptor != null) parcelFileDescriptor.close();
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * The Throwable is ignored. The uri is passed on unchanged and the dialog closes.
     */
    private void onCopyError(Uri uri, Throwable e) throws Exception {
        if (listener != null) {
            listener.onImagePicked(uri);
        }
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 9 comes from pickFromGallery and 10 from takePhoto. Only the first grant result is
        // checked. On denial nothing happens and the dialog stays open.
        if (requestCode == 9 && grantResults.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromGallery();
            }
        } else if (requestCode == 10 && grantResults.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    takePhoto();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPositiveClick() {
        try {
            takePhoto();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNegativeClick() {
        pickFromGallery();
    }

    private void pickFromGallery() {
        // Gallery access is gated on WRITE_EXTERNAL_STORAGE. Without it, a request goes out and
        // the pick resumes in onRequestPermissionsResult.
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 1101);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
        }
    }

    private void takePhoto() throws IOException {
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            // If external storage is not mounted, a toast is shown and no camera starts.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                String folderPath = AppConfig.imageDir;
                File imageFolder = new File(folderPath);
                if (!imageFolder.exists()) imageFolder.mkdirs();
                // The name is appended straight to folderPath, so AppConfig.imageDir must end with
                // a separator for the file to land inside the folder.
                String fileName = folderPath;
                switch (pickType) {
                    case 1:
                        fileName += "useravatar.jpg";
                        break;
                    case 2:
                        fileName += "ridingcover.jpg";
                        break;
                    default:
                        // Seconds since the epoch, so 1700000000 gives "1700000000.jpg". Two
                        // captures within the same second share a name.
                        long timeString = System.currentTimeMillis() / 1000;
                        fileName += timeString + ".jpg";
                        break;
                }
                photoPath = fileName;

                File imageFile = new File(photoPath);
                // The file is created up front so that FileProviderUtils can build a uri for an
                // existing file.
                if (!imageFile.exists()) imageFile.createNewFile();
                Uri uri = FileProviderUtils.getUriForFile(getContext(), imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, 1102);
            } else {
                Toast.makeText(getContext(), 2131886580, Toast.LENGTH_LONG).show();
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
        }
    }
}
