/*
 * Shows the background images of one category as a horizontal list, where each row is ready to
 * use, downloading, or waiting to be downloaded, and a tap either starts the download or applies
 * the background. Each BgItem holds the row state (downloaded, downloading, local path), and
 * onBindViewHolder draws the icons from that state, while the download callbacks update both the
 * item and the holder. The shared MyApplication.isDownloading flag gates new downloads.
 * BgSelectFragment.selectedKey marks the row last applied, and useFrame sets that key and rebinds
 * every row so the mark moves.
 */
package eldero.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import lib.downloader.CancelListener;
import lib.downloader.CompleteListener;
import lib.downloader.DownloadError;
import lib.downloader.Downloader;
import lib.downloader.PauseListener;
import lib.downloader.Progress;
import lib.downloader.ProgressListener;
import lib.downloader.StartListener;
import lib.downloader.request.DownloadRequest;
import eldero.fragment.BgSelectFragment;
import eldero.model.BgItem;
import app.storage.FileStorage;
import app.utils.MediaUtils;
import app.utils.PlaceholderDrawables;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.eldeRo.Activity.SuitEditorActivity;
import com.landerex.nameart.piclab.eldeRo.View.CircleProgressView;
import com.yourname.pub.camera.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the list it is given without copying it, so the fragment's items and the adapter's rows
 * are the same objects.
 */
public class BgCategoryAdapter extends RecyclerView.Adapter<BgCategoryAdapter.ViewHolder> {

    private Context context;
    private ArrayList<BgItem> items;


    public BgCategoryAdapter(Context mContext, ArrayList<BgItem> mItems) {
        context = mContext;
        items = mItems;
    }


    /**
     * Saves the image as the item name plus ".png" in FileStorage.getEldeRoDir().
     * onDownloadComplete records that same path, refreshDownloadState checks it and useFrame opens
     * it, so all of them rely on this file name.
     */
    private void downloadBg(ViewHolder holder, BgItem item) {
        DownloadRequest prDownloader = Downloader.download(item.getUrl(), FileStorage.getEldeRoDir(), item.getName() + ".png").build();
        prDownloader.setOnStartListener(new StartListener() {
            @Override
            public void onStartOrResume() {
                // Marking the item as downloading here lets a later rebind show the progress view
                // instead of the download icon.
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                item.setDownloading(true);
            }
        });
        prDownloader.setOnPauseListener(new PauseListener() {
            @Override
            public void onPause() {

            }
        });
        prDownloader.setOnCancelListener(new CancelListener() {
        });
        prDownloader.setOnProgressListener(new ProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // This is an integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25. The
                // multiply is done in long so large sizes do not overflow before the division.
                long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
                holder.progressView.setProgress((int) progressPercent);
                item.setDownloading(true);
            }
        });
        prDownloader.setOnCompleteListener(new CompleteListener() {
            @Override
            public void onDownloadComplete() {
                // Clearing the shared flag lets the click handler start the next download.
                MyApplication.isDownloading = false;
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.VISIBLE);

                // With the path and the downloaded flag recorded, later binds show the use button
                // without downloading again.
                item.setLocalPath(FileStorage.getEldeRoDir() + "/" + item.getName() + ".png");
                item.setDownloaded(true);
                item.setDownloading(false);

            }

            @Override
            public void onError(DownloadError error) {
                // The row goes back to the download icon and the flag is cleared, so another tap
                // can retry.
                MyApplication.isDownloading = false;
                holder.progressView.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                Log.e("OnProgressListener", "Error");
                item.setDownloading(false);

            }
        });

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final BgItem item = items.get(position);

        // Downloaded takes priority over downloading. Each branch sets all three views because a
        // holder may still carry the visibility from a previous bind.
        if (item.isDownloaded()) {
            Log.d("downloadDripData", "Offline");

            holder.downloadIcon.setVisibility(View.GONE);
            holder.useButton.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);


        } else if (item.isDownloading()) {
            Log.d("downloadDripData", "Download Running");
            holder.downloadIcon.setVisibility(View.GONE);
            holder.useButton.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
        } else {
            Log.d("downloadDripData", "Offline Not Avail");
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.useButton.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
        }

        ColorDrawable colorDrawable = PlaceholderDrawables.getPlaceholder();

        Glide.with(context)
                .asBitmap()
                .load(items.get(position).getThumbnailUrl())
                .placeholder(colorDrawable)
                .error(colorDrawable)
                .into(holder.thumbnail);

        // The row key is the id plus the position, so id 7 at position 3 gives "7_3". Only the row
        // whose key matches the stored key (ignoring case) shows the selected mark.
        String selectedKey = BgSelectFragment.selectedKey;
        String key = items.get(position).getId() + "_" + position;
        if (selectedKey.equalsIgnoreCase(key)) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A row that is not downloaded needs network, no other download under way, and a
                // loaded thumbnail before it starts. A downloaded row applies the background once
                // its thumbnail is showing.
                if (!item.isDownloaded()) {
                    if (MediaUtils.isNetworkAvailable(context)) {
                        if (!MyApplication.isDownloading) {
                            if (holder.thumbnail.getDrawable() == null) {
                                Toast.makeText(context, context.getResources().getString(R.string.image_loading_msg), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The flag and the progress value of 1 are set before downloadBg, so
                            // the row shows activity at once and a second tap gets the downloading
                            // message.
                            MyApplication.isDownloading = true;
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.progressView.setProgress(1);
                            item.setDownloading(true);
                            downloadBg(holder, item);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.downloading_msg), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (holder.thumbnail.getDrawable() != null) {
                        holder.useFrame(position);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.image_loading_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public BgCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.raw_horizontal_bg_category_list, parent, false);
        return new BgCategoryAdapter.ViewHolder(view);
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner (non-static) class, so useFrame can read items and call notifyDataSetChanged on the
     * adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, downloadIcon;

        CircleProgressView progressView;

        TextView useButton;

        ImageView selectedIcon;

        public ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivHorizontalFrame);
            downloadIcon = view.findViewById(R.id.ivDownLoad);
            progressView = view.findViewById(R.id.downloadProgress);
            useButton = view.findViewById(R.id.btnDownloadedUse);
            selectedIcon = view.findViewById(R.id.ivSelectedItem);
        }

        void useFrame(int position) {

            // This path is built exactly like the download target, so it points at the file
            // onDownloadComplete recorded.
            String fileName = FileStorage.getEldeRoDir() + "/" + items.get(position).getName() + ".png";

            // The adapter's context must be a SuitEditorActivity, because this URI is handed to
            // its loadBackgroundImage.
            Uri uri = Uri.fromFile(new File(fileName));

            ((SuitEditorActivity) context).loadBackgroundImage(uri);
            // Storing the key and then rebinding all rows moves the selected mark to this row and
            // clears it from the others.
            BgSelectFragment.selectedKey = items.get(position).getId() + "_" + position;

            notifyDataSetChanged();

            File file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            File fileDirectory = new File(file1.getAbsolutePath().replace("files/Pictures", "apps/") + "P");
        }
    }
}
