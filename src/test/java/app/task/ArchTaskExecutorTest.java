/*
 * Checks that the shared executor runs disk work on a thread other than the caller's and only
 * queues posts to the main thread. The latch gives the background runnable five seconds to record
 * its thread. The posted runnable must not run before the main looper is idled and must run after
 * it.
 */
package app.task;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchTaskExecutorTest {

    @Test
    public void runsOnDiskIoAndPostsToTheMainThread() throws Exception {
        ArchTaskExecutor executor = ArchTaskExecutor.getInstance();
        assertTrue(executor.isMainThread());
        Thread[] io = new Thread[1];
        CountDownLatch done = new CountDownLatch(1);
        executor.executeOnDiskIO(() -> {
            io[0] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), io[0]);

        boolean[] ran = new boolean[1];
        executor.postToMainThread(() -> ran[0] = true);
        // The post is only queued at this point, and idling the main looper below is what runs it.
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
