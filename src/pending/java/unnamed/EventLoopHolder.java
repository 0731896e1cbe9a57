/*
 * Keeps one EventLoop per thread in a static ThreadLocal. getEventLoop can return null;
 * getOrCreateEventLoop creates a loop with CurrentThreadScheduler.create on first use and stores
 * it for that thread. Because the state is static, every instance, including INSTANCE, sees the
 * same per-thread slot.
 */
package unnamed;

/**
 * Event loop for current thread.
 */
public final class EventLoopHolder {

     public static final EventLoopHolder INSTANCE = new EventLoopHolder();
     public static final ThreadLocal eventLoop = ThreadLocalFactory.newThreadLocal(new BracketedText("ThreadLocalEventLoop"));

     public final EventLoop getEventLoop() {
         return (EventLoop)eventLoop.get();
     }

     public final EventLoop getOrCreateEventLoop() {
         ThreadLocal threadLocal = eventLoop;
         EventLoop answer = (EventLoop) threadLocal.get();
         // Only the first call on a thread, or the first after clearEventLoop, creates a loop;
         // later calls return the stored one.
         if (answer == null) {
             answer = CurrentThreadScheduler.create();
             threadLocal.set(answer);
         }

         return answer;
     }

     public final void clearEventLoop() {
         eventLoop.set(null);
     }

     public final void setEventLoop(EventLoop value) {
         eventLoop.set(value);
     }

}
