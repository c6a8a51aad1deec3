/*
 * Shows local sticker images in a horizontal single-row grid, led by an import entry. The items
 * list starts with the "IMPORT_FROM_GALLERY" marker, followed by the absolute paths of files in
 * the sticker images directory, and then any paths appended by addItem. GalleryAdapter gets this
 * list and the listener.
 */
package app.sticker.ui;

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

public class StickerGalleryFragment extends Fragment {

    private ThemeEventListener listener;
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private List<String> items;
    private Activity activity;

    public StickerGalleryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_sticker_from_gallery, container, false);
        initViews(v);
        initData();
        loadLocalStickers();
        setupRecyclerView();
        return v;
    }

    private void initViews(View v) {
        recyclerView = v.findViewById(R.id.rvStickerGallery);
    }

    private void initData() {
        activity = getActivity();
        items = new ArrayList<>();
        // The marker goes first so that the import entry is always at position 0.
        items.add("IMPORT_FROM_GALLERY");
    }

    /**
     * Appends the path and notifies only the last position. Before onCreateView, the list or the
     * adapter is null; the exception is caught and the path is dropped.
     */
    public void addItem(String path) {
        try {
            items.add(path);
            adapter.notifyItemInserted(items.size() - 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GalleryAdapter(activity, items, listener, "STICKERS_FROM_LOCAL");
        recyclerView.setAdapter(adapter);
    }

    private void loadLocalStickers() {
        String path = MediaUtils.getStickerImagesDirectory(activity);
        File directory = new File(path);
        // listFiles returns null when the directory does not exist, which leaves only the import
        // entry.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                items.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * The adapter takes this value when the view is created, so it must be set before that.
     */
    public void setListener(ThemeEventListener listener) {
        this.listener = listener;
    }

}
