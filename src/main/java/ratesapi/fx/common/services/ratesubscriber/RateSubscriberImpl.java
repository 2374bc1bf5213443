/*
 * Turns client rate requests into live quote streams and ends them again. A standard subscription
 * registers a listener with the price update distributor. On every update that listener builds a
 * fresh zero-amount prototype price and pushes it to the client notifier. Custom spot, outright,
 * swap and SSP requests first pass a credit check and then wait on a helper standard subscription
 * until a valid price appears. They then decide per part between autopricing and an intervention
 * request, and feed each part into a listener that prices, combines, spreads and publishes. Each
 * custom request gets a timer of 30 seconds plus the client's intervention TTL, and a TTL-only
 * timer once its first quote is published; either one ends it through cancelCustomRequest and
 * unsubscribe, which cascades to helper, part and SSP leg subscriptions.
 */
package ratesapi.fx.common.services.ratesubscriber;

import com.db.abfx.cash.client.command.GetCurrentPriceComponentsCommand;
import com.db.abfx.cash.client.domain.BaseSpotRateConverter;
import com.db.abfx.cash.client.domain.BaseSpotRateTO;
import com.db.abfx.cash.client.domain.ShadeConverter;
import com.db.abfx.cash.client.domain.ShadeTO;
import com.db.abfx.cash.client.service.greypricescheduler.GreyPriceScheduler;
import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.RateComponents;
import com.db.abfx.cash.common.domain.Shade;
import com.db.abfx.cash.common.domain.spread.ClientProfile;
import com.db.abfx.cash.common.service.client.ClientProfileRepository;
import com.db.abfx.cash.common.service.fwdcomponentsrepository.FwdComponentsRepository;
import com.db.abfx.cash.common.service.fwdpricer.FwdPricer;
import com.db.abfx.cash.common.service.liquidity.BatchFwdLockedLiquidity;
import com.db.abfx.cash.common.service.liquidity.BatchSpotLockedLiquidity;
import com.db.abfx.cash.common.service.liquidity.FwdLiquidityUsage;
import com.db.abfx.cash.common.service.liquidity.FwdLockedLiquidity;
import com.db.abfx.cash.common.service.liquidity.SpotLiquidityUsage;
import com.db.abfx.cash.common.service.pricedistributor.PriceUpdateDistributor;
import com.db.abfx.cash.common.service.pricedistributor.PriceUpdateListener;
import com.db.abfx.cash.common.service.pricefactory.PriceFactory;
import com.db.abfx.cash.common.service.quote.RateComponentsRepository;
import com.db.abfx.cash.common.service.spotpricer.SpotPricer;
import com.db.abfx.cash.common.service.spread.FwdSalesSpreader;
import com.db.abfx.cash.common.service.spread.SpotSalesSpreader;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.tradingplus.common.command.ServerCommandException;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.enum_.ProductType;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.clock.Clock;
import com.db.tradingplus.common.services.commandexecutor.CommandExecutor;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.comms.MessageSubscriber;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

import ratesapi.fx.FxApiException;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.PriceQuotes;
import ratesapi.fx.common.RateListener;
import ratesapi.fx.common.RateSubscription;
import ratesapi.fx.common.SspQuotes;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.common.domain.SspLeg;
import ratesapi.fx.common.services.clientnotifier.ClientNotifier;
import ratesapi.fx.common.services.fwdratesubscriber.FwdRateSubscriber;
import ratesapi.fx.common.services.interventionrequester.InterventionRequester;
import ratesapi.fx.common.services.interventionrequester.InterventionRequesterImpl;

/**
 * Manages standard, custom, swap and SSP (net spot plus forward legs) rate subscriptions. State
 * lives in three maps created in start and dropped in stop. Public methods synchronize on this
 * instance, and CustomRateListener takes the same lock before touching subscription state;
 * CustomSspRateListener locks only itself.
 */
public class RateSubscriberImpl implements RateSubscriber, Configurable, Startable {

	private static final Log log = LogFactory.getLog(RateSubscriberImpl.class);
	
	/**
	 * Grace period in milliseconds added to the intervention TTL when a custom subscription is
	 * first scheduled to end. With a TTL of 5000 ms the first timer fires after 35000 ms.
	 */
	static final long TIME_TO_WAIT_FOR_FIRST_QUOTE_MILLIS = 30000;

	/**
	 * Maps a standard subscription id to the exact distributor listener registered for it, which
	 * unsubscribe needs in order to remove it. It is also the field checkState tests to tell
	 * whether the service is started.
	 */
	private Map updateListenerById;

	/**
	 * Holds every live subscription by id: standard ones, helper wait and autopriced part
	 * subscriptions, custom ones, and SSP net spot and forward legs. Presence here is what
	 * unsubscribe and cancelCustomRequest use to tell a live subscription from one already ended.
	 */
	private Map subscriptionById;

	/**
	 * Maps an SSP net spot id to its forward leg subscriptions, sorted by amount. Unsubscribing
	 * the net spot uses this entry to end every leg with it.
	 */
	private Map sspFwdSubscriptionsById;

	/**
	 * Looked up once in configure. It is told to reschedule a pair whenever refreshQuotes stores a
	 * newer base spot rate, so configure must run before refreshQuotes.
	 */
	private GreyPriceScheduler greyPriceScheduler; 

	/**
	 * Set at the start of stop and cleared only by start. While it is true, unsubscribe skips
	 * intervention cancel requests and forward rate unsubscribes.
	 */
	private boolean stopping;
	
	public RateSubscriberImpl() {
	}

	public void configure(Configuration config) throws ConfigurationException {
		this.greyPriceScheduler = (GreyPriceScheduler)Registry.getInstance().lookup("GreyPriceScheduler");
	}

	/**
	 * Creates the three maps together. checkState tests only one of them, so they must be created
	 * and dropped as a set; calling start again replaces them with empty maps.
	 */
	public synchronized void start() {
		this.updateListenerById = new HashMap();
		this.subscriptionById = new HashMap();
		this.sspFwdSubscriptionsById = new HashMap();
		this.stopping = false;
	}

	public synchronized void stop() {
		// Set first so the unsubscribe calls below skip cancelRequest and the forward rate
		// unsubscribe.
		this.stopping = true;
		// Ids are copied to an array because each unsubscribe removes entries from
		// subscriptionById, and custom ones remove several (helper, part and SSP leg
		// subscriptions). Ids already removed by an earlier cascade return at unsubscribe's
		// containsKey check.
		String[] subscriptionIds = (String[])this.subscriptionById.keySet().toArray(new String[0]);
		for (int i = 0; i < subscriptionIds.length; i++) {
			try {
				this.unsubscribe(subscriptionIds[i]);
			} catch(Exception e) {
				log.error("Error in unsubscribing " + subscriptionIds[i], e);
			}
		}
		// From here on, every public entry point fails in checkState with IllegalStateException
		// until start runs again.
		this.updateListenerById = null;
		this.subscriptionById = null;
		this.sspFwdSubscriptionsById = null;
	}

	/**
	 * Guard called first by the public entry points. It throws IllegalStateException before start
	 * or after stop, when the maps are absent.
	 */
	private void checkState() {
		if (this.updateListenerById == null) {
			throw new IllegalStateException("RateSubscriber service is not started.");
		}
	}

	/**
	 * Standard subscription. The returned id is the key under which the subscription and its
	 * distributor listener are stored, and the one a client later passes to unsubscribe or
	 * refreshQuotes.
	 */
	public synchronized String subscribe(String ccyPairCode, String clientId, final Product product) {
		this.checkState();
		final RateSubscription rateSubscription =
			RateSubscription.createRateSubscription(ccyPairCode, clientId, product); 

		subscribeElectronical(rateSubscription, new RateListener() {
			// Last valid price sent. It is kept so an invalid update can be answered with the
			// previous price marked untradable instead of being dropped.
			private Price lastPrice;
			public void onRate(Price receivedPrice, String subscriptionId) {
				// Until the first valid price arrives, invalid ones are dropped, so the client
				// never gets a quote built from an invalid price.
				if (this.lastPrice == null && !receivedPrice.isValid()) {
					return;
				}
				if (receivedPrice.isValid()) {
					this.lastPrice = receivedPrice;
				} else {
					this.lastPrice.setTradable(false, MarketSide.BID);
					this.lastPrice.setTradable(false, MarketSide.ASK);
				}
				PriceQuotes quotes = new PriceQuotes(rateSubscription, this.lastPrice);
				((ClientNotifier)Registry.getInstance().lookup("ClientNotifier")).
						notifyQuotes(quotes);
			}

			// Nothing to do when a standard stream ends; the map entries stay until unsubscribe.
			public void onSubscriptionEnded(String subscriptionId) {
			}
		});
		rateSubscription.setSubscribeCompleted(true);
		return rateSubscription.getId();
	}

	/**
	 * Wires a standard subscription into the price feed and registers it in both maps;
	 * unsubscribe's non-custom branch undoes each step. It serves client standard subscriptions as
	 * well as the helper and part subscriptions created for custom ones.
	 */
	private void subscribeElectronical(final RateSubscription rateSubscription,
									   final RateListener rateListener) {
		log.info("subscribeElectronical for subscription - " + rateSubscription);
		PriceUpdateDistributor distributor = (PriceUpdateDistributor)Registry.getInstance().lookup("PriceUpdateDistributor");
		// The distributor's arguments are ignored. Each update builds a new prototype price for
		// the subscription's own pair, client and product, and hands that to the rate listener.
		PriceUpdateListener updateListener = new PriceUpdateListener() {
			public void priceUpdated(ClientPK clientPK, CcyPair ccyPair, Product product) {
				Price prototypePrice = createPrototypePrice(rateSubscription);
				rateListener.onRate(prototypePrice, rateSubscription.getId());
			}
		};
		
		// Forward products also subscribe the pair with the forward rate subscriber. unsubscribe
		// releases this for OUTRIGHT and SWAP, except while stopping.
		if (rateSubscription.getProduct() == Product.OUTRIGHT || rateSubscription.getProduct() == Product.SWAP) {
			((FwdRateSubscriber)Registry.getInstance().lookup("FwdRateSubscriber")).
				subscribe(rateSubscription.getCcyPair());
		}

		// The selector update below runs after this add, so it reads the base pair codes with this
		// listener already registered.
		distributor.addPriceUpdateListener(rateSubscription.getClientPK(),
										   rateSubscription.getCcyPair(),
										   rateSubscription.getProduct(),
										   updateListener);

		((MessageSubscriber)Registry.getInstance().
				lookup("MessageSubscriber")).
				changeSelectorForPublicMessages(distributor.getBaseCcyPairCodes());

		// Both maps take the id. For helper and part subscriptions, this is what lets the custom
		// unsubscribe end them by id.
		this.updateListenerById.put(rateSubscription.getId(), updateListener);
		this.subscriptionById.put(rateSubscription.getId(), rateSubscription);
	}

	/**
	 * Ends any subscription id and recurses into helper, part and SSP leg subscriptions. The
	 * recursive calls reenter this instance's monitor, which Java allows.
	 */
	public synchronized void unsubscribe(String subscriptionId) {
		this.checkState();

		InterventionRequester interventionRequester = (InterventionRequester)Registry.getInstance().lookup("InterventionRequester"); 
		PriceUpdateDistributor priceUpdateDistributor = (PriceUpdateDistributor)Registry.getInstance().lookup("PriceUpdateDistributor");
		FwdRateSubscriber fwdRateSubscriber = (FwdRateSubscriber)Registry.getInstance().lookup("FwdRateSubscriber");

		if (!this.subscriptionById.containsKey(subscriptionId)) {
			// duplicated unsubscribe request
			return;
		}

		// Removed before any cascade runs, so recursive calls that reach this id again return at
		// the containsKey check.
		RateSubscription rateSubscription = (RateSubscription)this.subscriptionById.remove(subscriptionId);
		// Guards subscription objects already flagged by an earlier call; the flag is set at the
		// end of this method.
		if (rateSubscription.isUnsubscribed()) {
			return;
		}

		// Only an SSP net spot id has an entry in sspFwdSubscriptionsById. Its forward legs are
		// ended first through this same method, each taking the custom branch below.
		if (rateSubscription.isSsp() && rateSubscription.isSpot() && this.sspFwdSubscriptionsById.containsKey(subscriptionId)) {
			RateSubscription[] subscriptions = (RateSubscription[])this.sspFwdSubscriptionsById.remove(subscriptionId);
			for (int i = 0; i < subscriptions.length; i++) {
				this.unsubscribe(subscriptions[i].getId());
			}			
		}

		// Custom teardown: release locked forward liquidity, end the helper wait subscription,
		// then end each part according to how it was obtained.
		if (rateSubscription.isCustom()) {
			((BatchFwdLockedLiquidity)Registry.getInstance().
				lookup("BatchFwdLockedLiquidity")).unLockLiquidity(subscriptionId);
			// The helper wait subscription is standard, so this recursive call takes the else
			// branch and removes its distributor listener.
			this.unsubscribe(rateSubscription.getWaitForFirstRateSubscriptionId());
			// Parts exist only after the first valid price arrived. A subscription that timed out
			// before then has none and skips these branches.
			if (rateSubscription.isSpotPartSubscribed()) {
				// Autopriced parts are standard subscriptions and are ended recursively.
				// Intervention parts are settled with the intervention requester instead: accepted
				// if traded, cancelled otherwise.
				if (rateSubscription.isSpotAutopriced()) {
					this.unsubscribe(rateSubscription.getSpotPartSubscriptionId());
				} else {
					if (rateSubscription.isTraded()) {
						interventionRequester.acceptTraded(rateSubscription.getSpotPartSubscriptionId());
					} else {
						// While stopping, open intervention requests get no cancel call.
						if (!stopping) { 
							interventionRequester.cancelRequest(rateSubscription.getSpotPartSubscriptionId());
						}
					}
				}
			}
			// The isSpot test keeps forward-part teardown to outright and swap subscriptions.
			if (rateSubscription.isFwdPartSubscribed() && !rateSubscription.isSpot()) {
				if (rateSubscription.isFwdAutopriced()) {
					this.unsubscribe(rateSubscription.getFwdPartSubscriptionId());
				} else {
					if (rateSubscription.isTraded()) {
						interventionRequester.acceptTraded(rateSubscription.getFwdPartSubscriptionId());
					} else {
						if (!stopping) {
							interventionRequester.cancelRequest(rateSubscription.getFwdPartSubscriptionId());
						}
					}
				}
			}
			// Only traded custom subscriptions notify here. Timeout and listener-driven ends
			// notify through cancelCustomRequest after this method returns.
			if(rateSubscription.isTraded()){
				((ClientNotifier)Registry.getInstance().lookup("ClientNotifier")).notifySubscriptionEnded(subscriptionId);	
			}
		} else  {
			// Removes the listener saved by subscribeElectronical, then refreshes the message
			// selector from the distributor's remaining base pair codes, reversing the subscribe
			// order.
			if (this.updateListenerById.containsKey(subscriptionId)) {
				priceUpdateDistributor.removePriceUpdateListener(rateSubscription.getClientPK(),
														 rateSubscription.getCcyPair(),
														 rateSubscription.getProduct(),
														 (PriceUpdateListener)this.updateListenerById.remove(subscriptionId));
				((MessageSubscriber)Registry.getInstance().
						lookup("MessageSubscriber")).
						changeSelectorForPublicMessages(priceUpdateDistributor.getBaseCcyPairCodes());
			}
			// Balances the forward rate subscribe made in subscribeElectronical for OUTRIGHT and
			// SWAP; skipped while stopping.
			if ((rateSubscription.getProduct() == Product.OUTRIGHT ||
					rateSubscription.getProduct() == Product.SWAP) && !stopping) {
				fwdRateSubscriber.unsubscribe(rateSubscription.getCcyPair());
			}
		}
		// The AfterReceived methods check this flag, so a subscription ended before its first
		// valid price never gets parts.
		rateSubscription.setUnsubscribed(true);
		log.info("unsubscribe from subscription - " + rateSubscription.getId());
	}

	/**
	 * Fetches the current price components for one subscription's pair from the server, stores
	 * those newer than the local ones, then informs the distributor for the pair. Unknown ids
	 * return quietly.
	 */
	public synchronized void refreshQuotes(String subscriptionId) {
		this.checkState();
		
		log.info("refreshQuotes(" + subscriptionId + ")");
		
		RateSubscription subscription = (RateSubscription)this.subscriptionById.get(subscriptionId);
		if (subscription == null) {
			return;
		}

		RateComponentsRepository rateComponentsRepository =
			(RateComponentsRepository)Registry.getInstance().lookup("RateComponentsRepository");
		
		FwdComponentsRepository fwdComponentsRepository =
			(FwdComponentsRepository)Registry.getInstance().lookup("FwdComponentsRepository");

		// Snapshot taken before the command runs. The base spot and shade comparisons below are
		// made against this object.
		RateComponents rateComponents =
			rateComponentsRepository.getCurrentRateComponents(subscription.getCcyPair());

		// client specified attributes
		GetCurrentPriceComponentsCommand command = new GetCurrentPriceComponentsCommand();
		
		// Anything isSpot reports as spot is requested as SPOT. Other subscriptions send their own
		// product name.
		if (subscription.isSpot()) {
			command.setProduct(Product.SPOT.getName());
		} else {
			command.setProduct(subscription.getProduct().getName());
		}

		command.setCcyPair(subscription.getCcyPair().getCode());

		// A server command failure becomes an unchecked exception carrying the command text.
		try {
			command = (GetCurrentPriceComponentsCommand)((CommandExecutor)Registry.getInstance().lookup("CommandExecutor")).
				execute(ProductType.FX, command);
		} catch(ServerCommandException e) {
			throw new RuntimeException(command.toString() + " failed.", e);
		}

		BaseSpotRateTO[] baseSpotRateTOs = command.getBaseSpotRateTos();
		
		for (int i = 0; i < baseSpotRateTOs.length; ++i) {
			BaseSpotRate baseSpotRate = BaseSpotRateConverter.convertBaseSpotRateTO(baseSpotRateTOs[i]);
			baseSpotRate.setReceivedByClientTimestamp(Long.MAX_VALUE);
			
			// Invalid rates from the server are skipped and never overwrite local data.
			if (!baseSpotRate.isValid()) {
				continue;
			}

			// A rate is stored when the local components are invalid or when the stored rate for
			// that pair compares lower by UID. Every stored rate also reschedules its pair.
			if (!rateComponents.isValid() ||
				rateComponents.getBaseSpotRate(baseSpotRate.getCcyPair()).
					compareUID(baseSpotRate) < 0) {
				rateComponentsRepository.putBaseSpotRate(baseSpotRate);
				greyPriceScheduler.reschedule(baseSpotRate.getCcyPair());				
			}
			
		}
		
		ShadeTO[] shadeTos = command.getShadeTos();
		
		for (int i = 0; i < shadeTos.length ; ++i) {
			ShadeTO shadeTo = shadeTos[i];
			Shade shade = ShadeConverter.convertShadeTO(shadeTo);
			shade.setMarketMove(shadeTo.getMarketMove());
			Shade receivedShade = shade;
			
			Shade shadeInRepository = rateComponents.getShade(shade.getCcyPair());
			
			long timestampOfShadeInRepository;
			
			// Shade freshness comes from the text after the last colon of the unique id, parsed as
			// a long: an id ending in ':1200' gives 1200, and an id with no colon is parsed whole.
			// A null or empty id counts as -1. A suffix that is not a number throws
			// NumberFormatException out of refreshQuotes.
			if ( shadeInRepository.getUniqueId() == null || shadeInRepository.getUniqueId().length() == 0 ) {
				timestampOfShadeInRepository = -1;
			} else {
				String uniqueIdSuffix =
					shadeInRepository.getUniqueId().substring(shadeInRepository.getUniqueId().lastIndexOf(':') + 1);
								
				timestampOfShadeInRepository = 
					Long.parseLong(uniqueIdSuffix);
			}
				
			long timestampOfReceivedShade;
			
			// The received shade follows the same rule. When both values are -1, the strict
			// comparison below keeps the stored shade.
			if ( receivedShade.getUniqueId() == null || receivedShade.getUniqueId().length() == 0 ) {
				timestampOfReceivedShade = -1;
			} else {
				String uniqueIdSuffix = 
					receivedShade.getUniqueId().substring(receivedShade.getUniqueId().lastIndexOf(':') + 1);
					
				timestampOfReceivedShade = 
					Long.parseLong(uniqueIdSuffix);
			}
			
			// Only a strictly newer shade is stored; equal values leave the repository untouched.
			if ( timestampOfReceivedShade > timestampOfShadeInRepository) {
				rateComponentsRepository.putShade(receivedShade);
			}
		}

		// Forward quote sets are considered only for non-spot subscriptions. One is stored when
		// the pair has none yet or when the received set has a later receive time.
		if (!subscription.isSpot() && command.hasFwdQuoteSet() &&
				(!fwdComponentsRepository.hasQuoteSet(subscription.getCcyPair()) ||
				 fwdComponentsRepository.getQuoteSet(subscription.getCcyPair()).getTimeReceived() <
				 command.getFwdQuoteSet().getTimeReceived())) {
			fwdComponentsRepository.putQuoteSet(subscription.getCcyPair(), command.getFwdQuoteSet());
		}
		
		((PriceUpdateDistributor)Registry.getInstance()
			.lookup("PriceUpdateDistributor")).spotRateUpdated(subscription.getCcyPair());
		
	}
	
	/**
	 * Custom single-leg request: credit check, TTL, registration, then a helper subscription that
	 * waits for the first valid price before parts are requested. The returned id is the client's
	 * handle for quotes, unsubscribe and end notices.
	 */
	public synchronized String subscribeCustom(String ccyPairCode, String buySell,
											   String tenorStr, String tradingCurrency,
								 			   double amount, String clientId)
		throws FxApiException {
		this.checkState();
		RateSubscription rateSubscription =
			this.createCustomRateSubscription(ccyPairCode, buySell, tenorStr,
											  tradingCurrency, amount, clientId);
		
		CustomRateListener customRateListener = new CustomRateListener(rateSubscription);
		// A refused credit check throws FxApiException before anything is stored, so it leaves no
		// map entries or timers behind.
		this.checkCredit(rateSubscription);
		// The TTL must be set before scheduleTermination below, which adds it to the wait time.
		this.setInterventionTtl(rateSubscription);
		
		log.info("subscribeCustom for subscription - " + rateSubscription);
		
		// Registered before subscribing, so unsubscribe and the timeout can find it even if no
		// first price ever arrives.
		this.subscriptionById.put(rateSubscription.getId(), rateSubscription);
		
		if (rateSubscription.isSpot()) {
			this.subscribeCustomSpot(rateSubscription, customRateListener);
		} else {
			this.subscribeCustomFwd(rateSubscription, customRateListener); 
		}

		// First timer: the 30000 ms wait plus the TTL. If no quote has been published by then, the
		// subscription is cancelled and the client notified.
		this.scheduleTermination(rateSubscription, TIME_TO_WAIT_FOR_FIRST_QUOTE_MILLIS);
		// Until this flag is set, CustomRateListener.publishQuotes drops quotes, so none reach the
		// client before this id is returned.
		rateSubscription.setSubscribeCompleted(true);
		return rateSubscription.getId();
	}

	/**
	 * Parks a custom spot request on a standard SPOT helper subscription. The helper's id is
	 * stored on the custom subscription so unsubscribe can end the helper too.
	 */
	private synchronized void subscribeCustomSpot(final RateSubscription rateSubscription, final RateListener customRateListener) {

		final RateSubscription waitForFirstRateSubscription =
			RateSubscription.createRateSubscription(rateSubscription.getCcyPair().getCode(),
												rateSubscription.getClientPK().getClientId(),
												Product.SPOT);

		rateSubscription.setWaitForFirstRateSubscriptionId(waitForFirstRateSubscription.getId());
		this.subscribeElectronical(waitForFirstRateSubscription, new RateListener() {
			private boolean updateReceived;
			public void onRate(Price price, String subscriptionId) {
				// test if quotes is valid
				Price prototypePrice = createPrototypePrice(waitForFirstRateSubscription);
				// The distributor's price is ignored; a new prototype is built for the helper, and
				// anything not yet valid keeps waiting.
				if (!prototypePrice.isValid()) {
					return;
				}
				// Tested and set under the listener's own lock, so concurrent updates start the
				// next stage only once. The helper keeps running, and later updates return here.
				synchronized(this) {
					if (this.updateReceived) {
						return;
					}
					this.updateReceived = true;
				}
				// Called outside the listener lock; the called method takes this instance's lock
				// itself.
				subscribeCustomSpotAfterReceivedFirstRate(rateSubscription, customRateListener);
			}
			
			public void onSubscriptionEnded(String subscriptionId) {
			}
		});
	}

	/**
	 * Same scheme as the spot case, but the helper is OUTRIGHT. subscribeElectronical therefore
	 * also subscribes forward components for the pair, and the next stage starts once forward
	 * pricing is valid.
	 */
	private synchronized void subscribeCustomFwd(final RateSubscription rateSubscription,
												 final RateListener customRateListener) {
		final RateSubscription waitForFwdComponentsSubscription =
			RateSubscription.createRateSubscription(rateSubscription.getCcyPair().getCode(),
												    rateSubscription.getClientPK().getClientId(),
												    Product.OUTRIGHT);

		rateSubscription.setWaitForFirstRateSubscriptionId(waitForFwdComponentsSubscription.getId());
		this.subscribeElectronical(waitForFwdComponentsSubscription, new RateListener() {
			private boolean updateReceived;
			public void onRate(Price fwdComponentsSubscriptionPrice, String subscriptionId) {
				// test if quotes is valid
				Price prototypePrice = createPrototypePrice(waitForFwdComponentsSubscription);
				if (!prototypePrice.isValid()) {
					return;
				}
				synchronized(this) {
					if (this.updateReceived) {
						return;
					}
					this.updateReceived = true;
				}
				subscribeCustomOutrightAfterReceivedFwdComponents(rateSubscription, customRateListener);
			}
			
			public void onSubscriptionEnded(String subscriptionId) {
			}
		});
	}

	/**
	 * SSP helper wait: one OUTRIGHT helper for the net spot subscription. Once a valid price
	 * appears, the net spot and all forward legs are set up together.
	 */
	private synchronized void subscribeCustomSsp(final RateSubscription netSpotRateSubscription,
												 final RateSubscription[] fwdRateSubscriptions,
												 final RateListener customRateListener) {
		final RateSubscription waitForFirstRateSubscription =
			RateSubscription.createRateSubscription(netSpotRateSubscription.getCcyPair().getCode(),
												    netSpotRateSubscription.getClientPK().getClientId(),
												    Product.OUTRIGHT);

		netSpotRateSubscription.setWaitForFirstRateSubscriptionId(waitForFirstRateSubscription.getId());
		this.subscribeElectronical(waitForFirstRateSubscription, new RateListener() {
			private boolean updateReceived;
			public void onRate(Price price, String subscriptionId) {
				Price prototypePrice = createPrototypePrice(waitForFirstRateSubscription);
				// wait for the first valid quote
				if (!prototypePrice.isValid()) {
					return;
				}
				synchronized(this) {
					if (this.updateReceived) {
						return;
					}
					this.updateReceived = true;
				}
				// Receives the forward legs in their sorted order. Only the net spot subscription
				// records the helper id.
				subscribeCustomSspAfterReceivedValidPrice(netSpotRateSubscription, fwdRateSubscriptions, customRateListener);
			}
			
			public void onSubscriptionEnded(String subscriptionId) {
			}
		});
	}

	/**
	 * Spot subscriptions get a spot credit check; all others get an outright check that includes
	 * the tenor. A refusal propagates as FxApiException to the subscribe caller.
	 */
	private void checkCredit(RateSubscription rateSubscription)
		throws FxApiException {
		InterventionRequester interventionRequester =
			(InterventionRequester)Registry.getInstance().lookup("InterventionRequester");

		if (rateSubscription.isSpot()) {
			interventionRequester.creditCheckSpot(rateSubscription.getCcyPair(),
												  rateSubscription.getBuySell(),
												  rateSubscription.getTradingCurrency(),
												  rateSubscription.getAmount(),
												  rateSubscription.getClientPK());
		} else {
			interventionRequester.creditCheckOutright(rateSubscription.getCcyPair(),
													  rateSubscription.getBuySell(),
													  rateSubscription.getTradingCurrency(),
													  rateSubscription.getTenor(),
													  rateSubscription.getAmount(),
													  rateSubscription.getClientPK());
		}
	}

	/**
	 * Checks the net spot amount once, then each forward leg. Legs classified as spot are not in
	 * this array and are covered only by the net spot check.
	 */
	private void checkSspCredit(RateSubscription netSpotRateSubscription,
								RateSubscription[] fwdRateSubscriptions)
		throws FxApiException {
		InterventionRequester interventionRequester =
			(InterventionRequester)Registry.getInstance().lookup("InterventionRequester");

		interventionRequester.creditCheckSpot(netSpotRateSubscription.getCcyPair(),
											  netSpotRateSubscription.getBuySell(),
											  netSpotRateSubscription.getTradingCurrency(),
											  netSpotRateSubscription.getAmount(),
											  netSpotRateSubscription.getClientPK());
		for (int i = 0; i < fwdRateSubscriptions.length; i++) {
			interventionRequester.creditCheckOutright(fwdRateSubscriptions[i].getCcyPair(),
													  fwdRateSubscriptions[i].getBuySell(),
													  fwdRateSubscriptions[i].getTradingCurrency(),
													  fwdRateSubscriptions[i].getTenor(),
													  fwdRateSubscriptions[i].getAmount(),
													  fwdRateSubscriptions[i].getClientPK());
		}
	}
	
	/**
	 * SSP request: a net spot amount plus legs, each either spot-dated or forward. It returns the
	 * net spot id, which the client uses for quotes and unsubscribe and whose end also ends every
	 * forward leg.
	 */
	public synchronized String subscribeCustomSsp(String ccyPairCode, String clientId, 
			String netSpotBuySell, String tradingCurrency, double netSpotAmount,
			final SspLeg[] legs) throws FxApiException {
		this.checkState();
		
		RateSubscription netSpotRateSubscription = RateSubscription.createCustomSpotRateSubscription(
				ccyPairCode, netSpotBuySell, tradingCurrency, Tenor.SPOT.getMnemonic(), 
				netSpotAmount, clientId);
		
		netSpotRateSubscription.setSsp(true);
		RateSubscription[] legRateSubscriptions = new RateSubscription[legs.length];
		RateSubscription subscription = null;
		RateComponentsRepository rateComponentsRepository =
			(RateComponentsRepository)Registry.getInstance().lookup("RateComponentsRepository");
		List fwdList = new Vector();
		for (int i = 0; i < legRateSubscriptions.length; i++) {
			// A leg is spot when its tenor is SPOT, or a date equal to the pair's configured spot
			// date. Because && binds tighter than ||, the date test applies only to date tenors.
			if (   Tenor.valueOf(legs[i].getTenor()).isSpot() 
				|| Tenor.valueOf(legs[i].getTenor()).isDate() && rateComponentsRepository.getPriceConfig(CcyPair.createCcyPair(ccyPairCode)).getSpotDate().equals(Tenor.valueOf(legs[i].getTenor()).getDate() )) {
				subscription = RateSubscription.createCustomSpotRateSubscription(ccyPairCode,
																			    legs[i].getBuySell(),
																			    tradingCurrency,
																			    legs[i].getTenor(),
																			    legs[i].getAmount(),
																			    clientId);
				// Spot legs take the net spot id instead of their own and are never registered or
				// subscribed separately; they travel only inside the leg array given to the net
				// spot subscription.
				subscription.setId(netSpotRateSubscription.getId());
			} else {
				subscription = RateSubscription.createCustomOutrightRateSubscription(ccyPairCode,
																			     legs[i].getBuySell(),
																			     tradingCurrency,
																			     legs[i].getTenor(),
																			     legs[i].getAmount(),
																			     clientId);
				fwdList.add(subscription);
			}
			subscription.setSsp(true);
			// Every leg remembers the net spot amount. createCustomPrototypePrice puts it on the
			// spot leg of SSP outright prices.
			subscription.setNetSpotAmountForSsp(netSpotAmount);
			subscription.setBreakouts(legs[i].getBreakouts());
			legRateSubscriptions[i] = subscription;
		}
		// This array keeps the client's leg order, spot legs included.
		netSpotRateSubscription.setSspRateSubscriptions(legRateSubscriptions);

		// From here on, legRateSubscriptions holds only the forward legs. The full leg array, in
		// the original order, was handed to the net spot subscription above.
		legRateSubscriptions = (RateSubscription[])fwdList.toArray(new RateSubscription[0]);

		// Forward legs are sorted by ascending amount, so amounts 5m, 1m and 3m become 1m, 3m and
		// 5m. This order drives the per-leg liquidity locking in
		// subscribeCustomSspAfterReceivedValidPrice and the order of forward prices in the SSP
		// quotes.
		Arrays.sort(legRateSubscriptions, new Comparator() {
			public int compare(Object o1, Object o2) {
				double amount1 = ((RateSubscription)o1).getAmount();
				double amount2 = ((RateSubscription)o2).getAmount();
				if (amount2 > amount1) {
					return -1;
				} else if (amount2 < amount1) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		
		// The listener tracks the net spot and each forward leg, and publishes only once every one
		// of them has a price.
		CustomSspRateListener customRateListener = new CustomSspRateListener(netSpotRateSubscription, legRateSubscriptions);
		// Credit and TTL are settled before anything is registered, so a refused check leaves no
		// state behind.
		this.checkSspCredit(netSpotRateSubscription, legRateSubscriptions);
		this.setSspInterventionTtl(netSpotRateSubscription, legRateSubscriptions);
		
		log.info("subscribeCustom for subscription - " + netSpotRateSubscription);
		
		// The net spot and each forward leg are registered under their own ids. The leg array
		// stored under the net spot id lets unsubscribe end the legs with it.
		this.subscriptionById.put(netSpotRateSubscription.getId(), netSpotRateSubscription);
		for (int i = 0; i < legRateSubscriptions.length; i++) {
			this.subscriptionById.put(legRateSubscriptions[i].getId(), legRateSubscriptions[i]);
		}
		this.sspFwdSubscriptionsById.put(netSpotRateSubscription.getId(), legRateSubscriptions);

		this.subscribeCustomSsp(netSpotRateSubscription, legRateSubscriptions, customRateListener);

		// One timer covers the whole group; when it runs it cancels the net spot first, then each
		// leg.
		this.scheduleSspTermination(netSpotRateSubscription, legRateSubscriptions, TIME_TO_WAIT_FOR_FIRST_QUOTE_MILLIS);
		// Flags are set on every member, because CustomSspRateListener.publishQuotes waits for all
		// of them.
		netSpotRateSubscription.setSubscribeCompleted(true);
		for (int i = 0; i < legRateSubscriptions.length; i++) {
			legRateSubscriptions[i].setSubscribeCompleted(true);
		}
		return netSpotRateSubscription.getId();		
	}
	
	/**
	 * Chooses spot or outright by the same tenor rule as SSP legs. A date tenor equal to the
	 * pair's spot date yields a spot subscription; any other date yields an outright one.
	 */
	private RateSubscription createCustomRateSubscription(String ccyPairCode,
													   	  String buySell, String tenorStr,
														  String tradingCurrency,
														  double amount, String clientId) {
		RateComponentsRepository rateComponentsRepository =
			(RateComponentsRepository)Registry.getInstance().lookup("RateComponentsRepository");
		if (   Tenor.valueOf(tenorStr).isSpot() 
			|| Tenor.valueOf(tenorStr).isDate() && rateComponentsRepository.getPriceConfig(CcyPair.createCcyPair(ccyPairCode)).getSpotDate().equals(Tenor.valueOf(tenorStr).getDate() )) {
			return RateSubscription.createCustomSpotRateSubscription(ccyPairCode, buySell, tradingCurrency, tenorStr, amount, clientId);
		} else {
			return RateSubscription.createCustomOutrightRateSubscription(ccyPairCode, buySell, tradingCurrency, tenorStr, amount, clientId);
		}
	}

	/**
	 * Custom swap with near and far tenors and amounts. Unlike the single-leg path, the TTL is set
	 * before the credit check, and the CustomRateListener is created only in the second stage.
	 */
	public synchronized String subscribeCustomSwap(String ccyPairCode, String buySell,
												   String tenorStr, String farTenorStr,
												   String tradingCurrency,
								 				   double amount, double farAmount, String clientId)
		throws FxApiException {
		this.checkState();
		InterventionRequester interventionRequester =
			(InterventionRequester)Registry.getInstance().lookup("InterventionRequester");
		RateSubscription rateSubscription =
			RateSubscription.createCustomSwapRateSubscription(ccyPairCode,
															 buySell,
															 tradingCurrency,
															 tenorStr,
															 amount,
															 farTenorStr,
															 farAmount,
														 	 clientId);
		log.info("subscribeCustomSwap for subscription - " + rateSubscription);
		
		this.setInterventionTtl(rateSubscription);
		// A refused swap credit check throws before the subscription is stored, so nothing needs
		// undoing.
		interventionRequester.creditCheckSwap(rateSubscription.getCcyPair(),
											  rateSubscription.getBuySell(),
											  rateSubscription.getTradingCurrency(),
											  rateSubscription.getTenor(),
											  rateSubscription.getAmount(),
											  rateSubscription.getFarTenor(),
											  rateSubscription.getFarAmount(),
											  rateSubscription.getClientPK());
		this.subscriptionById.put(rateSubscription.getId(), rateSubscription);
		
		// An OUTRIGHT helper, so forward components for the pair are subscribed before the swap
		// parts are requested.
		final RateSubscription waitForFwdComponentsSubscription =
			RateSubscription.createRateSubscription(rateSubscription.getCcyPair().getCode(),
												    rateSubscription.getClientPK().getClientId(),
												    Product.OUTRIGHT);
		rateSubscription.setWaitForFirstRateSubscriptionId(waitForFwdComponentsSubscription.getId());
		this.subscribeElectronical(waitForFwdComponentsSubscription, new RateListener() {
			private boolean updateReceived;
			public void onRate(Price fwdComponentsSubscriptionPrice, String subscriptionId) {
				// test if quotes is valid
				Price prototypePrice = createPrototypePrice(waitForFwdComponentsSubscription);
				if (!prototypePrice.isValid()) {
					return;
				}
				synchronized(this) {
					if (this.updateReceived) {
						return;
					}
					this.updateReceived = true;
				}
				subscribeCustomSwapAfterReceivedFwdComponents(rateSubscription);
			}
			
			public void onSubscriptionEnded(String subscriptionId) {
			}
		});
		
		this.scheduleTermination(rateSubscription, TIME_TO_WAIT_FOR_FIRST_QUOTE_MILLIS);
		rateSubscription.setSubscribeCompleted(true);
		return rateSubscription.getId();
	}

	/**
	 * Second stage for custom spot, entered once the helper saw a valid price. It decides
	 * autopricing and starts the spot part that feeds customRateListener.
	 */
	private synchronized void subscribeCustomSpotAfterReceivedFirstRate(final RateSubscription rateSubscription,
														   RateListener customRateListener) {
		try {
			InterventionRequester interventionRequester =
				(InterventionRequester)Registry.getInstance().lookup("InterventionRequester");

			// A timer or an unsubscribe may have run while waiting for the first price; nothing is
			// started for an ended subscription.
			if (rateSubscription.isUnsubscribed()) {
				return;
			}

			this.setInterventionFields(rateSubscription);

			// When autopriced, a standard SPOT part subscription feeds the listener, and one price
			// is pushed at once so the first quote does not wait for the next distributor update.
			// Otherwise the intervention requester returns the id its quotes will carry.
			if (rateSubscription.isSpotAutopriced()) {
				RateSubscription spotSubscription =
					RateSubscription.createRateSubscription(rateSubscription.getCcyPair().getCode(),
														    rateSubscription.getClientPK().getClientId(),
														    Product.SPOT);
				rateSubscription.setSpotPartSubscriptionId(spotSubscription.getId());
				this.subscribeElectronical(spotSubscription, customRateListener);
				Price spotPrice = this.createPrototypePrice(spotSubscription);
				customRateListener.onRate(spotPrice, spotSubscription.getId());
			} else {
				rateSubscription.setSpotPartSubscriptionId(interventionRequester.
																								requestSpotRates(rateSubscription.getCcyPair(),
																										         rateSubscription.getBuySell(),
																					                             rateSubscription.getTradingCurrency(),
																					                             rateSubscription.getTenor(),
																					                             rateSubscription.getAmount(),
																					                             rateSubscription.getClientPK(),
																					                             customRateListener,
																					                             false));
			}
		} catch(FxApiException e) {
			log.error("Intervention failed for rateSubscription=" + rateSubscription, e);
		}
	}

	/**
	 * Outright second stage. The spot and forward parts each come either from a standard part
	 * subscription or from an intervention, and CustomRateListener combines them once both have
	 * delivered.
	 */
	private synchronized void subscribeCustomOutrightAfterReceivedFwdComponents(RateSubscription rateSubscription,
														 						RateListener customRateListener) {
		try {
			InterventionRequester interventionRequester =
				(InterventionRequester)Registry.getInstance().lookup("InterventionRequester");

			if (rateSubscription.isUnsubscribed()) {
				return;
			}
			
			this.setInterventionFields(rateSubscription);

			if (rateSubscription.isSpotAutopriced()) {
				RateSubscription spotSubscription =
					RateSubscription.createRateSubscription(rateSubscription.getCcyPair().getCode(),
														    rateSubscription.getClientPK().getClientId(),
														    Product.SPOT);
				rateSubscription.setSpotPartSubscriptionId(spotSubscription.getId());
				this.subscribeElectronical(spotSubscription, customRateListener);
				Price spotPrice = this.createPrototypePrice(spotSubscription);
				customRateListener.onRate(spotPrice, spotSubscription.getId());
			} else {
				rateSubscription.setSpotPartSubscriptionId(interventionRequester.
																									requestSpotRates(rateSubscription.getCcyPair(),
																											         rateSubscription.getBuySell(),
																						                             rateSubscription.getTradingCurrency(),
																						                             rateSubscription.getTenor(),
																						                             rateSubscription.getAmount(),
																						                             rateSubscription.getClientPK(),
																						                             customRateListener,
																						                             true));
			}

			// The forward part is decided separately from the spot part; setInterventionFields set
			// both flags above.
			if (rateSubscription.isFwdAutopriced()) {
				RateSubscription fwdSubscription =
					RateSubscription.createRateSubscription(rateSubscription.getCcyPair().getCode(),
														    rateSubscription.getClientPK().getClientId(),
														    Product.OUTRIGHT);
				rateSubscription.setFwdPartSubscriptionId(fwdSubscription.getId());
				this.subscribeElectronical(fwdSubscription, customRateListener);
				Price fwdPrice = this.createPrototypePrice(fwdSubscription);
				customRateListener.onRate(fwdPrice, fwdSubscription.getId());
			} else {
				rateSubscription.setFwdPartSubscriptionId(interventionRequester.
																									requestOutrightRates(rateSubscription.getCcyPair(),
																								   	                     rateSubscription.getBuySell(),
																											             rateSubscription.getTradingCurrency(),
																											             rateSubscription.getTenor(),
																											             rateSubscription.getAmount(),
																											             rateSubscription.getClientPK(),
																											             customRateListener));
			}
		} catch(FxApiException e) {
			log.error("Intervention failed for rateSubscription=" + rateSubscription, e);
		}
	}
	
	/**
	 * SSP second stage. The net spot part is set up as for a spot request; then every forward leg
	 * shares that spot part id and gets its own or a shared forward part.
	 */
	private synchronized void subscribeCustomSspAfterReceivedValidPrice(RateSubscription netSpotRateSubscription,
			RateSubscription[] fwdRateSubscriptions, RateListener customRateListener) {
		try {
			InterventionRequester interventionRequester =
				(InterventionRequester)Registry.getInstance().lookup("InterventionRequester");

			if (netSpotRateSubscription.isUnsubscribed()) {
				return;
			}
			
			this.setInterventionFields(netSpotRateSubscription);

			if (netSpotRateSubscription.isSpotAutopriced()) {
				RateSubscription spotSubscription =
					RateSubscription.createRateSubscription(netSpotRateSubscription.getCcyPair().getCode(),
															netSpotRateSubscription.getClientPK().getClientId(),
															Product.SPOT);
				netSpotRateSubscription.setSpotPartSubscriptionId(spotSubscription.getId());
				this.subscribeElectronical(spotSubscription, customRateListener);
				
				Price spotPrice = this.createPrototypePrice(spotSubscription);
				customRateListener.onRate(spotPrice, spotSubscription.getId());
			} else {
				netSpotRateSubscription.setSpotPartSubscriptionId(interventionRequester.
																									requestSpotRates(netSpotRateSubscription.getCcyPair(),
																										         netSpotRateSubscription.getBuySell(),
																					                             netSpotRateSubscription.getTradingCurrency(),
																					                             netSpotRateSubscription.getTenor(),
																					                             netSpotRateSubscription.getAmount(),
																					                             netSpotRateSubscription.getClientPK(),
																					                             customRateListener,
																					                             false));
			}
			// Running total of the legs handled so far. Each leg is locked with the total of the
			// legs before it and then added, so with sorted legs of 1m, 2m and 3m the third is
			// locked with an accumulator holding 1m and 2m.
			BatchFwdLockedLiquidity batchFwdLockedLiquidity =
				(BatchFwdLockedLiquidity)Registry.getInstance().lookup("BatchFwdLockedLiquidity");
			
			FwdLockedLiquidity additionalFwdLockedLiquidity = new FwdLockedLiquidity();
			RateSubscription fwdSubscription = null;
			for (int i = 0; i < fwdRateSubscriptions.length; i++) {
				fwdRateSubscriptions[i].setSpotPartSubscriptionId(netSpotRateSubscription.getSpotPartSubscriptionId());
				batchFwdLockedLiquidity.lockLiquidity(fwdRateSubscriptions[i].getId(), additionalFwdLockedLiquidity);
				
				additionalFwdLockedLiquidity.add(fwdRateSubscriptions[i].getClientPK().getClientId(),
								fwdRateSubscriptions[i].getAmount(),
								fwdRateSubscriptions[i].getTradingCurrency().getCode(),
								fwdRateSubscriptions[i].getCcyPair().getCode(),
								fwdRateSubscriptions[i].getBuySell().getName(),
								fwdRateSubscriptions[i].getTenor().getMnemonic());
								
				this.setInterventionFields(fwdRateSubscriptions[i]);

				// Legs follow the net spot's spot decision, since they share its spot part.
				fwdRateSubscriptions[i].setSpotAutopriced(netSpotRateSubscription.isSpotAutopriced());

				// All autopriced legs share one OUTRIGHT part subscription, created at the first
				// such leg; later legs reuse its id. A price is pushed after each leg, and the
				// listener stores it under every leg whose forward part id matches.
				if (fwdRateSubscriptions[i].isFwdAutopriced()) {
					if (fwdSubscription == null) {
						fwdSubscription =
							RateSubscription.createRateSubscription(fwdRateSubscriptions[i].getCcyPair().getCode(),
														    fwdRateSubscriptions[i].getClientPK().getClientId(),
														    Product.OUTRIGHT);
						fwdRateSubscriptions[i].setFwdPartSubscriptionId(fwdSubscription.getId());
						this.subscribeElectronical(fwdSubscription, customRateListener);	
					} else {
						fwdRateSubscriptions[i].setFwdPartSubscriptionId(fwdSubscription.getId());
					}
					Price fwdPrice = this.createPrototypePrice(fwdSubscription);
					customRateListener.onRate(fwdPrice, fwdSubscription.getId());
				} else {
					// A leg that is not autopriced gets its own intervention request and id.
					String fwdPartSubscriptionId = interventionRequester.
						requestOutrightRates(fwdRateSubscriptions[i].getCcyPair(),
								   	                     fwdRateSubscriptions[i].getBuySell(),
											             fwdRateSubscriptions[i].getTradingCurrency(),
											             fwdRateSubscriptions[i].getTenor(),
											             fwdRateSubscriptions[i].getAmount(),
											             fwdRateSubscriptions[i].getClientPK(),
											             customRateListener);
					fwdRateSubscriptions[i].setFwdPartSubscriptionId(fwdPartSubscriptionId);
				}

			}
		} catch(FxApiException e) {
			log.error("Intervention failed for rateSubscription=" + netSpotRateSubscription, e);
		}
	}
	
	/**
	 * Swap second stage. Unlike the other paths, the CustomRateListener is created here rather
	 * than in the subscribe call.
	 */
	private synchronized void subscribeCustomSwapAfterReceivedFwdComponents(RateSubscription rateSubscription) {
		try {
			InterventionRequester interventionRequester =
				(InterventionRequester)Registry.getInstance().lookup("InterventionRequester");

			if (rateSubscription.isUnsubscribed()) {
				return;
			}

			this.setInterventionFields(rateSubscription);

			CustomRateListener customRateListener =
				new CustomRateListener(rateSubscription);

			if (rateSubscription.isSpotAutopriced()) {
				RateSubscription spotSubscription =
					RateSubscription.createRateSubscription(rateSubscription.getCcyPair().getCode(),
														    rateSubscription.getClientPK().getClientId(),
														    Product.SPOT);
				rateSubscription.setSpotPartSubscriptionId(spotSubscription.getId());
				this.subscribeElectronical(spotSubscription, customRateListener);
				Price spotPrice = this.createPrototypePrice(spotSubscription);
				customRateListener.onRate(spotPrice, spotSubscription.getId());
			} else {
				// An intervention spot part for a swap is requested as SPOT for spotAmountForSwap.
				// setInterventionFields takes that amount from the prototype's spot leg and sets
				// it to zero for round or zero-NPV swaps that are not spot autopriced.
				rateSubscription.setSpotPartSubscriptionId(interventionRequester.
																									requestSpotRates(rateSubscription.getCcyPair(),
																										         rateSubscription.getBuySell(),
																					                             rateSubscription.getTradingCurrency(),
																					                             Tenor.SPOT,		//implicit spot swap
																					                             rateSubscription.getSpotAmountForSwap(),
																					                             rateSubscription.getClientPK(),
																					                             customRateListener,
																					                             true));
			}

			// An autopriced forward part is a standard SWAP subscription; otherwise a single swap
			// intervention request covers both tenors and amounts.
			if (rateSubscription.isFwdAutopriced()) {
				RateSubscription fwdSubscription =
					RateSubscription.createRateSubscription(rateSubscription.getCcyPair().getCode(),
														    rateSubscription.getClientPK().getClientId(),
														    Product.SWAP);
				rateSubscription.setFwdPartSubscriptionId(fwdSubscription.getId());
				this.subscribeElectronical(fwdSubscription, customRateListener);
				Price fwdPrice = this.createPrototypePrice(fwdSubscription);
				customRateListener.onRate(fwdPrice, fwdSubscription.getId());
			} else {
				rateSubscription.setFwdPartSubscriptionId(interventionRequester.
																									requestSwapRates(rateSubscription.getCcyPair(),
																								   	                 rateSubscription.getBuySell(),
																											         rateSubscription.getTradingCurrency(),
																											         rateSubscription.getTenor(),
																											         rateSubscription.getAmount(),
																											         rateSubscription.getFarTenor(),
																											         rateSubscription.getFarAmount(),
																											         rateSubscription.getClientPK(),
																											         customRateListener));
			}
		} catch(FxApiException e) {
			log.error("Intervention failed for rateSubscription=" + rateSubscription, e);
		}
	}

	/**
	 * Ends a custom subscription after the wait plus its TTL. With a 30000 ms wait and a TTL of
	 * 5000 ms it fires after 35000 ms; with a wait of 0 it fires after 5000 ms. One subscription
	 * can have several timers, and cancelCustomRequest makes all but the first do nothing.
	 */
	private void scheduleTermination(final RateSubscription rateSubscription, long timeToWaitInMilliseconds) {
		Clock clock = (Clock)Registry.getInstance().lookup("Clock");
		long timeout = timeToWaitInMilliseconds + rateSubscription.getInterventionTtl();
		log.info("Timeout " + timeout + " is scheduled for subscription=" + rateSubscription.getId());
		clock.create(timeout, 0, false, new Runnable() {
			public void run() {
				try {
					log.debug("canceling custom subscription by timeout, subscription=" + rateSubscription);
					cancelCustomRequest(rateSubscription.getId());
				} catch(RuntimeException e) {
					log.error("Failed to timeout the subscription " + rateSubscription, e);
				}
			}
		}).start();
	}

	/**
	 * Group timer for SSP. It uses the net spot's TTL, which setSspInterventionTtl made equal for
	 * all members.
	 */
	private void scheduleSspTermination(final RateSubscription netSpotRateSubscription,
			final RateSubscription[] fwdRateSubscriptions, long timeToWaitInMilliseconds) {
		Clock clock = (Clock)Registry.getInstance().lookup("Clock");
		long timeout = timeToWaitInMilliseconds + netSpotRateSubscription.getInterventionTtl();
		log.info("Timeout " + timeout + " is scheduled for ssp subscription=" + netSpotRateSubscription.getId());
		clock.create(timeout, 0, false, new Runnable() {
			public void run() {
				try {
					log.debug("canceling custom ssp subscription by timeout, subscription=" + netSpotRateSubscription.getId());
					cancelCustomRequest(netSpotRateSubscription.getId());
					// Once the net spot is cancelled, unsubscribe has already removed the forward
					// legs, so these calls find nothing. They act only on a leg that is still
					// registered.
					for (int i = 0; i < fwdRateSubscriptions.length; i++) {
						cancelCustomRequest(fwdRateSubscriptions[i].getId());						
					}
				} catch(RuntimeException e) {
					log.error("Failed to timeout the ssp subscription " + netSpotRateSubscription, e);
				}
			}
		}).start();
	}

	/**
	 * Shared end path for timers and listeners. Only a still-registered id is unsubscribed and
	 * reported ended, so repeated calls for one id do nothing after the first.
	 */
	private synchronized void cancelCustomRequest(String rateSubscriptionId) {
		if (this.subscriptionById.containsKey(rateSubscriptionId)) {
			this.unsubscribe(rateSubscriptionId);
			((ClientNotifier)Registry.getInstance().lookup("ClientNotifier")).
				notifySubscriptionEnded(rateSubscriptionId);
		}
	}
	
	/**
	 * Product SPOT uses the profile's getSpotRfsTTL; outright and swap both use getSwapRfsTTL.
	 */
	private void setInterventionTtl(RateSubscription rateSubscription) {
		ClientProfileRepository clientProfileRepository = (ClientProfileRepository)Registry.getInstance().lookup("ClientProfileRepository");
		ClientProfile clientProfile = clientProfileRepository.findClientProfileByClientPK(rateSubscription.getClientPK());
		rateSubscription.setInterventionTtl(rateSubscription.getProduct() == Product.SPOT ? 
			clientProfile.getSpotRfsTTL() : clientProfile.getSwapRfsTTL());
	}
	
	/**
	 * Every SSP member gets the smaller of the two TTLs: spot 5000 and swap 8000 give 5000 for the
	 * net spot and each forward leg.
	 */
	private void setSspInterventionTtl(RateSubscription netSpotRateSubscription,
									  RateSubscription[] fwdRateSubscriptions) {
		ClientProfileRepository clientProfileRepository = (ClientProfileRepository)Registry.getInstance().lookup("ClientProfileRepository");
		ClientProfile clientProfile = clientProfileRepository.findClientProfileByClientPK(netSpotRateSubscription.getClientPK());
		long minTtl = Math.min(clientProfile.getSpotRfsTTL(), clientProfile.getSwapRfsTTL());
		netSpotRateSubscription.setInterventionTtl(minTtl);
		for (int i = 0; i < fwdRateSubscriptions.length; i++) {
			fwdRateSubscriptions[i].setInterventionTtl(minTtl);
		}
	}


	/**
	 * Decides whether the spot and forward parts of a custom subscription can be autopriced, by
	 * pricing a prototype and testing tradability and batch liquidity. An invalid spot price
	 * returns early and leaves both flags unchanged.
	 */
	private void setInterventionFields(RateSubscription rateSubscription) {
		SpotLiquidityUsage spotLiquidityUsage = (SpotLiquidityUsage)Registry.getInstance().lookup("SpotLiquidityUsage");
		FwdLiquidityUsage fwdLiquidityUsage = (FwdLiquidityUsage)Registry.getInstance().lookup("FwdLiquidityUsage");
		
		SpotPricer spotPricer = (SpotPricer)Registry.getInstance().lookup("SpotPricer");
		FwdPricer fwdPricer = (FwdPricer)Registry.getInstance().lookup("FwdPricer");

		Price prototypePrice = this.createCustomPrototypePrice(rateSubscription);
		
		if (rateSubscription.getProduct() == Product.SWAP) {
			//implicit FAMT spot swap
			rateSubscription.setSpotAmountForSwap(prototypePrice.getSpotLeg().getAmount());
		}
		
		spotPricer.price(prototypePrice);
		
		if (!prototypePrice.isValid()) {
			return;
		}

		boolean spotLiquidityAvailable;
		boolean fwdLiquidityAvailable;

		// Two-way requests need liquidity on both sides. One-way requests test only the side
		// derived from direction, trading currency and pair.
		if (rateSubscription.getBuySell() == BuySell.BUY_AND_SELL) {
			spotLiquidityAvailable = spotLiquidityUsage.canUseLiquidityForBatch(prototypePrice, MarketSide.BID, rateSubscription.getId()) &&
								   spotLiquidityUsage.canUseLiquidityForBatch(prototypePrice, MarketSide.ASK, rateSubscription.getId());
			// Forward liquidity is tested on the spot-priced prototype, before forward pricing
			// runs below.
			fwdLiquidityAvailable = fwdLiquidityUsage.canUseLiquidityForBatch(prototypePrice, MarketSide.BID, rateSubscription.getId()) &&
									fwdLiquidityUsage.canUseLiquidityForBatch(prototypePrice, MarketSide.ASK, rateSubscription.getId());
		} else {
			MarketSide marketSide =
				rateSubscription.getBuySell().getMarketSide(rateSubscription.getTradingCurrency(), rateSubscription.getCcyPair());		
			spotLiquidityAvailable = spotLiquidityUsage.canUseLiquidityForBatch(prototypePrice, marketSide, rateSubscription.getId());
			fwdLiquidityAvailable = fwdLiquidityUsage.canUseLiquidityForBatch(prototypePrice, marketSide, rateSubscription.getId());
		}

		RateComponentsRepository repository = (RateComponentsRepository)Registry.getInstance().lookup("RateComponentsRepository");

		boolean ndf = repository.getPriceConfig(rateSubscription.getCcyPair()).isNdf();

		// NDF pairs are always spot autopriced; other pairs need both spot liquidity and
		// tradability.
		rateSubscription.setSpotAutopriced(ndf || spotLiquidityAvailable && this.isTradable(rateSubscription, prototypePrice));
		rateSubscription.setNdf(ndf);

		if (!rateSubscription.isSpotAutopriced()) {
			// When the spot part goes to intervention for a round or zero-NPV swap, the spot
			// amount becomes zero, so the swap second stage requests no spot amount.
			if (rateSubscription.getProduct() == Product.SWAP &&
					(prototypePrice.isRoundSwap() || prototypePrice.isZeroNpvSwap())) {
				rateSubscription.setSpotAmountForSwap(0);
			}
		}

		if (rateSubscription.getProduct() == Product.SWAP ||
				rateSubscription.getProduct() == Product.OUTRIGHT) {
			// Both sides are reset to tradable before forward pricing, so the forward tradability
			// test does not start from sides the spot pricing marked untradable.
			prototypePrice.setTradable(true, MarketSide.BID);
			prototypePrice.setTradable(true, MarketSide.ASK);
			fwdPricer.price(prototypePrice);
			// An invalid forward price leaves fwdAutopriced unchanged.
			if (prototypePrice.isValid()) {
				rateSubscription.setFwdAutopriced(fwdLiquidityAvailable && this.isTradable(rateSubscription, prototypePrice));
			}
		}
	}
	
	/**
	 * Same side rule as the liquidity test: two-way needs both sides tradable, one-way only its
	 * own side.
	 */
	private boolean isTradable(RateSubscription rateSubscription,
			Price prototype) {
		boolean isTradable;
		if (rateSubscription.getBuySell() == BuySell.BUY_AND_SELL) {
			isTradable = prototype.isTradable(MarketSide.BID) && prototype.isTradable(MarketSide.ASK);
		} else {
			isTradable = prototype.isTradable(
					rateSubscription.getBuySell().getMarketSide(rateSubscription.getTradingCurrency(), rateSubscription.getCcyPair()));
		}
		return isTradable;
	}

	/**
	 * Builds an unpriced prototype at the client's amount, trading currency and tenor. As a side
	 * effect, every call also updates the batch locked liquidity under the subscription id.
	 */
	private Price createCustomPrototypePrice(RateSubscription rateSubscription) {
		if (!rateSubscription.isCustom()) {
			throw new RuntimeException("Should be called only for custom subscription");
		}
		PriceFactory priceFactory = (PriceFactory)Registry.getInstance().lookup("PriceFactory");
		CcyPair ccyPair = rateSubscription.getCcyPair();
		ClientPK clientPK = rateSubscription.getClientPK();
		Price prototypePrice;
		if (rateSubscription.getProduct() == Product.SPOT) {
			prototypePrice = priceFactory.createLadderedSpotPrice(ccyPair, clientPK, rateSubscription.getTradingCurrency(), rateSubscription.getAmount());
			this.setTenor(prototypePrice.getSpotLeg(), rateSubscription.getTenor());
		} else if (rateSubscription.getProduct() == Product.OUTRIGHT) {
			prototypePrice = priceFactory.createLadderedOutrightPrice(ccyPair, clientPK, rateSubscription.getTradingCurrency(), rateSubscription.getAmount());
			// SSP forward legs carry the net spot amount on their spot leg instead of the leg's
			// own amount.
			if (rateSubscription.isSsp()) {
				prototypePrice.getSpotLeg().setAmount(rateSubscription.getNetSpotAmountForSsp());
			}
			// For NDF the spot leg amount is capped by available spot liquidity on each side: an
			// amount of 10m with 6m bid and 8m ask gives 6m.
			if (rateSubscription.isNdf()) {
				double amount = rateSubscription.getAmount();
				if (amount > prototypePrice.getSpotLiquidity().getLiquidityAvailable(MarketSide.BID)) {
					amount = prototypePrice.getSpotLiquidity().getLiquidityAvailable(MarketSide.BID);
				}
				if (amount > prototypePrice.getSpotLiquidity().getLiquidityAvailable(MarketSide.ASK)) {
					amount = prototypePrice.getSpotLiquidity().getLiquidityAvailable(MarketSide.ASK);
				}
				prototypePrice.getSpotLeg().setAmount(amount);
			}
			this.setTenor(prototypePrice.getOutrightLeg(), rateSubscription.getTenor());
		} else if (rateSubscription.getProduct() == Product.SWAP){
			prototypePrice = priceFactory.createLadderedSwapPrice(ccyPair, clientPK, rateSubscription.getTradingCurrency(), rateSubscription.getAmount(), rateSubscription.getFarAmount());
			this.setTenor(prototypePrice.getNearSwapLeg(), rateSubscription.getTenor());
			this.setTenor(prototypePrice.getFarSwapLeg(), rateSubscription.getFarTenor());
		} else {
			throw new IllegalArgumentException("Unknown product " + rateSubscription.getProduct());
		}
		// Validation runs before the batch liquidity updates below.
		priceFactory.validatePrice(prototypePrice);
		((BatchSpotLockedLiquidity)Registry.getInstance().
			lookup("BatchSpotLockedLiquidity")).update(prototypePrice.getSpotLiquidity(), rateSubscription.getId());
		BatchFwdLockedLiquidity batchFwdLockedLiquidity =
			(BatchFwdLockedLiquidity)Registry.getInstance().
				lookup("BatchFwdLockedLiquidity");
		// Forward liquidity is updated only when the price carries it.
		if (prototypePrice.getFwdLiquidity() != null) {
			batchFwdLockedLiquidity.
				update(prototypePrice.getFwdLiquidity(), rateSubscription.getId());
		}
		return prototypePrice;
	}

	/**
	 * Prototype for standard subscriptions: base currency, zero amount and no tenor set. Custom
	 * subscriptions must use createCustomPrototypePrice instead.
	 */
	private Price createPrototypePrice(RateSubscription rateSubscription) {
		if (rateSubscription.isCustom()) {
			throw new RuntimeException("Shouldn't be called for standard subscription");
		}
		PriceFactory priceFactory = (PriceFactory)Registry.getInstance().lookup("PriceFactory");
		CcyPair ccyPair = rateSubscription.getCcyPair();
		ClientPK clientPK = rateSubscription.getClientPK();
		Price prototypePrice;
		if (rateSubscription.getProduct() == Product.SPOT) {
			prototypePrice = priceFactory.createLadderedSpotPrice(ccyPair, clientPK, rateSubscription.getCcyPair().getBaseCcy(), 0);
		} else if (rateSubscription.getProduct() == Product.OUTRIGHT) {
			prototypePrice = priceFactory.createLadderedOutrightPrice(ccyPair, clientPK, rateSubscription.getCcyPair().getBaseCcy(), 0);
		} else if (rateSubscription.getProduct() == Product.SWAP){
			prototypePrice = priceFactory.createLadderedSwapPrice(ccyPair, clientPK, rateSubscription.getCcyPair().getBaseCcy(), 0, 0);	
		} else {
			throw new IllegalArgumentException("Unknown product " + rateSubscription.getProduct());
		}
		priceFactory.validatePrice(prototypePrice);
		return prototypePrice;
	}
	
	/**
	 * A leg gets either a value date, for a date tenor, or a tenor mnemonic, never both.
	 */
	private void setTenor(PriceLeg priceLeg, Tenor tenor) {
		if (tenor.isDate()) {
			priceLeg.setValueDate(tenor.getDate());
		} else {
			priceLeg.setTenor(tenor.getMnemonic());
		}
	}

	/**
	 * Overlays the spot part's spot components onto the forward part and returns the forward part,
	 * changed in place. The spot price is only read.
	 */
	private Price combinePrice(Price spotPrice, Price fwdPrice) {
		PriceLeg spotSourceLeg = spotPrice.getSpotLeg();
		// The spot leg is forced to tenor SPOT first, so fillSpot also copies the source value
		// date onto it.
		fwdPrice.getSpotLeg().setTenor("SPOT");
		this.fillSpot(fwdPrice.getSpotLeg(), spotSourceLeg);
		fwdPrice.getSpotLeg().setAmount(spotSourceLeg.getAmount());
		if (fwdPrice.getProduct() == Product.OUTRIGHT) {
			this.fillSpot(fwdPrice.getOutrightLeg(), spotSourceLeg);
		} else {
			this.fillSpot(fwdPrice.getNearSwapLeg(), spotSourceLeg);
			this.fillSpot(fwdPrice.getFarSwapLeg(), spotSourceLeg);
			// For round swaps, yen trades keep the original spot side. Otherwise the original side
			// is kept when the near amount is below the far amount: near 1m with far 2m keeps it,
			// while near 2m with far 1m switches all three legs to the opposite spot side.
			boolean useOriginal;
			if (fwdPrice.isRoundSwap()) {
				useOriginal = fwdPrice.isYenTrade();
			} else {
				useOriginal = fwdPrice.getNearSwapLeg().getAmount() < fwdPrice.getFarSwapLeg().getAmount();
			}
			fwdPrice.getSpotLeg().setUsingOppositeSpotSide(!useOriginal);
			fwdPrice.getNearSwapLeg().setUsingOppositeSpotSide(!useOriginal);
			fwdPrice.getFarSwapLeg().setUsingOppositeSpotSide(!useOriginal);
		}
		// Spot rate and shade ids come from the spot part.
		fwdPrice.setSpotRateId(spotPrice.getSpotRateId());
		fwdPrice.setShadeId(spotPrice.getShadeId());
		// Each side stays tradable only if both parts are tradable on it.
		fwdPrice.setTradable(
				spotPrice.isTradable(MarketSide.BID) && fwdPrice.isTradable(MarketSide.BID), MarketSide.BID);
		fwdPrice.setTradable(
				spotPrice.isTradable(MarketSide.ASK) && fwdPrice.isTradable(MarketSide.ASK), MarketSide.ASK);
		
		return fwdPrice;
	}

	/**
	 * Copies both sides of trader spot and of the two markups, plus mid spot.
	 */
	private void fillSpot(PriceLeg destLeg, PriceLeg sourceLeg) {
		destLeg.setTraderSpot(sourceLeg.getTraderSpot(MarketSide.BID), MarketSide.BID);
		destLeg.setTraderSpot(sourceLeg.getTraderSpot(MarketSide.ASK), MarketSide.ASK);
		destLeg.setMidSpot(sourceLeg.getMidSpot());
		
		destLeg.setWlcSpotMarkup(sourceLeg.getWlcSpotMarkup(MarketSide.BID), MarketSide.BID);
		destLeg.setWlcSpotMarkup(sourceLeg.getWlcSpotMarkup(MarketSide.ASK), MarketSide.ASK);
		
		destLeg.setSalesSpotMarkup(sourceLeg.getSalesSpotMarkup(MarketSide.BID), MarketSide.BID);
		destLeg.setSalesSpotMarkup(sourceLeg.getSalesSpotMarkup(MarketSide.ASK), MarketSide.ASK);

		// Only a SPOT-tenor leg takes the source value date; forward legs keep their own.
		if (destLeg.isTenorSpecified() && destLeg.getTenor().equals("SPOT")) {
			destLeg.setValueDate(sourceLeg.getValueDate());
		}
		
		// Area, portfolio and dealer are copied only to legs settling on the same value date as
		// the source spot leg. A leg of an invalid price may have no value date.
		if (sourceLeg.getValueDate().equals(destLeg.getValueDate())) {
			destLeg.setArea(sourceLeg.getArea());
			destLeg.setPortfolio(sourceLeg.getPortfolio());
			destLeg.setReflexDealer(sourceLeg.getReflexDealer());
		}
	}

	/**
	 * Per-subscription listener for custom spot, outright and swap. It collects the spot and
	 * forward parts from their part subscriptions or interventions, builds the combined price and
	 * publishes it.
	 */
	private class CustomRateListener implements RateListener {
		private RateSubscription rateSubscription;
		/**
		 * Each flag is set once its part has delivered a price; the forward path publishes only
		 * when both are set.
		 */
		private boolean hasSpotPart;
		private boolean hasFwdPart;
		/**
		 * Ensures the TTL-only termination is scheduled just once, on the first published quote.
		 */
		private boolean scheduledTermination;
		/**
		 * Latest intervention quote sets. Autopriced parts are re-priced from scratch and leave
		 * these unused.
		 */
		private QuoteSet spotQuoteSet;
		private QuoteSet fwdQuoteSet;
		/**
		 * Last combined forward price, resent as untradable on an invalid update. The spot path
		 * never assigns it, so spot subscriptions always drop invalid prices.
		 */
		private Price lastPrice;
		
		public CustomRateListener(RateSubscription rateSubscription) {
			this.rateSubscription = rateSubscription;
		}
		
		public void onRate(Price receivedPrice, String subscriptionId) {
			// Invalid prices that arrive before any combined price exists are dropped.
			if (this.lastPrice == null && !receivedPrice.isValid()) {
				return;
			} 
			if (!receivedPrice.isValid()) {
				this.lastPrice.setTradable(false, MarketSide.BID);
				this.lastPrice.setTradable(false, MarketSide.ASK);
				this.publishQuotes(this.lastPrice);
				return;
			}
			SpotSalesSpreader spotWlcSpreader = (SpotSalesSpreader)
				Registry.getInstance().lookup("SpotSalesSpreader");
			FwdSalesSpreader fwdWlcSpreader = (FwdSalesSpreader)
				Registry.getInstance().lookup("FwdSalesSpreader");

			Price price;
			// Pricing and part tracking run under the outer instance's lock, the same lock
			// subscribe and unsubscribe hold, and publishing happens after it is released.
			synchronized(RateSubscriberImpl.this) {
				if (this.rateSubscription.isSpot()) {
					SpotPricer spotPricer = (SpotPricer)Registry.getInstance().lookup("SpotPricer");
					SpotLiquidityUsage spotLiquidityUsage = (SpotLiquidityUsage)Registry.getInstance().lookup("SpotLiquidityUsage");
					// An autopriced spot subscription ignores the received price and re-prices a
					// fresh custom prototype, limiting each side by tradability and batch
					// liquidity. An intervention price is used as received.
					if (this.rateSubscription.isSpotAutopriced()) {
						price = createCustomPrototypePrice(this.rateSubscription);
						spotPricer.price(price);
						price.setTradable(price.isTradable(MarketSide.BID) &&
										   spotLiquidityUsage.canUseLiquidityForBatch(price, MarketSide.BID, this.rateSubscription.getId()), MarketSide.BID);
						price.setTradable(price.isTradable(MarketSide.ASK) &&
								   		   spotLiquidityUsage.canUseLiquidityForBatch(price, MarketSide.ASK, this.rateSubscription.getId()), MarketSide.ASK);
					} else {
						price = receivedPrice;
					}
					spotWlcSpreader.applySpotSalesSpread(price);							
				} else {
					// For NDF subscriptions, spot prices arriving after the spot part is marked
					// are dropped. createSpotPart forces the NDF spot part tradable and valid
					// anyway.
					if (receivedPrice.isSpot() && this.rateSubscription.isNdf() && this.hasSpotPart) {
						return;
					}
					// The subscription id tells which part delivered; only intervention parts keep
					// their quote set.
					if (this.rateSubscription.isSpotPartSubscribed() &&
							this.rateSubscription.getSpotPartSubscriptionId().equals(subscriptionId)) {
						if (!this.rateSubscription.isSpotAutopriced()) {
							this.spotQuoteSet = receivedPrice.getQuoteSet();
						}
						this.hasSpotPart = true;
					}
						
					if (this.rateSubscription.isFwdPartSubscribed() &&
							this.rateSubscription.getFwdPartSubscriptionId().equals(subscriptionId)) {
						if (!this.rateSubscription.isFwdAutopriced()) {
							this.fwdQuoteSet = receivedPrice.getQuoteSet();
						}
						this.hasFwdPart = true;
					}
			
					// Nothing is published until both parts have delivered.
					if (!this.hasSpotPart || !this.hasFwdPart) {
						return;
					}
					
					try {
						Price spotPart = this.createSpotPart();
						// apply wlc and sales spot spread for swap
						spotWlcSpreader.applySpotSalesSpread(spotPart);
						// The forward sales spread is applied to the forward part before
						// combining, as the spot spread is above.
						Price fwdPart = this.createFwdPart();
						fwdWlcSpreader.applyFwdSalesSpread(fwdPart);
						
						price = RateSubscriberImpl.this.combinePrice(spotPart, fwdPart);
						// For NDF the spot leg takes its area, portfolio and dealer from the
						// outright leg.
						if (this.rateSubscription.isNdf()) {
							price.getSpotLeg().setArea(price.getOutrightLeg().getArea());
							price.getSpotLeg().setPortfolio(price.getOutrightLeg().getPortfolio());
							price.getSpotLeg().setReflexDealer(price.getOutrightLeg().getReflexDealer());
						}
						this.lastPrice = price;
					} catch(FxApiException e) {
						log.error("can not create price for subscription:" + this.rateSubscription, e);
						return;
					}
				}
			}
			
			this.publishQuotes(price);
			
		}

		/**
		 * An autopriced forward part is re-priced from a new prototype and limited per side by
		 * forward batch liquidity. Other forward parts are rebuilt from the stored intervention
		 * quote set.
		 */
		private Price createFwdPart() throws FxApiException {
			FwdPricer fwdPricer = (FwdPricer)Registry.getInstance().lookup(
					"FwdPricer");
			FwdLiquidityUsage fwdLiquidityUsage = (FwdLiquidityUsage)Registry.getInstance().lookup(
					"FwdLiquidityUsage");
			Price fwdPart;
			if (this.rateSubscription.isFwdAutopriced()) {
				fwdPart = createCustomPrototypePrice(this.rateSubscription);
				fwdPricer.price(fwdPart);
				fwdPart.setTradable(fwdPart.isTradable(MarketSide.BID) &&
						fwdLiquidityUsage.canUseLiquidityForBatch(fwdPart, MarketSide.BID, this.rateSubscription.getId()), MarketSide.BID);
				fwdPart.setTradable(fwdPart.isTradable(MarketSide.ASK) &&
						fwdLiquidityUsage.canUseLiquidityForBatch(fwdPart, MarketSide.ASK, this.rateSubscription.getId()), MarketSide.ASK);
			} else {
				fwdPart = this.createPriceFromQuoteSet(this.fwdQuoteSet);
			}
			return fwdPart;
		}

		/**
		 * Same as createFwdPart, for the spot part. For NDF the autopriced spot part is forced
		 * tradable on both sides and valid, skipping the liquidity test.
		 */
		private Price createSpotPart() throws FxApiException {
			SpotPricer spotPricer = (SpotPricer)Registry.getInstance().lookup(
					"SpotPricer");		
			SpotLiquidityUsage spotLiquidityUsage = (SpotLiquidityUsage)Registry.getInstance().lookup(
					"SpotLiquidityUsage");
			Price spotPart;
			if (this.rateSubscription.isSpotAutopriced()) {
				spotPart = createCustomPrototypePrice(this.rateSubscription);
				spotPricer.price(spotPart);
				if (this.rateSubscription.isNdf()) {
					spotPart.setTradable(true, MarketSide.BID);
					spotPart.setTradable(true, MarketSide.ASK);
					spotPart.setValid(true);
				} else {
					spotPart.setTradable(spotPart.isTradable(MarketSide.BID) &&
							spotLiquidityUsage.canUseLiquidityForBatch(spotPart, MarketSide.BID, this.rateSubscription.getId()), MarketSide.BID);
					spotPart.setTradable(spotPart.isTradable(MarketSide.ASK) &&
							spotLiquidityUsage.canUseLiquidityForBatch(spotPart, MarketSide.ASK, this.rateSubscription.getId()), MarketSide.ASK);
				}
			} else {
				spotPart = this.createPriceFromQuoteSet(this.spotQuoteSet);
			}
			return spotPart;
		}

		/**
		 * A spot quote type always yields a spot price. Otherwise the subscription's product picks
		 * outright or swap, and any other product throws.
		 */
		private Price createPriceFromQuoteSet(QuoteSet quoteSet)
			throws FxApiException {
			Price price;
			if (quoteSet.getQuoteType().isSpot()) {
				price = InterventionRequesterImpl.createSpotPrice(this.rateSubscription,
																  quoteSet);
			} else if (this.rateSubscription.getProduct() == Product.OUTRIGHT) {
				price = InterventionRequesterImpl.createOutrightPrice(this.rateSubscription,
																	  quoteSet);
			} else if (this.rateSubscription.getProduct() == Product.SWAP){
				price = InterventionRequesterImpl.createSwapPrice(this.rateSubscription,
																  quoteSet);
			} else {
				throw new RuntimeException("Unknown product, product=" + this.rateSubscription.getProduct());
			}
			return price;
		}

		/**
		 * Drops quotes until subscribe has returned the id. The first quote published schedules
		 * the TTL-only termination.
		 */
		private void publishQuotes(Price price) {
			synchronized(RateSubscriberImpl.this) {
				if (!this.rateSubscription.isSubscribeCompleted()) {
					return;
				}
				if (!this.scheduledTermination) {
					scheduleTermination(this.rateSubscription, 0);
					this.scheduledTermination = true;
				}
			}

			PriceQuotes priceQuotes = new PriceQuotes(this.rateSubscription, price);
			((ClientNotifier)Registry.getInstance().lookup("ClientNotifier")).
					notifyQuotes(priceQuotes);
		}

		/**
		 * When a part or intervention stream ends, the whole custom subscription ends.
		 */
		public void onSubscriptionEnded(String subscriptionId) {
			cancelCustomRequest(this.rateSubscription.getId());
		}
	}

	/**
	 * Listener for one SSP group. It stores the latest price per member, and once every member has
	 * one, each update rebuilds and publishes the net spot price plus one combined price per
	 * forward leg.
	 */
	private class CustomSspRateListener implements RateListener {
		private RateSubscription netSpotRateSubscription;
		private RateSubscription[] fwdRateSubscriptions;
		/**
		 * Ids of the net spot and of every forward leg, used only to check that each has a
		 * received price.
		 */
		private Map rateSubscriptionById;
		/**
		 * Latest price per member id. The net spot entry holds the spot part price, and each leg
		 * entry holds its forward part price.
		 */
		private Map receivedRatesBySubscriptionId;
		private boolean scheduledTermination;
		/**
		 * Cached as true once all members have a price, so later updates skip the scan.
		 */
		private boolean allPricesReceived = false;
		
		public CustomSspRateListener(RateSubscription netSpotRateSubscription,
									 RateSubscription[] fwdRateSubscriptions) {
			this.netSpotRateSubscription = netSpotRateSubscription;
			this.fwdRateSubscriptions = fwdRateSubscriptions;
			rateSubscriptionById = new HashMap();
			receivedRatesBySubscriptionId = new HashMap();

			rateSubscriptionById.put(netSpotRateSubscription.getId(), netSpotRateSubscription);
			for (int i = 0; i < fwdRateSubscriptions.length; i++) {
				rateSubscriptionById.put(fwdRateSubscriptions[i].getId(), fwdRateSubscriptions[i]);
			}
		}
		
		/**
		 * Locks only this listener, not the outer instance. One shared forward part id can match
		 * several legs, so a single price may fill many entries.
		 */
		public synchronized void onRate(Price receivedPrice, String subscriptionId) {
			boolean rateFound = false;
			if (netSpotRateSubscription.isSpotPartSubscribed() &&
					netSpotRateSubscription.getSpotPartSubscriptionId().equals(subscriptionId)) {
				receivedRatesBySubscriptionId.put(netSpotRateSubscription.getId(), receivedPrice);
				rateFound = true;
			}
			
			for (int i = 0; i < fwdRateSubscriptions.length; i++) {
				if (fwdRateSubscriptions[i].isFwdPartSubscribed() && 
						fwdRateSubscriptions[i].getFwdPartSubscriptionId().equals(subscriptionId)) {
					receivedRatesBySubscriptionId.put(fwdRateSubscriptions[i].getId(), receivedPrice);
					rateFound = true;
				}
			}
			
			// The invalid flag reflects only the price that just arrived; stored prices are not
			// retested.
			if (rateFound && this.allPricesReceived()) {
				this.publishQuotes(!receivedPrice.isValid());
			}
		}
		
		/**
		 * Same scheme as CustomRateListener.createFwdPart, but per leg and rebuilt from the stored
		 * price's quote set.
		 */
		private Price createFwdPart(Price fwdPrice, RateSubscription fwdSubscription)
			throws FxApiException {
			FwdPricer fwdPricer = (FwdPricer)Registry.getInstance().lookup("FwdPricer");
			FwdLiquidityUsage liquidityUsage = (FwdLiquidityUsage)Registry.getInstance().lookup("FwdLiquidityUsage");
			Price fwdPart;
			if (fwdSubscription.isFwdAutopriced()) {
				fwdPart = RateSubscriberImpl.this.createCustomPrototypePrice(fwdSubscription);
				fwdPricer.price(fwdPart);
				fwdPart.setTradable(fwdPart.isTradable(MarketSide.BID) &&
									liquidityUsage.canUseLiquidityForBatch(fwdPart, MarketSide.BID, fwdSubscription.getId()), MarketSide.BID);
				fwdPart.setTradable(fwdPart.isTradable(MarketSide.ASK) &&
									liquidityUsage.canUseLiquidityForBatch(fwdPart, MarketSide.ASK, fwdSubscription.getId()), MarketSide.ASK);
			} else {
				fwdPart = this.createPriceFromQuoteSet(fwdPrice.getQuoteSet(), fwdSubscription);
			}
			return fwdPart;
		}

		/**
		 * Spot part used inside each forward leg's combined price. For NDF it is forced tradable
		 * and valid.
		 */
		private Price createSpotPart(Price spotPrice, RateSubscription netSpotSubscription)
			throws FxApiException {
			SpotPricer spotPricer = (SpotPricer)Registry.getInstance().lookup("SpotPricer");		
			SpotLiquidityUsage spotLiquidityUsage = (SpotLiquidityUsage)Registry.getInstance().lookup("SpotLiquidityUsage");
			Price spotPart;
			if (netSpotSubscription.isSpotAutopriced()) {
				spotPart = RateSubscriberImpl.this.createCustomPrototypePrice(netSpotSubscription);
				spotPricer.price(spotPart);
				if (netSpotSubscription.isNdf()) {
					spotPart.setTradable(true, MarketSide.BID);
					spotPart.setTradable(true, MarketSide.ASK);
					spotPart.setValid(true);
				} else {
					spotPart.setTradable(spotPart.isTradable(MarketSide.BID) &&
										 spotLiquidityUsage.canUseLiquidityForBatch(spotPart, MarketSide.BID, netSpotSubscription.getId()), MarketSide.BID);
					spotPart.setTradable(spotPart.isTradable(MarketSide.ASK) &&
										 spotLiquidityUsage.canUseLiquidityForBatch(spotPart, MarketSide.ASK, netSpotSubscription.getId()), MarketSide.ASK);
				}
			} else {
				spotPart = this.createPriceFromQuoteSet(spotPrice.getQuoteSet(), netSpotSubscription);
			}
			return spotPart;
		}

		/**
		 * The net spot price the client receives on its own. Unlike createSpotPart, an autopriced
		 * one always gets the liquidity test, NDF included.
		 */
		private Price createSpot(Price spotPrice, RateSubscription netSpotSubscription)
			throws FxApiException {
			SpotPricer spotPricer = (SpotPricer)Registry.getInstance().lookup("SpotPricer");		
			SpotLiquidityUsage spotLiquidityUsage = (SpotLiquidityUsage)Registry.getInstance().lookup("SpotLiquidityUsage");
			Price spot;
			if (netSpotSubscription.isSpotAutopriced()) {
				spot = RateSubscriberImpl.this.createCustomPrototypePrice(netSpotSubscription);
				spotPricer.price(spot);
				spot.setTradable(spot.isTradable(MarketSide.BID) &&
									 spotLiquidityUsage.canUseLiquidityForBatch(spot, MarketSide.BID, netSpotSubscription.getId()), MarketSide.BID);
				spot.setTradable(spot.isTradable(MarketSide.ASK) &&
									 spotLiquidityUsage.canUseLiquidityForBatch(spot, MarketSide.ASK, netSpotSubscription.getId()), MarketSide.ASK);
			} else {
				spot = this.createPriceFromQuoteSet(spotPrice.getQuoteSet(), netSpotSubscription);
			}
			return spot;
		}

		/**
		 * SSP members are only spot or outright, so a swap product throws here.
		 */
		private Price createPriceFromQuoteSet(QuoteSet quoteSet,
											  RateSubscription rateSubscription)
			throws FxApiException {
			Price price;
			if (quoteSet.getQuoteType().isSpot()) {
				price = InterventionRequesterImpl.createSpotPrice(rateSubscription,
																  quoteSet);
			} else if (rateSubscription.getProduct() == Product.OUTRIGHT) {
				price = InterventionRequesterImpl.createOutrightPrice(rateSubscription,
																	  quoteSet);
			} else {
				throw new RuntimeException("Usupported product, product=" + rateSubscription.getProduct());
			}
			return price;
		}

		/**
		 * Builds one snapshot of the whole group from the stored prices. It waits for every
		 * member's subscribeCompleted flag, and its first run schedules the TTL-only group
		 * termination.
		 */
		private synchronized void publishQuotes(boolean invalid) {
			if (!this.netSpotRateSubscription.isSubscribeCompleted()) {
				return;
			}

			for (int i = 0; i < fwdRateSubscriptions.length; i++) {
				if (!fwdRateSubscriptions[i].isSubscribeCompleted()) {
					return;
				}
			}

			if (!this.scheduledTermination) {
				scheduleSspTermination(this.netSpotRateSubscription, this.fwdRateSubscriptions, 0);
				this.scheduledTermination = true;
			}

			
			Price[] pricesToReturn = new Price[this.fwdRateSubscriptions.length];
			Price spotPriceToReturn;
			try {
				// The net spot price and the spot part are both built from the one stored net spot
				// price.
				Price spot = this.createSpot((Price)this.receivedRatesBySubscriptionId.get(
						this.netSpotRateSubscription.getId()), this.netSpotRateSubscription);
				spotPriceToReturn = spot;
				Price spotPart = this.createSpotPart((Price)this.receivedRatesBySubscriptionId.get(
						this.netSpotRateSubscription.getId()), this.netSpotRateSubscription);
				
				for (int i = 0; i < pricesToReturn.length; i++) {
					Price fwdPart = this.createFwdPart((Price)this.receivedRatesBySubscriptionId.get(
							this.fwdRateSubscriptions[i].getId()), this.fwdRateSubscriptions[i]);
	
					// The same spotPart is passed for every leg. combinePrice only reads it, and
					// each leg brings its own forward part.
					pricesToReturn[i] = RateSubscriberImpl.this.combinePrice(spotPart, fwdPart);
					// The side comes from the net spot's direction, trading currency and pair. The
					// opposite side of the spot and outright legs is overwritten with this side's
					// trader spot and swap points and the negated markups: if marketSide is BID
					// and invert() gives ASK, the ASK trader spot becomes the BID trader spot and
					// the ASK sales markup becomes minus the BID one.
					MarketSide marketSide = this.netSpotRateSubscription.getBuySell().getMarketSide(
							this.netSpotRateSubscription.getTradingCurrency(),
							this.netSpotRateSubscription.getCcyPair());
					PriceLeg priceSpotLeg = pricesToReturn[i].getSpotLeg();
					
					priceSpotLeg.setTraderSpot(priceSpotLeg.getTraderSpot(marketSide), marketSide.invert());
					priceSpotLeg.setSalesSpotMarkup(-priceSpotLeg.getSalesSpotMarkup(marketSide), marketSide.invert());
					PriceLeg priceOutrightLeg = pricesToReturn[i].getOutrightLeg();
	
					priceOutrightLeg.setTraderSpot(priceOutrightLeg.getTraderSpot(marketSide), marketSide.invert());
					priceOutrightLeg.setSalesSpotMarkup(-priceOutrightLeg.getSalesSpotMarkup(marketSide), marketSide.invert());
					priceOutrightLeg.setTraderSwapPoints(priceOutrightLeg.getTraderSwapPoints(marketSide), marketSide.invert());
					priceOutrightLeg.setSalesSwapPointsMarkup(-priceOutrightLeg.getSalesSwapPointsMarkup(marketSide), marketSide.invert());
					if (log.isDebugEnabled()) {
						log.debug(
								"Using " + marketSide.getName() + " SPOT rate for Ssp fwd." +
								" Original SPOT rate: " + spot.getSpotLeg() + "." +
								" SPOT rate for FWD: " + pricesToReturn[i].getSpotLeg());
					}
				}
			} catch (FxApiException e) {
				log.error("can not create price for SSP subscription:" + this.netSpotRateSubscription.getId(), e);
				return;
			}

			// One invalid trigger marks the whole group untradable on both sides.
			if (invalid) {
				spotPriceToReturn.setTradable(false, MarketSide.BID);
				spotPriceToReturn.setTradable(false, MarketSide.ASK);
				for (int i = 0; i < pricesToReturn.length; i++) {
					pricesToReturn[i].setTradable(false, MarketSide.BID);
					pricesToReturn[i].setTradable(false, MarketSide.ASK);
				}
			}
			// apply wlc and sales spot spread for swap
			((SpotSalesSpreader)Registry.getInstance().lookup("SpotSalesSpreader")).
						applySpotSalesSpread(spotPriceToReturn);
			
			// Forward prices get both the spot and the forward sales spreads, applied here after
			// combining, whereas CustomRateListener spreads each part before combining.
			for (int i = 0; i < pricesToReturn.length; i++) {
				((SpotSalesSpreader)Registry.getInstance().lookup("SpotSalesSpreader")).
						applySpotSalesSpread(pricesToReturn[i]);
				
				((FwdSalesSpreader)Registry.getInstance().lookup("FwdSalesSpreader")).
						applyFwdSalesSpread(pricesToReturn[i]);
			}
			
			// The quotes carry the sorted forward legs and their prices at matching indexes.
			SspQuotes quotes = new SspQuotes(netSpotRateSubscription, spotPriceToReturn, fwdRateSubscriptions, pricesToReturn);	
			((ClientNotifier)Registry.getInstance().lookup("ClientNotifier")).
				notifyQuotes(quotes);
			
		}
		
		/**
		 * The scan does not stop at the first missing member; the result is the same either way.
		 */
		private boolean allPricesReceived() {
			if (this.allPricesReceived) {
				return true;
			}
			boolean allPricesReceived = true;
			for (Iterator iter = this.rateSubscriptionById.keySet().iterator();
					iter.hasNext();) {
				if (!this.receivedRatesBySubscriptionId.containsKey(iter.next())) {
					allPricesReceived = false;
				}
			}
			this.allPricesReceived = allPricesReceived;
			return allPricesReceived;
		}
		
		/**
		 * checkState throws IllegalStateException after stop. Otherwise cancelling the net spot
		 * ends the whole group.
		 */
		public void onSubscriptionEnded(String subscriptionId) {
			checkState();
			cancelCustomRequest(netSpotRateSubscription.getId());
		}
	}
	
}
