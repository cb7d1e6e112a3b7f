/*
 * Tests two classes that come from other libraries. OnSwipeTouchListener is fed synthetic
 * five-event gestures and must count only a downward fling. The class imported as Outlines must
 * build a notification on the given channel and turn milliseconds into a Duration.
 */
package com.pelridex.capacitor

import android.view.MotionEvent
import android.view.View
import com.cydemex.capacitor.brightcoveplayer.utils.OnSwipeTouchListener
import com.google.common.math.`Stats$$ExternalSyntheticApiModelOutline0` as Outlines
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The two classes from other programs that the build keeps as library classes.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryClassesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun onlyALongFastDownwardFlingCallsOnSwipeDown() {
        var downs = 0
        val listener = object : OnSwipeTouchListener(context) {
            override fun onSwipeDown() {
                downs++
            }
        }
        /** A down, three moves and an up, 10 ms apart; whether the up is consumed. */
        fun fling(dx: Float, dy: Float): Boolean = (0..4).map { step ->
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 4 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Each step moves a quarter of dx and dy from (100, 100), 10 ms apart, so a 400-pixel
            // gesture takes 40 ms.
            listener.onTouch(View(context), MotionEvent.obtain(0, step * 10L, action, 100 + dx * step / 4, 100 + dy * step / 4, 0))
        }.last()
        // A 400-pixel fall is consumed and counted. A rise is consumed but not counted, and a
        // sideways move is neither consumed nor counted.
        assertEquals(listOf(true, 1), listOf(fling(0f, 400f), downs))
        assertEquals(listOf(true, 1), listOf(fling(0f, -400f), downs))
        assertEquals(listOf(false, 1), listOf(fling(400f, 0f), downs))
    }

    @Test
    fun outlinesBuildOnTheGivenChannelAndReadMilliseconds() {
        assertEquals("alerts", Outlines.m(context, "alerts").build().channelId)
        // 1500 ms is one second plus 500000000 ns.
        assertEquals(Duration.ofSeconds(1, 500_000_000), Outlines.m(1500L))
    }
}
