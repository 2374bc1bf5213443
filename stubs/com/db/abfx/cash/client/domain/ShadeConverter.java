// Stand-in for the trading platform's shade converter: turns the wire form into the domain value and back.
package com.db.abfx.cash.client.domain;

import com.db.abfx.cash.common.domain.Shade;
import com.db.tradingplus.common.domain.CcyPair;

/**
 * Converts between ShadeTO and Shade. The market move is left to the receiver, which sets it
 * from the TO itself.
 */
public class ShadeConverter
{
    private ShadeConverter()
    {
    }

    public static Shade convertShadeTO(ShadeTO to)
    {
        Shade shade = new Shade();
        shade.setCcyPair(CcyPair.createCcyPair(to.getCcyPair()));
        shade.setUniqueId(to.getUniqueId());
        return shade;
    }

    public static ShadeTO toTO(Shade shade)
    {
        ShadeTO to = new ShadeTO();
        to.setCcyPair(shade.getCcyPair().getCode());
        to.setUniqueId(shade.getUniqueId());
        to.setMarketMove(shade.getMarketMove());
        return to;
    }
}
