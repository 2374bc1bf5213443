/*
 * Adapts a java12.util.Comparator to java.util.Comparator for DefaultB2BOrderLeg objects by
 * comparing the objects each leg returns from getDelegate.
 */
package ratesapi.fx.common.services.ordermanipulator;

import java.util.Comparator;

class B2BOrdersComparatorWrapper
        implements Comparator
{
    B2BOrdersComparatorWrapper(java12.util.Comparator delegate)
    {
        super();
        this.delegate = delegate;
    }
    
    
    public int compare(Object o1, Object o2)
    {
        // Elements that are not DefaultB2BOrderLeg raise ClassCastException.
        DefaultB2BOrderLeg order1 = (DefaultB2BOrderLeg) o1;
        DefaultB2BOrderLeg order2 = (DefaultB2BOrderLeg) o2;
        return delegate.compare(order1.getDelegate(),
                                order2.getDelegate());
    }
    
    
    private java12.util.Comparator delegate;
    
}
