/*
 * A stateless singleton usable wherever a (String) -> Unit is expected; invoking it has no effect.
 */
package com.welvetro.mindor.business.main

internal object AddTagCallback : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
