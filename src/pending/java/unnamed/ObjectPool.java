/*
 * Reuses Poolable objects through a queue: obtain takes a queued one or calls the subclass's
 * create when the queue is empty. recycle drops the object once 20 are already held.
 */
package unnamed;

import java.util.Queue;

public abstract class ObjectPool {

    public final Queue pool = ObjectsUtil.createQueue(20);

    public ObjectPool() {
    }

    public Poolable obtain() {

        Poolable poolable = (Poolable) this.pool.poll();
        if (poolable == null) {

            poolable = create();
        }
        return poolable;
    }

    public void recycle(Poolable poolable) {

        if (this.pool.size() < 20) {

            this.pool.offer(poolable);
        }
    }

    public abstract Poolable create();
}
