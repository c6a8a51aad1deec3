/*
 * Robolectric tests for the name-art editor's background, sticker, frame and pattern panels, the
 * material bundle screen, the template list and the UCrop screen, all fed by a ContentServer whose
 * URL reaches ApiClient through the nameart.api.url property. Helpers open a panel by clicking its
 * tab, find the first ViewPager in the panel's view and take the wanted page, then force measure
 * and layout so RecyclerView holders exist before they are tapped. List items are TextLayer
 * objects whose colour string carries a file path or a marker such as DownloadImages, set_default
 * or no_internet, and indexOfColor finds rows by it. Polling uses TextPanelsTest.waitFor.
 */
package app.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.panels.TextPanelsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.editor.adapter.BackgroundAdapter;
import app.editor.adapter.CategoryAdapter;
import app.editor.adapter.ThemeItemAdapter;
import app.frame.FrameCategoryFragment;
import app.frame.FrameFragment;
import app.pattern.PatternCategoryFragment;
import app.pattern.PatternFragment;
import app.project.model.ImageData;
import app.project.model.ResourceInfo;
import app.project.model.TextLayer;
import app.sticker.ui.StickerGalleryFragment;
import app.sticker.ui.StickerListFragment;
import app.storage.ApiClient;
import app.ui.background.BackgroundCategoryFragment;
import app.ui.background.BackgroundFragment;
import app.ui.background.GalleryFragment;
import app.ui.fragment.TemplatesFragment;
import app.utils.MediaUtils;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.CreateArtHomeActivity;
import com.landerex.nameart.piclab.activity.MaterialBgByCatActivity;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.landerex.nameart.piclab.foldergallery.activity.ImageSelectionActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yourname.pub.camera.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Issue 6: the editor's background, sticker and frame panels and the "get more" bundles. */
@RunWith(RobolectricTestRunner.class)
public class BgStickerFramePanelsTest {

    /**
     * Started for each test; one test stops it early to reach the offline path.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
        System.setProperty("nameart.api.url", server.apiUrl());
        // Clearing the cached client makes the next one use this test's URL.
        ApiClient.retrofit = null;
        MyApplication.isDownloading = false;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nameart.api.url");
        // Clears the URL and client so they do not carry into the next test.
        ApiClient.retrofit = null;
    }


    private static NameArtActivity openEditor() {
        // is_create_art and real_txt open the editor in create mode with the text Ann.
        Intent intent = new Intent().putExtra("is_create_art", true).putExtra("real_txt", "Ann");
        return Robolectric.buildActivity(NameArtActivity.class, intent).setup().get();
    }

    /** Opens a panel by its editor tab and waits until its pager holds the given page. */
    private static <T extends Fragment> T openPage(NameArtActivity editor, int tab, int page, Class<T> type) throws InterruptedException {
        // The tab click swaps the editor's current fragment; its pager fills asynchronously, so
        // the wait checks the fragment, its view, the adapter and that the pager holds more
        // children than the page index.
        editor.findViewById(tab).performClick();
        waitFor("panel page", () -> {
            ViewPager pager = editor.getCurrentFragment() == null || editor.getCurrentFragment().getView() == null ? null
                    : findPager(editor.getCurrentFragment().getView());
            return pager != null && pager.getAdapter() != null && pager.getChildCount() > page;
        });
        ViewPager pager = findPager(editor.getCurrentFragment().getView());
        // Asks the pager's adapter for the object of that page, which is then used as a Fragment.
        Object fragment = pager.getAdapter().instantiateItem(pager, page);
        // The page's view may come later than the object, so the caller waits for it before
        // touching its lists.
        waitFor("page view", () -> ((Fragment) fragment).getView() != null);
        return type.cast(fragment);
    }

    private static ViewPager findPager(View root) {
        // Depth-first search in child order; the first ViewPager found wins, and null means none.
        if (root instanceof ViewPager) return (ViewPager) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls the row into view, as the user does, and taps it. */
    private static void tapRow(RecyclerView rv, int position) {
        // After scrolling, an exact measure at the current size and a layout make the holder for
        // the position exist, so it can be clicked.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int indexOfColor(List<TextLayer> items, String part) {
        // Returns the first row whose colour string contains part, or -1 if none does.
        for (int i = 0; i < items.size(); i++) if (items.get(i).getColor().contains(part)) return i;
        return -1;
    }

    @Test
    public void backgroundTapSetsCanvasAndGetMoreRowDownloadsFirst() throws Exception {
        NameArtActivity editor = openEditor();
        BackgroundFragment nature = openPage(editor, R.id.linBg, 1, BackgroundFragment.class);
        waitFor("download row", () -> indexOfColor(nature.items, "DownloadImages") >= 0);
        // Row 0 of a background page is the set_default item.
        assertEquals("set_default", nature.items.get(0).getColor());
        int bundled = indexOfColor(nature.items, "nature_sky.png");
        // Bundled backgrounds follow it, so a match must sit after row 0.
        assertTrue(bundled > 0);

        tapRow(nature.recyclerView, bundled);
        // A tapped background is drawn into canvasImage.
        waitFor("canvas background", () -> editor.canvasImage.getDrawable() != null);

        int more = indexOfColor(nature.items, "DownloadImages");
        // Tapping the DownloadImages row downloads the bundle, which adds nature_sea.png while
        // keeping the bundled nature_sky.png.
        tapRow(nature.recyclerView, more);
        waitFor("downloaded bundle listed", () -> indexOfColor(nature.items, "nature_sea.png") > 0);
        assertTrue(indexOfColor(nature.items, "nature_sky.png") > 0);
        // The download flag is cleared again once the bundle is listed.
        assertFalse(MyApplication.isDownloading);
    }

    @Test
    public void galleryTabsListSavedImagesBehindTheImportTile() throws Exception {
        // The activity is only created, not set up; it serves as the context for the save folders.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // The saved files go in before the editor opens so the gallery pages list them.
        File savedBg = writePng(new File(MediaUtils.getBgImagesDirectory(host), "saved_bg.png"), 40, 40);
        writePng(new File(MediaUtils.getStickerImagesDirectory(host), "saved_sticker.png"), 40, 40);
        NameArtActivity editor = openEditor();

        GalleryFragment backgrounds = openPage(editor, R.id.linBg, 0, GalleryFragment.class);
        // Row 0 is the IMPORT_FROM_GALLERY tile; saved images follow.
        assertEquals("IMPORT_FROM_GALLERY", backgrounds.items.get(0));
        assertEquals(savedBg.getAbsolutePath(), backgrounds.items.get(1));
        tapRow(backgrounds.recyclerView, 1);
        waitFor("saved background on the canvas", () -> editor.canvasImage.getDrawable() != null);
        tapRow(backgrounds.recyclerView, 0);
        // The import tile starts the picker for a result with request code 100.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ImageSelectionActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(100, pick.requestCode);

        StickerGalleryFragment stickers = openPage(editor, R.id.linSticker, 0, StickerGalleryFragment.class);
        int before = editor.stickerContainer.getChildCount();
        // The sticker gallery page's root view is the list itself; row 1 is the saved sticker,
        // which becomes one new child of stickerContainer.
        tapRow((RecyclerView) stickers.getView(), 1);
        assertEquals(before + 1, editor.stickerContainer.getChildCount());
    }

    @Test
    public void photoBackgroundGoesThroughCropAndIsSaved() throws Exception {
        NameArtActivity editor = openEditor();
        BackgroundCategoryFragment panel = openPanel(editor, R.id.linBg, BackgroundCategoryFragment.class);
        // ivAddImage starts the picker for a result.
        panel.getView().findViewById(R.id.ivAddImage).performClick();
        ShadowActivity shadow = shadowOf(editor);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectionActivity.class.getName(), pick.getComponent().getClassName());

        File photo = writePng(new File(editor.getCacheDir(), "photo.png"), 300, 200);
        ImageData picked = new ImageData();
        picked.imagePath = photo.getAbsolutePath();
        // The picker would put its choice in MyApplication's original images, so the test puts the
        // photo there and returns an empty RESULT_OK intent.
        MyApplication.getApplication().addOriginalImage(picked);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent());

        // The editor answers the picker's result by starting the crop screen.
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        // The crop screen finishes with RESULT_OK during setup, so its result intent can be handed
        // back at once.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadow.receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The cropped background is kept in the background folder under the photo's file name.
        assertTrue(new File(MediaUtils.getBgImagesDirectory(editor), "photo.png").exists());
        waitFor("cropped background", () -> editor.canvasImage.getDrawable() != null);
    }

    @Test
    public void stickerTapAddsImageLayer() throws Exception {
        NameArtActivity editor = openEditor();
        StickerListFragment shapes = openPage(editor, R.id.linSticker, 1, StickerListFragment.class);
        int before = editor.stickerContainer.getChildCount();
        // Row 0 of the shapes page is not a sticker, so the first .png row must come after it.
        int sticker = indexOfColor(shapes.imageList, ".png");
        assertTrue(sticker > 0);
        tapRow(shapes.recyclerView, sticker);
        assertEquals(before + 1, editor.stickerContainer.getChildCount());
    }

    @Test
    public void frameTapDrawsFrameOverCanvas() throws Exception {
        NameArtActivity editor = openEditor();
        FrameFragment classic = openPage(editor, R.id.linFrame, 0, FrameFragment.class);
        int frame = indexOfColor(classic.items, ".png");
        assertTrue(frame > 0);
        tapRow(classic.recyclerView, frame);
        // A tapped frame is drawn into frameBgImage over the canvas.
        waitFor("frame drawn", () -> editor.frameBgImage.getDrawable() != null);
    }

    /** Opens the Nature bundles as the "get more" row does; completed[0] takes each DOWNLOAD_COMPLETE's category. */
    private static MaterialBgByCatActivity openNatureBundles(String[] completed) {
        Context context = RuntimeEnvironment.getApplication();
        // Thumbnail is the category title that later comes back as CATEGORY_NAME; name and path
        // are passed as given.
        ResourceInfo nature = new ResourceInfo();
        nature.setThumbnail("Nature");
        nature.setName("881");
        nature.setPath("88");
        Bundle extras = new Bundle();
        extras.putSerializable("THEME_CATEGORY", nature);
        // JSON_FILE_NAME, TYPE and NO_OF_IMAGES_SUFFIX_NAME choose the list file, the kind of
        // bundle and the word after each row's count.
        extras.putString("JSON_FILE_NAME", "bg");
        extras.putString("TYPE", "bg");
        extras.putString("NO_OF_IMAGES_SUFFIX_NAME", "Images");
        // Each DOWNLOAD_COMPLETE broadcast overwrites completed[0] with its category name.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                completed[0] = intent.getStringExtra("CATEGORY_NAME");
            }
        }, new IntentFilter("DOWNLOAD_COMPLETE"));

        // The extras travel inside the intent under the key BUNDLE.
        return Robolectric.buildActivity(MaterialBgByCatActivity.class, new Intent().putExtra("BUNDLE", extras)).setup().get();
    }

    @Test
    public void materialBundlesDownloadUnzipAndTellThePanels() throws Exception {
        String[] completed = new String[1];
        MaterialBgByCatActivity activity = openNatureBundles(completed);
        // Both the data and the laid-out rows must show two bundles before a row is touched.
        waitFor("bundles listed", () -> activity.materials.size() == 2 && activity.recyclerView.getChildCount() == 2);
        // The count is shown with the suffix from the extras, so two images read as 2 Images.
        assertEquals("2 Images", ((TextView) activity.recyclerView.getChildAt(0).findViewById(R.id.tvNoOfImages)).getText().toString());

        activity.recyclerView.getChildAt(0).findViewById(R.id.tvDownload).performClick();
        // A bundle counts as unzipped once its item is marked italic.
        waitFor("bundle unzipped", () -> activity.materials.get(0).isItalic());
        assertEquals("Nature", completed[0]);
        // The unzipped files are listed in the bundle's tags: two here.
        assertEquals(2, activity.materials.get(0).getTags().size());
        assertFalse(MyApplication.isDownloading);
    }

    @Test
    public void downloadRowFollowsStartProgressAndError() throws Exception {
        NameArtActivity editor = openEditor();
        BackgroundFragment nature = openPage(editor, R.id.linBg, 1, BackgroundFragment.class);
        waitFor("download row", () -> indexOfColor(nature.items, "DownloadImages") >= 0);
        int row = indexOfColor(nature.items, "DownloadImages");
        // The row's shadow field holds the bundle key that the download callbacks take.
        String bundle = nature.items.get(row).getShadow();
        BackgroundCategoryFragment panel = (BackgroundCategoryFragment) editor.getCurrentFragment();
        // The tap binds the row's holder; the callbacks below are then called directly instead of
        // coming from a real download.
        tapRow(nature.recyclerView, row);
        BackgroundAdapter.DownloadHolder holder = (BackgroundAdapter.DownloadHolder) nature.recyclerView.findViewHolderForAdapterPosition(row);

        panel.onDownloadStart(bundle);
        panel.onDownloadProgress(bundle, 45);
        // A bundle in progress is marked bold and its row shows the percentage, 45 %.
        assertTrue(nature.items.get(row).isBold());
        assertEquals("45 %", holder.progressPercentText.getText().toString());
        assertEquals(View.VISIBLE, holder.progressLayout.getVisibility());
        // An error clears the bold mark, resets the percentage to 0 % and shows the image count
        // again.
        panel.onDownloadError(bundle);
        assertFalse(nature.items.get(row).isBold());
        assertEquals("0 %", holder.progressPercentText.getText().toString());
        assertEquals(View.VISIBLE, holder.moreCountText.getVisibility());
        assertFalse(MyApplication.isDownloading);
    }

    @Test
    public void unreachableServerFallsBackToBundledAssets() throws Exception {
        // With the server stopped before the editor opens, every request fails.
        server.stop();
        NameArtActivity editor = openEditor();
        FrameFragment first = openPage(editor, R.id.linFrame, 0, FrameFragment.class);
        FrameCategoryFragment panel = (FrameCategoryFragment) editor.getCurrentFragment();
        // The frame panel falls back to its two bundled categories.
        assertEquals(2, panel.frameCategories.size());
        String title = first.themeCategory.getThumbnail();
        // Either bundled category may come first, so both titles are accepted.
        assertTrue(title.equals("Bold") || title.equals("Classic"));
        waitFor("no-internet row", () -> indexOfColor(first.items, "no_internet") > 0);
        // Bundled frames have paths containing the lower-cased title, for Classic the part
        // /classic_.
        assertTrue(indexOfColor(first.items, "/" + title.toLowerCase() + "_") > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropReplacementWritesTheAskedAspect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = writePng(new File(context.getCacheDir(), "wide.png"), 300, 200);
        File output = new File(context.getCacheDir(), "out.jpg");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A 1:1 ratio on a 300x200 source gives the largest square that fits, 200x200.
        UCrop.of(Uri.fromFile(source), Uri.fromFile(output)).withAspectRatio(1, 1).start(host);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();

        // The result points at the output URI the caller asked for.
        assertEquals(Uri.fromFile(output), UCrop.getOutput(shadowOf(crop).getResultIntent()));
        Bitmap written = BitmapFactory.decodeFile(output.getPath());
        assertEquals(200, written.getWidth());
        assertEquals(200, written.getHeight());
    }

    /** Narrows the list (or the pager holding it) to one row's room and scrolls it to keep, so the row at gone is out of view. */
    private static void scrollOut(RecyclerView rv, int keep, int gone) {
        // When the list sits inside a ViewPager, the pager's size is set too.
        View frame = rv.getParent() instanceof ViewPager ? (View) rv.getParent() : rv;
        frame.getLayoutParams().width = 1;
        frame.getLayoutParams().height = 1;
        rv.scrollToPosition(keep);
        // A 1x1 measure and layout leave room only around the kept row, so the row at gone loses
        // its holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getLeft() + 1, rv.getTop() + 1);
        // Confirms that row really has no holder, so a download finishing later cannot update it
        // through a visible row.
        assertNull(rv.findViewHolderForAdapterPosition(gone));
    }

    /** Taps the list's download row, scrolls it out of view and waits for the downloaded item to be listed. */
    private static void downloadOutOfView(String what, RecyclerView rv, List<TextLayer> items, String downloaded) throws Exception {
        // The download row must come after row 0 on these lists.
        waitFor(what + " download row", () -> indexOfColor(items, "DownloadImages") > 0);
        int row = indexOfColor(items, "DownloadImages");
        tapRow(rv, row);
        scrollOut(rv, 0, row);
        // The downloaded file must still be listed although its row was out of view when the
        // download ended.
        waitFor("downloaded " + what + " listed", () -> indexOfColor(items, downloaded) > 0);
    }

    @Test
    public void downloadsFinishingWithTheirRowOutOfViewAreUnpackedAndListed() throws Exception {
        NameArtActivity editor = openEditor();
        FrameFragment classic = openPage(editor, R.id.linFrame, 0, FrameFragment.class);
        // The same check runs for frames, stickers, backgrounds and patterns in turn.
        downloadOutOfView("frames", classic.recyclerView, classic.items, "classic_white.png");
        StickerListFragment shapes = openPage(editor, R.id.linSticker, 1, StickerListFragment.class);
        downloadOutOfView("stickers", shapes.recyclerView, shapes.imageList, "shapes_orange_square.png");
        BackgroundFragment nature = openPage(editor, R.id.linBg, 1, BackgroundFragment.class);
        downloadOutOfView("backgrounds", nature.recyclerView, nature.items, "nature_sea.png");

        PatternCategoryFragment patterns = openPanel(editor, R.id.linTEPattern, PatternCategoryFragment.class);
        // Pattern pages are reached through the panel's own adapter once two categories are
        // loaded.
        waitFor("pattern pages", () -> patterns.mAdapter != null && patterns.mCategories.size() == 2);
        PatternFragment dots = (PatternFragment) patterns.getPage(0);
        waitFor("pattern page", () -> dots.getView() != null);
        downloadOutOfView("patterns", dots.recyclerView, dots.items, "dots_sea.png");
        // After four downloads the download flag must be off again.
        assertFalse(MyApplication.isDownloading);
    }

    @Test
    public void materialBundleFinishingOutOfViewIsUnzippedAndAnnounced() throws Exception {
        String[] completed = new String[1];
        MaterialBgByCatActivity activity = openNatureBundles(completed);
        waitFor("bundles listed", () -> activity.materials.size() == 2 && activity.recyclerView.getChildCount() == 2);
        activity.recyclerView.getChildAt(0).findViewById(R.id.tvDownload).performClick();
        // Keeping row 1 in view puts the downloading row 0 out of view.
        scrollOut(activity.recyclerView, 1, 0);
        // Unzipping still fills the tags with two files, and the broadcast still names Nature.
        waitFor("bundle unzipped", () -> activity.materials.get(0).getTags() != null && activity.materials.get(0).getTags().size() == 2);
        assertEquals("Nature", completed[0]);
    }

    @Test
    public void materialListBodyThatIsNotJsonShowsTheNoInternetView() throws Exception {
        // An HTML body that is not JSON must lead to the no-internet view, not a crash.
        server.route("getFullscreenTheme", (query, base) -> "<html>busy</html>");
        MaterialBgByCatActivity activity = openNatureBundles(new String[1]);
        waitFor("no-internet view", () -> activity.noInternetLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void categoryPanelsRebuildTheirPagersWhenTheirViewIsRecreated() throws Exception {
        NameArtActivity editor = openEditor();
        BackgroundCategoryFragment bg = openPanel(editor, R.id.linBg, BackgroundCategoryFragment.class);
        // The pager must be built once before the view is torn down.
        waitFor("background pages", () -> bg.viewPager.getAdapter() != null);
        recreateView(editor, bg);
        // After the view is recreated, the pager and its three tabs must be built again on the new
        // view.
        waitFor("background pages again", () -> bg.viewPager.getAdapter() != null && bg.tabLayout.getTabCount() == 3);
        // A page taken from the rebuilt pager has a view, so the new pager's pages are attached.
        assertTrue(bg.getPageFragment(1).getView() != null);

        PatternCategoryFragment patterns = openPanel(editor, R.id.linTEPattern, PatternCategoryFragment.class);
        waitFor("pattern pages", () -> patterns.viewpager_pattern.getAdapter() != null);
        recreateView(editor, patterns);
        // The pattern panel must also rebuild its two tabs.
        waitFor("pattern pages again", () -> patterns.viewpager_pattern.getAdapter() != null && patterns.tabLayout_pattern.getTabCount() == 2);
        assertTrue(patterns.getPage(0).getView() != null);
    }

    /** Destroys and recreates the panel's view while the panel itself lives on. */
    private static void recreateView(NameArtActivity editor, Fragment panel) {
        FragmentManager fm = editor.getSupportFragmentManager();
        // Detach and attach, each committed at once, destroy and recreate the fragment's view
        // while the fragment instance stays added.
        fm.beginTransaction().detach(panel).commitNow();
        fm.beginTransaction().attach(panel).commitNow();
    }

    @Test
    public void downloadRowReboundAfterItsDownloadFailedShowsTheCountAgain() throws Exception {
        NameArtActivity editor = openEditor();
        BackgroundFragment nature = openPage(editor, R.id.linBg, 1, BackgroundFragment.class);
        waitFor("download row", () -> indexOfColor(nature.items, "DownloadImages") >= 0);
        int row = indexOfColor(nature.items, "DownloadImages");
        String bundle = nature.items.get(row).getShadow();
        BackgroundCategoryFragment panel = (BackgroundCategoryFragment) editor.getCurrentFragment();
        // layOut gives the holder bound to the row before the download starts.
        BackgroundAdapter.DownloadHolder holder = (BackgroundAdapter.DownloadHolder) layOut(nature.recyclerView, row);
        panel.onDownloadStart(bundle);
        assertEquals(View.VISIBLE, holder.progressLayout.getVisibility());

        // A tap on a background refreshes the pages; the error arrives before the next layout.
        panel.notifyPagesShown();
        // The error comes after notifyPagesShown and before the next layout rebinds the holder.
        panel.onDownloadError(bundle);
        // The rebound holder must show the error state: progress hidden and the count visible.
        holder = (BackgroundAdapter.DownloadHolder) layOut(nature.recyclerView, row);
        assertEquals(View.GONE, holder.progressLayout.getVisibility());
        assertEquals(View.VISIBLE, holder.moreCountText.getVisibility());
    }

    /** Lays the list out and returns the row's holder. */
    private static RecyclerView.ViewHolder layOut(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Width and height are at least 4000 and 200 pixels, so an unmeasured list of width 0 is
        // laid out 4000 wide and the row fits in view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(Math.max(rv.getWidth(), 4000), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(rv.getHeight(), 200), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getLeft() + Math.max(rv.getWidth(), 4000), rv.getTop() + Math.max(rv.getHeight(), 200));
        return rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void templateDownloadMarksOnlyItsOwnTilesAndEachThemeOpensWithItsOwnFiles() throws Exception {
        // Love also lists Birthday's second template, as its first tile.
        server.route("getFullscreenTheme", (query, base) -> "302".equals(query.get("Cat_Id"))
                ? withFirst(server.listItems("83", "302", base), server.listItems("83", "301", base), 1)
                : server.listItems(query.get("Application_Id"), query.get("Cat_Id"), base));
        CreateArtHomeActivity home = Robolectric.buildActivity(CreateArtHomeActivity.class).setup().get();
        TemplatesFragment templates = home.getThemeFragment();
        // layOutScreen runs on each poll so the rows are laid out until three groups exist and the
        // third row has a holder.
        waitFor("template rows", () -> layOutScreen(home.getWindow().getDecorView()) && templates.themeGroups.size() == 3
                && templates.recyclerView.findViewHolderForAdapterPosition(2) != null);
        // Each category row holds its own list of template tiles.
        RecyclerView birthday = ((CategoryAdapter.CategoryViewHolder) templates.recyclerView.findViewHolderForAdapterPosition(1)).itemsRecycler;
        // The wish and party items are the first and second templates of group 1; their italic
        // flag marks a finished download.
        TextLayer wish = templates.themeGroups.get(1).getTextItems().get(0);
        TextLayer party = templates.themeGroups.get(1).getTextItems().get(1);

        // Tapping tile 1 downloads only its template; tile 0 keeps its download icon and its item
        // is not marked.
        tile(birthday, 1).itemView.performClick();
        waitFor("party downloaded", () -> party.isItalic() && !MyApplication.isTemplateDownloading);
        assertEquals(View.VISIBLE, tile(birthday, 0).downloadIcon.getVisibility());
        assertFalse(wish.isItalic());

        // Each tile is downloaded by its own tap; isTemplateDownloading must be off before the
        // next tap.
        tile(birthday, 0).itemView.performClick();
        waitFor("wish downloaded", () -> wish.isItalic() && !MyApplication.isTemplateDownloading);
        tile(birthday, 1).itemView.performClick();
        // Once downloaded, a tap opens the theme; its BUNDLE extra gives the background path.
        File partyBg = new File(shadowOf(home).getNextStartedActivity().getBundleExtra("BUNDLE").getString("THEME_INFO_BG_PATH"));
        // Deleting the party theme's folder must not touch wish's files.
        deleteTree(partyBg.getParentFile());
        tile(birthday, 0).itemView.performClick();
        // Wish still opens with its own bg.png.
        assertTrue(shadowOf(home).getNextStartedActivity().getBundleExtra("BUNDLE").getString("THEME_INFO_BG_PATH").endsWith("bg.png"));
        tile(birthday, 1).itemView.performClick();
        // Party's files are gone, so it opens with no background path.
        assertNull(shadowOf(home).getNextStartedActivity().getBundleExtra("BUNDLE").getString("THEME_INFO_BG_PATH"));
    }

    /** The listing with the index-th item of another listing put first. */
    private static String withFirst(String listing, String other, int index) {
        try {
            // Takes the item at index from the other listing's data array.
            JSONObject extra = new JSONObject(other).getJSONArray("data").getJSONObject(index);
            // Splices it as text right after the data array opens, so it becomes the first item;
            // the listing must contain exactly that text.
            return listing.replace("\"data\":[", "\"data\":[" + extra + ",");
        } catch (Exception e) {
            // Parse errors are rethrown unchecked so the helper can be used inside the route
            // lambda.
            throw new IllegalStateException(e);
        }
    }

    private static boolean layOutScreen(View root) {
        // Measures and lays out the root at 1080x1920 exactly; returning true lets it be chained
        // with && inside a waitFor condition.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return true;
    }

    private static ThemeItemAdapter.ThemeItemViewHolder tile(RecyclerView row, int position) throws InterruptedException {
        // The whole screen is laid out on each poll, because nested tile lists get holders only
        // after a layout pass.
        waitFor("tile", () -> layOutScreen(row.getRootView()) && row.findViewHolderForAdapterPosition(position) != null);
        return (ThemeItemAdapter.ThemeItemViewHolder) row.findViewHolderForAdapterPosition(position);
    }

    private static void deleteTree(File file) {
        // Children are deleted first, since File.delete does not remove a folder that still has
        // entries; listFiles returns null for a plain file.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    private static <T extends Fragment> T openPanel(NameArtActivity editor, int tab, Class<T> type) throws InterruptedException {
        editor.findViewById(tab).performClick();
        // The panel appears as the current fragment after the tab click, possibly on a later
        // looper turn.
        waitFor("panel", () -> type.isInstance(editor.getCurrentFragment()));
        return type.cast(editor.getCurrentFragment());
    }

    private static File writePng(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filled with one opaque colour, so the image decodes at exactly the given size.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
