/*
 * Callback that draws onto a Canvas at x, y for a sketchId.
 */
package unnamed;

import android.graphics.Canvas;

public interface CanvasDrawer {
	void draw(Canvas canvas, float x, float y, int sketchId);
}
