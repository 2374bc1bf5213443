// Stand-in for the trading platform's sign-in server: answers login and logout, opening and closing the session.
package com.db.tradingplus.common.command;

import com.db.tradingplus.common.command.login.LoginCommand;
import com.db.tradingplus.common.command.logout.LogoutCommand;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.login.LoginResult;
import com.db.tradingplus.common.services.commandexecutor.DefaultCommandExecutor;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.uid.DefaultGUIDFactory;

import java.security.SecureRandom;

/**
 * A login is accepted for any user id; the user is its own client. The session is the
 * registry's "CommandExecutor".
 */
public class DefaultRemoteCommandReceiver implements RemoteCommandReceiver
{
    private static final Log log = LogFactory.getLog(DefaultRemoteCommandReceiver.class);

    private final DefaultGUIDFactory sessionIds = new DefaultGUIDFactory("session", "server");
    private final SecureRandom random = new SecureRandom();

    /**
     * Answers with the same wrapper: a login command then carries its LoginResult.
     */
    public CommandWrapper execute(CommandWrapper request)
    {
        Object command = request.getCommand();
        if (command instanceof LoginCommand)
        {
            login(request, (LoginCommand) command);
        }
        else
        {
            log.info("Logout of " + request.getUserId() + ": "
                    + ((LogoutCommand) command).getReason());
            session().closeSession();
        }
        return request;
    }

    private void login(CommandWrapper request, LoginCommand command)
    {
        String userId = request.getUserId();
        byte[] key = new byte[16];
        random.nextBytes(key);
        StringBuffer hmacKey = new StringBuffer();
        for (int i = 0; i < key.length; i++)
        {
            hmacKey.append(Integer.toHexString((key[i] & 0xff) | 0x100).substring(1));
        }
        command.setResult(new LoginResult(userId, sessionIds.createGUID(), hmacKey.toString(),
                random.nextInt() & 0x7fffffff,
                "/" + request.getNodeId() + "/user/" + userId));
        session().openSession(userId);
        log.info("Login of " + userId + ": " + command);
    }

    private DefaultCommandExecutor session()
    {
        return (DefaultCommandExecutor) Registry.getInstance().lookup("CommandExecutor");
    }
}
