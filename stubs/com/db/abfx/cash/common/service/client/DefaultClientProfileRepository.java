// Stand-in for the trading platform's client profile store: RFS time-to-live settings per client from configuration.
package com.db.abfx.cash.common.service.client;

import com.db.abfx.cash.common.domain.spread.ClientProfile;
import com.db.tradingplus.common.domain.pk.ClientPK;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Times in milliseconds; a client without an element of its own gets the default:
 * <pre>
 * &lt;default spotRfsTTL="10000" swapRfsTTL="20000"/&gt;
 * &lt;client id="CLIENT1" spotRfsTTL="5000" swapRfsTTL="15000"/&gt;
 * </pre>
 */
public class DefaultClientProfileRepository implements ClientProfileRepository, Configurable
{
    private final Map profileByClientId = new HashMap();
    private ClientProfile defaultProfile;

    public void configure(Configuration config) throws ConfigurationException
    {
        defaultProfile = createProfile(config.getChild("default"), 10000, 20000);
        Configuration[] clients = config.getChildren("client");
        for (int i = 0; i < clients.length; i++)
        {
            profileByClientId.put(clients[i].getAttribute("id"), createProfile(clients[i],
                    defaultProfile.getSpotRfsTTL(), defaultProfile.getSwapRfsTTL()));
        }
    }

    public ClientProfile findClientProfileByClientPK(ClientPK clientPK)
    {
        ClientProfile profile = clientPK == null ? null : (ClientProfile) profileByClientId.get(clientPK.getClientId());
        return profile != null ? profile : defaultProfile;
    }

    private static ClientProfile createProfile(Configuration config, long spotTtl, long swapTtl)
    {
        ClientProfile profile = new ClientProfile();
        profile.setSpotRfsTTL(config.getAttributeAsLong("spotRfsTTL", spotTtl));
        profile.setSwapRfsTTL(config.getAttributeAsLong("swapRfsTTL", swapTtl));
        return profile;
    }
}
