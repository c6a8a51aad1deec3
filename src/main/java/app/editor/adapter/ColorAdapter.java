/*
 * Shows a palette strip made of a default entry followed by every color in the allcolors resource
 * array. A border marks the entry whose index equals NameArtActivity.lastSelectedIndex. Tapping a
 * color clears the gradient selection kept in NameArtActivity, stores the new index, reports the
 * color to the ColorSelectListener and rebinds all rows so only one border remains. Tapping the
 * default entry instead resets the selection through the application object and reports -1 with
 * the "set_default" source.
 */
package app.editor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragments.TextColorFragment;
import app.ui.fragments.TextColorState;
import app.utils.Logger;

import com.google.android.material.card.MaterialCardView;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.yourname.pub.camera.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public int[] colorsList;
    public List<Integer> colorValues;
    public ColorSelectListener listener;

    public ColorAdapter(Context context, ColorSelectListener listener) {
        this.context = context;
        // Read once in the constructor. loadColors copies these values after the default entry, so
        // the adapter has one more item than the array.
        colorsList = context.getResources().getIntArray(R.array.allcolors);
        this.listener = listener;
        loadColors();
    }

    /**
     * Rebuilds colorValues from scratch. With 12 colors in the array the list has 13 entries, and
     * position 3 holds colorsList[2].
     */
    public final void loadColors() {
        colorValues = new ArrayList<>();
        colorValues.clear();
        // index 0 is the "default" entry, not a real color
        colorValues.add(0, Integer.valueOf(100000));

        for (int i :
                this.colorsList) {
            colorValues.add(i);
        }
        Logger.debug("newColorList", "ColorList -> " + colorValues.size());

    }

    @Override
    public int getItemCount() {
        return this.colorValues.size();
    }

    @Override
    public long getItemId(int position) {
        // Delegates to RecyclerView's default, so items have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single default view type, matching the one layout inflated below.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ColorViewHolder) {
            ColorViewHolder color_holder = (ColorViewHolder) holder;
            // Selection is read from static state in NameArtActivity, so it survives the adapter
            // being recreated and is shared with other screens.
            if (NameArtActivity.lastSelectedIndex == position) {
                color_holder.borderCard.setStrokeColor(context.getResources().getColor(R.color.selected_color));
                color_holder.borderCard.setStrokeWidth((int) context.getResources().getDimension(R.dimen._3dp));
            } else {
                color_holder.borderCard.setStrokeColor(context.getResources().getColor(R.color.transparant));
                color_holder.borderCard.setStrokeWidth(0);
            }
            if (position == 0) {
                color_holder.defaultIcon.setVisibility(View.VISIBLE);
            } else {
                color_holder.defaultIcon.setVisibility(View.GONE);
                color_holder.colorSwatch.setBackgroundColor(this.colorValues.get(position).intValue());
            }
            color_holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the default entry, so its sentinel value is never passed on as
                    // a color.
                    if (position == 0) {
                        MyApplication.getApplication().resetNameArtSelection();
                        listener.onColorSelected(-1, "set_default");
                        TextColorState.refresh();
                        TextColorFragment.refreshColors();
                    } else {
                        // Clearing comes first so a gradient selection and a color selection are
                        // never active at the same time.
                        color_holder.clearSelection();
                        NameArtActivity.lastSelectedIndex = position;
                        listener.onColorSelected(colorValues.get(position), "Color");
                        // A full rebind is needed because the previously bordered row, wherever it
                        // is, must lose its border.
                        notifyDataSetChanged();
                    }

                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_text_color, parent, false);
        return new ColorViewHolder(view);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorSwatch;
        public ImageView defaultIcon;
        public MaterialCardView borderCard;

        public ColorViewHolder(@NonNull View view) {
            super(view);
            colorSwatch = view.findViewById(R.id.ivColor);
            defaultIcon = view.findViewById(R.id.ivDefault);
            borderCard = view.findViewById(R.id.cardBorder);
        }

        /**
         * Clears the background path cache. If a gradient is selected it also resets
         * lastSelectedLayer to -1 and refreshes TextColorState, which is the gradient counterpart
         * of GradientAdapter.clearSelection.
         */
        public void clearSelection() {
            NameArtActivity.bgPathCache = "";
            if (NameArtActivity.lastSelectedLayer != -1) {
                NameArtActivity.lastSelectedLayer = -1;
                TextColorState.refresh();
            }
        }
    }

    /**
     * color is an ARGB int, or -1 for the default entry. from tells the receiver which kind of
     * pick was made, either "Color" or "set_default".
     */
    public interface ColorSelectListener {
        void onColorSelected(int color, String from);
    }

}
