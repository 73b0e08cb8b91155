/*
 * Lets the user crop an image, passed in as a Uri extra, to a square region drawn with an oval
 * outline, and saves the result to a new PNG file under the app's image directory. initViews
 * configures the cropper, which also fixes the output file, before it loads the image. The done
 * button then hands that prebuilt save config to the crop view and closes the screen.
 */
package com.zaltarix.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import altitude.config.AppConfig;

import com.zaltarix.R;
import com.zaltarix.ui.base.BaseActivity;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.shape.CropIwaOvalShape;

import java.io.File;
import java.io.IOException;

import com.steelkiwi.cropiwa.AspectRatio;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

/**
 * Description：图片裁剪
 */

public class CropActivity extends BaseActivity {
    private CropIwaView cropView;
    /**
     * Built once in setupCropper, so its target file is fixed at that point and each opening of
     * the screen gets its own timestamped output file.
     */
    private CropIwaSaveConfig cropSaveConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    public void initViews() {
        cropView = findView(R.id.crop_view);
        // Overlay and save settings are applied before any image is set; with no Uri extra the
        // screen closes without wiring up the buttons.
        setupCropper();
        Uri uri = getIntent().getParcelableExtra("image_uri");
        if (uri == null) {
            finish();
        } else {
            cropView.setImageUri(uri);
            setupButtons();
        }
    }

    /**
     * Each call makes a new file named by the current millisecond with a .png suffix under
     * AppConfig.imageDir. Create failures are only logged, and the Uri is returned either way.
     */
    private static Uri createCacheImageUri() {
        File dir = new File(AppConfig.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File outputFile = new File(AppConfig.imageDir, System.currentTimeMillis() + ".png");
        if (!outputFile.exists()) {
            try {
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(outputFile);
    }

    private void setupCropper() {
        CropIwaOverlayConfig config = cropView.configureOverlay();
        // A 1:1 ratio with dynamic crop turned off keeps the crop frame square and fixed in shape,
        // so the user scales and moves the image under it instead.
        config.setAspectRatio(new AspectRatio(1, 1)).apply();
        config.setDynamicCrop(false);
        config.setShouldDrawGrid(false);

        cropView.configureImage().setImageScaleEnabled(true);
        cropView.configureImage().setImageTranslationEnabled(true);

        CropIwaSaveConfig.Builder cropSaveBuilder = new CropIwaSaveConfig.Builder(createCacheImageUri());
        // Output is written at quality 70 with a requested size of 1280 by 720.
        cropSaveBuilder.setQuality(70);
        cropSaveBuilder.setSize(1280, 720);
        cropSaveConfig = cropSaveBuilder.build();
        config.setCropShape(new CropIwaOvalShape(cropView.configureOverlay())).apply();
    }

    private void setupButtons() {
        findView(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.crop(cropSaveConfig);
                finish();
            }
        });
    }

    public static Intent getStartIntent(Context context, Uri image) {
        Intent intent = new Intent(context, CropActivity.class);
        // This key must match the one read back in initViews.
        intent.putExtra("image_uri", image);
        return intent;
    }
}
