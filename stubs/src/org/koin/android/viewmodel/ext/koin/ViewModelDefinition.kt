// Stands in for Koin 1.0's viewModel { } definition (org.koin.android.viewmodel.ext.koin): a new instance each time.
package org.koin.android.viewmodel.ext.koin

import androidx.lifecycle.ViewModel
import org.koin.dsl.context.ModuleDefinition

inline fun <reified T : ViewModel> ModuleDefinition.viewModel(noinline definition: () -> T) = factory(definition)
