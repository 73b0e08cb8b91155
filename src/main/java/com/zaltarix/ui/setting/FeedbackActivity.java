/*
 * Collects a feedback message, a contact string and an optional picture, then posts them to the
 * server. Views are bound in initViews and listeners attached in initListeners. The content
 * watcher toggles the clear icon, and the contact watcher toggles the submit button. A picked or
 * captured image is rewritten off the main thread by loadImage and its file path is kept in
 * imagePath. That file is deleted when the preview is tapped, when the image is replaced, or when
 * the screen is destroyed. Submitting can upload the picture before the feedback request, shows a
 * loading dialog while subscribed, and keeps the subscription in uploadDisposable so onDestroy can
 * dispose it.
 */
package com.zaltarix.ui.setting;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarix.R;
import com.zaltarix.http.other.model.PictureResult;
import com.zaltarix.ui.base.BaseActivity;

import app.util3.AndroidUtils;
import app.util3.AppInfoUtils;
import app.util3.FileUtils;
import app.util3.ImageUtils;
import app.util3.NetworkUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import app.dialog.ImagePickerDialog;
import app.dialog.LoadingDialog;

import app.http.api.RestApi;
import api.ApiClient;
import response.ApiResponse;
import app.service.request.FeedbackRequest;

import callback.ErrorCallback;
import app.prefs.AppSettings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Implementing ImagePickerDialog.PickListener lets the chooser dialog hand results back through
 * onImagePicked and onImageCaptured.
 */
public class FeedbackActivity extends BaseActivity implements ImagePickerDialog.PickListener {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initListeners() {
        // Every clickable view routes to the single onClick below, which switches on the view id.
        addImageButton.setOnClickListener(this);
        imagePreview.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contentInput.addTextChangedListener(contentWatcher);
        contactInput.addTextChangedListener(contactWatcher);
    }

    @Override
    public void initViews() {
        super.initViews();
        setTipText(getString(R.string.send_feedback));
        setIconResource(R.mipmap.ic_back);
        submitButton = findView(R.id.ftv_feedback_submit);
        contentInput = findView(R.id.et_feedback_content);
        contactInput = findView(R.id.et_feedback_mail);
        clearButton = findView(R.id.iv_feedback_clear);
        clearButton.setVisibility(View.GONE);
        addImageButton = findView(R.id.iv_feedback_add_image);
        imagePreview = findView(R.id.iv_feedback_preview);
        deviceInfo = findView(R.id.ftv_devices_info);
        // The button starts disabled with grey text, which matches submitEnabled's default of
        // false, so the first setSubmitEnabled(true) is not skipped as a no-op.
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.textColorNormal_grey));
        setHints();
        String mobileName = Build.MODEL;
        // An empty model name falls back to a fixed label so the device line never shows a blank
        // where the model should be.
        if (TextUtils.isEmpty(mobileName)) {
            mobileName = "Android";
        }
        String mobileVersion = Build.VERSION.RELEASE;
        // If the app version lookup throws, the device line keeps its empty text, and
        // submitFeedback then appends nothing to the content.
        try {
            String appVersion = AppInfoUtils.getAppVersion(getApplicationContext());
            String text = String.format(getResources().getString(R.string.devices_info), mobileName, mobileVersion, appVersion);
            deviceInfo.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isTipVisible() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_feedback_add_image://添加图片
                showImageChooser();
                break;
            case R.id.iv_feedback_clear://清除输入的内容
                contentInput.setText("");
                break;
            case R.id.iv_feedback_preview://删除图片
                imagePreview.setImageBitmap(null);
                imagePreview.setVisibility(View.GONE);
                deleteImageFile();
                imagePath = null;
                break;
            case R.id.ftv_feedback_submit://提交数据
                // The network check happens before any request is built, so offline taps only show
                // a toast and leave the loading dialog and the upload untouched.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showToastRes(getApplicationContext(),R.string.feedback_network_error);
                    return;
                }
                submitFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelUpload();
        deleteImageFile();
        contentInput.removeTextChangedListener(contentWatcher);
        contactInput.removeTextChangedListener(contactWatcher);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
        }
        imagePreview.setImageBitmap(null);
    }

    @Override
    public void onImagePicked(Uri uri) {
        // FileUtils.getPath may give an empty or null path, and TextUtils.isEmpty treats both as
        // empty, so such a pick loads nothing.
        String album = FileUtils.getPath(getApplicationContext(),uri);
        log.errorIfDebug("album ==" + album);
        if (!TextUtils.isEmpty(album)) {
            loadImage(album, true);
        }
    }

    @Override
    public void onImageCaptured(String imagePath) {
        log.errorIfDebug("takePicture ==" + imagePath);//拍照
        // A camera image goes through loadImage with isFromGallery false, so the captured file is
        // rewritten in place instead of copied.
        loadImage(imagePath, false);
    }

    private final TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear icon is visible only while the content box holds at least one character.
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            updateContent(editable.toString());
        }
    };

    private final TextWatcher contactWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Submit availability depends only on the contact box. One character, for example "a",
            // is enough to enable the button, and erasing it disables it again.
            contactFilled = editable.length() >= 1;
            if (contactFilled) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }
    };

    private String contentText;
    private boolean contentValid;

    /**
     * Stores the latest content text and whether it is non-empty and passes AndroidUtils.isEmail.
     * This is called on every content change from the watcher.
     */
    private void updateContent(String text) {
        contentValid = !TextUtils.isEmpty(text) && AndroidUtils.isEmail(text);
        contentText = text;
    }

    private boolean contactFilled;
    private boolean submitEnabled;

    private void setSubmitEnabled(boolean enable) {
        // The early return skips repainting when the state is unchanged, because the contact
        // watcher calls this on every keystroke.
        if (submitEnabled == enable) {
            return;
        }
        if (enable) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getResources().getColor(R.color.textColorPrimary));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(getResources().getColor(R.color.textColorNormal_grey));
        }
        submitEnabled = enable;
    }

    /**
     * Runs on the io scheduler. The previous image file is deleted on the main thread once the new
     * one is shown. A gallery image is re-saved as a new file and imagePath points at the copy. A
     * camera image is re-encoded over its own path. Nothing is emitted when the final decode
     * returns null, but the stream still completes.
     */
    private void loadImage(final String path, final boolean isFromGallery) {
        // A one-element array lets the anonymous io-thread code hand the saved file path to the
        // main-thread consumer, since captured locals must be effectively final.
        final String[] loadedPath = new String[1];
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> observableEmitter) throws Exception {
                if (isFromGallery) {
                    loadedPath[0] = FileUtils.saveBitmap(ImageUtils.decodeFile(path));
                } else {
                    FileUtils.saveBitmapToPath(ImageUtils.decodeFile(path), path);
                    loadedPath[0] = path;
                }
                Bitmap bitmap = ImageUtils.decodeFile(loadedPath[0]);
                if (bitmap != null) {
                    observableEmitter.onNext(bitmap);
                }
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        log.errorIfDebug("handlerImage bitmap ==" + (bitmap == null));
                        // The decode can finish after the screen is gone, so the preview is left
                        // alone and the new file removed once destroyed is set.
                        if (destroyed) {
                            if (!TextUtils.isEmpty(loadedPath[0])) {
                                new File(loadedPath[0]).delete();
                            }
                            return;
                        }
                        // The old file is deleted before imagePath is overwritten. Reversing these
                        // two steps would delete the file that was just loaded and keep the stale
                        // one.
                        deleteImageFile();
                        imagePath = loadedPath[0];
                        imagePreview.setImageBitmap(null);
                        imagePreview.setImageBitmap(bitmap);
                        imagePreview.setVisibility(View.VISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        log.errorIfDebug("handlerImage error ==" + e.getMessage());
                    }
                });
    }

    private Disposable uploadDisposable;

    /**
     * Only disposes a live subscription. The reference is nulled here, and a new one is set by
     * doOnSubscribe on the next submit.
     */
    private void cancelUpload() {
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
            uploadDisposable = null;
        }
    }

    private RestApi uploader;

    /**
     * Creates the RestApi once and reuses it for every later submit.
     */
    private void initUploader() {
        if (uploader == null) {
            uploader = new RestApi(ApiClient.getClient());
        }
    }

    private void setHints() {
        // A 13dp size span is applied to the hints alone, so typed text keeps the EditText's own
        // size. The second AbsoluteSizeSpan argument true means the size is in dip.
        SpannableString contentSpanned = new SpannableString(getString(R.string.context_hint));
        SpannableString contactSpanned = new SpannableString(getString(R.string.contact_hint));
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(13, true);
        contentSpanned.setSpan(span, 0, contentSpanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactSpanned.setSpan(span, 0, contactSpanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentInput.setHint(new SpannedString(contentSpanned));
        contactInput.setHint(new SpannableString(contactSpanned));
    }

    private void showImageChooser() {
        // The dialog reports its result through setListener(this), not through a result intent.
        ImagePickerDialog dialog = ImagePickerDialog.newInstance(null);
        dialog.setTitle(getString(R.string.ski_send_picture));
        dialog.setContent(getString(R.string.feedback_take_photo));
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "ChooseImageDialog");
    }

    private void deleteImageFile() {
        if (!TextUtils.isEmpty(imagePath)) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }
    }

    /**
     * Builds the feedback request from app version, channel, OS version, the trimmed content text
     * plus the device line, and the contact text as e-mail. With an image, the picture is uploaded first and its
     * URL is put into the request before it is sent. Only NameNotFoundException is caught; then
     * nothing is sent and no toast is shown.
     */
    private void submitFeedback() {
        try {
            String version = AppInfoUtils.getAppVersion(getApplicationContext());
            String channel = AppSettings.getInstance().getChannel(getApplicationContext());
            String osVersion = Build.VERSION.RELEASE;
            // The content box's text is the feedback and the contact box's text the e-mail.
            String content = contentInput.getText().toString().trim();
            if (deviceInfo != null) {
                CharSequence deviceText = deviceInfo.getText();
                if (!TextUtils.isEmpty(deviceText)) {
                    content = content + "\n" + deviceText;
                }
            }
            String email = "";
            String contact = contactInput.getText().toString().trim();
            if (!TextUtils.isEmpty(contact)) {
                email = contact;
            }
            // Any earlier submission is disposed first, so uploadDisposable tracks only the
            // current one.
            cancelUpload();
            initUploader();
            final FeedbackRequest request = uploader.submitFeedback();
            // The photo URL starts empty, so a submission without an image, or with an upload that
            // returns no URL, sends an empty string.
            request.setPhotoUrl("")
                    .setOsVersion(osVersion)
                    .setEmail(email)
                    .setContent(content)
                    .setAppVersion(version)
                    .setChannel(channel);
            Observable<ApiResponse> observable;
            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                // upload the picture first, then send the feedback with its url
                observable = uploader.uploadPicture(version, channel, file).upload().subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                uploadDisposable = disposable;
                                showLoading();
                            }
                        })
                        .flatMap(new Function<ApiResponse<PictureResult>, ObservableSource<ApiResponse>>() {
                            @Override
                            public ObservableSource<ApiResponse> apply(ApiResponse<PictureResult> response) throws Exception {
                                // Only response code 0 with non-null data counts as a successful
                                // upload. Otherwise the feedback request is not sent, and a bare
                                // ApiResponse flows on with whatever code it carries by default.
                                if (response != null && response.getCode() == 0) {
                                    PictureResult result = response.getData();
                                    if (result != null) {
                                        String imageUrl = result.getUrl();
                                        request.setPhotoUrl(TextUtils.isEmpty(imageUrl) ? "" : imageUrl);
                                        return request.submit();
                                    }
                                }
                                return Observable.just(new ApiResponse());
                            }
                        });
            } else {
                observable = request.submit().subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                uploadDisposable = disposable;
                                showLoading();
                            }
                        });
            }
            // The response is reduced to its code. Code 0 shows the success toast and closes the
            // screen; any other code, such as 1, shows the failure toast and leaves the form
            // filled.
            observable.map(new Function<ApiResponse, Integer>() {
                @Override
                public Integer apply(ApiResponse response) throws Exception {
                    return response.getCode();
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    log.errorIfDebug("uploadFeedbackInfo ==integer=" + integer);
                    // The subscription is released and the dialog closed before the toast, on both
                    // the success and failure paths.
                    cancelUpload();
                    dismissLoading();
                    if (integer == 0) {
                        ToastUtils.showToastRes(getApplicationContext(),R.string.feedback_success);
                        FeedbackActivity.this.finish();
                    } else {
                        ToastUtils.showToastRes(getApplicationContext(),R.string.fail_to_upload);
                    }
                }
            }, new ErrorCallback() {
                @Override
                public void onError(String errorMessage) throws Exception {
                    cancelUpload();
                    dismissLoading();
                    ToastUtils.showToastRes(getApplicationContext(),R.string.fail_to_upload);
                    log.errorIfDebug("uploadFeedbackInfo ===" + errorMessage);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Debug-only logger tagged with the activity name.
     */
    private TagLogger log = new TagLogger("FeedbackActivity");

    private EditText contentInput;
    private EditText contactInput;
    private TextView submitButton;
    private ImageView clearButton;
    private ImageView addImageButton;
    private ImageView imagePreview;
    private TextView deviceInfo;
    /**
     * Path of the image file currently previewed, or null when none is shown. It is set only after
     * a successful load and cleared when the preview is tapped.
     */
    private String imagePath;

    /**
     * handler and workerThread are only released here, in onDestroy, and only when non-null.
     */
    private Handler handler;
    private HandlerThread workerThread;

    private void dismissLoading() {
        // The dialog reference is nulled after dismissing, so a second call does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private LoadingDialog loadingDialog;

    private void showLoading() {
        loadingDialog = LoadingDialog.newInstance(null);
        // The dialog cannot be cancelled by the user, so it stays until a result or error calls
        // dismissLoading.
        loadingDialog.setCancelable(false);
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }
}
