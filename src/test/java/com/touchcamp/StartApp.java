package com.touchcamp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import com.zenlatia.model.User;
import com.zenlatia.ui.WelcomeSliderActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric hosts the app the way a device does. It creates com.zenlatia.MainApp from the manifest,
 * resolves the launcher activity and launches it, lets the app talk to the backend stand-in (stubs/), then prints the
 * texts on the screen and saves target/start-screen.png. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    /** Launches the manifest's launcher activity as the host does. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        started.clear();
        started.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main));
        return started.get(0).setup().get();
    }

    /** The texts of the last dialog shown, when it is still on screen (e.g. the on-site dialog over the home). */
    public static String dialogTexts() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? visibleTexts(d.getWindow().getDecorView()) : "";
    }

    /** Runs the main looper (the app's callbacks) until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts of the visible views, in layout order. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The activity on top: follows the activities the app starts while earlier ones close (e.g. first-run onboarding),
     * and destroys those that finished, as the host does.
     */
    public static Activity onTop(Activity activity) throws Exception {
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            started.add(controller);
            activity = controller.setup().get();
            runUntil(() -> false, 500);
        }
        for (ActivityController<? extends Activity> finished : new ArrayList<>(started)) {
            if (finished.get().isFinishing()) {
                finished.destroy();
                started.remove(finished);
            }
        }
        return activity;
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + " shows:\n" + visibleTexts(activity.getWindow().getDecorView()));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (owner == activity && dialog.isShowing()) {
            System.out.println("== and over it a dialog:\n" + visibleTexts(dialog.getWindow().getDecorView()));
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // A backend started apart (-Dtouchcamp.backend) shows no request log here: the loaded sites tell the same.
        runUntil(() -> AppRunner.backend() == null ? !User.sitesList.isEmpty()
                : AppRunner.backend().requests().stream().anyMatch(r -> r.contains("/v3/sites/welcome")), 15000);
        runUntil(() -> false, 1500);
        activity = onTop(activity);
        show(activity);
        // On a first start the onboarding shows; go through it as the user does, to the home screen.
        for (int i = 0; i < 10 && activity instanceof WelcomeSliderActivity; i++) {
            ((WelcomeSliderActivity) activity).nextButton.performClick();
            runUntil(() -> false, 300);
            activity = onTop(activity);
        }
        if (!(activity instanceof WelcomeSliderActivity)) {
            runUntil(() -> false, 3000);
            show(activity);
        }
        View root = activity.getWindow().getDecorView();
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } catch (Throwable t) {
            System.out.println("== no screenshot on this machine: " + t);
        }
    }
}
