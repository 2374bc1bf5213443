// Stand-in for the trading server's remote client service: the signed-in user's profile.
package com.db.fxplus.guiserver;

public interface RemoteClient {
    UserProfile getUserProfile();
}
