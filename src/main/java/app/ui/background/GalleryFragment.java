/*
 * Shows a leading import tile followed by one entry per file in the app's background-image folder,
 * in a single horizontal row. onCreateView binds the view, seeds the list, reads the folder and
 * builds the adapter, in that order, and addItem appends paths afterwards.
 */
package app.ui.background;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.GalleryAdapter;
import app.utils.MediaUtils;
import keyboard.listeners.ThemeEventListener;

import com.yourname.pub.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    /**
     * Index 0 is always the import marker; the rest are absolute paths.
     */
    public List<String> items;
    public GalleryAdapter adapter;
    public RecyclerView recyclerView;
    public Activity activity;
    public ThemeEventListener listener;

    // Binds recyclerView from the layout
    public final void bindRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rvGalleryImages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_bg_from_gallery, container, false);
        bindRecyclerView(view);
        initItems();
        loadGalleryFiles();
        setupRecyclerView();
        return view;
    }

    // Initializes the item list and adds the default import item
    public final void initItems() {
        activity = getActivity();
        items = new ArrayList<>();
        // The marker goes first, so folder entries start at index 1.
        items.add("IMPORT_FROM_GALLERY");
    }

    // Adds an image path to the list and updates adapter
    public void addItem(String imageUrl) {
        try {
            items.add(imageUrl);
            // Before onCreateView the adapter is null; the exception is caught, but the path stays
            // in the list and shows once the adapter is built.
            adapter.notifyItemInserted(items.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Load image files from local directory
    public final void loadGalleryFiles() {
        String path = MediaUtils.getBgImagesDirectory(activity);
        File folder = new File(path);
        // A missing folder yields null and only the import tile; every entry is added, subfolders
        // included, since there is no isFile check.
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                items.add(file.getAbsolutePath());
            }
        }
    }

    // Sets up RecyclerView with adapter and layout manager
    public final void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The listener is passed at construction, so setListener must run before onCreateView to
        // reach the adapter.
        adapter = new GalleryAdapter(activity, items, listener, "bg");
        recyclerView.setAdapter(adapter);
    }

    // Sets the external theme event listener
    public void setListener(ThemeEventListener listener) {
        this.listener = listener;
    }
}
