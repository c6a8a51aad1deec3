/*
 * Resolves the views of the act_edit_image layout into one object of typed fields, so screen code
 * can reach them without repeated findViewById calls. Either inflate method builds the layout, can
 * add it to a parent, and hands the root to bind. bind can also be called directly on a view that
 * is already inflated. It looks up each required view in a fixed order, stops at the first one
 * that is missing and throws an exception naming its resource id, and otherwise passes every view
 * to the constructor. The finished object holds only view references and keeps no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.piclab.view.BrushView;
import com.landerex.nameart.piclab.view.TouchImageView;
import com.yourname.pub.camera.R;

/**
 * Every field is final and set once in the constructor, so a binding stays tied to one inflated
 * tree for its whole life; binding a fresh tree needs another call to bind or inflate.
 */
public final class EditImageBinding
{
    public final ImageView eraseButton;
    public final ImageView redoButton;
    public final ImageView undoButton;
    public final ImageView zoomButton;
    public final ImageView resetButton;
    public final RelativeLayout mainContainer;
    public final TouchImageView touchImageView;
    public final BrushView brushView;
    public final CustomBanner bottomBanner;
    public final CustomBanner topBanner;
    public final LinearLayout bottomLayout;
    public final LinearLayout llContainer;
    /**
     * The same object as the view handed to bind, cast to LinearLayout; getRoot returns it.
     */
    public final LinearLayout root;
    public final AppCompatSeekBar offsetSeekBar;
    public final ProgressBar progressBar;
    public final LinearLayout seekbarLayout;
    public final Toolbar toolbar;
    /**
     * offsetSeekBar and widthSeekBar are AppCompatSeekBar while thresholdSeekBar is a plain
     * SeekBar; since AppCompatSeekBar extends SeekBar, code that only needs SeekBar methods can
     * treat all three alike.
     */
    public final SeekBar thresholdSeekBar;
    public final LinearLayout thresholdContainer;
    public final AppCompatSeekBar widthSeekBar;

    /**
     * Fields are assigned as given with no null checks, so direct callers must pass non-null
     * views. bind passes the same root as both root and rootLayout.
     */
    public EditImageBinding(final LinearLayout root, final ImageView eraseButton, final ImageView redoButton, final ImageView undoButton, final ImageView zoomButton, final ImageView resetButton, final RelativeLayout mainContainer, final TouchImageView touchImageView, final BrushView brushView, final CustomBanner bottomBanner, final CustomBanner topBanner, final LinearLayout bottomLayout, final LinearLayout llContainer, final LinearLayout rootLayout, final AppCompatSeekBar offsetSeekBar, final ProgressBar progressBar, final LinearLayout seekbarLayout, final Toolbar toolbar, final SeekBar thresholdSeekBar, final LinearLayout thresholdContainer, final TextView offsetText, final TextView thresholdText, final TextView widthText, final RelativeLayout widthLayout, final AppCompatSeekBar widthSeekBar) {
        this.root = root;
        this.eraseButton = eraseButton;
        this.redoButton = redoButton;
        this.undoButton = undoButton;
        this.zoomButton = zoomButton;
        this.resetButton = resetButton;
        this.mainContainer = mainContainer;
        this.touchImageView = touchImageView;
        this.brushView = brushView;
        this.bottomBanner = bottomBanner;
        this.topBanner = topBanner;
        this.bottomLayout = bottomLayout;
        this.llContainer = llContainer;
        this.offsetSeekBar = offsetSeekBar;
        this.progressBar = progressBar;
        this.seekbarLayout = seekbarLayout;
        this.toolbar = toolbar;
        this.thresholdSeekBar = thresholdSeekBar;
        this.thresholdContainer = thresholdContainer;
        this.widthSeekBar = widthSeekBar;
    }

    /**
     * Needs a view whose tree holds all twenty-three ids below and whose own class is
     * LinearLayout. findViewById searches the view and its descendants, so passing a subview or an
     * unrelated layout fails at the first id it cannot find. A match of the wrong class throws
     * ClassCastException at its assignment, because findViewById's generic return is cast to the
     * declared type there.
     */
    public static EditImageBinding bind(final View view) {
        // id always holds the resource id of the lookup in progress and is updated just before
        // each findViewById, so the throw at the end names the exact view that was missing. For
        // example, if the erase, redo and undo buttons are found but ImageViewZoom is not, id was
        // last set to R.id.ImageViewZoom and the message names that entry.
        int id = R.id.ImageViewEraseBtn;
        final ImageView eraseButton = view.findViewById(R.id.ImageViewEraseBtn);
        // Each null check gates the next lookup, so lookups after the first missing view never
        // run, and only the first missing id is reported even when several are absent.
        if (eraseButton != null) {
            id = R.id.ImageViewRedo;
            final ImageView redoButton = view.findViewById(R.id.ImageViewRedo);
            if (redoButton != null) {
                id = R.id.ImageViewUndo;
                final ImageView undoButton = view.findViewById(R.id.ImageViewUndo);
                if (undoButton != null) {
                    id = R.id.ImageViewZoom;
                    final ImageView zoomButton = view.findViewById(R.id.ImageViewZoom);
                    if (zoomButton != null) {
                        id = R.id.ImageViewresetBtn;
                        final ImageView resetButton = view.findViewById(R.id.ImageViewresetBtn);
                        if (resetButton != null) {
                            id = R.id.MainContainer;
                            final RelativeLayout mainContainer = view.findViewById(R.id.MainContainer);
                            if (mainContainer != null) {
                                id = R.id.TouchImageView;
                                final TouchImageView touchImageView = view.findViewById(R.id.TouchImageView);
                                if (touchImageView != null) {
                                    id = R.id.brushContainingView;
                                    final BrushView brushView = view.findViewById(R.id.brushContainingView);
                                    if (brushView != null) {
                                        id = R.id.customBottomBanner;
                                        final CustomBanner bottomBanner = view.findViewById(R.id.customBottomBanner);
                                        if (bottomBanner != null) {
                                            id = R.id.customTopBanner;
                                            final CustomBanner topBanner = view.findViewById(R.id.customTopBanner);
                                            if (topBanner != null) {
                                                id = R.id.linearBottomLayout;
                                                final LinearLayout bottomLayout = view.findViewById(R.id.linearBottomLayout);
                                                if (bottomLayout != null) {
                                                    id = R.id.ll_container;
                                                    final LinearLayout llContainer = view.findViewById(R.id.ll_container);
                                                    if (llContainer != null) {
                                                        // The root is cast here, after the first twelve
                                                        // views have been found but before the offset seek
                                                        // bar lookup. If the root is not a LinearLayout,
                                                        // this throws ClassCastException instead of the
                                                        // missing-view NullPointerException, and it does so
                                                        // only when those twelve lookups succeeded.
                                                        final LinearLayout rootLayout = (LinearLayout)view;
                                                        id = R.id.offsetSb;
                                                        final AppCompatSeekBar offsetSeekBar = view.findViewById(R.id.offsetSb);
                                                        if (offsetSeekBar != null) {
                                                            id = R.id.progressBar;
                                                            final ProgressBar progressBar = view.findViewById(R.id.progressBar);
                                                            if (progressBar != null) {
                                                                id = R.id.seekbarLayout;
                                                                final LinearLayout seekbarLayout = view.findViewById(R.id.seekbarLayout);
                                                                if (seekbarLayout != null) {
                                                                    id = R.id.tbEraser;
                                                                    final Toolbar toolbar = view.findViewById(R.id.tbEraser);
                                                                    if (toolbar != null) {
                                                                        id = R.id.thresholdSeekBar;
                                                                        final SeekBar thresholdSeekBar = view.findViewById(R.id.thresholdSeekBar);
                                                                        if (thresholdSeekBar != null) {
                                                                            id = R.id.thresholdcontainer;
                                                                            final LinearLayout thresholdContainer = view.findViewById(R.id.thresholdcontainer);
                                                                            if (thresholdContainer != null) {
                                                                                id = R.id.tvOffsetText;
                                                                                final TextView offsetText = view.findViewById(R.id.tvOffsetText);
                                                                                if (offsetText != null) {
                                                                                    id = R.id.tvThreshold;
                                                                                    final TextView thresholdText = view.findViewById(R.id.tvThreshold);
                                                                                    if (thresholdText != null) {
                                                                                        id = R.id.tvWidthText;
                                                                                        final TextView widthText = view.findViewById(R.id.tvWidthText);
                                                                                        if (widthText != null) {
                                                                                            id = R.id.widthLayout;
                                                                                            final RelativeLayout widthLayout = view.findViewById(R.id.widthLayout);
                                                                                            if (widthLayout != null) {
                                                                                                id = R.id.widthSb;
                                                                                                final AppCompatSeekBar widthSeekBar = view.findViewById(R.id.widthSb);
                                                                                                if (widthSeekBar != null) {
                                                                                                    // Reached only when all twenty-three lookups
                                                                                                    // returned non-null views, so every field of the
                                                                                                    // result is non-null.
                                                                                                    return new EditImageBinding(rootLayout, eraseButton, redoButton, undoButton, zoomButton, resetButton, mainContainer, touchImageView, brushView, bottomBanner, topBanner, bottomLayout, llContainer, rootLayout, offsetSeekBar, progressBar, seekbarLayout, toolbar, thresholdSeekBar, thresholdContainer, offsetText, thresholdText, widthText, widthLayout, widthSeekBar);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed lookup ends here. NullPointerException is unchecked, so callers are not
        // forced to handle it. getResourceName expands id into its full package:type/entry name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates without a parent, so the root gets no layout parameters from a ViewGroup and is not
     * attached; the caller must add getRoot to a hierarchy or set it as content itself.
     */
    public static EditImageBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * With attachToParent true, viewGroup must be non-null or addView throws NullPointerException.
     * With attachToParent false, a null viewGroup is allowed.
     */
    public static EditImageBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot is always false here, so inflate returns the layout's own root rather than
        // the parent. The parent, if given, only supplies layout parameters for that root, and
        // attaching is done by the explicit addView below.
        final View root = layoutInflater.inflate(R.layout.act_edit_image, viewGroup, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind throws, the inflated root stays
            // attached to viewGroup.
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the top-level view of the bound tree, the object to pass to setContentView or add to
     * a container.
     */
    public LinearLayout getRoot() {
        return this.root;
    }
}
