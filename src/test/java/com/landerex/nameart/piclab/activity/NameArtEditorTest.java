/*
 * Robolectric tests drive NameArtActivity end to end. Each test builds the editor from an Intent
 * and waits on the main looper for its asynchronous setup. It then fires synthetic touches,
 * clicks, dialog buttons and activity results, and checks the views under stickerContainer against
 * the layerItems list. Layers are matched by view tag: the layer list runs top row first, while
 * container children run back to front. Some tests set static fields of NameArtActivity,
 * MediaUtils or ApiClient and reset them in finally blocks. Helpers measure and lay out
 * RecyclerViews before reading rows, since a list that has not been laid out holds no view
 * holders.
 */
package com.landerex.nameart.piclab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pattern.PatternCategoryFragment;
import app.pattern.PatternFragment;
import app.project.model.Project;
import app.storage.ApiClient;
import app.storage.JsonParser;
import app.ui.exit.EditorExitBottomSheet;
import app.ui.exit.SaveArtBottomSheet;
import app.ui.fragments.TextColorState;
import app.utils.MediaUtils;

import com.landerex.nameart.piclab.stickerview.StickerView;
import com.yourname.pub.camera.R;

import contentserver.ContentServer;
import mediastore.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the name art editor's text layers, layers panel, edit text, save and exit. */
@RunWith(RobolectricTestRunner.class)
public class NameArtEditorTest {

    /**
     * Polls up to 500 times, idling the main looper before each check and sleeping 10 ms after
     * each miss, so both posted callbacks and background threads get to run; after about five
     * seconds of misses it throws an AssertionError naming what was awaited.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The editor as the create job opens it, with the typed name as its first layer. */
    private static NameArtActivity openEditor(String name) throws InterruptedException {
        // The is_create_art flag together with real_txt is the path that makes the typed name the
        // editor's first layer.
        Intent intent = new Intent().putExtra("is_create_art", true).putExtra("real_txt", name);
        NameArtActivity editor = Robolectric.buildActivity(NameArtActivity.class, intent).setup().get();
        // setup() returns before the name layer exists; waiting for one layer row and a non-null
        // text list makes later reads of getTexts().get(0) valid.
        waitFor("name layer", () -> editor.layerItems.size() == 1 && editor.themeInfo.getTexts() != null);
        return editor;
    }

    /**
     * Builds one MotionEvent from coordinate pairs: an xy of length 2n gives n pointers with ids 0
     * to n-1, so (x, y, x + 40, y) is two pointers.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Down time and event time are both the current uptime; the trailing arguments give no
        // meta or button state, precision 1 on both axes, and zero device, edge flags, source and
        // flags.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static File stickerFile(String name) throws Exception {
        // Writes a 64 by 32 opaque green PNG into the app cache directory, replacing any file of
        // the same name; the theme test depends on the name matching its Sticker_Name.
        File file = new File(cacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File cacheDir() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    private static RecyclerView openLayers(NameArtActivity editor) {
        // A click on the layer-open icon shows the panel; the list is then laid out so its rows
        // can be fetched.
        editor.findViewById(R.id.ivLayerOpen).performClick();
        return layout(editor.layerRecyclerView);
    }

    private static RecyclerView layout(RecyclerView rv) {
        // Exact 400 by 800 specs followed by layout make the RecyclerView bind its rows; without
        // this, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 400, 800);
        return rv;
    }

    private static List<String> childTags(NameArtActivity editor) {
        List<String> tags = new ArrayList<>();
        // Tags come out in child order, which is drawing order from back to front; every child
        // must carry a tag or toString throws.
        for (int i = 0; i < editor.stickerContainer.getChildCount(); i++) {
            tags.add(editor.stickerContainer.getChildAt(i).getTag().toString());
        }
        return tags;
    }

    @Test
    public void nameIsATextLayerThatMovesScalesAndRotatesAndStickersAreImageLayers() throws Exception {
        NameArtActivity editor = openEditor("John");
        View text = editor.stickerContainer.getChildAt(0);
        // The view tag is the text followed by a counter, so the first layer for John is John1 and
        // a later one would take the next number.
        assertEquals("John1", text.getTag());
        assertEquals("John", ((TextView) text.findViewById(R.id.normalText)).getText().toString());
        // The row name says the layer kind, TEXT here and IMAGE for stickers.
        assertEquals("TEXT", editor.layerItems.get(0).getName());

        // Touches in the middle of the text: its corners hold the delete and edit icons.
        float x = text.getWidth() / 2f, y = text.getHeight() / 2f;
        // Down then move by (20, 35) shifts the view by exactly that offset, and the touched text
        // becomes selectedTextInfo.
        touch(text, MotionEvent.ACTION_DOWN, x, y);
        touch(text, MotionEvent.ACTION_MOVE, x + 20, y + 35);
        assertEquals(20f, text.getTranslationX(), 0.01f);
        assertEquals(35f, text.getTranslationY(), 0.01f);
        assertEquals(editor.themeInfo.getTexts().get(0), editor.selectedTextInfo);

        // The second pointer goes down at index 1, 40 px right of the first: the pointer vector is
        // (40, 0), with length 40 and angle 0.
        touch(text, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 40, y);
        // Moving the second pointer to 80 px below the first gives the vector (0, 80): a length of
        // 80 over 40 is scale 2, and the angle turns from 0 to 90 degrees.
        touch(text, MotionEvent.ACTION_MOVE, x, y, x, y + 80);
        assertEquals(2f, text.getScaleX(), 0.01f);
        assertEquals(90f, text.getRotation(), 0.01f);

        File sticker = stickerFile("star.png");
        // A sticker result adds a ConstraintLayout holding a StickerView after the text child, and
        // puts an IMAGE row at the top of the list whose text is the file path and whose font
        // field holds the view's tag.
        editor.onChanged(sticker.getPath(), "stickers");
        View image = editor.stickerContainer.getChildAt(1);
        assertTrue(image instanceof ConstraintLayout);
        StickerView stickerView = image.findViewById(R.id.stickerViewLayout);
        assertEquals(1, stickerView.stickers.size());
        assertEquals("IMAGE", editor.layerItems.get(0).getName());
        assertEquals(sticker.getPath(), editor.layerItems.get(0).getText());
        assertEquals(image.getTag(), editor.layerItems.get(0).getFont());

        // A touch on the sticker selects and drags it; its delete corner removes its layer row.
        touch(stickerView, MotionEvent.ACTION_DOWN, 5, 5);
        // A drag from (5, 5) to (25, 15) is an offset of (20, 10); the selected sticker's first
        // corner lands at (20, 10), so it started at the origin.
        touch(stickerView, MotionEvent.ACTION_MOVE, 25, 15);
        float[] corner = stickerView.corners(stickerView.selected);
        assertEquals(20f, corner[0], 0.01f);
        assertEquals(10f, corner[1], 0.01f);
        touch(stickerView, MotionEvent.ACTION_UP, 25, 15);
        // A new down on the moved corner at (20, 10) hits the delete icon, emptying the sticker
        // list and leaving only the TEXT row.
        touch(stickerView, MotionEvent.ACTION_DOWN, 20, 10);
        assertTrue(stickerView.stickers.isEmpty());
        assertEquals(1, editor.layerItems.size());
        assertEquals("TEXT", editor.layerItems.get(0).getName());
    }

    @Test
    public void textTabAddsALayerAndEditTextReplacesItsText() throws Exception {
        NameArtActivity editor = openEditor("John");
        // The text tab opens a dialog for entering a new text.
        editor.findViewById(R.id.linText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with an empty field only shows a toast and adds no layer.
        dialog.findViewById(R.id.btnok).performClick();
        assertEquals(editor.getString(R.string.please_enter_text), ShadowToast.getTextOfLatestToast());
        assertEquals(1, editor.layerItems.size());

        ((EditText) dialog.findViewById(R.id.txtmsg)).setText("Amy");
        // A non-empty text closes the dialog and adds a second layer at row 0; its color field
        // holds the text and its view tag takes the next number, Amy2.
        dialog.findViewById(R.id.btnok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, editor.layerItems.size());
        assertEquals("Amy", editor.layerItems.get(0).getColor());
        assertEquals("Amy2", editor.selectedView.getTag());

        // The edit icon on the selected text starts EditTextActivity with the current text as an
        // extra.
        editor.selectedView.findViewById(R.id.ivChangeText).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditTextActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Amy", edit.getCharSequenceExtra("current_text").toString());

        EditTextActivity editText = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
        EditText field = editText.findViewById(R.id.edtText);
        assertEquals("Amy", field.getText().toString());
        // The field opens with the cursor after the third and last character of Amy.
        assertEquals(3, field.getSelectionStart());
        // Whitespace-only text is rejected with a toast, and the activity stays open.
        field.setText("  ");
        shadowOf(editText).clickMenuItem(R.id.doneEditText);
        assertEquals(editText.getString(R.string.please_enter_text), ShadowToast.getTextOfLatestToast());
        assertFalse(editText.isFinishing());
        // A two-line text is accepted: the activity finishes with result code 101 and a result
        // Intent.
        field.setText("Amy\nLee");
        shadowOf(editText).clickMenuItem(R.id.doneEditText);
        assertTrue(editText.isFinishing());
        assertEquals(101, shadowOf(editText).getResultCode());
        Intent result = shadowOf(editText).getResultIntent();

        // Feeding the result back shows both lines in the view, while the layer row keeps the text
        // with its line break removed.
        shadowOf(editor).receiveResult(edit, 101, result);
        assertEquals("Amy\nLee", ((TextView) editor.selectedView.findViewById(R.id.normalText)).getText().toString());
        assertEquals("AmyLee", editor.layerItems.get(0).getColor());
    }

    @Test
    public void layersPanelReordersLocksAndRemovesLayers() throws Exception {
        NameArtActivity editor = openEditor("John");
        // Two layers now: the rows are [image, John1] and the children are [John1, image].
        editor.onChanged(stickerFile("moon.png").getPath(), "stickers");
        String image = editor.layerItems.get(0).getFont();
        RecyclerView rv = openLayers(editor);
        assertEquals(View.VISIBLE, editor.layerListLayout.getVisibility());
        assertEquals(2, rv.getAdapter().getItemCount());

        // Row 0 is drawn on top: dragging the name to the top brings its view to the front.
        editor.layerAdapter.onMove(1, 0);
        // onMove(1, 0) makes John1 the top row and the front child, reversing the child order;
        // onMove(0, 1) restores both orders.
        assertEquals("John1", editor.layerItems.get(0).getFont());
        assertEquals(List.of(image, "John1"), childTags(editor));
        editor.layerAdapter.onMove(0, 1);
        assertEquals(List.of("John1", image), childTags(editor));

        // The rows were moved, so the list is laid out again before its view holders are read.
        layout(rv);
        // A tap on a row locks it: the text no longer follows the finger, the sticker freezes.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap on row 1, the text, marks that row selected, which is the locked state; a 30 px
        // drag then leaves translationX at 0.
        assertTrue(editor.layerItems.get(1).isSelected());
        View text = editor.stickerContainer.getChildAt(0);
        touch(text, MotionEvent.ACTION_DOWN, text.getWidth() / 2f, text.getHeight() / 2f);
        touch(text, MotionEvent.ACTION_MOVE, text.getWidth() / 2f + 30, text.getHeight() / 2f);
        assertEquals(0f, text.getTranslationX(), 0f);
        // Row 0 is the sticker: one tap turns its StickerView's editable flag off, and a second
        // turns it back on.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        StickerView sticker = editor.stickerContainer.getChildAt(1).findViewById(R.id.stickerViewLayout);
        assertFalse(sticker.editable);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(sticker.editable);

        // The text's delete icon removes the view and its row.
        editor.selectTextByTag("John1");
        // Selecting by tag makes the text the selectedView, so its delete icon can be clicked.
        editor.selectedView.findViewById(R.id.delete_text).performClick();
        assertEquals(List.of(image), childTags(editor));
        assertEquals(1, editor.layerItems.size());
        assertEquals(image, editor.layerItems.get(0).getFont());
    }

    @Test
    public void saveWritesTheCanvasAsAPngAndOpensTheViewerOnIt() throws Exception {
        NameArtActivity editor = openEditor("John");
        // A non-empty value here shows that a save empties the cache.
        NameArtActivity.stickerPathCache = "star0";
        editor.findViewById(R.id.tvSave).performClick();
        // The save sheet is added through the fragment manager, so it appears only after the
        // looper has run.
        waitFor("save sheet", () -> editor.getSupportFragmentManager().findFragmentByTag("saveMyArt") != null);
        SaveArtBottomSheet sheet = (SaveArtBottomSheet) editor.getSupportFragmentManager().findFragmentByTag("saveMyArt");
        // Yes writes the PNG and starts CreationViewerActivity with the file path in img_path.
        sheet.getView().findViewById(R.id.btnYes).performClick();

        Intent viewer = shadowOf(editor).getNextStartedActivity();
        assertEquals(CreationViewerActivity.class.getName(), viewer.getComponent().getClassName());
        File saved = new File(viewer.getStringExtra("img_path"));
        // The file is saved under Download/<app name> in external storage, named IMG_ followed by
        // digits, at 1080 by 1080; the editor then finishes.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/" + editor.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().matches("IMG_\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1080, png.getWidth());
        assertEquals(1080, png.getHeight());
        assertTrue(editor.isFinishing());
        assertEquals("", NameArtActivity.stickerPathCache);

        // Registering MediaStoreProvider under the media store authority lets the viewer's image
        // list find the saved file, giving one image.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        CreationViewerActivity opened = Robolectric.buildActivity(CreationViewerActivity.class, viewer).setup().get();
        assertEquals(1, opened.images.size());
    }

    @Test
    public void backClosesThePanelThenAsksAndLeavesClearingTheCaches() throws Exception {
        NameArtActivity editor = openEditor("John");
        // Set here so the test can see the exit clear it.
        NameArtActivity.bgPathCache = "pattern3";
        // The editor opens with a panel fragment showing, and the first back press closes only
        // that panel.
        assertNotNull(editor.getCurrentFragment());
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.getCurrentFragment());
        assertFalse(editor.isFinishing());

        // With no panel open, back shows EditorExitBottomSheet under the tag
        // BottomSheetDialogFragment once the looper runs.
        editor.onBackPressed();
        waitFor("exit sheet", () -> editor.getSupportFragmentManager().findFragmentByTag("BottomSheetDialogFragment") != null);
        Fragment sheet = editor.getSupportFragmentManager().findFragmentByTag("BottomSheetDialogFragment");
        assertTrue(sheet instanceof EditorExitBottomSheet);
        // Yes finishes the editor and empties bgPathCache.
        sheet.getView().findViewById(R.id.btnYes).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("", NameArtActivity.bgPathCache);
    }

    @Test
    public void templateTextsKeepTheirCaseAndVerticalOrientation() throws Exception {
        // Builds a template by hand: a red background and three texts that share style, color,
        // size and frame but differ in text, orientation and capital flag.
        StringBuilder json = new StringBuilder("{\"bg\":{\"Bg_Name\":\"Null\",\"Bg_Color\":\"#FF0000\"},\"text\":[");
        String[][] texts = {{"jOHN", "Horizontal", "1"}, {"abc", "vertical", "2"}, {"mIxEd", "Horizontal", "0"}};
        for (String[] t : texts) {
            // The identity check t == texts[0] leaves out the comma only before the first entry.
            json.append(t == texts[0] ? "" : ",").append("{\"Text\":\"").append(t[0]).append("\",\"Text_Style\":\"none.ttf\",")
                    .append("\"Text_Color\":\"#00FF00\",\"Text_Size\":100,\"X\":300,\"Y\":200,\"Type\":\"").append(t[1])
                    .append("\",\"Width\":300,\"Height\":100,\"capital\":").append(t[2]).append(",\"letterSpacing\":0.0}");
        }
        // parseTemplate turns the JSON into the Project passed in the bundle, and fonts are looked
        // up in the cache directory.
        Project project = JsonParser.parseTemplate(json.append("]}").toString());
        Bundle bundle = new Bundle();
        bundle.putSerializable("THEME_INFO_TEXT_DATA", project);
        bundle.putString("THEME_INFO_FONT_PATH", cacheDir().getPath());
        Intent intent = new Intent().putExtra("BUNDLE", bundle);
        NameArtActivity editor = Robolectric.buildActivity(NameArtActivity.class, intent).setup().get();
        // The three texts arrive as three children only after setup returns.
        waitFor("template texts", () -> editor.stickerContainer.getChildCount() == 3);

        // Vertical text is one letter per line, joined by the platform line separator.
        String sep = System.getProperty("line.separator");
        // capital 1 turns jOHN into John, capital 2 on vertical abc gives upper-case A, B and C,
        // and capital 0 turns mIxEd into mixed; the layer rows keep the raw text.
        assertEquals("John", normal(editor, 0));
        assertEquals("A" + sep + "B" + sep + "C", normal(editor, 1));
        assertEquals("mixed", normal(editor, 2));
        // The template's #00FF00 text color arrives as opaque ARGB on the vertical text.
        assertEquals(0xFF00FF00, ((TextView) editor.stickerContainer.getChildAt(1).findViewById(R.id.normalText)).getCurrentTextColor());
        // The layer list is reversed: the last text restored is the top row.
        assertEquals("mIxEd", editor.layerItems.get(0).getColor());
    }

    private static void tap(View view) {
        // A down and an up at the view's center, which on a text layer stays clear of the corner
        // icons.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static View child(NameArtActivity editor, String tag) {
        // Finds a layer by its tag anywhere under the container, not by its child index.
        return editor.stickerContainer.findViewWithTag(tag);
    }

    @Test
    public void createArtWithAPreviewLeftFromAnotherScreenStillAddsTheName() throws Exception {
        // A static preview bitmap is left set before the editor opens; the finally block clears it
        // so later tests do not see it.
        MediaUtils.previewBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try {
            // Create-art extras plus isSaveFrom HOME.
            Intent intent = new Intent().putExtra("is_create_art", true).putExtra("real_txt", "John").putExtra("isSaveFrom", "HOME");
            NameArtActivity editor = Robolectric.buildActivity(NameArtActivity.class, intent).setup().get();
            waitFor("name layer", () -> editor.layerItems.size() == 1 && editor.themeInfo.getTexts() != null);
            // Only the name layer is present, and the background options are visible.
            assertEquals(List.of("John1"), childTags(editor));
            assertEquals(View.VISIBLE, editor.bgOptionLayout.getVisibility());
        } finally {
            MediaUtils.previewBitmap = null;
        }
    }

    @Test
    public void tappingATextAfterAReorderOrADeleteSelectsItsOwnStyle() throws Exception {
        NameArtActivity editor = openEditor("John");
        editor.findViewById(R.id.linText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtmsg)).setText("Amy");
        dialog.findViewById(R.id.btnok).performClick();
        // Waits until themeInfo holds both texts before reordering.
        waitFor("second text", () -> editor.themeInfo.getTexts().size() == 2);

        // After the move, Amy2 is behind John1, so child index and text-list index no longer
        // match; tapping John1 must still pick the John text.
        editor.layerAdapter.onMove(1, 0);
        assertEquals(List.of("Amy2", "John1"), childTags(editor));
        tap(child(editor, "John1"));
        assertEquals("John", editor.selectedTextInfo.getText());

        // Deleting John shifts the positions again, and a tap on Amy2 must pick the Amy text.
        editor.selectedView.findViewById(R.id.delete_text).performClick();
        tap(child(editor, "Amy2"));
        assertEquals("Amy", editor.selectedTextInfo.getText());
    }

    @Test
    public void gradientOrPatternPickedBeforeAnyTextIsTappedInAThemeWithStickersChangesNothing() throws Exception {
        // A local ContentServer serves the API, and its URL goes into the nameart.api.url
        // property.
        ContentServer server = ContentServer.start(0);
        System.setProperty("nameart.api.url", server.apiUrl());
        // The static retrofit field is set to null here and again in the finally block, alongside
        // clearing the property.
        ApiClient.retrofit = null;
        try {
            // The file name matches the template's Sticker_Name, and the file sits in the
            // directory given as the sticker path.
            stickerFile("star.png");
            Project project = JsonParser.parseTemplate("{\"bg\":{\"Bg_Name\":\"Null\",\"Bg_Color\":\"#FF0000\"},"
                    + "\"sticker\":[{\"Sticker_Name\":\"star.png\",\"X\":100,\"Y\":100,\"Width\":64,\"Height\":32}],"
                    + "\"text\":[{\"Text\":\"John\",\"Text_Style\":\"none.ttf\",\"Text_Color\":\"#00FF00\",\"Text_Size\":100,"
                    + "\"X\":300,\"Y\":200,\"Type\":\"Horizontal\",\"Width\":300,\"Height\":100,\"capital\":0,\"letterSpacing\":0.0}]}");
            Bundle bundle = new Bundle();
            bundle.putSerializable("THEME_INFO_TEXT_DATA", project);
            bundle.putString("THEME_INFO_FONT_PATH", cacheDir().getPath());
            bundle.putString("THEME_INFO_STICKER_PATH", cacheDir().getPath());
            NameArtActivity editor = Robolectric.buildActivity(NameArtActivity.class, new Intent().putExtra("BUNDLE", bundle)).setup().get();
            // Ready once the sticker and the text are both children and the color panel holds a
            // TextColorState whose view exists.
            waitFor("theme", () -> editor.stickerContainer.getChildCount() == 2 && editor.getCurrentFragment() != null
                    && editor.getCurrentFragment().getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TextColorState && f.getView() != null));
            // No text has been tapped, so nothing is selected.
            assertNull(editor.selectedView);

            TextColorState gradients = (TextColorState) editor.getCurrentFragment().getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof TextColorState).findFirst().get();
            // Picks the gradient at position 1 while nothing is selected.
            layout(gradients.gradientRecycler).findViewHolderForAdapterPosition(1).itemView.performClick();

            editor.findViewById(R.id.linTEPattern).performClick();
            // The pattern tab swaps in a PatternCategoryFragment; its first page must be a
            // PatternFragment with more than one item before any tile can be clicked.
            waitFor("pattern tiles", () -> editor.getCurrentFragment() instanceof PatternCategoryFragment
                    && ((PatternCategoryFragment) editor.getCurrentFragment()).mAdapter != null
                    && ((PatternCategoryFragment) editor.getCurrentFragment()).getPage(0) instanceof PatternFragment
                    && ((PatternFragment) ((PatternCategoryFragment) editor.getCurrentFragment()).getPage(0)).items.size() > 1);
            PatternFragment dots = (PatternFragment) ((PatternCategoryFragment) editor.getCurrentFragment()).getPage(0);
            int tile = 0;
            while (!dots.items.get(tile).getColor().endsWith(".png")) tile++;
            // Clicks the first tile whose color value ends in .png; if the page has no such tile,
            // get throws IndexOutOfBoundsException.
            layout(dots.recyclerView).findViewHolderForAdapterPosition(tile).itemView.performClick();
            // Picking a pattern still leaves no view selected.
            assertNull(editor.selectedView);
        } finally {
            server.stop();
            System.clearProperty("nameart.api.url");
            ApiClient.retrofit = null;
        }
    }

    private static String normal(NameArtActivity editor, int child) {
        // Text layers are FrameLayouts, so this cast fails on a sticker child.
        FrameLayout layer = (FrameLayout) editor.stickerContainer.getChildAt(child);
        return ((TextView) layer.findViewById(R.id.normalText)).getText().toString();
    }
}
