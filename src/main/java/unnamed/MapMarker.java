package unnamed;

import android.content.Context;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;

/**
 * A point of interest drawn as a coloured icon character (a glyph of the icon font, or a path's
 * letter) at its position; points with a higher priority are drawn on top.
 */
public class MapMarker extends SymbolOptions {
    private final MapPoi poi;
    private final int color;

    public MapMarker(MapPoi poi, int color, String icon, Context context, Style style) {
        this.poi = poi;
        this.color = color;
        withLatLng(new LatLng(poi.getLatitude(), poi.getLongitude()));
        withTextField(icon);
        withTextSize(24f);
        withTextColor(String.format("#%06X", 0xFFFFFF & color));
        withSymbolSortKey((float) poi.getPriority());
    }

    public MapPoi getPoi() {
        return poi;
    }

    public int getColor() {
        return color;
    }
}
