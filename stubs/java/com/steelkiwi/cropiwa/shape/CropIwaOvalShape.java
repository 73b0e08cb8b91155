// Stand-in for CropIwa com.steelkiwi.cropiwa.shape.CropIwaOvalShape: an oval crop; what lies outside it is cleared.
package com.steelkiwi.cropiwa.shape;

import android.graphics.Path;
import android.graphics.RectF;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;

public class CropIwaOvalShape extends CropIwaShape {
    public CropIwaOvalShape(CropIwaOverlayConfig config) {
        super(config);
    }

    @Override
    public void addOutline(Path path, RectF box) {
        path.addOval(box, Path.Direction.CW);
    }
}
