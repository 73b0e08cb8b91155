/*
 * Shows a workout on an AMap TextureMapView: the user's position marker with an accuracy circle,
 * the recorded track as polylines, and avatar markers for chat room members. setupSheet creates
 * the map view, onViewCreated forwards onCreate and fetches the AMap, and onMapLoaded applies UI
 * settings and line style before resuming the session and starting sensors. Location callbacks
 * from the base class extend the track and move the camera according to sportMode.
 * onCameraChangeFinish switches sportMode and the top button depending on how far the camera is
 * from the last position. Member markers live in a map keyed by account that is dropped when
 * loading ends or the fragment is destroyed.
 */
package app.map;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.Gps;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.MemberLocation;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import app.util3.AndroidUtils;
import app.util3.GeoUtils;
import app.util3.TagLogger;

import app.recycler.CircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bumptech.glide.request.RequestListener;

public class GaodeMapFragment extends WorkoutMapFragment implements AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener {
    /**
     * Created in setupSheet; the fragment's pause, resume, low-memory and destroy callbacks are
     * forwarded to it.
     */
    private TextureMapView mapView;
    /**
     * Null until onViewCreated.
     */
    private AMap aMap;
    /**
     * Last point of the drawn track and the start of the next segment; endWorkout resets it so a
     * new track does not connect to the old one.
     */
    private LatLng lastLatLng;
    /**
     * Position from onLocationUpdated, used for recentering and for reporting location to the
     * presenter.
     */
    private LatLng targetLatLng;
    /**
     * Created together with currentMarker, so it is non-null whenever currentMarker is.
     */
    private Circle accuracyCircle;
    private int lineWidth;
    private int lineColor;
    private Marker currentMarker;
    /**
     * Created lazily and emptied and nulled by endWorkout.
     */
    private List<Polyline> trackLines;
    /**
     * Account to avatar marker; set to null by clearMemberMarkers and onDestroy, and recreated by
     * updateMemberMarker.
     */
    private Map<String,Marker > memberMarkers;
    /**
     * Fetched from the presenter only while null, so later calls reuse the first list.
     */
    private List<ChatRoomMember> chatRoomMembers;
    private TagLogger log2 = new TagLogger("GaodeMapFragment");

    @SuppressLint("InflateParams")
    private void loadMemberMarker(MemberLocation location, final LatLng position, final String account) {
        final View markerView = getActivity().getLayoutInflater().inflate(R.layout.map_avatar, null);
        final ImageView avatar = (ImageView) markerView.findViewById(R.id.avatar);
        log2.errorIfDebug("getMemberMarkerBitmap--url==" + location.iconUrl);

        Glide.with(getContext().getApplicationContext())
                .load(location.iconUrl)
                .transform(new CircleTransform(getContext()))
                .placeholder(R.drawable.face_default)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        log2.errorIfDebug("onException--------------");
                        // No marker is added once destroyed is set, so a late image result does
                        // not touch a torn-down fragment.
                        if (!destroyed) {
                            avatar.setImageResource(R.drawable.face_default);
                            addMarkerFromView(markerView, position, account);
                        }
                        // Returning false leaves Glide to run its own failure handling on the
                        // ImageView as well.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        if (destroyed) {
                            // Returning true tells Glide the result was handled, so nothing is
                            // written into the view after teardown.
                            return true;
                        }
                        log2.errorIfDebug("onResourceReady--------------" + Thread.currentThread().getName());
                        Drawable drawable = resource.getCurrent();
                        avatar.setImageDrawable(drawable);
                        addMarkerFromView(markerView, position, account);
                        // Returning true here too, because the drawable was already set by hand
                        // above.
                        return true;
                    }
                }).into(avatar);
    }

    /**
     * Runs in onMapLoaded; polylines read these fields when they are built.
     */
    private void initLineStyle() {
        Context context = getContext().getApplicationContext();
        lineWidth = AndroidUtils.dpIntToPx(context, 4);
        lineColor = Color.parseColor("#ED9118");
    }

    private void ensureTrackLines() {
        if (trackLines == null) {
            trackLines = new ArrayList<>();
        }
    }

    /**
     * The last track point wins; targetLatLng is used only when no track point exists yet.
     */
    private void moveCameraToTarget() {
        if (aMap != null) {
            if (lastLatLng == null && targetLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLng(targetLatLng));
            } else if (lastLatLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLng(lastLatLng));
            }
        }
    }

    public static GaodeMapFragment newInstance(Bundle bundle) {
        GaodeMapFragment fragment = new GaodeMapFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Renders the view into a bitmap icon. Requires memberMarkers to be non-null, so an avatar
     * callback that arrives after clearMemberMarkers or onDestroy adds nothing.
     */
    private void addMarkerFromView(final View view, final LatLng position, final String account) {
        if (aMap != null && memberMarkers != null) {
            BitmapDescriptor des = BitmapDescriptorFactory.fromView(view);
            MarkerOptions mOverlayOptions = new MarkerOptions();
            mOverlayOptions.icon(des);
            mOverlayOptions.anchor(0.55F, 0.55F);
            mOverlayOptions.visible(true);
            mOverlayOptions.position(position);
            mOverlayOptions.draggable(false);
            mOverlayOptions.zIndex(1.0F);
            final Marker marker = aMap.addMarker(mOverlayOptions);
            // Two updates for an account before its first image loads start two loads; replacing
            // and removing the previous marker keeps only one avatar per account on the map.
            Marker previous = memberMarkers.put(account, marker);
            if (previous != null) {
                previous.remove();
            }
        }
    }

    /**
     * A known account's marker is moved in place; an unknown account starts an asynchronous avatar
     * load, so its marker appears later.
     */
    private void updateMemberMarker(MemberLocation location) {
        if (memberMarkers == null) {
            memberMarkers = new HashMap();
        }
        log2.errorIfDebug("addMemberMarkerToMap " + location);
        Marker marker = memberMarkers.get(location.account);
        LatLng position = new LatLng(location.lat, location.lon);
        if (marker != null) {
            marker.setPosition(position);
        } else {
            loadMemberMarker(location, position, location.account);
        }
    }

    /**
     * The first call creates the marker and accuracy circle; later calls move both and resize the
     * circle to the new accuracy.
     */
    private void updateLocationMarker(final LatLng position, final float accuracy) {
        if (aMap != null && position != null) {
            if (currentMarker == null) {
                MarkerOptions overlayOptions = new MarkerOptions();
                overlayOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mylocation));
                overlayOptions.anchor(0.5F, 0.5F);
                overlayOptions.position(position);
                overlayOptions.visible(true);
                overlayOptions.draggable(false);
                currentMarker = aMap.addMarker(overlayOptions);
                accuracyCircle = aMap.addCircle(new CircleOptions()
                        .center(position)
                        .radius(accuracy)
                        .strokeColor(Color.argb(50, 137, 207, 240))
                        .strokeWidth(AndroidUtils.dpToPx(
                                SkiApplication.instance,
                                0.2F))
                        .zIndex(5.0F)
                        .fillColor(Color.parseColor("#5563B8FF")));
            } else {
                accuracyCircle.setRadius(accuracy);
                accuracyCircle.setCenter(position);
                currentMarker.setPosition(position);
            }
        }
    }

    /**
     * Removes every marker from the map, then nulls the map so late avatar callbacks are ignored
     * until updateMemberMarker creates a new one.
     */
    private void clearMemberMarkers() {
        if (memberMarkers != null && memberMarkers.size() > 0) {
            Iterator memberMarkerIt = memberMarkers.values().iterator();
            while (memberMarkerIt.hasNext()) {
                Marker marker = (Marker) memberMarkerIt.next();
                marker.remove();
            }
            memberMarkers.clear();
        }
        memberMarkers = null;
    }

    @Override
    protected void onLocationUpdate(double wgLat, double wgLon, float accuracy) {
        if (Double.isNaN(wgLat)) {
            return;
        }
        if (Double.isNaN(wgLon)) {
            return;
        }
        if (lastLatLng == null) {
            lastLatLng = new LatLng(wgLat, wgLon);
            updateLocationMarker(lastLatLng, accuracy);
        } else {
            LatLng latLng2 = new LatLng(wgLat, wgLon);
            ensureTrackLines();
            PolylineOptions polyOptions = new PolylineOptions()
                    .width(lineWidth)
                    .color(lineColor)
                    .zIndex(1.0F)
                    .add(lastLatLng)
                    .add(latLng2);
            Polyline line = aMap.addPolyline(polyOptions);
            trackLines.add(line);
            // Read before animating so the follow animation keeps the user's current zoom and
            // tilt.
            CameraPosition cameraPosition = aMap.getCameraPosition();
            updateLocationMarker(latLng2, accuracy);

            lastLatLng = latLng2;
            // Mode 0 follows with the bearing reset to 0 over 1000 ms, mode 1 follows keeping the
            // bearing, and any other mode, such as 2 set after panning away, leaves the camera
            // still.
            if (sportMode == 0) {
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng2, cameraPosition.zoom, cameraPosition.tilt, 0.0F)), 1000L, null);
            } else if (sportMode == 1) {
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng2,  cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing)));
            }
        }
    }

    @Override
    protected void onTrackSessions(List<GpsSession> wgSessions) {
        if (wgSessions != null && wgSessions.size() > 0) {
            LatLng[] latLngs = new LatLng[wgSessions.size()];
            for (int i = 0; i < wgSessions.size(); i++) {
                GpsSession wgSession = wgSessions.get(i);
                Gps result = GeoUtils.wgsToGcj(wgSession.latitude, wgSession.longitude);
                latLngs[i] = new LatLng(result.getWgLat(), result.getWgLon());
            }

            lastLatLng = latLngs[latLngs.length - 1];
            // A fixed 30 is passed as accuracy since sessions carry none.
            updateLocationMarker(lastLatLng, 30);
            PolylineOptions polyOptions = new PolylineOptions()
                    .width(lineWidth)
                    .color(lineColor)
                    .zIndex(1.0F)
                    .add(latLngs);
            Polyline line = aMap.addPolyline(polyOptions);
            ensureTrackLines();
            trackLines.add(line);
            CameraPosition cameraPosition = aMap.getCameraPosition();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(lastLatLng, cameraPosition.zoom, cameraPosition.tilt, 0.0F)), 1000L, null);
        }
    }

    @Override
    protected void onTopButtonClick() {
        if (targetLatLng != null) {
            presenter.sendLocationIfMoved(true, targetLatLng.latitude, targetLatLng.longitude);
        }
        moveCameraToTarget();
    }

    @Override
    public void onMemberLocationStart() {
        ConcurrentHashMap<String, MemberLocation> locations = presenter.getMemberLocations2();
        if (chatRoomMembers == null) {
            chatRoomMembers = presenter.getRoomMembers();
        }

        if (locations != null && locations.size() > 0) {
            if (chatRoomMembers != null && chatRoomMembers.size() > 0) {
                for (ChatRoomMember member : chatRoomMembers) {
                    // Location keys carry a prefix: account "abc" is looked up as "skiing_abc".
                    MemberLocation location = locations.get("skiing_" + member.getAccount());
                    if (location != null) {
                        log2.errorIfDebug("updateMemberLocation lat0:"
                                + location.lat + ", lon:" + location.lon);
                        location.iconUrl = member.getAvatar();
                        log2.errorIfDebug("updateMemberLocation lat1:"
                                + location.lat + ", lon:" + location.lon);
                        updateMemberMarker(location);
                    }
                }
            }
        }
    }

    @Override
    protected void endWorkout() {
        super.endWorkout();
        lastLatLng = null;
        if (trackLines != null && trackLines.size() > 0) {
            Iterator trackLineIt = trackLines.iterator();

            while (trackLineIt.hasNext()) {
                Polyline line = (Polyline) trackLineIt.next();
                if (line != null) {
                    line.remove();
                }
            }

            trackLines.clear();
            trackLines = null;
        }
    }

    @Override
    public void onLocationUpdated(double aLatitude, double aLongitude) {
        if (aMap != null) {
            Gps result = GeoUtils.wgsToGcjFast(aLatitude, aLongitude);
            targetLatLng = new LatLng(result.getWgLat(), result.getWgLon());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, 18.0F));
            updateLocationMarker(targetLatLng, 30);
        }
    }

    @Override
    protected void onBottomButtonClick() {
        if (aMap != null) {
            if (isAltIcon) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            } else {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }

            isAltIcon = !isAltIcon;
            refreshBottomButton();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (lastLatLng != null) {
            float distance = AMapUtils.calculateLineDistance(cameraPosition.target, lastLatLng);
            if (distance < 100.0F) {
                log2.errorIfDebug("onCameraChangeFinish====111");
                if (sportMode != 0) {
                    sportMode = 0;
                }

                setTopButtonVisible(false);
            } else {
                log2.errorIfDebug("onCameraChangeFinish====2222");
                if (sportMode != 2) {
                    sportMode = 2;
                }

                setTopButtonVisible(true);
                setTopButtonIcon(R.drawable.map_top_left);
            }
        } else if (targetLatLng != null) {
            float distance = AMapUtils.calculateLineDistance(cameraPosition.target, targetLatLng);
            if (distance < 100.0F) {
                setTopButtonVisible(false);
            } else {
                setTopButtonVisible(true);
            }
        } else {
            // With neither position known, the button stays visible.
            setTopButtonVisible(true);
            if (sportMode == 0) {
                setTopButtonIcon(R.drawable.map_top_left);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (memberMarkers != null) {
            memberMarkers.clear();
            memberMarkers = null;
        }
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapLoaded() {
        resumeSession();
        initLineStyle();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoBottomMargin(-50);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
        aMap.setTrafficEnabled(false);
        aMap.setOnCameraChangeListener(this);
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        startSensors();
    }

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void onMemberLocationEnd() {
        if (targetLatLng != null) {
            presenter.sendLocationIfMoved(true, targetLatLng.latitude, targetLatLng.longitude);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        super.onLoadingChanged(loading);
        if (!loading) {
            clearMemberMarkers();
        }
    }

    @Override
    protected void setupSheet(FrameLayout frameParent) {
        mapView = new TextureMapView(getContext());
        frameParent.removeAllViews();
        frameParent.addView(mapView);
    }

    @Override
    protected void removeMemberMarker(String account) {
        if (!TextUtils.isEmpty(account)) {
            if (memberMarkers != null && memberMarkers.size() > 0) {
                Marker marker = memberMarkers.get(account);
                if (marker != null) {
                    marker.destroy();
                    memberMarkers.remove(account);
                }
            }
        }
    }
}
