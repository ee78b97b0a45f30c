package cn.jalvovio.core.lib.task;

/**
 * The pool task as the requests know it, with the number of tries left.
 */
public abstract class BaseTask extends cn.jalvovio.core.lib.thread.BaseTask {
    protected int retryTimes;
}
