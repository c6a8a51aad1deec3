/*
 * Shows a grid of images from one folder, where the list holds file names and any entry equal to
 * "empty" stands for a native ad row. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder either configures the ad banner or loads the
 * image with Glide. Tapping an image whose file still exists saves its full path and an enabled
 * flag through PrefsManager.
 */
package keyboard.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.utils.PrefsManager;

import com.landerex.nameart.customAd.CustomBanner;
import com.yourname.pub.camera.R;

import java.io.File;
import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ImageHolder> {

    /**
     * File names relative to folder; the list size is the row count, and "empty" entries become ad
     * rows.
     */
    public ArrayList<String> paths;
    public PrefsManager prefs;
    public int viewTypeAd = 0;
    public int viewTypeItem = 1;
    public String folder;
    public Activity activity;

    public BackgroundAdapter(ArrayList<String> paths, Activity activity, String folder) {
        this.paths = paths;
        this.activity = activity;
        this.folder = folder;

    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeAd) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_native_ads, parent, false);
            // AdHolder extends ImageHolder, so an ad row can be returned from this method typed as
            // ImageHolder.
            return new AdHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyborad_theme_raw, parent, false);
        return new ImageHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, @SuppressLint("RecyclerView") int position) {

        // Fetched on every bind; the click listener below reads this field when the tap happens.
        prefs = PrefsManager.getInstance(activity);

        // Checked before the instanceof test, because an AdHolder is also an ImageHolder and would
        // otherwise be bound as an image.
        if (holder.getItemViewType() == viewTypeAd) {
            ((AdHolder) holder).adBanner.configure(activity, "remote_theme_adapter_native_type", "remote_banner_id", "remote_native_id", "remote_fb_banner_id", "remote_fb_native_id");
            return;
        }
        if (holder instanceof ImageHolder) {
            // The full path is folder, separator, then name, e.g. folder "/x/bg" and name "a.png"
            // give "/x/bg/a.png".
            Glide.with(activity).load(folder+File.separator+paths.get(position)).into(holder.thumb);
            Log.e("path",folder+File.separator+paths.get(position));

            holder.nameText.setVisibility(View.GONE);
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Uses the position captured at bind time; if the file is gone, the tap does
                    // nothing and shows no message.
                    File file = new File(folder + File.separator + paths.get(position));
                    if (file.exists()) {
                        prefs.storeString("keyboard_bg", String.valueOf(file));
                        prefs.saveBoolean("KEYBOARD_BG_TRUE_FALSE",true);
                        Toast.makeText(activity, "keyboard BG set", Toast.LENGTH_SHORT).show();


                    }


                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.i("getItemViewType", paths.get(position));
        // An item named exactly "empty" is an ad slot rather than a file.
        if (paths.get(position).equals("empty")) {
            return viewTypeAd;
        }
        return viewTypeItem;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView thumb;

        public ImageHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvCatname);
            thumb = itemView.findViewById(R.id.ivKeyboard);
        }
    }

    public class AdHolder extends ImageHolder {
        public CustomBanner adBanner;

        public AdHolder(View itemView) {
            super(itemView);
            adBanner = itemView.findViewById(R.id.customNative);
        }
    }
}
