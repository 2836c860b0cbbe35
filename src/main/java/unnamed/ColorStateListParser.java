/*
 * Turns a <selector> XML resource into a ColorStateList. createFromResource and createFromXml move
 * the pull parser to the first start tag, createFromXmlInner checks that this tag is a selector,
 * and parseSelector reads each direct <item> child into a trimmed state set and a color with its
 * alpha scaled. Item attributes are read through the theme when one is given and from the plain
 * resources otherwise. The parser's position is the shared state: each method expects the parser
 * to sit where the previous step left it.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a color state list from a &lt;selector&gt; XML resource.
 */
public final class ColorStateListParser {
    /**
     * Skips events until the first start tag (2) or the end of the document (1). Reaching the end
     * first means the XML has no root element.
     */
    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        do {
            type = parser.next();
        } while (type != 2 && type != 1);

        if (type != 2) {
            throw new XmlPullParserException("No start tag found");
        }

        return createFromXmlInner(resources, parser, attrs, theme);
    }

    /**
     * Expects the parser to sit on a start tag. Any root element other than selector is rejected,
     * and the message includes the parser's position.
     */
    public static ColorStateList createFromXmlInner(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        // Only parse <selector>
        String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }

        return parseSelector(resources, parser, attrs, theme);
    }

    /**
     * Any failure, including a missing resource or malformed XML, is swallowed and returned as
     * null, so callers must check for null.
     */
    public static ColorStateList createFromResource(Resources resources, int resId, Resources.Theme theme) {
        try {
            return createFromXml(resources, resources.getXml(resId), theme);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads items until the selector's own end tag. Each item becomes one row in parallel arrays
     * of state sets and colors, kept in document order. Order matters because a ColorStateList
     * picks the first row whose states match.
     */
    public static ColorStateList parseSelector(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        // Direct children of the selector sit one level deeper than it, so item tags are accepted
        // at this depth.
        int depth = parser.getDepth() + 1;
        // Starting capacity only; rows are added through ArrayUtils2 at the running index.
        int maxStates = 20;

        int[][] stateSets = new int[maxStates][];
        int[] colors = new int[maxStates];
        int index = 0;

        while (true) {
            int eventType = parser.next();
            // The end of the document (1) ends parsing even if the selector was never closed.
            if (eventType == 1) {
                break;
            }

            int currentDepth = parser.getDepth();
            // An end tag (3) shallower than the item level is the selector's own closing tag.
            if (currentDepth < depth && eventType == 3) {
                break;
            }

            // Only start tags of item elements at the item level are read, so elements nested
            // deeper are skipped.
            if (eventType == 2 && currentDepth <= depth && parser.getName().equals("item")) {
                TypedArray typedArray = obtainTypedArray(resources, theme, attrs, AttributeIds2.colorStateListItem);
                // An item without a color attribute falls back to this fixed default.
                int color = typedArray.getColor(AttributeIds2.itemColor, -65281);
                float alpha = 1.0f;

                // itemAlpha takes priority over itemFallbackAlpha. With neither attribute the
                // factor stays 1.0, so the color keeps its own alpha.
                if (typedArray.hasValue(AttributeIds2.itemAlpha)) {
                    alpha = typedArray.getFloat(AttributeIds2.itemAlpha, 1.0f);
                } else if (typedArray.hasValue(AttributeIds2.itemFallbackAlpha)) {
                    alpha = typedArray.getFloat(AttributeIds2.itemFallbackAlpha, 1.0f);
                }
                typedArray.recycle();

                // The state array is sized for every attribute, but color and the two alpha
                // attributes are left out, so stateCount can be smaller than attrCount.
                int attrCount = attrs.getAttributeCount();
                int[] stateAttrs = new int[attrCount];
                int stateCount = 0;

                for (int i = 0; i < attrCount; i++) {
                    int attrId = attrs.getAttributeNameResource(i);
                    if (attrId != android.R.attr.color &&
                            attrId != android.R.attr.alpha &&
                            attrId != AppAttrs.alpha) {
                        // A state set to true is stored as its positive id and one set to false as
                        // the negated id, which is how StateSet encodes a state that must be
                        // absent. For example, state_pressed=false yields
                        // -android.R.attr.state_pressed.
                        int stateAttr = attrs.getAttributeBooleanValue(i, false) ? attrId : -attrId;
                        stateAttrs[stateCount++] = stateAttr;
                    }
                }

                // Cuts the array down to the first stateCount entries. An item with no state
                // attributes gets an empty set, which matches any state.
                int[] trimmed = StateSet.trimStateSet(stateAttrs, stateCount);
                colors = ArrayUtils2.appendInt(colors, index, withAlphaFactor(color, alpha));
                stateSets = ArrayUtils2.appendRow(stateSets, index, trimmed);
                index++;
            }
        }

        // Copies only the index filled rows and drops unused capacity, so the result has exactly
        // one entry per item.
        int[] finalColors = new int[index];
        int[][] finalStates = new int[index][];
        System.arraycopy(colors, 0, finalColors, 0, index);
        System.arraycopy(stateSets, 0, finalStates, 0, index);

        return new ColorStateList(finalStates, finalColors);
    }

    /**
     * Keeps the RGB bits and replaces the alpha with the original alpha times the factor, rounded.
     * Example: 0x80FF0000 with factor 0.5 has alpha 128, and 128 * 0.5 = 64 gives 0x40FF0000.
     */
    public static int withAlphaFactor(int color, float alphaFactor) {
        return (color & 0xFFFFFF) | (Math.round(Color.alpha(color) * alphaFactor) << 24);
    }

    /**
     * With a theme, theme attribute references in the item can be resolved. Without one, the
     * attributes are read from the resources alone.
     */
    public static TypedArray obtainTypedArray(Resources resources, Resources.Theme theme, AttributeSet attrs, int[] attrIds) {
        return theme == null
                ? resources.obtainAttributes(attrs, attrIds)
                : theme.obtainStyledAttributes(attrs, attrIds, 0, 0);
    }
}
