/*
 * Buffers items from onNext in a synchronized Vector. Each deliverValue call maps the whole buffer
 * through computeValue and hands the results to deliver as one list. Subclasses supply both the
 * mapping and the delivery, and consume does nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BatchProcessor extends ExecutorSubscriber {
    
    public final List items = new Vector(64);

    public BatchProcessor(ExecutorService executorService) {
        this(executorService, false);
    }

    public BatchProcessor(ExecutorService executorService, boolean z) {
        super(executorService, z);
    }

    @Override
    public abstract Object computeValue(Object obj);

    @Override
    public void consume(Object obj) {
    }

    public abstract void deliver(List list);

    @Override
    public void deliverValue() {
        try {
            List arrayList;
            // Holding the Vector's own lock blocks onNext between the copy and the clear, so no
            // item is lost. Nulls are left out, and so is any item whose mapping throws; each such
            // failure is logged.
            synchronized (this.items) {
                int size = this.items.size();
                arrayList = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    try {
                        Object computeValue = computeValue(this.items.get(i));
                        if (computeValue != null) {
                            arrayList.add(computeValue);
                        }
                    } catch (Exception e) {
                        Logger.getGlobal().log(Level.WARNING, e.toString());
                    }
                }
                this.items.clear();
            }
            // Runs after the lock is released, so slow delivery does not block producers; an empty
            // buffer still delivers an empty list.
            deliver(arrayList);
        } catch (Exception e2) {
            Logger.getGlobal().log(Level.WARNING, e2.toString());
        }
    }

    @Override
    public void onNext(Object obj) {
        this.items.add(obj);
    }
}
