/*
 * Runs the project's copies of androidx and constraint-layout classes side by side with the
 * libraries on the JVM under Robolectric. The colour test parses one AppCompat selector both ways,
 * the animator test counts listener callbacks across a set of two animators, and placeGuide builds
 * a small solver system by hand to read back a guideline's position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.view.View;
import android.view.ContextThemeWrapper;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import org.robolectric.RuntimeEnvironment;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

/**
 * J29: the androidx and constraint-layout copies do their library's work: a color selector parses
 * as AppCompat parses it, an animator set ends once for all its animators, a guideline is placed by
 * ConstraintLayout's solver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompatCopiesTest {
    @Test
    public void colorStateListParsesAsAppCompat() {
        // An AppCompat theme is applied because the selector may resolve colours through theme
        // attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        int id = androidx.appcompat.R.color.abc_tint_btn_checkable;
        ColorStateList parsed = ColorStateListParser.createFromResource(context.getResources(), id, context.getTheme());
        ColorStateList expected = AppCompatResources.getColorStateList(context, id);
        // The states are disabled, enabled and checked, and enabled alone; the two sides get
        // different defaults (0 and 1), so a state the copy fails to match cannot pass by both
        // falling back.
        for (int[] state : new int[][] {{-android.R.attr.state_enabled}, {android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled}}) {
            assertEquals(expected.getColorForState(state, 0), parsed.getColorForState(state, 1));
        }
    }

    @Test
    public void animatorSetReportsOneStartAndOneEnd() {
        Context context = RuntimeEnvironment.getApplication();
        View first = new View(context);
        View second = new View(context);
        // calls[0] counts starts and calls[1] ends; an array lets the anonymous listener update
        // them.
        int[] calls = new int[2];
        new ViewAnimatorSet()
                .addAnimator(ViewCompat.animate(first).alpha(0f))
                .addAnimator(ViewCompat.animate(second).translationX(40f))
                .setDuration(100)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        calls[0]++;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        calls[1]++;
                    }
                })
                .start();
        // Idling 500 ms past the 100 ms duration lets both animations finish, so the end values
        // below are final.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertEquals(0f, first.getAlpha(), 0f);
        assertEquals(40f, second.getTranslationX(), 0f);
    }

    @Test
    public void guidelineIsPlacedByTheConstraintSolver() throws Exception {
        // With a 400 by 300 parent, 25 percent of the height puts the guide at y = 75, and an end
        // offset of 50 puts it at 300 - 50 = 250; the setting not under test is passed as -1.
        assertEquals(75, placeGuide(25, -1));
        assertEquals(250, placeGuide(-1, 50));
    }

    static int placeGuide(int percent, int end) throws Exception {
        LinearSystem system = new LinearSystem();
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer();
        parent.setWidth(400);
        parent.setHeight(300);
        Guideline guide = new Guideline();
        guide.parent = parent;
        guide.setGuidePercent(percent / 100f);
        guide.setGuideEnd(end);
        // The parent's left and top are pinned to 0 so the guide's solved position is absolute;
        // updateFromSolver then copies the minimized values into y and width.
        parent.applyToSolver(system, false);
        system.addEquality(system.createObjectVariable(parent.leftAnchor), 0);
        system.addEquality(system.createObjectVariable(parent.topAnchor), 0);
        guide.applyToSolver(system, false);
        system.minimize();
        guide.updateFromSolver(system, false);
        // A width of 400, the full parent width, shows the guide lies across the parent, so y is
        // its position.
        assertEquals(400, guide.getWidth());
        return guide.y;
    }
}
