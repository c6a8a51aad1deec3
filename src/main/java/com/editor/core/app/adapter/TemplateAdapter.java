/*
 * Reuses ThemeItemAdapter's binding with a different row layout, and gives the holder a second
 * name for its percent label.
 */
package com.editor.core.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.ThemeItemAdapter;
import app.project.model.TextLayer;

import com.yourname.pub.camera.R;

import java.util.List;

/**
 * The templates of one category in the "see all" grid: the same rows, taps and downloads as
 * ThemeItemAdapter, whose holder's percentText it names progressText.
 */
public class TemplateAdapter extends ThemeItemAdapter {

    public TemplateAdapter(Activity activity, List<TextLayer> data) {
        super(activity, data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the category grid row; the rest of the holder set-up happens in the
        // ThemeItemViewHolder constructor.
        View itemview = LayoutInflater.from(activity).inflate(R.layout.row_template_items_by_category, parent, false);
        return new TemplateViewHolder(itemview);
    }

    public class TemplateViewHolder extends ThemeItemViewHolder {
        public TextView progressText;

        public TemplateViewHolder(View itemview) {
            super(itemview);
            // Both fields point at the same TextView, so text set through either name shows in one
            // view; the value is read after super has run, so it is whatever the parent
            // constructor left in percentText.
            progressText = percentText;
        }
    }
}
