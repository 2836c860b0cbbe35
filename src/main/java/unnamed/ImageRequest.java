package unnamed;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

/** An image request being built, loaded into a view once its size is known. */
public interface ImageRequest {
    /** Drops a wish to fit the image to the view's size. */
    ImageRequest unfit();

    ImageRequest resize(int targetWidth, int targetHeight);

    void into(ImageView target, Callback callback);
}
