// Stands in for PullDismissLayout (com.github.fatihsokmen.pulltodismiss): its content follows a downward pull
// and is dismissed when released far enough (a third of the height) or flung down; otherwise it springs back.
package com.github.fatihsokmen.pulltodismiss

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.FrameLayout

class PullDismissLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface Listener {
        fun onDismissed()

        // True when the content wants the touch itself (for example a list that can still scroll up)
        fun onShouldInterceptTouchEvent(): Boolean
    }

    private var listener: Listener? = null
    private var animateAlpha = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var velocityTracker: VelocityTracker? = null
    private var downY = 0f
    private var dragging = false

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setAnimateAlpha(animateAlpha: Boolean) {
        this.animateAlpha = animateAlpha
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = track(event)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        track(event)
        return true
    }

    // Moves the content with the pull; returns whether a pull is going on
    private fun track(event: MotionEvent): Boolean {
        val content = getChildAt(0) ?: return false
        val dy = event.y - downY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                dragging = false
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && dy > touchSlop && listener?.onShouldInterceptTouchEvent() != true) dragging = true
                if (dragging) {
                    content.translationY = dy.coerceAtLeast(0f)
                    if (animateAlpha && height > 0) content.alpha = 1f - content.translationY / height
                }
            }
        }
        velocityTracker?.addMovement(event)
        if (dragging && (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL)) {
            dragging = false
            velocityTracker?.computeCurrentVelocity(1000)
            val flung = event.actionMasked == MotionEvent.ACTION_UP && (velocityTracker?.yVelocity ?: 0f) > minFlingVelocity
            if (content.translationY > height / 3f || flung) {
                listener?.onDismissed()
            } else {
                content.animate().translationY(0f).alpha(1f).start()
            }
            return true
        }
        return dragging
    }
}
