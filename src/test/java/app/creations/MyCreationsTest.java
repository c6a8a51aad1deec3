/*
 * Robolectric tests of the my-creations grid and the creation viewer. They register a
 * MediaStoreProvider under its authority, write small PNGs into the app's save folder on external
 * storage and then drive the activities through clicks, the back button and dialogs. Start intents
 * and toasts are read from Robolectric shadows, and media-store URIs are turned back into file
 * paths with a DATA query. Several tests open the grid first, since it fills the static
 * MyCreationActivity.creationUris that the viewer and the assertions read.
 */
package app.creations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.MediaUtils;

import com.landerex.nameart.piclab.activity.CreationViewerActivity;
import com.landerex.nameart.piclab.activity.MyCreationActivity;
import com.yourname.pub.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: my creations grid and the creation viewer, on the media-store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    private File folder;

    @Before
    public void setUp() {
        // Content resolver queries for the media-store authority reach this provider for every
        // test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // The folder whose images the grid lists. Files written anywhere else work as controls
        // that must not show up.
        folder = new File(Environment.getExternalStorageDirectory(), "Download/Name Art");
        folder.mkdirs();
        // The counter is static and chooses where back from the grid goes, so each test starts it
        // at 0.
        MediaUtils.counter = 0;
    }

    /**
     * Writes an 8x8 PNG and sets its modified time explicitly. The tests use those times, not
     * write order, to fix the sort order.
     */
    private File saveArt(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    private static String pathOf(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Null when the URI has no row, so a missing entry shows up as a null path, not an
            // exception.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static List<String> paths(List<Uri> uris) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            paths.add(pathOf(uri));
        }
        return paths;
    }

    /**
     * setup() runs create, start and resume, so the grid has loaded its list when this returns.
     */
    private MyCreationActivity openGrid() {
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    private CreationViewerActivity openViewer(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreationViewerActivity.class)
                .putExtra("id", index).putExtra("isFromMain", true);
        return Robolectric.buildActivity(CreationViewerActivity.class, intent).setup().get();
    }

    @Test
    public void gridListsOnlyTheAppsSavedArtsNewestFirst() throws Exception {
        File older = saveArt(folder, "art_1.png", 1_600_000_000_000L);
        File newer = saveArt(folder, "art_2.png", 1_600_000_100_000L);
        // This newest file lies outside the save folder and has to be left out of the grid.
        saveArt(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "photo.png", 1_600_000_200_000L);

        MyCreationActivity grid = openGrid();

        // Newest first: art_2 (…100_000) comes before art_1 (…000_000).
        assertEquals(List.of(newer.getAbsolutePath(), older.getAbsolutePath()), paths(MyCreationActivity.creationUris));
        assertEquals(2, grid.recyclerView.getAdapter().getItemCount());
        // With creations listed, the empty-state layout is hidden.
        assertEquals(View.GONE, grid.noCreationLayout.getVisibility());
    }

    @Test
    public void emptyGridOffersCreateNow() {
        MyCreationActivity grid = openGrid();

        assertEquals(View.VISIBLE, grid.noCreationLayout.getVisibility());
        grid.createNowButton.performClick();
        // Idling runs the queued click work so the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(grid).getNextStartedActivity();
        // The class name is compared as a string, so this test does not need to load that
        // activity.
        assertEquals("com.landerex.nameart.piclab.activity.AddTextActivity", next.getComponent().getClassName());
    }

    @Test
    public void gridMenuHoldsDeleteAndShareOnceEachTimeItIsShown() {
        MyCreationActivity grid = openGrid();
        Menu menu = new PopupMenu(grid, grid.backButton).getMenu();

        grid.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        grid.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        // onPreparePanel runs twice on the same menu. A size of 2 shows that preparing again adds
        // no extra items.
        grid.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);

        assertEquals(2, menu.size());
    }

    @Test
    public void tappingACreationOpensTheViewerOnIt() throws Exception {
        saveArt(folder, "art_1.png", 1_600_000_000_000L);
        saveArt(folder, "art_2.png", 1_600_000_100_000L);
        MyCreationActivity grid = openGrid();
        RecyclerView rv = grid.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The RecyclerView only binds view holders after a measure and layout pass; without them
        // the lookup below would return null.
        rv.layout(0, 0, 1080, 1920);

        // Position 1 is the older file, since the grid lists newest first.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivMyCreationThumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(grid).getNextStartedActivity();

        assertEquals(CreationViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", -1));
        CreationViewerActivity viewer = Robolectric.buildActivity(CreationViewerActivity.class, next).setup().get();
        assertEquals(2, viewer.viewPager.getAdapter().getCount());
        // The viewer opens on the index passed in the intent, not on the first page.
        assertEquals(1, viewer.viewPager.getCurrentItem());
    }

    @Test
    public void shareSendsTheImageWithTheAppsText() throws Exception {
        saveArt(folder, "art_1.png", 1_600_000_000_000L);
        openGrid();
        CreationViewerActivity viewer = openViewer(0);

        viewer.findViewById(R.id.ivMoreShare).performClick();
        // More share starts a chooser wrapping the send intent, so the send is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The image goes out as the media-store URI from the grid's list, not as a file path.
        assertEquals(MyCreationActivity.creationUris.get(0), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Name Art Try it NOW! https://play.google.com/store/apps/details?id=com.yourname.pub.camera",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareToANamedAppNeedsTheAppInstalled() throws Exception {
        saveArt(folder, "art_1.png", 1_600_000_000_000L);
        openGrid();
        CreationViewerActivity viewer = openViewer(0);

        viewer.findViewById(R.id.ivWhatsAppShare).performClick();
        // With the target package missing, nothing is started and only a toast appears.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering the package with the shadow package manager is enough for the same button to
        // go ahead.
        shadowOf(viewer.getPackageManager()).installPackage(whatsApp);
        viewer.findViewById(R.id.ivWhatsAppShare).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped send intent is limited to that package.
        assertEquals("com.whatsapp", send.getPackage());
    }

    @Test
    public void deleteRemovesTheShownCreationAndTheGridNoLongerListsIt() throws Exception {
        File older = saveArt(folder, "art_1.png", 1_600_000_000_000L);
        File newer = saveArt(folder, "art_2.png", 1_600_000_100_000L);
        openGrid();
        // Index 1 is the older art, so the delete below must remove art_1 and keep art_2.
        CreationViewerActivity viewer = openViewer(1);

        viewer.findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed delete finish before the file and the pager are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, viewer.viewPager.getAdapter().getCount());
        // Reopening the grid reloads creationUris from the media store, which shows the row is
        // gone as well as the file.
        openGrid();
        assertEquals(List.of(newer.getAbsolutePath()), paths(MyCreationActivity.creationUris));
    }

    @Test
    public void viewerOfAPathWithoutAMediaStoreRowSharesAndDeletesNothing() throws Exception {
        // A file in app-private storage has no media-store row, so nothing in the viewer can
        // resolve a URI for it.
        File art = saveArt(RuntimeEnvironment.getApplication().getFilesDir(), "art_1.png", 1_600_000_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreationViewerActivity.class)
                .putExtra("img_path", art.getAbsolutePath()).putExtra("isFromMain", false);
        CreationViewerActivity viewer = Robolectric.buildActivity(CreationViewerActivity.class, intent).setup().get();
        // No URI can be resolved, so the pager has no pages.
        assertEquals(0, viewer.viewPager.getAdapter().getCount());

        viewer.findViewById(R.id.ivMoreShare).performClick();
        viewer.findViewById(R.id.ivWhatsAppShare).performClick();
        viewer.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // None of the three actions started an activity, the file still exists and the viewer
        // stays open.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertTrue(art.exists());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void backGoesFromViewerToGridAndFromGridToSettingsOrHome() throws Exception {
        saveArt(folder, "art_1.png", 1_600_000_000_000L);
        openGrid();
        CreationViewerActivity viewer = openViewer(0);
        viewer.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the viewer opens the grid and finishes the viewer.
        assertEquals(MyCreationActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());

        // A counter of 1 sends back from the grid to settings, and the counter is cleared to 0 on
        // the way.
        MediaUtils.counter = 1;
        MyCreationActivity fromSettings = openGrid();
        fromSettings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.landerex.nameart.piclab.activity.SettingsActivity",
                shadowOf(fromSettings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MediaUtils.counter);

        MyCreationActivity fromHome = openGrid();
        fromHome.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With the counter now 0, back from the grid goes to home.
        assertEquals("com.landerex.nameart.piclab.activity.HomeActivity",
                shadowOf(fromHome).getNextStartedActivity().getComponent().getClassName());
    }
}
