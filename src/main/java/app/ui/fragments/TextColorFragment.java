/*
 * Shows colors from ColorAdapter in a single horizontal row and passes picks to the listener given
 * by setColorData, with a back button that calls the activity's back handling. The listener must
 * be set before the view is created, because setupRecycler hands it to the adapter.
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

import app.editor.adapter.ColorAdapter;

public class TextColorFragment extends Fragment {

    /**
     * Static, so it holds the adapter of whichever instance built its view most recently, and
     * refreshColors acts on that adapter.
     */
    public static ColorAdapter colorAdapter;
    public Activity activity;
    public ImageView backButton;
    public RecyclerView colorRecycler;
    public ColorAdapter.ColorSelectListener colorData;

    public static TextColorFragment newInstance() {
        TextColorFragment fragment = new TextColorFragment();
        return fragment;
    }

    public TextColorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_text_color, container, false);
        bindViews(view);
        // initActivity must come before setupBackButton and setupRecycler, which both use
        // activity.
        initActivity();
        setupBackButton();
        setupRecycler();
        return view;
    }

    public void setColorData(ColorAdapter.ColorSelectListener colorData) {
        this.colorData = colorData;
    }

    public final void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Requires setupRecycler to have run in some instance first, since colorAdapter is null until
     * then.
     */
    public static void refreshColors() {
        colorAdapter.notifyDataSetChanged();
    }

    public final void setupRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1,
                RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(gridLayoutManager);
        colorAdapter = new ColorAdapter(activity, colorData);
        colorRecycler.setAdapter(colorAdapter);
    }

    public final void initActivity() {
        activity = getActivity();
    }

    public final void bindViews(View view) {
        backButton = view.findViewById(R.id.ivBack);
        colorRecycler = view.findViewById(R.id.rvTextColor);
    }
}
