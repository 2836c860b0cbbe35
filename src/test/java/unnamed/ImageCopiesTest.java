/*
 * Runs the project's ImageViewTarget and LazyHeaders copies through Glide's own types. The target
 * is a small anonymous subclass wired straight to an ImageView, so its state is read from the
 * view, and factory() wraps a string in the copy's StringHeaderFactory so header values come from
 * plain strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import org.robolectric.RuntimeEnvironment;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.request.transition.NoTransition;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J29: the Glide copies work inside Glide: the image view target shows and animates, lazy headers reach a GlideUrl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCopiesTest {
    @Test
    public void imageViewTargetShowsResourcesAndDrivesTheirAnimation() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The subclass only supplies setting and reading the drawable; starting and stopping the
        // animation is left to the copied target.
        ImageViewTarget<Drawable> target = new ImageViewTarget<Drawable>(view) {
            @Override
            public void setResource(Drawable resource) {
                view.setImageDrawable(resource);
            }

            @Override
            public Drawable getCurrentDrawable() {
                return view.getDrawable();
            }
        };
        // A two-frame AnimationDrawable is animatable, so the target can start and stop it.
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(Color.RED), 50);
        animation.addFrame(new ColorDrawable(Color.BLUE), 50);
        // NoTransition sets the resource directly, after which the target starts its animation.
        target.onResourceReady(animation, NoTransition.get());
        assertSame(animation, view.getDrawable());
        assertTrue(animation.isRunning());
        target.onStop();
        assertFalse(animation.isRunning());
        Drawable placeholder = new ColorDrawable(Color.GRAY);
        // Clearing swaps in the placeholder and leaves the old animation stopped.
        target.onLoadCleared(placeholder);
        assertSame(placeholder, view.getDrawable());
        assertFalse(animation.isRunning());
    }

    @Test
    public void lazyHeadersJoinNonEmptyValuesForGlideUrl() {
        Map<String, List<LazyHeaderFactory>> headers = new HashMap<>();
        // Accept gets a, an empty value and b; X-Empty has only an empty value.
        headers.put("Accept", Arrays.asList(factory("a"), factory(""), factory("b")));
        headers.put("X-Empty", Collections.singletonList(factory("")));
        GlideUrl url = new GlideUrl("http://127.0.0.1/image.png", new LazyHeaders(headers));
        // Empty values are dropped and a header left with none is omitted, so only Accept remains,
        // joined as "a,b".
        assertEquals(Collections.singletonMap("Accept", "a,b"), url.getHeaders());
        // Equality goes by content, so headers built from a copied map compare equal.
        assertEquals(new LazyHeaders(headers), new LazyHeaders(new HashMap<>(headers)));
    }

    static LazyHeaderFactory factory(String value) {
        return new LazyHeaders.StringHeaderFactory(value);
    }
}
