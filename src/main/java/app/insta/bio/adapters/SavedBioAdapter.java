/*
 * Lists saved bio strings. A row's delete icon removes that bio, and tapping the row copies its
 * text into the bio input field on InstaBioActivity. After each delete, the remaining list is
 * serialized with Gson and stored under the same preference key InstaBioAdapter uses for
 * favourites, and then every row is redrawn.
 */
package app.insta.bio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.PrefsManager;

import com.google.gson.Gson;
import com.landerex.nameart.piclab.biomaker.Activity.InstaBioActivity;
import com.yourname.pub.camera.R;

import java.util.ArrayList;

public class SavedBioAdapter extends RecyclerView.Adapter<SavedBioAdapter.SavedBioViewHolder> {

    public PrefsManager prefs;
    public ArrayList<String> items;
    public Context context;

    public SavedBioAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final SavedBioViewHolder holder, final int position) {
        // Fetched on every bind, so prefs is set before any delete click can run.
        prefs = PrefsManager.getInstance(context);
        holder.text.setText(items.get(position));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time. The notifyDataSetChanged call
                // below rebinds every row, giving each listener its new position. For example,
                // deleting index 1 of three items leaves two, and the former index 2 rebinds as 1.
                items.remove(position);
                String json = new Gson().toJson(items);
                prefs.storeString("pref_key_savedfont", json);
                Toast.makeText(context, "Bio has been Deleted", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes into the static input field on InstaBioActivity, replacing whatever text
                // it held.
                InstaBioActivity.bioInput.setText(items.get(position));
                // Moves the cursor to the end of the inserted text. For example, a 12-character
                // bio puts the cursor at 12.
                InstaBioActivity.bioInput.setSelection(InstaBioActivity.bioInput.getText().toString().length());
            }
        });
    }

    @Override
    public SavedBioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.saved_text_raw, parent, false);
        return new SavedBioViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SavedBioViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public ImageView delete;

        public SavedBioViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.tvInstaBio);
            delete = itemView.findViewById(R.id.ivDelete);
        }
    }
}
