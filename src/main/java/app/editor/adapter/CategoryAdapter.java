/*
 * Shows a vertical list of template categories, where each row has a title and its own horizontal
 * ThemeItemAdapter strip of theme items. The "see all" button packs the category's description and
 * items into a Bundle and passes it to the fragment's openAllTemplatesWithAd. Each row holder also
 * has download-state methods that rewrite flags on matching TextLayer models in all categories.
 * For items of its own category that are laid out, those methods also drive the matching
 * ThemeItemViewHolder's progress views.
 */
package app.editor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragment.TemplatesFragment;
import app.project.model.Template;
import app.project.model.TextLayer;
import app.utils.Logger;

import com.yourname.pub.camera.R;

import java.io.Serializable;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row order follows this list. Each Template's description becomes the row title, and its text
     * items fill that row's strip.
     */
    public List<Template> categories;
    public TemplatesFragment listener;
    public Activity activity;

    public CategoryAdapter(Activity activity, List<Template> data, TemplatesFragment callback) {
        this.activity = activity;
        categories = data;
        listener = callback;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // The click listener reads pos, which holds the bind-time position, so a tap always refers
        // to the category this holder was last bound to.
        final int pos = position;
        getItemViewType(position);

        if (holder instanceof CategoryViewHolder) {
            final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            // A title equal to "Explore", ignoring case, hides the see-all button and shows the
            // new label instead.
            categoryHolder.bindTitle(categories.get(position).getDescription());
            // A new layout manager and adapter are built on every bind, so a recycled row never
            // keeps the previous category's items.
            categoryHolder.setupItemList(position);
            categoryHolder.seeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("CATEGORY_NAME", categories.get(pos).getDescription());
                    // getTextItems must return a list that really is Serializable, such as an
                    // ArrayList, or this cast throws ClassCastException when the button is tapped.
                    bundle.putSerializable("CATEGORY_ALL_TEMPLATE", (Serializable) categories.get(pos).getTextItems());
                    listener.openAllTemplatesWithAd(bundle);

                }
            });

            // For the last row the dimension is read in pixels, because getDimension converts it,
            // and is only logged; the layout is not changed here.
            if (position == categories.size() - 1) {

                float pixelDP = activity.getResources().getDimension(R.dimen._50sdp);
                Logger.debug("SDPTODP", "DP -> " + pixelDP);

            }
            // Every row, the last one included, ends with zero padding, so a recycled row never
            // keeps padding from an earlier bind.
            categoryHolder.rootLayout.setPadding(0, 0, 0, 0);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_templates_category, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * The holder is an inner class so the download methods can walk the adapter's categories and
     * use the activity.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public LinearLayout seeAllButton;
        public RecyclerView itemsRecycler;
        public TextView newLabel;
        public ConstraintLayout rootLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvCategoryName);
            seeAllButton = itemView.findViewById(R.id.btnSeeAll);
            itemsRecycler = itemView.findViewById(R.id.rvCategoryItem);
            newLabel = itemView.findViewById(R.id.newItemLabel);
            rootLayout = itemView.findViewById(R.id.rootView);
        }

        public void bindTitle(String title) {
            titleView.setText(title);

            if (title.equalsIgnoreCase("Explore")) {
                seeAllButton.setVisibility(View.GONE);
                newLabel.setVisibility(View.VISIBLE);
            } else {
                seeAllButton.setVisibility(View.VISIBLE);
                newLabel.setVisibility(View.GONE);
            }

        }

        /**
         * The strip scrolls horizontally and is filled from the text items of the category at this
         * position.
         */
        public void setupItemList(int position) {
            itemsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            ThemeItemAdapter adapter = new ThemeItemAdapter(activity, categories.get(position).getTextItems());
            itemsRecycler.setAdapter(adapter);
        }

        /**
         * Flag convention shared with ThemeItemAdapter: italic means the bundle is ready, and bold
         * means a download is running. Items are matched on shadow, ignoring case; null shadows
         * are skipped. Every match in every category is updated, so a bundle listed twice stays in
         * step. Only matches in this row's own category have a holder here. The model is changed
         * even when no holder is found, so a later bind still shows the state.
         */
        public void markDownloadStarted(String shadow) {

            for (int i = 0; i < categories.size(); i++) {
                for (int j = 0; j < categories.get(i).getTextItems().size(); j++) {
                    TextLayer layer = categories.get(i).getTextItems().get(j);
                    if (layer.getShadow() != null && layer.getShadow().equalsIgnoreCase(shadow)) {
                        // An item holder is only looked up when category index i equals this row's
                        // adapter position, because other categories live in other rows' strips.
                        // findViewHolderForAdapterPosition returns null when item j is not laid
                        // out, and only the model flags change then.
                        ThemeItemAdapter.ThemeItemViewHolder itemHolder = i != getAdapterPosition() ? null : (ThemeItemAdapter.ThemeItemViewHolder) itemsRecycler
                                .findViewHolderForAdapterPosition(j);
                        layer.setItalic(false);
                        layer.setBold(true);
                        if (itemHolder != null) {
                            Logger.debug("downloadThemeData", "Start Download");
                            itemHolder.showProgressUi();
                        }
                    }
                }
            }
        }

        /**
         * Sets italic and clears bold, marking the bundle as ready. Visible matches hide both the
         * progress and the download icon, so a later tap opens the theme instead of downloading
         * it.
         */
        public void markDownloadComplete(String shadow) {
            for (int i = 0; i < categories.size(); i++) {
                for (int j = 0; j < categories.get(i).getTextItems().size(); j++) {
                    TextLayer layer = categories.get(i).getTextItems().get(j);
                    if (layer.getShadow() != null && layer.getShadow().equalsIgnoreCase(shadow)) {
                        ThemeItemAdapter.ThemeItemViewHolder itemHolder = i != getAdapterPosition() ? null : (ThemeItemAdapter.ThemeItemViewHolder) itemsRecycler
                                .findViewHolderForAdapterPosition(j);
                        // These flags are what ThemeItemAdapter.bindThumbnail and its click
                        // handler read on the next bind or tap.
                        layer.setItalic(true);
                        layer.setBold(false);
                        if (itemHolder != null) {
                            Logger.debug("downloadThemeData", "onDownloadComplete");
                            itemHolder.hideDownloadUi();
                        }
                    }
                }
            }
        }

        /**
         * Clears both flags, so the item counts as not downloaded again. A later tap starts a
         * fresh download, and a visible match goes back to the icon with zero progress.
         */
        public void markDownloadError(String shadow) {
            for (int i = 0; i < categories.size(); i++) {
                for (int j = 0; j < categories.get(i).getTextItems().size(); j++) {
                    TextLayer layer = categories.get(i).getTextItems().get(j);
                    if (layer.getShadow() != null && layer.getShadow().equalsIgnoreCase(shadow)) {
                        ThemeItemAdapter.ThemeItemViewHolder itemHolder = i != getAdapterPosition() ? null : (ThemeItemAdapter.ThemeItemViewHolder) itemsRecycler
                                .findViewHolderForAdapterPosition(j);
                        layer.setItalic(false);
                        layer.setBold(false);
                        if (itemHolder != null) {
                            Logger.debug("downloadThemeData", "onDownloadError");
                            itemHolder.resetProgressUi();
                        }
                    }
                }
            }
        }

        /**
         * Keeps the started flags on every progress event, so a match found later is still marked
         * as downloading. Visible matches show the value as a percent, for example 42 becomes "42
         * %".
         */
        public void updateDownloadProgress(int Progress, String shadow) {
            for (int i = 0; i < categories.size(); i++) {
                for (int j = 0; j < categories.get(i).getTextItems().size(); j++) {
                    TextLayer layer = categories.get(i).getTextItems().get(j);
                    if (layer.getShadow() != null && layer.getShadow().equalsIgnoreCase(shadow)) {
                        ThemeItemAdapter.ThemeItemViewHolder itemHolder = i != getAdapterPosition() ? null : (ThemeItemAdapter.ThemeItemViewHolder) itemsRecycler
                                .findViewHolderForAdapterPosition(j);
                        layer.setItalic(false);
                        layer.setBold(true);
                        if (itemHolder != null) {
                            Logger.debug("downloadThemeData", "updateDownloadProgress -> " + Progress);
                            itemHolder.updateProgress(Progress);
                        }
                    }
                }
            }

        }
    }

}
