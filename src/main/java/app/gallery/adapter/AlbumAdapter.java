/*
 * Shows the keys of the application's folder-image map as a list of albums. They are sorted
 * case-insensitively, then known folder ids are moved to the front. The constructor stores the
 * first key as the application's saved value. Each bind highlights the row whose key matches that
 * value. Tapping a non-empty folder makes its key the saved value and hands the folder's first
 * ImageData to the listener. The saved value lives on the application object, so other code
 * reading getSavedValue sees the same album.
 */
package app.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.project.model.ImageData;
import app.utils.Logger;
import app.utils.MediaUtils;

import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    public MyApplication app = MyApplication.getApplication();
    public Context context;
    /**
     * Folder keys in display order; adapter positions index straight into this list.
     */
    public ArrayList<String> albumNames;
    public OnItemClickListener<Object> listener;

    public AlbumAdapter(Context context) {
        albumNames = new ArrayList<String>(app.getFolderImages().keySet());

        this.context = context;

        if (albumNames != null && albumNames.size() > 0) {

            // A null on either side compares equal to anything, and Collections.sort is stable, so
            // such an entry keeps its place relative to the other element.
            Collections.sort(albumNames, new Comparator<String>() {

                @Override

                public int compare(String lhs, String rhs) {

                    if (lhs == null || rhs == null) {

                        return 0;

                    }

                    try {

                        return lhs.compareToIgnoreCase(rhs);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                    return 0;
                }

            });

            // Known folders go first
            prioritizeAlbums();
            // This runs only when at least one key exists, which keeps get(0) in range. After
            // reordering, the preselected album is the first non-null known id, or otherwise the
            // alphabetically first key.
            app.setSavedValue(albumNames.get(0));
        }
    }

    public final String getAlbumName(int position) {
        return albumNames.get(position);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        final String albumName = getAlbumName(position);
        // The row's label and click payload come from the folder's first image; an empty folder
        // gives null data, and the row is labelled "Unknown".
        final ImageData data;
        if (app.getImagesInFolder(albumName).size() > 0)
            data = app.getImagesInFolder(albumName).get(0);
        else
            data = null;
        Logger.debug("AlbumAdpter", "Size : " + app.getImagesInFolder(albumName).size());

        holder.nameText.setSelected(true);
        holder.nameText.setText(data != null ? data.folderName : "Unknown");
        // Both branches set the state because a recycled holder keeps the selected look of the row
        // it showed before.
        if (albumName.equals(app.getSavedValue())) {
            holder.nameText.setSelected(true);
            holder.mainLayout.setSelected(true);
        } else {
            holder.nameText.setSelected(false);
            holder.mainLayout.setSelected(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // An empty folder cannot be chosen, so the saved value stays on the previous
                // album.
                if (data == null) {
                    MediaUtils.showToast(context, "Data not found !");
                } else {

                    app.setSavedValue(albumName);
                    if (listener != null)
                        listener.onItemClick(view, data);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cat_items_dark_theme, parent, false);
        return new AlbumViewHolder(view);
    }

    public void setListener(OnItemClickListener<Object> listener) {
        this.listener = listener;
    }

    /**
     * Moves each non-null known id to the next front slot, in the order of the checks below, and
     * ends with "-1". remove drops only the first match, and add inserts the id even when it was
     * not a key, while "-1" moves only if present. Example: [A, Camera, B, -1] with only
     * cameraFolderId set becomes [Camera, A, B, -1], then [Camera, -1, A, B].
     */
    public void prioritizeAlbums() {
        // Next front slot; each placed id advances it, so later ids land after earlier ones.
        int index = 0;
        if (MyApplication.cameraFolderId != null) {
            albumNames.remove(MyApplication.cameraFolderId);
            albumNames.add(index, MyApplication.cameraFolderId);
            index++;
        }
        if (MyApplication.whatsAppFolderId != null) {
            albumNames.remove(MyApplication.whatsAppFolderId);
            albumNames.add(index, MyApplication.whatsAppFolderId);
            index++;
        }
        if (MyApplication.xenderFolderId != null) {
            albumNames.remove(MyApplication.xenderFolderId);
            albumNames.add(index, MyApplication.xenderFolderId);
            index++;
        }
        if (MyApplication.screenshotFolderId != null) {
            albumNames.remove(MyApplication.screenshotFolderId);
            albumNames.add(index, MyApplication.screenshotFolderId);
            index++;
        }


        if (MyApplication.statusSaverFolderId != null) {
            albumNames.remove(MyApplication.statusSaverFolderId);
            albumNames.add(index, MyApplication.statusSaverFolderId);
            index++;
        }

        if (MyApplication.instaSaverFolderId != null) {
            albumNames.remove(MyApplication.instaSaverFolderId);
            albumNames.add(index, MyApplication.instaSaverFolderId);
            index++;
        }

        if (albumNames.contains("-1")) {

            albumNames.remove("-1");
            albumNames.add(index, "-1");

        }
    }

    @Override
    public int getItemCount() {
        return albumNames.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameText;
        public LinearLayout mainLayout;

        public AlbumViewHolder(View v) {
            super(v);
            rootView = v;
            nameText = v.findViewById(R.id.textView1);
            mainLayout = v.findViewById(R.id.llMain);
        }
    }
}
