/*
 * Tracks in-flight order and trade requests grouped by a shared timestamp, and queues actions
 * under the same timestamps. addRequest files each request into the RequestGroup for its
 * timestamp, and the remove and take methods drop requests again, deleting a group once it is
 * empty. runOrDefer runs an action at once if any pending request holds an order with the given
 * id; otherwise it queues the action under a timestamp. flushDeferred later hands that queue to a
 * single worker thread once the group has no PLACE_ORDER request with an invalid order id. The
 * methods that touch groups and deferred actions take the one ReentrantLock, and some call each
 * other while holding it.
 */
package com.almevia.swan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldefen.trade.commons.order.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

public class PendingOrdersManager {

    public enum PendingRequestType {
        PLACE_ORDER,
        EDIT_ORDER,
        DELETE_ORDER,

        PLACE_TRADE,
        EDIT_TRADE,
        CLOSE_TRADE,
    }

    /**
     * Only putReference and removeReference use this map; a second put for the same order id
     * replaces the earlier value.
     */
    public final Map<String, String> referenceMap = new HashMap<>();
    /**
     * Keyed by request timestamp. A key is present only while its group holds at least one
     * request, because addRequest never stores an empty group and each removal path calls
     * removeGroupIfEmpty.
     */
    public final Map<Long, RequestGroup> requestGroups = new HashMap<>();

    /**
     * Holds the actions queued by runOrDefer for each timestamp; flushDeferred removes a whole
     * list at once, and clearAll empties the map.
     */
    public final Map<Long, List<DeferredAction>> deferredActions = new HashMap<>();

    // Runs flushed deferred actions outside the locked section
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "Swan-Pending-Actions-Executor");
        }
    });

    /**
     * The lock must be reentrant: runOrDefer calls findOrderById and flushDeferred calls
     * noPendingPlaceOrder while already holding it, so a non-reentrant lock would block the thread
     * on itself.
     */
    public final ReentrantLock lock = new ReentrantLock();

    public void putReference(String orderId, String traderId) {
        referenceMap.put(orderId, traderId);
    }

    public String removeReference(String orderId) {
        return referenceMap.remove(orderId);
    }

    public static class PendingRequest {
        public final Order order;
        public final String id;
        public final long timestamp;
        public final PendingRequestType type;

        public PendingRequest(Order order, String id, long timestamp, PendingRequestType type) {
            this.order = order;
            this.id = id;
            this.timestamp = timestamp;
            this.type = type;
        }

        @Nullable
        public Order getOrder() {
            return order;
        }

        public PendingRequestType getType() {
            return type;
        }
    }

    public static class RequestGroup {

        /**
         * This is the timestamp of the first request. addRequest appends only requests with the
         * same timestamp, so every request in the list shares it.
         */
        public final long key;
        public final List<PendingRequest> requests = new ArrayList<>();

        public RequestGroup(PendingRequest request) {
            key = request.timestamp;
            requests.add(request);
        }
    }

    public static class DeferredAction implements Runnable {

        public final long createdAt = System.currentTimeMillis();

        public final Runnable action;

        public DeferredAction(Runnable action) {
            this.action = action;
        }

        @Override
        public void run() {
            action.run();
        }
    }

    public void addRequest(PendingRequest request) {
        try {
            lock();

            // A request whose id is already in the group is still appended, so the same id can
            // appear twice; removal by id then takes the first match.
            if (!requestGroups.containsKey(request.timestamp)) {
                requestGroups.put(request.timestamp, new RequestGroup(request));
            } else {
                requestGroups.get(request.timestamp).requests.add(request);
            }
        } finally {
            unlock();
        }
    }

    public PendingRequest removeRequest(String id, long timestamp) {
        try {
            lock();

            RequestGroup group = requestGroups.get(timestamp);
            if (group == null) {
                return null;
            }

            Iterator<PendingRequest> it = group.requests.iterator();
            while (it.hasNext()) {
                PendingRequest request = it.next();
                if (request.id.equals(id)) {
                    // Removing through the iterator keeps the loop valid, and the method returns
                    // right after, so the group is checked for emptiness only when something was
                    // removed.
                    it.remove();
                    removeGroupIfEmpty(group);
                    return request;
                }
            }
            return null;
        } finally {
            unlock();
        }
    }

    @Nullable
    public PendingRequest findRequest(String id, long timestamp) {
        if (id == null) {
            return null;
        }

        try {
            lock();

            RequestGroup group = requestGroups.get(timestamp);
            if (group == null) {
                return null;
            }

            for (PendingRequest request : group.requests) {
                if (request.id.equals(id)) {
                    return request;
                }
            }
            return null;
        } finally {
            unlock();
        }
    }

    public boolean noPendingPlaceOrder(long timestamp) {
        try {
            lock();

            RequestGroup group = requestGroups.get(timestamp);
            if (group == null) {
                return true;
            }

            for (PendingRequest request : group.requests) {
                // Only a PLACE_ORDER request whose order is non-null (instanceof is false for
                // null) and whose id fails isValidOrderId blocks. For example, an order with id
                // "-5" makes this return false, while a timestamp with no group returns true.
                if (request.type == PendingRequestType.PLACE_ORDER && request.order instanceof Order && !isValidOrderId(request.order)) {
                    return false;
                }
            }
            return true;
        } finally {
            unlock();
        }
    }

    public boolean removeOrderFromGroup(String orderId, long timestamp) {
        if (orderId == null) {
            return false;
        }

        try {
            lock();

            RequestGroup group = requestGroups.get(timestamp);
            if (group == null) {
                return false;
            }

            Iterator<PendingRequest> it = group.requests.iterator();
            while (it.hasNext()) {
                PendingRequest request = it.next();
                Order order = request.order;
                if (order instanceof Order && order.getOrderID().equals(orderId)) {
                    it.remove();
                    removeGroupIfEmpty(group);
                    return true;
                }
            }
            return false;
        } finally {
            unlock();
        }
    }

    /**
     * The checks run in order, so a null id never reaches isEmpty: null gives false, "" gives
     * false, "-1" gives false and "123" gives true.
     */
    public static boolean isValidOrderId(Order order) {
        return order.getOrderID() != null && !order.getOrderID().isEmpty() && !order.getOrderID().startsWith("-");
    }

    @Nullable
    public PendingRequest takeOrderFromGroup(String orderId, long timestamp) {
        try {
            lock();

            RequestGroup group = requestGroups.get(timestamp);
            if (group == null) {
                return null;
            }

            Iterator<PendingRequest> it = group.requests.iterator();
            while (it.hasNext()) {
                PendingRequest request = it.next();
                Order order = request.getOrder();
                // A null orderId never matches, because equals(null) is false, so the method then
                // returns null.
                if (order instanceof Order && order.getOrderID() != null && order.getOrderID().equals(orderId)) {
                    it.remove();
                    removeGroupIfEmpty(group);
                    return request;
                }
            }
            return null;
        } finally {
            unlock();
        }
    }

    public boolean removeOrder(Order order) {
        if (order == null) {
            return false;
        }

        try {
            lock();

            // Matches by Order.equals, visiting groups in HashMap order and stopping at the first
            // hit.
            for (RequestGroup group : requestGroups.values()) {
                Iterator<PendingRequest> it = group.requests.iterator();
                while (it.hasNext()) {
                    PendingRequest pendingRequest = it.next();
                    if (pendingRequest.order instanceof Order && pendingRequest.order.equals(order)) {
                        // Removing from the list directly, not through the iterator, works only
                        // because the method returns at once; continuing either loop after this,
                        // or after removeGroupIfEmpty changes requestGroups, would throw
                        // ConcurrentModificationException.
                        group.requests.remove(pendingRequest);
                        removeGroupIfEmpty(group);
                        return true;
                    }
                }
            }
            return false;
        } finally {
            unlock();
        }
    }

    @Nullable
    public Order findMatchingOrder(@Nullable Order order) {
        if (order == null) {
            return null;
        }

        try {
            lock();

            // Groups are visited in HashMap order, which is unspecified, so when several pending
            // orders match, which one is returned is not fixed.
            for (RequestGroup group : requestGroups.values()) {
                for (PendingRequest pendingRequest : group.requests) {
                    if (pendingRequest.order instanceof Order && SwanTrading.isSameOrder(pendingRequest.order, order)) {
                        return pendingRequest.order;
                    }
                }
            }
        } finally {
            unlock();
        }
        return null;
    }

    @Nullable
    public Order findOrderById(String orderId) {
        if (orderId == null) {
            return null;
        }

        try {
            lock();

            for (RequestGroup group : requestGroups.values()) {
                for (PendingRequest pendingRequest : group.requests) {
                    if (pendingRequest.order instanceof Order) {
                        Order order = pendingRequest.order;
                        // Calling equals on the non-null orderId means requests whose order has a
                        // null id are skipped instead of failing.
                        if (orderId.equals(order.getOrderID())) {
                            return order;
                        }
                    }
                }
            }
        } finally {
            unlock();
        }
        return null;
    }

    @Nullable
    public PendingRequest removeRequestById(String requestId) {
        if (requestId == null) {
            return null;
        }

        try {
            lock();

            for (RequestGroup group : requestGroups.values()) {
                Iterator<PendingRequest> it = group.requests.iterator();
                while (it.hasNext()) {
                    PendingRequest request = it.next();
                    if (request.id.equals(requestId)) {
                        group.requests.remove(request);
                        removeGroupIfEmpty(group);
                        return request;
                    }
                }
            }
            return null;
        } finally {
            unlock();
        }
    }

    /**
     * Run the given action immediately if a pending order with the given id exists, or defer it until the request group is flushed.
     * @param orderId An order id to check for.
     * @param timestamp Timestamp of the request group.
     * @param action The action to run or defer.
     */
    public void runOrDefer(String orderId, long timestamp, Runnable action) {
        boolean found = false;
        try {
            lock();

            // findOrderById searches every group, not only the one for this timestamp, and takes
            // the lock again on the same thread.
            found = findOrderById(orderId) != null;
            if (!found) {
                List<DeferredAction> list = deferredActions.get(timestamp);
                // The list for a timestamp is created on first use; later actions are appended in
                // call order.
                if (list == null) {
                    list = new ArrayList<>();
                    deferredActions.put(timestamp, list);
                }
                list.add(new DeferredAction(action));
            }
        } finally {
            unlock();
        }
        // The immediate run happens after unlock on the caller's thread, so other threads are not
        // kept waiting on the lock while the action runs.
        if (found) {
            action.run();
        }
    }

    /**
     * Flush deferred actions for the given request group.
     * Does nothing if there is a pending place order without a valid order id in this group.
     * @param orderId An order id for which the processing is done.
     * @param timestamp Timestamp of the request group.
     */
    public void flushDeferred(String orderId, long timestamp) {
        try {
            lock();

            // While the group still has a PLACE_ORDER with an invalid id, the queued actions stay
            // for a later call. Once the group is gone or every such id is valid, the list is
            // removed, so each action is submitted only once.
            if (noPendingPlaceOrder(timestamp)) {
                List<DeferredAction> list = deferredActions.remove(timestamp);
                if (list != null) {
                    for (DeferredAction action : list) {
                        // The single worker thread runs submitted actions one at a time in
                        // submission order, so actions for one timestamp run in the order
                        // runOrDefer queued them.
                        executor.execute(action);
                    }
                }
            }
        } finally {
            unlock();
        }
    }

    public void clearAll() {
        try {
            lock();
            // shutdownNow interrupts a running action and discards those not yet started, and the
            // executor is never recreated; after this, any flush that submits an action is
            // rejected by the executor.
            executor.shutdownNow();
            deferredActions.clear();
            requestGroups.clear();
        } finally {
            unlock();
        }
    }

    /**
     * Takes no lock itself; the callers in this class invoke it while holding lock, and any other
     * caller must do the same.
     */
    public final void removeGroupIfEmpty(RequestGroup group) {
        if (group.requests.isEmpty()) {
            requestGroups.remove(group.key);
        }
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

}
