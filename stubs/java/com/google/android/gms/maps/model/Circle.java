// Stand-in for Google Maps SDK com.google.android.gms.maps.model.Circle: a circle in metres around a centre.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public void setCenter(LatLng center) {
        options.center = center;
    }

    public double getRadius() {
        return options.radius;
    }

    public void setRadius(double radius) {
        options.radius = radius;
    }

    public CircleOptions getOptions() {
        return options;
    }
}
