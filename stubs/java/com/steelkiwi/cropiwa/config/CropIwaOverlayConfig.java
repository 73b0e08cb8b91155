// Stand-in for CropIwa com.steelkiwi.cropiwa.config.CropIwaOverlayConfig: the crop area's ratio, shape and look.
package com.steelkiwi.cropiwa.config;

import android.view.View;

import com.steelkiwi.cropiwa.AspectRatio;
import com.steelkiwi.cropiwa.shape.CropIwaShape;

public class CropIwaOverlayConfig {
    private final View view;
    private AspectRatio aspectRatio = new AspectRatio(1, 1);
    private CropIwaShape cropShape;
    private boolean dynamicCrop = true, shouldDrawGrid = true;
    private int overlayColor = 0x99000000, borderColor = 0xffffffff;

    public CropIwaOverlayConfig(View view) {
        this.view = view;
    }

    public CropIwaOverlayConfig setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
        return this;
    }

    /** A null shape is the plain rectangle. */
    public CropIwaOverlayConfig setCropShape(CropIwaShape shape) {
        cropShape = shape;
        return this;
    }

    public CropIwaOverlayConfig setDynamicCrop(boolean enabled) {
        dynamicCrop = enabled;
        return this;
    }

    public CropIwaOverlayConfig setShouldDrawGrid(boolean draw) {
        shouldDrawGrid = draw;
        return this;
    }

    /** Redraws the view with the new settings. */
    public void apply() {
        // Here apply only invalidates the view given to the constructor, while CropIwa's apply
        // tells the config's change listeners, which then update the overlay.
        view.invalidate();
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public CropIwaShape getCropShape() {
        return cropShape;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public boolean shouldDrawGrid() {
        return shouldDrawGrid;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public int getBorderColor() {
        return borderColor;
    }
}
