package com.gartenex.dinsowmini.lib.utils

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Lets Java code call a Kotlin suspend function: the outcome arrives in resume or
 * resumeWithException, on whatever thread the function finishes. With the default empty context
 * the function brings its own dispatchers.
 */
abstract class Continuation<in T> : kotlin.coroutines.Continuation<T> {
    abstract fun resume(value: T)

    abstract fun resumeWithException(exception: Throwable)

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<T>) {
        result.fold({ resume(it) }, { resumeWithException(it) })
    }
}
