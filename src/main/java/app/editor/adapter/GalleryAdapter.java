/*
 * Binds a list of strings to image cells. A sentinel entry becomes an add button that launches the
 * image picker; every other entry is loaded by Glide from its path. Before launching the picker,
 * the adapter writes the static MediaUtils.folderPath, so that value is visible to every other
 * reader in the process. The via string both tags the listener call and picks the request code,
 * which lets the owning activity route the result.
 */
package app.editor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.foldergallery.activity.ImageSelectionActivity;
import com.yourname.pub.camera.R;

import app.utils.MediaUtils;
import keyboard.listeners.ThemeEventListener;

import java.util.List;

/**
 * The user's own images for one panel. The "IMPORT_FROM_GALLERY" entry opens the picker for one
 * photo, which the activity receives as request 100 (backgrounds) or 1001 (stickers); any other
 * entry is a file path handed to the listener with the adapter's via.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageHolder> {

    public final Activity activity;
    public final List<String> items;
    public final ThemeEventListener listener;
    /**
     * Compared with "bg" to pick the request code; any other value gives 1001. It must not be
     * null, because equals is called on it.
     */
    public final String via;

    public GalleryAdapter(Activity activity, List<String> items, ThemeEventListener listener, String via) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.via = via;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.row_bg_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        String item = items.get(position);
        if (item.equals("IMPORT_FROM_GALLERY")) {
            // Clearing Glide first stops a load still pending from a recycled photo row from
            // drawing over the add icon.
            Glide.with(activity).clear(holder.thumbImage);
            // Recycled holders keep their scale type, so each branch sets its own: CENTER leaves
            // the small icon unscaled, and CENTER_CROP fills the cell with the photo.
            holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.thumbImage.setImageResource(android.R.drawable.ic_menu_add);
            holder.itemView.setOnClickListener(v -> openImagePicker());
        } else {
            holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder shows while the file is decoded, so cells are never blank during a
            // fast scroll.
            Glide.with(activity).load(item).placeholder(BackgroundAdapter.createPlaceholder(activity)).into(holder.thumbImage);
            holder.itemView.setOnClickListener(v -> {
                // The listener is optional; with none set, taps on photos do nothing.
                if (listener != null) listener.onChanged(item, via);
            });
        }
    }

    public final void openImagePicker() {
        MyApplication.getApplication().clearImageCache();
        Intent intent = new Intent(activity, ImageSelectionActivity.class);
        // A static field, so this value stays set for any later reader until something else writes
        // it.
        MediaUtils.folderPath = "TEXT_ON_PHOTO";
        intent.putExtra("NoOfImages", 1);
        intent.putExtra("isFrom", "frameEditor");
        // Example: via "bg" starts the picker with request 100, while via "sticker" or any other
        // value starts it with 1001.
        activity.startActivityForResult(intent, via.equals("bg") ? 100 : 1001);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbImage;

        public ImageHolder(@NonNull View view) {
            super(view);
            // The row layout must contain ivBgImageThumb, because every bind writes to it.
            thumbImage = view.findViewById(R.id.ivBgImageThumb);
        }
    }
}
