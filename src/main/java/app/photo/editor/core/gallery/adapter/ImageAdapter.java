/*
 * Reads and writes the picker activity's selectedPaths list and scrollPosition directly, so the
 * strip and the activity share one state with no copy. Each bind shows the slot's thumbnail or
 * clears it, and marks the current slot through the check icon's selected state. A tap updates
 * that shared state, redraws every cell so the mark moves, and then tells the optional listener
 * which slot was tapped.
 */
package app.photo.editor.core.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.gallery.adapter.FolderImageAdapter;
import app.gallery.adapter.OnItemClickListener;

import com.landerex.nameart.piclab.foldergallery.activity.ImageSelectionActivity;
import com.yourname.pub.camera.R;

/**
 * The picker's selection strip: one cell per slot of activity.selectedPaths ("" = empty). The
 * cell at activity.scrollPosition is marked as the slot the next pick fills. Tapping a cell makes
 * it that slot and empties it, so a picked photo can be taken out again.
 */
public class ImageAdapter extends RecyclerView.Adapter<FolderImageAdapter.FolderImageViewHolder> {

    public ImageSelectionActivity activity;
    public OnItemClickListener<Object> listener;

    public ImageAdapter(ImageSelectionActivity activity) {
        this.activity = activity;
    }

    public void setListener(OnItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public FolderImageAdapter.FolderImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderImageAdapter.FolderImageViewHolder(LayoutInflater.from(activity).inflate(R.layout.items_by_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderImageAdapter.FolderImageViewHolder holder, int position) {
        // Cells map one to one to slots, empty slots included.
        String path = activity.selectedPaths.get(position);
        if (path.equals("")) {
            // A null drawable clears any thumbnail left over from a recycled cell.
            holder.thumbnail.setImageDrawable(null);
        } else {
            Glide.with(activity).load(path).into(holder.thumbnail);
        }
        holder.checkIcon.setSelected(position == activity.scrollPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot is read at click time rather than bind time, so it reflects the cell's
                // current place in the list.
                int slot = holder.getAdapterPosition();
                activity.scrollPosition = slot;
                activity.selectedPaths.set(slot, "");
                // A full refresh is needed because both the old and the new current slot change
                // their mark, and the tapped slot loses its image.
                notifyDataSetChanged();
                // The listener runs after the slot has been emptied and made current, so it sees
                // the updated state.
                if (listener != null)
                    listener.onItemClick(view, slot);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.selectedPaths.size();
    }
}
