/*
 * Disables a view, runs the action, then re-enables the view after a 500 ms delay.
 */
package org.elrofen.tycmemberapp.utils.ext

import android.view.View

class ClickHandler {

    companion object {
        const val clickDelay = 500 // ms
        fun onSingleClick(view: View, fn: () -> Unit) {
            view.isEnabled = false
            fn()
            view.postDelayed({
                view.isEnabled = true
            }, clickDelay.toLong())
        }
    }
}
