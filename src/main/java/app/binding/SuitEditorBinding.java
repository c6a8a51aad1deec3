/*
 * Gives typed access to the views of the activity_suit_editor layout, including a nested panel
 * that is bound through MainFrameBinding. Both inflate overloads inflate the layout and pass the
 * root to bind. bind looks up each required id in a fixed order and throws a NullPointerException
 * naming the first absent one. When it reaches overview_panel, it hands that view to
 * MainFrameBinding.bind, so the panel's inner ids are checked in the middle of this sequence, and
 * a failure there names the inner id. The constructor then stores the found views, with the
 * panel's binding as overviewPanel, in final fields under longer names.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.landerex.nameart.customAd.CustomBanner;
import com.landerex.nameart.overlay.GraphicOverlay;
import com.yourname.pub.camera.R;

public final class SuitEditorBinding {
    @NonNull
    public final RelativeLayout rootView;

    /**
     * Bound from R.id.backgrounds.
     */
    @NonNull
    public final LinearLayout backgroundsLayout;

    /**
     * Bound from R.id.erase.
     */
    @NonNull
    public final LinearLayout eraseLayout;

    /**
     * Bound from R.id.first.
     */
    @NonNull
    public final LinearLayout firstLayout;

    /**
     * Bound from R.id.flImageContainer.
     */
    @NonNull
    public final FrameLayout imageContainer;

    /**
     * Bound from R.id.flip.
     */
    @NonNull
    public final LinearLayout flipLayout;

    @NonNull
    public final FrameLayout frameContainerEditor;

    /**
     * Bound from R.id.ivBackImg.
     */
    @NonNull
    public final ImageView backImage;

    /**
     * Bound from R.id.ivBackground.
     */
    @NonNull
    public final ImageView backgroundImage;

    /**
     * Bound from R.id.ivEffectImg.
     */
    @NonNull
    public final ImageView effectImage;

    /**
     * Bound from R.id.ivSuit.
     */
    @NonNull
    public final ImageView suitIcon;

    /**
     * Bound from R.id.llCategoryName.
     */
    @NonNull
    public final LinearLayout categoryNameLayout;

    /**
     * Not a view, but the MainFrameBinding built from the view under R.id.overview_panel. Reach
     * the panel's views through its fields, for example overviewPanel.retryButton.
     */
    @NonNull
    public final MainFrameBinding overviewPanel;

    /**
     * Bound from R.id.tbManSuitEditor.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * Bound from R.id.tvBackground.
     */
    @NonNull
    public final TextView backgroundText;

    /**
     * Parameters follow the lookup order of bind. Views that have a field are copied under new
     * names, such as tbManSuitEditor into toolbar, and overviewPanel arrives already bound.
     */
    public SuitEditorBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout backgrounds,
            @NonNull CustomBanner customBottomBanner, @NonNull CustomBanner customTopBanner,
            @NonNull LinearLayout erase, @NonNull LinearLayout first,
            @NonNull FrameLayout flImageContainer, @NonNull LinearLayout flip,
            @NonNull FrameLayout frameContainerEditor, @NonNull ImageView ivBackImg,
            @NonNull ImageView ivBackground, @NonNull ImageView ivEffectImg,
            @NonNull ImageView ivEraser, @NonNull ImageView ivFlip, @NonNull ImageView ivSuit,
            @NonNull LinearLayout llBottom, @NonNull LinearLayout llCategoryName,
            @NonNull MainFrameBinding overviewPanel, @NonNull GraphicOverlay previewOverlay,
            @NonNull RelativeLayout relAllDraw, @NonNull RelativeLayout rlSuitList,
            @NonNull Toolbar tbManSuitEditor, @NonNull TextView tvBackground,
            @NonNull TextView tvEraser, @NonNull TextView tvFlip) {
        this.rootView = rootView;
        this.backgroundsLayout = backgrounds;
        this.eraseLayout = erase;
        this.firstLayout = first;
        this.imageContainer = flImageContainer;
        this.flipLayout = flip;
        this.frameContainerEditor = frameContainerEditor;
        this.backImage = ivBackImg;
        this.backgroundImage = ivBackground;
        this.effectImage = ivEffectImg;
        this.suitIcon = ivSuit;
        this.categoryNameLayout = llCategoryName;
        this.overviewPanel = overviewPanel;
        this.toolbar = tbManSuitEditor;
        this.backgroundText = tvBackground;
    }

    /**
     * Returns the RelativeLayout root that bind received.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SuitEditorBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SuitEditorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the layout root itself is returned; a true attachToParent
        // then adds it by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_suit_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a RelativeLayout. The view under overview_panel must also pass
     * MainFrameBinding.bind, including that method's cast of it to RelativeLayout.
     */
    @NonNull
    public static SuitEditorBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by resource name.
        int id;
        // Ids are checked in this order. An absent one breaks out to the error code and skips
        // every later lookup, including the nested bind when the failure comes before
        // overview_panel.
        missingId: {
            id = R.id.backgrounds;
            LinearLayout backgrounds = (LinearLayout) rootView.findViewById(id);
            if (backgrounds == null) {
                break missingId;
            }

            id = R.id.customBottomBanner;
            CustomBanner customBottomBanner = (CustomBanner) rootView.findViewById(id);
            if (customBottomBanner == null) {
                break missingId;
            }

            id = R.id.customTopBanner;
            CustomBanner customTopBanner = (CustomBanner) rootView.findViewById(id);
            if (customTopBanner == null) {
                break missingId;
            }

            id = R.id.erase;
            LinearLayout erase = (LinearLayout) rootView.findViewById(id);
            if (erase == null) {
                break missingId;
            }

            id = R.id.first;
            LinearLayout first = (LinearLayout) rootView.findViewById(id);
            if (first == null) {
                break missingId;
            }

            id = R.id.flImageContainer;
            FrameLayout flImageContainer = (FrameLayout) rootView.findViewById(id);
            if (flImageContainer == null) {
                break missingId;
            }

            id = R.id.flip;
            LinearLayout flip = (LinearLayout) rootView.findViewById(id);
            if (flip == null) {
                break missingId;
            }

            id = R.id.frameContainerEditor;
            FrameLayout frameContainerEditor = (FrameLayout) rootView.findViewById(id);
            if (frameContainerEditor == null) {
                break missingId;
            }

            id = R.id.ivBackImg;
            ImageView ivBackImg = (ImageView) rootView.findViewById(id);
            if (ivBackImg == null) {
                break missingId;
            }

            id = R.id.ivBackground;
            ImageView ivBackground = (ImageView) rootView.findViewById(id);
            if (ivBackground == null) {
                break missingId;
            }

            id = R.id.ivEffectImg;
            ImageView ivEffectImg = (ImageView) rootView.findViewById(id);
            if (ivEffectImg == null) {
                break missingId;
            }

            id = R.id.ivEraser;
            ImageView ivEraser = (ImageView) rootView.findViewById(id);
            if (ivEraser == null) {
                break missingId;
            }

            id = R.id.ivFlip;
            ImageView ivFlip = (ImageView) rootView.findViewById(id);
            if (ivFlip == null) {
                break missingId;
            }

            id = R.id.ivSuit;
            ImageView ivSuit = (ImageView) rootView.findViewById(id);
            if (ivSuit == null) {
                break missingId;
            }

            id = R.id.llBottom;
            LinearLayout llBottom = (LinearLayout) rootView.findViewById(id);
            if (llBottom == null) {
                break missingId;
            }

            id = R.id.llCategoryName;
            LinearLayout llCategoryName = (LinearLayout) rootView.findViewById(id);
            if (llCategoryName == null) {
                break missingId;
            }

            id = R.id.overview_panel;
            // Found as a plain View with no cast, since only MainFrameBinding.bind below depends
            // on its type.
            View overviewPanel = rootView.findViewById(id);
            // This null check covers only the panel itself; its inner views are checked next by
            // the nested bind.
            if (overviewPanel == null) {
                break missingId;
            }
            // MainFrameBinding.bind throws its own NullPointerException for a missing inner id,
            // for example btnRetry. It is not caught here, so it leaves this method directly, and
            // previewOverlay and the later ids are never checked.
            MainFrameBinding binding_overviewPanel = MainFrameBinding.bind(overviewPanel);

            id = R.id.previewOverlay;
            GraphicOverlay previewOverlay = (GraphicOverlay) rootView.findViewById(id);
            if (previewOverlay == null) {
                break missingId;
            }

            id = R.id.relAllDraw;
            RelativeLayout relAllDraw = (RelativeLayout) rootView.findViewById(id);
            if (relAllDraw == null) {
                break missingId;
            }

            id = R.id.rlSuitList;
            RelativeLayout rlSuitList = (RelativeLayout) rootView.findViewById(id);
            if (rlSuitList == null) {
                break missingId;
            }

            id = R.id.tbManSuitEditor;
            Toolbar tbManSuitEditor = (Toolbar) rootView.findViewById(id);
            if (tbManSuitEditor == null) {
                break missingId;
            }

            id = R.id.tvBackground;
            TextView tvBackground = (TextView) rootView.findViewById(id);
            if (tvBackground == null) {
                break missingId;
            }

            id = R.id.tvEraser;
            TextView tvEraser = (TextView) rootView.findViewById(id);
            if (tvEraser == null) {
                break missingId;
            }

            id = R.id.tvFlip;
            TextView tvFlip = (TextView) rootView.findViewById(id);
            if (tvFlip == null) {
                break missingId;
            }

            // Arguments must line up with the constructor's parameters. Views of the same type,
            // such as the many LinearLayout and ImageView ones, would still compile if swapped, so
            // keep this order in step with the lookups.
            return new SuitEditorBinding((RelativeLayout) rootView, backgrounds, customBottomBanner,
                    customTopBanner, erase, first, flImageContainer, flip, frameContainerEditor,
                    ivBackImg, ivBackground, ivEffectImg, ivEraser, ivFlip, ivSuit, llBottom,
                    llCategoryName, binding_overviewPanel, previewOverlay, relAllDraw, rlSuitList,
                    tbManSuitEditor, tvBackground, tvEraser, tvFlip);
        }
        // id holds the failed lookup from this method only; a failure inside the panel has already
        // been thrown by MainFrameBinding.bind.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
