// Stand-in for the trading platform's login command: the client's details out, the LoginResult back.
package com.db.tradingplus.common.command.login;

import com.db.tradingplus.common.enum_.GuiType;
import com.db.tradingplus.common.login.LoginResult;

public class LoginCommand
{
    private String clientVersion;
    private String clientSystemInfo;
    private GuiType guiType;
    private LoginResult result;

    public LoginCommand(boolean flag)
    {
    }

    public void setClientVersion(String version)
    {
        this.clientVersion = version;
    }

    public void setClientSystemInfo(String info)
    {
        this.clientSystemInfo = info;
    }

    public void setGuiType(GuiType guiType)
    {
        this.guiType = guiType;
    }

    /**
     * Set by the server when it accepts the login.
     */
    public void setResult(LoginResult result)
    {
        this.result = result;
    }

    public LoginResult getResult()
    {
        return result;
    }

    public String toString()
    {
        return "LoginCommand[guiType=" + guiType + ", clientVersion=" + clientVersion
                + ", clientSystemInfo=" + clientSystemInfo + "]";
    }
}
