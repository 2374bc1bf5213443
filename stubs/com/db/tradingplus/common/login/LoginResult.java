// Stand-in for the trading platform's login answer: the session values the server gives a signed-in user.
package com.db.tradingplus.common.login;

public class LoginResult
{
    private final String clientId;
    private final String commsSessionId;
    private final String hmacKey;
    private final long startNonce;
    private final String commsUserSynchChannel;

    public LoginResult(String clientId, String commsSessionId, String hmacKey, long startNonce,
            String commsUserSynchChannel)
    {
        this.clientId = clientId;
        this.commsSessionId = commsSessionId;
        this.hmacKey = hmacKey;
        this.startNonce = startNonce;
        this.commsUserSynchChannel = commsUserSynchChannel;
    }

    public String getClientId()
    {
        return clientId;
    }

    public String getCommsSessionId()
    {
        return commsSessionId;
    }

    public String getHmacKey()
    {
        return hmacKey;
    }

    public long getStartNonce()
    {
        return startNonce;
    }

    public String getCommsUserSynchChannel()
    {
        return commsUserSynchChannel;
    }
}
