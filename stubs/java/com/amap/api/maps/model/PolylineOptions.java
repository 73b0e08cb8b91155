// Stand-in for AMap 3D SDK com.amap.api.maps.model.PolylineOptions.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10, zIndex;
    private int color = 0xff000000;
    private List<Integer> colorValues;
    private boolean useGradient;

    public PolylineOptions add(LatLng... latLngs) {
        Collections.addAll(points, latLngs);
        return this;
    }

    /** One colour per point; with useGradient the line blends between them. */
    public PolylineOptions colorValues(List<Integer> colors) {
        colorValues = colors;
        return this;
    }

    public PolylineOptions useGradient(boolean gradient) {
        useGradient = gradient;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public List<Integer> getColorValues() {
        return colorValues;
    }

    public boolean isUseGradient() {
        return useGradient;
    }
}
