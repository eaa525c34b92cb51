/*
 * Holds a fixed string and exposes it unchanged as the title.
 */
package org.elrofen.tycmemberapp.viewmodels

import androidx.lifecycle.ViewModel

class ExampleViewModel(val text: String) : ViewModel() {
    val title: String
        get() {
            return text
        }
}
