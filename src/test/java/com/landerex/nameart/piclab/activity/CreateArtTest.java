/*
 * Robolectric tests for creating name art, both from typed text and from templates served by a
 * local ContentServer. Before each test a server starts, and pointAt publishes its API URL through
 * a system property and clears ApiClient.retrofit, so the next request builds a client for that
 * URL. waitFor polls until a condition holds, idling the main looper and laying out the last shown
 * screen in each round; without that layout the RecyclerViews bind no rows and the row lookups
 * stay null. The tests cover listing, download, caching, failure and retry, and finally the JSON
 * template parser on its own.
 */
package com.landerex.nameart.piclab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.CategoryAdapter;
import app.editor.adapter.ThemeItemAdapter;
import app.project.model.Project;
import app.project.model.TextLayer;
import app.storage.ApiClient;
import app.storage.JsonParser;
import app.utils.PrefsManager;
import app.ui.fragment.TemplatesFragment;

import com.editor.core.app.adapter.TemplateAdapter;
import com.landerex.nameart.piclab.MyApplication;

import contentserver.ContentServer;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: create name art from typed text and from the content server's templates. */
@RunWith(RobolectricTestRunner.class)
public class CreateArtTest {

    /**
     * Used where a test needs every request to fail the way it does without a connection.
     */
    static final String UNREACHABLE = "http://127.0.0.1:9/master/api/";

    ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; apiUrl then reports the address to use.
        server = ContentServer.start(0);
        pointAt(server.apiUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void pointAt(String url) {
        System.setProperty("nameart.api.url", url);
        // Clearing the client is what makes a URL change take effect; setting the property alone
        // would leave the old client in use.
        ApiClient.retrofit = null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives background downloads and requests 20 seconds in total; the 20 ms sleep leaves
        // their threads time to deliver results to the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            layout(null);
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Static, so it still points at the last screen from an earlier test until openCreateHome
     * replaces it.
     */
    static Activity shown;

    /** Lays the shown screen out, so that the lists make their rows. */
    static void layout(Activity activity) {
        if (activity != null) shown = activity;
        if (shown == null) return;
        View root = shown.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout give the lists a real size, so they create view
        // holders for the rows that fit.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static CreateArtHomeActivity openCreateHome() throws InterruptedException {
        CreateArtHomeActivity activity = Robolectric.buildActivity(CreateArtHomeActivity.class).setup().get();
        layout(activity);
        return activity;
    }

    /**
     * Ready means the adapter is set, three groups exist (Explore plus the server's Birthday and
     * Love), and row 1 has been bound.
     */
    static TemplatesFragment listed(CreateArtHomeActivity activity) throws InterruptedException {
        TemplatesFragment fragment = activity.getThemeFragment();
        waitFor(() -> fragment.adapter != null && fragment.themeGroups.size() == 3
                && fragment.recyclerView.findViewHolderForAdapterPosition(1) != null);
        return fragment;
    }

    static CategoryAdapter.CategoryViewHolder row(TemplatesFragment fragment, int position) {
        return (CategoryAdapter.CategoryViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void typedNameOpensEditorAndEmptyNameIsRefused() throws Exception {
        CreateArtHomeActivity home = openCreateHome();
        // Text of only spaces counts as empty: a toast is shown and nothing starts. " Anna " is
        // trimmed to "Anna" before it reaches the editor.
        home.textInput.setText("   ");
        home.createButton.performClick();
        assertEquals("Please enter your text.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.textInput.setText(" Anna ");
        home.createButton.performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(NameArtActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("is_create_art", false));
        assertEquals("Anna", editor.getStringExtra("real_txt"));

        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        EditText name = addText.findViewById(com.yourname.pub.camera.R.id.edtAddNewName);
        // AddTextActivity also refuses an empty name, without starting anything.
        addText.createButton.performClick();
        assertNull(shadowOf(addText).getNextStartedActivity());
        name.setText("Bob");
        addText.createButton.performClick();
        editor = shadowOf(addText).getNextStartedActivity();
        assertEquals(NameArtActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Bob", editor.getStringExtra("real_txt"));
    }

    @Test
    public void templatesListFromServerAndSeeAllOpensCategory() throws Exception {
        TemplatesFragment fragment = listed(openCreateHome());
        // Explore always comes first, followed by the server's categories in their order; Birthday
        // has two templates.
        assertEquals("Explore", fragment.themeGroups.get(0).getDescription());
        assertEquals("Birthday", fragment.themeGroups.get(1).getDescription());
        assertEquals("Love", fragment.themeGroups.get(2).getDescription());
        assertEquals(2, fragment.themeGroups.get(1).getTextItems().size());

        // See All passes the category name inside the "BUNDLE" extra, and the category screen
        // lists the same two templates.
        row(fragment, 1).seeAllButton.performClick();
        Intent all = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(AllTemplatesByCategoryActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("Birthday", all.getBundleExtra("BUNDLE").getString("CATEGORY_NAME"));

        AllTemplatesByCategoryActivity category = Robolectric.buildActivity(AllTemplatesByCategoryActivity.class, all).setup().get();
        assertTrue(category.recyclerView.getAdapter() instanceof TemplateAdapter);
        assertEquals(2, category.recyclerView.getAdapter().getItemCount());
        assertEquals("Birthday Wish", category.templates.get(0).getText());
    }

    @Test
    public void templateDownloadsWithProgressThenOpensEditor() throws Exception {
        CreateArtHomeActivity home = openCreateHome();
        TemplatesFragment fragment = listed(home);
        RecyclerView items = row(fragment, 1).itemsRecycler;
        waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        ThemeItemAdapter.ThemeItemViewHolder tile = (ThemeItemAdapter.ThemeItemViewHolder) items.findViewHolderForAdapterPosition(0);
        TextLayer template = fragment.themeGroups.get(1).getTextItems().get(0);

        // The first tap starts the download and shows the progress row at "0 %". The test treats
        // isItalic as the downloaded flag: once it is set, the zip lies in the template's imageUrl
        // directory and the progress row is hidden.
        tile.itemView.performClick();
        assertEquals(View.VISIBLE, tile.progressLayout.getVisibility());
        assertEquals("0 %", tile.percentText.getText().toString());
        waitFor(template::isItalic);
        assertTrue(new File(template.getImageUrl(), "3011_Birthday_Wish.zip").isFile());
        assertEquals(View.GONE, tile.progressLayout.getVisibility());

        // A second tap on a downloaded tile opens the editor. The bundle gives the background,
        // sticker and font paths and the parsed Project with one text and the sticker "star.png".
        tile.itemView.performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(NameArtActivity.class.getName(), editor.getComponent().getClassName());
        Bundle theme = editor.getBundleExtra("BUNDLE");
        assertTrue(theme.getString("THEME_INFO_BG_PATH").endsWith("bg.png"));
        assertTrue(new File(theme.getString("THEME_INFO_STICKER_PATH"), "star.png").isFile());
        assertTrue(new File((String) theme.getSerializable("THEME_INFO_FONT_PATH"), "DejaVuSans-Bold.ttf").isFile());
        Project project = (Project) theme.getSerializable("THEME_INFO_TEXT_DATA");
        assertEquals(1, project.getTexts().size());
        assertEquals("star.png", project.getStickers().get(0).getLabel());
    }

    @Test
    public void noConnectionShowsMessageAndRetryThenCacheServesOffline() throws Exception {
        pointAt(UNREACHABLE);
        CreateArtHomeActivity home = openCreateHome();
        TemplatesFragment fragment = home.getThemeFragment();
        // With the server out of reach, the fragment shows its no-internet layout; after pointing
        // back, retry lists the groups and hides that layout.
        waitFor(() -> fragment.noInternetLayout.getVisibility() == View.VISIBLE);

        pointAt(server.apiUrl());
        fragment.retryButton.performClick();
        listed(home);
        assertEquals(View.GONE, fragment.noInternetLayout.getVisibility());

        // Fetched lists are cached: a new screen shows them with the server out of reach.
        pointAt(UNREACHABLE);
        TemplatesFragment offline = listed(openCreateHome());
        assertEquals("Birthday", offline.themeGroups.get(1).getDescription());
        assertEquals(View.GONE, offline.noInternetLayout.getVisibility());
    }

    /**
     * A well-formed reply that reports failure, as opposed to a transport error.
     */
    static final String STATUS_FALSE = "{\"status\":false,\"data\":[]}";

    @Test
    public void categoryListWithStatusFalseShowsRetry() throws Exception {
        // Keeps the original handler so the route can be restored before the retry.
        BiFunction<Map<String, String>, String, String> categories = server.routes.get("getAllThemeCategory");
        server.route("getAllThemeCategory", (q, base) -> STATUS_FALSE);
        CreateArtHomeActivity home = openCreateHome();
        TemplatesFragment fragment = home.getThemeFragment();
        waitFor(() -> fragment.noInternetLayout.getVisibility() == View.VISIBLE);
        // After the failed load the progress layout is hidden, so only the retry layout shows.
        assertEquals(View.GONE, fragment.progressLayout.getVisibility());

        server.route("getAllThemeCategory", categories);
        fragment.retryButton.performClick();
        listed(home);
    }

    @Test
    public void failedCategoryShowsRetryAndRetryListsEachGroupOnce() throws Exception {
        BiFunction<Map<String, String>, String, String> items = server.routes.get("getFullscreenTheme");
        // Love (302) answers status false, then an HTTP error; Birthday is served and cached.
        server.route("getFullscreenTheme", (q, base) -> "302".equals(q.get("Cat_Id")) ? STATUS_FALSE : items.apply(q, base));
        CreateArtHomeActivity home = openCreateHome();
        TemplatesFragment fragment = home.getThemeFragment();
        waitFor(() -> fragment.noInternetLayout.getVisibility() == View.VISIBLE && fragment.themeGroups.size() == 2);
        assertEquals(View.GONE, fragment.progressLayout.getVisibility());

        // On the retry, 302 throws, which surfaces as an HTTP error. The group count stays at 2
        // because cached Birthday is not added again, and the adapter stays null.
        server.route("getFullscreenTheme", (q, base) -> {
            if ("302".equals(q.get("Cat_Id"))) throw new IllegalStateException("down");
            return items.apply(q, base);
        });
        fragment.retryButton.performClick();
        waitFor(() -> fragment.noInternetLayout.getVisibility() == View.VISIBLE);
        // The cached Birthday group is not counted twice, so no list shows with Love missing.
        assertEquals(2, fragment.themeGroups.size());
        assertNull(fragment.adapter);

        // With every category served, the third retry lists all three groups in order, and each
        // appears once.
        server.route("getFullscreenTheme", items);
        fragment.retryButton.performClick();
        listed(home);
        assertEquals("Birthday", fragment.themeGroups.get(1).getDescription());
        assertEquals("Love", fragment.themeGroups.get(2).getDescription());
    }

    @Test
    public void categoryCacheOlderThanThreeHoursIsFetchedAgain() throws Exception {
        listed(openCreateHome());
        pointAt(UNREACHABLE);
        // The last-load time is set exactly three hours back and the server is unreachable. The
        // retry layout and null adapter show that a cache this old is not used; the list is
        // fetched again, and that fetch fails.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).storeString("PREF_LAST_LOAD_CATEGORY",
                String.valueOf(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3)));
        TemplatesFragment fragment = openCreateHome().getThemeFragment();
        waitFor(() -> fragment.noInternetLayout.getVisibility() == View.VISIBLE);
        assertNull(fragment.adapter);
    }

    @Test
    public void downloadsEndingWithTheirRowOffScreenLeaveTheTemplateDownloadedOrNot() throws Exception {
        TemplatesFragment fragment = listed(openCreateHome());
        RecyclerView birthday = row(fragment, 1).itemsRecycler, love = row(fragment, 2).itemsRecycler;
        waitFor(() -> birthday.findViewHolderForAdapterPosition(0) != null && love.findViewHolderForAdapterPosition(0) != null);
        TextLayer done = fragment.themeGroups.get(1).getTextItems().get(0), failed = fragment.themeGroups.get(2).getTextItems().get(0);
        // Renaming the file to "_missing.zip" makes the server lack it, so the Love download fails
        // while the Birthday one succeeds.
        failed.setFontName(failed.getFontName().replace(".zip", "_missing.zip"));

        birthday.findViewHolderForAdapterPosition(0).itemView.performClick();
        love.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Shrinking the outer list to 1 pixel high pushes the rows off screen, so both downloads
        // finish with their view holders unbound.
        fragment.recyclerView.getLayoutParams().height = 1;
        fragment.recyclerView.requestLayout();
        waitFor(() -> row(fragment, 1) == null);
        waitFor(() -> !MyApplication.isTemplateDownloading && new File(done.getImageUrl(), "3011_Birthday_Wish.zip").isFile());
        // isBold is read here as the in-progress flag: both must clear, whether the download ended
        // well or not, and only the finished one is marked italic.
        waitFor(() -> !done.isBold() && !failed.isBold());
        assertTrue(done.isItalic());
        assertFalse(failed.isItalic());
    }

    @Test
    public void failedDownloadResetsTileAndLeavesNoFile() throws Exception {
        TemplatesFragment fragment = listed(openCreateHome());
        RecyclerView items = row(fragment, 2).itemsRecycler;
        waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        ThemeItemAdapter.ThemeItemViewHolder tile = (ThemeItemAdapter.ThemeItemViewHolder) items.findViewHolderForAdapterPosition(0);
        TextLayer template = fragment.themeGroups.get(2).getTextItems().get(0);
        // The renamed font file is not on the server, so this download is sure to fail.
        template.setFontName(template.getFontName().replace(".zip", "_missing.zip"));

        tile.itemView.performClick();
        // The flag is set as soon as the click happens, before any network work has finished.
        assertTrue(MyApplication.isTemplateDownloading);
        waitFor(() -> !MyApplication.isTemplateDownloading);
        assertEquals(View.VISIBLE, tile.downloadIcon.getVisibility());
        assertFalse(template.isItalic());
        // After the failure the tile shows its download icon again, the template is not marked
        // downloaded, and no file is left under the getShadow name.
        assertFalse(new File(template.getImageUrl(), template.getShadow()).exists());
    }

    @Test
    public void parseTemplateReadsStickersTextsAndBackground() {
        // A background named "Null" keeps its literal name and its color value. Sticker and text
        // numbers are read as they appear in the JSON, e.g. Y 2 and Height 40 as floats and
        // Text_Size 80.
        Project project = JsonParser.parseTemplate("{\"bg\":{\"Bg_Name\":\"Null\",\"Bg_Color\":\"#102030\"},"
                + "\"sticker\":[{\"Sticker_Name\":\"a.png\",\"X\":1,\"Y\":2,\"Width\":30,\"Height\":40}],"
                + "\"text\":[{\"Text\":\"Hi\",\"Text_Style\":\"f.ttf\",\"Text_Color\":\"#FFFFFF\",\"Text_Size\":80,"
                + "\"X\":5,\"Y\":6,\"Type\":\"Horizontal\",\"Width\":70,\"Height\":16,\"capital\":1,\"letterSpacing\":0.5}]}");
        assertEquals("Null", project.getImageData().getName());
        assertEquals("#102030", project.getImageData().getValue());
        Project.Sticker sticker = project.getStickers().get(0);
        assertEquals("a.png", sticker.getLabel());
        assertEquals(2f, sticker.getY(), 0f);
        assertEquals(40f, sticker.getHeight(), 0f);
        assertEquals(80, project.getTexts().get(0).getTextSize());

        // A text entry with a key missing ends the parse: the texts read so far are dropped.
        assertNull(JsonParser.parseTemplate("{\"text\":[{\"Text\":\"Hi\"}]}").getTexts());
    }
}
