/*
 * Stand-in for Google Play services' Task, with the members the app calls: the outcome of a job
 * that runs elsewhere. The real one comes only as an Android archive, with more abstract members
 * than the app's own PendingTask fills.
 */
package com.google.android.gms.tasks;

public abstract class Task {
    /** Whether the task succeeded. */
    public abstract boolean isSuccessful();

    /** The exception the task failed with, or null. */
    public abstract Exception getException();

    /** The task's result. */
    public abstract Object getResult();
}
