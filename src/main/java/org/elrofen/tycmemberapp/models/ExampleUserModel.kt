/*
 * Plain data holder without serialization annotations; Gson would match its property names.
 */
package org.elrofen.tycmemberapp.models

data class ExampleUserModel(
    val completed: Boolean,
    val id: Int,
    val title: String,
    val userId: Int,
)
