// Stand-in for the order server's order leg filter: an SQL where clause.
package com.db.fxplus.orders.lite;

import java.io.Serializable;

public class OrderLegFilterLite implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String whereClause;

    public OrderLegFilterLite(String whereClause) {
        this.whereClause = whereClause;
    }

    public String getFilterAsSQLWhereClause() {
        return whereClause;
    }
}
