package unnamed

import kotlin.coroutines.jvm.internal.BaseContinuationImpl

object CoroutineStackTraces {
    val artificialFrame = dg().a()

    val recoveryClassName = runCatching {
        CoroutineStackTraces::class.java.canonicalName
    }.getOrDefault("kotlinx.coroutines.internal.StackTraceRecoveryKt")

    val baseContinuationName = runCatching {
        BaseContinuationImpl::class.java.canonicalName
    }.getOrDefault("kotlin.coroutines.jvm.internal.BaseContinuationImpl")

    fun passThrough(e: Throwable): Throwable = e
}
