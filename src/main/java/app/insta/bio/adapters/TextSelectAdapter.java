/*
 * Renders a single-choice list of strings, where the row at selectedIndex shows a selected icon.
 * Tapping a row makes it the selection and redraws every row, so only that row shows the selected
 * icon. It also writes the index to the application's selectedTab field. The activity argument is
 * not stored.
 */
package app.insta.bio.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.Logger;

import com.google.gson.Gson;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.biomaker.Activity.InstaBioActivity;
import com.yourname.pub.camera.R;

import java.util.ArrayList;

public class TextSelectAdapter extends RecyclerView.Adapter<TextSelectAdapter.TextSelectViewHolder> {

    /**
     * Starts at 1, so the second row shows as selected before any tap. With fewer than two items,
     * no row shows the selected icon.
     */
    public int selectedIndex = 1;
    public ArrayList<String> items;

    public TextSelectAdapter(InstaBioActivity context, ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final TextSelectViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.select.setImageResource(position == selectedIndex ? R.drawable.ic_selected : R.drawable.ic_non_selected);
        // Logs the entire list as JSON on every bind.
        Logger.error("array",new Gson().toJson(items));
        holder.text.setText(items.get(position));
        holder.itemView.setOnClickListener(v -> selectItem(position, v));
    }

    private void selectItem(int position, View view) {
        // For example, tapping row 3 sets selectedIndex to 3, and the full redraw clears the icon
        // on the previously selected row.
        selectedIndex = position;
        notifyDataSetChanged();
        // Stores the same index on the application object, so code outside this adapter can read
        // the current choice.
        MyApplication.getApplication().selectedTab = position;
    }

    @Override
    public TextSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_view_raw, parent, false);
        return new TextSelectViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TextSelectViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public ImageView select;

        public TextSelectViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.tvText);
            select = itemView.findViewById(R.id.ivSelect);
        }
    }
}
