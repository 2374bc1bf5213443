package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.Product;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Stringifier;

import ratesapi.fx.common.domain.SspLeg;
import ratesapi.fx.common.services.idgenerator.IdGenerator;

/**
 * One rate subscription of the rate subscriber, standard or custom, with the state the subscriber
 * keeps for it.
 * <p>
 * A standard subscription (SPOT, OUTRIGHT or SWAP stream) quotes both sides for any amount: its
 * side is BUY_AND_SELL, its currency the pair's base currency, its tenor SPOT for a spot stream and
 * UNSPECIFIED otherwise. A custom subscription is for one side, currency, tenor and amount (two
 * tenors and amounts for a swap); its product is SPOT, OUTRIGHT or SWAP as the factory says.
 * <p>
 * Each subscription gets a new id from the "IdGenerator" service, and its client key is the client
 * id on the signed in user's node.
 */
public class RateSubscription
{
    private String id;
    private final CcyPair ccyPair;
    private final ClientPK clientPK;
    private final Product product;
    private final boolean custom;
    private final BuySell buySell;
    private final Ccy tradingCurrency;
    private final Tenor tenor;
    private final double amount;
    private final Tenor farTenor;
    private final double farAmount;

    private boolean ssp;
    private RateSubscription[] sspRateSubscriptions;
    private SspLeg[] breakouts;
    private double netSpotAmountForSsp;

    private boolean traded;
    private boolean subscribeCompleted;
    private boolean unsubscribed;
    private String waitForFirstRateSubscriptionId;

    private String spotPartSubscriptionId;
    private boolean spotAutopriced;
    private String fwdPartSubscriptionId;
    private boolean fwdAutopriced;
    private long interventionTtl;
    private double spotAmountForSwap;
    private boolean ndf;

    private RateSubscription(String ccyPairCode, String clientId, Product product, boolean custom,
                             BuySell buySell, Ccy tradingCurrency, Tenor tenor, double amount,
                             Tenor farTenor, double farAmount)
    {
        Registry registry = Registry.getInstance();
        this.id = ((IdGenerator)registry.lookup("IdGenerator")).generateId();
        this.ccyPair = CcyPair.createCcyPair(ccyPairCode);
        String nodeId = ((UserAuthenticator)registry.lookup("UserAuthenticator")).getNodeId();
        this.clientPK = ClientPK.valueOf(clientId, nodeId);
        this.product = product;
        this.custom = custom;
        this.buySell = buySell;
        this.tradingCurrency = tradingCurrency;
        this.tenor = tenor;
        this.amount = amount;
        this.farTenor = farTenor;
        this.farAmount = farAmount;
    }

    /**
     * A standard stream of the product for any amount.
     */
    public static RateSubscription createRateSubscription(String ccyPairCode, String clientId, Product product)
    {
        CcyPair pair = CcyPair.createCcyPair(ccyPairCode);
        Tenor tenor = product == Product.SPOT ? Tenor.SPOT : Tenor.UNSPECIFIED;
        return new RateSubscription(ccyPairCode, clientId, product, false, BuySell.BUY_AND_SELL,
                                    pair.getBaseCcy(), tenor, 0, Tenor.UNSPECIFIED, 0);
    }

    /**
     * A custom spot; the tenor is SPOT or the spot date.
     */
    public static RateSubscription createCustomSpotRateSubscription(String ccyPairCode, String buySell,
                                                                    String tradingCurrency, String tenor,
                                                                    double amount, String clientId)
    {
        return createCustom(ccyPairCode, Product.SPOT, buySell, tradingCurrency, tenor, amount, clientId);
    }

    public static RateSubscription createCustomOutrightRateSubscription(String ccyPairCode, String buySell,
                                                                        String tradingCurrency, String tenor,
                                                                        double amount, String clientId)
    {
        return createCustom(ccyPairCode, Product.OUTRIGHT, buySell, tradingCurrency, tenor, amount, clientId);
    }

    public static RateSubscription createCustomSwapRateSubscription(String ccyPairCode, String buySell,
                                                                    String tradingCurrency, String tenor,
                                                                    double amount, String farTenor,
                                                                    double farAmount, String clientId)
    {
        return new RateSubscription(ccyPairCode, clientId, Product.SWAP, true, BuySell.valueOf(buySell),
                                    Ccy.createCcy(tradingCurrency), Tenor.valueOf(tenor), amount,
                                    Tenor.valueOf(farTenor), farAmount);
    }

    private static RateSubscription createCustom(String ccyPairCode, Product product, String buySell,
                                                 String tradingCurrency, String tenor, double amount,
                                                 String clientId)
    {
        return new RateSubscription(ccyPairCode, clientId, product, true, BuySell.valueOf(buySell),
                                    Ccy.createCcy(tradingCurrency), Tenor.valueOf(tenor), amount,
                                    Tenor.UNSPECIFIED, 0);
    }

    public String getId()
    {
        return id;
    }

    /**
     * SSP spot legs take the id of their net spot subscription.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    public CcyPair getCcyPair()
    {
        return ccyPair;
    }

    public ClientPK getClientPK()
    {
        return clientPK;
    }

    public Product getProduct()
    {
        return product;
    }

    public BuySell getBuySell()
    {
        return buySell;
    }

    public Ccy getTradingCurrency()
    {
        return tradingCurrency;
    }

    public Tenor getTenor()
    {
        return tenor;
    }

    public Tenor getFarTenor()
    {
        return farTenor;
    }

    public double getAmount()
    {
        return amount;
    }

    public double getFarAmount()
    {
        return farAmount;
    }

    public boolean isCustom()
    {
        return custom;
    }

    /**
     * True for SPOT products, standard or custom (a custom spot may carry the spot date as its
     * tenor).
     */
    public boolean isSpot()
    {
        return product == Product.SPOT;
    }

    public boolean isSsp()
    {
        return ssp;
    }

    public void setSsp(boolean ssp)
    {
        this.ssp = ssp;
    }

    /**
     * On an SSP net spot: every leg's subscription, spot legs included, in the legs' order.
     */
    public RateSubscription[] getSspRateSubscriptions()
    {
        return sspRateSubscriptions;
    }

    public void setSspRateSubscriptions(RateSubscription[] subscriptions)
    {
        this.sspRateSubscriptions = subscriptions;
    }

    public void setBreakouts(SspLeg[] breakouts)
    {
        this.breakouts = breakouts;
    }

    public double getNetSpotAmountForSsp()
    {
        return netSpotAmountForSsp;
    }

    public void setNetSpotAmountForSsp(double amount)
    {
        this.netSpotAmountForSsp = amount;
    }

    public boolean isTraded()
    {
        return traded;
    }

    public void setTraded(boolean traded)
    {
        this.traded = traded;
    }

    public boolean isSubscribeCompleted()
    {
        return subscribeCompleted;
    }

    public void setSubscribeCompleted(boolean completed)
    {
        this.subscribeCompleted = completed;
    }

    public boolean isUnsubscribed()
    {
        return unsubscribed;
    }

    public void setUnsubscribed(boolean unsubscribed)
    {
        this.unsubscribed = unsubscribed;
    }

    /**
     * The hidden standard subscription whose first valid price starts a custom subscription.
     */
    public String getWaitForFirstRateSubscriptionId()
    {
        return waitForFirstRateSubscriptionId;
    }

    public void setWaitForFirstRateSubscriptionId(String id)
    {
        this.waitForFirstRateSubscriptionId = id;
    }

    /**
     * True once the spot part has a subscription id (autopriced stream or intervention request).
     */
    public boolean isSpotPartSubscribed()
    {
        return spotPartSubscriptionId != null;
    }

    public String getSpotPartSubscriptionId()
    {
        return spotPartSubscriptionId;
    }

    public void setSpotPartSubscriptionId(String id)
    {
        this.spotPartSubscriptionId = id;
    }

    public boolean isSpotAutopriced()
    {
        return spotAutopriced;
    }

    public void setSpotAutopriced(boolean autopriced)
    {
        this.spotAutopriced = autopriced;
    }

    public boolean isFwdPartSubscribed()
    {
        return fwdPartSubscriptionId != null;
    }

    public String getFwdPartSubscriptionId()
    {
        return fwdPartSubscriptionId;
    }

    public void setFwdPartSubscriptionId(String id)
    {
        this.fwdPartSubscriptionId = id;
    }

    public boolean isFwdAutopriced()
    {
        return fwdAutopriced;
    }

    public void setFwdAutopriced(boolean autopriced)
    {
        this.fwdAutopriced = autopriced;
    }

    /**
     * Milliseconds an intervention quote lives; 0 until the subscriber sets the client's TTL.
     */
    public long getInterventionTtl()
    {
        return interventionTtl;
    }

    public void setInterventionTtl(long ttl)
    {
        this.interventionTtl = ttl;
    }

    public double getSpotAmountForSwap()
    {
        return spotAmountForSwap;
    }

    public void setSpotAmountForSwap(double amount)
    {
        this.spotAmountForSwap = amount;
    }

    public boolean isNdf()
    {
        return ndf;
    }

    public void setNdf(boolean ndf)
    {
        this.ndf = ndf;
    }

    public String toString()
    {
        Stringifier s = new Stringifier(this)
            .add("id", id)
            .add("ccyPair", ccyPair)
            .add("clientId", clientPK.getClientId())
            .add("product", product)
            .add("custom", custom);
        if (custom)
        {
            s.add("buySell", buySell)
             .add("tradingCurrency", tradingCurrency)
             .add("tenor", tenor)
             .add("amount", amount);
            if (product == Product.SWAP)
            {
                s.add("farTenor", farTenor)
                 .add("farAmount", farAmount);
            }
            s.add("ssp", ssp);
        }
        return s.toString();
    }
}
