/*
 * Keeps one thread reference and starts, replaces or stops it. A thread implementing
 * IContainedThread is started through superStart, any other through Thread.start, and each thread
 * is named after its class. Every method except isRunning locks the container.
 */
package com.pridaria.messaging.util.pdas;

/**
 * Holds a thread and starts or stops it
 */
public class ThreadContainer {

  private Thread mThread ;

  /**
   * Only a live thread is interrupted and dropped, so a finished thread keeps its reference. The
   * interrupt is a request, and stop does not wait for the thread to end.
   */
  public synchronized void stop(){
    if (mThread != null){
      if (mThread.isAlive()) {
        mThread.interrupt();
        Thread.yield();
        mThread = null;
      }
    }
  }

  public synchronized Thread getThread(){
    return mThread ;
  }

  /**
   * Copies the field once so the null check and isAlive test the same thread without taking the
   * lock.
   */
  public boolean isRunning(){
    Thread thread = mThread ;
    return thread != null && thread.isAlive() ;
  }

  public ThreadContainer(){
    super() ;
  }

  /**
   * Stores and names the thread but does not start it.
   */
  public ThreadContainer(Thread thread){
    mThread = thread ;
    mThread.setName(mThread.getClass().getName()) ;
  }

  public synchronized void setThread(Thread mThread) {
    this.mThread = mThread;
    this.mThread.setName(this.mThread.getClass().getName());
  }

  public synchronized void start(Thread thread){
    this.mThread = thread ;
    mThread.setName(this.mThread.getClass().getName()) ;
    if(this.mThread instanceof IContainedThread){
      ((IContainedThread)this.mThread).superStart() ;
    }
    else{
      this.mThread.start();
    }
  }
  /**
   * Does nothing when no thread has been set.
   */
  public synchronized void start(){
      if(this.mThread != null){
          if(this.mThread instanceof IContainedThread){
              ((IContainedThread)this.mThread).superStart() ;
          }
          else{
              this.mThread.start();
          }
      }
  }

  /**
   * The thread name comes from the Runnable's class, not from Thread.
   */
  public synchronized void start(Runnable runnable) {
    mThread = new Thread(runnable);
    mThread.setName(runnable.getClass().getName());
    mThread.start();
  }
}
