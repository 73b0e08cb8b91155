// Stand-in for AMap 3D SDK com.amap.api.maps.CameraUpdate: a move of the camera, applied by the map.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, CameraPosition position, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Computes the resulting camera at once. In the SDK, a CameraUpdate is an opaque message that
     * has no such method, and the map itself moves the camera.
     */
    CameraPosition apply(CameraPosition camera, View view) {
        if (position != null) {
            return position;
        }
        if (bounds == null) {
            return new CameraPosition(target != null ? target : camera.target, Float.isNaN(zoom) ? camera.zoom : zoom, camera.tilt, camera.bearing);
        }
        // The largest zoom (256 dp tiles, Web Mercator) at which the bounds fit the view less the padding.
        float density = view.getResources().getDisplayMetrics().density;
        double width = Math.max(1, view.getWidth() - 2 * padding) / density, height = Math.max(1, view.getHeight() - 2 * padding) / density;
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360;
        double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double fit = Math.min(Math.log(width * 360 / (256 * Math.max(lngSpan, 1e-9))), Math.log(height * 2 * Math.PI / (256 * Math.max(ySpan, 1e-9)))) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(3, Math.min(20, fit)), 0, 0);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
