/*
 * Turns touches on a view into a swipe-down callback: onTouch passes each event to a
 * GestureDetector, built in init around GestureListener, which judges flings. A fling counts only
 * if it is mostly vertical, longer than 200 pixels and faster than 100 pixels per second;
 * subclasses override onSwipeDown to react.
 */
package com.cydemex.capacitor.brightcoveplayer.utils

import android.content.Context
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import kotlin.math.abs

open class OnSwipeTouchListener(context: Context?) : OnTouchListener {
    private val gestureDetector: GestureDetector

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : SimpleOnGestureListener() {
        /**
         * Claiming the down event keeps the detector tracking the gesture, so onFling can fire.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(start: MotionEvent, end: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            val distanceX = end.x - start.x
            val distanceY = end.y - start.y
            // Only mostly vertical flings that are long and fast enough count as a swipe
            if (abs(distanceX) < abs(distanceY) && abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                // Screen y grows downward: start y 100 and end y 400 give 300, a swipe down, while
                // an upward swipe is consumed without a callback.
                if (distanceY > 0) {
                    onSwipeDown()
                }
                result = true
            }
            return result
        }
    }

    protected open fun onSwipeDown() {}

    companion object {
        private const val SWIPE_DISTANCE_THRESHOLD = 200
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }

    init {
        gestureDetector = GestureDetector(context, GestureListener())
    }
}
