/*
 * Builds the networking stack as Koin singletons: one OkHttpClient with the auth interceptor,
 * basic logging and 60-second timeouts, a Retrofit ApiService on top of that client, and an
 * ApiClient built from injected dependencies. The client needs a DataManager from elsewhere in the
 * graph, and ApiService's `get()` resolves the client singleton, so the three modules are grouped
 * in cashbackApi to load together.
 */
package org.elrofen.tycmemberapp.modules

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.dsl.module.module
import org.elrofen.tycmemberapp.backend.ApiClient
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.backend.ApiService
import org.elrofen.tycmemberapp.managers.DataManager

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

fun createOkHttpClient(dataManager: DataManager): OkHttpClient {
    val httpLoggingInterceptor = HttpLoggingInterceptor()
    httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

    // AuthInterceptor is added first, so the logging interceptor sees each call it passes on,
    // including the refresh request and the retried call, each with headers already attached.
    return OkHttpClient
            .Builder()
            .addInterceptor(AuthInterceptor(dataManager))
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)
            .build()
}

private inline fun <reified T> createWebService(okHttpClient: OkHttpClient, url: String): T {
    val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    return retrofit.create(T::class.java)
}

val okHttpClientModule = module {

    single { createOkHttpClient(get()) }

}

val apiServiceModule = module {

    single {
        Retrofit.Builder()
                .baseUrl(System.getProperty("api.baseUrl", "https://api.members.example/api/"))
                .client(get())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
    }

}

val apiClientModule = module {

    single {
        // Both constructor arguments are resolved by Koin, and the cast registers the definition
        // under ApiClientInterface, so consumers must inject the interface type.
        ApiClient(get(), get()) as ApiClientInterface
    }

}

val cashbackApi = listOf(
        okHttpClientModule,
        apiServiceModule,
        apiClientModule
)
