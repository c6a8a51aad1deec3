/*
 * Opens the editor with a name, taps its first text layer to select it, then opens the shadow
 * panel and its colour picker. It then checks where the brightness slider's thumb sits once layout
 * has run. The static fields are reset first so state left by earlier tests in the same process
 * cannot change which layer gets selected.
 */
package com.landerex.nameart.piclab.colorpickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.shadow.ShadowFragment;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.activity.NameArtActivity;
import com.landerex.nameart.piclab.colorpickerview.sliders.BrightnessSlideBar;
import com.yourname.pub.camera.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 20: the colour picker's slide bars in the editor's shadow panel. */
@RunWith(RobolectricTestRunner.class)
public class SlideBarTest {

    /**
     * Advances the main looper's clock by 100 ms and runs whatever falls due, so posted layout
     * passes and fragment transactions finish before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void brightnessBarStartsWithItsThumbAtTheRightEndOfTheBar() {
        // These static fields outlive each activity, so they are reset before the editor is built.
        MyApplication.isDownloading = false;
        NameArtActivity.lastSelectedIndex = -1;
        NameArtActivity.lastSelectedLayer = -1;
        Intent intent = new Intent().putExtra("is_create_art", true).putExtra("real_txt", "Ann");
        NameArtActivity editor = Robolectric.buildActivity(NameArtActivity.class, intent).setup().get();
        idle();
        long now = SystemClock.uptimeMillis();
        // A down followed by an up at (5,5) acts as a tap, which is what sets selectedTextInfo, as
        // checked below.
        editor.selectedView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        editor.selectedView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotNull(editor.selectedTextInfo);
        editor.findViewById(R.id.linTEShadow).performClick();
        idle();
        View panel = ((ShadowFragment) editor.getCurrentFragment()).getView();

        panel.findViewById(R.id.selectedColor).performClick();
        idle();

        BrightnessSlideBar bar = panel.findViewById(R.id.brightnessSlideBar);
        // If the bar were no wider than its thumb, the expected position would be zero or negative
        // and the next check would prove nothing.
        assertTrue(bar.getWidth() > bar.getSelectorSize());
        // The thumb's x should be the width minus the thumb size, so its right edge touches the
        // bar's end. For example, a 300 px bar with a 40 px thumb puts the thumb at 260, checked
        // with zero tolerance.
        assertEquals(bar.getWidth() - bar.getSelectorSize(), bar.selectorView.getX(), 0f);
    }
}
