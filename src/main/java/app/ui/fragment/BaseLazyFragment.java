/*
 * Runs onFirstVisible once per fragment lifetime, on the first time the fragment has a view and is
 * marked visible, and reports visibility changes through onVisibilityChanged. onCreate and
 * onDestroy call resetState to clear the flags and the cached view. Whichever arrives second
 * triggers the first-visible work: onViewCreated (view now cached) or setUserVisibleHint (hint now
 * true). setUserVisibleHint ignores every call made before a view is cached.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.utils.Logger;

public abstract class BaseLazyFragment extends Fragment {

    // True until onFirstVisible() has run for the current view
    public boolean needsFirstLoad;
    /**
     * Last visibility reported to onVisibilityChanged, so a hide is reported only after a show.
     */
    public boolean isVisibleToUser;

    /**
     * First view seen since resetState; while null, visibility hints are ignored.
     */
    public View cachedView;
    public boolean isViewReusable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("UserVisible", "onCreate Fragment");
        resetState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("UserVisible", "destroy Fragment");
        resetState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first view after resetState is cached and checked; later views skip the
        // visibility handling.
        if (cachedView == null) {
            cachedView = view;
            if (getUserVisibleHint()) {
                if (needsFirstLoad) {
                    onFirstVisible();
                    needsFirstLoad = false;
                }
                onVisibilityChanged(true);
                isVisibleToUser = true;
            }
        }
        // resetState sets isViewReusable to true, so the superclass receives the cached first view
        // rather than the new one.
        super.onViewCreated(isViewReusable ? cachedView : view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("ThemeFragResume", "Resume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (cachedView == null) return;

        if (needsFirstLoad && isVisibleToUser) {
            Logger.debug("UserVisible", "Fragment Visible");
            onFirstVisible();
            needsFirstLoad = false;
        }

        if (isVisibleToUser) {
            Logger.debug("UserVisible", "Fragment Visible true");
            onVisibilityChanged(true);
            this.isVisibleToUser = true;
        } else if (this.isVisibleToUser) {
            Logger.debug("UserVisible", "Fragment Visible false");
            this.isVisibleToUser = false;
            onVisibilityChanged(false);
        }
    }

    public void onFirstVisible() {
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * Final so subclasses cannot change it, since onCreate and onDestroy both depend on it.
     */
    public final void resetState() {
        needsFirstLoad = true;
        isVisibleToUser = false;
        cachedView = null;
        isViewReusable = true;
    }
}
