/*
 * Fades views out to GONE or in to VISIBLE, each wrapped in a Completable that completes when the
 * view animator reports the end. The animation starts on subscription, but
 * viewGoneToVisibleAnimation sets alpha to zero as soon as it is called.
 */
package org.elrofen.tycmemberapp.managers.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import io.reactivex.Completable

class AnimationManager {
    companion object {
        fun newInstance() = AnimationManager()
    }

    internal val alphaVisible: Float = 1f
    /**
     * This is the fade-out target and the fade-in starting alpha.
     */
    internal var alphaInvisible: Float = 0f

    fun viewVisibleToGoneAnimation(view: View, animationDuration: Long): Completable {
        return Completable.create {
            // The view becomes GONE only after the fade ends, so it keeps its layout space while
            // it fades.
            view.animate().alpha(alphaInvisible).setDuration(animationDuration).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    view.visibility = View.GONE
                    it.onComplete()
                }
            })
        }
    }

    fun viewGoneToVisibleAnimation(view: View, animationDuration: Long): Completable {
        // This runs at call time, before any subscription, so the view is already transparent when
        // it is made visible.
        view.alpha = alphaInvisible
        return Completable.create {
            // Shown from the start, so the fade-in can be seen.
            view.visibility = View.VISIBLE
            view.animate().alpha(alphaVisible).setDuration(animationDuration).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    view.visibility = View.VISIBLE
                    it.onComplete()
                }
            })
        }
    }
}
