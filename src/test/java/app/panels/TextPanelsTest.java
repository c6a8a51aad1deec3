/*
 * Exercises the text-layer editing panels of NameArtActivity under Robolectric. Each test opens
 * the editor with "Ann" as its text, waits for the text layer, and usually taps it to select it.
 * It then opens one tab's panel, drives that panel's controls and checks the result on the layer's
 * TextView or on static editor fields. A ContentServer started for each test supplies the
 * downloadable fonts and patterns, and its URL reaches the app through the "nameart.api.url"
 * system property. Background work is awaited by polling the main looper.
 */
package app.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.FontAdapter;
import app.pattern.PatternCategoryFragment;
import app.pattern.PatternFragment;
import app.project.model.TextLayer;
import app.shadow.ShadowFragment;
import app.storage.ApiClient;
import app.ui.fragments.ColorCategoryFragment;
import app.ui.fragments.FontStyleFragment;
import app.ui.fragments.TextColorFragment;
import app.ui.fragments.TextColorState;

import com.artapp.base.main.fragment.threed.ThreeDFragment;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.landerex.nameart.piclab.colorpickerview.ColorPickerView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.yourname.pub.camera.R;

import contentserver.ContentServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the text layer's colour, gradient, font, shadow, 3D and pattern panels. */
@RunWith(RobolectricTestRunner.class)
public class TextPanelsTest {

    /**
     * Created anew in startServer and stopped in stopServer, so no test sees another test's
     * server.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
        // The property is set before any activity is built, so the first network call in a test
        // reads this server's address.
        System.setProperty("nameart.api.url", server.apiUrl());
        // The static retrofit field would otherwise keep the value left by an earlier test, which
        // pointed at a server that has since stopped.
        ApiClient.retrofit = null;
        // These statics survive between tests in the same JVM; later asserts expect exactly -1 and
        // false as their starting values.
        MyApplication.isDownloading = false;
        NameArtActivity.lastSelectedIndex = -1;
        NameArtActivity.lastSelectedLayer = -1;
    }

    @After
    public void stopServer() {
        // The teardown mirrors the setup so that a failing test still leaves no property or cached
        // client behind.
        server.stop();
        System.clearProperty("nameart.api.url");
        ApiClient.retrofit = null;
    }

    /** Runs the main looper until the condition holds (network and Glide work on other threads). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Allows at most 1000 rounds with a 10 ms sleep each, about ten seconds of sleeping,
        // before the AssertionError naming the awaited thing.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs main-thread work that other threads posted, such as callbacks from
            // network or Glide work, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The editor with its new text layer selected by a tap. */
    private static NameArtActivity openEditor() throws InterruptedException {
        NameArtActivity editor = openEditorUnselected();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point with the same time count as a tap at (5,5) inside the
        // layer; the assert below requires that this selects it.
        editor.selectedView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        editor.selectedView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotNull(editor.selectedTextInfo);
        return editor;
    }

    private static NameArtActivity openEditorUnselected() throws InterruptedException {
        Intent intent = new Intent().putExtra("is_create_art", true).putExtra("real_txt", "Ann");
        // setup() takes the activity through create, start and resume; the extras ask for a new
        // art piece showing "Ann".
        NameArtActivity editor = Robolectric.buildActivity(NameArtActivity.class, intent).setup().get();
        waitFor("text layer", () -> editor.selectedView != null);
        return editor;
    }

    private static <T extends Fragment> T openPanel(NameArtActivity editor, int tab, Class<T> type) throws InterruptedException {
        editor.findViewById(tab).performClick();
        // Waiting only for the fragment type isn't enough, because its view can still be null
        // right after the tab click.
        waitFor("panel", () -> type.isInstance(editor.getCurrentFragment()) && editor.getCurrentFragment().getView() != null);
        return type.cast(editor.getCurrentFragment());
    }

    private static <T extends Fragment> T page(Fragment panel, Class<T> type) throws InterruptedException {
        // Waits for a child page that has a view, then returns the first child of that type. The
        // panel's pager may hold several pages, so it is searched by class.
        waitFor("page", () -> panel.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(panel.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Scrolls the row into view, so it keeps its holder through later layout passes, and taps it. */
    private static void tapRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // If scrolling left the row unbound, a manual 4000 by 200 layout is wide enough to bind
        // it. The position must exist, or the click below throws a NullPointerException.
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 4000, 200);
        }
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int indexOfColor(List<TextLayer> items, String part) {
        // Matches by substring on getColor and returns the first hit, or -1. For example
        // "DejaVuSerif-Italic.ttf" doesn't match "DejaVuSerifCondensed-Italic.ttf".
        for (int i = 0; i < items.size(); i++) if (items.get(i).getColor().contains(part)) return i;
        return -1;
    }

    private static TextView normalText(NameArtActivity editor) {
        return editor.selectedView.findViewById(R.id.normalText);
    }

    @Test
    public void colourTabSetsColourAndGradientTabSetsGradient() throws Exception {
        NameArtActivity editor = openEditor();
        ColorCategoryFragment panel = openPanel(editor, R.id.linTEColor, ColorCategoryFragment.class);
        TextColorFragment colours = page(panel, TextColorFragment.class);
        TextColorState gradients = page(panel, TextColorState.class);
        // Row 4 is expected to give entry 3 of allcolors, so the colour list is one row ahead of
        // the array.
        int red = editor.getResources().getIntArray(R.array.allcolors)[3];

        tapRow(colours.colorRecycler, 4);
        assertEquals(red, normalText(editor).getCurrentTextColor());
        assertEquals(4, NameArtActivity.lastSelectedIndex);

        tapRow(gradients.gradientRecycler, 1);
        // A gradient tap sets lastSelectedLayer and resets lastSelectedIndex to -1, and a later
        // colour tap does the reverse, so only one of the two ever holds a selection.
        assertTrue(normalText(editor).getPaint().getShader() instanceof LinearGradient);
        assertEquals(1, NameArtActivity.lastSelectedLayer);
        assertEquals(-1, NameArtActivity.lastSelectedIndex);

        tapRow(colours.colorRecycler, 2);
        assertEquals(2, NameArtActivity.lastSelectedIndex);
        assertEquals(-1, NameArtActivity.lastSelectedLayer);
    }

    @Test
    public void fontTabListsBundledFontsAndAppliesOne() throws Exception {
        NameArtActivity editor = openEditor();
        FontStyleFragment panel = openPanel(editor, R.id.linTEFont, FontStyleFragment.class);
        int font = indexOfColor(panel.fontStyles, "DejaVuSerif-Italic.ttf");
        assertTrue(font >= 0);
        // Exactly three bundled .ttf rows exist before any download.
        assertEquals(3, panel.fontStyles.stream().filter(f -> f.getColor().endsWith(".ttf")).count());

        tapRow(panel.fontRecyclerView, font);
        // bgPathCache holds the font path followed by the row number; a font at row 5 would give
        // its path with "5" appended.
        assertEquals(panel.fontStyles.get(font).getColor() + font, NameArtActivity.bgPathCache);
        assertNotNull(normalText(editor).getTypeface());
    }

    @Test
    public void fontDownloadRowFetchesTheServerBundles() throws Exception {
        NameArtActivity editor = openEditor();
        FontStyleFragment panel = openPanel(editor, R.id.linTEFont, FontStyleFragment.class);
        // The download row is added only once the server's reply arrives, so its index is looked
        // up after waiting.
        waitFor("download row", () -> indexOfColor(panel.fontStyles, "DownloadImages") >= 0);
        int row = indexOfColor(panel.fontStyles, "DownloadImages");
        // Lays the list out directly so that every row, the download row included, has a bound
        // holder to inspect.
        panel.fontRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        panel.fontRecyclerView.layout(0, 0, 4000, 200);
        FontAdapter.FontDownloadHolder holder = (FontAdapter.FontDownloadHolder) panel.fontRecyclerView.findViewHolderForAdapterPosition(row);
        // The trailing space is part of the label, and 2 matches the two fonts the download adds.
        assertEquals("Get More 2 ", holder.moreCountText.getText().toString());

        // The bundle key used by the progress callbacks is read from the first child's getShadow
        // value.
        String bundle = panel.fontStyles.get(row).getChildren().get(0).getShadow();
        // The progress and error callbacks are called directly here to check the holder's views
        // without a real transfer: 42 shows as "42 %", and an error restores the count label and
        // clears the downloading flag.
        panel.onDownloadProgress(bundle, 42);
        assertEquals("42 %", holder.percentText.getText().toString());
        assertEquals(View.VISIBLE, holder.progressLayout.getVisibility());
        panel.onDownloadError(bundle);
        assertEquals(View.VISIBLE, holder.moreCountText.getVisibility());
        assertFalse(MyApplication.isDownloading);

        // A real click on the row starts the download; once it finishes, the two new fonts replace
        // the download row.
        holder.itemView.performClick();
        waitFor("downloaded fonts listed", () -> indexOfColor(panel.fontStyles, "DejaVuSerifCondensed-Italic.ttf") >= 0
                && indexOfColor(panel.fontStyles, "DejaVuSansMono-BoldOblique.ttf") >= 0);
        assertEquals(-1, indexOfColor(panel.fontStyles, "DownloadImages"));
        assertFalse(MyApplication.isDownloading);
        int downloaded = indexOfColor(panel.fontStyles, "DejaVuSansMono-BoldOblique.ttf");
        tapRow(panel.fontRecyclerView, downloaded);
        assertEquals(panel.fontStyles.get(downloaded).getColor() + downloaded, NameArtActivity.bgPathCache);
    }

    @Test
    public void shadowSlidersAndColourBarReachTheText() throws Exception {
        NameArtActivity editor = openEditor();
        ShadowFragment panel = openPanel(editor, R.id.linTEShadow, ShadowFragment.class);
        View root = panel.getView();
        TextView text = normalText(editor);

        ((SeekBar) root.findViewById(R.id.seekBarXGlow)).setProgress(7);
        // X progress 7 gives dx 7 and leaves dy at 0. Y progress 4 then gives dy -4.
        assertEquals(7f, text.getShadowDx(), 0f);
        assertEquals(0f, text.getShadowDy(), 0f);
        ((SeekBar) root.findViewById(R.id.seekBarYGlow)).setProgress(4);
        assertEquals(-4f, text.getShadowDy(), 0f);
        ((SeekBar) root.findViewById(R.id.seekBarOffset)).setProgress(8);
        // After offset progress 8 the test expects dx -3 and glowAlpha 8.
        assertEquals(-3f, text.getShadowDx(), 0f);
        assertEquals(5 + 3, editor.selectedTextInfo.getGlowAlpha());
        ((SeekBar) root.findViewById(R.id.seekBarNeon)).setProgress(12);
        assertEquals(12f, text.getShadowRadius(), 0f);

        root.findViewById(R.id.selectedColor).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.linColorPickerSeekbar).getVisibility());
        ColorSeekBar bar = root.findViewById(R.id.colorSeekBar);
        // Bar position 100 gives white for both the stored colour and the shadow colour, and the
        // raw position 100 is kept as highlightColor.
        bar.setColorBarPosition(100);
        assertEquals(0xFFFFFFFF, editor.selectedTextInfo.getColor());
        assertEquals(100, editor.selectedTextInfo.getHighlightColor());
        assertEquals(0xFFFFFFFF, text.getShadowColor());

        panel.showShadowPanel();
        ((Switch) root.findViewById(R.id.switchShadow)).setChecked(true);
        assertTrue(editor.selectedTextInfo.isItalic());
        assertEquals(View.VISIBLE, root.findViewById(R.id.linShadowEnabledOptions).getVisibility());
        ((SeekBar) root.findViewById(R.id.seekBarShadowOpacity)).setProgress(40);
        assertEquals(40, editor.selectedTextInfo.getAlpha());
        ((SeekBar) root.findViewById(R.id.seekBarShadowGap)).setProgress(150);
        // The gap label echoes the raw progress, 150.
        assertEquals("150", ((TextView) root.findViewById(R.id.tvSeekBarShadowGap)).getText().toString());
    }

    @Test
    public void shadowColourPickedOnTheWheelStaysWhenThePickerReopens() throws Exception {
        NameArtActivity editor = openEditor();
        ShadowFragment panel = openPanel(editor, R.id.linTEShadow, ShadowFragment.class);
        View root = panel.getView();
        root.findViewById(R.id.selectedColor).performClick();
        ColorPickerView wheel = root.findViewById(R.id.shadowColorPickerView);
        // The wheel is given a 200 by 200 size so that a touch has a defined spot on it.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 200);
        long now = SystemClock.uptimeMillis();
        // The point (200, 100) lies at the middle of the right edge. The test expects it to give
        // pure red once the alpha byte is forced to FF.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        int picked = editor.selectedTextInfo.getColor();
        assertEquals(0xFFFF0000, picked | 0xFF000000);

        // Going back must hide the picker. Opening it again must keep the picked colour rather
        // than reset it.
        editor.handleEditorBack();
        assertFalse(panel.isColorPickerVisible());
        root.findViewById(R.id.selectedColor).performClick();
        assertTrue(panel.isColorPickerVisible());
        assertEquals(picked, editor.selectedTextInfo.getColor());
    }

    /** Sends the text layer a touch of the fingers given as id, x pairs (all at y 5). */
    private static void touch(View view, int action, int... idsAndXs) {
        // Values come in id, x pairs, so an odd last value is dropped by the integer division.
        int n = idsAndXs.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = idsAndXs[2 * i];
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = idsAndXs[2 * i + 1];
            places[i].y = 5;
            places[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // All pointers go in one event from the touchscreen, with pressure 1, y 5 and precision 1
        // on both axes.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, ids, places, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void pinchGoesOnWhenOneOfThreeFingersLifts() throws Exception {
        NameArtActivity editor = openEditor();
        View layer = editor.selectedView;
        int shift = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(layer, MotionEvent.ACTION_DOWN, 0, 10);
        // The pointer index sits in the action's high bits, so index 1 shifted left by
        // ACTION_POINTER_INDEX_SHIFT marks finger 1 as the one going down.
        touch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << shift), 0, 10, 1, 20);
        touch(layer, MotionEvent.ACTION_POINTER_DOWN | (2 << shift), 0, 10, 1, 20, 2, 30);
        // Finger 1 lifts while 0 and 2, which are 20 px apart at x 10 and 30, stay down. The
        // following move lists only those two ids.
        touch(layer, MotionEvent.ACTION_POINTER_UP | (1 << shift), 0, 10, 1, 20, 2, 30);
        // Fingers 0 and 2 spread from 20 px apart to 60 px apart: the text grows three times.
        touch(layer, MotionEvent.ACTION_MOVE, 0, 0, 2, 60);
        assertEquals(3f, layer.getScaleX(), 0.001f);
        assertEquals(3f, layer.getScaleY(), 0.001f);
    }

    @Test
    public void shadowTabWithoutTextShowsTheMessage() throws Exception {
        NameArtActivity editor = openEditorUnselected();
        // No tap comes first here, so no layer is selected.
        editor.findViewById(R.id.linTEShadow).performClick();
        // Idling shows the toast and lets any fragment transaction run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.getCurrentFragment() instanceof ShadowFragment);
        assertEquals("Click on Text for Shadow", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeDBarsTurnTheText() throws Exception {
        NameArtActivity editor = openEditor();
        ThreeDFragment panel = openPanel(editor, R.id.linTE3D, ThreeDFragment.class);
        ((SeekBar) panel.getView().findViewById(R.id.seekBarRotateX)).setProgress(80);
        ((SeekBar) panel.getView().findViewById(R.id.seekBarRotateY)).setProgress(20);
        // The turn is applied to the layer's inner constraintRootView, not to the layer view that
        // the pinch test scales.
        View turned = editor.selectedView.findViewById(R.id.constraintRootView);
        // X progress 80 is expected to give 30 degrees, and Y progress 20 to give -30 degrees.
        assertEquals(30f, turned.getRotationX(), 0f);
        assertEquals(-30f, turned.getRotationY(), 0f);
    }

    @Test
    public void patternFillsTextAndGetMoreDownloads() throws Exception {
        NameArtActivity editor = openEditor();
        PatternCategoryFragment panel = openPanel(editor, R.id.linTEPattern, PatternCategoryFragment.class);
        // The server lists two pattern categories, and the first one's thumbnail field holds
        // "Dots".
        waitFor("categories", () -> panel.mCategories.size() == 2 && panel.mAdapter != null);
        assertEquals("Dots", panel.mCategories.get(0).getThumbnail());
        PatternFragment dots = (PatternFragment) panel.getPage(0);
        // An index above 0 means at least one pattern tile comes before the download tile.
        waitFor("download tile", () -> dots.getView() != null && indexOfColor(dots.items, "DownloadImages") > 0);
        int pattern = indexOfColor(dots.items, "dots_2.png");
        assertTrue(pattern > 0);

        tapRow(dots.recyclerView, pattern);
        // Filling the text with a pattern puts a BitmapShader on the paint, unlike the
        // LinearGradient used for gradients.
        assertTrue(normalText(editor).getPaint().getShader() instanceof BitmapShader);

        tapRow(dots.recyclerView, indexOfColor(dots.items, "DownloadImages"));
        waitFor("downloaded patterns listed", () -> indexOfColor(dots.items, "dots_sea.png") > 0);
        // After the download, the new patterns are listed, the last item carries the "MORE_ITEMS"
        // marker, and the downloading flag is cleared.
        assertEquals("MORE_ITEMS", dots.items.get(dots.items.size() - 1).getColor());
        assertFalse(MyApplication.isDownloading);
    }
}
