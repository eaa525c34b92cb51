// Stands in for EasyValidation's Kotlin extensions (com.wajahatkarim3.easyvalidation.core.view_ktx).
package com.wajahatkarim3.easyvalidation.core.view_ktx

import android.util.Patterns
import android.widget.EditText

fun String.regex(pattern: String): Boolean = Regex(pattern).matches(this)

fun String.onlyNumbers(): Boolean = Regex("[0-9]+").matches(this)

// A plain substring test (indexOf, as a call to contains here would call this function again)
fun String.contains(target: String): Boolean = indexOf(target) >= 0

fun EditText.validEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(text.toString()).matches()

fun EditText.nonEmpty(): Boolean = text.toString().isNotEmpty()
