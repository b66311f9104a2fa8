/*
 * Lazily created process-wide TaskExecutor that forwards disk-IO work, main-thread posts and
 * main-thread checks to a delegate, set at construction to a DefaultTaskExecutor. The two static
 * Executor wrappers fetch the singleton on every execute call, so they route through whatever
 * delegate it holds at that moment.
 */
package app.task;

import android.arch.core.executor.DefaultTaskExecutor;
import android.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

/**
 * Singleton {@link TaskExecutor} that forwards all work to a delegate executor.
 */
public class ArchTaskExecutor extends TaskExecutor {
    private TaskExecutor delegate;
    private TaskExecutor defaultTaskExecutor;

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed
     * instance; the second check inside the lock stops two threads that both saw null from each
     * creating one.
     */
    private static volatile ArchTaskExecutor instance;

    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            ArchTaskExecutor.getInstance().postToMainThread(command);
        }
    };

    private static final Executor ioThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            ArchTaskExecutor.getInstance().executeOnDiskIO(command);
        }
    };

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton ArchTaskExecutor.
     */
    public static ArchTaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (instance == null) {
                instance = new ArchTaskExecutor();
            }
        }
        return instance;
    }

    private ArchTaskExecutor() {
        defaultTaskExecutor = new DefaultTaskExecutor();
        delegate = defaultTaskExecutor;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }
}
