/*
 * Tests TaskUtils.executeTask. Tasks under one key run one at a time, in submission order, on a
 * thread other than the main looper's. A task that throws gets onError and the queue carries on. A
 * task cancelled while still queued never runs, and another key runs while the first one is busy.
 * Each wait is a CountDownLatch bounded at 5 s.
 */
package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskUtilsTest {

    @Test
    public void tasksUnderOneKeyRunOneAfterAnotherOffTheMainThread() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        // running counts the tasks inside work at once, and each start entry records it after the
        // increment. So "/1" on every entry shows that no two tasks overlapped.
        AtomicInteger running = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(4);
        Thread main = Looper.getMainLooper().getThread();
        for (int i = 0; i < 4; i++) {
            final int n = i;
            TaskUtils.executeTask("queue", new AbstractTask() {
                @Override
                protected void work() {
                    assertNotSame(main, Thread.currentThread());
                    log.add("start" + n + "/" + running.incrementAndGet());
                    if (n == 1) {
                        // Task 1 throws after logging, and its onError undoes the increment and
                        // counts down. The latch of 4 therefore closes after three successes and
                        // one error.
                        throw new IllegalStateException("a failing task does not stop the queue");
                    }
                    // The 30 ms pause keeps each task inside work long enough that an overlapping
                    // start would log "/2".
                    sleep(30);
                    running.decrementAndGet();
                    done.countDown();
                }

                @Override
                protected void onError() {
                    running.decrementAndGet();
                    log.add("error" + n);
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // error1 sits between start1 and start2 here, so task 1's onError ran before task 2
        // started.
        assertEquals(List.of("start0/1", "start1/1", "error1", "start2/1", "start3/1"), log);
    }

    @Test
    public void aCancelledTaskNeverRunsAndOtherKeysRunAlongside() throws Exception {
        CountDownLatch blocker = new CountDownLatch(1);
        CountDownLatch other = new CountDownLatch(1);
        AtomicInteger ran = new AtomicInteger();
        TaskUtils.executeTask("a", new AbstractTask() {
            @Override
            protected void work() {
                try {
                    // The first "a" task can only finish once the "b" task has run. If keys shared
                    // one worker, this wait would time out and fail.
                    assertTrue("another key runs while this one waits", other.await(5, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                blocker.countDown();
            }
        });
        AbstractTask cancelled = new AbstractTask() {
            @Override
            protected void work() {
                ran.incrementAndGet();
            }
        };
        TaskUtils.executeTask("a", cancelled);
        // The cancelled task sits queued behind the blocked "a" task, which cannot finish until
        // "b", submitted after this line, has run. So the cancel always lands before the task
        // could start.
        cancelled.cancel();
        TaskUtils.executeTask("b", new AbstractTask() {
            @Override
            protected void work() {
                other.countDown();
            }
        });
        assertTrue(blocker.await(5, TimeUnit.SECONDS));
        CountDownLatch after = new CountDownLatch(1);
        // A later "a" task still runs, so the queue moves past the cancelled one; then ran must
        // still be 0.
        TaskUtils.executeTask("a", new AbstractTask() {
            @Override
            protected void work() {
                after.countDown();
            }
        });
        assertTrue(after.await(5, TimeUnit.SECONDS));
        assertEquals(0, ran.get());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
