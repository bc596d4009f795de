package com.welvetro.mindor.common

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Call form of [Observable.sub] the view models use: subscribes [observable] with the given handlers.
 */
fun <T> sub(observable: Observable<T>, consumer: Consumer<in T>, error: Consumer<in Throwable>): Disposable =
    observable.sub(consumer, error)
