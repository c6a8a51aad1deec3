/*
 * Lists material bundles as rows. Each row shows either a thumbnail with a download control or,
 * when bundle.isItalic() is true, a sideways grid of the bundle's images filled by ImageAdapter.
 * Download state lives in static fields on MyApplication. isDownloading acts as a lock that
 * PatternAdapter also checks. currentFolderName and downloadProgress let a rebound row pick up the
 * progress of the bundle being fetched. A tap on the download view takes the lock, records the
 * bundle, calls BundleDownloader.startBgImageDownload and switches the row to its progress
 * display.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.project.model.TextLayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.utils.MediaUtils;
import app.theme.download.BundleDownloader;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

import java.util.List;

public class BundleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Word written after each bundle's count in countView.
     */
    public String itemLabel;
    /**
     * Passed to each nested ImageAdapter, which chooses cell padding and tap toasts by it.
     */
    public String category;
    public Context context;
    public List<TextLayer> bundles;

    public BundleAdapter(Context context, List<TextLayer> bundles, String category, String itemLabel) {
        this.context = context;
        this.bundles = bundles;
        this.category = category;
        this.itemLabel = itemLabel;
    }

    @Override
    public int getItemCount() {
        return bundles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BundleViewHolder) {
            ((BundleViewHolder) holder).bind(bundles.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BundleViewHolder(LayoutInflater.from(context).inflate(R.layout.row_material_bundle_item, viewGroup, false));
    }

    /**
     * Holds one row's views. Each bind sets the visibility of the thumbnail, the grid and the
     * download controls on both branches, because a recycled holder keeps the previous row's
     * state.
     */
    public class BundleViewHolder extends RecyclerView.ViewHolder {

        public TextView countView;
        public TextView downloadView;
        public TextView progressPercentView;
        public ProgressBar progressBar;
        public RecyclerView bundleRecycler;
        public ImageView thumbView;

        public BundleViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.ivThumb);
            this.countView = view.findViewById(R.id.tvNoOfImages);
            this.downloadView = view.findViewById(R.id.tvDownload);
            this.progressPercentView = view.findViewById(R.id.tvProgressPercent);
            this.progressBar = view.findViewById(R.id.downloadProgress);
            this.bundleRecycler = view.findViewById(R.id.rvBundleData);
        }

        /**
         * Switches the row to a progress display that starts at zero. downloadView becomes
         * INVISIBLE rather than GONE, so it keeps its space in the layout.
         */
        public void showProgress() {
            progressBar.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.INVISIBLE);
            progressPercentView.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressPercentView.setText("0 %");
        }

        public final void bindBundles(TextLayer bundle) {
            // A horizontal GridLayoutManager with span count 3 lays the images out in three rows
            // that scroll sideways. A new manager and adapter are set on each bind, so a recycled
            // holder shows the current bundle's tags, not an earlier one's.
            bundleRecycler.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.HORIZONTAL, false));
            ImageAdapter imageAdapter = new ImageAdapter(context, bundle.getTags(), category);
            bundleRecycler.setAdapter(imageAdapter);
        }

        public void bind(TextLayer bundle) {
            if (bundle.isItalic()) {
                // Already downloaded: show the bundle's images instead of the thumbnail
                hideDownloadViews();
                thumbView.setVisibility(View.GONE);
                bundleRecycler.setVisibility(View.VISIBLE);
                bindBundles(bundle);
            } else {
                // Resume the progress display if this bundle is the one being downloaded
                if (bundle.getFontName().equalsIgnoreCase(MyApplication.currentFolderName)) {
                    progressBar.setVisibility(View.VISIBLE);
                    downloadView.setVisibility(View.INVISIBLE);
                    progressPercentView.setVisibility(View.VISIBLE);
                    // The stored progress is read once per bind, so a row scrolled back into view
                    // resumes at the latest recorded value; for example, 40 shows as "40 %".
                    progressBar.setProgress(MyApplication.downloadProgress);
                    progressPercentView.setText(MyApplication.downloadProgress + " %");
                } else {
                    showDownloadButton();
                }
                thumbView.setVisibility(View.VISIBLE);
                bundleRecycler.setVisibility(View.GONE);

                // A generated gradient serves as both placeholder and error image. If
                // MediaUtils.createGradientDrawable returns null, the packaged
                // placeholder_gradient drawable is cast and used instead.
                GradientDrawable placeholder = MediaUtils.createGradientDrawable(context);
                if (placeholder == null) {
                    placeholder = (GradientDrawable) context.getResources().getDrawable(R.drawable.placeholder_gradient);
                }

                // bundle.getColor() supplies the thumbnail source. DiskCacheStrategy.ALL keeps
                // both the fetched data and the decoded result in Glide's disk cache.
                Glide.with(context)
                        .load(bundle.getColor())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(thumbView);

            }

            // Runs for both branches. For example, getAlignment() of 24 with itemLabel "Images"
            // reads "24 Images".
            countView.setText(bundle.getAlignment() + " " + itemLabel);
            // Each bind replaces any earlier listener, so a recycled holder acts on the bundle it
            // currently shows.
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MediaUtils.isOnline(context)) {
                        // MyApplication.isDownloading works as the "a download is running" flag
                        // here. While it is true, new downloads are refused with a toast.
                        if (!MyApplication.isDownloading) {
                            // A later bind compares currentFolderName against getFontName(),
                            // ignoring case, to keep showing this row's progress after it is
                            // recycled. Progress is reset to 0 and the lock is taken before the
                            // download call.
                            MyApplication.currentFolderName = bundle.getFontName();
                            MyApplication.downloadProgress = 0;
                            MyApplication.isDownloading = true;
                            BundleDownloader.startBgImageDownload(bundle);
                            showProgress();

                        } else {
                            // A tap while MyApplication.isDownloading is true, set here or by
                            // PatternAdapter, only shows this toast and changes no state.
                            MediaUtils.showToast(context, context.getResources().getString(R.string.please_wait_until_other_download_complete));
                        }
                    } else {
                        MediaUtils.showToast(context, context.getResources().getString(R.string.internet_not_avail));
                    }
                }
            });
        }

        public void showDownloadButton() {
            progressBar.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            progressPercentView.setVisibility(View.GONE);
        }

        /**
         * Used while the bundle's images are shown: all three download controls become GONE, so
         * they take no space.
         */
        public void hideDownloadViews() {
            progressPercentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
        }
    }
}
