/*
 * Feeds a RecyclerView of picks for one category string, choosing one of four row layouts from the
 * text each item returns from getColor(). That text can be a download marker for a bundle, a
 * "set_default" entry, a "no_internet" placeholder, or otherwise an image source that Glide loads.
 * Tapping an image row passes the value and the category to the ThemeEventListener. It also stores
 * the value plus the row index in a static NameArtActivity field picked by category ("bg" or
 * "frame"), and updateSelection compares against that same string to draw the outline. Edits reach
 * the current fragment through the static MyApplication.nameArtActivity, and the download and
 * retry rows share the static MyApplication flags isDownloading and isRetryPending.
 */
package app.editor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.card.MaterialCardView;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.yourname.pub.camera.R;

import app.frame.FrameCategoryFragment;
import app.sticker.ui.StickerCategoryFragment;
import app.theme.download.BundleDownloader;
import app.ui.background.BackgroundCategoryFragment;
import app.project.model.TextLayer;
import app.utils.AnimationHelper;
import app.utils.MediaUtils;
import keyboard.listeners.ThemeEventListener;

import java.util.List;

/**
 * Each row's kind is decided per position from the item's text, so one list can mix download,
 * reset, offline and image rows.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final List<TextLayer> items;
    public final ThemeEventListener manager;
    /**
     * Compared against "bg", "frame" and "stickers". It decides which static cache a tap writes,
     * whether thumbnails get padding, and whether a selection outline is drawn.
     */
    public String category;
    /**
     * Told through onSelectionReset when a retry is started from the no-internet row.
     */
    public final SelectionListener listener;

    public BackgroundAdapter(Context context, List<TextLayer> items, ThemeEventListener manager, String category, SelectionListener listener) {
        this.context = context;
        this.items = items;
        this.manager = manager;
        this.category = category;
        this.listener = listener;
        // The ids are the positions themselves (see getItemId), so an item's id changes if rows
        // are inserted or removed before it.
        setHasStableIds(true);
    }

    /**
     * Returns a new solid drawable of the sticker background color on each call. It serves as both
     * the Glide placeholder and the error image, so a loading or failed thumbnail shows the same
     * plain tile.
     */
    public static ColorDrawable createPlaceholder(Context context) {
        return new ColorDrawable(context.getResources().getColor(R.color.sticker_bg_color));
    }

    /**
     * Only two fragment types get a refresh call. With no activity, or with any other current
     * fragment, nothing happens.
     */
    public void notifyEditorChanged() {
        NameArtActivity editor = MyApplication.nameArtActivity;
        if (editor != null) {
            if (editor.getCurrentFragment() instanceof BackgroundCategoryFragment) {
                ((BackgroundCategoryFragment) MyApplication.nameArtActivity.getCurrentFragment()).notifyPagesShown();

            } else if (MyApplication.nameArtActivity.getCurrentFragment() instanceof FrameCategoryFragment) {
                ((FrameCategoryFragment) MyApplication.nameArtActivity.getCurrentFragment()).attachListenersToPages();
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, matching setHasStableIds(true) in the constructor, so an id
        // follows the index rather than the item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so a value that contains both the download tag and
        // "set_default" becomes type 2. A value equal to "no_internet" in any letter case gives 5,
        // and anything else gives 1 (image). getColor() must not be null here, and these numbers
        // must match the cases in onCreateViewHolder and onBindViewHolder.
        if (items.get(position).getColor().contains(AnimationHelper.downloadTag)) {
            return 2;
        } else if (items.get(position).getColor().contains("set_default")) {
            return 3;
        } else if (items.get(position).getColor().equalsIgnoreCase("no_internet")) {
            return 5;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Switches on the same type that onCreateViewHolder used, so the holder built there
        // matches the case taken.
        switch (getItemViewType(position)) {
            case 1 -> {
                if (viewHolder instanceof ImageHolder holder) {
                    // The item's value is the Glide source. DiskCacheStrategy.ALL keeps both the
                    // source data and the resized result on disk.
                    Glide.with(this.context).load(items.get(position).getColor()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(createPlaceholder(context)).error(createPlaceholder(context))
                            .into(holder.thumbImage);
                    holder.thumbLayout.setBackgroundColor(context.getResources().getColor(R.color.sticker_bg_color));
                    // Frame and sticker thumbnails get 12 pixels of padding (raw pixels, not dp),
                    // and other categories fill the tile. Padding is set in both branches because
                    // a recycled holder keeps the previous row's padding.
                    if (category.equalsIgnoreCase("frame") || category.equalsIgnoreCase("stickers")) {
                        holder.thumbLayout.setPadding(12, 12, 12, 12);
                    } else {
                        holder.thumbLayout.setPadding(0, 0, 0, 0);
                    }
                    // Runs on every bind so that a recycled holder drops an outline left over from
                    // the row it showed before.
                    holder.updateSelection(position);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (items.get(position).getColor() != null) {
                                manager.onChanged(items.get(position).getColor(), category);
                                // For example, tapping index 4 whose value is "u" in the "bg"
                                // category stores "u4" in stickerPathCache. Adding the index keeps
                                // two rows with the same value distinct when updateSelection
                                // compares them.
                                if (category.equals("bg")) {
                                    NameArtActivity.stickerPathCache = items.get(position).getColor() + position;
                                } else if (category.equals("frame")) {
                                    NameArtActivity.fontPathCache = items.get(position).getColor() + position;
                                }
                                // Runs after the cache is written, so the fragment refreshes
                                // against the new selection.
                                notifyEditorChanged();
                            }
                        }
                    });
                }
            }
            case 3 -> {
                if (viewHolder instanceof SetDefaultHolder) {
                    final SetDefaultHolder setDefaultHolder = (SetDefaultHolder) viewHolder;
                    category.equalsIgnoreCase("frame");
                    // Set-default rows always show the remove icon.
                    setDefaultHolder.setDefaultImage.setImageResource(R.drawable.ic_remove);
                    setDefaultHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener is told first, then resetBackground clears the
                            // category's cache and notifies the editor. For categories other than
                            // "bg" and "frame", only the listener call has an effect.
                            manager.onSelected(category);
                            setDefaultHolder.resetBackground();
                        }
                    });

                }
            }
            case 5 -> {
                if (viewHolder instanceof NoInternetHolder) {
                    final NoInternetHolder noInternetHolder = (NoInternetHolder) viewHolder;
                    // Visibility is restored from the shared flag on every bind, so a row rebound
                    // during a retry keeps showing the waiting layout.
                    if (MyApplication.isRetryPending) {
                        noInternetHolder.noInternetLayout.setVisibility(View.GONE);
                        noInternetHolder.pleaseWaitLayout.setVisibility(View.VISIBLE);
                    } else {
                        noInternetHolder.noInternetLayout.setVisibility(View.VISIBLE);
                        noInternetHolder.pleaseWaitLayout.setVisibility(View.GONE);
                    }
                    noInternetHolder.retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Connectivity is checked before any state changes. When offline, only
                            // a toast is shown and the flag is left as it was.
                            if (MediaUtils.isOnline(context)) {
                                // Set before the fragments reload, so rows rebound during the
                                // reload show the waiting layout.
                                MyApplication.isRetryPending = true;
                                noInternetHolder.noInternetLayout.setVisibility(View.GONE);
                                noInternetHolder.pleaseWaitLayout.setVisibility(View.VISIBLE);
                                listener.onSelectionReset();
                                // Unlike notifyEditorChanged, this reads
                                // MyApplication.nameArtActivity without a null check, so the
                                // activity must exist when retry is tapped. Each of the three
                                // fragment types gets its own reload call, and any other fragment
                                // is skipped.
                                if (MyApplication.nameArtActivity.getCurrentFragment() instanceof BackgroundCategoryFragment) {
                                    ((BackgroundCategoryFragment) MyApplication.nameArtActivity.getCurrentFragment()).notifyPagesHidden();
                                } else if (MyApplication.nameArtActivity.getCurrentFragment() instanceof StickerCategoryFragment) {
                                    ((StickerCategoryFragment) MyApplication.nameArtActivity.getCurrentFragment()).refreshPages();
                                } else if (MyApplication.nameArtActivity.getCurrentFragment() instanceof FrameCategoryFragment) {
                                    ((FrameCategoryFragment) MyApplication.nameArtActivity.getCurrentFragment()).refreshPages();
                                }
                            } else {
                                MediaUtils.showNoInternetToast(context);
                            }
                        }
                    });
                }
            }
            // Only type 2 reaches this branch, and onCreateViewHolder builds a DownloadHolder for
            // it, so the cast holds. When isBold() is true, the row shows the progress area in
            // place of the count label, and otherwise the count label in place of the progress.
            default -> {
                DownloadHolder holder = (DownloadHolder) viewHolder;
                TextLayer item = items.get(position);
                if (item.isBold()) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.moreCountText.setVisibility(View.GONE);
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.moreCountText.setVisibility(View.VISIBLE);
                    // The label text is filled in only in this branch, and while a download is
                    // shown the label stays hidden.
                    holder.bindMoreCount(items.get(position));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MediaUtils.isOnline(context)) {
                            // isDownloading is a process-wide flag that FontAdapter also uses, so
                            // only one bundle download can be started at a time. It is set here
                            // before the download begins, and nothing in this adapter clears it.
                            if (!MyApplication.isDownloading) {
                                MyApplication.isDownloading = true;
                                BundleDownloader.startBgImageDownload(item);
                                // The row switches to the progress area at 0 % straight away. This
                                // adapter never writes later progress values.
                                holder.moreCountText.setVisibility(View.GONE);
                                holder.progressLayout.setVisibility(View.VISIBLE);
                                holder.progressBar.setProgress(0);
                                holder.progressPercentText.setText("0 %");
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
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 2, 3 and 5 get their own layouts, and every other value, including 1, gets the
        // image row.
        return switch (viewType) {
            case 2 ->
                    new DownloadHolder(LayoutInflater.from(context).inflate(R.layout.row_download_items, viewGroup, false));
            case 3 ->
                    new SetDefaultHolder(LayoutInflater.from(context).inflate(R.layout.row_set_default, viewGroup, false));
            case 5 ->
                    new NoInternetHolder(LayoutInflater.from(context).inflate(R.layout.row_no_internet, viewGroup, false));
            default ->
                    new ImageHolder(LayoutInflater.from(context).inflate(R.layout.row_bg_image, viewGroup, false));
        };
    }

    /**
     * Views of a downloadable bundle row: a count label shown before a download starts and a
     * progress area shown during it.
     */
    public static class DownloadHolder extends RecyclerView.ViewHolder {
        public RelativeLayout progressLayout;
        public TextView moreCountText;
        public TextView progressPercentText;
        public ProgressBar progressBar;

        public DownloadHolder(@NonNull View view) {
            super(view);
            progressLayout = view.findViewById(R.id.relDownloadProgress);
            progressBar = view.findViewById(R.id.downloadProgressBar);
            progressPercentText = view.findViewById(R.id.tvProgressPercent);
            moreCountText = view.findViewById(R.id.tvMoreStickerCount);
        }

        public void bindMoreCount(TextLayer item) {
            // getAlignment() supplies the number shown, so a value of 24 gives "Get More 24 ",
            // with the trailing space.
            moreCountText.setText("Get More " + item.getAlignment() + " ");
        }
    }

    /**
     * Holds the offline layout and the waiting layout, only one of which is visible at a time,
     * plus the retry button.
     */
    public static class NoInternetHolder extends RecyclerView.ViewHolder {
        public final AppCompatButton retryButton;
        public RelativeLayout pleaseWaitLayout;
        public RelativeLayout noInternetLayout;

        public NoInternetHolder(@NonNull View view) {
            super(view);
            retryButton = view.findViewById(R.id.btnRetry);
            pleaseWaitLayout = view.findViewById(R.id.relPleaseWait);
            noInternetLayout = view.findViewById(R.id.relNoInternet);
        }
    }

    /**
     * Declared as an inner class so that resetBackground can read the adapter's category and call
     * notifyEditorChanged.
     */
    public class SetDefaultHolder extends RecyclerView.ViewHolder {
        public ImageView setDefaultImage;

        public SetDefaultHolder(@NonNull View view) {
            super(view);
            setDefaultImage = view.findViewById(R.id.ivSetToDefault);
        }

        /**
         * Clearing the category's cache means no row matches in updateSelection on its next bind.
         * Unknown categories return before notifying, so nothing is refreshed.
         */
        public void resetBackground() {
            if (category.equals("bg")) {
                NameArtActivity.stickerPathCache = "";
            } else if (category.equals("frame")) {
                NameArtActivity.fontPathCache = "";
            } else {
                return;
            }
            notifyEditorChanged();
        }
    }

    /**
     * Declared as an inner class so that updateSelection can read the adapter's category, items
     * and context.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbImage;
        public LinearLayout thumbLayout;
        public MaterialCardView thumbCard;

        public ImageHolder(@NonNull View view) {
            super(view);
            thumbImage = view.findViewById(R.id.ivBgImageThumb);
            thumbCard = view.findViewById(R.id.cardImage);
            thumbLayout = view.findViewById(R.id.linThumb);
        }

        /**
         * Draws a 3dp stroke in the selected color when the category's cache equals this row's
         * value plus index, and otherwise a transparent stroke of width 0. For categories other
         * than "bg" and "frame" it returns without touching the stroke, so those cards keep
         * whatever stroke they had.
         */
        public void updateSelection(int position) {
            if (category.equals("bg")) {
                if (NameArtActivity.stickerPathCache.equals(items.get(position).getColor() + position)) {
                    thumbCard.setStrokeColor(context.getResources().getColor(R.color.selected_color));
                    thumbCard.setStrokeWidth((int) context.getResources().getDimension(R.dimen._3dp));
                    return;
                }
            } else if (category.equals("frame")) {
                if (NameArtActivity.fontPathCache.equals(items.get(position).getColor() + position)) {
                    thumbCard.setStrokeColor(context.getResources().getColor(R.color.selected_color));
                    thumbCard.setStrokeWidth((int) context.getResources().getDimension(R.dimen._3dp));
                    return;
                }
            } else {
                return;
            }
            thumbCard.setStrokeColor(context.getResources().getColor(R.color.transparant));
            thumbCard.setStrokeWidth(0);

        }
    }

    /**
     * Lets the owner react when a retry reload starts.
     */
    public interface SelectionListener {
        void onSelectionReset();
    }
}
