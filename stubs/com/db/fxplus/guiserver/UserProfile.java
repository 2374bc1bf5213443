// Stand-in for the trading server's user profile: the user's client.
package com.db.fxplus.guiserver;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Client client;

    public UserProfile(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
