/*
 * Displays a list of image paths as Glide thumbnails, styled by one category string for the whole
 * adapter. Tapping a cell only shows a toast naming the editor section, for the categories bg,
 * stickers, frame and pattern, matched ignoring case. Any other category gives no response to a
 * tap.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.utils.MediaUtils;
import com.yourname.pub.camera.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<String> images;
    /**
     * Compared ignoring case, both when choosing padding and when handling taps. BundleAdapter
     * passes its own category here.
     */
    public String category;

    public ImageAdapter(Context context, List<String> images, String category) {
        this.context = context;
        this.images = images;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.bindImage(images.get(position));
            // The listener reads only the adapter's category, not the position, so every cell in
            // one adapter shows the same toast.
            imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (category.equalsIgnoreCase("bg")) {
                        MediaUtils.showToast(context, "You can use this backgrounds in editor section");
                    } else if (category.equalsIgnoreCase("stickers")) {
                        MediaUtils.showToast(context, "You can use this stickers in editor section");
                    } else if (category.equalsIgnoreCase("frame")) {
                        MediaUtils.showToast(context, "You can use this frames in editor section");
                    } else if (category.equalsIgnoreCase("pattern")) {
                        MediaUtils.showToast(context, "You can use this patterns in editor section");
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.row_bg_image, viewGroup, false));
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.ivBgImageThumb);
        }

        public void bindImage(String imagePath) {
            // Frames and stickers get an inset so they don't touch the cell edges
            if (category.equalsIgnoreCase("frame") || category.equalsIgnoreCase("stickers")) {
                // setPadding takes pixels, so the inset is 12 px on each side whatever the screen
                // density. Other categories get padding set explicitly to 0.
                imageView.setPadding(12, 12, 12, 12);
            } else {
                imageView.setPadding(0, 0, 0, 0);
            }
            // The dark background shows around the inset and behind any transparent pixels of the
            // image.
            imageView.setBackgroundColor(context.getResources().getColor(R.color.black_light));
            // No placeholder is set, so the cell shows only its background until the load
            // finishes.
            Glide.with(context)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

}
