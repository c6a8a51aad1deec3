/*
 * Shows two seek bars that start at the selected text's stored positions and, as they move, write
 * each new progress back into that text style and pass the centred value to the listener: the X
 * bar calls onStartChanged and the Y bar onEndChanged. The listener is not kept in the arguments,
 * so setListener must be called again on a recreated fragment or the bars turn nothing.
 */
package com.artapp.base.main.fragment.threed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.yourname.pub.camera.R;

import app.project.model.Project;
import keyboard.listeners.SliderListener;

/**
 * 3D panel: two bars turn the selected text about the X and the Y axis. A bar's progress is
 * centred on 50, so 50 is flat, 80 turns by 30 degrees and 20 by -30; the positions are kept in
 * the text style's shadowOffsetX/shadowOffsetY (50 by default).
 */
public class ThreeDFragment extends Fragment {

    private Project.TextStyle textInfo;
    private SliderListener listener;

    public ThreeDFragment() {

    }

    public static ThreeDFragment newInstance(Project.TextStyle textInfo) {
        ThreeDFragment fragment = new ThreeDFragment();
        Bundle bundle = new Bundle();
        // The style goes in as a Serializable so it stays in the arguments when the fragment is
        // recreated.
        bundle.putSerializable("textInfo", textInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(SliderListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three_d, container, false);
        if (getArguments() != null) {
            textInfo = (Project.TextStyle) getArguments().getSerializable("textInfo");
        }
        SeekBar rotateX = view.findViewById(R.id.seekBarRotateX);
        SeekBar rotateY = view.findViewById(R.id.seekBarRotateY);
        // Progress is set before the change listeners are attached, so restoring the stored
        // positions does not fire a turn.
        if (textInfo != null) {
            rotateX.setProgress(textInfo.getShadowOffsetX());
            rotateY.setProgress(textInfo.getShadowOffsetY());
        } else {
            rotateX.setProgress(50);
            rotateY.setProgress(50);
        }
        rotateX.setOnSeekBarChangeListener(new RotateBar(true));
        rotateY.setOnSeekBarChangeListener(new RotateBar(false));
        return view;
    }

    /**
     * With no text selected the bars move but turn nothing.
     */
    private class RotateBar implements SeekBar.OnSeekBarChangeListener {
        private final boolean xAxis;

        RotateBar(boolean xAxis) {
            this.xAxis = xAxis;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Returns before storing anything, so without a listener the style is left unchanged
            // as well.
            if (textInfo == null || listener == null) {
                return;
            }
            // The raw progress is stored and the centred value sent: progress 35 stores 35 and
            // sends -15 degrees.
            float degree = progress - 50;
            if (xAxis) {
                textInfo.setShadowOffsetX(progress);
                listener.onStartChanged(degree);
            } else {
                textInfo.setShadowOffsetY(progress);
                listener.onEndChanged(degree);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
