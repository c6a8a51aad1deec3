package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

/**
 * Stand-in for Huawei ML Kit's image segmentation analyzer. The kit and its model are not served
 * and no package here can run them, so this analyser answers with the whole input as the
 * foreground (a copy, so callers may recycle either).
 */
public class MLImageSegmentationAnalyzer {

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        Bitmap input = frame.readBitmap();
        if (input == null) {
            return new Task<>(null, new IllegalArgumentException("no bitmap in the frame"));
        }
        return new Task<>(new MLImageSegmentation(input.copy(Bitmap.Config.ARGB_8888, true)), null);
    }

    public void stop() throws IOException {
    }
}
