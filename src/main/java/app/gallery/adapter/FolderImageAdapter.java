/*
 * Shows the images of the album named by the application's saved value as a grid of thumbnails.
 * The hosting ImageSelectionActivity owns selectedPaths, where an empty string marks a free slot,
 * and scrollPosition, the slot the next tap fills. A tap writes the image path into that slot and
 * moves scrollPosition to a free slot. Items and count are read from the application on every
 * call, so choosing another album in the album list changes the grid on its next rebind.
 */
package app.gallery.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import app.project.model.ImageData;
import app.utils.Logger;
import app.utils.MediaUtils;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.foldergallery.activity.ImageSelectionActivity;
import com.yourname.pub.camera.R;

public class FolderImageAdapter extends RecyclerView.Adapter<FolderImageAdapter.FolderImageViewHolder> {

    public MyApplication app = MyApplication.getApplication();
    public LayoutInflater inflater;
    /**
     * Created with Glide.with on the activity, so image loads follow that activity's lifecycle.
     */
    public RequestManager glide;
    public OnItemClickListener<Object> listener;
    public ImageSelectionActivity activity;

    public FolderImageAdapter(ImageSelectionActivity context, final ImageButton confirmButton) {
        inflater = LayoutInflater.from(context);
        glide = Glide.with(context);
        activity = context;

    }

    /**
     * Reads through to the application each time; position must be below getItemCount for the same
     * saved value.
     */
    public final ImageData getItem(int position) {
        return app.getImagesInFolder(app.getSavedValue()).get(position);
    }

    /**
     * A fresh white drawable on each call, used both while loading and when loading fails.
     */
    public final ColorDrawable getPlaceholder() {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public void onBindViewHolder(FolderImageViewHolder holder, final int position) {
        final ImageData image = getItem(position);
        glide.load(image.imagePath)
                .placeholder(getPlaceholder())
                .error(getPlaceholder())
                .into(holder.thumbnail);
        // The check mark shows whenever the path sits in any slot.
        holder.checkIcon.setSelected(activity.selectedPaths.contains(image.imagePath));

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Logger.error("RemoveSizechk", "add : " + activity.selectedPaths.size());
                // A thumbnail with no drawable is rejected with a message and leaves the slots and
                // scrollPosition unchanged.
                if (holder.thumbnail.getDrawable() == null) {
                    MediaUtils.showToast(activity, app.getString(R.string.img_not_support));
                    return;
                }

                Logger.error("Checkuu", "Click : " + activity.scrollPosition);
                Logger.error("RemoveSizechk", "click pos : " + activity.scrollPosition);

                // Overwrites whatever the current slot held; set needs scrollPosition to be a
                // valid index.
                activity.selectedPaths.set(activity.scrollPosition, image.imagePath);
                // Move the selection slot to the next empty entry, wrapping around
                if (activity.scrollPosition <= activity.selectedPaths.size() - 1) {

                    // The search starts at the slot just filled. If it finds no free slot after
                    // it, scrollPosition is unchanged and the search wraps to earlier slots.
                    // Example: ["a", "", "c", ""] at slot 1 fills slot 1 and moves to 3. The next
                    // tap fills slot 3, finds no free slot and stays at 3, so later taps replace
                    // slot 3.
                    int temp = activity.scrollPosition;
                    for (int k = activity.scrollPosition; k < activity.selectedPaths.size(); k++) {

                        if (activity.selectedPaths.get(k).equals("")) {
                            activity.scrollPosition = k;
                            break;
                        }
                    }
                    if (temp == activity.scrollPosition) {

                        for (int k = 0; k < temp; k++) {

                            if (activity.selectedPaths.get(k).equals("")) {
                                activity.scrollPosition = k;
                                break;
                            }
                        }

                    }
                } else {

                    for (int k = 0; k < activity.selectedPaths.size(); k++) {

                        if (activity.selectedPaths.get(k).equals("")) {
                            activity.scrollPosition = k;
                            break;

                        }
                    }

                }
                // Rebinds every cell so the check marks match the updated slots.
                notifyDataSetChanged();

                if (listener != null)
                    listener.onItemClick(view, image);
            }
        });
    }

    @Override
    public FolderImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderImageViewHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
    }

    public void setListener(OnItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return app.getImagesInFolder(app.getSavedValue()).size();
    }

    /**
     * Thumbnail and check-mark views of one grid cell.
     */
    public static class FolderImageViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView thumbnail;
        public ImageView checkIcon;

        public FolderImageViewHolder(View v) {
            super(v);
            rootView = v;
            thumbnail = v.findViewById(R.id.imageView1);
            checkIcon = v.findViewById(R.id.imageView);
        }
    }
}
