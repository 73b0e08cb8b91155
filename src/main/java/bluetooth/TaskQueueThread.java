/*
 * Runs queued Runnables one at a time on a single background thread, which the first addTask
 * starts. After each task the loop clears ready, and on its next pass it waits up to 500 ms on
 * this object unless onTaskDone notifies it sooner. A task's completion signal therefore releases
 * the next task, and the timeout releases it if no signal comes. quit stops the loop and
 * interrupts the thread. If tasks are pending it clears them, and if the queue is empty it adds a
 * no-op so a blocked take() returns.
 */
package bluetooth;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;

public class TaskQueueThread extends Thread {

    /**
     * Holds at most 16 pending tasks, and ArrayBlockingQueue.add throws IllegalStateException once
     * that limit is reached.
     */
    private final ArrayBlockingQueue<Runnable> tasks = new ArrayBlockingQueue<Runnable>(16);

    private volatile Boolean ready = true;

    private volatile boolean running = false;

    private final String logTag = getClass().getName();

    private static void noOp() {
    }

    public TaskQueueThread() {
        super("SingleRunQueueThread");
    }

    public synchronized void addTask(Runnable runnable) {
        Log.d(logTag, "addTask  threadIsStarted()：" + isRunning());
        tasks.add(runnable);
        // Only the first call starts the thread, because the state is NEW only before start.
        if (getState() == State.NEW) {
            start();
        }
    }

    /**
     * Marks the thread ready and notifies it only when tasks are waiting, which wakes the wait in
     * run so the next task does not sit out the full 500 ms.
     */
    public void onTaskDone() {
        Log.d(logTag, "next：" + Thread.currentThread().getName());
        synchronized (ready) {
            ready = true;
            if (tasks.isEmpty()) {
                return;
            }
        }
        synchronized (this) {
            this.notify();
        }
    }

    public void quit() {
        Log.d(logTag, "quit");
        running = false;
        if (tasks.isEmpty()) {
            // Wake up a blocked take() so the loop can end
            tasks.add(TaskQueueThread::noOp);
        } else {
            tasks.clear();
        }
        interrupt();
    }

    public boolean isRunning() {
        State state = getState();
        Log.d(logTag, "thread state:" + state.name());
        // True only after start and before the run loop has ended.
        return state != State.TERMINATED && state != State.NEW;
    }

    @Override
    public void run() {
        super.run();
        Log.d(logTag, "run1");
        while (running) {
            Log.d(logTag, "run2");
            try {
                if (!ready) {
                    Log.d(logTag, "wait");
                    Object waitFuture = this;
                    synchronized (waitFuture) {
                        wait(500);
                    }
                }
                Log.d(logTag, "run3");
                Runnable task = tasks.take();
                Log.d(logTag, "run4");

                task.run();
                // Makes the next pass wait for onTaskDone. If onTaskDone is never called, the
                // following task starts about 500 ms after this one finishes.
                ready = false;
                Log.d(logTag, Thread.currentThread().getName() + "run5 isReady:" + ready);
                Log.d(logTag, "run6");
            } catch (InterruptedException e) {
                Log.d(logTag, "InterruptedException");
                // An interrupt during the wait or during take ends the loop, because quit sets
                // running to false.
                quit();
            }
        }
        quit();
    }

    @Override
    public synchronized void start() {
        // Set before the thread begins, so run() does not see running == false
        running = true;
        super.start();
        Log.d(logTag, "start");
    }
}
