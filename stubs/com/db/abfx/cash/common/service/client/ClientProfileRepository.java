// Stand-in for the trading platform's client profile store: the pricing profile of each client.
package com.db.abfx.cash.common.service.client;

import com.db.abfx.cash.common.domain.spread.ClientProfile;
import com.db.tradingplus.common.domain.pk.ClientPK;

public interface ClientProfileRepository
{
    ClientProfile findClientProfileByClientPK(ClientPK clientPK);
}
