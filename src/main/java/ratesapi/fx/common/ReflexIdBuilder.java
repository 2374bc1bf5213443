package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.abfx.cash.common.domain.RateComponents;
import com.db.abfx.cash.common.domain.Shade;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Builds the id of the spot rate a price was made from: the base spot rates and the shades of its
 * rate components, each pair in code order. For example "EURUSD=42|EURUSD:SH:7": rate uid 42 and
 * shade id "EURUSD:SH:7". Two prices from the same components get the same id.
 */
public class ReflexIdBuilder
{
    private static final Comparator BY_RATE_PAIR = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            return ((BaseSpotRate)o1).getCcyPair().getCode().compareTo(((BaseSpotRate)o2).getCcyPair().getCode());
        }
    };

    private static final Comparator BY_SHADE_PAIR = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            return ((Shade)o1).getCcyPair().getCode().compareTo(((Shade)o2).getCcyPair().getCode());
        }
    };

    public ReflexIdBuilder()
    {
    }

    /**
     * @return the id, or "" without components
     */
    public String buildId(RateComponents rateComponents)
    {
        if (rateComponents == null)
        {
            return "";
        }
        BaseSpotRate[] rates = rateComponents.getBaseSpotRates();
        Arrays.sort(rates, BY_RATE_PAIR);
        Shade[] shades = rateComponents.getShades();
        Arrays.sort(shades, BY_SHADE_PAIR);

        StringBuffer id = new StringBuffer();
        for (int i = 0; i < rates.length; i++)
        {
            if (i > 0)
            {
                id.append(',');
            }
            id.append(rates[i].getCcyPair().getCode()).append('=').append(rates[i].getUid());
        }
        id.append('|');
        for (int i = 0; i < shades.length; i++)
        {
            if (i > 0)
            {
                id.append(',');
            }
            id.append(shades[i].getUniqueId());
        }
        return id.toString();
    }
}
