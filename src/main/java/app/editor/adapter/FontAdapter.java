/*
 * Lists font choices in a RecyclerView with three row kinds, chosen from each item's getColor().
 * An exact match of the download tag gives a download row, a value containing "set_default" gives
 * a set-default row, and any other value is treated as a font file path. Font rows build a
 * Typeface from that path and highlight the row at selectedPosition. Tapping one stores the path
 * plus index in NameArtActivity.bgPathCache, sends the path to the StringListener and rebinds
 * every row. The list and the context are static, so every instance uses the ones passed to the
 * latest constructor.
 */
package app.editor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.yourname.pub.camera.R;

import app.project.model.TextLayer;
import app.theme.download.BundleDownloader;
import app.utils.AnimationHelper;
import app.utils.MediaUtils;
import keyboard.listeners.StringListener;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so each new adapter replaces the list that every instance reads.
     */
    public static List<TextLayer> fonts;
    public static Context context;
    public final StringListener listener;
    /**
     * Rewritten by computeDownloadSize on each bind of a download row that has not started, and
     * shared by all such rows of this adapter.
     */
    public int totalDownloadSize = 0;

    /**
     * -1 means no font row is highlighted. Binds compare it with the row's position.
     */
    public int selectedPosition = -1;

    public FontAdapter(Context context, List<TextLayer> fonts, StringListener adapterListener) {
        FontAdapter.context = context;
        FontAdapter.fonts = fonts;
        this.listener = adapterListener;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike BackgroundAdapter, the download tag must equal the whole value here (ignoring
        // case), not merely appear in it.
        if (fonts.get(position).getColor().equalsIgnoreCase(AnimationHelper.downloadTag)) {
            return 1;
        } else if (fonts.get(position).getColor().contains("set_default")) {
            return 3;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        switch (getItemViewType(position)) {
            case 1 -> {
                FontDownloadHolder holder = (FontDownloadHolder) viewHolder;
                TextLayer item = fonts.get(position);
                // An item whose isBold() is true is shown mid-download with only the progress
                // area. Otherwise the count label is filled in.
                if (item.isBold()) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.moreCountText.setVisibility(View.GONE);
                } else {
                    FontDownloadHolder.bindItem(holder, item);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MediaUtils.isOnline(context)) {
                            // Uses the same process-wide flag as BackgroundAdapter, so a font
                            // download cannot start while any other bundle download is flagged.
                            if (!MyApplication.isDownloading) {
                                MyApplication.isDownloading = true;
                                // The download is started through a new BundleDownloader for this
                                // item, whereas BackgroundAdapter calls a static method.
                                new BundleDownloader(item).start();
                                holder.moreCountText.setVisibility(View.GONE);
                                holder.progressLayout.setVisibility(View.VISIBLE);
                                holder.progressBar.setProgress(0);
                                holder.percentText.setText("0 %");
                            } else {
                                MediaUtils.showToast(context, context.getResources().getString(R.string.please_wait_until_other_download_complete));
                            }
                        } else {
                            MediaUtils.showToast(context, context.getResources().getString(R.string.internet_not_avail));
                        }
                    }
                });
            }
            case 3 -> {
                if (viewHolder instanceof BackgroundAdapter.SetDefaultHolder) {
                    final BackgroundAdapter.SetDefaultHolder holder = (BackgroundAdapter.SetDefaultHolder) viewHolder;
                }
            }
            default -> {
                if (viewHolder instanceof FontHolder) {
                    FontHolder holder = (FontHolder) viewHolder;
                    TextLayer item = fonts.get(position);
                    // The font is read from the file path on every bind, with no caching between
                    // binds.
                    Typeface typeface = Typeface.createFromFile(item.getColor());
                    FontHolder.getFontText(holder).setTypeface(typeface);
                    // Only the row at selectedPosition shows its background image. The else branch
                    // hides it again on recycled holders.
                    if (position == selectedPosition) {
                        FontHolder.getBackgroundImage(holder).setVisibility(View.VISIBLE);
                    } else {
                        FontHolder.getBackgroundImage(holder).setVisibility(View.GONE);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Stores the value plus the index, so a value "p" at index 2
                                // becomes "p2". This write happens before the null check.
                                NameArtActivity.bgPathCache = fonts.get(position).getColor() + position;
                                if (item.getColor() != null) {
                                    listener.onValue(item.getColor());
                                    selectedPosition = position;
                                    // A full rebind is needed so that the previously selected row
                                    // hides its highlight and the new one shows it.
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                // Any exception from the cache write or the listener is printed,
                                // and the tap has no further effect.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 gets the download row, 3 the set-default row, and any other type the font row.
        // This must agree with getItemViewType.
        return switch (viewType) {
            case 1 ->
                    new FontDownloadHolder(LayoutInflater.from(context).inflate(R.layout.row_download_font_style, viewGroup, false));
            case 3 ->
                    new FontSetDefaultHolder(LayoutInflater.from(context).inflate(R.layout.row_set_default, viewGroup, false));
            default ->
                    new FontHolder(LayoutInflater.from(context).inflate(R.layout.row_font_style, viewGroup, false));
        };
    }

    /**
     * Looks up the set-default views without keeping any reference to them.
     */
    public static class FontSetDefaultHolder extends RecyclerView.ViewHolder {

        public FontSetDefaultHolder(View itemView) {
            super(itemView);
            ImageView setDefaultImage = itemView.findViewById(R.id.ivSetToDefault);
            CardView setDefaultCard = itemView.findViewById(R.id.setToDefaultCard);

        }
    }

    /**
     * Declared as an inner class so that computeDownloadSize can write the adapter's
     * totalDownloadSize.
     */
    public class FontDownloadHolder extends RecyclerView.ViewHolder {
        public TextView moreCountText;
        public RelativeLayout progressLayout;
        public ProgressBar progressBar;
        public TextView percentText;

        public FontDownloadHolder(@NonNull View view) {
            super(view);
            moreCountText = view.findViewById(R.id.tvMoreStickerCount);
            RelativeLayout relativeLayout = itemView.findViewById(R.id.relDownload);
            progressLayout = view.findViewById(R.id.relDownloadProgress);
            progressBar = view.findViewById(R.id.downloadProgressBar);
            percentText = view.findViewById(R.id.tvProgressPercent);
        }

        public static void bindItem(FontDownloadHolder holder, TextLayer text) {
            holder.computeDownloadSize(text);
        }

        /**
         * Sums getAlignment() over every child and shows the total, so children with 10 and 5 give
         * "Get More 15 ". The total is reset to 0 first because the field keeps its value between
         * binds.
         */
        public final void computeDownloadSize(TextLayer text) {
            totalDownloadSize = 0;
            for (int i = 0; i < text.getChildren().size(); i++) {
                totalDownloadSize += text.getChildren().get(i).getAlignment();
            }
            moreCountText.setText("Get More " + totalDownloadSize + " ");
        }
    }

    public static class FontHolder extends RecyclerView.ViewHolder {
        public TextView fontText;
        public ImageView backgroundImage;

        public FontHolder(@NonNull View view) {
            super(view);
            fontText = view.findViewById(R.id.tvFontStyle);
            backgroundImage = view.findViewById(R.id.ivBg);
        }

        public static TextView getFontText(FontHolder holder) {
            return holder.fontText;
        }

        public static ImageView getBackgroundImage(FontHolder holder) {
            return holder.backgroundImage;
        }
    }
}
