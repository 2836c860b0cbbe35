package unnamed;

import android.graphics.Color;

/** The image loader's shared types: where a loaded image came from, with its debug color. */
public class ImageLoader2 {
    public enum LoadedFrom {
        MEMORY(Color.GREEN),
        DISK(Color.BLUE),
        NETWORK(Color.RED);

        public final int indicatorColor;

        LoadedFrom(int indicatorColor) {
            this.indicatorColor = indicatorColor;
        }
    }
}
