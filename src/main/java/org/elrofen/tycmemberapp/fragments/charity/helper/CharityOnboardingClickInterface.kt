/*
 * Declares two click callbacks, continue and register, that an implementing class supplies.
 */
package org.elrofen.tycmemberapp.fragments.charity.helper

interface CharityOnboardingClickInterface {
    fun continueButtonOnClick()
    fun registerButtonOnClick()
}
