/*
 * Drives the whole app in one Robolectric test, standing in for the device: a content provider
 * serves as the media store and a local ContentServer as the network, with system properties
 * pointing the app at it. launch, follow and settle keep a stack of ActivityControllers in start
 * order. They play each started intent as a new screen, pass a finishing screen's result back to
 * the one that started it, and resume the top screen once those above it are gone. closeAll
 * empties that stack, startedBy and the pending starts between jobs, so each job begins from a
 * fresh home screen. Views are measured and laid out by hand before drawing, because nothing else
 * lays out these windows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the app the way Android does, in Robolectric: the Application from the manifest (made by
 * Robolectric), the launcher activity, then every activity the app itself starts, with the main
 * looper and clock running. Each screen reached is saved as a PNG under target/screens/. The taps
 * are a user's: the Start text, back and Yes on home, then from home each tile's jobs (typing,
 * taps, back), each in its own try. As the host it also puts a photo on the device's storage, lets the app read
 * it, and enables the app's keyboard in the system settings. One line per job says what it ends on.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The output folder, which the screens.dir property can override.
     */
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Controllers in the order their activities started; the last one is the top screen.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** The screen that started each screen, and its intent: a result goes back there on finish. */
    private final Map<Activity, Object[]> startedBy = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts shots so each PNG name gets a prefix that sorts in the order taken.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // The device's media store, which Android provides to every app.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        ContentServer server = ContentServer.start(0);
        System.setProperty("nameart.api.url", server.apiUrl());
        System.setProperty("nameart.keyboard.api.url", server.apiUrl());
        // Keeps a remoteconfig.file given on the command line, else uses the stub file.
        System.setProperty("remoteconfig.file", System.getProperty("remoteconfig.file", "stubs/remote-config.json"));
        screens.mkdirs();
        try {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = follow(launch(launcher));
            System.out.println("first launch ends on " + name(screen));
            tap(screen, "tvStart");
            screen = follow(screen);
            // Tearing everything down gives the second launch an empty stack.
            closeAll();

            screen = follow(launch(launcher));
            System.out.println("second launch ends on " + name(screen));
            // Back on home shows the exit sheet as a DialogFragment, which dialogOf can find.
            screen.onBackPressed();
            idle(500);
            Dialog sheet = dialogOf(screen);
            shot(screen, sheet, "ExitBottomSheet");
            sheet.findViewById(id("btnYes")).performClick();
            idle(500);
            System.out.println("yes on the exit sheet: app finishing = " + screen.isFinishing());
            closeAll();

            // Home is whichever activity the second launch ended on, and every job starts from a
            // new instance of it.
            Intent home = new Intent(app, screen.getClass());
            job("name effect: type a name, style it in each panel, save", () -> nameArt(home));
            job("name effect: template", () -> template(home));
            job("photo background", () -> photoBackground(home));
            job("my creations", () -> {
                Activity grid = open(home, "ivMyCreation");
                RecyclerView list = grid.findViewById(id("rvMyCreation"));
                // Glide delivers the thumbnail from its own threads: wait for it to show.
                waitUntil(grid, 5000, () -> list.getChildCount() > 0
                        && ((ImageView) list.getChildAt(0).findViewById(id("ivMyCreationThumb"))).getDrawable() != null);
                shot(grid, null, "MyCreations-grid");
                System.out.println("my creations lists " + list.getAdapter().getItemCount() + " arts");
                tapInside(list.getChildAt(0));
                Activity viewer = follow(grid);
                // This condition never holds, so the call just runs the looper and layout for 2 s
                // before the shot.
                waitUntil(viewer, 2000, () -> false);
                shot(viewer, null, "CreationViewer-loaded");
                return viewer;
            });
            job("back on the editor, insta bio and the picker", () -> {
                Activity create = open(home, "rlNameEffect");
                ((EditText) create.findViewById(id("edtTextMain"))).setText("Anna");
                tap(create, "tvCreateArt");
                Activity editor = follow(create);
                editor.onBackPressed();
                // follow returns the top screen, so an answer of false means the editor is still
                // on top.
                System.out.println("first back on the editor closes its panel; a screen started: " + (follow(editor) != editor));
                editor.onBackPressed();
                waitUntil(editor, 500, () -> false);
                shot(editor, dialogOf(editor), "EditorExitBottomSheet");
                closeAll();
                Activity bio = open(home, "rlInstabio");
                bio.onBackPressed();
                System.out.println("back on insta bio ends on " + name(follow(bio)));
                closeAll();
                Activity picker = open(home, "rlEldeRo");
                picker.onBackPressed();
                return follow(picker);
            });
            job("keyboard", () -> keyboard(home));
            job("insta bio", () -> instaBio(home));
            job("settings", () -> {
                Activity settings = open(home, "ivSetting");
                android.widget.CompoundButton sw = settings.findViewById(id("swNotification"));
                boolean before = sw.isChecked();
                tap(settings, "llNotification");
                shot(settings, null, "Settings-notification");
                System.out.println("notification switch " + before + " -> " + sw.isChecked());
                return settings;
            });
        } finally {
            server.stop();
        }
    }

    /** Launches an activity the way the system does on startActivity, and saves its screen. */
    private Activity launch(Intent intent) throws Exception {
        // Every running screen is paused and stopped first, as the system does to the screen
        // underneath a newly started one.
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
        // Keeps following as long as new starts appear, so a chain of screens ends on the last one
        // started.
        while ((next = waitForStart()) != null) {
            // Settling without resuming first destroys finished screens and hands back their
            // results; parent is the screen left on top.
            Activity parent = settle(false);
            screen = launch(next);
            // Remembers the parent and the intent so settle can hand a result back when this
            // screen finishes.
            startedBy.put(screen, new Object[]{parent, next});
        }
        // With no more starts, the top screen is resumed if anything above it finished. The result
        // is null when the stack is empty.
        return settle(true);
    }

    /**
     * Destroys finished screens, hands a result back to the screen that asked, resumes the top one.
     * As on Android, the top screen gets its result after onRestart and onStart, before onResume.
     */
    private Activity settle(boolean resumeTop) throws Exception {
        boolean gone = false;
        List<Runnable> results = new ArrayList<>();
        // Walks from the top down so that removing by index leaves the lower indices valid.
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity a = running.get(i).get();
            if (!a.isFinishing()) continue;
            Object[] by = startedBy.remove(a);
            // A screen launched directly, not from follow, has no parent to receive a result.
            if (by != null && by[0] != null) {
                int code = shadowOf(a).getResultCode();
                Intent data = shadowOf(a).getResultIntent();
                // Results are queued, not delivered now, so they arrive after the top screen's
                // restart and before its resume.
                results.add(() -> {
                    try {
                        // The shadow's receiveResult throws when the parent never started this
                        // intent for a result; that case is caught and ignored.
                        shadowOf((Activity) by[0]).receiveResult((Intent) by[1], code, data);
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                });
            }
            running.remove(i).destroy();
            gone = true;
        }
        // If every screen has finished there is no top, and callers get null.
        if (running.isEmpty()) return null;
        ActivityController<? extends Activity> top = running.get(running.size() - 1);
        // restart runs onRestart and onStart. It only happens when something above finished and
        // resumeTop is set, so the middle step of follow leaves the top stopped.
        if (gone && resumeTop) top.restart();
        results.forEach(Runnable::run);
        if (gone && resumeTop) {
            top.resume();
            idle(300);
            // The resumed screen is shot again, since a result may have changed it.
            shot(top.get(), null, name(top.get()));
        }
        return top.get();
    }

    private Intent waitForStart() {
        // Polls up to 60 times, advancing the looper 250 ms each time, so a start within about 15
        // s of app clock is caught.
        for (int i = 0; i < 60; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // A null component marks an implicit intent, such as one for a system screen, which
            // launch could not build; it is printed and dropped.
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

    interface Job {
        Object run() throws Exception;
    }

    /** Runs one job from home, prints what it ends on, and closes its screens. */
    private void job(String name, Job job) {
        try {
            // Throwable is caught so a failed assertion or error in one job is printed and the
            // next job still runs. closeAll then always resets the stack.
            Object end = job.run();
            System.out.println("JOB " + name + " ends on " + (end instanceof Activity ? name((Activity) end) : end));
        } catch (Throwable t) {
            System.out.println("JOB " + name + " failed: " + t);
            t.printStackTrace(System.out);
        }
        closeAll();
    }

    /** Home, then a tap on one of its tiles; returns the screen it opens. */
    private Activity open(Intent home, String tile) throws Exception {
        Activity screen = launch(home);
        tap(screen, tile);
        return follow(screen);
    }

    private Activity nameArt(Intent home) throws Exception {
        Activity create = open(home, "rlNameEffect");
        RecyclerView themes = create.findViewById(id("rvThemes"));
        // The theme rows come from the server on another thread, so the test waits for them to
        // appear.
        waitUntil(create, 5000, () -> themes.getChildCount() > 0);
        shot(create, null, "CreateArt-templates");
        ((EditText) create.findViewById(id("edtTextMain"))).setText("Anna");
        tap(create, "tvCreateArt");
        Activity editor = follow(create);
        ViewGroup canvas = editor.findViewById(id("flDynamicStickerFrame"));
        waitUntil(editor, 3000, () -> canvas.getChildCount() > 0);
        // A down and an up on the first layer select it, which the panel tabs act on.
        touch(canvas.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5);
        touch(canvas.getChildAt(0), MotionEvent.ACTION_UP, 5, 5);
        ViewGroup panel = editor.findViewById(id("frameContainerEditor"));
        for (String tab : new String[]{"linTEColor", "linTEFont", "linTEShadow", "linTE3D", "linTEPattern", "linBg", "linSticker", "linFrame"}) {
            tap(editor, tab);
            // A condition that is always false makes this wait the full 1.5 s, letting each panel
            // load before its shot.
            waitUntil(editor, 1500, () -> false);
            shot(editor, null, "NameArt-" + tab);
            if (tab.equals("linTEColor")) {
                // Taps the fifth row of the first shown list with more than four rows, which
                // applies a colour that the print then reads from normalText.
                tapRow(find(panel, RecyclerView.class, rv -> rv.getChildCount() > 4), 4);
                shot(editor, null, "NameArt-colour-applied");
                TextView text = canvas.getChildAt(0).findViewById(id("normalText"));
                System.out.println("colour tab: the name's colour is now #" + Integer.toHexString(text.getCurrentTextColor()));
            } else if (tab.equals("linBg")) {
                TabLayout tabs = find(panel, TabLayout.class, t -> t.getTabCount() > 1);
                // The background panel's second tab loads its list from the server, and that
                // list's second row sets the canvas background.
                tabs.getTabAt(1).view.performClick();
                waitUntil(editor, 3000, () -> find(panel, RecyclerView.class, rv -> rv.getChildCount() > 1) != null);
                tapRow(find(panel, RecyclerView.class, rv -> rv.getChildCount() > 1), 1);
                ImageView background = editor.findViewById(id("ivBackground"));
                waitUntil(editor, 3000, () -> background.getDrawable() != null);
                shot(editor, null, "NameArt-background-applied");
                System.out.println("background tab: canvas background set = " + (background.getDrawable() != null));
            }
        }
        tap(editor, "linText");
        // The text tab opens a plain Dialog rather than a fragment, so the shadow's latest dialog
        // is used instead of dialogOf.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("txtmsg"))).setText("Love");
        shot(editor, dialog, "NameArt-text-dialog");
        dialog.findViewById(id("btnok")).performClick();
        tap(editor, "ivLayerOpen");
        shot(editor, null, "NameArt-layers");
        System.out.println("text tab: layers on the canvas = " + canvas.getChildCount());
        tap(editor, "ivLayerClose");
        tap(editor, "tvSave");
        waitUntil(editor, 1000, () -> false);
        Dialog sheet = dialogOf(editor);
        shot(editor, sheet, "SaveArtBottomSheet");
        sheet.findViewById(id("btnYes")).performClick();
        return follow(editor);
    }

    private Activity template(Intent home) throws Exception {
        Activity create = open(home, "rlNameEffect");
        RecyclerView themes = create.findViewById(id("rvThemes"));
        // At least two theme rows are needed because the second row's inner list is used.
        waitUntil(create, 5000, () -> themes.getChildCount() > 1);
        RecyclerView tiles = themes.getChildAt(1).findViewById(id("rvCategoryItem"));
        waitUntil(create, 3000, () -> tiles.getChildCount() > 0);
        View tile = tiles.getChildAt(0);
        tile.performClick();
        // The first tap downloads the template and the progress view hides when it is done; the
        // second tap then opens the editor with it.
        waitUntil(create, 10000, () -> tile.findViewById(id("relDownloadProgress")).getVisibility() != View.VISIBLE);
        shot(create, null, "CreateArt-template-downloaded");
        tile.performClick();
        Activity editor = follow(create);
        waitUntil(editor, 2000, () -> false);
        shot(editor, null, "NameArt-template");
        return editor;
    }

    private Activity photoBackground(Intent home) throws Exception {
        // The host's part: a photo on the device, and the user allowing the app to read photos.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.png");
        // A 300x400 solid-colour PNG is written into DCIM/Camera, where the picker lists it under
        // the "Camera" album.
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 180, 230));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both the newer and the older read permission are granted, so the picker can read photos
        // at either SDK level.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE");
        Activity picker = open(home, "rlEldeRo");
        // The photo is in the Camera album (the first album may hold the art saved before).
        RecyclerView albums = picker.findViewById(id("rvAlbum"));
        waitUntil(picker, 5000, () -> find(albums, TextView.class, t -> t.getText().toString().equals("Camera")) != null);
        // findContainingItemView maps the matched label back to its row view, which is what
        // handles the tap.
        albums.findContainingItemView(find(albums, TextView.class, t -> t.getText().toString().equals("Camera"))).performClick();
        RecyclerView grid = picker.findViewById(id("rvImageAlbum"));
        waitUntil(picker, 5000, () -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(id("imageView1")).performClick();
        shot(picker, null, "ImageSelection-picked");
        tap(picker, "btnDone");
        Activity suit = follow(picker);
        View root = suit.getWindow().getDecorView();
        waitUntil(suit, 10000, () -> find(root, TabLayout.class, t -> t.getTabCount() > 0) != null
                && find(root, RecyclerView.class, rv -> rv.getChildCount() > 0) != null);
        shot(suit, null, "SuitEditor-categories");
        tap(suit, "erase");
        Activity eraser = follow(suit);
        System.out.println("erase opens " + name(eraser));
        // Done on the erase screen's menu finishes it, and follow then delivers its result to the
        // editor underneath.
        shadowOf(eraser).clickMenuItem(id("menu_done"));
        idle(300);
        suit = follow(eraser);
        System.out.println("done on the erase screen returns to " + name(suit));
        ImageView cutOut = suit.findViewById(id("ivBackImg"));
        // Glide hands the erased cut-out to the view from its own threads: wait for it to show.
        waitUntil(suit, 3000, () -> cutOut.getDrawable() != null);
        shot(suit, null, "SuitEditor-erased");
        // The save action is an action view in the toolbar's menu, so its view is clicked rather
        // than the menu item.
        find(suit.getWindow().getDecorView(), Toolbar.class, t -> true).getMenu().findItem(id("action_save_image")).getActionView().performClick();
        // Peeks without consuming the start, so follow still sees it.
        waitUntil(suit, 3000, () -> shadowOf(app).peekNextStartedActivity() != null);
        return follow(suit);
    }

    private Object keyboard(Intent home) throws Exception {
        Activity kb = open(home, "rlKeyboardStyle");
        tap(kb, "btnStartKeyboard");
        shot(kb, ShadowDialog.getLatestDialog(), "KeyBoardHome-enable-step");
        // The host's part: the user enables the app's keyboard in the system's settings.
        ResolveInfo ime = app.getPackageManager().queryIntentServices(new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(ime.serviceInfo.packageName, ime.serviceInfo.name, "Keyboard", null)));
        // The enable step dialog is dismissed by hand, as if the user came back from settings; the
        // next tap then opens the categories.
        ShadowDialog.getLatestDialog().dismiss();
        tap(kb, "btnStartKeyboard");
        Activity categories = follow(kb);
        RecyclerView list = categories.findViewById(id("rvKeyBoardTheme"));
        waitUntil(categories, 5000, () -> list.getChildCount() > 0);
        shot(categories, null, "KeyboardCategories");
        list.getChildAt(0).performClick();
        Activity themes = follow(categories);
        RecyclerView themeList = themes.findViewById(id("rvKeyboardList"));
        waitUntil(themes, 10000, () -> themeList.getChildCount() > 0);
        shot(themes, null, "KeyboardThemes");
        // Taps the first clickable view in the first theme row; the screen reached and the latest
        // toast are reported at the end.
        tapInside(themeList.getChildAt(0));
        idle(300);
        shot(themes, null, "KeyboardThemes-applied");
        return name(follow(themes)) + ", toast: " + ShadowToast.getTextOfLatestToast();
    }

    private Object instaBio(Intent home) throws Exception {
        Activity bio = open(home, "rlInstabio");
        shot(bio, null, "InstaBio-ready");
        tap(bio, "tvCompose");
        EditText field = bio.findViewById(id("edtMain"));
        field.setText("Hi ");
        // Places the cursor after "Hi " so the emoji is inserted at the end.
        field.setSelection(3);
        tap(bio, "llSymbol");
        View emoji = bio.findViewById(id("rlEmoji"));
        waitUntil(bio, 2000, () -> find(emoji, RecyclerView.class, rv -> rv.getChildCount() > 0) != null);
        find(emoji, RecyclerView.class, rv -> rv.getChildCount() > 0).getChildAt(0).performClick();
        shot(bio, null, "InstaBio-compose");
        tap(bio, "ivSAVE");
        tap(bio, "llFavourite");
        shot(bio, null, "InstaBio-favourites");
        return name(bio) + ", composed \"" + field.getText() + "\", toast: " + ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper against real time (the server, downloads and images answer on other threads). */
    private boolean waitUntil(Activity screen, long millis, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time because the answers come from real threads. Each round
        // advances the looper 50 ms and lays out the window so lists bind rows that the condition
        // can count.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle(50);
            layout(screen.getWindow().getDecorView(), app.getResources().getDisplayMetrics());
            // The condition is checked before the deadline, so one that is already true returns at
            // once. On timeout this returns false without failing, and callers ignore the result.
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** The first shown view of the type under root that passes the check. */
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> ok) {
        // Searches depth-first, root first. Only shown views count, so hidden panels and tabs are
        // skipped.
        if (type.isInstance(root) && root.isShown() && ok.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, ok);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls the row into view, as the user does, and taps it. */
    private static void tapRow(RecyclerView rv, int position) {
        // scrollToPosition only requests the scroll. A measure and layout at the list's own size
        // then bind the row, so findViewHolderForAdapterPosition can find it.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    /** A tap on the first view of a row that answers taps. */
    private static void tapInside(View row) {
        // find checks the row itself first, so a clickable row is tapped directly. If nothing in
        // the row has a listener, find returns null and this throws.
        find(row, View.class, View::hasOnClickListeners).performClick();
        idle(100);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; callers send ACTION_DOWN and ACTION_UP as
        // separate events.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void closeAll() {
        for (ActivityController<? extends Activity> c : running) {
            // Controllers already destroyed are skipped; the rest go through pause, stop and
            // destroy.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        running.clear();
        startedBy.clear();
        // Pending starts are dropped so the next job's follow cannot pick one up from this job.
        shadowOf(app).clearNextStartedActivities();
        idle(100);
    }

    private Dialog dialogOf(Activity screen) {
        // Only dialogs shown through a DialogFragment in the support fragment manager are found;
        // anything else ends in the AssertionError.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) return ((DialogFragment) f).getDialog();
        }
        throw new AssertionError("no dialog on " + name(screen));
    }

    private int id(String name) {
        // Ids are looked up by name, so the host needs no R class of the app; an unknown name
        // gives 0.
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
        // For example, the third shot named KeyboardThemes is saved as 03-KeyboardThemes.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file);
    }

    private static void draw(View root, Canvas canvas, DisplayMetrics dm) {
        // A window that was never laid out has width 0 and would draw nothing, so it is laid out
        // to the full display first.
        if (root.getWidth() == 0) layout(root, dm);
        root.draw(canvas);
    }

    private static void layout(View root, DisplayMetrics dm) {
        // EXACTLY specs at the display size make the root fill the whole screen regardless of its
        // own layout parameters.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
    }
}
