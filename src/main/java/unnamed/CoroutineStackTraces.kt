/*
 * Holds coroutine stack-trace constants: an artificial boundary frame and two class names, each
 * read by reflection with a literal fallback if the lookup throws; passThrough returns its
 * argument unchanged.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package unnamed

import _COROUTINE.ArtificialStackFrames
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

object CoroutineStackTraces {
    val artificialFrame = ArtificialStackFrames().coroutineBoundary()

    val recoveryClassName = runCatching {
        CoroutineStackTraces::class.java.canonicalName
    }.getOrDefault("kotlinx.coroutines.internal.StackTraceRecoveryKt")

    val baseContinuationName = runCatching {
        BaseContinuationImpl::class.java.canonicalName
    }.getOrDefault("kotlin.coroutines.jvm.internal.BaseContinuationImpl")

    fun passThrough(e: Throwable): Throwable = e
}
