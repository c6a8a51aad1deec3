/*
 * Lists theme categories, each drawn as a name and a Glide-loaded thumbnail, with any category
 * whose selected flag is set drawn as a native ad row instead. getItemViewType reads that flag,
 * onCreateViewHolder inflates the ad or item layout, and onBindViewHolder fills the row. Taps on
 * an item row only report the position to the OnCategoryClickListener given to the constructor, so
 * the caller decides what happens next.
 */
package keyboard.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.utils.Logger;
import app.utils.PrefsManager;

import com.landerex.nameart.customAd.CustomBanner;
import com.yourname.pub.camera.R;

import java.io.File;
import java.util.ArrayList;

import keyboard.model.ThemeCategory;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list, so the adapter reads the same list
     * object the caller holds.
     */
    public ArrayList<ThemeCategory> categories = new ArrayList<>();


    public int viewTypeAd = 0;
    public int viewTypeItem = 1;
    public Activity activity;
    public OnCategoryClickListener clickListener;
    public File themeDir;

    public CategoryAdapter(ArrayList<ThemeCategory> categories, Activity activity, OnCategoryClickListener clickListener) {
        this.categories = categories;
        this.activity = activity;
        this.clickListener = clickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeAd) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_native_ads, parent, false);
            return new AdHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyborad_theme_raw, parent, false);
        return new CategoryHolder(v);
    }

    @Override
    public int getItemCount() {

        return categories.size();
    }


    @Override
    public int getItemViewType(int position) {

        // The selected flag marks ad slots here; e.g. a category with selected set to true becomes
        // an ad row.
        if (categories.get(position).isSelected()) {
            return viewTypeAd;
        }
        return viewTypeItem;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        PrefsManager.getInstance(activity);

        // Each bind makes sure a "KeyboardThem" folder exists inside the app cache directory;
        // mkdir creates only that last level.
        File cacheDir = activity.getCacheDir();

        themeDir = new File(cacheDir.getAbsolutePath() + "/KeyboardThem");


        if (!themeDir.exists()) {
            themeDir.mkdir();
        }


        // Ad rows are configured and return early, so they get no click listener.
        if (holder.getItemViewType() == viewTypeAd) {
            ((AdHolder) holder).adBanner.configure(activity, "remote_theme_adapter_native_type", "remote_banner_id", "remote_native_id", "remote_fb_banner_id", "remote_fb_native_id");
            return;
        }
        if (holder instanceof CategoryHolder) {
            CategoryHolder itemHolder = (CategoryHolder) holder;
            itemHolder.nameText.setText(categories.get(position).getCategoryName());
            Logger.info("catName",categories.get(position).getCategoryName()+"::");
            // getThumbnailUrl gives the value read from the Cat_Thumbnail key, passed straight to
            // Glide.
            Glide.with(activity).load(categories.get(position).getThumbnailUrl()).into(itemHolder.thumb);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured at bind time; the listener looks up the
                    // category itself.
                    clickListener.onCategoryClick(position);
                }
            });
        }
    }


    /**
     * Implemented by the screen holding the list to react to a category tap.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }


    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView nameText;

        public CategoryHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivKeyboard);
            nameText = itemView.findViewById(R.id.tvCatname);
        }
    }

    /**
     * Unlike CategoryHolder, only the banner view is looked up; onBindViewHolder casts to this
     * type for ad rows.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        public CustomBanner adBanner;

        public AdHolder(View itemView) {
            super(itemView);
            adBanner = itemView.findViewById(R.id.customNative);
        }
    }
}
