/*
 * A Consumer of Any that ignores each value; since Consumer is contravariant, it fits Consumer<in
 * Disposable> as the default onSubscribe.
 */
package com.welvetro.mindor.common

import io.reactivex.functions.Consumer

class EmptyConsumer : Consumer<Any> {
    override fun accept(v: Any) {
    }
}
