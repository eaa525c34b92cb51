/*
 * Demo screen that tells its view model it is ready, then shows the text, adds ExampleFragment
 * with a localized test message, and observes the view model's user data.
 */
package org.elrofen.tycmemberapp.activities

import androidx.lifecycle.Observer
import org.koin.android.viewmodel.ext.android.viewModelByClass
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.ExampleFragment
import org.elrofen.tycmemberapp.models.ExampleUserModel
import org.elrofen.tycmemberapp.viewmodels.ExampleActivityViewModel

class ExampleActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_example
    }

    override fun getFragmentContainerId(): Int {
        return R.id.fragment_container_home
    }

    /**
     * The view model is resolved through Koin by class and created lazily on first access.
     */
    private val exampleActivityViewModel: ExampleActivityViewModel by viewModelByClass(ExampleActivityViewModel::class)
    override fun onActivityReady() {
        exampleActivityViewModel.onViewReady()
        initView()
    }

    private fun initView() {
        showText()
        showExampleFragment()
        initViewModelDataObservable()
    }

    private fun showExampleFragment() {
        val testMessage = getString(R.string.main_activity_test_message)
        // The fragment is added without a back stack entry, so Back does not pop it on its own.
        showFragment(ExampleFragment.newInstance(testMessage), "ExampleFragment_TAG", false)
    }

    private fun initViewModelDataObservable() {
        // The observer is bound to this activity's lifecycle. Each non-null user model calls
        // showText, and null values are ignored.
        exampleActivityViewModel.userDataData.observe(this, Observer<ExampleUserModel> {
            exampleUserModel -> exampleUserModel?.let { userModel ->
                showText()
        } })
    }

    private fun showText() {
    }

}
