/*
 * Keeps the user's spot and forward liquidity usage in step with trades. On start it replays the
 * business day's trades into both usage services, and afterwards it feeds each qualifying live
 * trade that the TradeReceiver delivers. The usage services, client key, user id, client type and
 * clock are resolved in start and shared with onTrade, so start must run before trades arrive.
 * Replayed trades are passed with flag false and live trades with flag true.
 */
package ratesapi.fx.common.services.liquidity;

import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.abfx.cash.common.service.liquidity.FwdLiquidityUsage;
import com.db.abfx.cash.common.service.liquidity.SpotLiquidityUsage;
import com.db.fxit.fxplusimpl.coreserver.trading.DefaultTradeSortBy;
import com.db.fxplus.coreserver.trading.TradeFilter;
import com.db.fxplus.coreserver.trading.TradeSortBy;
import com.db.fxplus.guiserver.RemoteClient;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.clock.Clock;
import com.db.tradingplus.common.services.commandexecutor.CommandExecutor;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.server.services.systemdate.SystemDate;

import java.util.Date;

import org.apache.avalon.framework.activity.Startable;

import ratesapi.fx.common.services.tradereceiver.TradeReceiver;
import ratesapi.fx.common.services.tradereceiver.TradeReceiverListener;

public class TradeLiquidityUsageBridge
        implements TradeReceiverListener, Startable
{
    public TradeLiquidityUsageBridge()
    {
        super();
    }

    public void start() throws Exception
    {
        Registry registry = Registry.getInstance();

        spotLiquidityUsage
                = (SpotLiquidityUsage) registry.lookup("SpotLiquidityUsage");
        fwdLiquidityUsage
                = (FwdLiquidityUsage) registry.lookup("FwdLiquidityUsage");
        clock = (Clock) registry.lookup("Clock");

        UserAuthenticator userAuth
                = (UserAuthenticator) registry.lookup("UserAuthenticator");
        clientPk = userAuth.getClientPK();
        userId = userAuth.getUserId();

        CommandExecutor commandExecutor
                = (CommandExecutor) registry.lookup("CommandExecutor");
        RemoteClient remoteClient
                = (RemoteClient) commandExecutor.lookup("REMOTE_CLIENT", RemoteClient.class);
        // clientType is read once from the remote client's user profile, and onTrade compares it
        // with "ISC".
        clientType = remoteClient.getUserProfile().getClient().getClientType();
        
        TradeReceiver receiver
                = (TradeReceiver) registry.lookup("TradeReceiver");
        // The listener is registered before the day's trades are fetched, so trades delivered
        // while the replay is running still reach onTrade.
        receiver.addTradeRecieverListener(this);
        
        try {
            // send all today's trades
            SystemDate systemDate
                    = (SystemDate) registry.lookup("SystemDate");
            Date today = systemDate.getBusinessDate().getDate();

            // only the business date is used for filtering
            TradeFilter filter = new TradeFilter(null, null,
                                                 today, today,
                                                 null, null,
                                                 null, null,
                                                 null, null,
                                                 null, null,
                                                 null, null, null);

            TradeSortBy sortBy = new DefaultTradeSortBy();
            sortBy.addOrderBy((byte) 0, true);

            String viewName = "EXTERNAL_BLOTTER_VIEW";
            // Trades come from the EXTERNAL_BLOTTER_VIEW view with an empty first argument, and
            // each one is applied to both spot and forward usage.
            Trade[] trades = receiver.getTrades("", viewName, filter, sortBy);

            for (int i = 0; i < trades.length; i++) {
                spotLiquidityUsage.useLiquidity(clientPk, trades[i], false);
                fwdLiquidityUsage.useLiquidity(clientPk, trades[i], false);
            }

        } catch (Exception x) {
            log.info("Can not retrieve trades. "
                     + "Possibly user has not permission for this operation. ", x);
        }
    }

    public void stop() throws Exception
    {
        TradeReceiver receiver
                = (TradeReceiver) Registry.getInstance().
                lookup("TradeReceiver");
        // Removing the listener before the fields below are nulled stops this receiver from
        // calling onTrade after its dependencies are gone.
        receiver.removeTradeRecieverListener(this);

        userId = null;
        clientPk = null;
        clock = null;
        fwdLiquidityUsage = null;
        spotLiquidityUsage = null;
    }

    public void onTrade(Trade trade)
    {
        // For an ISC client only trades made with the parent are counted; any other trade is
        // ignored.
        if (clientType.equals("ISC") && !trade.isTradeWithParent()) {
            return;
        }
    
        // A trade dealt by this same user is skipped unless an order generated it.
        if (trade.getDealerUserId().equals(userId) && !trade.isOrderGenerated()) {
            return;
        }

        // The input time is set on a new Trade built from the delivered one, not on the delivered
        // trade itself.
        Trade tradeCopy = new Trade(trade);
        tradeCopy.setTradeInputTime(clock.now());
        
        spotLiquidityUsage.useLiquidity(clientPk, tradeCopy, true);
        fwdLiquidityUsage.useLiquidity(clientPk, tradeCopy, true);
    }

    /**
     * These references are filled in start, and stop clears all of them except clientType.
     */
    private SpotLiquidityUsage spotLiquidityUsage;
    private FwdLiquidityUsage fwdLiquidityUsage;
    private ClientPK clientPk;
    private String userId;
    private String clientType;
    private Clock clock;
    
    private static final Log log
            = LogFactory.getLog(TradeLiquidityUsageBridge.class);
}
