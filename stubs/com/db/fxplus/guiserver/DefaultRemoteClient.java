// Stand-in for the trading server's remote client service: a user profile whose client type comes from its registry element.
package com.db.fxplus.guiserver;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;

/**
 * Reads &lt;clientType&gt; (default "STANDARD"; "ISC" makes only proprietary trades use
 * liquidity).
 */
public class DefaultRemoteClient implements RemoteClient, Configurable {
    private UserProfile userProfile = new UserProfile(new Client("STANDARD"));

    public void configure(Configuration config) {
        userProfile = new UserProfile(new Client(
            config.getChild("clientType").getValue("STANDARD")));
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }
}
