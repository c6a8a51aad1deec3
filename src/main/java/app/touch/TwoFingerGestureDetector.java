/*
 * Tracks two pointers, called primary and secondary, across a touch stream and reports a gesture
 * between them through GestureCallback. A pointer-down while one finger is already down copies the
 * event as the comparison base, computes the state and asks onGestureBegin whether a gesture
 * starts. Later moves recompute the pair's difference vector, midpoint and pressure against that
 * base and call onGestureUpdate. Extra fingers going down or up end the gesture and restart it on
 * a new pair, and losing either tracked pointer marks the gesture invalid until the next first
 * touch-down. The cached MotionEvent copies are owned here and are recycled when replaced and in
 * reset.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import app.utils.Logger;

public class TwoFingerGestureDetector {

    /**
     * Receives the begin, update and end calls; the value begin returns decides whether a gesture
     * is in progress.
     */
    public final GestureCallback listener;

    /**
     * Set when a tracked pointer is missing from the base or the current event; every later event
     * is then ignored until an ACTION_DOWN resets it.
     */
    public boolean invalidGesture;
    public boolean gestureInProgress;

    /**
     * Read when a third finger lands: true keeps the old primary pointer for the new pair, and
     * false keeps the old secondary.
     */
    public boolean swapped;
    public int primaryPointerId;
    public int secondaryPointerId;

    /**
     * The span fields use -1 to mean not yet computed; updateGestureState sets them to -1 and the
     * getters fill them on first use.
     */
    public float currentSpan;
    public float previousSpan;
    public float spanRatio;
    public float focusX;
    public float focusY;
    /**
     * Secondary minus primary coordinates, in the current event and in the base event.
     */
    public float currentDiffX;
    public float currentDiffY;
    public float previousDiffX;
    public float previousDiffY;

    /**
     * Summed pressure of the two tracked pointers, in the current event and in the base, compared
     * in the ACTION_MOVE handler.
     */
    public float currentPressure;
    public float previousPressure;

    /**
     * One shared vector that is reset and refilled on each state update, so callers that keep it
     * must copy its values.
     */
    public Vector2D currentVector = new Vector2D();

    /**
     * previousEvent is the base that the current pair is compared against, and currentEvent is the
     * latest copy; both are MotionEvent.obtain copies that this class must recycle.
     */
    public MotionEvent previousEvent;
    public MotionEvent currentEvent;

    public TwoFingerGestureDetector(GestureCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns the first index that is neither pointerIndexToIgnore nor the index of
     * pointerIdToIgnore, or -1 when every pointer is excluded; passing -1 as the index ignores
     * only the id. With pointers at indices 0, 1 and 2, the id at index 1 and index 0 ignored, it
     * returns 2.
     */
    public final int findThirdPointerIndex(MotionEvent event, int pointerIdToIgnore, int pointerIndexToIgnore) {
        final int count = event.getPointerCount();
        final int secondPointerIndex = event.findPointerIndex(pointerIdToIgnore);
        int thirdPointerIndex = -1;

        for (int i = 0; i < count; ++i) {
            if (i != pointerIndexToIgnore && i != secondPointerIndex) {
                thirdPointerIndex = i;
                break;
            }
        }

        return thirdPointerIndex;
    }

    /**
     * Computed lazily as the length of the current difference vector, so a difference of (3, 4)
     * gives 5; the cached value lasts until the next updateGestureState.
     */
    public float getCurrentSpan() {
        if (currentSpan == -1) {
            final float cX = currentDiffX;
            final float cY = currentDiffY;
            currentSpan = (float) Math.sqrt(cX * cX + cY * cY);
        }

        return currentSpan;
    }

    public Vector2D getCurrentVector() {
        return currentVector;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * The same lazy length, computed for the base event's difference.
     */
    public float getPreviousSpan() {
        if (previousSpan == -1) {
            final float pX = previousDiffX;
            final float pY = previousDiffY;
            previousSpan = (float) Math.sqrt(pX * pX + pY * pY);
        }

        return previousSpan;
    }

    /**
     * Ratio of the current span to the base span: spans of 150 and 100 give 1.5, which the
     * listener uses as a scale factor.
     */
    public float getSpanRatio() {
        if (spanRatio == -1) {
            spanRatio = getCurrentSpan() / getPreviousSpan();
        }

        return spanRatio;
    }

    public boolean isGestureInProgress() {
        return gestureInProgress;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        final int action = event.getActionMasked();

        // 处理手指按下
        if (action == MotionEvent.ACTION_DOWN) {
            // A first finger always starts from clean state; once a gesture is invalid, within
            // onTouchEvent only this reset clears the flag.
            reset();
        }

        if (invalidGesture) {
            Logger.debug("TouchActionEvent", "mInvalidGesture 1-> " + invalidGesture);
            return false;
        }


        if (!gestureInProgress) {
            Logger.debug("TouchActionEvent", "mInvalidGesture if 1 -> " + invalidGesture);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers the first finger so that the next pointer-down can pair with it.
                    primaryPointerId = event.getPointerId(0);
                    swapped = true;
                    break;
                case MotionEvent.ACTION_UP:
                    reset();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // 回收上次缓存的事件
                    if (previousEvent != null) {
                        previousEvent.recycle();
                    }
                    // 首先将上次数据删除，然后在赋值为现在的传入数据
                    previousEvent = MotionEvent.obtain(event);
                    // 获取当前传入数据的 index
                    int pointerIndex = event.getActionIndex();
                    // 取上一个主touch 和 次要touch
                    int primaryPointerIndex = event.findPointerIndex(primaryPointerId);
                    secondaryPointerId = event.getPointerId(pointerIndex);
                    // If the remembered first finger has gone, or the new finger took its index,
                    // another pointer that is not the new one becomes primary.
                    if (primaryPointerIndex < 0 || primaryPointerIndex == pointerIndex) {
                        // 主touch 无效时另取一个触摸点
                        primaryPointerId = event.getPointerId(
                                findThirdPointerIndex(event, secondaryPointerId,
                                        -1));
                    }

                    swapped = false;
                    // The base is a copy of this very event, so this first state update compares
                    // the event with itself: the deltas are zero and the span ratio is 1.
                    updateGestureState(view, event);

                    // A listener returning false leaves gestureInProgress false, so later moves
                    // are not routed as updates.
                    gestureInProgress = listener.onGestureBegin(view, this);
                    Logger.debug("shadowTextView", "mGestureInProgress 1 -> " + gestureInProgress);
                    break;
                }
            }

        } else {

            switch (action) {
                // The last finger lifting resets without calling onGestureEnd; within this branch
                // only cancel and pointer changes report an end.
                case MotionEvent.ACTION_UP:
                    reset();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    listener.onGestureEnd(view, this);
                    reset();
                    break;
                // The update below is skipped when the summed pressure has dropped to 0.67 of the
                // base or lower; against a base of 1.0, a current 0.6 is skipped and a current 0.9
                // passes.
                case MotionEvent.ACTION_MOVE:
                    // 更新手势状态
                    updateGestureState(view, event);
                    // 处理捏合操作
                    // 计算当前事件的捏合操作压力除以上一个事件的压力，结果大于0.67时执行手势更新操作
                    if (currentPressure / previousPressure > 0.67f) {
                        // 调用监听器的手势更新方法，如果返回值为真，则更新缓存事件
                        if (listener.onGestureUpdate(view, this)) {
                            // The base advances to this event only when the listener returns true,
                            // and later ratios then compare with it instead of the gesture start.
                            previousEvent.recycle();
                            previousEvent = MotionEvent.obtain(event);
                        }
                    }

                    break;
                // A third finger ends the current gesture and restarts it on one of the old
                // fingers plus the new one.
                case MotionEvent.ACTION_POINTER_DOWN:
                    // 调用监听器的手势结束方法
                    listener.onGestureEnd(view, this);
                    // The ids are saved first because reset sets both to -1.
                    final int oldPrimaryPointerId = primaryPointerId;
                    final int oldSecondaryPointerId = secondaryPointerId;

                    // 重置当前手势数据
                    reset();
                    // 保存当前事件并设置交换标志
                    previousEvent = MotionEvent.obtain(event);
                    // swapped picks which old pointer survives, and the new finger always becomes
                    // secondary.
                    primaryPointerId = swapped ? oldPrimaryPointerId : oldSecondaryPointerId;
                    secondaryPointerId = event.getPointerId(event.getActionIndex());
                    swapped = false;
                    final int primaryPointerIndex = event.findPointerIndex(primaryPointerId);
                    // 如果主要指针索引小于0或等于辅助指针ID，则更新主要指针ID
                    if (primaryPointerIndex < 0 || primaryPointerId == secondaryPointerId) {
                        primaryPointerId = event.getPointerId(
                                findThirdPointerIndex(event, secondaryPointerId,
                                        -1));
                    }

                    // 更新手势状态并开始新的手势
                    updateGestureState(view, event);
                    gestureInProgress = listener.onGestureBegin(view, this);
                    Logger.debug("shadowTextView", "mGestureInProgress 5 -> " + gestureInProgress);

                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerCount = event.getPointerCount();
                    final int actionIndex = event.getActionIndex();
                    final int actionId = event.getPointerId(actionIndex);
                    // With three or more fingers, lifting a tracked finger swaps in an untracked
                    // one and restarts the gesture, while lifting an untracked finger keeps the
                    // pair and only refreshes the base.
                    if (pointerCount > 2) {
                        if (actionId == primaryPointerId) {
                            // The replacement excludes both the lifting finger and the secondary
                            // pointer.
                            final int newPointerIndex = findThirdPointerIndex(event, secondaryPointerId, actionIndex);
                            if (newPointerIndex >= 0) {
                                listener.onGestureEnd(view, this);
                                primaryPointerId = event.getPointerId(newPointerIndex);
                                swapped = true;

                                // Store the current gesture data
                                previousEvent.recycle();
                                previousEvent = MotionEvent.obtain(event);

                                // Reset and update the current gesture data
                                updateGestureState(view, event);

                                // Set the gesture in progress
                                gestureInProgress = listener.onGestureBegin(view, this);
                                Logger.debug("shadowTextView", "mGestureInProgress pointerId -> " + gestureInProgress);

                                // The base is taken again from this event after begin, so the new
                                // pair starts from zero change.
                                previousEvent.recycle();
                                previousEvent = MotionEvent.obtain(event);
                                updateGestureState(view, event);
                            }
                        } else {
                            if (actionId == secondaryPointerId) {
                                final int newPointerIndex = findThirdPointerIndex(event, primaryPointerId, actionIndex);
                                if (newPointerIndex >= 0) {
                                    listener.onGestureEnd(view, this);
                                    secondaryPointerId = event.getPointerId(newPointerIndex);
                                    swapped = false;

                                    // Store the current gesture data
                                    previousEvent.recycle();
                                    previousEvent = MotionEvent.obtain(event);

                                    // Reset and update the current gesture data
                                    updateGestureState(view, event);

                                    // Set the gesture in progress
                                    gestureInProgress = listener.onGestureBegin(view, this);
                                    Logger.debug("shadowTextView", "mGestureInProgress pointerId -> " + gestureInProgress);
                                }
                            }
                            previousEvent.recycle();
                            previousEvent = MotionEvent.obtain(event);
                            updateGestureState(view, event);
                        }
                        // Store the current gesture data
                        previousEvent.recycle();
                        // Every path through the three-finger case ends with the base set to this
                        // event and the state recomputed from it.
                        previousEvent = MotionEvent.obtain(event);

                        // Reset and update the current gesture data
                        updateGestureState(view, event);
                        // The remaining pair carries the gesture on, so it is not ended below.
                        break;
                    }


                    // Counting the lifting finger, at most two pointers remain, so the gesture
                    // ends here and the other finger becomes the lone primary.
                    updateGestureState(view, event);
                    int remainingPointerId = primaryPointerId == actionId ? secondaryPointerId : primaryPointerId;

                    // 计算触摸点的坐标
                    int pointerIdIndex = event.findPointerIndex(remainingPointerId);
                    // The focus is set to the remaining finger's position before onGestureEnd, so
                    // the listener reads where that finger is rather than the pair's midpoint.
                    focusX = event.getX(pointerIdIndex);
                    focusY = event.getY(pointerIdIndex);

                    // 触发监听器的接口方法
                    listener.onGestureEnd(view, this);
                    reset();
                    // After reset, the remaining finger is remembered as primary so that a new
                    // pointer-down pairs with it.
                    primaryPointerId = remainingPointerId;
                    swapped = true;

                }
            }
        }

        // Always true, including for ignored events.
        return true;
    }

    /**
     * Recycles both cached events and clears the progress flag, both ids and the invalid flag;
     * swapped and the computed span values are left as they were.
     */
    public final void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }

        gestureInProgress = false;
        primaryPointerId = -1;
        secondaryPointerId = -1;
        invalidGesture = false;
    }

    /**
     * Needs previousEvent to be set, and every caller in onTouchEvent stores one before calling.
     * On success it fills the difference vectors, the midpoint and the pressures. If either
     * tracked pointer is absent from either event, it marks the gesture invalid, ends any gesture
     * in progress and leaves currentVector at (0, 0).
     */
    public final void updateGestureState(View view, MotionEvent event) {
        if (currentEvent != null) {
            // 回收当前缓存的 MotionEvent 对象
            currentEvent.recycle();
        }
        // 将传入的 MotionEvent 对象存入本地缓存
        currentEvent = MotionEvent.obtain(event);
        // 重置默认值
        currentSpan = -1;
        previousSpan = -1;
        spanRatio = -1;
        // 将currentVector向量初始化为(0,0)
        currentVector.set(0, 0);

        final MotionEvent previousEvent = this.previousEvent;
        // 获取上一个事件的第一触摸点和第二触摸点的索引
        final int previousIndexPointer1 = previousEvent.findPointerIndex(primaryPointerId);
        final int previousIndexPointer2 = previousEvent.findPointerIndex(secondaryPointerId);
        // 获取当前事件的第一触摸点和第二触摸点的索引
        final int currentIndexPointer1 = event.findPointerIndex(primaryPointerId);
        final int currentIndexPointer2 = event.findPointerIndex(secondaryPointerId);
        // 检查传入事件的有效性
        if (previousIndexPointer1 < 0 || previousIndexPointer2 < 0 || currentIndexPointer1 < 0 || currentIndexPointer2 < 0) {
            // 无效的手势
            invalidGesture = true;

            // 手势进行中则结束手势
            if (gestureInProgress) {
                listener.onGestureEnd(view, this);
            }
            return;
        }
        // 获取上一个事件的第一触摸点和第二触摸点的坐标
        final float previousX = previousEvent.getX(previousIndexPointer1);
        final float previousY = previousEvent.getY(previousIndexPointer1);
        final float previousX2 = previousEvent.getX(previousIndexPointer2);
        final float previousY2 = previousEvent.getY(previousIndexPointer2);

        // 获取当前事件的第一触摸点和第二触摸点的坐标
        final float currentX = event.getX(currentIndexPointer1);
        final float currentY = event.getY(currentIndexPointer1);
        final float currentX2 = event.getX(currentIndexPointer2);
        final float currentY2 = event.getY(currentIndexPointer2);

        // 计算当前事件的触摸点之间的差值
        final float cX = currentX2 - currentX;
        final float cY = currentY2 - currentY;
        currentVector.set(cX, cY);// 更新当前向量

        this.previousDiffX = previousX2 - previousX;
        this.previousDiffY = previousY2 - previousY;

        // With the primary at (100, 200) and the secondary at (300, 200), the difference is (200,
        // 0), the span is 200 and the focus is (200, 200).
        this.currentDiffX = cX;
        this.currentDiffY = cY;
        // 计算当前事件的捏合点坐标
        focusX = currentX + cX * 0.5f;
        focusY = currentY + cY * 0.5f;

        // 计算事件时间
        final long currentTime = event.getEventTime();
        final long previousTime = previousEvent.getEventTime();

        // Pressures are summed per event, and only their ratio is used, in the ACTION_MOVE
        // handler.
        final float pressureSum = event.getPressure(currentIndexPointer1) + event.getPressure(currentIndexPointer2);
        final float prevPressureSum =
                previousEvent.getPressure(previousIndexPointer1) +
                        previousEvent.getPressure(previousIndexPointer2);
        currentPressure = pressureSum;
        previousPressure = prevPressureSum;
    }

    /**
     * The result of onGestureBegin becomes gestureInProgress; onGestureUpdate returning true moves
     * the base event forward; onGestureEnd is called on cancel, on pointer changes and on
     * invalidation.
     */
    public interface GestureCallback {

        boolean onGestureBegin(View view, TwoFingerGestureDetector detector);

        boolean onGestureUpdate(View view, TwoFingerGestureDetector detector);

        void onGestureEnd(View view, TwoFingerGestureDetector detector);
    }

    /**
     * These defaults return false from begin, so a subclass that does not override it never gets a
     * gesture in progress or any updates.
     */
    public static class SimpleGestureCallback implements GestureCallback {
        @Override
        public boolean onGestureBegin(View view, TwoFingerGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onGestureUpdate(View view, TwoFingerGestureDetector detector) {
            return false;
        }

        @Override
        public void onGestureEnd(View view, TwoFingerGestureDetector detector) {
        }
    }
}
