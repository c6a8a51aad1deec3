/*
 * Binds the six required views of a layout whose root is a RelativeLayout and keeps five of them
 * in public final fields under longer names. Only bind creates it; no inflate method exists, and
 * SuitEditorBinding.bind calls bind on the nested panel found under R.id.overview_panel. A missing
 * id ends bind with a NullPointerException that names it.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.landerex.nameart.piclab.view.CustomViewPager;
import com.yourname.pub.camera.R;

public final class MainFrameBinding {
    @NonNull
    public final Button retryButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout noInternetLayout;

    @NonNull
    public final TabLayout bgTabLayout;

    @NonNull
    public final CustomViewPager viewPager;

    /**
     * Copies views into fields under new names, for example pbMainFrameAct into progressBar and
     * tlBgSelect into bgTabLayout.
     */
    public MainFrameBinding(@NonNull RelativeLayout rootView, @NonNull Button btnRetry,
            @NonNull ProgressBar pbMainFrameAct, @NonNull RelativeLayout relNoInternet,
            @NonNull TabLayout tlBgSelect, @NonNull TextView tvNoInternet,
            @NonNull CustomViewPager viewpager) {
        this.retryButton = btnRetry;
        this.progressBar = pbMainFrameAct;
        this.noInternetLayout = relNoInternet;
        this.bgTabLayout = tlBgSelect;
        this.viewPager = viewpager;
    }

    /**
     * The root must be a RelativeLayout. Checks run in the order below, starting with btnRetry, so
     * the first absent id is the one reported.
     */
    @NonNull
    public static MainFrameBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by resource name.
        int id;
        missingId: {
            id = R.id.btnRetry;
            Button btnRetry = (Button) rootView.findViewById(id);
            if (btnRetry == null) {
                break missingId;
            }

            id = R.id.pbMainFrameAct;
            ProgressBar pbMainFrameAct = (ProgressBar) rootView.findViewById(id);
            if (pbMainFrameAct == null) {
                break missingId;
            }

            id = R.id.relNoInternet;
            RelativeLayout relNoInternet = (RelativeLayout) rootView.findViewById(id);
            if (relNoInternet == null) {
                break missingId;
            }

            id = R.id.tlBgSelect;
            TabLayout tlBgSelect = (TabLayout) rootView.findViewById(id);
            if (tlBgSelect == null) {
                break missingId;
            }

            id = R.id.tvNoInternet;
            TextView tvNoInternet = (TextView) rootView.findViewById(id);
            if (tvNoInternet == null) {
                break missingId;
            }

            id = R.id.viewpager;
            CustomViewPager viewpager = (CustomViewPager) rootView.findViewById(id);
            if (viewpager == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; the cast throws ClassCastException if the
            // root is another kind of view.
            return new MainFrameBinding((RelativeLayout) rootView, btnRetry, pbMainFrameAct,
                    relNoInternet, tlBgSelect, tvNoInternet, viewpager);
        }
        // The failed lookup's id becomes a resource name, for example one ending in
        // id/tvNoInternet. The exception propagates to whoever called bind, including
        // SuitEditorBinding.bind.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
