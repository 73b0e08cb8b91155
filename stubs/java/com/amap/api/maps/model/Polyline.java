// Stand-in for AMap 3D SDK com.amap.api.maps.model.Polyline: a line kept on the map's list until removed.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> shown;
    private boolean geodesic;

    public Polyline(PolylineOptions options, List<Polyline> shown) {
        this.options = options;
        this.shown = shown;
        shown.add(this);
    }

    /** A copy of the points, as the SDK hands back. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void remove() {
        shown.remove(this);
    }
}
