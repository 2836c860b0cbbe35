package com.touchcamp;

import android.os.Handler;
import android.os.Looper;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.ModuleProviderImpl;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.TelemetryDefinition;
import com.mapbox.mapboxsdk.maps.renderer.glsurfaceview.GLSurfaceViewMapRenderer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the Mapbox Maps SDK's native renderer (libmapbox-gl, which cannot load on the JVM), bound through
 * Robolectric (robolectric.properties instruments com.mapbox.mapboxsdk and lists these shadows). Everything else of
 * the served SDK (MapView, MapboxMap, Transform, Style, the annotation plugin's SymbolManager) runs its own code.
 * The peer keeps what the C++ map would: the render surface exists once the map starts, a style URL "loads" on the
 * next main-loop turn, camera moves set the camera and report it changed, layers and sources keep their id and
 * properties, a GeoJSON source keeps its features. Telemetry (an analytics SDK) is left out: the provider gives none.
 */
public class MapRendererStandIn {

    /** The render surface: created when the map view starts, as a device's GL surface is. */
    @Implements(value = GLSurfaceViewMapRenderer.class, isInAndroidSdk = false)
    public static class Surface {
        @RealObject private GLSurfaceViewMapRenderer real;
        private boolean created;

        @Implementation
        protected void onStart() {
            if (!created) {
                created = true;
                real.onSurfaceCreated(null, null);
            }
        }
    }

    @Implements(value = ModuleProviderImpl.class, isInAndroidSdk = false)
    public static class NoTelemetry {
        @Implementation
        protected TelemetryDefinition obtainTelemetry() {
            return null;
        }
    }

    @Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView", isInAndroidSdk = false)
    public static class NativeMap {
        @RealObject private Object real;
        private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).bearing(0).tilt(0).build();
        private String styleUrl;

        @Implementation
        protected void nativeSetStyleUrl(String url) {
            styleUrl = url;
            later("onDidFinishLoadingStyle");
        }

        @Implementation
        protected String nativeGetStyleUrl() {
            return styleUrl;
        }

        @Implementation
        protected boolean nativeIsFullyLoaded() {
            return styleUrl != null;
        }

        @Implementation
        protected CameraPosition nativeGetCameraPosition() {
            return camera;
        }

        @Implementation
        protected void nativeJumpTo(double bearing, double lat, double lon, double pitch, double zoom, double[] padding) {
            move(bearing, lat, lon, pitch, zoom, false);
        }

        @Implementation
        protected void nativeEaseTo(double bearing, double lat, double lon, long ms, double pitch, double zoom, double[] padding, boolean easing) {
            move(bearing, lat, lon, pitch, zoom, true);
        }

        @Implementation
        protected void nativeFlyTo(double bearing, double lat, double lon, long ms, double pitch, double zoom, double[] padding) {
            move(bearing, lat, lon, pitch, zoom, true);
        }

        private void move(double bearing, double lat, double lon, double pitch, double zoom, boolean animated) {
            camera = new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(zoom).bearing(bearing).tilt(pitch).build();
            new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(real,
                    "onCameraDidChange", ClassParameter.from(boolean.class, animated)));
        }

        private void later(String callback) {
            new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(real, callback));
        }
    }

    /** A style layer's id, source and the layout and paint properties set on it. */
    @Implements(value = Layer.class, isInAndroidSdk = false)
    public static class StyleLayer {
        String id;
        String sourceId;
        public final Map<String, Object> properties = new HashMap<>();

        public static StyleLayer of(Layer layer) {
            return Shadow.extract(layer);
        }

        @Implementation
        protected String nativeGetId() {
            return id;
        }

        @Implementation
        protected String nativeGetSourceId() {
            return sourceId;
        }

        @Implementation
        protected void nativeSetLayoutProperty(String name, Object value) {
            properties.put(name, value);
        }

        @Implementation
        protected void nativeSetPaintProperty(String name, Object value) {
            properties.put(name, value);
        }

        @Implementation
        protected Object nativeGetVisibility() {
            return properties.getOrDefault("visibility", "visible");
        }
    }

    @Implements(value = LineLayer.class, isInAndroidSdk = false)
    public static class Line extends StyleLayer {
        @Implementation
        protected void initialize(String layerId, String source) {
            id = layerId;
            sourceId = source;
        }
    }

    @Implements(value = SymbolLayer.class, isInAndroidSdk = false)
    public static class Symbols extends StyleLayer {
        @Implementation
        protected void initialize(String layerId, String source) {
            id = layerId;
            sourceId = source;
        }
    }

    @Implements(value = Source.class, isInAndroidSdk = false)
    public static class StyleSource {
        String id;

        @Implementation
        protected String nativeGetId() {
            return id;
        }
    }

    /** A GeoJSON source's id and the features last set on it. */
    @Implements(value = GeoJsonSource.class, isInAndroidSdk = false)
    public static class GeoJson extends StyleSource {
        public FeatureCollection features;

        public static GeoJson of(Source source) {
            return Shadow.extract(source);
        }

        @Implementation
        protected void initialize(String sourceId, Object options) {
            id = sourceId;
        }

        @Implementation
        protected void nativeSetFeatureCollection(FeatureCollection collection) {
            features = collection;
        }
    }
}
