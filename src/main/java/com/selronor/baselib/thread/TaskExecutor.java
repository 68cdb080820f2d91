package com.selronor.baselib.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selronor.baselib.handler.MessageHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs small tasks (cache reads and writes) off the main thread.
 */
public class TaskExecutor {
    /** The {@code what} of the message a callback gets once its task has run. */
    public static final int MSG_TASK_DONE = -1;

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs the task, then hands the callback a {@link #MSG_TASK_DONE} message on the main thread.
     */
    public void execute(Runnable task, MessageHandler.Callback callback) {
        executor.execute(() -> {
            task.run();
            mainHandler.post(() -> callback.handleMessage(Message.obtain(null, MSG_TASK_DONE)));
        });
    }
}
