// Stand-in for the trading server's client record: the client's type.
package com.db.fxplus.guiserver;

import java.io.Serializable;

public class Client implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String clientType;

    public Client(String clientType) {
        this.clientType = clientType;
    }

    public String getClientType() {
        return clientType;
    }
}
