/*
 * Hands one HostPort value from a writer to a waiting reader. setReady(false) arms the slot, offer
 * stores a value and wakes readers, and awaitValue returns the current value at once when ready or
 * after one timed wait.
 */
package unnamed;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncSlot {
    public volatile boolean ready = true;
    public volatile HostPort value = null;

    public boolean isReady() {
        return this.ready;
    }

    // Stores the value, or clears it when the same value is offered again, and wakes waiting readers.
    public void offer(HostPort hostPort) {
        synchronized (this) {
            // Example: holding A, offer(A) leaves null, while offer(B) leaves B.
            if (Objects.equals(hostPort, this.value)) {
                hostPort = null;
            }
            this.value = hostPort;
            this.ready = true;
            notifyAll();
        }
    }

    public void setReady(boolean z) {
        synchronized (this) {
            this.ready = z;
        }
    }

    public HostPort awaitValue(long j) {
        HostPort current;
        synchronized (this) {
            if (!this.ready) {
                try {
                    // Only a single wait is done, so a timeout returns whatever value is stored;
                    // wait(0) blocks until notified.
                    wait(j);
                } catch (InterruptedException e) {
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                    Thread.currentThread().interrupt();
                }
            }
            current = this.value;
        }
        return current;
    }
}
