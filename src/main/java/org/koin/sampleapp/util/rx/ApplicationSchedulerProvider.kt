/*
 * Maps the three scheduler roles to RxJava's shared io and computation schedulers and to the
 * Android main-thread scheduler for ui work.
 */
package org.koin.sampleapp.util.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApplicationSchedulerProvider : SchedulerProvider {
    override fun io(): Scheduler {
        return Schedulers.io()
    }
    override fun ui(): Scheduler {
        return AndroidSchedulers.mainThread()
    }
    override fun computation(): Scheduler {
        return Schedulers.computation()
    }
}
