/*
 * Builds a horizontal single-row list of gradients from three string arrays read from resources,
 * and passes taps to the listener set through setGradientData. The newest adapter is kept in a
 * static field, so code with no reference to the fragment can redraw the list through refresh. The
 * back arrow hands control to the host activity's own back handling.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yourname.pub.camera.R;

import java.util.Arrays;

import app.editor.adapter.GradientAdapter;

/**
 * The gradient page of the colour panel, twin of TextColorFragment: one row of gradients from the
 * gradient arrays, the first entry being "Default".
 */
public class TextColorState extends Fragment {

    /**
     * Static so refresh can reach it without an instance; holds the adapter from the most recent
     * onCreateView.
     */
    public static GradientAdapter gradientAdapter;
    /**
     * Taken in onCreateView, so it is null until the view exists and stays tied to the activity
     * the view was created in.
     */
    public Activity activity;
    public ImageView backButton;
    public RecyclerView gradientRecycler;
    public GradientAdapter.GradientSelectListener gradientData;

    public static TextColorState newInstance() {
        return new TextColorState();
    }

    public TextColorState() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_color, container, false);
        backButton = view.findViewById(R.id.ivBack);
        gradientRecycler = view.findViewById(R.id.rvTextColor);
        activity = getActivity();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling rather than popping this fragment
                // itself.
                activity.onBackPressed();
            }
        });
        // Span count 1 with horizontal orientation gives a single row that scrolls sideways.
        gradientRecycler.setLayoutManager(new GridLayoutManager(activity, 1, RecyclerView.HORIZONTAL, false));
        // The listener field is read only at this point. Each view creation overwrites the static
        // adapter, so refresh reaches only the list of the latest view.
        gradientAdapter = new GradientAdapter(activity,
                Arrays.asList(getResources().getStringArray(R.array.gradient_top_colors)),
                Arrays.asList(getResources().getStringArray(R.array.gradient_mid_colors)),
                Arrays.asList(getResources().getStringArray(R.array.gradient_bottom_colors)),
                gradientData);
        gradientRecycler.setAdapter(gradientAdapter);
        return view;
    }

    /**
     * Call this before the view is created; the adapter takes the listener once.
     */
    public void setGradientData(GradientAdapter.GradientSelectListener gradientData) {
        this.gradientData = gradientData;
    }

    /**
     * Throws NullPointerException if no view has been created yet.
     */
    public static void refresh() {
        gradientAdapter.notifyDataSetChanged();
    }
}
