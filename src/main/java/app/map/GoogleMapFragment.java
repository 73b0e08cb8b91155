/*
 * Shows a live workout on a Google MapView: a position marker with an accuracy circle, the
 * recorded track as polylines, and avatar markers for chat-room members. setupSheet creates the
 * MapView, onViewCreated starts it, onMapReady stores the map and registers listeners, and
 * onMapLoaded configures it before starting the session and sensors. Fixes from onLocationUpdate
 * extend the track from lastLatLng, onTrackSessions redraws stored history, and onLocationUpdated
 * tracks currentLatLng. onCameraIdle compares the camera target with these points to set
 * sportMode, which decides whether later fixes move the camera. endWorkout clears the track, and
 * member markers live in a map keyed by account.
 */
package app.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.Gps;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.MemberLocation;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import app.recycler.CircleTransform;
import app.util3.AndroidUtils;
import app.util3.GeoUtils;
import app.util3.ImageUtils;
import app.util3.TagLogger;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.bumptech.glide.request.RequestListener;

/**
 * Map-backed workout screen whose lifecycle callbacks are forwarded to the MapView; most drawing
 * waits until googleMap has been set by onMapReady.
 */
public class GoogleMapFragment extends WorkoutMapFragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraIdleListener {

    /**
     * Created in setupSheet; every lifecycle forward below assumes it already exists.
     */
    private MapView mapView;
    /**
     * Null until onMapReady, so callers that may run earlier check it first.
     */
    private GoogleMap googleMap;
    /**
     * End point of the drawn track and start of the next segment; null means no track point yet,
     * and endWorkout resets it.
     */
    private LatLng lastLatLng;
    /**
     * Latest position from onLocationUpdated, converted to GCJ inside China; used by the top
     * button and member-location sending.
     */
    private LatLng currentLatLng;
    /**
     * Created together with locationCircle on the first updateLocationMarker call, so a non-null
     * marker means the circle exists too.
     */
    private Marker locationMarker;
    private Circle locationCircle;
    /**
     * Created lazily and kept so endWorkout can remove every segment from the map.
     */
    private List<Polyline> trackPolylines;

    private int trackLineWidth;
    private int trackLineColor;
    /**
     * Keyed by member account; set to null by clearMemberMarkers and recreated by
     * updateMemberMarker.
     */
    private Map<String, Marker> memberMarkers;
    /**
     * Filled from the presenter on the first onMemberLocationStart and reused afterwards.
     */
    private List<ChatRoomMember> chatRoomMembers;
    private TagLogger logger = new TagLogger("GoogleMapFragment");

    @Override
    protected void setupSheet(FrameLayout sheet) {
        mapView = new MapView(getContext());
        sheet.removeAllViews();
        sheet.addView(mapView);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        super.onLoadingChanged(isLoading);

        // Once loading ends, member markers are removed; the next onMemberLocationStart recreates
        // the map and reloads the avatars.
        if (!isLoading) {
            /**
             * 清除所有的车友Marker
             */
            clearMemberMarkers();
        }
    }

    private void initTrackStyle() {
        // Line width of 4 dp converted to pixels for PolylineOptions.width.
        trackLineWidth = AndroidUtils.dpIntToPx(getContext().getApplicationContext(), 4);
        trackLineColor = Color.parseColor("#ED9118");
    }

    private void ensureTrackPolylines() {

        if (trackPolylines == null) {
            trackPolylines = new ArrayList<Polyline>();
        }
    }

    /**
     * Prefers the track end over currentLatLng; does nothing when both are null or the map is not
     * ready.
     */
    private void moveCameraToLastLatLng() {
        if (googleMap != null) {

            if (lastLatLng == null && currentLatLng != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                return;
            }
            if(lastLatLng != null){
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(lastLatLng));
                return;
            }
        }
    }

    public static  GoogleMapFragment newInstance(Bundle bundle) {
        GoogleMapFragment fragment = new GoogleMapFragment();
        if(bundle != null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected void removeMemberMarker(String account) {
        // Removes the marker from the map and its key from memberMarkers; an empty or unknown
        // account changes nothing.
        if(!TextUtils.isEmpty(account) && memberMarkers != null && memberMarkers.size() > 0){
            Marker memberMarker = memberMarkers.get(account);
            if(memberMarker != null){
                memberMarker.remove();
                memberMarkers.remove(account);
            }
        }
    }

    /**
     * Turns the inflated avatar view into a bitmap icon after its image is set; put returns any
     * marker already stored for the account, and removing it keeps one marker per member.
     */
    private void addMemberMarkerView(View memberMarker, LatLng latLng , final String account){
        if(googleMap != null && memberMarkers != null) {
            //view to bitmap
            Bitmap bitmap = ImageUtils.getBitmapFromView(memberMarker);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(bitmapDescriptor);
            // The anchor is a fraction of icon width and height, so the marker point sits just
            // right of and below the icon centre.
            markerOptions.anchor(0.55f, 0.55f);
            markerOptions.visible(true);
            markerOptions.position(latLng);
            markerOptions.draggable(false);
            markerOptions.zIndex(1);
            Marker anchorMarker = googleMap.addMarker(markerOptions);
            Marker oldMarker = memberMarkers.put(account,anchorMarker);
            if (oldMarker != null) {
                oldMarker.remove();
            }

        }
    }

    /**
     * Inflates the anchor layout with no parent and loads the avatar through Glide with a circle
     * transform. Both callbacks add the marker, so a failed load still shows the placeholder icon.
     * The destroyed check stops markers being added after teardown.
     */
    @SuppressLint("InflateParams")
    private void loadMemberMarker(final MemberLocation location, final LatLng latLng , final String account){
        final View memberMarker = getActivity().getLayoutInflater().inflate(R.layout.device_map_anchor, null);
        final ImageView imageView = memberMarker.findViewById(R.id.menber_icon_view);
        logger.errorIfDebug("getMemberMarkerBitmap--url=="+location.iconUrl);
        Glide.with(getContext().getApplicationContext()).load(location.iconUrl )
            .transform(new CircleTransform(getContext()))
            .placeholder(R.drawable.ic_cam)
            .listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    logger.errorIfDebug("onException--------------");
                    if (destroyed) return false;
                    imageView.setImageResource(R.drawable.ic_cam);
                    addMemberMarkerView(memberMarker, latLng, account);
                    // Returning false lets Glide go on with its own failure handling for the
                    // ImageView.
                    return false;
                }
                @Override
                public boolean onResourceReady(GlideDrawable imageResource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (destroyed) return true;
                    logger.errorIfDebug("onResourceReady--------------" + Thread.currentThread().getName()) ;
                    Drawable resource = imageResource.getCurrent();
                    imageView.setImageDrawable(resource);
                    addMemberMarkerView(memberMarker, latLng, account);
                    // Returning true tells Glide the listener already set the drawable.
                    return true;
                }
            }).into(imageView);
    }

    /**
     * An existing marker is moved in place; otherwise the avatar is loaded asynchronously. No
     * marker is stored until that load finishes, so a second update for the same account starts
     * another load, and the later marker replaces the earlier one.
     */
    private void updateMemberMarker(MemberLocation location) {
        if (memberMarkers == null) {
            memberMarkers = new HashMap<>();
        }

        logger.errorIfDebug("addMemberMarkerToMap " + location);

        Marker marker = memberMarkers.get(location.account);
        final LatLng latLng = new LatLng(location.lat, location.lon);

        if (marker != null) {
            marker.setPosition(latLng);
        } else {
            loadMemberMarker(location,latLng,location.account);
        }
    }

    /**
     * The first call creates the marker and the accuracy circle, whose radius is in metres. Later
     * calls only move both and resize the circle.
     */
    private void updateLocationMarker(LatLng latLng, float accuracy) {

        if (googleMap != null && latLng != null) {
            if (locationMarker == null) {
                MarkerOptions options = new MarkerOptions();
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mylocation));
                options.anchor(0.5f, 0.5f);
                options.position(latLng);
                options.visible(true);
                options.draggable(false);
                locationMarker = googleMap.addMarker(options);
                // zIndex 5 puts the circle above the track polylines, which use zIndex 1.
                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .radius(accuracy)
                        .strokeColor(Color.argb(0X32, 0X89, 0xCF, 0XF0))
                        .strokeWidth(AndroidUtils.dpToPx(SkiApplication.instance, 0.15f))
                        .zIndex(5)
                        .fillColor(Color.parseColor("#5563B8FF"));

                locationCircle = googleMap.addCircle(circleOptions);
            } else {
                locationCircle.setRadius(accuracy);
                locationCircle.setCenter(latLng);
                locationMarker.setPosition(latLng);
            }
        }
    }

    /**
     * memberMarkers is set to null even when already empty, so pending addMemberMarkerView calls
     * skip until updateMemberMarker recreates the map.
     */
    private void clearMemberMarkers(){
        if(memberMarkers != null && memberMarkers.size() > 0){
            Collection<Marker> markers = memberMarkers.values();
            for (Marker marker : markers){
                marker.remove();
            }
            memberMarkers.clear();
        }
        memberMarkers = null;
    }


    /**
     * NaN coordinates are dropped. The first fix only places the marker and sets lastLatLng. Each
     * later fix adds a two-point polyline from the previous point: fixes A, B and C give segments
     * A-B and B-C.
     */
    @Override
    protected void onLocationUpdate(double latitude, double longitude, float accuracy) {

        if (Double.isNaN(longitude) ) {
            return;
        }

        if (Double.isNaN(latitude)){
            return;
        }


        if (lastLatLng == null) {
            lastLatLng = new LatLng(latitude, longitude);
            updateLocationMarker(lastLatLng, accuracy);
        }else{
            LatLng latLng = new LatLng(latitude,longitude);

            ensureTrackPolylines();

            //设置运动轨迹
            Polyline path = googleMap.addPolyline(new PolylineOptions().width(trackLineWidth).color(trackLineColor).zIndex(1).add(lastLatLng)
                    .add(latLng));

            trackPolylines.add(path);

            //更新我的位置和半径范围
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            updateLocationMarker(latLng,accuracy);
            lastLatLng = latLng;

            // Mode 0 recentres with bearing reset to 0 over 1000 ms, and mode 1 keeps the bearing
            // with the default animation. Any other value, such as 2 from onCameraIdle, leaves the
            // camera where the user put it.
            if (sportMode == 0) {
                cameraPosition = new CameraPosition(latLng, cameraPosition.zoom, cameraPosition.tilt, 0);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
            } else if (sportMode == 1) {
                CameraPosition cp = new CameraPosition(latLng, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            }
        }
    }

    /**
     * Converts every session point from WGS to GCJ and draws them as one polyline. lastLatLng
     * becomes the final point, so the next onLocationUpdate continues from it. The marker gets a
     * fixed radius of 30. A null or empty list does nothing.
     */
    @Override
    protected void onTrackSessions(List<GpsSession> trackSessions) {
       if (trackSessions != null && trackSessions.size() > 0) {
            int size = trackSessions.size();
            LatLng[] latLngs = new LatLng[size];

            for (int i = 0; i < trackSessions.size(); i++) {
                GpsSession ts = trackSessions.get(i);
                Gps gcjPoint = GeoUtils.wgsToGcj(ts.latitude, ts.longitude);
                latLngs[i] = new LatLng(gcjPoint.getWgLat(), gcjPoint.getWgLon());
            }

            LatLng latLng = latLngs[size - 1];
            lastLatLng = latLng;
            updateLocationMarker(lastLatLng, 30f);

            Polyline polyline = googleMap.addPolyline(new PolylineOptions().width(trackLineWidth).color(trackLineColor).zIndex(1).add(latLngs));


           ensureTrackPolylines();

            trackPolylines.add(polyline);

            CameraPosition cameraPosition = googleMap.getCameraPosition();
            cameraPosition = new CameraPosition(lastLatLng, cameraPosition.zoom, cameraPosition.tilt, 0);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
        }
    }

    @Override
    protected void onTopButtonClick() {
        if (currentLatLng != null) {
            // Passing true forces the current position to be sent before the camera recentres.
            presenter.sendLocationIfMoved(true, currentLatLng.latitude, currentLatLng.longitude);
        }
        moveCameraToLastLatLng();
    }

    @Override
    protected void onBottomButtonClick() {
        if (googleMap != null) {
            // isAltIcon chooses the map type to switch to and is then flipped, so each click
            // toggles between satellite and normal.
            if (isAltIcon) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            isAltIcon = !isAltIcon;
            refreshBottomButton();
        }
    }

    /**
     * When a track exists, the haversine result is multiplied by 1000 and compared with 20. Near
     * the track end, sportMode becomes 0 and the top button hides, so later fixes follow the user.
     * Otherwise it becomes 2 and the button appears, so fixes stop moving the camera.
     */
    @Override
    public void onCameraIdle() {

        if (googleMap == null) return;

        CameraPosition camera = googleMap.getCameraPosition();
        LatLng cameraLatLng = camera.target;

        if (lastLatLng != null) {

            float diff = (float) (GeoUtils.haversineDistance(cameraLatLng.latitude, cameraLatLng.longitude,lastLatLng.latitude,lastLatLng.longitude) * 1000);

            if (diff < 20) {

                logger.errorIfDebug("onCameraChangeFinish====111");
                if(sportMode != 0){
                    sportMode = 0;
                }
                setTopButtonVisible(false);
            } else {
                logger.errorIfDebug("onCameraChangeFinish====2222");
                if(sportMode != 2){
                    sportMode = 2;
                }
                setTopButtonVisible(true);
                setTopButtonIcon(R.drawable.map_current);
            }
        } else if (currentLatLng != null) {

            float diff = (float) (GeoUtils.haversineDistance(cameraLatLng.latitude, cameraLatLng.longitude,currentLatLng.latitude,currentLatLng.longitude) * 1000);

            if (diff < 100) {
                setTopButtonVisible(false);
            } else {
                setTopButtonVisible(true);
            }
        } else {

            setTopButtonVisible(true);
            if (sportMode == 0) {
                setTopButtonIcon(R.drawable.map_current);
            }
        }
    }

    /**
     * Runs after the tiles load. It resumes the session, fixes zoom at 17 with satellite imagery
     * and rotation disabled, and calls startSensors last so location updates arrive at a
     * configured map.
     */
    @Override
    public void onMapLoaded() {
        resumeSession();

        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setTrafficEnabled(false);
        googleMap.setBuildingsEnabled(false);

        googleMap.moveCamera(CameraUpdateFactory.zoomTo(17));

        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        startSensors();
    }

    /**
     * The track style is set here, before any fix can draw a polyline. The callbacks registered
     * here lead on to onCameraIdle and onMapLoaded.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        initTrackStyle();

        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnMapLoadedCallback(this);
    }

    /**
     * MapView needs its host to forward lifecycle events; here it resumes after the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map pauses before the fragment does.
        mapView.onPause();
        super.onPause();
    }

    /**
     * Only the marker table is dropped here, since the MapView has just been destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if(memberMarkers != null){
            memberMarkers.clear();
            memberMarkers=null;
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();

    }

    /**
     * onCreate must reach the MapView before getMapAsync, which later calls onMapReady.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    /**
     * Looks up each cached member's location under the account prefixed with "skiing_". It copies
     * the member's avatar URL into that location and updates the marker. Members without a
     * location are skipped.
     */
    @Override
    public void onMemberLocationStart() {
        logger.errorIfDebug("updateMemberLocation ");
        ConcurrentHashMap<String,MemberLocation> mMemberLocations = presenter.getMemberLocations2();

        if(this.chatRoomMembers == null){
            this.chatRoomMembers = presenter.getRoomMembers();
        }

        if(mMemberLocations != null && mMemberLocations.size() > 0  &&  chatRoomMembers != null && chatRoomMembers.size() > 0){

            for(ChatRoomMember member : this.chatRoomMembers){
                String key = "skiing_" + member.getAccount();
                MemberLocation location = mMemberLocations.get(key);
                if(location != null){
                    location.iconUrl = member.getAvatar();
                    updateMemberMarker(location);
                }
            }
        }
    }

    /**
     * Forces the current position to be sent once member locations have been handled.
     */
    @Override
    public void onMemberLocationEnd() {

        if(currentLatLng != null) {
            presenter.sendLocationIfMoved(true, currentLatLng.latitude, currentLatLng.longitude);
        }
    }

    /**
     * Removes every track segment and resets lastLatLng, so the next fix starts a new track
     * instead of joining the old one; the position marker stays.
     */
    @Override
    protected void endWorkout() {
        super.endWorkout();

        if (trackPolylines != null && trackPolylines.size() > 0) {
            for(Polyline polyline : trackPolylines){
                if(polyline != null){
                    polyline.remove();
                }
            }

            trackPolylines.clear();
            trackPolylines=null;
        }
        lastLatLng = null;
    }

    /**
     * Ignored until the map is ready. Coordinates outside China are used unchanged, and others go
     * through the fast WGS-to-GCJ conversion. Each call jumps the camera to zoom 17 and redraws
     * the marker with radius 30.
     */
    @Override
    public void onLocationUpdated(double latitude, double longitude) {

        if (googleMap != null) {
            if (GeoUtils.isOutOfChina(latitude, longitude)) {
                this.currentLatLng = new LatLng(latitude,longitude);
            }
            else {
                Gps wgsToGcjFast = GeoUtils.wgsToGcjFast(latitude,longitude);
                currentLatLng = new LatLng(wgsToGcjFast.getWgLat(),wgsToGcjFast.getWgLon());
            }
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17f));
            updateLocationMarker(currentLatLng, 30f);
        }
    }
}
