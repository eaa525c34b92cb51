/*
 * Click callbacks, one per card menu action, for an implementer to handle.
 */
package org.elrofen.tycmemberapp.fragments.card.helper

interface CardPopupMenuInterface {
    fun changeCardOnClick()
    fun removeCardOnClick()
    fun toggleCardCredentialsOnClick()
    fun cancelOnClick()
}
