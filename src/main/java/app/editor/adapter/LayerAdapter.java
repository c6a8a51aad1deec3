/*
 * Shows the editor's layers as draggable rows and keeps the backing list in the order the user
 * drags to. As the drag listener, onMove shifts the dragged item through adjacent swaps, notifies
 * the RecyclerView, then calls LayerMoveCallback. onSelect and onClear raise and lower the held
 * row with a color change and an elevation animation. Each row shows text or an image depending on
 * the item's name, and tapping a row flips the item's selected flag, which drives the lock icon,
 * and reports the new state to LayerLockListener.
 */
package app.editor.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yourname.pub.camera.R;

import app.project.model.TextItem;
import app.ui.touch.ItemDragCallback;

import java.util.Collections;
import java.util.List;

public class LayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemDragCallback.DragListener {

    /**
     * Kept by reference and reordered in place by onMove, so the caller's list sees the new order.
     */
    public List<TextItem> layers;
    public Context context;
    public LayerLockListener lockListener;
    public LayerMoveCallback moveCallback;

    public LayerAdapter(Context context, List<TextItem> layers, LayerLockListener lockListener, LayerMoveCallback moveCallback) {
        this.context = context;
        this.layers = layers;
        this.lockListener = lockListener;
        this.moveCallback = moveCallback;
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift every item between the two positions by one instead of exchanging
        // only the ends. Moving from 1 to 3 in [a,b,c,d] gives [a,c,d,b].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(layers, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(layers, i, i - 1);
            }
        }
        // notifyItemMoved describes exactly this shift. The callback runs only after the list has
        // been reordered.
        notifyItemMoved(fromPosition, toPosition);
        moveCallback.onLayersChanged();
    }

    @Override
    public void onClear(LayerHolder holder) {
        // Restores the idle color and animates the elevation back to 0 over 200 ms. The end
        // listener sets 0 again as the final value.
        LayerHolder.getRootLayout(holder).setBackgroundColor(context.getResources().getColor(R.color.black_light));
        // translationZ exists only from Lollipop on, so older devices get just the color change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LayerHolder.getRootLayout(holder).animate().translationZ(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LayerHolder.getRootLayout(holder).setTranslationZ(0f);
                }
            });
        }
    }

    @Override
    public void onSelect(final LayerHolder holder) {
        // Raises the held row to an elevation of 20 with the highlight color while it is being
        // dragged.
        LayerHolder.getRootLayout(holder).setBackgroundColor(context.getResources().getColor(R.color.black_light_1));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LayerHolder.getRootLayout(holder).animate().translationZ(20f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LayerHolder.getRootLayout(holder).setTranslationZ(20f);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only one holder type is ever created, and the check guards the cast.
        if (holder instanceof LayerHolder) {
            ((LayerHolder) holder).bind(layers.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LayerHolder(LayoutInflater.from(context).inflate(R.layout.row_layer_items, parent, false));
    }

    public interface LayerMoveCallback {
        void onLayersChanged();
    }

    public interface LayerLockListener {

        void onLockChanged(boolean locked, TextItem textItem);
    }

    public class LayerHolder extends RecyclerView.ViewHolder {
        public ImageView lockIcon, stickerImage;
        public TextView labelText;
        public ConstraintLayout rootLayout;

        public LayerHolder(View itemView) {
            super(itemView);
            this.stickerImage = itemView.findViewById(R.id.imageOrSticker);
            this.lockIcon = itemView.findViewById(R.id.ivLockUnLock);
            ImageView swapLayer = itemView.findViewById(R.id.ivSwap);
            this.labelText = itemView.findViewById(R.id.text);
            this.rootLayout = itemView.findViewById(R.id.layerRootView);
        }

        public static ImageView getLockIcon(LayerHolder holder) {
            return holder.lockIcon;
        }

        public static ConstraintLayout getRootLayout(LayerHolder holder) {
            return holder.rootLayout;
        }

        public void bind(TextItem item) {
            // Names other than "TEXT" and "IMAGE" change neither view, so a recycled holder keeps
            // the visibility of the previous row.
            if (item.getName().equalsIgnoreCase("TEXT")) {
                labelText.setVisibility(View.VISIBLE);
                stickerImage.setVisibility(View.GONE);
                // Text layers take their label from getColor(), while image layers use getText()
                // as the Glide source.
                labelText.setText(item.getColor());
            } else if (item.getName().equalsIgnoreCase("IMAGE")) {
                labelText.setVisibility(View.GONE);
                stickerImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(item.getText())
                        .into(stickerImage);
            }
            // isSelected() is read as the lock state, so true shows the closed lock.
            if (item.isSelected()) {
                lockIcon.setImageResource(R.drawable.ic_lock);
            } else {
                lockIcon.setImageResource(R.drawable.ic_lock_open);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag and updates the icon directly without a rebind, then tells
                    // the listener the new state.
                    boolean locked;
                    if (item.isSelected()) {
                        LayerHolder.getLockIcon(LayerHolder.this).setImageResource(R.drawable.ic_lock_open);
                        locked = false;
                    } else {
                        LayerHolder.getLockIcon(LayerHolder.this).setImageResource(R.drawable.ic_lock);
                        locked = true;
                    }
                    item.setSelected(locked);
                    lockListener.onLockChanged(locked, item);
                }
            });
        }
    }

}
