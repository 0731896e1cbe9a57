package com.pridaria.messaging.util.pdas;

/**
 * Used for communication between threads to indicate some event happened. One
 * or more threads wait for the event to occur. As soon as one thread causes
 * the event to happen, it notifies all the other threads about that. Only
 * after notification is sent, the event instance can be reset for the next
 * wait/notify cycle.
 * The sample code is following:
 * thread1 (waits for the event to happen):
 * Event event = new Event();
 * event.waitAll(); // will wait here until event happen
 * System.out.println("Event has happened");
 * thread2 (causes the event to happen):
 * Event event = (Event) thread1.event;  // getter that returns the event instance passed into the thread1 constructor
 * event.setEvent(Event.NOTIFIED);
 * System.out.println("Event has happened");
 *
 */
public class Event {

  /**
   * setEvent accepts any int, so a cause of -1 or -2 cannot be told apart from a timeout or an
   * interrupt.
   */
  public static final int TIMEOUT_EXPIRED = -1;
  public static final int INTERRUPTED     = -2;
  public static final int NOTIFIED        = -3;

  private int mCause ;

  /**
   * Causes the current thread to wait forever. The only way for the thread to
   * continue execution is for notifyAll() method of this class instance to be
   * called somewhere else
   */
  public int waitAll(){
    // The caller must hold this object's monitor, or wait() throws IllegalMonitorStateException.
    // Resetting first means a return without setEvent, including a spurious wake-up, reports
    // TIMEOUT_EXPIRED. A cause set before this call is lost.
    mCause = TIMEOUT_EXPIRED ;
    int ret = 0 ;

    try{
      wait();
      ret = mCause ;
    }
    catch(InterruptedException e){
      // wait() clears the thread's interrupted status when it throws, and it is not restored here.
      ret = INTERRUPTED ;
    }
    return ret ;
  }

  /**
   * Causes the current thread to wait up to the specified amount of time. The
   * only way for the thread to continue execution before that amount of time
   * passes is for notifyAll() method of this class instance to be called
   * somewhere else
   * @param timeout amount of time to wait before getting timed out
   */
  public int waitAll(long timeout){
    // Same rules as waitAll(). The timeout is in milliseconds as for Object.wait. A timeout of 0
    // waits without limit, and a negative value throws IllegalArgumentException.
    mCause = TIMEOUT_EXPIRED ;
    int ret = 0 ;

    try{
      wait(timeout);
      ret = mCause ;
    }
    catch(InterruptedException e){
      ret = INTERRUPTED ;
    }
    return ret ;
  }

  /**
   * A synchronized version of an event. Methods of synchronized events
   * synchronize on the instance of this class, rather then on itself, so that
   * objects that contain this event can synchronize on it.
   * @return an instance of SynchEvent
   */
  public static Event synchronizeEvent(){
    return new SynchEvent();
  }

  /**
   * Sets an event to indicate that it happened and notifies all threads
   * waiting for it about the happened event. This method is called by a
   * thread whose function is to signal or register the event.
   * @param cause indicates a reason of the event.
   */
  public void setEvent(int cause){
    // Requires the monitor, as waitAll does. Every waiter woken by this call reads the same cause.
    mCause = cause ;
    notifyAll();
  }

  /**
   * Event that uses a source event to synchronize its methods on its
   * instance. Source events can be accessed by other objects thus
   * synchronizing with objects that contain this SynchEvent instance
   */
  public static class SynchEvent extends Event {
    /**
     * SynchEvent locks and waits on this inner event, so its callers need not hold any lock
     * themselves.
     */
    private final Event mSourceEvent = new Event() ;

    public int waitAll(){
      synchronized (mSourceEvent){
        return mSourceEvent.waitAll() ;
      }
    }

    public int waitAll(long timeout){
      synchronized (mSourceEvent){
        return mSourceEvent.waitAll(timeout) ;
      }
    }

    public void setEvent(int cause){
      synchronized (mSourceEvent){
        mSourceEvent.setEvent(cause);
      }
    }
  }
}
