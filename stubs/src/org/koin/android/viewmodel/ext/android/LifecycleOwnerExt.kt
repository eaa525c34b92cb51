// Stands in for Koin 1.0's by viewModel() / viewModelByClass() (org.koin.android.viewmodel.ext.android):
// androidx's ViewModelProvider keeps the view model, built from its Koin definition, with its owner.
package org.koin.android.viewmodel.ext.android

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass
import org.koin.core.KoinContext

inline fun <reified T : ViewModel> LifecycleOwner.viewModel(
    noinline from: () -> ViewModelStoreOwner = { this as ViewModelStoreOwner }
): Lazy<T> = viewModelByClass(T::class, from)

fun <T : ViewModel> LifecycleOwner.viewModelByClass(
    clazz: KClass<T>,
    from: () -> ViewModelStoreOwner = { this as ViewModelStoreOwner }
): Lazy<T> = lazy {
    ViewModelProvider(from(), object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V = KoinContext.current.get(modelClass)
    }).get(clazz.java)
}
