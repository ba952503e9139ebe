package com.pelrero.homenetwork.tasks;

/**
 * Interface for asynchronous tasks. The interface is used to inform owner of task when different
 * events occur.
 * @param <T>
 *     The type of the result returned from the calling method.
 */
public interface TaskListener<T> {
    /**
     * Called on the main thread before the background work starts.
     */
    public void beforeTask();
    /**
     * object is never null, because a null result goes to onTaskError instead.
     */
    public void onTaskSuccess(T object);
    /**
     * errorCode is one of the ERROR_ constants defined in BaseTask.
     */
    public void onTaskError(Exception e, int errorCode);
}
