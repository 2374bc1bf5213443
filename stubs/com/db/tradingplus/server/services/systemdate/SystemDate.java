// Stand-in for the trading platform's system date: the business date is today (GMT), or Monday at a weekend.
package com.db.tradingplus.server.services.systemdate;

import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Utilities;

import java.util.Calendar;

/**
 * Registered as the component "SystemDate"; getInstance returns that component.
 */
public class SystemDate
{
    public static SystemDate getInstance()
    {
        return (SystemDate) Registry.getInstance().lookup("SystemDate");
    }

    /**
     * Today in GMT; a Saturday or Sunday gives the next Monday.
     */
    public FinDate getBusinessDate()
    {
        Calendar calendar = Calendar.getInstance(Utilities.GMT_TIMEZONE);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 2);
        }
        else if (day == Calendar.SUNDAY)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new FinDate(calendar.getTime());
    }
}
