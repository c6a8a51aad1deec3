/*
 * Runs a bitmap eraser screen. A source bitmap is scaled to fit the canvas area and copied into
 * originalBitmap, which is drawn into editBitmap; the touch image view shows editBitmap and the
 * tools edit it. Single-finger touches become erase, restore or lasso paths, or taps that clear
 * similar colours by flood fill or by a whole-image colour match. Each finished edit is appended
 * to four index-aligned history lists, and undo and redo replay those lists from originalBitmap
 * through redrawStrokes. On done, prepareResultBitmap applies the edited alpha to the full-size
 * source and hands it back through MediaUtils.cachedBitmap, sometimes after an interstitial whose
 * callback completes the pending action.
 */
package com.landerex.nameart.piclab.eldeRo.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import app.binding.EditImageBinding;
import app.utils.MediaUtils;

import com.landerex.nameart.piclab.MyApplication;
import com.landerex.nameart.piclab.view.TouchImageView;
import com.yourname.pub.camera.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class EditImage extends AppCompatActivity {
    /**
     * Display density truncated to a whole number in layoutViews (2.75 becomes 2), used to turn dp
     * sizes into pixels.
     */
    public int density;
    /**
     * Stroke width in bitmap pixels: brushSize divided by the zoom at stroke start, so a 70 px
     * brush at zoom 2 gives 35.
     */
    public int brushWidth;
    public EditImageBinding binding;
    public Canvas canvas;
    /**
     * Largest per-channel RGB difference colorsMatch still accepts; set from the threshold bar (0
     * to 50) and reset to 25 on each flood-fill tap.
     */
    public int tolerance = 50;

    /**
     * Bitmap shown and edited on screen; canvas draws into it.
     */
    public Bitmap editBitmap;
    /**
     * Starting point for every history replay; starts as the saved edit or a copy of baseBitmap,
     * and absorbs entries dropped from the history.
     */
    public Bitmap originalBitmap;

    public Point screenSize;
    public int canvasWidth, canvasHeight;
    public float topOffset;
    /**
     * Brush diameter in screen pixels, from the width bar as progress plus 20, so 20 to 170.
     */
    public float brushSize = 70.0F;
    /**
     * sourceBitmap scaled to fit canvasWidth by canvasHeight, or the source itself when it is
     * already smaller; restore strokes and flood-fill undo read pixels from it.
     */
    public Bitmap baseBitmap;
    /**
     * Vertical screen offset from the offset bar (0 to 350), subtracted from touch y so strokes
     * land above the finger, where the brush view draws its circle.
     */
    public int sizeValue = 250;

    public float touchX = 0, touchY = 0;
    /**
     * Bitmap coordinates of the last accepted flood-fill or replace tap, reused when the tolerance
     * changes.
     */
    public int tapX;
    public int tapY;
    // the colour of the last replace-colour tap, which that tap itself made transparent
    public int tapColor;
    public Path currentPath;
    /**
     * Pixels changed by the current flood fill or colour replace; pushHistory hands the vector to
     * the history and puts a fresh one here.
     */
    public Vector<Point> currentPoints;
    // 1 erase, 2 restore, 3 replace colour, 4 flood fill, 7 lasso cut
    public int mode = 1;
    /**
     * Move events counted in the current stroke, capped at maxPoints; reaching the cap sets
     * forceDraw.
     */
    public int pointCount;
    public int maxPoints = 20;
    /**
     * True when a flood fill is a re-run after a tolerance change, so processFloodFill first
     * undoes the previous fill.
     */
    public boolean needsFloodFill;
    /**
     * Set when the last fill or replace tap hit a fillable pixel; the threshold bar re-runs the
     * operation only while this holds, and undo, redo and reset clear it.
     */
    public boolean hasTapTarget;
    /**
     * 0 idle, 1 drawing a single-finger stroke, 5 passing a gesture to the image view; undo, redo
     * and fitToScreen do nothing unless it is 0.
     */
    public int touchState = 0;
    public int toolbarPadding = 0;
    /**
     * True only when createScaledBackground actually scaled, which tells prepareResultBitmap to
     * map the edit back to source size.
     */
    public boolean scaledBackground;

    /**
     * strokeWidths, strokeTypes, strokePaths and strokePoints are parallel: entry i of each
     * describes the same edit, so every add or remove must touch all four. The redo lists follow
     * the same rule.
     */
    public Vector<Integer> strokeWidths = new Vector();
    // 1 erase, 2 restore, 6 changed pixel list, 7 lasso cut
    public Vector<Integer> strokeTypes = new Vector();

    /**
     * When true the image view pans and zooms, and touches never draw.
     */
    public boolean panEnabled = false;
    public ArrayList<Path> strokePaths = new ArrayList<>();


    public Vector<Integer> redoStrokeWidths = new Vector<Integer>();
    public Vector<Integer> redoStrokeTypes = new Vector<Integer>();

    public ArrayList<Path> redoStrokePaths = new ArrayList<>();
    public ArrayList<Vector<Point>> redoStrokePoints = new ArrayList();

    public ArrayList<Vector<Point>> strokePoints = new ArrayList();

    /**
     * 101 finishes with the edited result and 102 only leaves; read by finishPendingAction after
     * an interstitial closes or fails.
     */
    public int pendingAction;
    /**
     * Full-resolution output built by prepareResultBitmap and published through
     * MediaUtils.cachedBitmap.
     */
    public Bitmap resultBitmap;
    /**
     * Full-size image being edited; taken from MediaUtils.cachedBitmap or from an activity result.
     */
    public Bitmap sourceBitmap;
    /**
     * When true the bitmaps start from the file BITMAP_EDITED instead of the plain source.
     */
    public boolean useSavedBitmap;
    /**
     * Set once a stroke point falls inside the bitmap; strokes that never do are not saved.
     */
    public boolean hasDrawn;
    /**
     * Lets a stroke that already reached maxPoints keep drawing when a second finger lands,
     * instead of switching to zoom.
     */
    public boolean forceDraw;

    /**
     * Upper bound on undoable entries; older ones are baked into originalBitmap.
     */
    public int maxHistory = 10;


    /**
     * Either outcome of the interstitial completes the user's action, so a failed ad does not
     * leave the screen stuck.
     */
    public AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdClosed() {
            finishPendingAction();
        }

        @Override
        public void onAdFailed() {
            finishPendingAction();
        }
    };


    /**
     * Pan mode: the image view takes touches for panning and zooming, and the brush view is set to
     * mode 0.
     */
    private void onZoomModeClicked(View view) {
        binding.eraseButton.setImageResource(R.drawable.icon_drip_eraser_unpress);
        binding.zoomButton.setImageResource(R.drawable.ic_zoom_selected);

        binding.touchImageView.setPan(true);
        panEnabled = true;

        binding.brushView.setMode(0);
        binding.brushView.invalidate();
    }

    /**
     * Drops all history and makes originalBitmap a fresh copy of baseBitmap, so later replays
     * start from the unedited scaled image rather than any saved edit. The old originalBitmap is
     * recycled before it is replaced.
     */
    private void resetToOriginal(DialogInterface dialogInterface, int which) {

        clearHistory();

        canvas.drawBitmap(baseBitmap, 0, 0, null);

        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        originalBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
        binding.touchImageView.invalidate();

        hasTapTarget = false;
    }

    /**
     * Only the Yes button resets; No cancels the dialog.
     */
    private void showClearWarning(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning!")
                .setMessage("Progress will be lost. Are you sure?")
                .setNeutralButton("No", (dialog, id) -> dialog.cancel())
                .setNegativeButton("Yes", (dialog, which) -> {
                    resetToOriginal(dialog, which);
                });
        builder.show();
    }

    /**
     * Moves the newest entry of each history list onto the redo lists and rebuilds the image from
     * originalBitmap without it. Ignored while touchState is not 0, so the lists do not change
     * while a stroke or gesture is in progress.
     */
    private void onUndoClicked(View view) {
        System.out.println("bangladesh: undoBtnClicked " + strokePaths.size());

        if (touchState != 0) {
            System.out.println("bangladesh: undoBtnClicked return");

            return;
        }
        hasTapTarget = false;
        // Example: with three entries, index 2 moves to the redo lists and entries 0 and 1 are
        // replayed.
        int i = strokePaths.size();

        if (i != 0) {
            i--;
            redoStrokePoints.add(strokePoints.remove(i));
            redoStrokePaths.add(strokePaths.remove(i));
            redoStrokeTypes.add(strokeTypes.remove(i));
            redoStrokeWidths.add(strokeWidths.remove(i));

            binding.redoButton.isEnabled();
            redrawStrokes(false);
        }
    }

    /**
     * Mirror of undo: the last redo entry returns to the end of the history lists and the image is
     * replayed. startPath, handleReplaceTouch and processFloodFill clear the redo lists when they
     * add a new edit.
     */
    private void onRedoClicked(View view) {
        if (touchState != 0) {
            System.out.println("bangladesh: redoBtnClicked return");

            return;
        }
        hasTapTarget = false;
        int i = redoStrokePaths.size();

        if (i != 0) {
            i--;
            strokePoints.add(redoStrokePoints.remove(i));
            strokePaths.add(redoStrokePaths.remove(i));
            strokeTypes.add(redoStrokeTypes.remove(i));
            strokeWidths.add(redoStrokeWidths.remove(i));

            binding.undoButton.isEnabled();
            redrawStrokes(false);

        }
    }

    /**
     * Returns to erase mode; if restore mode was active, the history is replayed first. Same steps
     * as setEraserMode plus the button icons.
     */
    private void onEraserClicked(View view) {
        binding.llContainer.setVisibility(View.VISIBLE);
        binding.eraseButton.setImageResource(R.drawable.icon_drip_eraser_press);
        binding.zoomButton.setImageResource(R.drawable.ic_zoom);

        binding.thresholdContainer.setVisibility(View.GONE);
        if (mode == 2) {

            mode = 1;
            if (strokePaths.size() > 0) {
                redrawStrokes(false);

            }
        }
        binding.touchImageView.setPan(false);
        panEnabled = false;

        mode = 1;
        binding.brushView.setMode(1);
        binding.brushView.invalidate();
    }


    private void onNavigationBack(View view) {
        onBackPressed();
    }

    /**
     * Single-finger touches, or any touch once forceDraw is set, drive the drawing tools unless
     * panning is on. Everything else goes to the image view for zoom and pan and abandons the
     * stroke in progress. Always returns true, so the view keeps receiving the gesture.
     */
    private boolean onCanvasTouch(View view, MotionEvent event) {
        int act = event.getAction();

        if (!panEnabled && (event.getPointerCount() == 1 || forceDraw)) {

            // A new stroke resets hasDrawn, the point count and forceDraw; the down event is also
            // passed to the image view.
            if (act == MotionEvent.ACTION_DOWN) {
                hasDrawn = false;
                binding.touchImageView.onTouchEvent(event);
                touchState = 1;
                pointCount = 0;
                forceDraw = false;
                // Erase, restore and lasso start a path here; the tap tools act only on release.
                if (mode == 1 || mode == 2 || mode == 7) {
                    startPath((TouchImageView) view, editBitmap, event.getX(), event.getY());

                }
                // The brush view is also given the lasso points in view coordinates.
                if (mode == 7) {
                    binding.brushView.touchStart(event.getX(), event.getY());

                }
                updateBrushPosition(event.getX(), event.getY());

            } else if (act == MotionEvent.ACTION_MOVE) {

                if (touchState == 1) {
                    touchX = event.getX();
                    touchY = event.getY();

                    // Lasso points are only collected here; unlike erase and restore, nothing
                    // reaches the bitmap until release.
                    if (mode == 7) {
                        binding.brushView.touchMove(event.getX(), event.getY());

                    }
                    updateBrushPosition(touchX, touchY);
                    if (mode == 1 || mode == 2 || mode == 7) {
                        extendStroke((TouchImageView) view, editBitmap, touchX, touchY);
                        if (mode != 7)
                            drawPreviewPath();

                    }

                }

            } else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_POINTER_UP) {
                if (touchState == 1) {
                    // Every flood-fill tap starts from tolerance 25 and resets the bar to match,
                    // so an earlier adjustment does not carry over.
                    if (mode == 4) {
                        tolerance = 25;
                        binding.thresholdSeekBar.setProgress(25);
                        handleFloodFillTouch(event.getX(), event.getY());
                    } else if (mode == 3) {
                        handleReplaceTouch(event.getX(), event.getY());
                    } else if (mode == 1 || mode == 2 || mode == 7) {
                        // pointCount stays 0 when the finger never moved, so a plain tap with a
                        // brush tool saves nothing.
                        if (pointCount > 0) {
                            if (mode == 7) {
                                binding.brushView.path.reset();
                                binding.brushView.invalidate();

                                if (hasDrawn) {
                                    // keep only the part of the image inside the drawn path
                                    Bitmap mainBitmap = editBitmap.copy(editBitmap.getConfig(), true);
                                    Canvas copyCanvas = new Canvas(mainBitmap);
                                    copyCanvas.drawBitmap(editBitmap, 0, 0, null);

                                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                    Paint maskPaint = new Paint();
                                    maskPaint.setAntiAlias(true);
                                    // A default paint fills the closed path with opaque pixels;
                                    // SRC_IN then keeps copy pixels only where those lie, leaving
                                    // the outside transparent.
                                    canvas.drawPath(currentPath, maskPaint);


                                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                    canvas.drawBitmap(mainBitmap, 0, 0, maskPaint);

                                    binding.touchImageView.invalidate();

                                }
                            }

                            // The finished path, with its width and type, becomes a history entry.
                            if (hasDrawn) {
                                pushHistory();

                            }

                        }
                    }
                }

                // Reset on every release, including taps and strokes that were not saved.
                forceDraw = false;
                pointCount = 0;
                touchState = 0;
            }
        } else {
            // Panning or a second finger: an unfinished erase or restore preview is wiped by
            // replaying the history, and a lasso outline is discarded, so nothing half-drawn
            // remains.
            if (pointCount > 0) {
                if (mode == 1 || mode == 2) {
                    redrawStrokes(false);
                    currentPath.reset();
                } else if (mode == 7) {
                    currentPath.reset();
                    binding.brushView.path.reset();
                    binding.brushView.invalidate();
                }
                pointCount = 0;
            }
            binding.touchImageView.onTouchEvent(event);
            // Marks a view gesture, so undo, redo and fit wait until it ends.
            touchState = 5;
        }

        // Any release returns to idle, including releases from the view-gesture branch.
        if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_POINTER_UP) {
            touchState = 0;
        }
        return true;
    }

    /**
     * Reverses beginProcessing once the fill is done: shows the threshold bar again in flood-fill
     * mode, re-enables it and lets touches through.
     */
    private void hideProgress() {
        binding.progressBar.setVisibility(View.GONE);

        if (mode == 4)
            binding.thresholdContainer.setVisibility(View.VISIBLE);
        binding.thresholdSeekBar.setEnabled(true);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Runs on the main thread from beginProcessing. The fill starts from the tap pixel's current
     * colour and writes transparent into editBitmap, recording each changed pixel in
     * currentPoints.
     */
    private void processFloodFill() {
        if (needsFloodFill) {
            // Only the newest entry is checked; a re-run replaces it only when it is a pixel-list
            // entry.
            int i = strokePaths.size() - 1;

            // undo the previous fill before filling again with the new tolerance
            if (strokeTypes.get(i) == 6) {
                Vector<Point> points = strokePoints.get(i);
                for (int j = 0; j < points.size(); j++) {

                    Point point = points.get(j);
                    // Pixels are restored from baseBitmap, the scaled source, before the entry is
                    // removed from all four lists.
                    editBitmap.setPixel(point.x, point.y,
                            baseBitmap.getPixel(point.x, point.y));
                }


                strokePoints.remove(i);
                strokePaths.remove(i);
                strokeTypes.remove(i);
                strokeWidths.remove(i);
            }
        }


        // If the tap pixel is already transparent, floodFill clears hasTapTarget and nothing is
        // recorded.
        floodFill(editBitmap, new Point(tapX, tapY), editBitmap.getPixel(tapX, tapY), 0);

        if (hasTapTarget) {
            pushHistory();
            clearRedoHistory();

        }
        new Handler().postDelayed(this::hideProgress, 100);
    }


    /**
     * Converts the touch point to bitmap coordinates and starts the path there. Example: x 540, y
     * 600, sizeValue 250, translation (-100, -50) and zoom 2 give (320, 200). Starting a stroke
     * clears the redo lists.
     */
    public final void startPath(TouchImageView view, Bitmap bitmap, float x, float y) {
        float zoom = getZoom();
        float adjustedY = y - sizeValue;
        if (redoStrokePaths.size() > 0) {
            clearRedoHistory();
        }
        PointF pt = getTranslation();
        int imgX = (int) (float) ((x - pt.x) / (double) zoom);
        int imgY = (int) (float) ((adjustedY - pt.y) / (double) zoom);
        currentPath.moveTo(imgX, imgY);
        // The width is fixed at stroke start, so zooming mid-stroke does not change it.
        if (mode == 1) {
            brushWidth = (int) (brushSize / zoom);
        } else {
            brushWidth = (int) (brushSize / zoom);
        }

    }

    /**
     * Empties the undo and redo lists; the bitmaps are left as they are.
     */
    public void clearHistory() {

        strokePoints.clear();
        redoStrokePoints.clear();

        strokePaths.clear();
        strokeWidths.clear();
        strokeTypes.clear();

        redoStrokePaths.clear();
        redoStrokeWidths.clear();
        redoStrokeTypes.clear();
    }

    public void clearRedoHistory() {

        redoStrokePoints.clear();

        redoStrokePaths.clear();
        redoStrokeWidths.clear();
        redoStrokeTypes.clear();
    }


    /**
     * Rebuilds every bitmap from sourceBitmap. baseBitmap is the scaled source. originalBitmap is
     * the saved edit when requested and readable, otherwise a copy of baseBitmap. editBitmap is a
     * fresh ARGB_8888 bitmap with originalBitmap drawn in. The history is then cleared and the
     * tool returns to erase. canvasWidth and canvasHeight must already be set by layoutViews.
     */
    public void initBitmaps() {
        scaledBackground = false;
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }

        if (editBitmap != null) {
            editBitmap.recycle();
            editBitmap = null;
        }

        canvas = null;

        baseBitmap = createScaledBackground();

        // A missing or unreadable saved file falls back to the unedited scaled image.
        if (useSavedBitmap) {
            Bitmap savedBitmap = loadEditedBitmap();
            if (savedBitmap != null) {
                originalBitmap = savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                savedBitmap.recycle();
            } else {
                originalBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        } else {
            originalBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        // editBitmap gets its own new canvas; the old canvas pointed at the recycled bitmap and
        // was dropped above.
        editBitmap = Bitmap.createBitmap(
                originalBitmap.getWidth(),
                originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        canvas = new Canvas(editBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        binding.touchImageView.setImageBitmap(editBitmap);

        clearHistory();

        setEraserMode();
    }


    /**
     * Fits the source into canvasWidth by canvasHeight while keeping its aspect ratio: landscape
     * sources fill the width, others fill the height. Example: on a 1080 by 1500 area, a 2000 by
     * 1000 source gives 1080 by 540 and a 1000 by 2000 source gives 750 by 1500.
     */
    public Bitmap createScaledBackground() {
        float srcW = sourceBitmap.getWidth();
        float srcH = sourceBitmap.getHeight();
        float scaleW;
        float scaleH;

        if (srcW > srcH) {
            scaleW = canvasWidth;
            scaleH = canvasWidth * srcH / srcW;
        } else {
            scaleW = canvasHeight * srcW / srcH;
            scaleH = canvasHeight;
        }

        // never scale up
        if (scaleW > srcW || scaleH > srcH) {
            // Example: a 500 by 400 source on a 1080 wide area would need 1080 wide, so the source
            // object itself is returned and scaledBackground stays false.
            return sourceBitmap;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(
                (int) scaleW,
                (int) scaleH,
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(resultBitmap);

        // Both branches keep the aspect ratio, so srcH times canvasScale equals scaleH and offsetY
        // comes to zero apart from float rounding.
        float canvasScale = scaleW / srcW;
        float offsetY = (scaleH - (srcH * canvasScale)) / 2f;

        // preScale after postTranslate makes the matrix scale first and then shift.
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, offsetY);
        matrix.preScale(canvasScale, canvasScale);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);


        canvas.drawBitmap(sourceBitmap, matrix, paint);

        scaledBackground = true;

        return resultBitmap;
    }

    public void updateBrushSize() {
        binding.brushView.brushRadius = (brushSize / 2);
        binding.brushView.invalidate();
    }

    /**
     * Done without an ad: the result is built by prepareResultBitmap and published through
     * MediaUtils.cachedBitmap before the activity finishes. In restore mode the history is
     * replayed first; the green-tinted view drawn afterwards is not part of the result, which was
     * already taken.
     */
    public final boolean finishEditing() {
        if (mode == 2) {
            redrawStrokes(true);

            prepareResultBitmap();
            Bitmap mainBitmap = editBitmap.copy(editBitmap.getConfig(), false);
            canvas.drawBitmap(baseBitmap, 0, 0, null);

            canvas.drawColor(Color.argb(150, 0, 255, 20));

            canvas.drawBitmap(mainBitmap, 0, 0, null);


        } else {
            prepareResultBitmap();

        }
        MediaUtils.cachedBitmap = resultBitmap;

        finish();
        return true;
    }

    /**
     * Toolbar buttons only; bindListeners wires the touch view and the seek bars.
     */
    public void bindClickListeners() {
        binding.resetButton.setOnClickListener((View v) -> showClearWarning(v));

        binding.undoButton.setOnClickListener(this::onUndoClicked);
        binding.redoButton.setOnClickListener(this::onRedoClicked);


        binding.eraseButton.setOnClickListener(this::onEraserClicked);

        binding.zoomButton.setOnClickListener(this::onZoomModeClicked);
    }


    /**
     * Same rebuild as initBitmaps; called after a new source arrives from an activity result.
     */
    public void setupBitmaps() {
        System.out.println("dhaka setBitMap start");

        scaledBackground = false;

        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }

        if (editBitmap != null) {
            editBitmap.recycle();
            editBitmap = null;
        }

        canvas = null;

        baseBitmap = createScaledBackground();

        if (useSavedBitmap) {
            Bitmap savedBitmap = loadEditedBitmap();
            if (savedBitmap != null) {
                originalBitmap = savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                savedBitmap.recycle();
            } else {
                originalBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        } else {
            originalBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        editBitmap = Bitmap.createBitmap(
                originalBitmap.getWidth(),
                originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        canvas = new Canvas(editBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        binding.touchImageView.setImageBitmap(editBitmap);


        clearHistory();

        setEraserMode();
    }


    /**
     * Scanline flood fill: each queued point that still matches is expanded left and right along
     * its row. Every matching pixel is set to replaceColor and logged in currentPoints, and
     * matching pixels directly above or below are queued. Each comparison is against the tap
     * colour, not the neighbour. colorsMatch never accepts transparent, so a pixel filled with
     * transparent cannot match again. A transparent target ends at once and clears hasTapTarget.
     */
    public final void floodFill(Bitmap image, Point node, int targetColor, int replaceColor) {
        if (targetColor == Color.TRANSPARENT) {
            hasTapTarget = false;
            return;
        }

        Queue<Point> queue = new LinkedList();
        queue.add(node);

        while (queue.size() > 0) {
            Point p = queue.poll();

            // A point may be queued more than once; this check skips one already filled since it
            // was queued.
            if (colorsMatch(image.getPixel(p.x, p.y), targetColor)) {
                // The right-hand scan starts one past the seed. It is created before the left scan
                // moves p.x, so it keeps the original column.
                Point iterator = new Point(p.x + 1, p.y);

                // Walks left from the seed, filling the seed itself first.
                while (p.x > 0 && colorsMatch(image.getPixel(p.x, p.y), targetColor)) {
                    image.setPixel(p.x, p.y, replaceColor);
                    currentPoints.add(new Point(p.x, p.y));

                    if (p.y > 0 && colorsMatch(image.getPixel(p.x, p.y - 1), targetColor)) {
                        queue.add(new Point(p.x, p.y - 1));
                    }
                    if (p.y < image.getHeight() - 1 && colorsMatch(image.getPixel(p.x, p.y + 1), targetColor)) {
                        queue.add(new Point(p.x, p.y + 1));
                    }
                    p.x--;
                }

                while (iterator.x < image.getWidth() - 1 && colorsMatch(image.getPixel(iterator.x, iterator.y), targetColor)) {
                    image.setPixel(iterator.x, iterator.y, replaceColor);
                    currentPoints.add(new Point(iterator.x, iterator.y));

                    if (iterator.y > 0 && colorsMatch(image.getPixel(iterator.x, iterator.y - 1), targetColor)) {
                        queue.add(new Point(iterator.x, iterator.y - 1));
                    }
                    if (iterator.y < image.getHeight() - 1 && colorsMatch(image.getPixel(iterator.x, iterator.y + 1), targetColor)) {
                        queue.add(new Point(iterator.x, iterator.y + 1));
                    }
                    iterator.x++;
                }
            }
        }

    }

    /**
     * Moves the brush view circle to the touch point and passes it the current vertical offset and
     * radius.
     */
    public void updateBrushPosition(float x, float y) {
        binding.brushView.offset = sizeValue;
        binding.brushView.centerX = x;
        binding.brushView.centerY = y;
        binding.brushView.brushRadius = (brushSize / 2);
        binding.brushView.invalidate();
    }


    /**
     * Checks every pixel of the bitmap, so matching pixels are replaced even when they are not
     * connected to the tap; the work is width times height getPixel calls. Replaced pixels are
     * appended to currentPoints for the history.
     */
    public void replaceColor(Bitmap bitmap, int currentColor, int newColor) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pxColor = bitmap.getPixel(x, y);

                if (colorsMatch(pxColor, currentColor)) {
                    bitmap.setPixel(x, y, newColor);
                    currentPoints.add(new Point(x, y));
                }
            }
        }

        binding.touchImageView.invalidate();
    }

    /**
     * Sizes the layout from the display. The main container gets the screen height minus the
     * seek-bar and bottom bars, and that area becomes canvasWidth by canvasHeight, which
     * createScaledBackground fits the image into. This must therefore run before the bitmaps are
     * built.
     */
    public void layoutViews() {
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        this.screenSize = screenSize;
        System.out.println("bangladesh:pointMainviewsize:" + screenSize.x + " " + screenSize.y);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        this.density = (int) density;
        System.out.println("bangladesh density:" + density);
        // 66 dp in pixels, which the tap tools subtract from touch y; with density 3 it is 198.
        topOffset = this.density * 66;
        int adViewHeihgt;
        System.out.println("density:" + this.density);
        int screenHeight_dp = screenSize.y / this.density;

        adViewHeihgt = (screenHeight_dp < 400) ?
                this.density * 32 :
                ((screenHeight_dp < 720) ?
                        this.density * 50 :
                        this.density * 90);

        Rect recFBannerSize;
        // get top of status bar height
        recFBannerSize = new Rect();
        final View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(recFBannerSize);

        System.out.println("debug adViewHeihgt:" + adViewHeihgt + " " + (screenSize.y / this.density) + " " + recFBannerSize.top);

        binding.mainContainer.getLayoutParams().height = screenSize.y -
                (binding.seekbarLayout.getLayoutParams().height +
                        binding.bottomLayout.getLayoutParams().height);

        // Shifts the progress bar 33 dp left of and above the middle of the screen width and the
        // container height.
        binding.progressBar.setTranslationX((screenSize.x / 2) - (this.density * 33));
        binding.progressBar.setTranslationY((binding.mainContainer.getLayoutParams().height / 2) - (this.density * 33));

        canvasWidth = screenSize.x;
        canvasHeight = binding.mainContainer.getLayoutParams().height;

        int widthText = this.density * 55;
        int widthTextWidth = this.density * 50;
        // The two seek bars share what is left after 105 dp of labels: on a 1080 px wide screen at
        // density 3, (1080 - 315) / 2 = 382 each.
        int width = (screenSize.x - (widthText + widthTextWidth)) / 2;

        System.out.println("debug: widthTextWidth:" + widthText + widthTextWidth);
        binding.widthSeekBar.getLayoutParams().width = width;
        binding.offsetSeekBar.getLayoutParams().width = width;


        // Threshold bar: screen width minus 80 dp, capped at 350 dp. At 1080 px wide and density 3
        // it is 840 px, or 280 dp, under the cap.
        int widthThreshold = screenSize.x - this.density * 80;

        if (widthThreshold / this.density > 350) {
            widthThreshold = this.density * 350;
        }
        System.out.println("debug: widthTextWidth:" + widthText + widthTextWidth);

        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) binding.thresholdSeekBar.getLayoutParams();
        mLayoutParams.width = widthThreshold;
        binding.thresholdSeekBar.setLayoutParams(mLayoutParams);

        LinearLayout.LayoutParams mLayoutParams2 = (LinearLayout.LayoutParams) binding.resetButton.getLayoutParams();
        // Reset, undo and redo each take a sixth of the screen width less toolbarPadding; erase
        // and zoom each take a fifth.
        mLayoutParams2.width = screenSize.x / 6 - toolbarPadding;
        binding.resetButton.setLayoutParams(mLayoutParams2);

        mLayoutParams2 = (LinearLayout.LayoutParams) binding.undoButton.getLayoutParams();
        mLayoutParams2.width = screenSize.x / 6 - toolbarPadding;
        binding.undoButton.setLayoutParams(mLayoutParams2);


        mLayoutParams2 = (LinearLayout.LayoutParams) binding.redoButton.getLayoutParams();
        mLayoutParams2.width = screenSize.x / 6 - toolbarPadding;
        binding.redoButton.setLayoutParams(mLayoutParams2);


        mLayoutParams2 = (LinearLayout.LayoutParams) binding.eraseButton.getLayoutParams();
        mLayoutParams2.width = screenSize.x / 5;
        binding.eraseButton.setLayoutParams(mLayoutParams2);

        mLayoutParams2.width = screenSize.x / 5;

        mLayoutParams2 = (LinearLayout.LayoutParams) binding.zoomButton.getLayoutParams();
        mLayoutParams2.width = screenSize.x / 5;
        binding.zoomButton.setLayoutParams(mLayoutParams2);


    }


    /**
     * Rebuilds editBitmap: clears it, draws originalBitmap, then replays every history entry in
     * order. Erase paints transparent with SRC, so pixels are replaced rather than blended.
     * Restore paints baseBitmap through a shader, so the scaled source shows again along the path.
     * A pixel list sets its pixels transparent, and a lasso keeps only what lies inside its path.
     * Order matters because later entries act on what earlier ones left.
     */
    public void redrawStrokes(boolean skipInvalidate) {

        int maxSpan = strokePaths.size();

        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        for (int span = 0; span < maxSpan; span++) {
            Paint paint = null;

            int i = span;
            int thisStrokeW = strokeWidths.get(i);
            int sType = strokeTypes.get(i);

            paint = new Paint();

            if (sType == 1) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(thisStrokeW);
            } else if (sType == 2) {

                paint.setStrokeWidth(thisStrokeW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // No local matrix is set, so the shader samples baseBitmap at the same coordinates
                // being painted.
                Shader shader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(shader);

            } else if (sType == 6) {


                Vector<Point> points = strokePoints.get(i);
                for (int j = 0; j < points.size(); j++) {
                    Point point = points.get(j);
                    editBitmap.setPixel(point.x, point.y, Color
                            .TRANSPARENT);
                }
            }
            if (sType == 1 || sType == 2) {
                canvas.drawPath(strokePaths.get(i), paint);


            } else if (sType == 7) {
                // Same masking as the lasso release in onCanvasTouch: copy, clear, fill the path,
                // then draw the copy back with SRC_IN.
                Bitmap tempBitmap = editBitmap.copy(editBitmap.getConfig(), true);
                Canvas copyCanvas = new Canvas(tempBitmap);
                copyCanvas.drawBitmap(editBitmap, 0, 0, null);
                Canvas editCanvas = new Canvas(editBitmap);
                editCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint maskPaint = new Paint();
                editCanvas.drawPath(strokePaths.get(i), maskPaint);


                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                editCanvas.drawBitmap(tempBitmap, 0, 0, maskPaint);
            }
        }


        if (!skipInvalidate) {
            binding.touchImageView.invalidate();
        }
    }

    // bakes the oldest stroke into originalBitmap so it can leave the history
    public void commitFirstStroke() {
        // Draws entry 0 onto originalBitmap with the same rules as redrawStrokes; the loop runs
        // once. The caller then removes that entry, and later replays start from a bitmap that
        // already includes it.
        Canvas originalCanvas = new Canvas(originalBitmap);

        for (int span = 0; span < 1; span++) {
            Paint paint = null;

            int i = span;
            int thisStrokeW = strokeWidths.get(i);
            int sType = strokeTypes.get(i);

            paint = new Paint();

            if (sType == 1) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(thisStrokeW);
            } else if (sType == 2) {

                paint.setStrokeWidth(thisStrokeW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                Shader shader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(shader);

            } else if (sType == 6) {
                Vector<Point> points = strokePoints.get(i);
                for (int j = 0; j < points.size(); j++) {
                    Point point = points.get(j);

                    originalBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
                }
            }

            if (sType == 1 || sType == 2) {
                originalCanvas.drawPath(strokePaths.get(i), paint);
            } else if (sType == 7) {
                Bitmap tempBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                Canvas copyCanvas = new Canvas(tempBitmap);
                copyCanvas.drawBitmap(originalBitmap, 0, 0, null);
                originalCanvas = new Canvas(originalBitmap);
                originalCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint maskPaint = new Paint();
                maskPaint.setAntiAlias(true);
                originalCanvas.drawPath(strokePaths.get(i), maskPaint);


                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                originalCanvas.drawBitmap(tempBitmap, 0, 0, maskPaint);
            }
        }
    }


    /**
     * Appends the finished edit: a type from mode (erase 1, restore 2, flood fill or replace 6,
     * lasso 7), brushWidth, currentPath and currentPoints. The stored path and vector are handed
     * over and replaced with new ones, so the next stroke cannot change a saved entry. Example:
     * with 10 entries, entry 0 is baked in and removed, and the list is back to 10 after the
     * append.
     */
    public final void pushHistory() {

        int strokeType = 1;

        if (strokePaths.size() >= maxHistory) {

            commitFirstStroke();
            strokePoints.remove(0);
            strokePaths.remove(0);
            strokeTypes.remove(0);
            strokeWidths.remove(0);

        }
        int currIndex = strokePaths.size();

        if (mode == 1) {
            strokeType = 1;
            strokeTypes.add(strokeType);
        } else if (mode == 2) {
            strokeType = 2;
            strokeTypes.add(strokeType);
        } else if (mode == 4 || mode == 3) {
            strokeType = 6;
            strokeTypes.add(strokeType);

        } else if (mode == 7) {
            strokeType = 7;
            strokeTypes.add(strokeType);

        }

        strokeWidths.add(brushWidth);
        strokePaths.add(currentPath);

        currentPath = new Path();
        strokePoints.add(currentPoints);
        currentPoints = new Vector();
    }

    /**
     * Hooks up the back arrow, canvas touches and the three seek bars. Runs after init, so the
     * setProgress calls made there do not reach these listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void bindListeners() {

        binding.toolbar.setNavigationOnClickListener(this::onNavigationBack);

        binding.touchImageView.setOnTouchListener(this::onCanvasTouch);

        binding.widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Width bar: progress 50 gives a 70 px brush.
                brushSize = progress + 20.0F;
                binding.widthSeekBar.setThumb(MediaUtils.createSeekBarThumb(EditImage.this, progress));
                updateBrushSize();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
        binding.offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Offset bar: the brush circle moves by the change in offset, so going from 250 to
                // 300 shifts it down 50 px and keeps it at the new distance from the finger.
                sizeValue = progress;

                float oldOffset = binding.brushView.offset;
                float change = (sizeValue - oldOffset);
                float newCenterY = binding.brushView.centerY + change;

                binding.brushView.centerY = newCenterY;
                binding.brushView.offset = progress;

                binding.brushView.invalidate();
                binding.offsetSeekBar.setThumb(MediaUtils.createSeekBarThumb(EditImage.this, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
        binding.thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Tolerance changes only on release. After a successful tap, flood fill re-runs
            // through beginProcessing with needsFloodFill set, so the previous fill is replaced.
            // Colour replace runs again for tapColor and adds an entry only if more pixels match
            // now; pixels cleared by the first pass are transparent and never match again.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mode == 3 || mode == 4) {
                    tolerance = seekBar.getProgress();
                    if (!hasTapTarget) {
                        return;
                    }
                    if (mode == 4) {
                        needsFloodFill = true;
                        beginProcessing();
                    } else if (mode == 3) {
                        replaceColor(editBitmap, tapColor, Color.TRANSPARENT);
                        if (currentPoints.size() != 0) {
                            pushHistory();
                        }
                    }

                }

            }
        });
    }


    /**
     * Converts the tap to bitmap coordinates using topOffset instead of the brush offset, and
     * ignores taps outside the bitmap. It then stores the point and starts a fresh fill with
     * needsFloodFill false, so nothing is undone first. Example: y 500, topOffset 198, translation
     * y -50 and zoom 2 give row (500 - 198 + 50) / 2 = 176.
     */
    public final void handleFloodFillTouch(float x, float y) {
        hasTapTarget = false;

        float zoom = getZoom();
        float adjustedY = y - topOffset;

        PointF pt = getTranslation();
        int imgX = (int) (float) ((x - pt.x) / (double) zoom);
        int imgY = (int) (float) ((adjustedY - pt.y) / (double) zoom);

        if (imgX < 0 || imgX >= editBitmap.getWidth()) return;
        if (imgY < 0 || imgY >= editBitmap.getHeight()) return;

        hasTapTarget = true;
        tapX = imgX;
        tapY = imgY;

        needsFloodFill = false;

        beginProcessing();
    }

    /**
     * Shows the progress bar, hides the threshold bar and blocks window touches, then runs
     * processFloodFill 100 ms later on the main thread; hideProgress reverses these steps.
     */
    public final void beginProcessing() {
        binding.thresholdContainer.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.VISIBLE);

        // block touches while the fill runs
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        binding.thresholdSeekBar.setEnabled(false);

        new Handler().postDelayed(this::processFloodFill, 100);
    }

    /**
     * Colour replace: clears every pixel in the whole image within tolerance of the tapped colour.
     * Taps outside the bitmap or on a transparent pixel do nothing. The tapped pixel always
     * matches itself, so a valid tap records at least one pixel, clears the redo lists and adds a
     * history entry.
     */
    public final void handleReplaceTouch(float x, float y) {
        hasTapTarget = false;

        float zoom = getZoom();
        float adjustedY = y - topOffset;

        PointF pt = getTranslation();
        int imgX = (int) (float) ((x - pt.x) / (double) zoom);
        int imgY = (int) (float) ((adjustedY - pt.y) / (double) zoom);

        if (imgX < 0 || imgX >= editBitmap.getWidth()) return;
        if (imgY < 0 || imgY >= editBitmap.getHeight()) return;

        int clickedColor = editBitmap.getPixel(imgX, imgY);

        if (clickedColor == Color.TRANSPARENT) return;

        tapX = imgX;
        tapY = imgY;
        tapColor = clickedColor;

        replaceColor(editBitmap, editBitmap.getPixel(imgX, imgY), Color.TRANSPARENT);

        if (currentPoints.size() != 0) {
            hasTapTarget = true;

            if (redoStrokePaths.size() > 0) {
                clearRedoHistory();
            }

            pushHistory();
        }
    }

    /**
     * A value equal to Color.TRANSPARENT on either side never matches. Otherwise equal colours
     * match, and other colours match when each of red, green and blue is within tolerance; alpha
     * is ignored. Example with tolerance 25: target (200, 100, 50) matches (220, 90, 60), with
     * differences 20, 10 and 10, but not (230, 100, 50), with 30.
     */
    public boolean colorsMatch(int pixelColor, int targetColor) {
        if (pixelColor == Color.TRANSPARENT || targetColor == Color.TRANSPARENT) {
            return false;
        }
        if (pixelColor == targetColor) {
            return true;
        }
        int r = Math.abs(Color.red(pixelColor) - Color.red(targetColor));
        int g = Math.abs(Color.green(pixelColor) - Color.green(targetColor));
        int b = Math.abs(Color.blue(pixelColor) - Color.blue(targetColor));

        return r <= tolerance && g <= tolerance && b <= tolerance;
    }

    /**
     * Live preview that redraws the whole current path onto editBitmap after each move. Erase uses
     * transparent with SRC to punch pixels out, and restore paints baseBitmap back through a
     * shader. redrawStrokes builds the same paints, so the preview matches the saved entry.
     */
    public final void drawPreviewPath() {
        Paint paint = new Paint();

        if (mode == 1) {
            paint.setStrokeWidth(brushWidth);
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (mode == 2) {

            paint.setStrokeWidth(brushWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            Shader shader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(shader);
        }

        canvas.drawPath(currentPath, paint);
        binding.touchImageView.invalidate();
    }

    /**
     * Back sets pendingAction to 102. It finishes directly when the remote flag is "0", the ad
     * manager refuses or no back ad exists; otherwise it shows the interstitial, and adCallback
     * finishes once the ad closes or fails.
     */
    @Override
    public void onBackPressed() {
        pendingAction = 102;
        MyApplication.activityCount++;

        if (MyApplication.getApplication().getRemoteValue("remote_edit_activity_inter_ad_on_off").equals("0") ||
                !AdManager.INSTANCE.canShowAd() ||
                MyApplication.getApplication().backwardInterAd == null) {
            finish();
        } else {
            MyApplication.getApplication().backwardInterAd.setActivity(this);
            MyApplication.adCallback = adCallback;
            MyApplication.getApplication().backwardInterAd.showInterstitialWithLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = EditImageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        initAds();

        init();
        bindListeners();



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_suit_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Done uses the same ad gating as back, with the forward ad. Without an ad, finishEditing runs
     * at once; otherwise saveAndFinish runs from the ad callback through pendingAction 101.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_done) {
            pendingAction = 101;
            if (MyApplication.getApplication().getRemoteValue("remote_edit_activity_inter_ad_on_off").equals("0") ||
                    !AdManager.INSTANCE.canShowAd() ||
                    MyApplication.getApplication().forwardInterAd == null) {
                finishEditing();
            } else {
                MyApplication.getApplication().forwardInterAd.setActivity(this);
                MyApplication.adCallback = adCallback;
                MyApplication.getApplication().forwardInterAd.showInterstitialWhenReady();
            }

        }
        return false;
    }

    /**
     * Request 2 supplies a new source bitmap in the "data" extra. The old source is recycled, the
     * saved edit is ignored, zoom is reset, and all bitmaps and history are rebuilt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED)
            return;

        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            sourceBitmap = (Bitmap) data.getExtras().get("data");

            useSavedBitmap = false;
            fitToScreen();
            setupBitmaps();
        }
    }

    /**
     * Adds a line to the current path in bitmap coordinates, using the same conversion as
     * startPath. hasDrawn becomes true once a point falls strictly inside the bitmap; a point on
     * column or row 0 does not count.
     */
    public final void extendStroke(TouchImageView view, Bitmap bitmap, float x, float y) {
        if (pointCount < maxPoints) {
            pointCount++;

            // The 20th move sets forceDraw, so a second finger no longer interrupts this stroke.
            if (pointCount == maxPoints) {
                forceDraw = true;
            }
        }

        float zoom = getZoom();
        float adjustedY = y - (sizeValue);

        PointF pt = getTranslation();
        int imgX = (int) (float) ((x - pt.x) / (double) zoom);
        int imgY = (int) (float) ((adjustedY - pt.y) / (double) zoom);
        if (!hasDrawn) {
            if (imgX > 0 && imgX < bitmap.getWidth() && imgY > 0 && imgY < bitmap.getHeight()) {
                hasDrawn = true;
            }
        }

        currentPath.lineTo(imgX, imgY);
    }

    /**
     * Order matters here. currentPath and currentPoints exist before any touch, layoutViews sets
     * screenSize and the canvas size before initBitmaps and updateBrushPosition use them, and the
     * seek-bar ranges are set last.
     */
    public final void init() {

        binding.eraseButton.setImageResource(R.drawable.icon_drip_eraser_press);
        binding.zoomButton.setImageResource(R.drawable.ic_zoom);

        binding.progressBar.setVisibility(View.GONE);

        currentPath = new Path();
        currentPoints = new Vector<>();

        binding.offsetSeekBar.setThumb(MediaUtils.createSeekBarThumb(EditImage.this, binding.offsetSeekBar.getProgress()));
        binding.widthSeekBar.setThumb(MediaUtils.createSeekBarThumb(EditImage.this, binding.widthSeekBar.getProgress()));
        binding.thresholdContainer.setVisibility(View.GONE);

        binding.toolbar.setTitle("Eraser");
        binding.toolbar.setTitleTextColor(getResources().getColor(R.color.homeTextcolor));
        binding.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(binding.toolbar);


        layoutViews();
        bindClickListeners();

        // Starts from the image cached by the previous screen and prefers the saved edit file.
        sourceBitmap = MediaUtils.cachedBitmap;
        useSavedBitmap = true;
        initBitmaps();

        updateBrushPosition(screenSize.x / 2, screenSize.y / 2);

        // Width bar 0 to 150 maps to brush sizes 20 to 170; threshold bar 0 to 50 is the tolerance
        // range.
        binding.widthSeekBar.setMax(150);
        binding.widthSeekBar.setProgress((int) (brushSize - 20));
        binding.offsetSeekBar.setMax(350);
        binding.offsetSeekBar.setProgress(sizeValue);
        binding.thresholdSeekBar.setMax(50);
        binding.thresholdSeekBar.setProgress(25);
    }

    /**
     * Same mode switch as onEraserClicked without the button icons; initBitmaps calls it, so every
     * rebuild starts in erase mode.
     */
    public void setEraserMode() {
        binding.llContainer.setVisibility(View.VISIBLE);
        binding.thresholdContainer.setVisibility(View.GONE);

        if (mode == 2) {

            mode = 1;
            if (strokePaths.size() > 0) {
                redrawStrokes(false);

            }
        }
        binding.touchImageView.setPan(false);
        panEnabled = false;

        mode = 1;
        binding.brushView.setMode(1);
        binding.brushView.invalidate();
    }

    /**
     * Zoom reset is skipped while a touch is in progress.
     */
    public void fitToScreen() {
        if (touchState != 0) {
            System.out.println("bangladesh: fitBtnClicked return");

            return;
        }
        binding.touchImageView.resetZoom();
    }

    // maps the edited (scaled) image back onto the full-size source bitmap
    public final void prepareResultBitmap() {
        // Example: a 2000 by 1000 source edited at 1080 by 540. The patch starts white, then
        // editBitmap is stretched over it with DST_OUT, so the patch stays opaque only where the
        // edit is transparent. Cutting that patch out of the full source with DST_OUT keeps the
        // source's own pixels wherever the edit kept pixels, at full resolution.
        if (scaledBackground) {
            Bitmap patch = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

            Canvas patchCanvas = new Canvas(patch);
            Paint fillPaint = new Paint();
            fillPaint.setColor(Color.WHITE);

            Rect srcRect = new Rect(0, 0, editBitmap.getWidth(), editBitmap.getHeight());
            Rect dstRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            patchCanvas.drawRect(dstRect, fillPaint);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            patchCanvas.drawBitmap(editBitmap, srcRect, dstRect, fillPaint);

            resultBitmap = null;
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

            Canvas resultCanvas = new Canvas(resultBitmap);
            resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            Paint resultPaint = new Paint();
            resultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(patch, 0, 0, resultPaint);
        } else {
            // Unscaled case: a mutable copy of editBitmap is the result.
            resultBitmap = null;
            resultBitmap = editBitmap.copy(editBitmap.getConfig(), true);
        }
    }

    /**
     * Reads the app-private file BITMAP_EDITED. Returns null when it cannot be opened (an
     * IOException), and otherwise whatever decodeStream gives, which may itself be null.
     */
    public Bitmap loadEditedBitmap() {
        try {
            FileInputStream fileInputStream = openFileInput("BITMAP_EDITED");
            Bitmap bmp = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();

            return bmp;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Completes the action chosen before the interstitial: 101 saves and finishes, 102 only
     * finishes, and any other value does nothing.
     */
    public final void finishPendingAction() {
        if (pendingAction == 101) {
            saveAndFinish();
        } else if (pendingAction == 102) {
            finish();
        }
    }

    /**
     * Pan offset and zoom of the image view; every screen-to-bitmap conversion computes (screen -
     * translation) / zoom from these two.
     */
    public PointF getTranslation() {
        return binding.touchImageView.getTransForm();
    }

    public float getZoom() {
        return binding.touchImageView.getCurrentZoom();
    }

    /**
     * Each ad view is configured with its own type key and the shared id keys.
     */
    public final void initAds() {
        binding.topBanner.configure(
                this,
                "remote_edit_activity_banner_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );

        binding.bottomBanner.configure(
                this,
                "remote_edit_activity_native_type",
                "remote_banner_id",
                "remote_native_id",
                "remote_fb_banner_id",
                "remote_fb_native_id"
        );

    }

    /**
     * Same steps as finishEditing, reached from the ad callback when pendingAction is 101.
     */
    public final void saveAndFinish() {
        if (mode == 2) {
            redrawStrokes(true);

            prepareResultBitmap();
            Bitmap mainBitmap = editBitmap.copy(editBitmap.getConfig(), false);
            canvas.drawBitmap(baseBitmap, 0, 0, null);

            canvas.drawColor(Color.argb(150, 0, 255, 20));

            canvas.drawBitmap(mainBitmap, 0, 0, null);
        } else {
            prepareResultBitmap();
        }

        MediaUtils.cachedBitmap = resultBitmap;

        finish();
    }
}
