// Stand-in for the order server's order location: where orders can be placed.
package com.db.fxplus.orders;

import java.io.Serializable;

public class OrderLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String location;

    public OrderLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
