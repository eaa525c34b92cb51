package org.elrofen.tycmemberapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import org.elrofen.tycmemberapp.activities.home.FragmentCommunicationInterface
import org.elrofen.tycmemberapp.utils.ext.hideKeyboard
import org.elrofen.tycmemberapp.utils.ext.showKeyboard

/**
 *
 * Base class for fragments.
 *
 */
abstract class BaseFragment : Fragment() {

    protected abstract fun getLayout(): Int
    protected abstract fun onFragmentReady()

    /**
     * The host's callbacks, set before the fragment is shown; null when no host set it. The JVM
     * names keep the property apart from the get/set functions below, which callers use too.
     */
    @get:JvmName("fragmentCommunicationInterface")
    @set:JvmName("fragmentCommunicationInterface")
    var fragmentCommunicationInterface: FragmentCommunicationInterface? = null

    /**
     * Subscriptions that end with the fragment.
     */
    val compositeDisposable = CompositeDisposable()

    fun getFragmentCommunicationInterface() = fragmentCommunicationInterface

    fun setFragmentCommunicationInterface(fragmentCommunicationInterface: FragmentCommunicationInterface?) {
        this.fragmentCommunicationInterface = fragmentCommunicationInterface
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view exists from here on, so subclasses can already find their views.
        onFragmentReady()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    fun hideKeyboard(view: View) {
        view.hideKeyboard()
    }

    fun showKeyboard(view: View) {
        view.showKeyboard()
    }
}
