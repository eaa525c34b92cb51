/*
 * Declares the callbacks through which fragments ask their host to open, replace or pop fragments,
 * set the top bar caption and back button, and react to card removal, permission and login events.
 */
package org.elrofen.tycmemberapp.activities.home

import org.elrofen.tycmemberapp.fragments.BaseFragment

interface FragmentCommunicationInterface {
    fun openNewFragment(fragment: BaseFragment, tag: String, shouldAddToBackstack: Boolean)
    fun replaceCurrentFragment(fragment: BaseFragment, tag: String, shouldAddToBackstack: Boolean)
    fun openNewFragmentWithCustomAnimation(fragment: BaseFragment, tag: String, shouldAddToBackstack: Boolean)
    fun setTopbarCaption(title: String)
    fun setTopbarBackButtonVisibility(isVisible: Boolean)
    fun backToBasicFragment()
    fun backToPreviousFragment()
    fun cardSuccesfullyRemoved()
    fun askForPermissions()
    fun openCardViewAfterLoginSuccess()

}
