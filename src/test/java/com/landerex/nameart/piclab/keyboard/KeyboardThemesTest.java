/*
 * Tests the keyboard feature against a local ContentServer whose API URL is passed in a system
 * property. APIClient.retrofit is cleared before and after each test so the client is rebuilt for
 * the current URL. The category screen chooses between the cached JSON in keyboard.json, the
 * server's answer and a retry view, depending on connectivity, the cache's saved timestamp and
 * whether the request fails. The tests set up each of these and then poll with await until the
 * background work reaches the main thread. Other tests cover the bundle download and unzip, the
 * input service's typing and background, the label provider and the font registry.
 */
package com.landerex.nameart.piclab.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.PrefsManager;
import com.fontstyle.app.keyboard.core.fontlabels.BasicLabelProvider;
import com.landerex.nameart.piclab.keyboard.Activity.KeyBoardHomeActivity;
import com.landerex.nameart.piclab.keyboard.Activity.KeyBoardThemeListOfflineActivity;
import com.landerex.nameart.piclab.keyboard.Activity.KeyBoardThemsCategoryActivity;
import com.landerex.nameart.piclab.keyboard.Utils.APIClient;
import com.yourname.pub.camera.R;

import contentserver.ContentServer;
import keyboard.adapter.BackgroundAdapter;
import keyboard.fontregistry.FontProviderRegistry;
import keyboard.service.KeyboardInputService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class KeyboardThemesTest {

    /**
     * Holds one category while the server answers with two, so a screen showing one item is
     * reading this cache.
     */
    private static final String THEMES = "{\"data\":[{\"Id\":7,\"Cat_Name\":\"Cached\",\"Cat_Thumbnail\":\"\"}],\"newTheme\":[]}";

    private ContentServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and apiUrl then carries that port.
        server = ContentServer.start(0);
        System.setProperty("nameart.keyboard.api.url", server.apiUrl());
        // Setting this to null drops any client built for an earlier URL, so the next request uses
        // the property set just above.
        APIClient.retrofit = null;
        app = RuntimeEnvironment.getApplication();
        PrefsManager prefs = PrefsManager.getInstance(app);
        // A timestamp of "0" makes any cache look old, so every test asks the server unless
        // writeCache sets a newer time.
        prefs.storeString("pref_last_load_keyboard", "0");
        // Each test starts with the custom background flag off.
        prefs.saveBoolean("KEYBOARD_BG_TRUE_FALSE", false);
    }

    @After
    public void stopServer() {
        // Stops the server and clears both the URL and the client, so no later test reaches this
        // closed port through a cached client.
        server.stop();
        System.clearProperty("nameart.keyboard.api.url");
        APIClient.retrofit = null;
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), running the main looper each round so
     * callbacks posted from network threads are delivered. The final assert fails the test if the
     * condition never turned true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lays the list out at a fixed 1080x1920 so RecyclerView binds its rows. Without this layout
     * pass, findViewHolderForAdapterPosition finds no holder.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Writes the one-category JSON and records the load time as now minus ageMillis. For example,
     * 3 * 3600_000 makes the cache exactly three hours old.
     */
    private void writeCache(long ageMillis) throws Exception {
        try (FileOutputStream out = app.openFileOutput("keyboard.json", Context.MODE_PRIVATE)) {
            out.write(THEMES.getBytes("UTF-8"));
        }
        PrefsManager.getInstance(app).storeString("pref_last_load_keyboard", String.valueOf(System.currentTimeMillis() - ageMillis));
    }

    @Test
    public void homeAsksToEnableTheKeyboardThenOpensTheCategories() {
        KeyBoardHomeActivity home = Robolectric.buildActivity(KeyBoardHomeActivity.class).setup().get();
        home.findViewById(R.id.btnStartKeyboard).performClick();
        // The keyboard is not enabled yet, so the first tap shows the enable step instead of
        // opening the categories.
        Dialog step = ShadowDialog.getLatestDialog();
        assertTrue(step.isShowing());
        step.findViewById(R.id.btnEnableKeyboard).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // The manifest's input method of this package, enabled.
        ResolveInfo ime = home.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        // Builds an InputMethodInfo for the package's own service and marks it enabled in the
        // shadow manager, which is what isKeyboardEnabled then reads.
        InputMethodInfo info = new InputMethodInfo(ime.serviceInfo.packageName, ime.serviceInfo.name, "Keyboard", null);
        shadowOf((InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
        assertTrue(home.isKeyboardEnabled());
        home.findViewById(R.id.btnSelectKeyboard).performClick();
        assertNull(ShadowToast.getLatestToast());
        // The same start button now skips the dialog and opens the category screen.
        home.findViewById(R.id.btnStartKeyboard).performClick();
        assertEquals(KeyBoardThemsCategoryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoriesComeFromTheServerAndOpenTheThemeList() throws Exception {
        KeyBoardThemsCategoryActivity categories = Robolectric.buildActivity(KeyBoardThemsCategoryActivity.class).setup().get();
        // Categories load on another thread, and the adapter stays null until the answer arrives.
        await(() -> categories.adapter != null);
        assertEquals(2, categories.adapter.getItemCount());
        // The server's answer is saved as the cache file that later runs read.
        assertTrue(new File(app.getFilesDir(), "keyboard.json").exists());

        row(categories.rvKeyBoardTheme, 0).itemView.performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(KeyBoardThemeListOfflineActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's category id and its themes array, as a JSON string, travel in the
        // intent; the bundle's file name shows the array came through.
        assertEquals(1, next.getIntExtra("catid", 0));
        assertTrue(next.getStringExtra("catarray").contains("11_Neon_Glow.zip"));
    }

    @Test
    public void noConnectionAndNoCacheShowsTheRetryMessage() {
        // A null active network is how the activity sees no connection. With no cache file either,
        // it shows the retry layout and a toast during setup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        KeyBoardThemsCategoryActivity categories = Robolectric.buildActivity(KeyBoardThemsCategoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, categories.llretry.getVisibility());
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryLoadsTheCategoriesOnceTheConnectionIsBack() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network is kept before it is cleared so the retry can restore it.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        KeyBoardThemsCategoryActivity categories = Robolectric.buildActivity(KeyBoardThemsCategoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, categories.llretry.getVisibility());

        connectivity.setActiveNetworkInfo(network);
        // Retry checks connectivity again and, now online, loads from the server and hides the
        // retry layout.
        categories.findViewById(R.id.btnRetry).performClick();
        await(() -> categories.adapter != null);
        assertEquals(2, categories.adapter.getItemCount());
        assertEquals(View.GONE, categories.llretry.getVisibility());
    }

    @Test
    public void aFailedRefreshShowsTheStaleCacheElseTheRetryView() throws Exception {
        // The server answers with an error status.
        server.route("getAllCategoryOfFullScreenTheme", (query, base) -> {
            // A throwing route makes the server answer with an error instead of JSON.
            throw new IllegalStateException("down");
        });
        // A three-hour-old cache counts as stale, so the activity asks the server and, on the
        // error, falls back to the single cached category.
        writeCache(3 * 3600_000L);
        KeyBoardThemsCategoryActivity stale = Robolectric.buildActivity(KeyBoardThemsCategoryActivity.class).setup().get();
        await(() -> stale.adapter != null);
        assertEquals(1, stale.adapter.getItemCount());
        // The progress bar is hidden on failure whether the cache or the retry view ends up shown.
        assertEquals(View.GONE, stale.rlprogrssbar.getVisibility());

        // Without the cache, the same error leaves only the retry view.
        app.deleteFile("keyboard.json");
        KeyBoardThemsCategoryActivity none = Robolectric.buildActivity(KeyBoardThemsCategoryActivity.class).setup().get();
        await(() -> none.llretry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.rlprogrssbar.getVisibility());

        // The request itself fails: nothing listens on the port.
        int closedPort;
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // connection itself fails instead of returning an error status.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("nameart.keyboard.api.url", "http://127.0.0.1:" + closedPort + "/master/api/");
        // Cleared again so the client is rebuilt for the unreachable URL.
        APIClient.retrofit = null;
        KeyBoardThemsCategoryActivity offline = Robolectric.buildActivity(KeyBoardThemsCategoryActivity.class).setup().get();
        await(() -> offline.llretry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.rlprogrssbar.getVisibility());

        // Even when the connection fails, a stale cache is shown rather than the retry view.
        writeCache(3 * 3600_000L);
        KeyBoardThemsCategoryActivity offlineStale = Robolectric.buildActivity(KeyBoardThemsCategoryActivity.class).setup().get();
        await(() -> offlineStale.adapter != null);
        assertEquals(1, offlineStale.adapter.getItemCount());
    }

    @Test
    public void cacheUnderThreeHoursOldIsShownAndOlderIsRefreshed() throws Exception {
        // One minute under three hours counts as fresh. It is read during setup, so the adapter is
        // checked without await.
        writeCache(3 * 3600_000L - 60_000L);
        KeyBoardThemsCategoryActivity fresh = Robolectric.buildActivity(KeyBoardThemsCategoryActivity.class).setup().get();
        assertEquals(1, fresh.adapter.getItemCount());

        // Exactly three hours counts as stale, so the server's two categories replace the cached
        // one.
        writeCache(3 * 3600_000L);
        KeyBoardThemsCategoryActivity stale = Robolectric.buildActivity(KeyBoardThemsCategoryActivity.class).setup().get();
        await(() -> stale.adapter != null && stale.adapter.getItemCount() == 2);
    }

    @Test
    public void themeBundleIsDownloadedUnzippedListedAndSetAsBackground() throws Exception {
        // The activity downloads this bundle from the test server, unzips it into themePath and
        // lists its images.
        String bundle = "http://127.0.0.1:" + server.port() + "/files/YOUR_APPLICATION_ID/1_Neon/11_Neon_Glow.zip";
        Intent intent = new Intent(app, KeyBoardThemeListOfflineActivity.class)
                .putExtra("catid", 1)
                .putExtra("catarray", "[{\"Cat_Id\":1,\"Theme_Bundle\":\"" + bundle + "\"}]");
        KeyBoardThemeListOfflineActivity list = Robolectric.buildActivity(KeyBoardThemeListOfflineActivity.class, intent).setup().get();
        await(() -> list.adapter != null);
        assertEquals(2, list.adapter.getItemCount());

        BackgroundAdapter.ImageHolder holder = (BackgroundAdapter.ImageHolder) row(list.recyclerView, 0);
        // Tapping a thumbnail stores the image's path under keyboard_bg, inside the theme folder,
        // and turns on the background flag.
        holder.thumb.performClick();
        PrefsManager prefs = PrefsManager.getInstance(list);
        File saved = new File(prefs.getString("keyboard_bg", ""));
        assertTrue(saved.isFile());
        assertEquals(new File(list.themePath), saved.getParentFile());
        assertTrue(prefs.getBoolean("KEYBOARD_BG_TRUE_FALSE", false));
    }

    @Test
    public void aBrokenOrMissingBundleLeavesNoFolderAndGoesBackToTheCategories() throws Exception {
        // A one-entry zip is written into a folder the second server serves, keeping only its
        // first half so unzipping fails.
        File served = new File(app.getFilesDir(), "served");
        served.mkdirs();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            byte[] image = new byte[64 * 1024];
            // A fixed seed gives the same image bytes on every run. Random bytes barely compress,
            // so cutting the file in half lands inside the entry's data.
            new Random(1).nextBytes(image);
            out.putNextEntry(new ZipEntry("a.png"));
            out.write(image);
        }
        try (FileOutputStream out = new FileOutputStream(new File(served, "broken.zip"))) {
            out.write(zip.toByteArray(), 0, zip.size() / 2);
        }
        // This server serves the files under the served folder and is started by hand, unlike
        // ContentServer.start.
        ContentServer broken = new ContentServer(served, 0);
        broken.http.start();
        try {
            // A truncated bundle and one the server does not have must both end with the activity
            // finishing, the categories started and no theme folder left.
            for (String bundle : new String[] {"broken.zip", "missing.zip"}) {
                Intent intent = new Intent(app, KeyBoardThemeListOfflineActivity.class)
                        .putExtra("catid", 1)
                        .putExtra("catarray", "[{\"Cat_Id\":1,\"Theme_Bundle\":\"http://127.0.0.1:" + broken.port() + "/files/" + bundle + "\"}]");
                KeyBoardThemeListOfflineActivity list = Robolectric.buildActivity(KeyBoardThemeListOfflineActivity.class, intent).setup().get();
                await(list::isFinishing);
                assertEquals(KeyBoardThemsCategoryActivity.class.getName(),
                        shadowOf(list).getNextStartedActivity().getComponent().getClassName());
                assertFalse(new File(list.themePath).exists());
            }
        } finally {
            broken.stop();
        }
    }

    @Test
    public void keyboardServiceTypesFontLabelsAndDrawsTheSavedBackground() throws Exception {
        // A 40x20 PNG is saved as the keyboard background with the flag on, so the input view
        // built next should use a BitmapDrawable background.
        File image = new File(app.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrefsManager.getInstance(app).storeString("keyboard_bg", image.getPath());
        PrefsManager.getInstance(app).saveBoolean("KEYBOARD_BG_TRUE_FALSE", true);

        KeyboardInputService service = Robolectric.buildService(KeyboardInputService.class).create().get();
        KeyboardView view = (KeyboardView) service.onCreateInputView();
        assertTrue(view.getBackground() instanceof BitmapDrawable);

        EditText field = new EditText(app);
        ((InputMethodService.InputMethodImpl) service.onCreateInputMethodInterface())
                .bindInput(new InputBinding(field.onCreateInputConnection(new EditorInfo()), null, 0, 0));
        service.onKey('h', null);
        // Shift after "h" switches the labels to upper case, as the first key's "Q" shows, so the
        // next letter is committed as "I".
        service.onKey(Keyboard.KEYCODE_SHIFT, null);
        Keyboard.Key q = view.getKeyboard().getKeys().get(0);
        assertEquals("Q", q.label.toString());
        service.onKey('i', null);
        service.onKey(' ', null);
        assertEquals("hI ", field.getText().toString());
        // Delete removes only the trailing space.
        service.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("hI", field.getText().toString());
    }

    @Test
    public void labelLookupMapsLettersOnly() {
        // Letters map to lower or upper case by the shift flag, while digits and special key codes
        // give null.
        BasicLabelProvider labels = new BasicLabelProvider();
        assertEquals("c", labels.getLabel('c', false).toString());
        assertEquals("C", labels.getLabel('c', true).toString());
        assertNull(labels.getLabel('1', false));
        assertNull(labels.getLabel(Keyboard.KEYCODE_DELETE, true));
    }

    @Test
    public void fontRegistryClampsTheSelectedIndex() {
        FontProviderRegistry registry = FontProviderRegistry.INSTANCE;
        // Both an index past the end and a negative one fall back to the first provider.
        FontProviderRegistry.selectedIndex = 5;
        assertSame(registry.getProviders()[0], registry.getSelectedProvider());
        FontProviderRegistry.selectedIndex = -1;
        assertSame(registry.getProviders()[0], registry.getSelectedProvider());

        // A stored current_font of 9 is out of range too, so restoring picks the first provider
        // and sets selectedIndex back to 0.
        app.getSharedPreferences(app.getPackageName() + ".sharedpref", Context.MODE_PRIVATE)
                .edit().putInt("current_font", 9).commit();
        registry.initialize(app);
        assertSame(registry.getProviders()[0], registry.restoreSelectedProvider());
        assertEquals(0, FontProviderRegistry.selectedIndex);
    }
}
