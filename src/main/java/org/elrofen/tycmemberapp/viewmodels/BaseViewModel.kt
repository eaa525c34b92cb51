/*
 * Base for view models that track RxJava subscriptions started through launch and drop them all
 * when the view model is cleared.
 */
package org.elrofen.tycmemberapp.viewmodels

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.elrofen.tycmemberapp.backend.ApiClientInterface

abstract class BaseViewModel(val api: ApiClientInterface) : ViewModel() {

    val disposables = CompositeDisposable()

    fun launch(job: () -> Disposable) {
        disposables.add(job.invoke())
    }

    abstract fun onViewReady()

    @CallSuper
    override fun onCleared() {
        super.onCleared()
        // clear() disposes every added subscription but keeps the container usable.
        disposables.clear()
    }
}
