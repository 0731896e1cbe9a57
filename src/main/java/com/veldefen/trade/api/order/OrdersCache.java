/*
 * Keeps in-memory indexes of orders (by client order id, by order id, and by symbol then order id)
 * and of position wrappers (by symbol then track), and keeps each wrapper's related orders in step
 * as orders are added, edited or removed. Mutators are synchronized on the cache instance, and
 * every inner per-symbol map is a synchronized map, so readers that iterate one lock that inner
 * map and copy into a new list. loadPositions replaces the whole position index, while
 * updatePosition applies one PositionEvent and points the event at the cached wrapper instance.
 * getPositionStatus compares an incoming wrapper with the cached one and picks the ADDED, EDITED
 * or CLOSED status that updatePosition later acts on.
 */
package com.veldefen.trade.api.order;

import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.event.PositionStatus;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.IOrdersCache;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The Cache representing the Order state for all Orders. This is a thread safe cache implementation.
 *
 */
public class OrdersCache implements IOrdersCache{
    
    /**
     * clientOrderId to Order mapping.
     */
    private Map <String , Order> clientId2Orders = Collections.synchronizedMap(new HashMap<String,Order>());
    /**
     * Order id to Order mapping.
     */
    private Map <String , Order> id2Orders = Collections.synchronizedMap(new HashMap<String,Order>());
    /**
     * Map representing Orders for each instrument symbol.
     */
    private Map <String , Map<String, Order> > symbol2Orders = Collections.synchronizedMap(new HashMap<String,Map<String, Order>>());
    
    /**
     * Cache of the position wrappers for each symbol of instrument.
     */
    private Map <String , Map<String, PositionWrapper>> symbol2PositionWrappers = Collections.synchronizedMap(new HashMap<String , Map<String, PositionWrapper>>());

    
    
    /**
     * Iterating a Collections.synchronizedMap view needs the map's own lock, hence the block. The
     * result is a snapshot, so later adds or removals are not reflected in it.
     */
    public List<String> getOrdersClientIds() {
        List<String> list = new ArrayList<>();
        // quick clone.
        synchronized (this.clientId2Orders) {
            for(String clientId: this.clientId2Orders.keySet()) {
                list.add(clientId);
            }
        }
        return list;
    }
    
    /**
     * Lists the track of every wrapper cached for the symbol, closed ones included, because
     * updatePosition keeps closed wrappers in the map. An unknown symbol gives an empty list.
     */
    public List<String> getPositionsTracks(final String symbol){
        List<String> result = new ArrayList<>();
        final Map<String, PositionWrapper> positionWrapperBySymbol =  symbol2PositionWrappers.get(symbol);
        if(positionWrapperBySymbol != null){
            synchronized (positionWrapperBySymbol) {
                for(PositionWrapper pw: positionWrapperBySymbol.values()){
                    result.add(pw.getTrack());
                }
            }
        }
        return result;
    }

    /**
     * The inner map is keyed by order id, so the client ids are read from each order rather than
     * from the keys.
     */
    public List<String> getOrdersClientIds(String symbol) {
        List<String> list = new ArrayList<>();
        // quick clone.
        final Map<String, Order> ordersBySymbol = this.symbol2Orders.get(symbol);
        if(ordersBySymbol != null) {
            synchronized (ordersBySymbol) {
                for(Order order: ordersBySymbol.values()) {
                    list.add(order.getClientOrderID());
                }
            }
        }
        return list;
    }
    
    /**
     * A null side selects every wrapper. Otherwise the comparison is side.equals(direction), so a
     * wrapper with a null direction is only returned when side is null.
     */
    public List<String> getPositionsTracks(final String symbol, final OrderSide side){
        List<String> result = new ArrayList<>();
        final Map<String, PositionWrapper> positionWrapperBySymbol =  symbol2PositionWrappers.get(symbol);
        if(positionWrapperBySymbol != null){
            synchronized (positionWrapperBySymbol) {
                for(PositionWrapper pw: positionWrapperBySymbol.values()){
                    if(side == null || side.equals(pw.getDirection())){
                        result.add(pw.getTrack());
                    }                    
                }
            }
        }
        return result;
    }
    
    /**
     * A null track returns all client ids for the symbol. With a non-null track, orders whose
     * track is null are left out.
     */
    public List<String> getOrdersClientIds(final String symbol, final String track) {
        List<String> list = new ArrayList<>();
        // quick clone.
        final Map<String, Order> ordersBySymbol = this.symbol2Orders.get(symbol);
        if(ordersBySymbol != null) {
            synchronized (ordersBySymbol) {
                for(Order order: ordersBySymbol.values()) {
                    if(track == null || track.equals(order.getTrack())){
                        list.add(order.getClientOrderID());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same pattern filtered by order side. A null side selects all orders of the symbol.
     */
    public List<String> getOrdersClientIds(final String symbol, OrderSide side) {
        List<String> list = new ArrayList<>();
        // quick clone.
        final Map<String, Order> ordersBySymbol = this.symbol2Orders.get(symbol);
        if(ordersBySymbol != null) {
            synchronized (ordersBySymbol) {
                for(Order order: ordersBySymbol.values()) {
                    if(side == null || side.equals(order.getOrderSide())) {
                        list.add(order.getClientOrderID());
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * Creates an empty cache.
     */
    public OrdersCache() {
    }

    /**
     * Indexes the order in all three maps, and a repeated id overwrites the earlier entry. A
     * positional order is linked to a wrapper only if one is already cached for its symbol and
     * track. Otherwise it stays unlinked, and editOrder is the other place that links it.
     */
    public synchronized void addOrder(final Order order) {
        this.clientId2Orders.put(order.getClientOrderID(), order);
        this.id2Orders.put(order.getOrderID(), order);
        final String symbol = order.getInstrumentInformation().getSymbol();
        Map<String, Order> ordersBySymbol = this.symbol2Orders.get(symbol);
        if(ordersBySymbol == null) {
            // The inner map is created synchronized so that readers outside the instance lock can
            // iterate it under its own lock.
            ordersBySymbol = Collections.synchronizedMap(new HashMap<String,Order>());
            this.symbol2Orders.put(symbol, ordersBySymbol);
        }
        ordersBySymbol.put(order.getOrderID(), order);
        
        // syncronize position wrapper..
        if(order.isRelatedToPosition()){
            final Map<String, PositionWrapper> positionWrappers = symbol2PositionWrappers.get(symbol);
            if(positionWrappers != null){
                final PositionWrapper positionWrapper = positionWrappers.get(order.getTrack());
                if(positionWrapper != null){
                    positionWrapper.addRelatedOrder(order);
                }
            }
        }
    }
    
    /**
     * Drops orders and position wrappers alike.
     */
    public synchronized void clear() {
        this.clearOrdersCache();
        this.symbol2PositionWrappers.clear();
    }

    /**
     * Clears only the order indexes. Cached wrappers and the related orders they hold are left as
     * they are.
     */
    public synchronized void clearOrdersCache() {
        this.clientId2Orders.clear();
        this.id2Orders.clear();
        this.symbol2Orders.clear();
    }

    /**
     * Keeps the order ids as they are and overwrites the stored order. The symbol index entry is
     * removed and put back under the symbol map's lock, so each order id appears once there.
     */
    public synchronized void editOrder(final Order order) {
        this.clientId2Orders.put(order.getClientOrderID(), order);
        this.id2Orders.put(order.getOrderID(), order);
        final String symbol = order.getInstrumentInformation().getSymbol();
        Map<String, Order> ordersBySymbol = this.symbol2Orders.get(symbol);
        // A symbol seen for the first time gets a fresh map, which the put at the end of the
        // method fills.
        if(ordersBySymbol == null) {
            ordersBySymbol = Collections.synchronizedMap(new HashMap<String,Order>());
            this.symbol2Orders.put(symbol, ordersBySymbol);
        }else{
            synchronized (ordersBySymbol) {
                ordersBySymbol.remove(order.getOrderID()); // remove just for sure that we will have single order in positionwrapper.        
                ordersBySymbol.put(order.getOrderID(), order);
            }
        }
        
        // syncronize position wrapper..
        if(order.isRelatedToPosition()){
            final Map<String, PositionWrapper> positionWrappers = symbol2PositionWrappers.get(symbol);
            if(positionWrappers != null){
                final PositionWrapper positionWrapper = positionWrappers.get(order.getTrack());
                // updateRelatedOrdersFrom returning false means the wrapper had nothing to update
                // from this order, so the order is added as a new related order instead.
                if(positionWrapper != null && !positionWrapper.updateRelatedOrdersFrom(order)){
                    positionWrapper.addRelatedOrder(order);
                }
            }
        }

        
        // Covers the branch that just created the symbol map. In the other branch the same entry
        // was already stored under the lock, so this rewrites it.
        ordersBySymbol.put(order.getOrderID(), order);
    }

    @Override
    public synchronized List<Order> getAllOrders() {
        // Copies the values keyed by order id, so the list holds one entry per order id.
        return  new LinkedList<Order>(this.id2Orders.values());
    }

    /**
     * Flattens every symbol's wrappers into one list, closed wrappers included.
     */
    public synchronized List<PositionWrapper> getAllPositions() {
        final LinkedList<PositionWrapper> result  = new LinkedList<>();
        synchronized (this.symbol2PositionWrappers) {
            for(Map<String, PositionWrapper> pw: this.symbol2PositionWrappers.values()){
                result.addAll(pw.values());
            }
        }
        return result;
    }

    /**
     * Not synchronized on the instance. It relies on the synchronized map's own get.
     */
    public Order getOrderByClientId(final String clientOrderId) {
        return this.clientId2Orders.get(clientOrderId);
    }

    @Override
    public synchronized Order getOrderById(final String orderId) {
        return this.id2Orders.get(orderId);
    }

    /**
     * Returns a copy, so callers may change the list without touching the index. An unknown symbol
     * gives an empty list.
     */
    public synchronized List<Order> getOrdersBySymbol(final String symbol) {
        final Map<String, Order> ordersBySymbol = this.symbol2Orders.get(symbol);
        List<Order> result;
        if(ordersBySymbol != null) {
            result = new ArrayList<Order>(ordersBySymbol.values());
        } else {
            result = new ArrayList<>();
        }
        return result;
    }
    
    /**
     * Returns null when either the symbol or the track is unknown.
     */
    public synchronized PositionWrapper getPosition(final String symbol, final String track){
        final Map<String, PositionWrapper> positionWrapperBySymbol =  symbol2PositionWrappers.get(symbol);
        if(positionWrapperBySymbol != null){
            return positionWrapperBySymbol.get(track);
        }
        return null;
    }
    
    /**
     * Example: the cached wrapper for the track is open with a valid amount. An incoming wrapper
     * that is closed, or whose amount is invalid, yields CLOSED. An open one with a valid amount
     * yields EDITED. With no cached wrapper, or a cached one already closed or without a valid
     * amount, the result is ADDED.
     */
    public synchronized PositionStatus getPositionStatus(final PositionWrapper positionWrapper){
        final Map<String, PositionWrapper> positionWrapperBySymbol =  symbol2PositionWrappers.get(positionWrapper.getInstrumentInformation().getSymbol());
        if(positionWrapperBySymbol != null){
            final PositionWrapper pw = positionWrapperBySymbol.get(positionWrapper.getTrack());
            if(pw != null && !pw.isClosed() && TradingUtilities.isValidAmount(pw.getAmount())){
                if(positionWrapper.isClosed() || !TradingUtilities.isValidAmount(positionWrapper.getAmount())){
                    return PositionStatus.CLOSED;
                }else if(TradingUtilities.isValidAmount(positionWrapper.getAmount())){
                    return PositionStatus.EDITED;
                }
            }
        }
        return PositionStatus.ADDED;
    }
    
    public synchronized List<PositionWrapper> getPositionsBySymbol(final String symbol) {
        final Map<String, PositionWrapper> positionWrapperBySymbol =  symbol2PositionWrappers.get(symbol);
        List<PositionWrapper> result;
        if(positionWrapperBySymbol != null) {
            result = new ArrayList<PositionWrapper>(positionWrapperBySymbol.values());
        } else {
            result = new ArrayList<>();
        }
        return result;
    }
    
    /**
     * Returns the live inner map, or null, rather than a copy. Callers that iterate it must lock
     * it, as getUsedTracks does.
     */
    public synchronized Map<String, PositionWrapper> getPositionsFullBySymbol(final String symbol) {
        return symbol2PositionWrappers.get(symbol);
    }
    
    /**
     * Only orders flagged as related to a position are returned. A null track matches all of them
     * for the symbol.
     */
    public synchronized List<Order> getRelatedOrdersBySymbolTrack(final String symbol, final String track){
        final LinkedList<Order> result = new LinkedList<>();
        final Map<String, Order> ordersBySymbol = this.symbol2Orders.get(symbol);
        if(ordersBySymbol != null){
            synchronized (ordersBySymbol) {
                for(Order order: ordersBySymbol.values()){
                    if(order.isRelatedToPosition()){
                        if(track == null || track.equals(order.getTrack())){
                            result.add(order);
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Looks up only the first contingency id, by order id, and returns a clone so the caller
     * cannot change the cached order. The result is null when the order is not positional, has no
     * contingency ids, or the referenced order is not cached. The contingency id list must not be
     * null.
     */
    public Order getRelatedPositionalOrder(final Order order){
        
        List<String> contingencyOrderIds = order.getContingencyOrderIds();
        Order contingencyPositionalOrder = null;
        if(order.isRelatedToPosition() && contingencyOrderIds.size() > 0){
            contingencyPositionalOrder = getOrderById(contingencyOrderIds.get(0));
        }
        if(contingencyPositionalOrder != null){
            contingencyPositionalOrder = contingencyPositionalOrder.clone();
        }
        
        return contingencyPositionalOrder;
    }
    
    /**
     * The TreeSet returns the tracks sorted and without repeats. Only wrappers that are open and
     * have a valid amount count as used.
     */
    public Set<String> getUsedTracks(final String symbol){
        final Set<String> result = new TreeSet<String>();
        final Map<String, PositionWrapper> positions = getPositionsFullBySymbol(symbol);
        if(positions != null){
            synchronized (positions) {
                for(Map.Entry<String, PositionWrapper> pos: positions.entrySet()){
                    final PositionWrapper positionWrapper = pos.getValue();
                    if(positionWrapper != null && !positionWrapper.isClosed() && TradingUtilities.isValidAmount(positionWrapper.getAmount())){
                        result.add(pos.getKey());
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Replaces the entire position index with the given list. A wrapper without a valid amount is
     * skipped, but its symbol entry is still created, so a symbol can map to an empty map. Two
     * wrappers with the same symbol and track leave the later one.
     */
    public synchronized void loadPositions(final List<PositionWrapper> positionWrappers) {
        this.symbol2PositionWrappers.clear();
        for(final PositionWrapper pw : positionWrappers){
            String symbol = pw.getInstrumentInformation().getSymbol();
            Map<String, PositionWrapper> positionsBySymbol = this.symbol2PositionWrappers.get(symbol);
            if(positionsBySymbol == null){
                positionsBySymbol = Collections.synchronizedMap(new HashMap<String, PositionWrapper>());
                this.symbol2PositionWrappers.put(symbol, positionsBySymbol);
            }
            //don't add closed positions to cache.
            if(TradingUtilities.isValidAmount(pw.getAmount())){
                positionsBySymbol.put(pw.getTrack(), pw);
            }
        }
    }
    
    
    /**
     * The symbol map is assumed to exist whenever the id index holds the order, which addOrder and
     * editOrder ensure. An emptied symbol map is dropped. The order is removed from every wrapper
     * of the symbol, not just the one for its track. The return value is the removed order, or
     * null if the id was unknown.
     */
    public synchronized Order removeOrderById(final String orderId) {
        final Order order = this.id2Orders.remove(orderId);
        if(order != null) {
            this.clientId2Orders.remove(order.getClientOrderID());
            final String symbol = order.getInstrumentInformation().getSymbol();
            final Map<String, Order> ordersBySymbol = this.symbol2Orders.get(symbol);
            ordersBySymbol.remove(order.getOrderID());
            if(ordersBySymbol.isEmpty()) {
                this.symbol2Orders.remove(symbol);
            }
            
            final Map<String, PositionWrapper> positionWrappers = symbol2PositionWrappers.get(symbol);
            if(positionWrappers != null){
                // remove order from contingency position related oder.
                synchronized (positionWrappers) {
                    for(PositionWrapper positionWrapper : positionWrappers.values()){
                        positionWrapper.removeRelatedOrder(order);
                    }
                }
            }
        }
        return order;
    }
    
    
    /**
     * CLOSED and EDITED expect a wrapper already cached for the event's symbol and track. ADDED
     * stores the incoming wrapper under its track, replacing any earlier one.
     */
    public synchronized void updatePosition(final PositionEvent positionEvent){
        PositionWrapper newPositionWrapper = positionEvent.getPositionWrapper();
        final String symbol = newPositionWrapper.getInstrumentInformation().getSymbol();
        Map<String, PositionWrapper> existingPositionWrappers = this.symbol2PositionWrappers.get(symbol);
        PositionWrapper modifiedPositionWrapper = null;
        if(existingPositionWrappers == null){
            existingPositionWrappers = Collections.synchronizedMap(new HashMap<String, PositionWrapper>());
            this.symbol2PositionWrappers.put(symbol, existingPositionWrappers);
        }else{
            modifiedPositionWrapper = existingPositionWrappers.get(newPositionWrapper.getTrack());
        }
        
        PositionStatus positionStatus = positionEvent.getPositionStatus();
        switch (positionStatus) {
            case ADDED:
                existingPositionWrappers.put(newPositionWrapper.getTrack(), newPositionWrapper);
                break;
            // The close fields are copied onto the cached instance, which stays in the map, so
            // readers that filter on isClosed or amount see it as closed.
            case CLOSED:
                modifiedPositionWrapper.update(newPositionWrapper); 
                modifiedPositionWrapper.setCloseMarket(newPositionWrapper.getCloseMarket());
                modifiedPositionWrapper.setClosedAmount(newPositionWrapper.getClosedAmount());
                modifiedPositionWrapper.setClosed(newPositionWrapper.isClosed());
                newPositionWrapper = modifiedPositionWrapper;
                break;
            case EDITED:
                modifiedPositionWrapper.update(newPositionWrapper); 
                newPositionWrapper = modifiedPositionWrapper;
                break;
            // Any other status leaves the cache unchanged and only swaps in the cached wrapper,
            // which may be null.
            default:
                newPositionWrapper = modifiedPositionWrapper;
                break;
        }
        // After this call the event carries the cached instance, not the incoming one, except for
        // ADDED, where the incoming wrapper is now the cached one.
        positionEvent.setPositionWrapper(newPositionWrapper);
    }
    
}
