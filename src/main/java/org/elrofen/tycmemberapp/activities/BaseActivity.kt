/*
 * Gives activities a shared skeleton: subclasses supply a layout, a fragment container id and a
 * ready hook, and onCreate calls them in that order after the content view is set. The helpers
 * start other activities with optional extras, and add or replace fragments in the subclass's
 * container. Each fragment helper commits with state loss allowed.
 */
package org.elrofen.tycmemberapp.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.elrofen.tycmemberapp.fragments.BaseFragment

/**
 *
 * Base class for activities.
 *
 */
abstract class BaseActivity : AppCompatActivity() {

    protected abstract fun getLayout():Int
    protected abstract fun getFragmentContainerId(): Int
    protected abstract fun onActivityReady()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before onActivityReady, so the subclass can find its views and its
        // fragment container inside that hook.
        setContentView(getLayout())
        onActivityReady()
    }

    fun runActivity(className: Class<*>,bundle: Bundle?){
        val intent = Intent(this,className)
        // A null bundle starts the activity with no extras.
        bundle?.let {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    fun runActivityWithFinish(className: Class<*>, bundle: Bundle?){
        runActivity(className, bundle)
        // This activity is finished right after the launch is requested, so Back from the new
        // screen does not return here.
        finish()
    }

    fun showFragment(fragment: BaseFragment, tag: String, shouldAddToBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // add places the fragment on top of whatever the container already holds. replaceFragment
        // removes those fragments first.
        fragmentTransaction.add(getFragmentContainerId(), fragment, tag)
        if (shouldAddToBackStack) {
            fragmentTransaction.addToBackStack(null)
        }
        // The transaction still runs after the activity state has been saved, but the change may
        // not survive if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    fun replaceFragment(fragment: BaseFragment, tag: String, shouldAddToBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(getFragmentContainerId(), fragment, tag)
        if (shouldAddToBackStack) {
            fragmentTransaction.addToBackStack(null)
        }
        fragmentTransaction.commitAllowingStateLoss()
    }

    fun showFragmentWithAnimation(fragment: BaseFragment, tag: String, enterAnim: Int, exitAnim: Int, shouldAddToBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The same pair is also used for the pop animations, so going back plays enterAnim and
        // exitAnim as well.
        fragmentTransaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim)
        fragmentTransaction.add(getFragmentContainerId(), fragment, tag)
        if (shouldAddToBackStack) {
            fragmentTransaction.addToBackStack(null)
        }
        fragmentTransaction.commitAllowingStateLoss()
    }

}
