/*
 * Stand-in for Google Play services' Task, which no registry serves: the outcome of a job that runs
 * elsewhere.
 */
package com.google.android.gms.tasks;

public abstract class Task {
    /** Whether the task succeeded. */
    public abstract boolean f();

    /** The exception the task failed with, or null. */
    public abstract Exception c();

    /** The task's result. */
    public abstract Object d();
}
