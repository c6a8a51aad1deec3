/*
 * Builds one picker tab entirely in code: a seven-column grid in which the adapter turns each code
 * point into a cell and handles its taps.
 */
package app.core.main.shared.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.insta.bio.adapters.SpecialCharAdapter;

import java.util.ArrayList;

/**
 * One page of the emoji and symbol picker: a grid of the given code points. A tap adds the
 * character to the bio input (SpecialCharAdapter).
 */
public class EmojiFragment extends Fragment {

    /**
     * Code points shown on this page, in order, one cell each.
     */
    public int[] codePoints;
    public int position;
    /**
     * Passed unchanged to the adapter.
     */
    public ArrayList<String> titles;

    public EmojiFragment(int[] codePoints, int position, ArrayList<String> titles) {
        this.codePoints = codePoints;
        this.position = position;
        this.titles = titles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RecyclerView is created in code and returned as the whole fragment view, so no
        // layout is inflated.
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // Seven cells per row; for example, 30 code points fill four full rows and two cells of a
        // fifth.
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 7));
        recyclerView.setAdapter(new SpecialCharAdapter(inflater.getContext(), codePoints, titles));
        return recyclerView;
    }
}
