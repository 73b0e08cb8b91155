/*
 * Shows a recorded GPS track on a Google MapView and captures the map as a bitmap for sharing. The
 * map arrives asynchronously: onViewCreated requests it, onMapReady stores it and registers the
 * load callback, and onMapLoaded configures the UI and satellite mode before calling loadRecord,
 * so the methods that check googleMap do nothing until then. drawTrackPath converts each fix with
 * GeoUtils.wgsToGcj, adds start and end markers, splits long tracks into thinned fixed polylines
 * plus a full-detail tail, and fits the camera to bounds kept in the min/max fields. Snapshots
 * return through onSnapshotReady.
 */
package record;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zaltarix.R;
import com.zaltarix.data.Gps;
import com.zaltarix.data.GpsSession;

import app.util3.AndroidUtils;
import app.util3.GeoUtils;
import app.util3.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class GoogleRecordFragment extends BaseRecordFragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.SnapshotReadyCallback {
    private MapView mapView;
    private GoogleMap googleMap;
    private UiSettings uiSettings;
    /**
     * The most recent tail polyline, kept so a later drawTrackPath call can remove it once that
     * call flushes a thinned chunk.
     */
    private Polyline trackLine;
    /**
     * Bounds of the points seen by drawTrackPath, null until the first point; they are never
     * reset, so repeated calls widen the bounds to include earlier tracks too.
     */
    private Double maxLat;
    private Double maxLng;
    private Double minLat;
    private Double minLng;
    private TagLogger logger = new TagLogger("GoogleRecordFragment");

    @Override
    protected void addMapView(ViewGroup mapContainer) {
        // Any earlier child is removed so only this map view is in the container.
        mapView = new MapView(getContext());
        mapContainer.removeAllViews();
        mapContainer.addView(mapView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mapView must already exist from addMapView, and onCreate must reach it before
        // getMapAsync is called.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Styling and loadRecord wait for the load callback rather than running here.
        this.googleMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.setTrafficEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // Zoom 16 is a starting view that the bounds fit in drawTrackPath later replaces.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        // Loading the record only after setup means drawing happens on a loaded, configured map.
        loadRecord();
    }

    @Override
    protected void captureShareBitmap() {
        if (googleMap != null) {
            showLoading();
            // The snapshot is asynchronous; onSnapshotReady decides whether to build the share
            // bitmap or just dismiss the loading indicator shown here.
            googleMap.snapshot(this);
        }
    }

    /**
     * Expects at least one record: one takes the single-point branch, while two or more use
     * latLngs[0] and latLngs[size - 1] for the markers. Does nothing before onMapReady has set
     * googleMap.
     */
    @Override
    protected void drawTrackPath(List<GpsSession> gpsPathRecords) {
        if (googleMap != null) {
            if (gpsPathRecords.size() == 1) {
                GpsSession gps = gpsPathRecords.get(0);
                Gps gpsData = GeoUtils.wgsToGcj(gps.latitude, gps.longitude);
                LatLng latestLatLng = new LatLng(gpsData.getWgLat(), gpsData.getWgLon());
                // A lone fix gets a second point 0.0001 degrees north-east of it so the end
                // marker, the segment and the bounds have two distinct corners.
                LatLng preLatLng = new LatLng(latestLatLng.latitude + 0.0001, latestLatLng.longitude + 0.0001);
                addStartMarker(latestLatLng);
                addEndMarker(preLatLng);
                drawLine(latestLatLng, preLatLng);

                LatLngBounds.Builder builder = LatLngBounds.builder();
                builder.include(latestLatLng);
                builder.include(preLatLng);
                LatLngBounds bounds = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, AndroidUtils.dpIntToPx(getContext(), 20)));
            } else {
                LatLng[] latLngs = new LatLng[gpsPathRecords.size()];
                int size = gpsPathRecords.size();
                for (int i = 0; i < gpsPathRecords.size(); ++i) {
                    GpsSession gps = gpsPathRecords.get(i);
                    Gps gpsData = GeoUtils.wgsToGcj(gps.latitude, gps.longitude);
                    latLngs[i] = new LatLng(gpsData.getWgLat(), gpsData.getWgLon());
                }

                addStartMarker(latLngs[0]);
                addEndMarker(latLngs[size - 1]);

                // target holds the pending points that the tail polyline draws after the loop.
                List<LatLng> target = new ArrayList<LatLng>(size + 1);
                for (int i = 0; i < size; ++i) {
                    LatLng latLng = latLngs[i];
                    target.add(latLng);
                    int targetSize = target.size();
                    // Once the pending part gets long, draw its older points thinned to every fifth one
                    if (targetSize > 660) {
                        // At 661 pending points cutIndex is 601, so points 0 to 601 are flushed:
                        // indices 0, 5, ..., 600 give 121 points, and index 601 is appended so the
                        // chunk ends exactly where the kept part starts.
                        int cutIndex = targetSize - 60;
                        List<LatLng> targetSub = target.subList(0, cutIndex + 1);
                        ArrayList<LatLng> newTargetSub = new ArrayList<>(targetSub.size()/5+1);
                        for (int j= 0; j<targetSub.size()-1; j+=5){
                            newTargetSub.add(targetSub.get(j));
                        }
                        newTargetSub.add(targetSub.get(targetSub.size()-1));
                        PolylineOptions part = new PolylineOptions().zIndex(30).color(Color.parseColor("#ED9118")).width(AndroidUtils.dpToPx(getActivity(), 4.5F));
                        // 绘制轨迹线路
                        part.addAll(newTargetSub);
                        // Flushed chunks sit at zIndex 30, under the tail at 31, and are not
                        // stored, so nothing removes them later.
                        googleMap.addPolyline(part);
                        if (trackLine != null) {
                            // Only a tail from an earlier call can be held here, since this call
                            // assigns trackLine after the loop.
                            trackLine.remove();
                        }
                        // The last 60 points, starting at the cut point, stay pending as a view
                        // over the old list; another flush comes after 601 more additions bring it
                        // back to 661.
                        target = target.subList(cutIndex, targetSize);
                    }
                    // Bounds are updated for every point, whether it is later flushed or kept in
                    // the tail.
                    if (maxLat == null || latLng.latitude > maxLat) {
                        maxLat = latLng.latitude;
                    }
                    if (minLat == null || latLng.latitude < minLat) {
                        minLat = latLng.latitude;
                    }

                    if (maxLng == null || latLng.longitude > maxLng) {
                        maxLng = latLng.longitude;
                    }
                    if (minLng == null || latLng.longitude <= minLng) {
                        minLng = latLng.longitude;
                    }
                }
                PolylineOptions part = new PolylineOptions().zIndex(31).color(Color.parseColor("#ED9118")).width(AndroidUtils.dpToPx(getActivity(), 4.5F));
                // 绘制轨迹线路
                part.addAll(target);
                // The pending remainder is drawn at full detail and kept in trackLine for later
                // removal.
                trackLine = googleMap.addPolyline(part);

                LatLngBounds.Builder builder = LatLngBounds.builder();
                // Two corners from the min/max fields are enough to define the bounds the camera
                // fits.
                builder.include(new LatLng(minLat, minLng));
                builder.include(new LatLng(maxLat, maxLng));
                // Padding is a third of the screen width, capped at 100 px: a 1080 px screen gives
                // 360, cut to 100, while a 240 px one gives 80.
                int width = getContext().getResources().getDisplayMetrics().widthPixels;
                int padding = width / 3;
                padding = Math.min(100, padding);
                LatLngBounds bounds = builder.build();
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }
    }

    /**
     * Draws the plain two-point segment for single-fix records; it returns without drawing when
     * the map or either point is null.
     */
    private void drawLine(LatLng latestLatLng, LatLng preLatLng) {
        logger.errorIfDebug("drawLineOnMap");
        if (googleMap == null) {
            return;
        }
        if (latestLatLng == null || preLatLng == null) {
            return;
        }
        logger.errorIfDebug("drawLineOnMap latestLatLng info:" + latestLatLng.latitude + "," + latestLatLng.longitude + "   preLatLng info:" + preLatLng.latitude + "," + preLatLng.longitude);
        Polyline polyline = googleMap.addPolyline(new PolylineOptions().color(Color.parseColor("#50d3fa"))
                .width(AndroidUtils.dpIntToPx(getContext(), 8)).add(preLatLng, latestLatLng));
        polyline.setGeodesic(false);
    }

    /**
     * Differs from addStartMarker only in its icon; both anchor slightly right of and below the
     * image centre and add a fixed, non-draggable marker.
     */
    private void addEndMarker(LatLng latLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_end));
        markerOption.anchor(0.55f, 0.55f);
        markerOption.position(latLng);
        markerOption.visible(true);
        markerOption.draggable(false);
        googleMap.addMarker(markerOption);
    }

    private void addStartMarker(LatLng latLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_start));
        markerOption.anchor(0.55f, 0.55f);
        markerOption.position(latLng);
        markerOption.visible(true);
        markerOption.draggable(false);
        googleMap.addMarker(markerOption);
    }

    /**
     * A null args leaves the fragment with no arguments set.
     */
    public static GoogleRecordFragment newInstance(Bundle args) {
        GoogleRecordFragment fragment = new GoogleRecordFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The MapView needs each of these lifecycle calls passed on to pause, resume and release its
     * rendering.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Expanded switches to the normal map type and collapsed returns to the satellite type set in
     * onMapLoaded; ignored while googleMap is null.
     */
    @Override
    protected void setExpanded(boolean expanded) {
        if (googleMap != null) {
            if (expanded) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        }
    }

    /**
     * The snapshot reaches generateShareBitmap only when it is non-null, the map exists and the
     * fragment is not destroyed; in every other case the loading indicator is just dismissed.
     */
    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        if (googleMap != null && !destroyed) {
            if (bitmap != null) {
                generateShareBitmap(bitmap);
            } else {
                dismissLoading();
            }
        } else {
            dismissLoading();
        }
    }
}
