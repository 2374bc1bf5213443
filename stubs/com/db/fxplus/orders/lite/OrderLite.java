// Stand-in for the order server's order: its figures, and the id, version and state the server gives it.
package com.db.fxplus.orders.lite;

import java.io.Serializable;

/**
 * Made by a client with its figures; the order server sets the id, version and state when it
 * enters the order and on every change.
 */
public class OrderLite implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderId;
    private int version;
    private String state;
    private String userId;
    private String ccyPair;
    private double amount;
    private String direction;
    private char type;
    private double limitPrice;
    private double stopPrice;

    public OrderLite(String ccyPair, double amount, String direction, char type,
        double limitPrice, double stopPrice) {
        this.ccyPair = ccyPair;
        this.amount = amount;
        this.direction = direction;
        this.type = type;
        this.limitPrice = limitPrice;
        this.stopPrice = stopPrice;
    }

    /**
     * The server's copy of the order: the figures of the given one, not yet entered.
     */
    public OrderLite(OrderLite order) {
        this(order.ccyPair, order.amount, order.direction, order.type, order.limitPrice,
            order.stopPrice);
    }

    public synchronized void enter(String orderId, String userId, String state) {
        this.orderId = orderId;
        this.userId = userId;
        this.version = 1;
        this.state = state;
    }

    /**
     * Takes the other order's figures as a new version.
     */
    public synchronized void replace(OrderLite details) {
        ccyPair = details.ccyPair;
        amount = details.amount;
        direction = details.direction;
        type = details.type;
        limitPrice = details.limitPrice;
        stopPrice = details.stopPrice;
        version++;
    }

    /**
     * Moves the order to a new state as a new version.
     */
    public synchronized void changeState(String state) {
        this.state = state;
        version++;
    }

    public synchronized String getOrderId() {
        return orderId;
    }

    public synchronized int getVersion() {
        return version;
    }

    public synchronized String getState() {
        return state;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getCcyPair() {
        return ccyPair;
    }

    public synchronized String toString() {
        return "Order[" + orderId + " v" + version + " " + state + " " + direction + " " +
            amount + " " + ccyPair + " type=" + type + " limit=" + limitPrice + " stop=" +
            stopPrice + " user=" + userId + "]";
    }
}
