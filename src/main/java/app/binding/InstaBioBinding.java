/*
 * Gives typed, named access to the views of the activity_insta_bio layout, so callers look each
 * view up only once. Both inflate overloads create the layout and pass its root to bind, and bind
 * can also be called on a root that was inflated elsewhere. bind finds each required id under the
 * root in a fixed order. It stops at the first absent one and throws with that id's resource name;
 * otherwise it passes all found views to the constructor. Every field is final and set only in the
 * constructor, so a binding keeps pointing at the views that were present when it was built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.landerex.nameart.customAd.CustomBanner;
import com.yourname.pub.camera.R;

public final class InstaBioBinding {
    /**
     * The layout root, cast from the view given to bind; getRoot returns this same object.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Bound from R.id.btnAddBio.
     */
    @NonNull
    public final Button addBioButton;

    /**
     * Bound from R.id.customBottomBanner.
     */
    @NonNull
    public final CustomBanner bottomBanner;

    /**
     * Bound from R.id.customTopBanner.
     */
    @NonNull
    public final CustomBanner topBanner;

    /**
     * Bound from R.id.edtMain; this is the view itself, so text read through it is current, not a
     * copy taken at bind time.
     */
    @NonNull
    public final EditText mainEditText;

    /**
     * Bound from R.id.ivCOPY.
     */
    @NonNull
    public final ImageView copyIcon;

    /**
     * Bound from R.id.ivDelete.
     */
    @NonNull
    public final ImageView deleteIcon;

    /**
     * Bound from R.id.ivFavourite.
     */
    @NonNull
    public final ImageView favouriteIcon;

    /**
     * Bound from R.id.ivInfo.
     */
    @NonNull
    public final ImageView infoIcon;

    /**
     * Bound from R.id.ivKeyboard.
     */
    @NonNull
    public final ImageView keyboardIcon;

    /**
     * Bound from R.id.ivSAVE.
     */
    @NonNull
    public final ImageView saveIcon;

    /**
     * Bound from R.id.ivShare.
     */
    @NonNull
    public final ImageView shareIcon;

    /**
     * Bound from R.id.ivSymbol.
     */
    @NonNull
    public final ImageView symbolIcon;

    /**
     * Bound from R.id.ivTextStyle.
     */
    @NonNull
    public final ImageView textStyleIcon;

    /**
     * Bound from R.id.llFavourite.
     */
    @NonNull
    public final RelativeLayout favouriteLayout;

    /**
     * Bound from R.id.llKeyboard.
     */
    @NonNull
    public final RelativeLayout keyboardLayout;

    /**
     * Bound from R.id.llPreview.
     */
    @NonNull
    public final RelativeLayout previewLayout;

    /**
     * Bound from R.id.llSymbol.
     */
    @NonNull
    public final RelativeLayout symbolLayout;

    /**
     * Bound from R.id.llTextStyle.
     */
    @NonNull
    public final RelativeLayout textStyleLayout;

    /**
     * Bound from R.id.RlNoFav.
     */
    @NonNull
    public final RelativeLayout noFavLayout;

    /**
     * Bound from R.id.rvInstabio.
     */
    @NonNull
    public final RecyclerView instaBioRecycler;

    /**
     * Bound from R.id.rlTextEditor, which the lookup casts to LinearLayout.
     */
    @NonNull
    public final LinearLayout textEditorLayout;

    /**
     * Bound from R.id.rvTextStyle.
     */
    @NonNull
    public final RecyclerView textStyleRecycler;

    /**
     * Bound from R.id.rlEmoji.
     */
    @NonNull
    public final RelativeLayout emojiLayout;

    /**
     * Bound from R.id.tabs.
     */
    @NonNull
    public final TabLayout tabLayout;

    /**
     * Bound from R.id.tvCompose.
     */
    @NonNull
    public final TextView composeText;

    /**
     * Bound from R.id.tvFavourite.
     */
    @NonNull
    public final TextView favouriteText;

    /**
     * Bound from R.id.tvFontStyle.
     */
    @NonNull
    public final TextView fontStyleText;

    /**
     * Bound from R.id.tvInstaBio.
     */
    @NonNull
    public final TextView instaBioText;

    /**
     * Bound from R.id.tvKeyboard.
     */
    @NonNull
    public final TextView keyboardText;

    /**
     * Bound from R.id.tvSymbol.
     */
    @NonNull
    public final TextView symbolText;

    @NonNull
    public final ViewPager viewPager;

    public InstaBioBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout LLTabs,
            @NonNull RelativeLayout RlNoFav, @NonNull Button btnAddBio,
            @NonNull CustomBanner customBottomBanner, @NonNull CustomBanner customTopBanner,
            @NonNull EditText edtMain, @NonNull ImageView ivCOPY, @NonNull ImageView ivDelete,
            @NonNull ImageView ivFavourite, @NonNull ImageView ivInfo,
            @NonNull ImageView ivKeyboard, @NonNull ImageView ivNofav,
            @NonNull ImageView ivPreview, @NonNull ImageView ivSAVE, @NonNull ImageView ivShare,
            @NonNull ImageView ivSymbol, @NonNull ImageView ivTextStyle,
            @NonNull RelativeLayout llFavourite, @NonNull RelativeLayout llKeyboard,
            @NonNull RelativeLayout llPreview, @NonNull RelativeLayout llSymbol,
            @NonNull RelativeLayout llTextStyle, @NonNull RelativeLayout rlEmoji,
            @NonNull RelativeLayout rlTab, @NonNull LinearLayout rlTextEditor,
            @NonNull RecyclerView rvInstabio, @NonNull RecyclerView rvTextStyle,
            @NonNull TabLayout tabs, @NonNull TextView tvCompose, @NonNull TextView tvFavourite,
            @NonNull TextView tvFontStyle, @NonNull TextView tvInstaBio,
            @NonNull TextView tvKeyboard, @NonNull TextView tvNofav, @NonNull TextView tvPreview,
            @NonNull TextView tvSymbol, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.noFavLayout = RlNoFav;
        this.addBioButton = btnAddBio;
        this.bottomBanner = customBottomBanner;
        this.topBanner = customTopBanner;
        this.mainEditText = edtMain;
        this.copyIcon = ivCOPY;
        this.deleteIcon = ivDelete;
        this.favouriteIcon = ivFavourite;
        this.infoIcon = ivInfo;
        this.keyboardIcon = ivKeyboard;
        this.saveIcon = ivSAVE;
        this.shareIcon = ivShare;
        this.symbolIcon = ivSymbol;
        this.textStyleIcon = ivTextStyle;
        this.favouriteLayout = llFavourite;
        this.keyboardLayout = llKeyboard;
        this.previewLayout = llPreview;
        this.symbolLayout = llSymbol;
        this.textStyleLayout = llTextStyle;
        this.textEditorLayout = rlTextEditor;
        this.instaBioRecycler = rvInstabio;
        this.textStyleRecycler = rvTextStyle;
        this.emojiLayout = rlEmoji;
        this.tabLayout = tabs;
        this.composeText = tvCompose;
        this.favouriteText = tvFavourite;
        this.fontStyleText = tvFontStyle;
        this.instaBioText = tvInstaBio;
        this.keyboardText = tvKeyboard;
        this.symbolText = tvSymbol;
        this.viewPager = viewPager;
    }

    /**
     * Returns the root that bind received, unchanged, so the caller can show or attach the whole
     * layout.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the root's layout_ attributes have no
     * container to build layout parameters from, and the root comes back detached.
     */
    @NonNull
    public static InstaBioBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false, so the inflater returns the layout's own root
     * rather than parent, while a non-null parent still shapes its layout parameters. When
     * attachToParent is true, the root is added by hand, and parent must then be non-null.
     */
    @NonNull
    public static InstaBioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_insta_bio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind checks the new tree at once, so a layout file that lacks a required id fails here
        // rather than later, when a field is first used.
        return bind(root);
    }

    /**
     * Works on any inflated root, which must be a ConstraintLayout. Otherwise the cast in the
     * final constructor call throws ClassCastException, after all the lookups have passed.
     */
    @NonNull
    public static InstaBioBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by resource name.
        int id;
        // In this labeled block, any failed lookup breaks out to the error code below it, while a
        // complete run leaves through the return at its end. The error code is therefore reached
        // only when a view is missing.
        missingId: {
            // The order of the lookups decides which id is reported. If both ivInfo and tvSymbol
            // were absent, the message would name ivInfo, the earlier one, and the later ids would
            // not be checked at all.
            id = R.id.LLTabs;
            // findViewById searches rootView and all its descendants. A view that has this id but
            // another type fails the cast with ClassCastException instead of producing the
            // missing-view message.
            LinearLayout LLTabs = (LinearLayout) rootView.findViewById(id);
            if (LLTabs == null) {
                break missingId;
            }

            id = R.id.RlNoFav;
            RelativeLayout RlNoFav = (RelativeLayout) rootView.findViewById(id);
            if (RlNoFav == null) {
                break missingId;
            }

            id = R.id.btnAddBio;
            Button btnAddBio = (Button) rootView.findViewById(id);
            if (btnAddBio == null) {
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

            id = R.id.edtMain;
            EditText edtMain = (EditText) rootView.findViewById(id);
            if (edtMain == null) {
                break missingId;
            }

            id = R.id.ivCOPY;
            ImageView ivCOPY = (ImageView) rootView.findViewById(id);
            if (ivCOPY == null) {
                break missingId;
            }

            id = R.id.ivDelete;
            ImageView ivDelete = (ImageView) rootView.findViewById(id);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.ivFavourite;
            ImageView ivFavourite = (ImageView) rootView.findViewById(id);
            if (ivFavourite == null) {
                break missingId;
            }

            id = R.id.ivInfo;
            ImageView ivInfo = (ImageView) rootView.findViewById(id);
            if (ivInfo == null) {
                break missingId;
            }

            id = R.id.ivKeyboard;
            ImageView ivKeyboard = (ImageView) rootView.findViewById(id);
            if (ivKeyboard == null) {
                break missingId;
            }

            id = R.id.ivNofav;
            ImageView ivNofav = (ImageView) rootView.findViewById(id);
            if (ivNofav == null) {
                break missingId;
            }

            id = R.id.ivPreview;
            ImageView ivPreview = (ImageView) rootView.findViewById(id);
            if (ivPreview == null) {
                break missingId;
            }

            id = R.id.ivSAVE;
            ImageView ivSAVE = (ImageView) rootView.findViewById(id);
            if (ivSAVE == null) {
                break missingId;
            }

            id = R.id.ivShare;
            ImageView ivShare = (ImageView) rootView.findViewById(id);
            if (ivShare == null) {
                break missingId;
            }

            id = R.id.ivSymbol;
            ImageView ivSymbol = (ImageView) rootView.findViewById(id);
            if (ivSymbol == null) {
                break missingId;
            }

            id = R.id.ivTextStyle;
            ImageView ivTextStyle = (ImageView) rootView.findViewById(id);
            if (ivTextStyle == null) {
                break missingId;
            }

            id = R.id.llFavourite;
            RelativeLayout llFavourite = (RelativeLayout) rootView.findViewById(id);
            if (llFavourite == null) {
                break missingId;
            }

            id = R.id.llKeyboard;
            RelativeLayout llKeyboard = (RelativeLayout) rootView.findViewById(id);
            if (llKeyboard == null) {
                break missingId;
            }

            id = R.id.llPreview;
            RelativeLayout llPreview = (RelativeLayout) rootView.findViewById(id);
            if (llPreview == null) {
                break missingId;
            }

            id = R.id.llSymbol;
            RelativeLayout llSymbol = (RelativeLayout) rootView.findViewById(id);
            if (llSymbol == null) {
                break missingId;
            }

            id = R.id.llTextStyle;
            RelativeLayout llTextStyle = (RelativeLayout) rootView.findViewById(id);
            if (llTextStyle == null) {
                break missingId;
            }

            id = R.id.rlEmoji;
            RelativeLayout rlEmoji = (RelativeLayout) rootView.findViewById(id);
            if (rlEmoji == null) {
                break missingId;
            }

            id = R.id.rlTab;
            RelativeLayout rlTab = (RelativeLayout) rootView.findViewById(id);
            if (rlTab == null) {
                break missingId;
            }

            id = R.id.rlTextEditor;
            LinearLayout rlTextEditor = (LinearLayout) rootView.findViewById(id);
            if (rlTextEditor == null) {
                break missingId;
            }

            id = R.id.rvInstabio;
            RecyclerView rvInstabio = (RecyclerView) rootView.findViewById(id);
            if (rvInstabio == null) {
                break missingId;
            }

            id = R.id.rvTextStyle;
            RecyclerView rvTextStyle = (RecyclerView) rootView.findViewById(id);
            if (rvTextStyle == null) {
                break missingId;
            }

            id = R.id.tabs;
            TabLayout tabs = (TabLayout) rootView.findViewById(id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.tvCompose;
            TextView tvCompose = (TextView) rootView.findViewById(id);
            if (tvCompose == null) {
                break missingId;
            }

            id = R.id.tvFavourite;
            TextView tvFavourite = (TextView) rootView.findViewById(id);
            if (tvFavourite == null) {
                break missingId;
            }

            id = R.id.tvFontStyle;
            TextView tvFontStyle = (TextView) rootView.findViewById(id);
            if (tvFontStyle == null) {
                break missingId;
            }

            id = R.id.tvInstaBio;
            TextView tvInstaBio = (TextView) rootView.findViewById(id);
            if (tvInstaBio == null) {
                break missingId;
            }

            id = R.id.tvKeyboard;
            TextView tvKeyboard = (TextView) rootView.findViewById(id);
            if (tvKeyboard == null) {
                break missingId;
            }

            id = R.id.tvNofav;
            TextView tvNofav = (TextView) rootView.findViewById(id);
            if (tvNofav == null) {
                break missingId;
            }

            id = R.id.tvPreview;
            TextView tvPreview = (TextView) rootView.findViewById(id);
            if (tvPreview == null) {
                break missingId;
            }

            id = R.id.tvSymbol;
            TextView tvSymbol = (TextView) rootView.findViewById(id);
            if (tvSymbol == null) {
                break missingId;
            }

            // This is the last lookup; once it passes, every view that the constructor needs is in
            // hand.
            id = R.id.viewPager;
            ViewPager viewPager = (ViewPager) rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order, which matches the lookup order
            // above. A mismatched type would not compile, but two views of the same type swapped
            // here would, so keep both lists in step when adding a view.
            return new InstaBioBinding((ConstraintLayout) rootView, LLTabs, RlNoFav, btnAddBio,
                    customBottomBanner, customTopBanner, edtMain, ivCOPY, ivDelete, ivFavourite,
                    ivInfo, ivKeyboard, ivNofav, ivPreview, ivSAVE, ivShare, ivSymbol, ivTextStyle,
                    llFavourite, llKeyboard, llPreview, llSymbol, llTextStyle, rlEmoji, rlTab,
                    rlTextEditor, rvInstabio, rvTextStyle, tabs, tvCompose, tvFavourite, tvFontStyle,
                    tvInstaBio, tvKeyboard, tvNofav, tvPreview, tvSymbol, viewPager);
        }
        // id still holds the failing lookup's value, because each step assigns it before calling
        // findViewById. getResourceName turns it into a name of the form package:id/entry, for
        // example one ending in id/edtMain when that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, rather than returning a binding with a null field, keeps every @NonNull
        // field non-null for callers.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
