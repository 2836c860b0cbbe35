package unnamed;

import android.content.res.Resources;

/** The TintedDrawable TintState makes on API 21 and later. */
public class TintedDrawableApi21 extends TintedDrawable {
    public TintedDrawableApi21(TintState state, Resources res) {
        super(state, res);
    }
}
