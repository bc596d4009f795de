/*
 * An Action whose run does nothing, used as the default onComplete by both sub overloads.
 */
package com.welvetro.mindor.common

import io.reactivex.functions.Action

class EmptyAction : Action {
    override fun run() {
    }
}
