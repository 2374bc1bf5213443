// Stand-in for the order server's order sort: an SQL order by clause.
package com.db.fxplus.orders.lite;

import java.io.Serializable;

public class OrdersSortByLite implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String orderByClause;

    public OrdersSortByLite(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public String getFilterAsSQLOrderByClause() {
        return orderByClause;
    }
}
