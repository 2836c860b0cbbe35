package unnamed;

/**
 * An entry of the map's lists (a category of points or a path): shown by its symbol, name and
 * colour, and selected to be drawn.
 */
public abstract class MapItem {

    public abstract char getSymbol();

    public abstract String getName();

    public abstract int getColor();

    public abstract boolean isSelected();

    public abstract void setSelected(boolean selected);
}
