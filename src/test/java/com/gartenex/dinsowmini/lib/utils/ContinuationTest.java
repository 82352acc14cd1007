package com.gartenex.dinsowmini.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/** A Java caller gets a suspend function's value in resume and its failure in resumeWithException. */
public class ContinuationTest {

    private static Object[] callSuspending(boolean fail) throws InterruptedException {
        Object[] outcome = new Object[2];
        Semaphore returned = new Semaphore(0);
        CountDownLatch done = new CountDownLatch(1);
        // The block waits until the call has returned, so the function really suspends (as a
        // network call does) and its outcome comes back through the continuation.
        BuildersKt.withContext(Dispatchers.getIO(), (scope, cont) -> {
            returned.acquireUninterruptibly();
            if (fail) throw new IllegalStateException("logon gone");
            return "ok";
        }, new Continuation<String>() {
            @Override public void resume(String value) { outcome[0] = value; done.countDown(); }
            @Override public void resumeWithException(Throwable t) { outcome[1] = t; done.countDown(); }
        });
        returned.release();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return outcome;
    }

    @Test
    public void valueGoesToResumeAndFailureToResumeWithException() throws InterruptedException {
        assertEquals("ok", callSuspending(false)[0]);

        Throwable failure = (Throwable) callSuspending(true)[1];
        assertTrue(failure instanceof IllegalStateException);
        assertEquals("logon gone", failure.getMessage());
    }
}
