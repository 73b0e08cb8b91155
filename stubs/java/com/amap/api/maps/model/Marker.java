// Stand-in for AMap 3D SDK com.amap.api.maps.model.Marker: a marker kept on the map's list until removed or destroyed.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> shown;
    private LatLng position;

    public Marker(MarkerOptions options, List<Marker> shown) {
        this.options = options;
        this.shown = shown;
        position = options.getPosition();
        shown.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void remove() {
        shown.remove(this);
    }

    public void destroy() {
        remove();
    }
}
