/*
 * Robolectric tests that drive the photo picker, the background-changer editor, its erase screen
 * and the background category list against a local ContentServer whose URL reaches the app through
 * the nameart.api.url system property. setUp and tearDown reset the static state these screens
 * share: the cached Retrofit client, MyApplication's download flag and image list, MediaUtils'
 * selection and the eldeRo download folder. Each test starts from one DCIM photo whose left half
 * is red and right half blue, so flips and cut-outs can be checked by reading one pixel. Work
 * finishes on background threads, so waitFor pumps the paused main looper until a condition holds.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.eldero.editor.EditorState;
import app.network.RetrofitClient;
import app.project.model.ImageData;
import app.storage.FileStorage;
import app.utils.MediaUtils;
import app.utils.PrefsManager;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.landerex.nameart.piclab.eldeRo.Activity.EditImage;
import com.landerex.nameart.piclab.eldeRo.Activity.SuitEditorActivity;
import com.landerex.nameart.piclab.foldergallery.activity.ImageSelectionActivity;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.yourname.pub.camera.R;

import contentserver.ContentServer;
import eldero.fragment.BgSelectFragment;
import eldero.model.BgPayload;
import mediastore.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the gallery picker, the background changer and its erase screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryBgChangerTest {

    /**
     * Started fresh for every test and stopped in tearDown.
     */
    private ContentServer server;
    /**
     * The 40x20 PNG that setUp writes; the picker lists it and the editor opens it.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the URL is known only after start.
        server = ContentServer.start(0);
        // The URL is published before any screen is built, and the cached client is cleared so the
        // next client is created with this test's URL instead of one left from an earlier test.
        System.setProperty("nameart.api.url", server.apiUrl());
        RetrofitClient.retrofit = null;
        // Clears the static download flag so each test starts with it off.
        MyApplication.isDownloading = false;
        // Registers MediaStoreProvider under its authority so content queries made during the test
        // are answered by it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Written under external storage's DCIM/Camera, the folder the picker is expected to list.
        photo = writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.png"));
        MyApplication.getApplication().clearImageCache();
        MediaUtils.selectedIndex = 0;
        // Empties the eldeRo folder so the downloaded-file check in the background test only
        // passes after a download made in that test.
        for (File f : new File(FileStorage.getEldeRoDir()).listFiles()) f.delete();
    }

    @After
    public void tearDown() {
        // Stopping the server, dropping the property and clearing the client keep this test's URL
        // from leaking into the next one.
        server.stop();
        System.clearProperty("nameart.api.url");
        RetrofitClient.retrofit = null;
    }

    /** A 40x20 photo, left half red, right half blue. */
    private static File writePhoto(File file) throws Exception {
        // Creates DCIM/Camera when it is missing, since FileOutputStream does not create folders.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the whole bitmap first; the red rectangle then covers x 0 to 20, so pixel
        // (0,0) is red and, after a horizontal flip, blue.
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 20, 20, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours read back unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (async tasks, network and Glide use other threads). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds; each advances the looper clock 20 ms and sleeps 10 ms of real time,
        // so a condition that never holds fails after roughly ten seconds of sleeping.
        for (int i = 0; i < 1000; i++) {
            // Runs main-looper tasks due within the next 20 ms, which is where results posted from
            // background threads are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // The real sleep gives worker threads time to make progress between checks.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static ImageSelectionActivity openPicker(int slots, String from) throws InterruptedException {
        // NoOfImages sets how many slots must be filled; isFrom decides where the done button
        // leads, SuitEditorActivity for BG_CHANGER or a result for frameEditor.
        Intent intent = new Intent().putExtra("NoOfImages", slots).putExtra("isFrom", from);
        ImageSelectionActivity picker = Robolectric.buildActivity(ImageSelectionActivity.class, intent).setup().get();
        // The album list is filled asynchronously, so the test waits for the adapter and its first
        // row.
        waitFor("the device's photos", () -> picker.imageAlbumAdapter != null && picker.imageAlbumList.getChildCount() > 0);
        return picker;
    }

    private static void pickFirstPhoto(ImageSelectionActivity picker) throws InterruptedException {
        // The grid's first holder appears only after a layout pass, hence the wait before
        // clicking.
        waitFor("the grid", () -> picker.imageAlbumList.findViewHolderForAdapterPosition(0) != null);
        // The click goes to the imageView1 child, which carries the selection listener.
        picker.imageAlbumList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView1).performClick();
        // Runs the work the click posted so the selection and counter are updated before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingAPhotoForTheBackgroundChangerOpensIt() throws Exception {
        ImageSelectionActivity picker = openPicker(1, "BG_CHANGER");
        // One album only, because setUp writes a single photo in a single folder.
        assertEquals(1, picker.albumAdapter.getItemCount());

        // Done with the only slot still empty must give the toast and start nothing.
        picker.doneButton.performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        pickFirstPhoto(picker);
        assertEquals(photo.getAbsolutePath(), picker.selectedPaths.get(0));
        // The counter reads filled slots over total slots.
        assertEquals("1/1", picker.counterText.getText().toString());
        picker.doneButton.performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(SuitEditorActivity.class.getName(), next.getComponent().getClassName());
        // The picker hands its choice on through MyApplication.originalImages, which the
        // background changer reads.
        assertEquals(photo.getAbsolutePath(), MyApplication.originalImages.get(0).imagePath);
    }

    @Test
    public void everySlotMustBeFilledAndTheStripTakesAPickOut() throws Exception {
        // A second photo in the same folder gives the grid two tiles for the two slots.
        writePhoto(new File(photo.getParentFile(), "second.png"));
        ImageSelectionActivity picker = openPicker(2, "frameEditor");
        pickFirstPhoto(picker);
        // With one of two slots filled, done is refused with the same toast and the picker stays
        // open.
        picker.doneButton.performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // tapping the filled slot in the strip empties it again
        waitFor("the strip", () -> picker.imagesList.getChildCount() == 2);
        // A cleared slot holds an empty string rather than being removed, so the strip keeps its
        // two places.
        picker.imagesList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("", picker.selectedPaths.get(0));
        assertEquals("0/2", picker.counterText.getText().toString());

        // The first pick refills slot 0; the second grid tile then fills slot 1.
        pickFirstPhoto(picker);
        waitFor("the grid", () -> picker.imageAlbumList.findViewHolderForAdapterPosition(1) != null);
        picker.imageAlbumList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView1).performClick();
        picker.doneButton.performClick();
        // With every slot filled, the frameEditor path ends the picker with RESULT_OK instead of
        // starting a screen.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, MyApplication.originalImages.size());
    }

    private static SuitEditorActivity startBackgroundChanger(File picked) {
        // The editor reads its photo from MyApplication's original images, so the image is added
        // before the activity is built.
        ImageData image = new ImageData();
        image.setImagePath(picked.getAbsolutePath());
        MyApplication.getApplication().addOriginalImage(image);
        return Robolectric.buildActivity(SuitEditorActivity.class).setup().get();
    }

    private SuitEditorActivity openBackgroundChanger() throws InterruptedException {
        SuitEditorActivity editor = startBackgroundChanger(photo);
        // The cut-out comes back asynchronously; both the flag and the drawn back image must be
        // set before the test goes on.
        waitFor("the cut-out", () -> editor.hasCutout && editor.binding.backImage.getDrawable() != null);
        // Two tabs are the categories served by the ContentServer.
        waitFor("the background categories", () -> editor.binding.overviewPanel.bgTabLayout.getTabCount() == 2);
        return editor;
    }

    @Test
    public void backgroundChangerCutsOutAppliesABackgroundFlipsAndSaves() throws Exception {
        SuitEditorActivity editor = openBackgroundChanger();
        // The cut-out keeps the photo's orientation: pixel (0,0) is still the red half.
        assertEquals(Color.RED, MediaUtils.cachedBitmap.getPixel(0, 0));

        RecyclerView list = editor.findViewById(R.id.rvImages);
        waitFor("the category's backgrounds", () -> list.getAdapter() != null && list.getChildCount() == 2);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The first tap on a row not yet downloaded saves its image into the eldeRo folder and
        // shows btnDownloadedUse; only the second tap applies it.
        row.performClick();
        waitFor("the download", () -> row.findViewById(R.id.btnDownloadedUse).getVisibility() == View.VISIBLE);
        assertTrue(new File(FileStorage.getEldeRoDir(), "9212_Blue_Sky.png").isFile());
        row.performClick();
        // The applied background is drawn on effectImage.
        waitFor("the background", () -> editor.binding.effectImage.getDrawable() != null);

        editor.binding.flipLayout.performClick();
        // The flip mirrors MediaUtils.cachedBitmap itself, so the top-left pixel now comes from
        // the blue half.
        assertEquals(Color.BLUE, MediaUtils.cachedBitmap.getPixel(0, 0));

        // The save item uses an action view, so its click is made on that view rather than through
        // the menu.
        editor.binding.toolbar.getMenu().findItem(R.id.action_save_image).getActionView().performClick();
        // peek leaves the intent in place so the following get can take and check it.
        waitFor("the editor", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(NameArtActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BG_CHANGER", next.getStringExtra("isSaveFrom"));
    }

    /**
     * The toast shown whenever the photo cannot be cut out; two tests check it.
     */
    private static final String CANNOT_CUT = "Selected image not able to cut, Please pick another photo";

    @Test
    public void anUnreadablePhotoClosesTheBackgroundChanger() throws Exception {
        File broken = new File(photo.getParentFile(), "broken.png");
        // Bytes that do not decode as an image make the load fail.
        Files.write(broken.toPath(), "not an image".getBytes());
        SuitEditorActivity editor = startBackgroundChanger(broken);
        waitFor("the screen to close", editor::isFinishing);
        assertEquals(CANNOT_CUT, ShadowToast.getTextOfLatestToast());
        // A failed load leaves loaded null and closes the screen with CANNOT_CUT.
        assertNull(editor.loaded);
    }

    /** Opens the background changer with a segmentation that answers {@code answer}. */
    private SuitEditorActivity openWithSegmentation(Task<MLImageSegmentation> answer) {
        // Capturing AsyncTask runnables keeps the photo load from running before the analyzer is
        // replaced below.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        SuitEditorActivity editor = startBackgroundChanger(photo);
        // Restores the default executor so later AsyncTasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The wait dialog is up because the captured load has not run yet.
        assertTrue(editor.preloadDialog.isShowing());
        // Replacing the analyzer makes the segmentation answer with the given Task instead of
        // running the ML Kit model.
        editor.segmentationAnalyzer = new MLImageSegmentationAnalyzer(null) {
            @Override
            public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
                return answer;
            }
        };
        // The captured loads now run with the replaced analyzer, and idling delivers their results
        // to the main thread.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void aFailedOrEmptySegmentationClosesTheWaitDialog() throws Exception {
        // A Task built with a null result and an exception gives the failed case; with both null
        // it gives the empty case.
        SuitEditorActivity failed = openWithSegmentation(new Task<>(null, new IllegalStateException("analysis failed")));
        assertFalse(failed.preloadDialog.isShowing());
        assertFalse(failed.hasCutout);
        // Both cases must close the dialog and leave hasCutout false; only the failed case is
        // checked for the toast.
        assertEquals(CANNOT_CUT, ShadowToast.getTextOfLatestToast());

        SuitEditorActivity empty = openWithSegmentation(new Task<>(null, null));
        assertFalse(empty.preloadDialog.isShowing());
        assertFalse(empty.hasCutout);
    }

    @Test
    public void aFailedCategoryRequestShowsTheRetryLayout() throws Exception {
        // Starting and stopping a server gives a URL on which nothing listens, so the category
        // request fails.
        ContentServer gone = ContentServer.start(0);
        gone.stop();
        System.setProperty("nameart.api.url", gone.apiUrl());
        RetrofitClient.retrofit = null;
        SuitEditorActivity editor = startBackgroundChanger(photo);
        waitFor("the retry layout", () -> editor.binding.overviewPanel.noInternetLayout.getVisibility() == View.VISIBLE);
        // When the retry layout shows, the progress bar must be hidden.
        assertEquals(View.GONE, editor.binding.overviewPanel.progressBar.getVisibility());

        // a server error on retry shows the retry layout again
        server.route("getMainCategoryID", (query, base) -> {
            throw new IllegalStateException("server error");
        });
        System.setProperty("nameart.api.url", server.apiUrl());
        // Clearing the client again makes the retry use the live server's URL.
        RetrofitClient.retrofit = null;
        editor.binding.overviewPanel.retryButton.performClick();
        // The retry hides the layout at once, before the request is answered.
        assertEquals(View.GONE, editor.binding.overviewPanel.noInternetLayout.getVisibility());
        waitFor("the retry layout again", () -> editor.binding.overviewPanel.noInternetLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, editor.binding.overviewPanel.progressBar.getVisibility());
    }

    @Test
    public void eraseOpensFromTheBackgroundChanger() throws Exception {
        SuitEditorActivity editor = openBackgroundChanger();
        editor.binding.eraseLayout.performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditImage.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Each event is obtained with the current uptime as both down and event time and is recycled
     * once dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One erase stroke across the image's row y (image pixels). */
    private static void eraseStroke(EditImage eraser, int y) {
        // Image coordinates become screen coordinates as translation plus coordinate times zoom;
        // with t.y 10, zoom 2 and row 20 that gives 50, before sizeValue is added to land on row
        // y.
        PointF t = eraser.binding.touchImageView.getTransForm();
        float zoom = eraser.binding.touchImageView.getCurrentZoom();
        View view = eraser.binding.touchImageView;
        float screenY = t.y + y * zoom + eraser.sizeValue;
        touch(view, MotionEvent.ACTION_DOWN, t.x + 5 * zoom, screenY);
        // Moves in steps of 5 from x 5 to 35, so the stroke crosses column 20, where the tests
        // read.
        for (int x = 10; x <= 35; x += 5) touch(view, MotionEvent.ACTION_MOVE, t.x + x * zoom, screenY);
        touch(view, MotionEvent.ACTION_UP, t.x + 35 * zoom, screenY);
    }

    private static EditImage openEraser() {
        // EditImage loads MediaUtils.cachedBitmap, so a 40x40 all-red bitmap is set before the
        // activity is built.
        MediaUtils.cachedBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        MediaUtils.cachedBitmap.eraseColor(Color.RED);
        return Robolectric.buildActivity(EditImage.class).setup().get();
    }

    @Test
    public void eraseUndoRedoAndReturnTheResult() throws Exception {
        EditImage eraser = openEraser();
        eraseStroke(eraser, 20);
        // An erased pixel has alpha 0.
        assertEquals(0, Color.alpha(eraser.editBitmap.getPixel(20, 20)));

        eraser.findViewById(R.id.ImageViewUndo).performClick();
        assertEquals(Color.RED, eraser.editBitmap.getPixel(20, 20));
        eraser.findViewById(R.id.ImageViewRedo).performClick();
        assertEquals(0, Color.alpha(eraser.editBitmap.getPixel(20, 20)));

        // menu_done writes the edited bitmap back into MediaUtils.cachedBitmap and finishes; row 5
        // was never stroked, so it stays red.
        shadowOf(eraser).clickMenuItem(R.id.menu_done);
        assertTrue(eraser.isFinishing());
        assertEquals(0, Color.alpha(MediaUtils.cachedBitmap.getPixel(20, 20)));
        assertEquals(Color.RED, MediaUtils.cachedBitmap.getPixel(20, 5));
    }

    @Test
    public void aNewStrokeDropsTheRedoListAndHistoryKeepsTen() throws Exception {
        EditImage eraser = openEraser();
        eraseStroke(eraser, 5);
        eraser.findViewById(R.id.ImageViewUndo).performClick();
        // A new stroke after an undo drops the redo list, so the redo that follows cannot bring
        // back the row-5 stroke.
        eraseStroke(eraser, 20);
        eraser.findViewById(R.id.ImageViewRedo).performClick();
        assertEquals(Color.RED, eraser.editBitmap.getPixel(20, 5));

        // Ten more strokes make twelve in all, yet only ten are kept; twelve undos then empty the
        // history.
        for (int i = 0; i < 10; i++) eraseStroke(eraser, 35);
        assertEquals(10, eraser.strokePaths.size());
        for (int i = 0; i < 12; i++) eraser.findViewById(R.id.ImageViewUndo).performClick();
        // the oldest stroke was baked into the image, so undo cannot bring row 20 back
        assertEquals(0, Color.alpha(eraser.editBitmap.getPixel(20, 20)));
        // All ten row-35 strokes are still in the history, so undo restores that row.
        assertEquals(Color.RED, eraser.editBitmap.getPixel(20, 35));
    }

    @Test
    public void exifOrientationTurnsThePhoto() throws Exception {
        File jpeg = new File(photo.getParentFile(), "turned.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // ExifInterface writes the orientation tag into the JPEG file itself.
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // A 90-degree orientation swaps the sides: 40x20 becomes 20x40.
        Bitmap turned = SuitEditorActivity.rotateByExif(bitmap, jpeg.getAbsolutePath());
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // The PNG carries no orientation tag, so its width stays 40.
        assertEquals(40, SuitEditorActivity.rotateByExif(bitmap, photo.getAbsolutePath()).getWidth());
    }

    /**
     * Kept so a test can recreate the host activity after openCategory returns.
     */
    private ActivityController<FragmentActivity> categoryHost;

    private RecyclerView openCategory(long cacheAgeHours) throws InterruptedException {
        BgPayload payload = new BgPayload();
        payload.setCategoryId(921);
        // Writes a one-entry list as the cached file BG_921, so a list read from cache has one row
        // and a fresh fetch gives the server's two.
        FileStorage.saveThemeFile(MyApplication.getApplication(), "[{\"Child_Frame_Category_Id\":1,\"FrameCategory_Id\":\"921\","
                + "\"Status\":\"1\",\"Img_name\":\"cached\",\"thumbnail_img\":\"\",\"Img_full_url\":\"\",\"IsHorizontal\":\"0\"}]", "BG_921", "eldeRo");
        // Stores the last-load time cacheAgeHours in the past; for 3 hours that is now minus
        // 10,800,000 ms.
        PrefsManager.getInstance(MyApplication.getApplication()).storeString("921pref_last_load_bg_changer",
                String.valueOf(System.currentTimeMillis() - cacheAgeHours * 3600_000L));
        categoryHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = categoryHost.get();
        // commitNow adds the fragment at once, so its view and list can be looked up right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BgSelectFragment(payload)).commitNow();
        RecyclerView list = host.findViewById(R.id.rvImages);
        waitFor("the list", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void aCategoryListYoungerThanTheCacheAgeIsNotFetchedAgain() throws Exception {
        // MediaUtils.gridSpan serves as the cache age in hours: one hour younger keeps the cached
        // single row, one hour older fetches the server's two.
        assertEquals(1, openCategory(MediaUtils.gridSpan - 1).getAdapter().getItemCount());
        assertEquals(2, openCategory(MediaUtils.gridSpan + 1).getAdapter().getItemCount());
    }

    @Test
    public void aRecreatedCategoryTabKeepsItsCategory() throws Exception {
        assertEquals(1, openCategory(MediaUtils.gridSpan - 1).getAdapter().getItemCount());
        // Recreation rebuilds the activity and its restored fragment, which must again show the
        // cached single row for the same category.
        categoryHost.recreate();
        RecyclerView list = categoryHost.get().findViewById(R.id.rvImages);
        waitFor("the list", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aListWithAnIncompleteEntryIsFetchedOnce() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // The route counts calls and answers with an entry lacking the image fields.
        server.route("getSubFrameList", (query, base) -> {
            requests.incrementAndGet();
            return "{\"status\":true,\"data\":[{\"Child_Frame_Category_Id\":1,\"FrameCategory_Id\":\"921\"}]}";
        });
        BgPayload payload = new BgPayload();
        payload.setCategoryId(921);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BgSelectFragment(payload)).commitNow();
        View noInternet = host.findViewById(R.id.noInternetView);
        waitFor("the no-internet view", () -> noInternet.getVisibility() == View.VISIBLE);
        // The incomplete list shows the no-internet view after exactly one request, without a
        // second fetch.
        assertEquals(1, requests.get());
    }
}
