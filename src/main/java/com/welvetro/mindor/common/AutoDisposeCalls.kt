package com.welvetro.mindor.common

import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/** Plain-call forms of the autoDispose and sub extensions. */
fun <T> autoDispose(observable: Observable<T>, lifecycleOwner: LifecycleOwner): ObservableSubscribeProxy<T> =
    observable.autoDispose(lifecycleOwner)

fun <T> sub(
    proxy: ObservableSubscribeProxy<T>,
    consumer: Consumer<in T>,
    error: Consumer<in Throwable> = OnErrorMissingConsumer()
): Disposable = proxy.sub(consumer, error)

fun <T> sub(
    observable: Observable<T>,
    consumer: Consumer<in T>,
    error: Consumer<in Throwable> = OnErrorMissingConsumer()
): Disposable = observable.sub(consumer, error)
