package com.calnoria.olympusgame.loader.asyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs doInBackground off the render thread and then hands its result to onPostExecute on that
 * same background thread. Neither runs on the GL thread, so anything touching textures or actors
 * must be posted with Gdx.app.postRunnable.
 *
 * @param <Params> type of the values passed to execute
 * @param <Result> type doInBackground returns
 */
public abstract class AsyncTask<Params, Result> {

    /**
     * Shared by all tasks. Its threads are daemons, so pending downloads do not keep the process
     * alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The values given to execute, kept for onPostExecute.
     */
    protected Params[] data;

    protected abstract Result doInBackground(Params... params);

    /**
     * Does nothing unless overridden.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Returns at once; the work runs on a pool thread. An exception thrown by either step is
     * printed and ends the task.
     */
    @SafeVarargs
    public final void execute(final Params... params) {
        data = params;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onPostExecute(doInBackground(params));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
