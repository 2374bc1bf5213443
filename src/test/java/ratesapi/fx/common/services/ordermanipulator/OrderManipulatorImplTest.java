/*
 * Tests the order manipulator taken from the registry and started through started(): sorting
 * DefaultB2BOrderLeg wrappers with a comparator written for their OrderLegLite delegates, the
 * exception chain from cancelling unknown orders, and a listener added and then removed around
 * enterOrder.
 */
package ratesapi.fx.common.services.ordermanipulator;

import com.db.fxplus.orders.lite.OrderLegLite;
import com.db.fxplus.orders.lite.OrderLite;
import com.db.tradingplus.common.system.Registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class OrderManipulatorImplTest {
    private static OrderManipulatorImpl started() {
        OrderManipulatorImpl manipulator =
            (OrderManipulatorImpl) Registry.getInstance().lookup("OrderManipulator");
        manipulator.start();
        return manipulator;
    }

    private static DefaultB2BOrderLeg leg(String ccyPair) {
        // Legs differ only in currency pair; amount, side and the other OrderLite values are
        // fixed.
        return new DefaultB2BOrderLeg(new OrderLegLite(new OrderLite(ccyPair, 1000000, "B", 'L', 1.1, 0)));
    }

    @Test
    public void legsAreSortedByTheirDelegates() {
        DefaultB2BOrderLeg gbp = leg("GBPUSD");
        DefaultB2BOrderLeg eur = leg("EURUSD");
        DefaultB2BOrderLeg jpy = leg("USDJPY");
        DefaultB2BOrderLeg[] legs = {gbp, jpy, eur};
        // The wrapper lets Arrays.sort order the wrappers with a comparator that compares the
        // delegates' toString, and the expected result is eur, gbp, jpy.
        Arrays.sort(legs, new B2BOrdersComparatorWrapper(new java12.util.Comparator() {
            public int compare(Object a, Object b) {
                return ((OrderLegLite) a).toString().compareTo(((OrderLegLite) b).toString());
            }
        }));
        assertEquals(Arrays.asList(new Object[] {eur, gbp, jpy}), Arrays.asList(legs));
    }

    @Test
    public void everyFailedStatusIsChainedInOrder() {
        try {
            // Both ids are unknown, so the thrown exception carries the first failure's message
            // and chains exactly one more exception, for the second, with nothing chained after
            // it.
            started().cancelMultipleOrders(new String[] {"NONE1", "NONE2"}, new int[] {1, 1});
            fail("cancelled unknown orders");
        } catch (DefaultB2BOrderException e) {
            assertEquals("orders.unknownOrder", e.getMessage());
            assertEquals("orders.unknownOrder", e.getChainedException().getMessage());
            assertNull(e.getChainedException().getChainedException());
        }
    }

    @Test
    public void listenerHearsOrderLegsUntilRemoved() throws Exception {
        OrderManipulatorImpl manipulator = started();
        final List heard = new ArrayList();
        B2BOrderListener listener = new B2BOrderListener() {
            public void onOrderLeg(DefaultB2BOrderLeg orderLeg) {
                heard.add(orderLeg.getDelegate().toString());
            }
        };
        manipulator.addOrderListener(listener);
        manipulator.enterOrder(new DefaultB2BOrder(new OrderLite("EURUSD", 1000000, "B", 'L', 1.1, 0)));
        // The count is checked right after enterOrder, so the listener must have been called
        // before it returned; after removal a second order adds nothing.
        assertEquals(1, heard.size());
        manipulator.removeOrderListener(listener);
        manipulator.enterOrder(new DefaultB2BOrder(new OrderLite("EURUSD", 2000000, "B", 'L', 1.1, 0)));
        assertEquals(1, heard.size());
    }
}
