package com.welvetro.mindor.common

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/** The call form `sub(observable, consumer, error)` of [Observable.sub]. */
fun <T> sub(
    observable: Observable<T>,
    consumer: Consumer<in T>,
    error: Consumer<in Throwable> = OnErrorMissingConsumer()
): Disposable = observable.sub(consumer, error)
