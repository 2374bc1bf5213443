package ratesapi.fx.common;

import com.db.tradingplus.common.domain.FinDate;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * A tenor: either a mnemonic ("SPOT", "ON", "TN", "SN", or a count of days, weeks, months or
 * years such as "1D", "2W", "1M", "1Y") or a value date written as an ISO 8601 date
 * ("2024-03-15"). Mnemonics are case-insensitive and kept in upper case.
 * <p>
 * valueOf hands out one shared instance per tenor, so tenors may be compared with == as well as
 * with equals. UNSPECIFIED stands for "no tenor" and is never returned by valueOf.
 */
public final class Tenor
{
    private static final String DATE_PATTERN = FxApiUtilities.ISO8601_DATE_FORMAT_PATTERN;

    /** Shared instances by mnemonic (upper case) or ISO date. */
    private static final Map tenors = new HashMap();

    public static final Tenor SPOT = intern(new Tenor("SPOT", null));
    public static final Tenor UNSPECIFIED = new Tenor("UNSPECIFIED", null);

    private final String mnemonic;
    private final FinDate date;

    private Tenor(String mnemonic, FinDate date)
    {
        this.mnemonic = mnemonic;
        this.date = date;
    }

    private static Tenor intern(Tenor tenor)
    {
        synchronized (tenors)
        {
            Tenor known = (Tenor)tenors.get(tenor.mnemonic);
            if (known != null)
            {
                return known;
            }
            tenors.put(tenor.mnemonic, tenor);
            return tenor;
        }
    }

    /**
     * @param tenor a mnemonic (any case) or a yyyy-MM-dd date
     * @return the shared tenor
     * @throws IllegalArgumentException for null, "" or any other text, and for dates that do not
     *         exist (e.g. 2024-02-30)
     */
    public static Tenor valueOf(String tenor)
    {
        if (tenor == null)
        {
            throw new IllegalArgumentException("Tenor is null");
        }
        String name = tenor.toUpperCase();
        synchronized (tenors)
        {
            Tenor known = (Tenor)tenors.get(name);
            if (known != null)
            {
                return known;
            }
        }
        if (isMnemonic(name))
        {
            return intern(new Tenor(name, null));
        }
        if (name.matches("\\d{4}-\\d{2}-\\d{2}"))
        {
            FinDate date;
            try
            {
                date = FinDate.parse(name, DATE_PATTERN);
            }
            catch (ParseException e)
            {
                throw new IllegalArgumentException("Invalid tenor date: '" + tenor + "'");
            }
            // A lenient parse rolls 2024-02-30 over to March; formatting back catches it.
            if (!name.equals(date.format(DATE_PATTERN)))
            {
                throw new IllegalArgumentException("Invalid tenor date: '" + tenor + "'");
            }
            return intern(new Tenor(name, date));
        }
        throw new IllegalArgumentException("Invalid tenor: '" + tenor + "'");
    }

    /**
     * The date tenor of a value date; the same instance as valueOf of its ISO text.
     */
    public static Tenor valueOf(FinDate date)
    {
        if (date == null)
        {
            throw new IllegalArgumentException("Tenor date is null");
        }
        return valueOf(date.format(DATE_PATTERN));
    }

    /**
     * SPOT, ON, TN, SN, or a positive count followed by D, W, M or Y.
     */
    private static boolean isMnemonic(String name)
    {
        return name.equals("ON") || name.equals("TN") || name.equals("SN")
               || name.matches("[1-9]\\d{0,2}[DWMY]");
    }

    public boolean isDate()
    {
        return date != null;
    }

    public boolean isSpot()
    {
        return this == SPOT;
    }

    /**
     * @return the value date of a date tenor, null for a mnemonic
     */
    public FinDate getDate()
    {
        return date;
    }

    /**
     * @return the mnemonic, or the ISO date of a date tenor
     */
    public String getMnemonic()
    {
        return mnemonic;
    }

    public boolean equals(Object other)
    {
        return other instanceof Tenor && ((Tenor)other).mnemonic.equals(mnemonic);
    }

    public int hashCode()
    {
        return mnemonic.hashCode();
    }

    public String toString()
    {
        return mnemonic;
    }
}
