// Stand-in for CropIwa com.steelkiwi.cropiwa.CropIwaView: shows the image under a crop frame of the configured
// ratio and shape (no gestures: the image is centred to cover the frame), crops that part of the full image to the
// save size, writes it to the save Uri and reports it through CropIwaResultReceiver.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaImageViewConfig;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import com.steelkiwi.cropiwa.image.CropIwaResultReceiver;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cropping runs on the calling thread, and the result broadcast is sent before crop returns.
 * CropIwa instead crops in a background task.
 */
public class CropIwaView extends View {
    private final CropIwaOverlayConfig overlayConfig = new CropIwaOverlayConfig(this);
    private final CropIwaImageViewConfig imageConfig = new CropIwaImageViewConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Uri imageUri;
    private Bitmap image;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
        try {
            image = load(uri);
        } catch (Exception e) {
            image = null;
        }
        invalidate();
    }

    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public CropIwaImageViewConfig configureImage() {
        return imageConfig;
    }

    /** Crops now; success or failure goes out as CropIwaResultReceiver's broadcast. */
    public void crop(CropIwaSaveConfig config) {
        Context context = getContext();
        try {
            Bitmap source = load(imageUri);
            Rect area = centred(source.getWidth(), source.getHeight(), 1f);
            float scale = config.getWidth() > 0 && config.getHeight() > 0
                    ? Math.min((float) config.getWidth() / area.width(), (float) config.getHeight() / area.height()) : 1f;
            Bitmap cropped = Bitmap.createBitmap(Math.max(1, Math.round(area.width() * scale)),
                    Math.max(1, Math.round(area.height() * scale)), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);
            RectF box = new RectF(0, 0, cropped.getWidth(), cropped.getHeight());
            if (overlayConfig.getCropShape() != null) {
                Path outline = new Path();
                overlayConfig.getCropShape().addOutline(outline, box);
                canvas.clipPath(outline);
            }
            canvas.drawBitmap(source, area, box, paint);
            try (OutputStream out = context.getContentResolver().openOutputStream(config.getDstUri())) {
                cropped.compress(config.getCompressFormat(), config.getQuality(), out);
            }
            CropIwaResultReceiver.onCropCompleted(context, config.getDstUri());
        } catch (Exception e) {
            CropIwaResultReceiver.onCropFailed(context, e);
        }
    }

    private Bitmap load(Uri uri) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + uri);
            }
            return bitmap;
        }
    }

    /** The largest box of the crop ratio centred in width x height, shrunk by the given share. */
    private Rect centred(int width, int height, float share) {
        float ratio = overlayConfig.getAspectRatio().getRatio();
        float w = Math.min(width, height * ratio) * share, h = w / ratio;
        int left = Math.round((width - w) / 2), top = Math.round((height - h) / 2);
        return new Rect(left, top, left + Math.round(w), top + Math.round(h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The frame takes 80% of the view; the image's crop area is drawn onto it, the rest of the image around it.
        RectF frame = new RectF(centred(getWidth(), getHeight(), 0.8f));
        Rect area = centred(image.getWidth(), image.getHeight(), 1f);
        float scale = frame.width() / area.width();
        canvas.drawBitmap(image, null, new RectF(frame.left - area.left * scale, frame.top - area.top * scale,
                frame.left + (image.getWidth() - area.left) * scale, frame.top + (image.getHeight() - area.top) * scale), paint);
        Path outline = new Path();
        if (overlayConfig.getCropShape() != null) {
            overlayConfig.getCropShape().addOutline(outline, frame);
        } else {
            outline.addRect(frame, Path.Direction.CW);
        }
        Path shade = new Path(outline);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.setFillType(Path.FillType.EVEN_ODD);
        Paint overlay = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlay.setColor(overlayConfig.getOverlayColor());
        canvas.drawPath(shade, overlay);
        overlay.setStyle(Paint.Style.STROKE);
        overlay.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        overlay.setColor(overlayConfig.getBorderColor());
        canvas.drawPath(outline, overlay);
    }
}
