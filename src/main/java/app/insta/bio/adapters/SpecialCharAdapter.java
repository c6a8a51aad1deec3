/*
 * Shows one tappable cell per Unicode code point in an int array, and appends the tapped character
 * to InstaBioActivity's bio input. Each code point becomes a String through Character.toChars: one
 * char for values up to U+FFFF and a surrogate pair above that. The context and items constructor
 * arguments are not stored.
 */
package app.insta.bio.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.Logger;

import com.landerex.nameart.piclab.biomaker.Activity.InstaBioActivity;
import com.yourname.pub.camera.R;

import java.util.ArrayList;

public class SpecialCharAdapter extends RecyclerView.Adapter<SpecialCharAdapter.SpecialCharViewHolder> {

    /**
     * Both the item count and each cell's content come from this array.
     */
    public int[] codePoints;

    public SpecialCharAdapter(Context context, int[] codePoints, ArrayList<String> items) {
        this.codePoints = codePoints;
        Logger.info("Get SIZE :: ", String.valueOf(codePoints.length));

    }

    @Override
    public void onBindViewHolder(final SpecialCharViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Renders the code point as its character, so the cell shows the symbol rather than the
        // number.
        holder.text.setText(charToString(codePoints[position]));
        Logger.error("unicode",charToString(codePoints[position]));
        Logger.error("specialchar",String.valueOf(codePoints[position]));

        holder.text.setOnClickListener(v -> onCharClicked(position, v));
    }

    private void onCharClicked(int position, View view) {
        Logger.error("specialchar",String.valueOf(codePoints[position]));
        // Appends at the end of the input's existing text.
        InstaBioActivity.bioInput.append(charToString(codePoints[position]));
    }

    public String charToString(int intVal) {

        // Character.toChars throws IllegalArgumentException for values that are not valid code
        // points.
        return new String(Character.toChars(intVal));

    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    @Override
    public SpecialCharViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_sticker_item, parent, false);
        return new SpecialCharViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return codePoints.length;
    }

    public class SpecialCharViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public SpecialCharViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.imgEditing);
        }
    }
}
