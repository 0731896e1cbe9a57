package com.pridaria.messaging.util.pdas;

/**
 * Threads implementing this interface are started by ThreadContainer through
 * superStart() instead of start()
 */
public interface IContainedThread {
  /**
   * ThreadContainer calls this in place of Thread.start() for threads that implement this
   * interface.
   */
  public void superStart();
}
