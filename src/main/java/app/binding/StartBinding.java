/*
 * Binds the activity_start layout, whose root is a RelativeLayout, after checking that its five
 * required views exist. It exposes the root together with tvStart and tvappname. Both inflate
 * overloads inflate the layout and pass the root to bind, which throws a NullPointerException
 * naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landerex.nameart.customAd.CustomBanner;
import com.yourname.pub.camera.R;

public final class StartBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView tvStart;

    @NonNull
    public final TextView tvappname;

    public StartBinding(@NonNull RelativeLayout rootView, @NonNull CustomBanner customBottomBanner,
            @NonNull CustomBanner customTopBanner, @NonNull TextView tvAboutapp,
            @NonNull TextView tvStart, @NonNull TextView tvappname) {
        this.rootView = rootView;
        this.tvStart = tvStart;
        this.tvappname = tvappname;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StartBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the layout root itself comes back; a true attachToParent
        // then adds it by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks customBottomBanner, customTopBanner, tvAboutapp, tvStart and tvappname in that order,
     * so the earliest absent one is reported. The root must be a RelativeLayout for the final
     * cast.
     */
    @NonNull
    public static StartBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by resource name.
        int id;
        missingId: {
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

            id = R.id.tvAboutapp;
            TextView tvAboutapp = (TextView) rootView.findViewById(id);
            if (tvAboutapp == null) {
                break missingId;
            }

            id = R.id.tvStart;
            TextView tvStart = (TextView) rootView.findViewById(id);
            if (tvStart == null) {
                break missingId;
            }

            id = R.id.tvappname;
            TextView tvappname = (TextView) rootView.findViewById(id);
            if (tvappname == null) {
                break missingId;
            }

            return new StartBinding((RelativeLayout) rootView, customBottomBanner, customTopBanner,
                    tvAboutapp, tvStart, tvappname);
        }
        // The message ends with the missing id's resource name, for example id/tvAboutapp when
        // that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
