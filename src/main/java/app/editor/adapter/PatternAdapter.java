/*
 * Fills a pattern picker whose list mixes real pattern cells with marker entries, told apart by
 * the string from getColor(). An entry containing "DownloadImages" becomes a download cell,
 * "set_default" a reset cell and "no_internet" a retry cell. Picking a pattern stores a key in
 * NameArtActivity.bgPathCache, reports the choice through the StringPairListener and calls the
 * current PatternCategoryFragment's notifyPagesResumed. Download cells share
 * MyApplication.isDownloading with BundleAdapter as a one-at-a-time lock. The retry cell uses
 * MyApplication.isRetryPending to keep its waiting state across rebinds.
 */
package app.editor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import app.pattern.PatternCategoryFragment;
import app.project.model.TextLayer;
import app.theme.download.BundleDownloader;
import app.utils.MediaUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.card.MaterialCardView;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.yourname.pub.camera.R;
import keyboard.listeners.StringPairListener;

import java.util.List;

public class PatternAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<TextLayer> items;
    /**
     * Receives the chosen value and the category on each pick. A reset sends an empty value with
     * "set_default" as the category.
     */
    public final StringPairListener repository;
    public Context context;
    /**
     * Notified from the retry cell, and only when the device is online at the tap.
     */
    public ActionListener listener;
    public String category;

    public PatternAdapter(Context context, List<TextLayer> items, StringPairListener repository, String category, ActionListener listener) {
        this.context = context;
        this.items = items;
        this.repository = repository;
        this.category = category;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // With setHasStableIds(true), returning the position makes an id name an index, not an
        // item.
        return position;
    }

    public interface ActionListener {
        void onNetworkEnabled();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 1 = pattern, 2 = "get more" download cell, 3 = reset to default, 5 = no internet
    @Override
    public int getItemViewType(final int position) {
        // The download marker only needs to appear somewhere in the value, matched
        // case-sensitively. The other two markers must equal the whole value, ignoring case, and
        // anything else is a pattern.
        if (items.get(position).getColor().contains("DownloadImages")) {
            return 2;
        } else if (items.get(position).getColor().equalsIgnoreCase("set_default")) {
            return 3;
        } else if (items.get(position).getColor().equalsIgnoreCase("no_internet")) {
            return 5;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The type is recomputed from the item rather than read from the holder. The casts below
        // rely on onCreateViewHolder having built the matching holder for that same type.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            if (holder instanceof PatternViewHolder) {
                final PatternViewHolder patternHolder = ((PatternViewHolder) holder);
                // getRandomColorDrawable is called separately for the placeholder and the error
                // image, so the two may differ.
                Glide.with(context)
                        .load(items.get(position).getColor())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(MediaUtils.getRandomColorDrawable())
                        .error(MediaUtils.getRandomColorDrawable())
                        .into(patternHolder.thumbView);

                // The highlight test needs bgPathCache to hold this cell's value followed by its
                // position. For example, value "p.png" at position 3 gives "p.png3", so the same
                // value at two positions is highlighted separately.
                patternHolder.updateSelection(position);
                patternHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every pattern pick sets both lastSelected fields on NameArtActivity to
                        // -1, before the new key is stored and reported.
                        patternHolder.clearSelection();

                        // updateSelection compares against this key, so both places must build it
                        // the same way: value followed by position.
                        NameArtActivity.bgPathCache = items.get(position).getColor() + position;
                        repository.onPairChanged(items.get(position).getColor(), category);
                        refreshActiveFragment();
                    }
                });

                ImageView thumb = patternHolder.thumbView;
                boolean isFrame = category.equalsIgnoreCase("frame");
                if (isFrame) {
                    // Frame thumbnails get a 10 px inset on each side; other categories get
                    // padding set explicitly to zero.
                    thumb.setPadding(10, 10, 10, 10);
                } else {
                    thumb.setPadding(0, 0, 0, 0);
                }

            }
        } else if (itemViewType == 3) {

            // Cast without an instanceof check; onCreateViewHolder maps type 3 to
            // SetDefaultViewHolder.
            SetDefaultViewHolder setDefaultViewHolder = (SetDefaultViewHolder) holder;

            setDefaultViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared selection is reset and the fragment refreshed before the listener
                    // hears "set_default" with an empty value.
                    MyApplication.getApplication().resetNameArtSelection();
                    refreshActiveFragment();
                    repository.onPairChanged("", "set_default");
                }
            });

        } else if (itemViewType == 5) {
            if (holder instanceof NoInternetViewHolder) {
                final NoInternetViewHolder noInternetHolder = ((NoInternetViewHolder) holder);

                // isRetryPending is static, so every no-internet cell bound while it is true shows
                // the waiting layout instead of the retry prompt.
                if (MyApplication.isRetryPending) {
                    NoInternetViewHolder.getNoInternetLayout(noInternetHolder).setVisibility(View.GONE);
                    NoInternetViewHolder.getPleaseWaitLayout(noInternetHolder).setVisibility(View.VISIBLE);
                } else {
                    NoInternetViewHolder.getNoInternetLayout(noInternetHolder).setVisibility(View.VISIBLE);
                    NoInternetViewHolder.getPleaseWaitLayout(noInternetHolder).setVisibility(View.GONE);
                }
                NoInternetViewHolder.getRetryButton(noInternetHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no connection the flag stays false and only a toast appears, so the
                        // cell keeps offering retry.
                        if (MediaUtils.isOnline(context)) {

                            MyApplication.isRetryPending = true;
                            NoInternetViewHolder.getNoInternetLayout(noInternetHolder).setVisibility(View.GONE);
                            NoInternetViewHolder.getPleaseWaitLayout(noInternetHolder).setVisibility(View.VISIBLE);

                            listener.onNetworkEnabled();
                            if (MyApplication.nameArtActivity.getCurrentFragment() instanceof PatternCategoryFragment) {
                                PatternCategoryFragment fragment = ((PatternCategoryFragment) MyApplication.nameArtActivity.getCurrentFragment());
                                fragment.notifyPagesPaused();
                            }

                        } else {
                            MediaUtils.showNoInternetToast(context);
                        }
                    }
                });
            }
        } else {
            // The else branch covers only type 2, since getItemViewType returns just 1, 2, 3 or 5.
            // The cast relies on onCreateViewHolder mapping 2 to DownloadProgressViewHolder.
            final DownloadProgressViewHolder downloadHolder = ((DownloadProgressViewHolder) holder);
            downloadHolder.bindMoreCount(items.get(position));
            downloadHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MediaUtils.isOnline(context)) {
                        // A tap here is refused while MyApplication.isDownloading is true, whether
                        // this adapter or BundleAdapter set it. Otherwise the cell shows its
                        // progress from 0 before startBgImageDownload is called.
                        if (!MyApplication.isDownloading) {
                            MyApplication.isDownloading = true;
                            downloadHolder.downloadLayout.setVisibility(View.VISIBLE);
                            downloadHolder.progressBar.setProgress(0);
                            downloadHolder.progressPercentView.setText("0 %");
                            BundleDownloader.startBgImageDownload(items.get(position));
                        } else {
                            MediaUtils.showToast(context, context.getResources().getString(R.string.please_wait_until_other_download_complete));
                        }
                    } else {
                        MediaUtils.showToast(context, context.getResources().getString(R.string.internet_not_avail));
                    }
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 and any unknown type fall through to the default pattern cell.
        switch (viewType) {
            case 2:
                return new DownloadProgressViewHolder(LayoutInflater.from(context).inflate(R.layout.row_download_items_pattern, viewGroup, false));
            case 3:
                return new SetDefaultViewHolder(LayoutInflater.from(context).inflate(R.layout.row_set_default_pattern, viewGroup, false));
            case 5:
                return new NoInternetViewHolder(LayoutInflater.from(context).inflate(R.layout.row_no_internet, viewGroup, false));
            default:
                return new PatternViewHolder(LayoutInflater.from(context).inflate(R.layout.row_pattern_view, viewGroup, false));
        }
    }

    public static class NoInternetViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatButton retryButton;
        public RelativeLayout pleaseWaitLayout;
        public RelativeLayout noInternetLayout;

        public NoInternetViewHolder(View itemView) {
            super(itemView);
            this.retryButton = itemView.findViewById(R.id.btnRetry);
            this.pleaseWaitLayout = itemView.findViewById(R.id.relPleaseWait);
            this.noInternetLayout = itemView.findViewById(R.id.relNoInternet);
        }

        /**
         * Static accessors that return the holder's fields; onBindViewHolder reaches the retry
         * cell's views through them.
         */
        public static RelativeLayout getNoInternetLayout(NoInternetViewHolder noInternetHolder) {
            return noInternetHolder.noInternetLayout;
        }

        public static RelativeLayout getPleaseWaitLayout(NoInternetViewHolder noInternetHolder) {
            return noInternetHolder.pleaseWaitLayout;
        }

        public static AppCompatButton getRetryButton(NoInternetViewHolder noInternetHolder) {
            return noInternetHolder.retryButton;
        }

    }

    /**
     * An inner class, because bindMoreCount reads the adapter's items list.
     */
    public class DownloadProgressViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout downloadLayout;
        public ProgressBar progressBar;
        public TextView progressPercentView;
        public TextView moreCountView;

        public DownloadProgressViewHolder(View itemView) {
            super(itemView);
            this.downloadLayout = itemView.findViewById(R.id.relDownloadProgress);
            this.progressBar = itemView.findViewById(R.id.downloadProgressBar);
            this.progressPercentView = itemView.findViewById(R.id.tvProgressPercent);
            this.moreCountView = itemView.findViewById(R.id.tvMoreStickerCount);
        }

        // The list shows all but 4 cells as items; the rest is offered as "Get More"
        public void bindMoreCount(TextLayer textLayer) {
            // Example: with 10 list entries and getAlignment() of 20, the test is 20 > 6, so the
            // text reads "Get More 14". With getAlignment() of 6 or less, the text is left
            // unchanged.
            if (textLayer.getAlignment() > items.size() - 4) {
                int showCount = textLayer.getAlignment() - (items.size() - 4);
                moreCountView.setText("Get More " + showCount);
            }
        }
    }

    public static class SetDefaultViewHolder extends RecyclerView.ViewHolder {

        public SetDefaultViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * An inner class, so it can read the adapter's items and context when deciding the highlight.
     */
    public class PatternViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbView;
        public MaterialCardView cardView;

        public PatternViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.ivPatternThumb);
            this.cardView = view.findViewById(R.id.cardPattern);
        }

        /**
         * Changes only static fields on NameArtActivity; none of this holder's views change here.
         */
        public void clearSelection() {
            NameArtActivity.lastSelectedIndex = -1;
            NameArtActivity.lastSelectedLayer = -1;
        }

        public void updateSelection(int position) {
            if (NameArtActivity.bgPathCache.equals(items.get(position).getColor() + position)) {
                // A selected cell gets the gradientColor1 stroke at the _3dp dimension, truncated
                // to whole pixels by the int cast. Other cells get a transparent zero-width
                // stroke, so a recycled card loses an earlier highlight.
                cardView.setStrokeColor(context.getResources().getColor(R.color.gradientColor1));
                cardView.setStrokeWidth((int) context.getResources().getDimension(R.dimen._3dp));
            } else {
                cardView.setStrokeColor(context.getResources().getColor(R.color.transparant));
                cardView.setStrokeWidth(0);
            }
        }
    }

    /**
     * Needs MyApplication.nameArtActivity to be set. It does nothing unless the current fragment
     * is a PatternCategoryFragment.
     */
    public void refreshActiveFragment() {
        if (MyApplication.nameArtActivity.getCurrentFragment() instanceof PatternCategoryFragment) {
            ((PatternCategoryFragment) MyApplication.nameArtActivity.getCurrentFragment()).notifyPagesResumed();
        }
    }

}
