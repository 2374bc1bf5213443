/*
 * Reference-counts forward-rate subscriptions per currency pair, so the remote service is
 * contacted only on the first subscribe and the last unsubscribe for a pair. start takes its
 * collaborators from the Registry and registers a quote listener; each QuoteSet that listener
 * receives is stored in the FwdComponentsRepository, and the PriceUpdateDistributor is told that
 * swap points changed for that pair. subscribe and unsubscribe use fields set by start, so start
 * must run first, and start uses the fwdSpreadGroupId read by configure. stop removes the listener
 * and clears the authenticator.
 */
package ratesapi.fx.common.services.fwdratesubscriber;

import com.db.abfx.cash.common.service.fwdcomponentsrepository.FwdComponentsRepository;
import com.db.abfx.cash.common.service.pricedistributor.PriceUpdateDistributor;
import com.db.fxit.fxplusimpl.coreserver.rfs.DefaultRFDS;
import com.db.fxit.fxplusimpl.pricing.BaseRateManager;
import com.db.fxit.fxplusimpl.pricing.GuiRateManager;
import com.db.fxplus.comms.nirvana.quote.QuoteSetSubscriber;
import com.db.fxplus.coreserver.QuoteListener;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.fxplus.pricing.ratereceiver.RemoteStandardRateRequester;
import com.db.tradingplus.common.comms.realm.ChannelNameFactory;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.commandexecutor.CommandExecutor;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

import ratesapi.fx.common.services.interventionrequester.InterventionRequester;

public class FwdRateSubscriberImpl implements FwdRateSubscriber, Startable, Configurable {

    private static final Log log = LogFactory.getLog(FwdRateSubscriberImpl.class);
    private String fwdSpreadGroupId;
    private UserAuthenticator userAuthenticator;
    private RemoteStandardRateRequester rateRequester;
    private QuoteSetSubscriber quoteSetSubscriber;

    private QuoteListener listener;

    /**
     * Subscriptions per CcyPair, touched only inside the synchronized subscribe and unsubscribe,
     * which share this instance's lock.
     */
    private Counter counter = new Counter();
    /**
     * @see FwdRateSubscriber#subscribe(com.db.tradingplus.common.domain.CcyPair)
     */
    public synchronized void subscribe(CcyPair pair) {
        try {
            // Only the first subscriber for a pair reaches the remote side; for example, two
            // subscribe calls for one pair make one addCcy and one submitForwardRFDS, and leave
            // the count at 2.
            if (counter.count(pair) == 0) {
                quoteSetSubscriber.addCcy(pair.getCode());
                DefaultRFDS rfds = new DefaultRFDS(userAuthenticator.getUserId(), userAuthenticator.getClientId(), pair.getCode(), false);
                // A null result is taken as failure. The throw comes before counter.add, so the
                // count stays 0, and the catch below wraps this exception again with the same
                // message.
                if (rateRequester.submitForwardRFDS(rfds) == null) {
                    throw new RuntimeException("Can't subscribe forward components:" + "ccypair=" + pair);
                }
            }
            counter.add(pair);
        } catch (Exception e) {
            throw new RuntimeException("Can't subscribe forward components:" + "ccypair=" + pair, e);
        }
    }

    /**
     * @see FwdRateSubscriber#unsubscribe(com.db.tradingplus.common.domain.CcyPair)
     */
    public synchronized void unsubscribe(CcyPair pair) {
        try {
            // Because remove returns the count before decrementing, 1 means the last subscriber is
            // leaving. Going from 2 to 1 makes no remote call, and a pair never subscribed returns
            // 0 and does nothing.
            if (counter.remove(pair) == 1) {
                DefaultRFDS rfds = new DefaultRFDS(userAuthenticator.getUserId(), userAuthenticator.getClientId(), pair.getCode(), false);
                rateRequester.cancelForwardRFDS(rfds);
                quoteSetSubscriber.removeCcy(pair.getCode());
            }
        } catch (Exception e) {
            // Failures are only logged, and by now the counter has already been decremented.
            log.error("Can't unsubscribe forward points:" + "ccypair=" + pair, e);
        }
    }

    /**
     * @see org.apache.avalon.framework.activity.Startable#start()
     */
    public void start() throws Exception {
        CommandExecutor commandExecutor = (CommandExecutor) Registry.getInstance().lookup("CommandExecutor");
        userAuthenticator = (UserAuthenticator) Registry.getInstance().lookup("UserAuthenticator");
        rateRequester = (RemoteStandardRateRequester) commandExecutor.lookup("RateRequester", RemoteStandardRateRequester.class);
        ChannelNameFactory.createSGFwdChannel(userAuthenticator.getNodeId(), fwdSpreadGroupId);
        listener = new QuoteListener() {
            // Quote sets without a currency pair are dropped before any lookup.
            public void processQuote(String channelName, QuoteSet quotesSet) {
                if (quotesSet.getCcyPair() == null) {
                    return;
                }
                CcyPair pair = CcyPair.createCcyPair(quotesSet.getCcyPair());

                // The repository and the distributor are looked up in the Registry on every quote
                // rather than held in fields.
                FwdComponentsRepository fwdComponentsRepository = (FwdComponentsRepository)
                         Registry.getInstance().lookup("FwdComponentsRepository");
                fwdComponentsRepository.putQuoteSet(pair, quotesSet);

                // distributor
                PriceUpdateDistributor distributor = (PriceUpdateDistributor)
                        Registry.getInstance().lookup("PriceUpdateDistributor");
                distributor.swapPointsUpdated(pair);
            }

            public void cancelAllQuotes(String channelName) {
                // ignore
            }
        };
        // This same subscriber is the one that subscribe and unsubscribe add pairs to and remove
        // them from.
        quoteSetSubscriber = ((BaseRateManager) getGuiRateManager()).getParentFwdCcyPairAdapter().getPriceSubscriber();
        quoteSetSubscriber.addQuoteListener(listener);
    }

    private GuiRateManager getGuiRateManager() {
        InterventionRequester requester = (InterventionRequester) Registry.getInstance().lookup("InterventionRequester");
        return requester.getGuiRateManager();
    }

    public void stop() throws Exception {
        if (listener != null) {
            // Runs only if start got far enough to create the listener; the subscriber is fetched
            // again through the GuiRateManager rather than reused from the field.
            quoteSetSubscriber = ((BaseRateManager) getGuiRateManager()).getParentFwdCcyPairAdapter().getPriceSubscriber();
            quoteSetSubscriber.removeQuoteListener(listener);
        }
        // Until start runs again, subscribe throws a RuntimeException and unsubscribe only logs,
        // since both dereference this field.
        userAuthenticator = null;
    }

    /**
     * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
     */
  	public void configure(Configuration config) throws ConfigurationException {
  	    // Stored for start, which passes it to createSGFwdChannel.
  	    this.fwdSpreadGroupId = config.getChild("fwdSpreadGroupId").getValue();
  	}

}
