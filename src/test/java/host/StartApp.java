package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import contentserver.ContentServer;
import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does, in Robolectric: the Application from the manifest (made by
 * Robolectric), the launcher activity, then every activity the app itself starts, with the main
 * looper and clock running. Each screen reached is saved as a PNG under target/screens/. The taps
 * are a user's: the Start text, back and Yes on home, and each tile of home.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String[] HOME_TILES = {"rlNameEffect", "rlInstabio", "rlEldeRo", "rlKeyboardStyle", "ivMyCreation", "ivSetting"};

    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int shots;

    @Test
    public void start() throws Exception {
        // The device's media store, which Android provides to every app.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        ContentServer server = ContentServer.start(0);
        System.setProperty("nameart.api.url", server.apiUrl());
        System.setProperty("nameart.keyboard.api.url", server.apiUrl());
        System.setProperty("remoteconfig.file", System.getProperty("remoteconfig.file", "stubs/remote-config.json"));
        screens.mkdirs();
        try {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = follow(launch(launcher));
            System.out.println("first launch ends on " + name(screen));
            tap(screen, "tvStart");
            screen = follow(screen);
            closeAll();

            screen = follow(launch(launcher));
            System.out.println("second launch ends on " + name(screen));
            screen.onBackPressed();
            idle(500);
            Dialog sheet = dialogOf(screen);
            shot(screen, sheet, "ExitBottomSheet");
            sheet.findViewById(id("btnYes")).performClick();
            idle(500);
            System.out.println("yes on the exit sheet: app finishing = " + screen.isFinishing());
            closeAll();

            for (String tile : HOME_TILES) {
                try {
                    Activity home = launch(new Intent(app, screen.getClass()));
                    tap(home, tile);
                    System.out.println(tile + " ends on " + name(follow(home)));
                } catch (Throwable t) {
                    System.out.println(tile + " failed: " + t);
                    t.printStackTrace(System.out);
                }
                closeAll();
            }
        } finally {
            server.stop();
        }
    }

    /** Launches an activity the way the system does on startActivity, and saves its screen. */
    private Activity launch(Intent intent) throws Exception {
        for (ActivityController<? extends Activity> c : running) c.pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        running.add(controller);
        idle(300);
        shot(controller.get(), null, name(controller.get()));
        return controller.get();
    }

    /** Runs the clock until the app starts another activity, and follows it; returns the last screen. */
    private Activity follow(Activity screen) throws Exception {
        Intent next;
        while ((next = waitForStart()) != null) {
            running.removeIf(c -> {
                if (!c.get().isFinishing()) return false;
                c.destroy();
                return true;
            });
            screen = launch(next);
        }
        return screen;
    }

    private Intent waitForStart() {
        for (int i = 0; i < 60; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("not an activity of this app, not followed: " + next);
            } else if (next != null) {
                return next;
            }
            idle(250);
        }
        return null;
    }

    private void tap(Activity screen, String viewId) {
        screen.findViewById(id(viewId)).performClick();
        idle(100);
    }

    private void closeAll() {
        for (ActivityController<? extends Activity> c : running) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        running.clear();
        shadowOf(app).clearNextStartedActivities();
        idle(100);
    }

    private Dialog dialogOf(Activity screen) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) return ((DialogFragment) f).getDialog();
        }
        throw new AssertionError("no dialog on " + name(screen));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the activity's window, and a dialog's window over it, into a PNG. */
    private void shot(Activity screen, Dialog dialog, String name) throws Exception {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(screen.getWindow().getDecorView(), canvas, dm);
        if (dialog != null) draw(dialog.getWindow().getDecorView(), canvas, dm);
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file);
    }

    private static void draw(View root, Canvas canvas, DisplayMetrics dm) {
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        root.draw(canvas);
    }
}
