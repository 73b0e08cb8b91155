/*
 * Shows a recorded GPS track on an AMap TextureMapView and captures the map as a bitmap for
 * sharing. addMapView places the map view, onViewCreated creates the map and registers the load
 * listener, and onMapLoaded configures gestures and satellite mode before calling loadRecord, so
 * aMap is set before any track is drawn. drawTrackPath converts each fix with GeoUtils.wgsToGcj,
 * adds start and end markers and a speed-coloured polyline, then fits the camera to the points.
 * Pause, resume, destroy and low-memory calls are passed on to the map view, and screenshots come
 * back through onMapScreenShot.
 */
package record;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltarix.R;
import com.zaltarix.data.Gps;
import com.zaltarix.data.GpsSession;

import app.util3.AndroidUtils;
import app.util3.ColorUtils;
import app.util3.GeoUtils;
import app.util3.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class GaodeRecordFragment extends BaseRecordFragment implements AMap.OnMapLoadedListener, AMap.OnMapScreenShotListener {
    private TextureMapView mapView;
    private AMap aMap;
    /**
     * Built on the first multi-point draw and reused afterwards; its points are added only when it
     * is created, while drawSpeedLine sets its colours again on every call.
     */
    private PolylineOptions speedLineOptions;
    private TagLogger logger = new TagLogger("GaodeRecordFragment");

    @Override
    protected void addMapView(ViewGroup mapContainer) {
        // Any earlier child of the container is removed so only this map view is shown.
        mapView = new TextureMapView(getContext());
        mapContainer.removeAllViews();
        mapContainer.addView(mapView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mapView must already exist from addMapView, and it needs onCreate with the saved state
        // before getMap is used; zoom 16 is only a starting view that the bounds fit in
        // drawTrackPath later replaces.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
    }

    @Override
    public void onMapLoaded() {
        // 设置地图手势事件
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);// 禁止旋转手势
        uiSettings.setMyLocationButtonEnabled(false); //设置默认定位按钮是否显示
        uiSettings.setZoomControlsEnabled(false);//设置默认缩放按钮是否显示
        uiSettings.setLogoBottomMargin(-50);//隐藏logo
        aMap.setTrafficEnabled(false);//设置路况关

        //常规地图模式、卫星地图模式、夜间地图模式和导航地图模式
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);

        // Loading the record only here means markers and lines are added to a map that has loaded
        // and is already configured.
        loadRecord();
    }

    @Override
    protected void captureShareBitmap() {
        if (aMap != null) {
            // The loading indicator goes up before the asynchronous screenshot request; the result
            // is handled in onMapScreenShot(Bitmap, int).
            showLoading();
            aMap.getMapScreenShot(this);
        }
    }

    /**
     * Expects a non-empty list: one record takes the single-point branch, and two or more use
     * index 0 and size - 1 for the start and end markers. Nothing is drawn while aMap is still
     * null.
     */
    @Override
    protected void drawTrackPath(List<GpsSession> gpsPathRecords) {
        if (aMap != null) {
            if (gpsPathRecords.size() == 1) {
                GpsSession gps = gpsPathRecords.get(0);
                Gps gpsData = GeoUtils.wgsToGcj(gps.latitude, gps.longitude);
                LatLng latestLatLng = new LatLng(gpsData.getWgLat(), gpsData.getWgLon());
                // A single fix has no second point, so a copy shifted 0.0001 degrees in latitude
                // and longitude serves as the end, giving the markers, the short line and the
                // bounds two distinct positions.
                LatLng preLatLng = new LatLng(latestLatLng.latitude + 0.0001, latestLatLng.longitude + 0.0001);
                addStartMarker(latestLatLng);
                addEndMarker(preLatLng);
                drawLine(latestLatLng, preLatLng);

                LatLngBounds.Builder builder = LatLngBounds.builder();
                builder.include(latestLatLng);
                builder.include(preLatLng);
                LatLngBounds bounds = builder.build();
                // The two-point bounds are animated into view with 20 dp of padding converted to
                // pixels.
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, AndroidUtils.dpIntToPx(getContext(), 20)));
            } else {
                LatLng[] latLngs = new LatLng[gpsPathRecords.size()];
                List<Float> speeds = new ArrayList<>();
                int size = gpsPathRecords.size();
                for (int i = 0; i < gpsPathRecords.size(); ++i) {
                    GpsSession gps = gpsPathRecords.get(i);
                    Gps gpsData = GeoUtils.wgsToGcj(gps.latitude, gps.longitude);
                    latLngs[i] = new LatLng(gpsData.getWgLat(), gpsData.getWgLon());
                    // Speeds stay in the same order as latLngs so drawSpeedLine can give each
                    // vertex its own colour.
                    speeds.add((float) gps.speed);
                }

                addStartMarker(latLngs[0]);
                addEndMarker(latLngs[size - 1]);

                if (speedLineOptions == null) {
                    speedLineOptions = new PolylineOptions().zIndex(1).width(AndroidUtils.dpIntToPx(getActivity(), 4));
                    // 绘制轨迹线路
                    speedLineOptions.add(latLngs);
                }
                drawSpeedLine(speedLineOptions, speeds);

                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (int i = 0; i < size; ++i) {
                    builder.include(latLngs[i]);
                }
                // Padding is a third of the screen width, capped at 100 px: a 1080 px wide screen
                // gives 360, cut to 100, while a 240 px one gives 80.
                int width = getContext().getResources().getDisplayMetrics().widthPixels;
                int padding = width / 3;
                padding = Math.min(100, padding);
                LatLngBounds bounds = builder.build();
                // moveCamera jumps to the bounds without animation, replacing the zoom set in
                // onViewCreated.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }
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

        aMap.addMarker(markerOption);
    }

    private void addStartMarker(LatLng latLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_start));
        markerOption.anchor(0.55f, 0.55f);
        markerOption.position(latLng);
        markerOption.visible(true);
        markerOption.draggable(false);

        aMap.addMarker(markerOption);
    }

    /**
     * Draws the plain two-point segment for single-fix records; it returns without drawing when
     * the map or either point is null.
     */
    private void drawLine(LatLng latestLatLng, LatLng preLatLng) {
        logger.errorIfDebug("drawLineOnMap");
        if (aMap == null) {
            return;
        }
        if (latestLatLng == null || preLatLng == null) {
            return;
        }
        logger.errorIfDebug("drawLineOnMap latestLatLng info:" + latestLatLng.latitude + "," + latestLatLng.longitude + "   preLatLng info:" + preLatLng.latitude + "," + preLatLng.longitude);
        Polyline mPolyline = aMap.addPolyline(new PolylineOptions().color(Color.parseColor("#046be1"))
                .width(AndroidUtils.dpIntToPx(getContext(), 6)).add(preLatLng, latestLatLng));
        mPolyline.setGeodesic(false);
    }

    /**
     * A null args leaves the fragment with no arguments set.
     */
    public static BaseRecordFragment newInstance(Bundle args) {
        BaseRecordFragment fragment = new GaodeRecordFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * With speeds present, one colour per vertex is listed and the line is drawn as a gradient;
     * with a null or empty list the whole line takes the colorTrackSpeed resource colour.
     */
    private void drawSpeedLine(PolylineOptions speedLineOptions, List<Float> speeds) {
        List<Integer> colors = new ArrayList<>();
        if (speeds != null && speeds.size() > 0) {
            // Hue goes from 100 at standstill down to 0 at 50 and above
            for (int i = 0; i < speeds.size(); ++i) {
                float kpm = speeds.get(i);
                int[] c;
                if (kpm < 50) {
                    // A speed of 25 gives (1 - 25/50) * 100 = 50, halfway along the hue range; the
                    // else branch pins every speed of 50 or more to hue 0.
                    c = ColorUtils.hsvToRgb((1 - (kpm / 50)) * 100, 1.0F, 1.0F);
                } else {
                    c = ColorUtils.hsvToRgb(0, 1.0F, 1.0F);
                }
                // The three channels from hsvToRgb become red, green and blue with full alpha.
                colors.add(Color.argb(255, c[0], c[1], c[2]));
            }
            speedLineOptions.colorValues(colors);
            speedLineOptions.useGradient(true);
        } else {
            int color = getResources().getColor(com.zaltarix.R.color.colorTrackSpeed);
            speedLineOptions.color(color);
        }

        // Each call adds a new polyline built from the shared options object rather than updating
        // an earlier one.
        aMap.addPolyline(speedLineOptions);
    }

    /**
     * The map view needs each of these lifecycle calls passed on to pause, resume and release its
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
     * onMapLoaded; ignored while aMap is null.
     */
    @Override
    protected void setExpanded(boolean expanded) {
        if (aMap != null) {
            if (expanded) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            } else {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    /**
     * A non-null capture goes to generateShareBitmap; a null one only dismisses the loading
     * indicator shown in captureShareBitmap.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
        if (bitmap != null) {
            generateShareBitmap(bitmap);
        } else {
            dismissLoading();
        }
    }
}
