/*
 * Checks that the activity_splash layout holds its six required views and exposes the layout's
 * ConstraintLayout root. The inflate overloads create the layout and hand the root to bind. bind
 * looks up each id in order and throws a NullPointerException naming the first one that is absent.
 * The binding keeps only the root as a field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.yourname.pub.camera.R;

public final class SplashBinding {
    @NonNull
    public final ConstraintLayout rootView;

    public SplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
            @NonNull ImageView ivImg1, @NonNull ImageView ivImg2, @NonNull ImageView ivImg3,
            @NonNull ImageView ivImg4, @NonNull LinearLayout llBottom) {
        this.rootView = rootView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the returned view is the layout root, not parent. It is
        // added by hand only when attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires a ConstraintLayout root. Lookups fail at the first missing id, in the order
     * imageView, ivImg1 through ivImg4, then llBottom.
     */
    @NonNull
    public static SplashBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by resource name.
        int id;
        missingId: {
            id = R.id.imageView;
            ImageView imageView = (ImageView) rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.ivImg1;
            ImageView ivImg1 = (ImageView) rootView.findViewById(id);
            if (ivImg1 == null) {
                break missingId;
            }

            id = R.id.ivImg2;
            ImageView ivImg2 = (ImageView) rootView.findViewById(id);
            if (ivImg2 == null) {
                break missingId;
            }

            id = R.id.ivImg3;
            ImageView ivImg3 = (ImageView) rootView.findViewById(id);
            if (ivImg3 == null) {
                break missingId;
            }

            id = R.id.ivImg4;
            ImageView ivImg4 = (ImageView) rootView.findViewById(id);
            if (ivImg4 == null) {
                break missingId;
            }

            id = R.id.llBottom;
            LinearLayout llBottom = (LinearLayout) rootView.findViewById(id);
            if (llBottom == null) {
                break missingId;
            }

            return new SplashBinding((ConstraintLayout) rootView, imageView, ivImg1, ivImg2, ivImg3,
                    ivImg4, llBottom);
        }
        // Turns the failing id into its resource name for the message, for example one ending in
        // id/ivImg3.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
