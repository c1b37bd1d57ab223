package com.elrorio.util.task;

/**
 * Thrown to one that waits for a task when the task is canceled.
 */
public class TaskCanceledException extends Exception {
}
