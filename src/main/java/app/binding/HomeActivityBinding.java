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
 * Holds the views of the activity_home layout. bind throws rather than return an instance with a
 * required view missing.
 */
public final class HomeActivityBinding {
    public final TextView instaBioButton;
    public final RelativeLayout instaBioLayout;
    public final TextView eldeRoButton;
    public final TextView keyboardButton;
    public final TextView nameArtButton;
    public final RelativeLayout nameEffectLayout;
    public final ImageView settingsIcon;
    public final TextView submitButton;
    public final TextView titleText;
    public final RelativeLayout rootView;
    public final CustomBanner bottomBanner;
    public final CustomBanner centerBanner;
    public final ImageView myCreationIcon;
    public final RelativeLayout eldeRoLayout;
    public final RelativeLayout keyboardLayout;
    public final CustomBanner topBanner;

    /**
     * Fields are assigned as given with no null checks, so direct callers must pass non-null
     * views.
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
     * Looks up three banners, six icons, five layouts and fourteen text views in that order, and
     * stops at the first one that is missing. A binding is returned only when all of them are
     * found.
     */
    public static HomeActivityBinding bind(final View view) {
        // id is set before each lookup, so when a lookup returns null the exception below names
        // that view and not a later one.
        int id = R.id.customBottomBanner;
        final CustomBanner customBanner = view.findViewById(R.id.customBottomBanner);
        if (customBanner != null) {
            id = R.id.customCenterBanner;
            final CustomBanner customBanner2 = view.findViewById(R.id.customCenterBanner);
            if (customBanner2 != null) {
                id = R.id.customTopBanner;
                final CustomBanner customBanner3 = view.findViewById(R.id.customTopBanner);
                if (customBanner3 != null) {
                    id = R.id.ivEldeRoHomeTab;
                    final ImageView imageView = view.findViewById(R.id.ivEldeRoHomeTab);
                    if (imageView != null) {
                        id = R.id.ivInstaBioHomeTab;
                        final ImageView imageView2 = view.findViewById(R.id.ivInstaBioHomeTab);
                        if (imageView2 != null) {
                            id = R.id.ivKeyboardHomeTab;
                            final ImageView imageView3 = view.findViewById(R.id.ivKeyboardHomeTab);
                            if (imageView3 != null) {
                                id = R.id.ivMyCreation;
                                final ImageView imageView4 = view.findViewById(R.id.ivMyCreation);
                                if (imageView4 != null) {
                                    id = R.id.ivNameArtHomeTab;
                                    final ImageView imageView5 = view.findViewById(R.id.ivNameArtHomeTab);
                                    if (imageView5 != null) {
                                        id = R.id.ivSetting;
                                        final ImageView imageView6 = view.findViewById(R.id.ivSetting);
                                        if (imageView6 != null) {
                                            id = R.id.rlEldeRo;
                                            final RelativeLayout relativeLayout = view.findViewById(R.id.rlEldeRo);
                                            if (relativeLayout != null) {
                                                id = R.id.rlInstabio;
                                                final RelativeLayout relativeLayout2 = view.findViewById(R.id.rlInstabio);
                                                if (relativeLayout2 != null) {
                                                    id = R.id.rlKeyboardStyle;
                                                    final RelativeLayout relativeLayout3 = view.findViewById(R.id.rlKeyboardStyle);
                                                    if (relativeLayout3 != null) {
                                                        id = R.id.rlNameEffect;
                                                        final RelativeLayout relativeLayout4 = view.findViewById(R.id.rlNameEffect);
                                                        if (relativeLayout4 != null) {
                                                            id = R.id.rlToolbar;
                                                            final RelativeLayout relativeLayout5 = view.findViewById(R.id.rlToolbar);
                                                            if (relativeLayout5 != null) {
                                                                id = R.id.tvEldeRoButton;
                                                                final TextView textView = view.findViewById(R.id.tvEldeRoButton);
                                                                if (textView != null) {
                                                                    id = R.id.tvEldeRoDiscription;
                                                                    final TextView textView2 = view.findViewById(R.id.tvEldeRoDiscription);
                                                                    if (textView2 != null) {
                                                                        id = R.id.tvEldeRoTitle;
                                                                        final TextView textView3 = view.findViewById(R.id.tvEldeRoTitle);
                                                                        if (textView3 != null) {
                                                                            id = R.id.tvInstaBioButton;
                                                                            final TextView textView4 = view.findViewById(R.id.tvInstaBioButton);
                                                                            if (textView4 != null) {
                                                                                id = R.id.tvInstaBioDiscription;
                                                                                final TextView textView5 = view.findViewById(R.id.tvInstaBioDiscription);
                                                                                if (textView5 != null) {
                                                                                    id = R.id.tvInstaBioTitle;
                                                                                    final TextView textView6 = view.findViewById(R.id.tvInstaBioTitle);
                                                                                    if (textView6 != null) {
                                                                                        id = R.id.tvKeyboardButton;
                                                                                        final TextView textView7 = view.findViewById(R.id.tvKeyboardButton);
                                                                                        if (textView7 != null) {
                                                                                            id = R.id.tvKeyboardDiscription;
                                                                                            final TextView textView8 = view.findViewById(R.id.tvKeyboardDiscription);
                                                                                            if (textView8 != null) {
                                                                                                id = R.id.tvKeyboardTitle;
                                                                                                final TextView textView9 = view.findViewById(R.id.tvKeyboardTitle);
                                                                                                if (textView9 != null) {
                                                                                                    id = R.id.tvNameArtButton;
                                                                                                    final TextView textView10 = view.findViewById(R.id.tvNameArtButton);
                                                                                                    if (textView10 != null) {
                                                                                                        id = R.id.tvNameartDiscription;
                                                                                                        final TextView textView11 = view.findViewById(R.id.tvNameartDiscription);
                                                                                                        if (textView11 != null) {
                                                                                                            id = R.id.tvNameartEffectTitle;
                                                                                                            final TextView textView12 = view.findViewById(R.id.tvNameartEffectTitle);
                                                                                                            if (textView12 != null) {
                                                                                                                id = R.id.tvSubmitBtn;
                                                                                                                final TextView textView13 = view.findViewById(R.id.tvSubmitBtn);
                                                                                                                if (textView13 != null) {
                                                                                                                    id = R.id.tvTitle;
                                                                                                                    final TextView textView14 = view.findViewById(R.id.tvTitle);
                                                                                                                    if (textView14 != null) {
                                                                                                                        // The root is cast only after all 28 lookups
                                                                                                                        // succeed. A missing child is therefore reported
                                                                                                                        // first, and a root that is not a RelativeLayout
                                                                                                                        // throws ClassCastException even when every child is
                                                                                                                        // present.
                                                                                                                        return new HomeActivityBinding((RelativeLayout) view, customBanner, customBanner2, customBanner3, imageView, imageView2, imageView3, imageView4, imageView5, imageView6, relativeLayout, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5, textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14);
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
        // Reached only when a lookup returned null. getResourceName gives the package:type/name
        // form, so a missing title text produces a message ending in id/tvTitle.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is attached
     * nowhere.
     */
    public static HomeActivityBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * With attachToParent true, viewGroup must be non-null or addView throws NullPointerException.
     * With attachToParent false, a null viewGroup is allowed.
     */
    public static HomeActivityBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot is always false, so the inflater returns the new root and not viewGroup. A
        // non-null viewGroup still supplies the root's layout params, and attaching is left to
        // addView below.
        final View root = layoutInflater.inflate(R.layout.activity_home, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // bind runs after attaching, so a layout with a required view missing throws while its
        // root is already a child of viewGroup.
        return bind(root);
    }

    /**
     * This is the same object that bind received as its view argument, already cast to
     * RelativeLayout.
     */
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
