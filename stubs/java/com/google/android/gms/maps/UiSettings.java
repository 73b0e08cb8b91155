// Stand-in for Google Maps SDK com.google.android.gms.maps.UiSettings: the switches are kept and read back.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, rotateGestures = true, compass = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }
}
