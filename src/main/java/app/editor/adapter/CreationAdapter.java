/*
 * Shows saved creation images in a list and opens CreationViewerActivity for the tapped image,
 * finishing the current activity. A tap records the row in selectedPosition. If the remote flag
 * and AdManager allow it and an interstitial exists, the tap registers adCallback on MyApplication
 * and shows the ad, and the viewer opens from the callback. Otherwise the viewer opens straight
 * away.
 */
package app.editor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.utils.Logger;
import com.bumptech.glide.Glide;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.CreationViewerActivity;
import com.yourname.pub.camera.R;

import java.util.ArrayList;

public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationViewHolder> {
    public Activity activity;
    /**
     * Image locations in display order. An index into this list is also the row id and the
     * position passed to the viewer.
     */
    public ArrayList<Uri> uris;
    /**
     * Closing or dismissing the ad, or an ad that can't be shown, opens the viewer for the tapped
     * row. A failed load opens nothing from this callback.
     */
    public AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdClosed() {
            startViewer(selectedPosition);
        }

        @Override
        public void onAdLoadFailed() {
        }

        @Override
        public void onAdFailedToShow() {
            startViewer(selectedPosition);
        }

        @Override
        public void onAdDismissed() {
            startViewer(selectedPosition);
        }
    };
    /**
     * Row of the last tap. It is kept in a field because the ad callbacks run after the tap
     * handler has returned.
     */
    public int selectedPosition;

    public CreationAdapter(Activity activity, ArrayList<Uri> uris) {
        this.activity = activity;
        this.uris = uris;
        setHasStableIds(true);
    }

    /**
     * Passes the image Uri as a string under "img_path", its index under "id" and isFromMain as
     * true. It then finishes the calling activity, so pressing back from the viewer does not
     * return to this list.
     */
    public final void startViewer(int position) {
        Intent intent = new Intent(activity, CreationViewerActivity.class);
        intent.putExtra("img_path", uris.get(position).toString());
        intent.putExtra("id", position);
        intent.putExtra("isFromMain", true);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onBindViewHolder(CreationViewHolder creationViewHolder, @SuppressLint("RecyclerView") int position) {
        final Uri uri = uris.get(position);
        Logger.error("pathh", String.valueOf(uri));
        Glide.with(activity).load(uri).into(creationViewHolder.thumbView);
        creationViewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // activityCount goes up on every tap, whether or not an ad is shown.
                MyApplication.activityCount++;
                // Show an interstitial first when enabled; the viewer opens from the ad callback
                if (!MyApplication.getApplication().getRemoteValue("remote_my_creation_activity_inter_ad_on_off").equals("0")) {
                    if (AdManager.AdConfig.isEnabled() && MyApplication.getApplication().forwardInterAd != null) {
                        // The callback is registered on MyApplication.adCallback before the ad
                        // shows, and the next ad is requested.
                        MyApplication.adCallback = adCallback;
                        MyApplication.getApplication().forwardInterAd.setActivity(activity);
                        MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
                        MyApplication.getApplication().forwardInterAd.loadMobAd(false);
                    } else {
                        startViewer(selectedPosition);
                    }
                } else {
                    startViewer(selectedPosition);
                }
            }
        });

    }

    @Override
    public CreationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CreationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_creation_view, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    @Override
    public long getItemId(int position) {
        // With setHasStableIds(true), returning the position ties each row's identity to its
        // index.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never reuses a holder built for
        // one position at a different position.
        return position;
    }

    public static class CreationViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;

        public CreationViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.ivMyCreationThumb);
            ImageButton rbSelect = view.findViewById(R.id.ibSelect);
            ImageView ivShare = view.findViewById(R.id.ivShare);
            ImageView ivDelete = view.findViewById(R.id.ivDelete);
            LinearLayout linOption = view.findViewById(R.id.linOption);
        }
    }
}
