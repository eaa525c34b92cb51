/*
 * Names the three schedulers Rx code needs, so each implementation can supply its own.
 */
package org.koin.sampleapp.util.rx

import io.reactivex.Scheduler

interface SchedulerProvider {
    fun io(): Scheduler
    fun ui(): Scheduler
    fun computation(): Scheduler
}
