/*
 * Holds a map item drawn as a single colored character, built from a name string and a color
 * string, with its point-of-interest elements and a selection flag that the MapItem overrides read
 * and write.
 */
package unnamed;

import android.graphics.Color;

public class ColoredSymbol extends MapItem {

    public final char symbol;
    public final int color;
    public final String name;
    public boolean selected = false;

    public final MapPoi[] elements;

    public ColoredSymbol(String stringSymbol, String colorHex, MapPoi[] elements) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // constructor fails before any field is set.
        this.color = Color.parseColor(colorHex);
        this.name = stringSymbol;
        // The symbol is the first character of the name, so an empty name throws
        // StringIndexOutOfBoundsException.
        this.symbol = name.charAt(0);
        this.elements = elements;
    }

    @Override
    public char getSymbol() {
        return symbol;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    // Set the selected state for this symbol
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public MapPoi[] getElements() {
        return elements;
    }
}
