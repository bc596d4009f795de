package com.braderio.base.network;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Wraps one network call: the request runs on the io scheduler and its result arrives on the main
 * thread.
 */
public abstract class NetworkBoundResource<T> {

    protected abstract Observable<T> createCall();

    public Observable<T> getAsObservable() {
        // Each call creates a new request. subscribeOn puts the subscription, and so the call, on
        // io.
        return createCall().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
