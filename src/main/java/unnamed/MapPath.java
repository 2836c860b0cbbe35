package unnamed;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import java.util.List;

/**
 * A route of the site's map: its id, name, letter and colour, its points, and once drawn its
 * start marker and the symbol showing it.
 */
public class MapPath extends MapItem {
    private final String id;
    private final String name;
    private final char letter;
    private final int color;
    private final List<Point> points;
    private boolean selected;
    private MapMarker marker;
    private Symbol mapSymbol;

    public MapPath(String id, String name, char letter, int color, List<Point> points) {
        this.id = id;
        this.name = name;
        this.letter = letter;
        this.color = color;
        this.points = points;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The letter shown for the path in the lists. */
    @Override
    public char getSymbol() {
        return letter;
    }

    public char getLetter() {
        return letter;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Point> getPoints() {
        return points;
    }

    /** The start marker, null until the path is first drawn. */
    public MapMarker getOptions() {
        return marker;
    }

    public void setMarker(MapMarker marker) {
        this.marker = marker;
    }

    /** The symbol drawn on the map for the start marker, null while the path is hidden. */
    public Symbol getMapSymbol() {
        return mapSymbol;
    }

    public void setMapSymbol(Symbol symbol) {
        mapSymbol = symbol;
    }
}
