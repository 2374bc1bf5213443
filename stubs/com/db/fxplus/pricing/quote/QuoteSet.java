// Stand-in for the pricing library's quote set: bid and ask points by tenor for one pair.
package com.db.fxplus.pricing.quote;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class QuoteSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String ccyPair;
    private final QuoteType quoteType;
    /** tenor -> double[] { bid, ask }, in the order the tenors were set */
    private final Map points = new LinkedHashMap();
    private long timeReceived;

    public QuoteSet(String id, String ccyPair, QuoteType quoteType) {
        this.id = id;
        this.ccyPair = ccyPair;
        this.quoteType = quoteType;
    }

    public String getId() {
        return id;
    }

    public String getCcyPair() {
        return ccyPair;
    }

    public QuoteType getQuoteType() {
        return quoteType;
    }

    public long getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(long millis) {
        this.timeReceived = millis;
    }

    public void setPoints(String tenor, double bidPoints, double askPoints) {
        points.put(tenor, new double[] { bidPoints, askPoints });
    }

    /**
     * @throws IllegalArgumentException for a tenor the set has no points for
     */
    public double getBidPoints(String tenor) {
        return getPoints(tenor)[0];
    }

    public double getAskPoints(String tenor) {
        return getPoints(tenor)[1];
    }

    /**
     * @return the tenors, in the order they were set
     */
    public String[] getTenors() {
        return (String[]) points.keySet().toArray(new String[0]);
    }

    private double[] getPoints(String tenor) {
        double[] p = (double[]) points.get(tenor);
        if (p == null) {
            throw new IllegalArgumentException("No points for tenor " + tenor + " in " + this);
        }
        return p;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("QuoteSet[").append(id).append(' ').append(ccyPair)
            .append(' ').append(quoteType);
        for (Iterator i = points.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            double[] p = (double[]) e.getValue();
            buf.append(' ').append(e.getKey()).append('=').append(p[0]).append('/').append(p[1]);
        }
        return buf.append(']').toString();
    }
}
