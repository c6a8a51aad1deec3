/*
 * Shows a list of bio strings in a RecyclerView and wires up each row's actions. A row can hand
 * its bio to a BioSelectListener, open a full-screen preview dialog, copy the bio to the
 * clipboard, or share it as plain text. It can also toggle the bio in the static favourites
 * collection on InstaBioActivity. Each toggle serializes that whole collection to JSON with Gson
 * and stores it through PrefsManager under the same key SavedBioAdapter writes, so both adapters
 * persist one shared list. The prefs field is assigned in onCreateViewHolder, which RecyclerView
 * runs before any bind, so it is set before the favourite handler can fire.
 */
package app.insta.bio.adapters;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.PrefsManager;

import com.google.gson.Gson;
import com.landerex.nameart.piclab.biomaker.Activity.InstaBioActivity;
import com.yourname.pub.camera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InstaBioAdapter extends RecyclerView.Adapter<InstaBioAdapter.InstaBioViewHolder> {

    /**
     * Assigned from PrefsManager.getInstance on each onCreateViewHolder call and read through
     * getPrefs when a favourite changes.
     */
    public PrefsManager prefs;
    /**
     * Items are held as Object, but binding casts each one to String for the row text and the edit
     * callback, so a non-String entry throws ClassCastException. Favourite lookups use toString
     * instead.
     */
    public List<Object> bios = new ArrayList<>();
    public Context context;
    public BioSelectListener listener;

    /**
     * Keeps the caller's list reference instead of the initial empty list, so later changes to
     * that list appear after a notify call.
     */
    public InstaBioAdapter(List<Object> bios, Context context, BioSelectListener listener) {
        this.bios = bios;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final InstaBioViewHolder holder, final int position) {
        // The icon is set only when the static favourites collection exists; otherwise a recycled
        // holder keeps the icon from its previous row.
        if (InstaBioActivity.favouriteBios != null) {
            if (bios != null) {
                // Membership is tested by the bio's toString. For example, a bio "Hello" present
                // in favourites shows the filled icon.
                holder.favorite.setImageResource(InstaBioActivity.favouriteBios.contains(bios.get(position).toString()) ? R.drawable.like_fill : R.drawable.ic_like_unselected);
            }
        }

        // The listener receives the bio at the position captured when this row was bound.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBioSelected((String) getItems(InstaBioAdapter.this).get(position));
            }
        });
        holder.text.setText((String) bios.get(position));
        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new dialog on every tap; it is not kept or reused between taps.
                final Dialog dialog = new Dialog(context);

                dialog.setContentView(R.layout.instapreview_popup_new);
                dialog.setCancelable(true);
                // A transparent window background plus a MATCH_PARENT layout lets the popup layout
                // draw its own full-screen frame. requireNonNull throws NullPointerException if
                // the dialog has no window.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ImageButton closeIb = dialog.findViewById(R.id.close_ib);
                Button edit_button = dialog.findViewById(R.id.Edit_button);
                TextView textView = dialog.findViewById(R.id.popup_text);
                textView.setMovementMethod(new ScrollingMovementMethod());

                edit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tries to open Instagram through a view intent. If no activity can handle
                        // it, the ActivityNotFoundException branch opens the plain Instagram web
                        // address instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(R.string.app_name));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/")));
                        }
                    }
                });

                closeIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // The popup shows the text currently displayed in the row rather than rereading
                // the list.
                textView.setText(holder.text.getText().toString());
                dialog.show();
            }
        });

        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies only while a context is held. The same string is used as both the clip
                // label and the clip text.
                if (context != null) {
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(holder.text.getText().toString(), holder.text.getText().toString()));
                    Toast.makeText(context, "Copied to clipboard!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                // The shared text is the bio followed directly by a store link built from this
                // app's package name.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, holder.text.getText().toString() + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_using)));
            }
        });
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                // Toggles by membership. If the bio is present, it is removed and the empty icon
                // is shown; if absent, it is added and the filled icon and a toast are shown.
                // Either way the whole collection is saved afterwards.
                if (InstaBioActivity.favouriteBios.contains(getItems(InstaBioAdapter.this).get(position).toString())) {
                    if (InstaBioActivity.favouriteBios == null || getItems(InstaBioAdapter.this) == null) {
                        return;
                    }
                    InstaBioActivity.favouriteBios.remove(getItems(InstaBioAdapter.this).get(position));
                    holder.favorite.setImageResource(R.drawable.ic_like_unselected);
                } else {
                    if (InstaBioActivity.favouriteBios == null || getItems(InstaBioAdapter.this) == null) {
                        return;
                    }
                    // Added via String.valueOf, matching the toString used for lookups, so a later
                    // contains check finds it.
                    InstaBioActivity.favouriteBios.add(String.valueOf(getItems(InstaBioAdapter.this).get(position)));
                    holder.favorite.setImageResource(R.drawable.like_fill);
                    Toast.makeText(context, "Bio has been Saved to Favourite", Toast.LENGTH_SHORT).show();
                }
                // Serializes the full collection, overwriting the stored value under the shared
                // key. For example, two favourites become a two-element JSON array.
                String json = gson.toJson(InstaBioActivity.favouriteBios);
                getPrefs(InstaBioAdapter.this).storeString("pref_key_savedfont", json);
            }
        });
    }

    @Override
    public InstaBioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Refreshes the shared PrefsManager reference each time a holder is created.
        prefs = PrefsManager.getInstance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.insta_bio_item, parent, false);
        return new InstaBioViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return bios.size();
    }

    /**
     * Caches the row's text view and its five action icons so binding does no view lookups.
     */
    public class InstaBioViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public ImageView preview, copy, share, favorite, edit;

        public InstaBioViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.tvInstaBio);
            preview = itemView.findViewById(R.id.ivShowPreview);
            copy = itemView.findViewById(R.id.ivCopy);
            edit = itemView.findViewById(R.id.ivEdit);
            favorite = itemView.findViewById(R.id.ivFavorite);
            share = itemView.findViewById(R.id.ivShare);
        }
    }

    /**
     * Receives the bio text when a row's edit icon is tapped.
     */
    public interface BioSelectListener {
        void onBioSelected(String bio);
    }

    /**
     * Static accessor the anonymous listeners use to reach the list. It returns a raw List, so
     * elements come back as Object.
     */
    public static List getItems(InstaBioAdapter adapter) {
        return adapter.bios;
    }

    public static PrefsManager getPrefs(InstaBioAdapter adapter) {
        return adapter.prefs;
    }
}
