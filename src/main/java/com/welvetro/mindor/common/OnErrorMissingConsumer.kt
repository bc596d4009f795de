/*
 * A Throwable consumer with an empty body, used as sub's default onError, so any error that
 * reaches it is dropped.
 */
package com.welvetro.mindor.common

import io.reactivex.functions.Consumer

class OnErrorMissingConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
    }
}
