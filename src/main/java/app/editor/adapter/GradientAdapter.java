/*
 * Shows gradient swatches built from three parallel string lists indexed by position: a top color,
 * an optional middle color, and a label that is either "Default" or the gradient's last color.
 * Selection is NameArtActivity.lastSelectedLayer, mirroring ColorAdapter. Picking a gradient
 * clears the solid color index, stores this position, reports the color strings to the listener
 * and rebinds every row. The "Default" entry resets selection through the application object and
 * reports empty strings with the "set_default" source.
 */
package app.editor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragments.TextColorFragment;
import app.ui.fragments.TextColorState;

import com.google.android.material.card.MaterialCardView;
import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.yourname.pub.camera.R;

import java.util.List;

public class GradientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemCount uses labels, so topColors and midColors must be at least as long as labels or
     * binding throws IndexOutOfBoundsException.
     */
    public final List<String> topColors;
    public final List<String> midColors;
    /**
     * Each label is either the word Default, matched ignoring case, or a color string that
     * parseColor accepts as the gradient's final stop.
     */
    public final List<String> labels;
    public final Context context;
    public GradientSelectListener listener;

    public GradientAdapter(Context context, List<String> topColors, List<String> midColors, List<String> labels, GradientSelectListener listener) {
        this.context = context;
        this.topColors = topColors;
        this.midColors = midColors;
        this.labels = labels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_text_color, parent, false);
        return new GradientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        if (holder instanceof GradientViewHolder) {
            GradientViewHolder gradientHolder = (GradientViewHolder) holder;

            // Handle selection border
            if (NameArtActivity.lastSelectedLayer == position) {
                gradientHolder.borderCard.setStrokeColor(context.getResources().getColor(R.color.selected_color));
                gradientHolder.borderCard.setStrokeWidth((int) context.getResources().getDimension(R.dimen._3dp));
            } else {
                gradientHolder.borderCard.setStrokeColor(context.getResources().getColor(R.color.transparant));
                gradientHolder.borderCard.setStrokeWidth(0);
            }

            // Display gradient or default icon
            if (labels.get(position).equalsIgnoreCase("Default")) {
                // No swatch is drawn for this entry, so its label is never parsed as a color.
                gradientHolder.defaultIcon.setVisibility(View.VISIBLE);
                gradientHolder.swatchView.setVisibility(View.GONE);
            } else {
                gradientHolder.defaultIcon.setVisibility(View.GONE);
                gradientHolder.swatchView.setVisibility(View.VISIBLE);
                gradientHolder.bindGradient(position);
            }

            // Set click listener
            gradientHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same case-insensitive label test as in binding decides whether a tap
                    // resets the selection or picks a gradient.
                    if (labels.get(position).equalsIgnoreCase("Default")) {
                        MyApplication.getApplication().resetNameArtSelection();
                        TextColorState.refresh();
                        TextColorFragment.refreshColors();
                        // Empty strings stand in for all three colors so the receiver can tell a
                        // reset apart from a real gradient by the from argument.
                        listener.onGradientSelected("", "", "", "set_default");
                    } else {
                        // Clearing the solid color selection first keeps the color and gradient
                        // choices exclusive.
                        gradientHolder.clearSelection();
                        NameArtActivity.lastSelectedLayer = position;
                        listener.onGradientSelected(topColors.get(position), midColors.get(position), labels.get(position), "textGradientColor");
                        // A full rebind moves the border off whichever row held it before.
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public interface GradientSelectListener {
        void onGradientSelected(String topColor, String midColor, String label, String from);
    }

    public class GradientViewHolder extends RecyclerView.ViewHolder {
        public final ImageView swatchView;
        public final ImageView defaultIcon;
        public MaterialCardView borderCard;

        public GradientViewHolder(@NonNull View view) {
            super(view);
            swatchView = view.findViewById(R.id.ivColor);
            defaultIcon = view.findViewById(R.id.ivDefault);
            borderCard = view.findViewById(R.id.cardBorder);
        }

        /**
         * Mirrors ColorViewHolder.clearSelection with the roles swapped: it resets the solid color
         * index and refreshes the color fragment, but only when a color was selected.
         */
        public void clearSelection() {
            NameArtActivity.bgPathCache = "";
            if (NameArtActivity.lastSelectedIndex != -1) {
                NameArtActivity.lastSelectedIndex = -1;
                TextColorFragment.refreshColors();
            }
        }

        /**
         * A non-empty middle color gives a three-stop gradient, otherwise two stops are used. For
         * example top "#FF0000", mid "" and label "#0000FF" fade from red to blue, top to bottom.
         */
        public void bindGradient(int index) {
            GradientDrawable drawable;

            // midColors entries must be non-null, and every color string used must parse, because
            // Color.parseColor throws IllegalArgumentException on unknown input.
            if (!midColors.get(index).equals("")) {
                int[] colors3 = {
                        Color.parseColor(topColors.get(index)),
                        Color.parseColor(midColors.get(index)),
                        Color.parseColor(labels.get(index))
                };
                drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors3);
            } else {
                int[] colors2 = {
                        Color.parseColor(topColors.get(index)),
                        Color.parseColor(labels.get(index))
                };
                drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);
            }

            swatchView.setBackground(drawable);
        }
    }

}
