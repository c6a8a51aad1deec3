/*
 * Shows a three-column grid of the templates for one category, received through the Intent bundle.
 * It also mirrors download state for those templates. init registers the screen in
 * MyApplication.allTemplatesActivity so other code can call the onThemeDownload methods; onDestroy
 * clears that reference. Each callback scans templates for entries whose getShadow() value matches
 * the given URL, ignoring case. For each match it sets two flags on the TextLayer (bold while
 * downloading, italic once downloaded), updates the global isTemplateDownloading flag, and updates
 * the row's holder if that row is currently laid out. Off-screen rows get only the flag changes.
 */
package com.landerex.nameart.piclab.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.editor.core.app.adapter.TemplateAdapter;
import app.project.model.TextLayer;
import app.utils.GridSpacingItemDecoration;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

import java.util.ArrayList;
import java.util.List;

public class AllTemplatesByCategoryActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public RecyclerView recyclerView;

    public String categoryName;
    /**
     * The empty list from init is replaced in readIntentData. The adapter and the download
     * callbacks then share this same list object.
     */
    public List<TextLayer> templates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_templates_by_category);

        // Order matters. Views must exist before the toolbar is installed, and the bundle must be
        // read before setupRecycler hands the list to the adapter.
        loadBanners();
        bindViews();
        init();
        readIntentData();
        setupRecycler();
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.tbAllTemplateByCategory);
        recyclerView = findViewById(R.id.rvTemplatesByCategory);
    }

    public final void init() {
        setSupportActionBar(toolbar);
        templates = new ArrayList<>();
        MyApplication.allTemplatesActivity = this;
    }

    public final void readIntentData() {
        // The caller must put a bundle under "BUNDLE" holding "CATEGORY_NAME" and a serializable
        // list under "CATEGORY_ALL_TEMPLATE".
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        categoryName = bundle.getString("CATEGORY_NAME");
        templates = (List<TextLayer>)
                bundle.getSerializable("CATEGORY_ALL_TEMPLATE");

        toolbar.setTitle(categoryName);
    }

    public final void loadBanners() {

        CustomBanner topBanner =
                findViewById(R.id.customTopBanner);

        topBanner.configure(
                this,
                "remote_all_template_by_category_activity_banner_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );

        CustomBanner bottomBanner =
                findViewById(R.id.customBottomBanner);

        bottomBanner.configure(
                this,
                "remote_all_template_by_category_activity_native_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );
    }

    public final void setupRecycler() {

        // The 3 matches the GridLayoutManager span count below.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 10, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        TemplateAdapter adapter =
                new TemplateAdapter(this, templates);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared reference set in init, so a finished screen is not kept alive.
        if (MyApplication.allTemplatesActivity == this)
            MyApplication.allTemplatesActivity = null;
    }

    /* ---------------- Menu ---------------- */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the bar shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow, which is routed to the back handling. super is still
        // called afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Marks each matching template as downloading and resets its visible progress to 0. The loop
     * continues after a match, so duplicate entries with the same URL all update.
     */
    public void onThemeDownloadStart(String url) {

        for (int i = 0; i < templates.size(); i++) {

            TextLayer t = templates.get(i);

            // Entries that are null or have no URL are skipped, so equalsIgnoreCase always has a
            // receiver.
            if (t == null ||
                    t.getShadow() == null) continue;

            if (t.getShadow().equalsIgnoreCase(url)) {

                t.setBold(true); // downloading
                t.setItalic(false);

                // isTemplateDownloading is true while a matching template is in progress. onThemeDownloadComplete and
                // onThemeDownloadError set it back to false.
                MyApplication.isTemplateDownloading = true;

                // Returns null when the row is not currently laid out; then only the model flags
                // change.
                TemplateAdapter.TemplateViewHolder holder =
                        (TemplateAdapter.TemplateViewHolder)
                                recyclerView.findViewHolderForAdapterPosition(i);

                if (holder != null) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                    holder.progressText.setText("0 %");
                }
            }
        }
    }
// hide progress
    public void onThemeDownloadComplete(String downloadedUrl) {

        // Marks matching templates as downloaded: bold false, italic true. Both the download icon
        // and the progress views are hidden.
        for (int i = 0; i < templates.size(); i++) {

            TextLayer template = templates.get(i);

            if (template != null
                    && template.getShadow() != null
                    && template.getShadow().equalsIgnoreCase(downloadedUrl)) {

                template.setBold(false);
                template.setItalic(true); // downloaded

                MyApplication.isTemplateDownloading = false;

                TemplateAdapter.TemplateViewHolder holder =
                        (TemplateAdapter.TemplateViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                if (holder != null) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    // show the download icon again
    public void onThemeDownloadError(String downloadedUrl) {

        // Clears both flags, so a matching template is neither downloading nor downloaded, and
        // shows the download icon again.
        for (int i = 0; i < templates.size(); i++) {

            TextLayer template = templates.get(i);

            if (template != null
                    && template.getShadow() != null
                    && template.getShadow().equalsIgnoreCase(downloadedUrl)) {

                template.setBold(false);

                template.setItalic(false);

                MyApplication.isTemplateDownloading = false;

                TemplateAdapter.TemplateViewHolder holder =
                        (TemplateAdapter.TemplateViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                if (holder != null) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets the same flags as onThemeDownloadStart, so it also works when onThemeDownloadStart was never called. A
     * value of 42 shows as "42 %".
     */
    public void onThemeDownloadProgress(String url, int progress) {

        for (int i = 0; i < templates.size(); i++) {

            TextLayer t = templates.get(i);

            if (t == null || t.getShadow() == null) continue;

            if (t.getShadow().equalsIgnoreCase(url)) {

                t.setBold(true);
                t.setItalic(false);

                // Sets the global flag on every progress tick, not only at the start.
                MyApplication.isTemplateDownloading = true;

                TemplateAdapter.TemplateViewHolder holder =
                        (TemplateAdapter.TemplateViewHolder)
                                recyclerView.findViewHolderForAdapterPosition(i);

                if (holder != null) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);

                    // The raw value goes to both the bar and the label.
                    holder.progressBar.setProgress(progress);
                    holder.progressText.setText(progress + " %");
                }
            }
        }
    }


}
