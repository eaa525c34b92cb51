/*
 * Koin definitions. rxModule binds one shared SchedulerProvider, and viewModelModule builds each
 * screen's view model with constructor arguments resolved by type through get() or
 * androidContext(). cashbackPlusApp lists both so Koin can be started with them together.
 */
package org.elrofen.tycmemberapp.modules

import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.ext.koin.viewModel
import org.koin.dsl.module.module
import org.koin.sampleapp.util.rx.ApplicationSchedulerProvider
import org.koin.sampleapp.util.rx.SchedulerProvider
import org.elrofen.tycmemberapp.viewmodels.ExampleActivityViewModel
import org.elrofen.tycmemberapp.viewmodels.card.CardAddScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.card.CardRegistrationViewModel
import org.elrofen.tycmemberapp.viewmodels.card.CardScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.charity.CharityChooseScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.charity.CharityOnboardingScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.home.HomeScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.merchantDetails.MerchantDetailsScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.profile.ProfileScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.recommendation.NewMerchantRecommendationScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.region.RegionScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.search.SearchScreenViewModel

val rxModule = module {

    // The cast makes Koin register the instance under SchedulerProvider, the type view models ask
    // for, rather than under its class.
    single { ApplicationSchedulerProvider() as SchedulerProvider }

}

val viewModelModule = module {

    // Each get() is resolved from the loaded modules by the parameter's type when the view model
    // is created, so a type with no definition fails there, not at startup.
    viewModel { ExampleActivityViewModel(get()) }
    // androidContext() gives the Context passed when Koin was started with Android support.
    viewModel { HomeScreenViewModel(get(), androidContext(), get(), get()) }
    viewModel { SearchScreenViewModel(get()) }
    viewModel { RegionScreenViewModel(get(), get()) }
    viewModel { MerchantDetailsScreenViewModel(get(), androidContext()) }
    viewModel { CardAddScreenViewModel(get(), get(), get()) }
    viewModel { CardScreenViewModel(get(), get(), get()) }
    viewModel { CardRegistrationViewModel(get(), get()) }
    viewModel { CharityChooseScreenViewModel(get(), get(), androidContext()) }
    viewModel { CharityOnboardingScreenViewModel(get(), get()) }
    viewModel { NewMerchantRecommendationScreenViewModel(get(), get()) }
    viewModel { ProfileScreenViewModel(get(), get(), get(), androidContext()) }

}

val cashbackPlusApp = listOf(
        rxModule,
        viewModelModule
)
