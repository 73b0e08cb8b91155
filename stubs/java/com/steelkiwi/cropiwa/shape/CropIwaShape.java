// Stand-in for CropIwa com.steelkiwi.cropiwa.shape.CropIwaShape: the outline of the crop area.
package com.steelkiwi.cropiwa.shape;

import android.graphics.Path;
import android.graphics.RectF;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;

public abstract class CropIwaShape {
    public CropIwaShape(CropIwaOverlayConfig config) {
    }

    /** Adds the outline that fills the given box to the path. */
    public abstract void addOutline(Path path, RectF box);
}
