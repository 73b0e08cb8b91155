/*
 * Shows the signed-in user's profile and lets the user change the avatar, nickname, gender,
 * birthday, height and weight; each change is sent to the server and then saved to the local
 * database. A row click opens a dialog. Its answer comes back through onInputConfirmed or the name
 * dialog's listener and goes into uploadUserInfo. applyUserInfoUpdate checks the response off the
 * main thread, and only then are the view and the shared info object changed on the UI thread. A
 * new avatar arrives from the image picker as a camera file or a gallery Uri. Large images pass
 * through CropActivity, whose result comes back through a CropIwaResultReceiver registered just
 * before the crop starts, and all avatars end in uploadAvatar. The loopType field links each
 * picker dialog to the confirmation callback, and onDestroy releases both Disposable fields and
 * the receiver.
 */
package com.zaltarix.ui;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.api.request.UpdateUserInfoRequest;
import app.api.request.UploadAvatarRequest;
import app.account.UserProfileManager;
import app.dao.DataManager;
import app.dialog.BaseDialogFragment;
import app.dialog.ImagePickerDialog;
import app.dialog.InputDialog;
import app.dialog.LoopPickerDialog2;
import app.user.api.UserApi;
import app.util3.AppInfoUtils;
import app.util3.FileUtils;
import app.util3.ImageUtils;
import app.util3.LocaleUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.zaltarix.R;
import com.zaltarix.data.UserInfo;
import com.zaltarix.http.user.model.AvatarResult;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.view.CircleImageView;
import com.steelkiwi.cropiwa.image.CropIwaResultReceiver;

import com.norrero.FileProviderUtils;

import app.listener.InputDialogListener;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import api.ApiClient;
import api.ApiConfig2;
import response.ApiResponse;
import callback.ErrorCallback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class UserInfoActivity extends BaseActivity implements ImagePickerDialog.PickListener, CropIwaResultReceiver.Listener, InputDialogListener {

    private TagLogger log = new TagLogger("UserInfoActivity");
    private TextView userIdView;
    private TextView nickNameView;
    private CircleImageView avatarView;
    /**
     * Profile shown and edited here; set in initData and later changed one field at a time on the
     * UI thread, only after both the server and the database accept an edit.
     */
    private UserInfo info;
    private CropIwaResultReceiver cropResultReceiver;
    /**
     * Which picker dialog is open, read by onInputConfirmed: 0 weight, 1 height, 2 gender, 3
     * birthday; -1 until the first picker is shown. It is not reset after a confirmation, so it
     * keeps the last picker type.
     */
    private int loopType = -1;
    private TextView genderView;
    /**
     * Set when the configuration turns landscape; cleared only when onImageCaptured uses it to
     * delay the crop screen.
     */
    private boolean landscapeCapture;
    private TextView birthdayView;
    private TextView heightView;
    private TextView weightView;
    private UserApi userApi;
    /**
     * Hold the running avatar upload and profile update so they can be disposed on error or in
     * onDestroy; each is assigned in doOnSubscribe when its request is subscribed.
     */
    private Disposable uploadDisposable;
    private Disposable updateDisposable;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initData() {
        super.initData();
        info = UserProfileManager.getInstance().getUserInfo();
        if (info == null && UserProfileManager.getInstance().hasNetToken())
            UserProfileManager.getInstance().loadUserInfo();
        if (info == null) {
            finish();
        } else {
            showUserInfo();
        }
    }

    private void showUserInfo() {
        if (null == info) return;
        userIdView.setText(String.valueOf(info.userId));
        nickNameView.setText(info.nickName);
        showUserAvatar(info.avatar, null);
        // Gender 1 shows female; any other value, including 0, shows male.
        genderView.setText(info.gender == 1 ? getString(R.string.female) : getString(R.string.male));
        String birthday = info.birthday;
        birthdayView.setText(birthday);
        setHeightText(info.height);
        setWeightText(info.weight);
    }

    @Override
    public void initViews() {
        setIconResource(R.drawable.back);
        setTipBackground(ContextCompat.getColor(getApplicationContext(), R.color.full_black));
        setToolbarBackground(ContextCompat.getColor(getApplicationContext(), R.color.full_black));
        setNavigationIcon(R.drawable.back_in);

        RelativeLayout avatarLayout = findView(R.id.layout_avatar);
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The picker dialog opens only when storage write permission is already held;
                // otherwise this click only makes the permission request.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showChooseImageDialog();
                } else {
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });

        RelativeLayout nickNameLayout = findView(R.id.layout_nickname);
        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditNameDialog();
            }
        });
        nickNameView = findView(R.id.user_nickname);
        avatarView = findView(R.id.user_avatar);

        userIdView = findView(R.id.user_id);
        genderView = findView(R.id.user_gender);
        RelativeLayout genderLayout = findView(R.id.layout_gender);
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks use info without a null check; initData finishes the activity whenever
                // info is null.
                showLoopDialog(2, info.gender);
            }
        });
        RelativeLayout birthdayLayout = findView(R.id.layout_birthday);
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Birthday is a string, so this row builds its picker directly instead of through
                // showLoopDialog, but it sets loopType the same way so onInputConfirmed takes the
                // birthday branch.
                BaseDialogFragment dialogFragment = LoopPickerDialog2.newInstance(3, info.birthday);
                loopType = 3;
                dialogFragment.show(getSupportFragmentManager(), "LoopDialogFragment");
            }
        });
        birthdayView = findView(R.id.user_birthday);
        RelativeLayout heightLayout = findView(R.id.layout_height);
        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoopDialog(1, info.height);
            }
        });
        heightView = findView(R.id.user_height);
        RelativeLayout weightLayout = findView(R.id.layout_weight);
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoopDialog(0, info.weight);
            }
        });
        weightView = findView(R.id.user_weight);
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
    protected boolean isFullScreen() {
        // Full-screen mode is limited to API 23 and above, the level that also provides the light
        // status bar flag set in onCreate.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onImageCaptured(String imagePath) {
        log.errorIfDebug("takePicture====" + imagePath);
        File imageFile = new File(imagePath);
        final Uri imageUri = FileProviderUtils.getUriForFile(getApplicationContext(), imageFile);
        // Set up before CropActivity starts. Both onCropSuccess and onCropFailed release it again.
        initCropReceiver();
        // After a landscape capture the crop screen opens one second later on the main thread. The
        // timer is not kept in a Disposable, so the destroyed check stops it from starting an
        // activity after teardown.
        if (landscapeCapture) {
            landscapeCapture = false;
            // 横屏拍照后延迟1秒再打开裁剪页
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (destroyed) return;
                            startActivity(CropActivity.getStartIntent(UserInfoActivity.this, imageUri));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            log.errorIfDebug("throwable ==" + throwable.getMessage());
                        }
                    });
        } else {
            // In portrait the crop screen opens at once.
            startActivity(CropActivity.getStartIntent(UserInfoActivity.this, imageUri));
        }
    }

    @Override
    public void onCropSuccess(Uri uri) {
        // The crop outcome is delivered once, so the receiver is released before any work on the
        // result.
        releaseCropReceiver();
        // The cropped file is decoded, deleted and written anew through FileUtils.saveBitmap, and
        // only that new file is uploaded. An empty path, an undecodable bitmap, a failed save or a
        // zero byte count each end in the same failure toast.
        String croppedImagePath = FileUtils.getPath(getApplicationContext(), uri);
        log.errorIfDebug("onCropSuccess ==" + uri.getPath());
        if (!TextUtils.isEmpty(croppedImagePath)) {
            Bitmap croppedBitmap = ImageUtils.decodeBitmap(croppedImagePath);
            if (null == croppedBitmap) {
                ToastUtils.showToastResId(getApplicationContext(), R.string.do_fail);
                return;
            }
            // The byte count is read before the source file is deleted; a bitmap of 0 bytes stops
            // the upload after the re-save.
            int size = croppedBitmap.getByteCount();
            //读取后删除原始文件
            new File(croppedImagePath).delete();
            croppedImagePath = FileUtils.saveBitmap(croppedBitmap);
            if (!TextUtils.isEmpty(croppedImagePath)) {
                if (size > 0) {
                    uploadAvatar(croppedImagePath);
                } else {
                    ToastUtils.showToastResId(getApplicationContext(), R.string.do_fail);
                }
            } else {
                ToastUtils.showToastResId(getApplicationContext(), R.string.do_fail);
            }
        } else {
            ToastUtils.showToastResId(getApplicationContext(), R.string.do_fail);
        }
    }

    /**
     * Sends the avatar file with token, language and app version on the IO scheduler. The map step
     * turns the response into 0 or -1 off the main thread and also writes the new avatar URL to
     * memory and the database there, so the main-thread callback only refreshes the view, sets the
     * result and shows a toast.
     */
    private void uploadAvatar(String avatarPath) {
        try {
            final File file = new File(avatarPath);//头像文件
            final String netToken = UserProfileManager.getInstance().getNetToken();//token
            String language = LocaleUtils.getCurrentLanguage(getApplicationContext());
            String version = AppInfoUtils.getAppVersion(getApplicationContext());
            ensureUploader();
            UploadAvatarRequest model = userApi.userAvatar();
            model.setAvatarFile(file)
                    .setNetToken(netToken)
                    .setLanguage(language)
                    .setAppVersion(version);
            model.upload().subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            uploadDisposable = disposable;
                        }
                    }).map(new Function<ApiResponse<AvatarResult>, Integer>() {
                        @Override
                        public Integer apply(ApiResponse<AvatarResult> body) throws Exception {
                            // Example: response code 0 with a non-empty avatar and one updated
                            // database row gives 0; a non-zero code, null data, an empty avatar or
                            // no updated row leaves -1.
                            int code = -1;
                            if (null != body && 0 == body.getCode()) {
                                AvatarResult data = body.getData();
                                if (null != data) {
                                    String avatar = data.getAvatar();
                                    if (!TextUtils.isEmpty(avatar)) {
                                        if (updateAvatarUrl(avatar))
                                            code = 0;
                                    }
                                }
                            }
                            return code;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            // The upload subscription is disposed on both the success and the
                            // error path.
                            disposeUploadSubscription();
                            if (integer == 0) {
                                // Shows the local file that was just uploaded while it still
                                // exists, so the new avatar appears without a download;
                                // info.avatar is used only as the fallback.
                                showUserAvatar(info.avatar, file);
                                Intent data = new Intent();
                                // Result extra 2 marks an avatar change for the caller; the
                                // nickname path sends 1.
                                data.putExtra("UPDATE_USER_INFO_KEY", 2);
                                setResult(Activity.RESULT_OK, data);
                                ToastUtils.showToastResId(getApplicationContext(),
                                        R.string.update_user_info_success);
                            } else {
                                ToastUtils.showToastResId(getApplicationContext(),
                                        R.string.do_fail);
                            }
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(String msg) throws Exception {
                            log.errorIfDebug("uploadUserAvatar ==" + msg);
                            disposeUploadSubscription();
                            ToastUtils.showToastResId(getApplicationContext(),
                                    R.string.do_fail);
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void disposeUploadSubscription() {
        // Does nothing when the field is null or already disposed; the field is cleared only in
        // the dispose branch.
        if (null != uploadDisposable && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
            uploadDisposable = null;
        }
    }

    private void disposeUpdateSubscription() {
        if (null != updateDisposable && !updateDisposable.isDisposed()) {
            updateDisposable.dispose();
            updateDisposable = null;
        }
    }

    @Override
    public void onCropFailed(Throwable e) {
        releaseCropReceiver();
        ToastUtils.showToastResId(getApplicationContext(), R.string.do_fail);
    }

    @Override
    public void onInputConfirmed(final String text) {
        log.errorIfDebug("OnClickOk ==" + text);
        if (TextUtils.isEmpty(text)) return;
        int gender;
        switch (loopType) {
            case 0:
                // Only digit strings pass, and an unchanged value is skipped by comparing text.
                // With a weight of 70, "70" returns here, while "070" differs as text and is sent
                // as 70.
                if (!text.matches("[0-9]+")) return;
                if (text.equals(String.valueOf(info.weight))) return;
                uploadUserInfo(info.nickName, info.birthday, Integer.valueOf(text),
                        info.height, info.gender, 1);
                break;
            case 1:
                if (!text.matches("[0-9]+")) return;
                if (text.equals(String.valueOf(info.height))) return;
                uploadUserInfo(info.nickName, info.birthday, info.weight,
                        Integer.valueOf(text), info.gender, 2);
                break;
            case 2:
                // Gender text is matched against the localized labels: female gives 1, male gives
                // 0, and any other text gives -1 and stops.
                if (text.equals(getString(R.string.female))) {
                    gender = 1;
                } else if (text.equals(getString(R.string.male))) {
                    gender = 0;
                } else {
                    gender = -1;
                }
                if (gender == -1) return;
                if (info.gender == gender) return;
                uploadUserInfo(info.nickName, info.birthday, info.weight,
                        info.height, gender, 4);
                break;
            case 3:
                // A birthday is accepted only if it contains a hyphen; its format is otherwise
                // passed on unchecked.
                if (!text.contains("-")) return;
                if (text.equals(info.birthday)) return;
                uploadUserInfo(info.nickName, text, info.weight, info.height, info.gender, 3);
                break;
            default:
                break;
        }

    }

    /**
     * 发送用户资料更新请求
     *
     * @param operation 操作类型 0昵称 1体重 2身高 3生日 4性别
     */
    private void uploadUserInfo(final String nickName, final String birthday,
                                final int weight, final int height, final int gender, final int operation) {
        // Every field is sent, with numbers converted to strings, so callers pass the current info
        // values for all fields except the one being changed.
        try {
            String version = AppInfoUtils.getAppVersion(getApplicationContext());
            String netToken = UserProfileManager.getInstance().getNetToken();//token
            String language = LocaleUtils.getCurrentLanguage(getApplicationContext());
            ensureUploader();
            UpdateUserInfoRequest model = userApi.updateUserInfo();
            model.setBirth(birthday)
                    .setNick(nickName)
                    .setWeight(intToString(weight))
                    .setHeight(intToString(height))
                    .setGender(intToString(gender))
                    .setAppVersion(version)
                    .setLanguage(language)
                    .setNetToken(netToken);
            model.update().subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            updateDisposable = disposable;
                        }
                    }).map(new Function<ApiResponse, Integer>() {
                        @Override
                        public Integer apply(ApiResponse body) throws Exception {
                            // Runs on the IO scheduler, so applyUserInfoUpdate does its database
                            // write off the main thread and posts its own view changes.
                            return applyUserInfoUpdate(body, operation, nickName, birthday, weight, height, gender);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer code) throws Exception {
                            // Code 0 means both the server and the local database accepted the
                            // change. -1 covers a rejected response, a failed database write, an
                            // unknown operation or a destroyed activity.
                            if (code == 0) {
                                ToastUtils.showToast(getApplicationContext(), getString(R.string.update_user_info_success));
                            } else {
                                ToastUtils.showToast(getApplicationContext(), getString(R.string.do_fail));
                            }
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(String msg) throws Exception {
                            log.errorIfDebug("uploadUserInfoToServer ==" + msg);
                            disposeUpdateSubscription();
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.do_fail));
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String intToString(int num) {
        return String.valueOf(num);
    }

    /**
     * 服务器更新成功后保存到本地并刷新界面，成功返回0，否则返回-1
     */
    private int applyUserInfoUpdate(final ApiResponse body, final int operation,
                                    final String nickName, final String birthday,
                                    final int weight, final int height, final int gender) {
        // Returns -1 at once when the activity is destroyed or the response is null or has a
        // non-zero code. For an accepted response the database row is updated first. A count of 0
        // or less returns -1 without touching the view; otherwise the view and info change through
        // runOnUiThread, because this runs on the IO thread. An operation outside 0 to 4 returns
        // -1.
        int code = -1;
        if (destroyed) return code;
        if (null != body && 0 == body.getCode()) {
            switch (operation) {
                case 0:
                    if (DataManager.getInstance().updateNick(String.valueOf(info.userId), nickName) <= 0) {
                        return code;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the nickname branch sets an activity result here, with extra 1.
                            Intent data = new Intent();
                            data.putExtra("UPDATE_USER_INFO_KEY", 1);
                            setResult(Activity.RESULT_OK, data);
                            nickNameView.setText(nickName);
                            info.nickName = nickName;
                        }
                    });
                    break;
                case 1:
                    if (DataManager.getInstance().updateWeight(String.valueOf(info.userId), weight) <= 0) {
                        return code;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setWeightText(weight);
                            info.weight = weight;
                        }
                    });
                    break;
                case 2:
                    if (DataManager.getInstance().updateHeight(String.valueOf(info.userId), height) <= 0) {
                        return code;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setHeightText(height);
                            info.height = height;
                        }
                    });
                    break;
                case 3:
                    if (DataManager.getInstance().updateBirth(String.valueOf(info.userId), birthday) <= 0) {
                        return code;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            birthdayView.setText(birthday);
                            info.birthday = birthday;
                        }
                    });
                    break;
                case 4:
                    if (DataManager.getInstance().updateGender(String.valueOf(info.userId), gender) <= 0)
                        return code;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            genderView.setText(gender == 1 ? getString(R.string.female) : getString(R.string.male));
                            info.gender = gender;
                        }
                    });
                    break;
                default:
                    return code;
            }
            code = 0;
        }
        return code;
    }

    private void initCropReceiver() {
        // The receiver is created and registered only once. A second capture before a crop result
        // reuses the registered one; releaseCropReceiver must run before a new one can be
        // registered.
        if (null == cropResultReceiver) {
            cropResultReceiver = new CropIwaResultReceiver();
            cropResultReceiver.setListener(this);
            cropResultReceiver.register(getApplicationContext());
        }
    }

    @Override
    public void onItemSelected(int position, int value) {
        // Picker item changes are only logged; the value that counts arrives through
        // onInputConfirmed.
        log.errorIfDebug("OnItemSelect ==" + position + "; ==" + value);
    }

    @Override
    public void onImagePicked(Uri imageUri) {
        if (null == imageUri) return;
        handleGalleryPhoto(imageUri);
    }

    private void handleGalleryPhoto(Uri imageUri) {
        // Images larger than 200 pixels on both sides go to the crop screen. Anything else is
        // uploaded straight from the file path read from the MediaStore DATA column. For example,
        // 1080 by 720 is cropped, while 150 by 400 is uploaded uncropped because its width is not
        // over 200.
        Cursor cursor = null;
        Bitmap photo = null;
        try {
            ContentResolver resolver = getContentResolver();
            // The full bitmap is decoded only to read its size, and the finally block recycles it
            // on every path, the crop branch included.
            photo = MediaStore.Images.Media.getBitmap(resolver, imageUri);
            if (null == photo) {
                log.errorIfDebug("photo == null");
                ToastUtils.showToastResId(getApplicationContext(), R.string.do_fail);
                return;
            }

            // 大图先裁剪，小图直接上传
            if (photo.getHeight() > 200 && photo.getWidth() > 200) {
                initCropReceiver();
                startActivity(CropActivity.getStartIntent(this, imageUri));
                return;
            }
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(imageUri, projection, null, null, null);
            if (null == cursor) {
                log.errorIfDebug("null == cursor");
                ToastUtils.showToastResId(getApplicationContext(), R.string.do_fail);
                return;
            }
            cursor.moveToFirst();
            String icon_path = cursor.getString(cursor.getColumnIndex(projection[0]));
            uploadAvatar(icon_path);
        } catch (IOException e) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.do_fail);
            e.printStackTrace();
        } finally {
            if (null != photo)
                photo.recycle();
            if (null != cursor)
                cursor.close();
        }
    }

    private void showChooseImageDialog() {
        ImagePickerDialog imagePickerDialog = ImagePickerDialog.newInstance(null);
        imagePickerDialog.setTitle(getString(R.string.img_selector));
        imagePickerDialog.setContent(getString(R.string.any_with_size_square));
        imagePickerDialog.setListener(this);
        imagePickerDialog.show(getSupportFragmentManager(), "ChooseImageDialog");
    }

    private void showEditNameDialog() {
        InputDialog editNameDialog = InputDialog.newInstance2(null);
        editNameDialog.setCancelable(false);
        // Nicknames are capped at 49 characters, and the dialog cannot be dismissed by back press
        // or an outside touch.
        editNameDialog.setMaxLength(49);
        editNameDialog.setHint(getString(R.string.edit_nickname));
        editNameDialog.setListener(new InputDialog.CompleteListener() {
            @Override
            public void onComplete(String text) {
                if (TextUtils.isEmpty(text)) return;
                // Empty input is ignored; unlike the pickers, an unchanged name is still sent as
                // operation 0.
                uploadUserInfo(text, info.birthday, info.weight, info.height, info.gender, 0);
            }
        });
        editNameDialog.show(getSupportFragmentManager(), "EditNameDialogFragment");
    }

    private void showLoopDialog(int type, int value) {
        // The same type is stored in loopType so onInputConfirmed knows which field the confirmed
        // text belongs to: 0 weight, 1 height, 2 gender.
        BaseDialogFragment baseDialogFragment = LoopPickerDialog2.newInstance(type, value);
        loopType = type;
        baseDialogFragment.show(getSupportFragmentManager(), "LoopDialogFragment");
    }

    @SuppressLint("CheckResult")
    private void showUserAvatar(String userAvatar, File output) {
        // A local file that exists takes priority and is loaded with center crop. Otherwise an
        // empty value or one without "http" is treated as a server path and prefixed with the base
        // URL: "avatar/1.png" becomes the base URL plus that path, while a full http or https URL
        // is used as is.
        if (null != output && output.exists()) {
            Glide.with(getApplicationContext())
                    .load(output)
                    .dontAnimate()
                    .centerCrop().placeholder(R.drawable.head_icon).error(R.drawable.head_icon)
                    .into(avatarView);
        } else {
            String urlHead = ApiConfig2.getBaseUrl() + userAvatar;
            if (TextUtils.isEmpty(userAvatar) || !userAvatar.contains("http")) {
                userAvatar = urlHead;
            }
            log.errorIfDebug("showUserAvatar ==" + userAvatar);
            Glide.with(this).load(userAvatar).placeholder(R.drawable.head_icon)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String main, Target<GlideDrawable> target, boolean firstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String main, Target<GlideDrawable> target,
                                         boolean fromMemoryCache, boolean firstResource) {
                            // Both listener methods return false, so Glide still applies the
                            // resource or the error drawable to the view itself; this explicit set
                            // happens in addition to that.
                            avatarView.setImageDrawable(resource);
                            return false;
                        }
                    }).error(R.drawable.head_icon).into(avatarView);
        }
    }

    private void releaseCropReceiver() {
        // Clearing the listener and the field lets a later initCropReceiver register a fresh
        // receiver. Both crop outcomes and onDestroy call this, and a second call does nothing.
        if (null != cropResultReceiver) {
            cropResultReceiver.setListener(null);
            cropResultReceiver.unregister(getApplicationContext());
            cropResultReceiver = null;
        }
    }

    private void setHeightText(int height) {
        // For example, a height of 170 is shown as "170 cm".
        StringBuffer buffer = new StringBuffer(String.valueOf(height));
        heightView.setText(buffer.append(" cm"));
    }

    private void setWeightText(int weight) {
        // For example, a weight of 65 is shown as "65 kg".
        StringBuffer buffer = new StringBuffer(String.valueOf(weight));
        weightView.setText(buffer.append(" kg"));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the landscape case is recorded; turning back to portrait leaves the flag set until
        // the next capture uses it.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeCapture = true;
        }
        log.errorIfDebug("onOrientationChanged ==orientation=" + configuration.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above, applyHeaderMargin shifts the header, and the light status bar flag
        // is added on top of the existing visibility flags rather than replacing them.
        if (isFullScreen()) {
            applyHeaderMargin();
            Window window = getWindow();
            View decorView = window.getDecorView();
            if (null != decorView) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both request subscriptions are disposed and the crop receiver is unregistered, so their
        // callbacks stop once the activity is gone.
        disposeUpdateSubscription();
        disposeUploadSubscription();
        releaseCropReceiver();
    }

    private boolean updateAvatarUrl(String avatarUrl) {
        // Returns true only when a user id exists, the URL is non-empty and the database update
        // changes at least one row. The in-memory UserInfo held by UserProfileManager is changed
        // before the database write, so it keeps the new URL even when that write fails.
        UserInfo userInfo = UserProfileManager.getInstance().getUserInfo();
        String userId = UserProfileManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) return false;
        int i = -1;
        if (!TextUtils.isEmpty(avatarUrl)) {
            if (null != userInfo) {
                userInfo.avatar = avatarUrl;
            }
            i = DataManager.getInstance().updateAvatar(userId, avatarUrl);
            log.errorIfDebug("updateUserAvatar i ==" + i);
        }
        return i > 0;
    }

    private void ensureUploader() {
        // Creates the API wrapper on first use; uploadAvatar and uploadUserInfo both call this
        // before building their request.
        if (null == userApi) userApi = new UserApi(ApiClient.getInstance());
    }
}
