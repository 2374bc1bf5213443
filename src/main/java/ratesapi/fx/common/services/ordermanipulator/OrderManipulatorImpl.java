/*
 * Turns client-side order operations into calls on a remote order requester, which is looked up
 * through the command executor and tagged with the authenticated user or client id. start() must
 * run before any order operation, because it fills the command executor and authenticator
 * references those operations read. Single-order calls check the returned status and throw its
 * resource data when invalid. Multi-order calls hand the returned status vector to
 * processStatuses, which chains every failure into one thrown exception. Listener registration
 * keeps a listener-to-adapter map so removal can unsubscribe the same adapter instance.
 */
package ratesapi.fx.common.services.ordermanipulator;

import com.db.fxplus.orders.OrderEntryStatus;
import com.db.fxplus.orders.OrderLocation;
import com.db.fxplus.orders.OrderOperationStatus;
import com.db.fxplus.orders.lite.OrderLegLite;
import com.db.fxplus.orders.orderreceiver.RemoteOrderRequester;
import com.db.tradingplus.common.comms.callwrapper.CallWrapperException;
import com.db.tradingplus.common.services.commandexecutor.CommandExecutor;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.comms.MessageReceiver;
import com.db.tradingplus.comms.MessageSubscriber;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Implements Avalon's Configurable and Startable, so the container calls configure before start;
 * configuration is ignored and all setup happens in start.
 */
public class OrderManipulatorImpl
    implements OrderManipulator, Configurable, Startable
{
    /**
     * The CommandExecutor object used to look up remote services
     */
    private CommandExecutor commandExecutor;

    /**
     * The UserAuthenticator object to get details about the logged in user
     */
    private UserAuthenticator userAuthenticator;

    /**
     * Empty configuration method.
     */
    public void configure(Configuration config)
        throws ConfigurationException
    {
    }
    /**
     * Obtains references to other services.
     */
    public void start()
    {
        // Both references stay null until start runs. An order method called earlier throws a
        // NullPointerException inside its try block, which is wrapped as DefaultB2BOrderException.
        commandExecutor = (CommandExecutor) Registry.getInstance().lookup( "CommandExecutor" );
        userAuthenticator = (UserAuthenticator) Registry.getInstance().lookup( "UserAuthenticator" );
    }

    /**
     * Only here to satisfy the Startable interface.
     */
    public void stop()
        throws Exception
    {
    }

    /**
     * Obtain a reference from the CommandExecutor to the remote Order Manager.
     */
    private RemoteOrderRequester getOrderManager() throws Exception
    {
        // The requester is looked up again on every call rather than cached. Lookup failures
        // surface as Exception, and each public caller wraps them.
        return (RemoteOrderRequester) commandExecutor.lookup( "OrderRequester", RemoteOrderRequester.class );
    }

    /**
     * Reads one page of order legs for the authenticated client, using the client id rather than
     * the user id. fromRow and toRow are passed through unchecked.
     */
    public DefaultB2BOrderLeg[] getRangeOfOrdersWithFilterAndSort( DefaultB2BOrderLegFilter filter, DefaultB2BOrdersSortBy sortBy, int fromRow, int toRow ) throws DefaultB2BOrderException
    {
        try
        {
            // A null filter or sortBy is sent as an empty string in place of an SQL where or
            // order-by clause, so the remote side receives no filtering or ordering text.
            Vector orderLegs = getOrderManager().getRangeOfOrdersWithFilterAndSort(
                userAuthenticator.getClientId(),
                filter == null ? "" : filter.getDelegate().getFilterAsSQLWhereClause(),
                sortBy == null ? "" : sortBy.getDelegate().getFilterAsSQLOrderByClause(),
                fromRow,
                toRow );

            // The result array has exactly as many slots as the remote vector has elements. Each
            // element must be an OrderLegLite; otherwise the cast throws ClassCastException, which
            // the generic catch wraps.
            DefaultB2BOrderLeg[] results = new DefaultB2BOrderLeg[orderLegs.size()];

            for ( int i = 0; i < results.length; i++ )
                results[i] = new DefaultB2BOrderLeg( (OrderLegLite) orderLegs.get(i) );

            return results;
        }
        catch ( CallWrapperException allowed )
        {
            // Both catch branches wrap their cause the same way, so a remote call-wrapper failure
            // and any other failure reach the caller identically.
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    /**
     * Unlike most operations, this call passes no user or client id to the remote side.
     */
    public String getParentClientId() throws DefaultB2BOrderException {
		try {

			return getOrderManager().getParentClientId();
		} catch ( Exception e ) {
			throw new DefaultB2BOrderException( e );
		}
	}

    public void toggleOrder(String orderID)
        throws DefaultB2BOrderException
    {
        try
        {
            // The toggle is authorised with the logged-in user's id. An invalid status becomes an
            // exception built from the status's resource data.
            OrderOperationStatus status = getOrderManager()._secure_toggleOrder( orderID, userAuthenticator.getUserId() );

            if ( !status.isValid() )
                throw new DefaultB2BOrderException( status.getResourceData() );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            // Rethrown unchanged so the status-based exception is not wrapped a second time by the
            // generic Exception catch below.
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public void toggleMultipleOrders(String orderIDs[])
        throws DefaultB2BOrderException
    {
        try
        {
            // The remote API takes a Vector, so the array is copied element by element. A null
            // array throws NullPointerException, which ends up wrapped. Unlike toggleOrder, no
            // user id is sent.
            Vector idVector = new Vector();

            for ( int i = 0; i < orderIDs.length; i++ )
                idVector.add( orderIDs[i] );

            processStatuses( getOrderManager()._secure_toggleMultipleOrders( idVector ) );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public void cancelOrder(String orderID,int versionToCancel)
        throws DefaultB2BOrderException
    {
        try
        {
            // Cancels only the stated version of the order for the current user; the final
            // argument is passed as a fixed value.
            OrderOperationStatus status = getOrderManager()._secure_cancelOrder( orderID, versionToCancel, userAuthenticator.getUserId(), 3 );

            if ( !status.isValid() )
                throw new DefaultB2BOrderException( status.getResourceData() );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public void cancelMultipleOrders(String orderIDs[],int versionsToCancel[])
        throws DefaultB2BOrderException
    {
        try
        {
            Vector idVector = new Vector();
            Vector versionVector = new Vector();

            // The loop length comes from orderIDs alone. For example, with 2 ids and 3 versions
            // the third version is ignored, while with 3 ids and 2 versions the index 2 read
            // throws ArrayIndexOutOfBoundsException, which is wrapped.
            for ( int i = 0; i < orderIDs.length; i++ )
            {
                idVector.add( orderIDs[i] );
                // Versions are boxed as Integer so they can sit in the Vector at the same index as
                // their id.
                versionVector.add( new Integer( versionsToCancel[i] ) );
            }

            processStatuses( getOrderManager()._secure_cancelMultipleOrders( idVector, versionVector ) );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    /**
     * Collects every invalid status into one exception chain. For example, statuses [valid,
     * invalid A, invalid B] give root A with B chained after it, and A is thrown. An empty vector
     * or an all-valid vector returns normally. Each element must be an OrderOperationStatus.
     */
    private void processStatuses( Vector statuses )
        throws DefaultB2BOrderException
    {
        DefaultB2BOrderException root = null;
        DefaultB2BOrderException last = null;

        for ( int i = 0; i < statuses.size(); i++ )
        {
            OrderOperationStatus status = (OrderOperationStatus) statuses.get( i );

            if ( !status.isValid() )
            {
                DefaultB2BOrderException result = new DefaultB2BOrderException( status.getResourceData() );

                // The first failure becomes the root that is eventually thrown; later failures are
                // appended behind it.
                if ( root == null )
                {
                    root = result;
                    last = root;
                }
                else
                {
                    // last always points at the tail of the chain, so each append is direct and
                    // the chain keeps the order of the statuses.
                    last.setChainedException( result );
                    last = result;
                }
            }
        }

        if ( root != null )
            throw root;
    }

    public void enterOrder(DefaultB2BOrder order)
        throws DefaultB2BOrderException
    {
        try
        {
            // Submits the order's delegate under the current user's id. On success nothing is
            // returned, unlike the DefaultB2BOrderDetails overload.
            OrderEntryStatus status = getOrderManager()._secure_enterOrder( order.getDelegate(),
                userAuthenticator.getUserId() );

            if ( !status.isValid() )
                throw new DefaultB2BOrderException( status.getResourceData() );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    /**
     * Uses the same remote entry call as the other overload, but with a details delegate.
     */
    public B2BResourceData enterOrder(DefaultB2BOrderDetails details)
        throws DefaultB2BOrderException
    {
        try
        {
            OrderEntryStatus status = getOrderManager()._secure_enterOrder( details.getDelegate(),
                userAuthenticator.getUserId() );

            if ( !status.isValid() )
                throw new DefaultB2BOrderException( status.getResourceData() );

            // The status's resource data serves both as the error payload when invalid and,
            // converted, as the success result.
            return B2BResourceData.convert( status.getResourceData() );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public void requestOrder(String orderId)
        throws DefaultB2BOrderException
    {
        try
        {
            // Requests one order for the current user and throws the status's resource data when
            // the request is invalid.
            OrderOperationStatus res = getOrderManager()._secure_requestOrder( orderId, userAuthenticator.getUserId() );

            if ( !res.isValid() )
                throw new DefaultB2BOrderException( res.getResourceData() );
        }
        catch( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public void requestMultipleOrders(String ids[])
        throws DefaultB2BOrderException
    {
        try
        {
            // Arrays.asList wraps the array and the Vector constructor copies it, giving the same
            // Vector the explicit loops build elsewhere. A null ids array fails with
            // NullPointerException, which is wrapped.
            Vector idVector = new Vector( Arrays.asList( ids ) );

            processStatuses( getOrderManager()._secure_requestMultipleOrders( idVector ) );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public void executeOrder(String ccyPairFixId, int amount,
                             String direction, char type,
                             double limitPrice, double stopPrice)
        throws DefaultB2BOrderException
    {
        try
        {
            // All arguments go to the remote side unchanged, with no local checks on amount,
            // direction, type or prices; only the user id is added.
            OrderOperationStatus status = getOrderManager()._secure_executeOrder( ccyPairFixId, amount,
                                                                                  direction, type,
                                                                                  limitPrice, stopPrice,
                                                                                  userAuthenticator.getUserId() );

            if( !status.isValid() )
                throw new DefaultB2BOrderException( status.getResourceData() );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public void routeOrder(String orderID, int version)
        throws DefaultB2BOrderException
    {
        try
        {
            // Routes the given version of the order under the current user's id.
            OrderOperationStatus status = getOrderManager()._secure_routeOrder( orderID, version, userAuthenticator.getUserId() );

            if ( !status.isValid() ) {
                throw new DefaultB2BOrderException( status.getResourceData() );
            }
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public Vector getClientsAllowToTradeProduct(String fixProduct)
        throws DefaultB2BOrderException
    {
        try
        {
            // Returns the remote Vector as received, with no conversion of its elements.
            return getOrderManager().getClientsAllowToTradeProduct(fixProduct);
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public DefaultB2BOrder modifyOrder(String orderId)
        throws DefaultB2BOrderException
    {
        try
        {
            // A valid status carries the order to edit, which is wrapped and returned. Any other
            // status falls through to throw its resource data.
            OrderOperationStatus status = getOrderManager()._secure_modifyOrder( orderId, userAuthenticator.getUserId() );

            if ( status.isValid() )
                return new DefaultB2BOrder( status.getOrder() );

            throw new DefaultB2BOrderException( status.getResourceData() );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public B2BResourceData replaceOrder(String orderId,
                                        DefaultB2BOrderDetails orderDetails)
        throws DefaultB2BOrderException
    {
        try
        {
            // Replaces the order with new details under the current user's id. As in enterOrder,
            // the resource data is converted and returned on success.
            OrderEntryStatus status = getOrderManager()._secure_replaceOrder( orderId, orderDetails.getDelegate(), userAuthenticator.getUserId() );

            if ( !status.isValid() )
                throw new DefaultB2BOrderException( status.getResourceData() );

            return B2BResourceData.convert( status.getResourceData() );

        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public String[] getCcyPairsPreference() throws DefaultB2BOrderException
    {
        try
        {
            // toArray with a zero-length String array yields a correctly sized String[]. A
            // non-String element causes ArrayStoreException, which is wrapped.
            return (String[]) getOrderManager().getCcyPairsPreferenceByUser(userAuthenticator.getUserId()).toArray(new String[0]);
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public String[] getOrderLocations() throws DefaultB2BOrderException
    {
        try
        {
            Vector locations = getOrderManager().getOrderLocations( userAuthenticator.getUserId() );

            // Each OrderLocation is reduced to its location string, keeping the remote order. An
            // empty vector gives an empty array.
            String[] orderLocations = new String[locations.size()];

            for ( int i = 0; i < orderLocations.length; i++ )
                orderLocations[i] = ((OrderLocation) locations.get( i )).getLocation();

            return orderLocations;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    /**
     * Maps each caller's listener to the adapter actually subscribed, because unsubscribing needs
     * that same adapter instance.
     */
    private Map listenerToAdapter = new HashMap();

    public void addOrderListener(B2BOrderListener listener) throws DefaultB2BOrderException
    {
        try
        {
            // The subscriber is looked up through the registry on each call rather than in start.
            MessageSubscriber subscriber = (MessageSubscriber) Registry.getInstance().lookup( "MessageSubscriber" );
            // The adapter wraps the listener so it can be subscribed for client messages in the
            // listener's place.
            B2BOrderListenerAdapter adapter = new B2BOrderListenerAdapter( listener );
            listenerToAdapter.put( listener, adapter );
            subscriber.subscribeForClientMessages( adapter );
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public void removeOrderListener(B2BOrderListener listener)
    {
        // Only unsubscribe if the listener is still registered.
        MessageReceiver adapter = (MessageReceiver) listenerToAdapter.remove( listener );

        if ( adapter != null )
        {
            // Passes the adapter stored at registration so the subscriber can match and drop the
            // existing subscription.
            MessageSubscriber subscriber = (MessageSubscriber) Registry.getInstance().lookup( "MessageSubscriber" );
            subscriber.unsubscribeFromClientMessages( adapter );
        }
    }

    /**
     * {@link ratesapi.fx.common.services.ordermanipulator.OrderManipulator#acceptMultipleOrders(String[])}
     */
    public void acceptMultipleOrders(String ids[]) throws DefaultB2BOrderException
    {
        try{
            // Copies the ids into the Vector the remote API expects. As with the other multi-order
            // calls, no user id is sent.
            Vector idVector = new Vector() ;

            for ( int i = 0; i < ids.length; i++ )
                idVector.add( ids[i] );

            processStatuses( getOrderManager()._secure_acceptMultipleOrders( idVector ) );
        }
        catch ( DefaultB2BOrderException allowed )
        {
            throw allowed;
        }
        catch ( CallWrapperException allowed )
        {
            throw new DefaultB2BOrderException( allowed );
        }
        catch ( Exception notAllowed )
        {
            throw new DefaultB2BOrderException( notAllowed );
        }
    }

    public void acceptOrder(String orderId) throws DefaultB2BOrderException {
		try {
			// Accepts a single order for the current user and throws the status's resource data
			// when the status is invalid.
			OrderOperationStatus res = getOrderManager()
					._secure_acceptOrder( orderId, userAuthenticator
							.getUserId() );

			if ( !res.isValid() ) {
				throw new DefaultB2BOrderException( res.getResourceData() );
			}
		} catch ( DefaultB2BOrderException allowed ) {
			throw allowed;
		} catch ( CallWrapperException allowed ) {
			throw new DefaultB2BOrderException( allowed );
		} catch ( Exception notAllowed ) {
			throw new DefaultB2BOrderException( notAllowed );
		}
	}
}
