/*
 * Collects the views of the activity_home layout into typed final fields so home-screen code can
 * reach them directly. inflate builds the layout under an optional parent, adds it to that parent
 * on request, and passes the root to bind, which also works on any view already inflated from this
 * layout. bind looks up twenty-eight child views in a fixed order and throws an exception naming
 * the first one that is absent. When all are present, it casts the root to RelativeLayout and
 * passes everything to the constructor. The binding holds only view references and no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerex.nameart.customAd.CustomBanner;
import com.yourname.pub.camera.R;

/**
 * Every field is final and assigned once, so a binding stays tied to the tree it was built from; a
 * new tree needs a new call to bind or inflate.
 */
public final class HomeActivityBinding {
    public final TextView instaBioButton;
    public final RelativeLayout instaBioLayout;
    /**
     * The button fields are declared as TextView, not Button; any TextView can still take a click
     * listener.
     */
    public final TextView eldeRoButton;
    public final TextView keyboardButton;
    public final TextView nameArtButton;
    public final RelativeLayout nameEffectLayout;
    public final ImageView settingsIcon;
    public final TextView submitButton;
    public final TextView titleText;
    /**
     * The root view passed to bind, cast to RelativeLayout; getRoot returns it.
     */
    public final RelativeLayout rootView;
    /**
     * The three CustomBanner fields come from the ids customBottomBanner, customCenterBanner and
     * customTopBanner, and bind requires all three to be present before it looks at anything else.
     */
    public final CustomBanner bottomBanner;
    public final CustomBanner centerBanner;
    public final ImageView myCreationIcon;
    public final RelativeLayout eldeRoLayout;
    public final RelativeLayout keyboardLayout;
    public final CustomBanner topBanner;

    /**
     * Takes the root first and then one argument per looked-up view, in the same order bind finds
     * them. It assigns without null checks, so callers other than bind must pass non-null views
     * for the fields to be usable.
     */
    public HomeActivityBinding(final RelativeLayout rootView, final CustomBanner bottomBanner, final CustomBanner centerBanner, final CustomBanner topBanner, final ImageView eldeRoIcon, final ImageView instaBioIcon, final ImageView keyboardIcon, final ImageView myCreationIcon, final ImageView nameArtIcon, final ImageView settingsIcon, final RelativeLayout eldeRoLayout, final RelativeLayout instaBioLayout, final RelativeLayout keyboardLayout, final RelativeLayout nameEffectLayout, final RelativeLayout toolbarLayout, final TextView eldeRoButton, final TextView eldeRoDiscription, final TextView eldeRoTitle, final TextView instaBioButton, final TextView instabioDiscription, final TextView instabioTitle, final TextView keyboardButton, final TextView keyboardDiscription, final TextView keyboradTitle, final TextView nameArtButton, final TextView nameArtDescription, final TextView nameArtEffectTitle, final TextView submitButton, final TextView titleText) {
        this.rootView = rootView;
        this.bottomBanner = bottomBanner;
        this.centerBanner = centerBanner;
        this.topBanner = topBanner;
        this.myCreationIcon = myCreationIcon;
        this.settingsIcon = settingsIcon;
        this.eldeRoLayout = eldeRoLayout;
        this.instaBioLayout = instaBioLayout;
        this.keyboardLayout = keyboardLayout;
        this.nameEffectLayout = nameEffectLayout;
        this.eldeRoButton = eldeRoButton;
        this.instaBioButton = instaBioButton;
        this.keyboardButton = keyboardButton;
        this.nameArtButton = nameArtButton;
        this.submitButton = submitButton;
        this.titleText = titleText;
    }

    /**
     * Requires the view's tree to contain all twenty-eight ids below and the view itself to be a
     * RelativeLayout. Unlike EditImageBinding.bind, the root cast happens only in the final
     * return, after every lookup has succeeded. A wrong root type therefore shows up as
     * ClassCastException only when no child is missing.
     */
    public static HomeActivityBinding bind(final View view) {
        // id tracks the resource id being searched for and is reassigned just before each
        // findViewById, so the final throw reports the view that failed. For instance, if the
        // three banners are found but ivEldeRoHomeTab is missing, id holds R.id.ivEldeRoHomeTab
        // when control falls through to the throw.
        int id = R.id.customBottomBanner;
        final CustomBanner bottomBanner = view.findViewById(R.id.customBottomBanner);
        // Every lookup is nested inside the previous null check, so the first absent view ends the
        // search and later ids are never examined. With several views missing, only the earliest
        // in this order is reported.
        if (bottomBanner != null) {
            id = R.id.customCenterBanner;
            final CustomBanner centerBanner = view.findViewById(R.id.customCenterBanner);
            if (centerBanner != null) {
                id = R.id.customTopBanner;
                final CustomBanner topBanner = view.findViewById(R.id.customTopBanner);
                if (topBanner != null) {
                    id = R.id.ivEldeRoHomeTab;
                    final ImageView eldeRoIcon = view.findViewById(R.id.ivEldeRoHomeTab);
                    if (eldeRoIcon != null) {
                        id = R.id.ivInstaBioHomeTab;
                        final ImageView instaBioIcon = view.findViewById(R.id.ivInstaBioHomeTab);
                        if (instaBioIcon != null) {
                            id = R.id.ivKeyboardHomeTab;
                            final ImageView keyboardIcon = view.findViewById(R.id.ivKeyboardHomeTab);
                            if (keyboardIcon != null) {
                                id = R.id.ivMyCreation;
                                final ImageView myCreationIcon = view.findViewById(R.id.ivMyCreation);
                                if (myCreationIcon != null) {
                                    id = R.id.ivNameArtHomeTab;
                                    final ImageView nameArtIcon = view.findViewById(R.id.ivNameArtHomeTab);
                                    if (nameArtIcon != null) {
                                        id = R.id.ivSetting;
                                        final ImageView settingsIcon = view.findViewById(R.id.ivSetting);
                                        if (settingsIcon != null) {
                                            id = R.id.rlEldeRo;
                                            final RelativeLayout eldeRoLayout = view.findViewById(R.id.rlEldeRo);
                                            if (eldeRoLayout != null) {
                                                id = R.id.rlInstabio;
                                                final RelativeLayout instaBioLayout = view.findViewById(R.id.rlInstabio);
                                                if (instaBioLayout != null) {
                                                    id = R.id.rlKeyboardStyle;
                                                    final RelativeLayout keyboardLayout = view.findViewById(R.id.rlKeyboardStyle);
                                                    if (keyboardLayout != null) {
                                                        id = R.id.rlNameEffect;
                                                        final RelativeLayout nameEffectLayout = view.findViewById(R.id.rlNameEffect);
                                                        if (nameEffectLayout != null) {
                                                            id = R.id.rlToolbar;
                                                            // Required like the other ids: a layout without
                                                            // rlToolbar makes bind throw with this id in the
                                                            // message.
                                                            final RelativeLayout toolbarLayout = view.findViewById(R.id.rlToolbar);
                                                            if (toolbarLayout != null) {
                                                                id = R.id.tvEldeRoButton;
                                                                final TextView eldeRoButton = view.findViewById(R.id.tvEldeRoButton);
                                                                if (eldeRoButton != null) {
                                                                    id = R.id.tvEldeRoDiscription;
                                                                    final TextView eldeRoDiscription = view.findViewById(R.id.tvEldeRoDiscription);
                                                                    if (eldeRoDiscription != null) {
                                                                        id = R.id.tvEldeRoTitle;
                                                                        final TextView eldeRoTitle = view.findViewById(R.id.tvEldeRoTitle);
                                                                        if (eldeRoTitle != null) {
                                                                            id = R.id.tvInstaBioButton;
                                                                            final TextView instaBioButton = view.findViewById(R.id.tvInstaBioButton);
                                                                            if (instaBioButton != null) {
                                                                                id = R.id.tvInstaBioDiscription;
                                                                                final TextView instabioDiscription = view.findViewById(R.id.tvInstaBioDiscription);
                                                                                if (instabioDiscription != null) {
                                                                                    id = R.id.tvInstaBioTitle;
                                                                                    final TextView instabioTitle = view.findViewById(R.id.tvInstaBioTitle);
                                                                                    if (instabioTitle != null) {
                                                                                        id = R.id.tvKeyboardButton;
                                                                                        final TextView keyboardButton = view.findViewById(R.id.tvKeyboardButton);
                                                                                        if (keyboardButton != null) {
                                                                                            id = R.id.tvKeyboardDiscription;
                                                                                            final TextView keyboardDiscription = view.findViewById(R.id.tvKeyboardDiscription);
                                                                                            if (keyboardDiscription != null) {
                                                                                                id = R.id.tvKeyboardTitle;
                                                                                                final TextView keyboradTitle = view.findViewById(R.id.tvKeyboardTitle);
                                                                                                if (keyboradTitle != null) {
                                                                                                    id = R.id.tvNameArtButton;
                                                                                                    final TextView nameArtButton = view.findViewById(R.id.tvNameArtButton);
                                                                                                    if (nameArtButton != null) {
                                                                                                        id = R.id.tvNameartDiscription;
                                                                                                        final TextView nameArtDescription = view.findViewById(R.id.tvNameartDiscription);
                                                                                                        if (nameArtDescription != null) {
                                                                                                            id = R.id.tvNameartEffectTitle;
                                                                                                            final TextView nameArtEffectTitle = view.findViewById(R.id.tvNameartEffectTitle);
                                                                                                            if (nameArtEffectTitle != null) {
                                                                                                                id = R.id.tvSubmitBtn;
                                                                                                                final TextView submitButton = view.findViewById(R.id.tvSubmitBtn);
                                                                                                                if (submitButton != null) {
                                                                                                                    id = R.id.tvTitle;
                                                                                                                    final TextView titleText = view.findViewById(R.id.tvTitle);
                                                                                                                    if (titleText != null) {
                                                                                                                        // Reached only when all twenty-eight lookups
                                                                                                                        // returned views. The cast of view to RelativeLayout
                                                                                                                        // is the last check and throws ClassCastException
                                                                                                                        // for any other root type.
                                                                                                                        return new HomeActivityBinding((RelativeLayout) view, bottomBanner, centerBanner, topBanner, eldeRoIcon, instaBioIcon, keyboardIcon, myCreationIcon, nameArtIcon, settingsIcon, eldeRoLayout, instaBioLayout, keyboardLayout, nameEffectLayout, toolbarLayout, eldeRoButton, eldeRoDiscription, eldeRoTitle, instaBioButton, instabioDiscription, instabioTitle, keyboardButton, keyboardDiscription, keyboradTitle, nameArtButton, nameArtDescription, nameArtEffectTitle, submitButton, titleText);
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
                        }
                    }
                }
            }
        }
        // All failed lookups land here. getResourceName expands id into the package:type/entry
        // form so the message names the layout id, and because NullPointerException is unchecked,
        // callers need not declare it.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and without attaching, so the returned root has no ViewGroup-derived
     * layout parameters until the caller places it somewhere.
     */
    public static HomeActivityBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * With attachToParent true, viewGroup must be non-null or addView throws NullPointerException.
     * With attachToParent false, a null viewGroup is allowed.
     */
    public static HomeActivityBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot is passed as false even when attachToParent is true, so inflate returns the
        // layout's own root rather than viewGroup. A non-null viewGroup still supplies layout
        // parameters for that root.
        final View root = layoutInflater.inflate(R.layout.activity_home, viewGroup, false);
        if (attachToParent) {
            // Adding happens before bind, so a bind failure leaves the new view inside viewGroup.
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the RelativeLayout root of the bound tree, the view to pass to setContentView or add
     * to a container.
     */
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
