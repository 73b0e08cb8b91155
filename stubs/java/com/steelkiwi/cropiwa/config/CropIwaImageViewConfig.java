// Stand-in for CropIwa com.steelkiwi.cropiwa.config.CropIwaImageViewConfig: the switches are kept; the stand-in
// view has no gestures.
package com.steelkiwi.cropiwa.config;

public class CropIwaImageViewConfig {
    private boolean scaleEnabled = true, translationEnabled = true;

    public CropIwaImageViewConfig setImageScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        return this;
    }

    public CropIwaImageViewConfig setImageTranslationEnabled(boolean enabled) {
        translationEnabled = enabled;
        return this;
    }

    public boolean isImageScaleEnabled() {
        return scaleEnabled;
    }

    public boolean isImageTranslationEnabled() {
        return translationEnabled;
    }
}
