/*
 * Extensions for RxJava observables: autoDispose ties a subscription to a LifecycleOwner, and the
 * two sub overloads subscribe with default no-op callbacks so that only onNext has to be given.
 */
package com.welvetro.mindor.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

var dis: Disposable? = null

/**
 * Wraps the observable through as() with an AutoDispose scope built from the owner's lifecycle, so
 * a subscription made on the returned proxy is disposed at ON_DESTROY.
 */
@CheckReturnValue
fun <T> Observable<T>.autoDispose(lifecycleOwner: LifecycleOwner): ObservableSubscribeProxy<T> =
    this.`as`(
        AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)
        )
    )

/**
 * Passes all four callbacks straight to subscribe; when only onNext is given, completion and the
 * subscribe notice are ignored and errors go to a consumer with an empty body.
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
fun <T> Observable<T>.sub(
    onNext: Consumer<in T>,
    onError: Consumer<in Throwable> = OnErrorMissingConsumer(),
    onComplete: Action = EmptyAction(),
    onSubscribe: Consumer<in Disposable> = EmptyConsumer()
): Disposable = this.subscribe(onNext, onError, onComplete, onSubscribe)

/**
 * Same defaults for a lifecycle-bound proxy, so the Disposable returned here is also disposed at
 * the owner's ON_DESTROY.
 */
fun <T> ObservableSubscribeProxy<T>.sub(
    onNext: Consumer<in T>,
    onError: Consumer<in Throwable> = OnErrorMissingConsumer(),
    onComplete: Action = EmptyAction(),
    onSubscribe: Consumer<in Disposable> = EmptyConsumer()
): Disposable = this.subscribe(onNext, onError, onComplete, onSubscribe)
