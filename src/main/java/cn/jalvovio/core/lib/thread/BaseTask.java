package cn.jalvovio.core.lib.thread;

/**
 * A unit of work for the SDK's thread pools.
 */
public abstract class BaseTask implements Runnable {
}
