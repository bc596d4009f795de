package com.welvetro.mindor.common

import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

// Plain-call forms of the extensions in AutoDispose.kt, as the view models and screens call them.
fun <T> sub(observable: Observable<T>, consumer: Consumer<in T>, error: Consumer<in Throwable>): Disposable =
    observable.sub(consumer, error)

/**
 * For a proxy from autoDispose, this subscription ends with its owner's lifecycle.
 */
fun <T> sub(proxy: ObservableSubscribeProxy<T>, consumer: Consumer<in T>, error: Consumer<in Throwable>): Disposable =
    proxy.sub(consumer, error)

/**
 * Disposes the subscription when the owner's lifecycle ends; subscribe via the proxy overload of
 * sub.
 */
fun <T> autoDispose(observable: Observable<T>, owner: LifecycleOwner): ObservableSubscribeProxy<T> =
    observable.autoDispose(owner)
