// Stand-in for the trading platform's price update distributor: tells the listeners of a pair in process.
package com.db.abfx.cash.common.service.pricedistributor;

import com.db.abfx.cash.common.domain.Product;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Listeners are kept with the client, pair and product they were added for. Notification runs on
 * the caller's thread outside the lock; a listener that throws is logged and the others are still
 * told.
 */
public class DefaultPriceUpdateDistributor implements PriceUpdateDistributor
{
    private static final Log log = LogFactory.getLog(DefaultPriceUpdateDistributor.class);

    private final List entries = new ArrayList();

    public synchronized void addPriceUpdateListener(ClientPK clientPK, CcyPair ccyPair, Product product,
                                                    PriceUpdateListener listener)
    {
        entries.add(new Entry(clientPK, ccyPair, product, listener));
    }

    /**
     * Removes one registration of the listener for that client, pair and product.
     */
    public synchronized void removePriceUpdateListener(ClientPK clientPK, CcyPair ccyPair, Product product,
                                                       PriceUpdateListener listener)
    {
        for (Iterator i = entries.iterator(); i.hasNext();)
        {
            Entry entry = (Entry) i.next();
            if (entry.listener == listener && entry.ccyPair.equals(ccyPair) && entry.product == product
                    && (entry.clientPK == null ? clientPK == null : entry.clientPK.equals(clientPK)))
            {
                i.remove();
                return;
            }
        }
    }

    public synchronized String[] getBaseCcyPairCodes()
    {
        Set codes = new LinkedHashSet();
        for (int i = 0; i < entries.size(); i++)
        {
            codes.add(((Entry) entries.get(i)).ccyPair.getCode());
        }
        return (String[]) codes.toArray(new String[codes.size()]);
    }

    /**
     * Only the outright and swap listeners of the pair use swap points.
     */
    public void swapPointsUpdated(CcyPair ccyPair)
    {
        notifyListeners(ccyPair, true);
    }

    public void spotRateUpdated(CcyPair ccyPair)
    {
        notifyListeners(ccyPair, false);
    }

    public void pairTraded(CcyPair ccyPair)
    {
        notifyListeners(ccyPair, false);
    }

    private void notifyListeners(CcyPair ccyPair, boolean forwardOnly)
    {
        List targets = new ArrayList();
        synchronized (this)
        {
            for (int i = 0; i < entries.size(); i++)
            {
                Entry entry = (Entry) entries.get(i);
                if (entry.ccyPair.equals(ccyPair)
                        && (!forwardOnly || entry.product == Product.OUTRIGHT || entry.product == Product.SWAP))
                {
                    targets.add(entry);
                }
            }
        }
        for (int i = 0; i < targets.size(); i++)
        {
            Entry entry = (Entry) targets.get(i);
            try
            {
                entry.listener.priceUpdated(entry.clientPK, entry.ccyPair, entry.product);
            }
            catch (RuntimeException e)
            {
                log.error("Price update listener failed for " + ccyPair + " " + entry.product, e);
            }
        }
    }

    private static class Entry
    {
        final ClientPK clientPK;
        final CcyPair ccyPair;
        final Product product;
        final PriceUpdateListener listener;

        Entry(ClientPK clientPK, CcyPair ccyPair, Product product, PriceUpdateListener listener)
        {
            this.clientPK = clientPK;
            this.ccyPair = ccyPair;
            this.product = product;
            this.listener = listener;
        }
    }
}
