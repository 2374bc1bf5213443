// Stand-in for the trading platform's messaging channel factory: the channels a session talks over.
package com.db.tradingplus.common.comms.nirvana;

public interface ChannelFactory
{
}
