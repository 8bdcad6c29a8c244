package stubhost;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the Google Maps SDK inside the host (Play services' map, which Robolectric lacks):
 * shadows registered for every run (src/test/resources/robolectric.properties). A map fragment's
 * view is a plain empty area. getMapAsync calls
 * onMapReady with a GoogleMap that draws nothing: it keeps what it is given (markers, circles,
 * polylines, tile overlays, map type, padding, listeners), returns its objects, and its camera goes
 * where it is moved, then tells the camera listeners that it moved and idles there, as a map does.
 */
public final class Maps {
    private Maps() {
    }

    /** A map object (GoogleMap, Marker, ...) over a delegate that only answers identity; its shadow answers the rest. */
    static <T> T make(Class<T> type) {
        try {
            Constructor<?> constructor = null;
            for (Constructor<?> each : type.getDeclaredConstructors()) {
                if (each.getParameterCount() == 1 && each.getParameterTypes()[0].isInterface()) constructor = each;
            }
            Class<?> delegate = constructor.getParameterTypes()[0];
            Object proxy = Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[] {delegate}, (self, method, args) -> {
                // The delegate answers only calls shaped like hashCode or equals, both by
                // identity. Any other call that no shadow below answers throws, where the real
                // object passes it on to the map.
                if (method.getReturnType() == int.class && (args == null || args.length == 0)) return System.identityHashCode(self);
                if (method.getReturnType() == boolean.class && args != null && args.length == 1) return self == args[0];
                throw new UnsupportedOperationException(type.getSimpleName() + " call not in the host's map: " + method);
            });
            constructor.setAccessible(true);
            return type.cast(constructor.newInstance(proxy));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        private GoogleMap map;

        /** The map's place on screen: a plain empty area, as the host's map draws nothing. */
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) map = make(GoogleMap.class);
            GoogleMap ready = map;
            post(() -> callback.onMapReady(ready));
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        public final List<Marker> markers = new ArrayList<>();
        public final List<Circle> circles = new ArrayList<>();
        public final List<Polyline> polylines = new ArrayList<>();
        public final List<TileOverlay> tileOverlays = new ArrayList<>();
        public final int[] padding = new int[4];
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
        private int mapType = GoogleMap.MAP_TYPE_NORMAL;
        private UiSettings uiSettings;
        private GoogleMap.OnCameraIdleListener idleListener;
        private GoogleMap.OnCameraMoveStartedListener moveStartedListener;
        public GoogleMap.OnMarkerClickListener markerClickListener;

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = make(Marker.class);
            ShadowMarker shadow = Shadow.extract(marker);
            shadow.options = options;
            shadow.map = this;
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected Circle addCircle(CircleOptions options) {
            Circle circle = make(Circle.class);
            ShadowCircle shadow = Shadow.extract(circle);
            shadow.options = options;
            shadow.map = this;
            circles.add(circle);
            return circle;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            Polyline polyline = make(Polyline.class);
            ShadowPolyline shadow = Shadow.extract(polyline);
            shadow.options = options;
            shadow.map = this;
            polylines.add(polyline);
            return polyline;
        }

        @Implementation
        protected TileOverlay addTileOverlay(TileOverlayOptions options) {
            TileOverlay overlay = make(TileOverlay.class);
            ShadowTileOverlay shadow = Shadow.extract(overlay);
            shadow.options = options;
            shadow.map = this;
            tileOverlays.add(overlay);
            return overlay;
        }

        @Implementation
        protected void clear() {
            markers.clear();
            circles.clear();
            polylines.clear();
            tileOverlays.clear();
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            // the camera's target and zoom, as the update names them (CameraUpdateFactory below)
            Object to = ObjectWrapper.unwrap(update.zza());
            // A LatLngBounds only moves the target to its centre and keeps the zoom, and
            // newLatLngBounds drops its padding. The real map zooms so that the bounds fit within
            // that padding.
            LatLng target = to instanceof LatLngBounds ? ((LatLngBounds) to).getCenter() : ((CameraPosition) to).target;
            float zoom = to instanceof CameraPosition ? ((CameraPosition) to).zoom : camera.zoom;
            camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
            GoogleMap.OnCameraMoveStartedListener started = moveStartedListener;
            if (started != null) post(() -> started.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION));
            post(() -> {
                GoogleMap.OnCameraIdleListener idle = idleListener;
                if (idle != null) idle.onCameraIdle();
            });
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            moveCamera(update);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
            moveCamera(update);
            if (callback != null) post(callback::onFinish);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
            // durationMs is ignored and the camera jumps at once, where the real map animates over
            // that many milliseconds.
            animateCamera(update, callback);
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return camera;
        }

        @Implementation
        protected void setMapType(int type) {
            mapType = type;
        }

        @Implementation
        protected int getMapType() {
            return mapType;
        }

        @Implementation
        protected void setPadding(int left, int top, int right, int bottom) {
            padding[0] = left;
            padding[1] = top;
            padding[2] = right;
            padding[3] = bottom;
        }

        @Implementation
        protected UiSettings getUiSettings() {
            if (uiSettings == null) uiSettings = make(UiSettings.class);
            return uiSettings;
        }

        @Implementation
        protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
            idleListener = listener;
        }

        @Implementation
        protected void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) {
            moveStartedListener = listener;
        }

        @Implementation
        protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }
    }

    @Implements(UiSettings.class)
    public static class ShadowUiSettings {
        private boolean myLocationButton = true, scrollGestures = true;

        @Implementation
        protected void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButton = enabled;
        }

        @Implementation
        protected boolean isMyLocationButtonEnabled() {
            return myLocationButton;
        }

        @Implementation
        protected void setScrollGesturesEnabled(boolean enabled) {
            scrollGestures = enabled;
        }

        @Implementation
        protected boolean isScrollGesturesEnabled() {
            return scrollGestures;
        }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        @RealObject private Marker real;
        /**
         * The setters below write into this same MarkerOptions object that was given to addMarker,
         * which a real Marker leaves unchanged.
         */
        MarkerOptions options;
        ShadowGoogleMap map;
        private Object tag;
        private boolean infoWindowShown;

        @Implementation
        protected LatLng getPosition() {
            return options.getPosition();
        }

        @Implementation
        protected void setPosition(LatLng position) {
            options.position(position);
        }

        @Implementation
        protected String getTitle() {
            return options.getTitle();
        }

        @Implementation
        protected String getSnippet() {
            return options.getSnippet();
        }

        @Implementation
        protected void setIcon(BitmapDescriptor icon) {
            options.icon(icon);
        }

        @Implementation
        protected void setAlpha(float alpha) {
            options.alpha(alpha);
        }

        @Implementation
        protected float getAlpha() {
            return options.getAlpha();
        }

        @Implementation
        protected void setZIndex(float zIndex) {
            options.zIndex(zIndex);
        }

        @Implementation
        protected void setVisible(boolean visible) {
            options.visible(visible);
        }

        @Implementation
        protected boolean isVisible() {
            return options.isVisible();
        }

        @Implementation
        protected void setTag(Object tag) {
            this.tag = tag;
        }

        @Implementation
        protected Object getTag() {
            return tag;
        }

        @Implementation
        protected void showInfoWindow() {
            infoWindowShown = true;
        }

        @Implementation
        protected void hideInfoWindow() {
            infoWindowShown = false;
        }

        @Implementation
        protected boolean isInfoWindowShown() {
            return infoWindowShown;
        }

        @Implementation
        protected void remove() {
            map.markers.remove(real);
        }
    }

    @Implements(Circle.class)
    public static class ShadowCircle {
        @RealObject private Circle real;
        CircleOptions options;
        ShadowGoogleMap map;

        @Implementation
        protected LatLng getCenter() {
            return options.getCenter();
        }

        @Implementation
        protected void setCenter(LatLng center) {
            options.center(center);
        }

        @Implementation
        protected double getRadius() {
            return options.getRadius();
        }

        @Implementation
        protected void setRadius(double radius) {
            options.radius(radius);
        }

        @Implementation
        protected void setFillColor(int color) {
            options.fillColor(color);
        }

        @Implementation
        protected int getFillColor() {
            return options.getFillColor();
        }

        @Implementation
        protected void setStrokeColor(int color) {
            options.strokeColor(color);
        }

        @Implementation
        protected int getStrokeColor() {
            return options.getStrokeColor();
        }

        @Implementation
        protected void setVisible(boolean visible) {
            options.visible(visible);
        }

        @Implementation
        protected boolean isVisible() {
            return options.isVisible();
        }

        @Implementation
        protected void remove() {
            map.circles.remove(real);
        }
    }

    @Implements(Polyline.class)
    public static class ShadowPolyline {
        @RealObject private Polyline real;
        PolylineOptions options;
        ShadowGoogleMap map;

        @Implementation
        protected List<LatLng> getPoints() {
            return options.getPoints();
        }

        @Implementation
        protected void remove() {
            map.polylines.remove(real);
        }
    }

    @Implements(TileOverlay.class)
    public static class ShadowTileOverlay {
        @RealObject private TileOverlay real;
        TileOverlayOptions options;
        ShadowGoogleMap map;

        /**
         * Does nothing here. The real overlay drops its cached tiles so that they are fetched
         * again.
         */
        @Implementation
        protected void clearTileCache() {
        }

        @Implementation
        protected void remove() {
            map.tileOverlays.remove(real);
        }
    }

    /** A camera update names where the camera goes: a CameraPosition or LatLngBounds, wrapped as CameraUpdate carries it. */
    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return update(new CameraPosition(target, zoom, 0f, 0f));
        }

        @Implementation
        protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
            return update(bounds);
        }

        private static CameraUpdate update(Object to) {
            try {
                Constructor<CameraUpdate> constructor = CameraUpdate.class.getDeclaredConstructor(IObjectWrapper.class);
                constructor.setAccessible(true);
                return constructor.newInstance(ObjectWrapper.wrap(to));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap bitmap) {
            return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
        }
    }
}
