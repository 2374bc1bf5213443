/*
 * Logs the API user into the trading server and keeps the session details that the rest of the API
 * reads through the getters. connect resolves identity and TLS settings from the configurator and
 * sends a LoginCommand over a short-lived channel factory and manager. It then builds a long-lived
 * channel factory bound to the returned session id. disconnect sends a LogoutCommand over that
 * session channel factory and shuts it down. Connection listeners are not held here but are
 * forwarded to the Heartbeater in the registry.
 */
package ratesapi.fx.common.services.userauthenticator;

import com.db.abfx.cash.common.service.security.CertificateExpert;
import com.db.tradingplus.applet.comms.nirvana.ParallelMultiRealmNirvanaChannelFactory;
import com.db.tradingplus.common.command.CommandWrapper;
import com.db.tradingplus.common.command.RemoteCommandReceiver;
import com.db.tradingplus.common.command.login.LoginCommand;
import com.db.tradingplus.common.command.logout.LogoutCommand;
import com.db.tradingplus.common.comms.callwrapper.DefaultManager;
import com.db.tradingplus.common.comms.callwrapper.RemoteReference;
import com.db.tradingplus.common.comms.nirvana.ChannelFactory;
import com.db.tradingplus.common.comms.realm.ChannelNameFactory;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.domain.pk.UserPK;
import com.db.tradingplus.common.enum_.GuiType;
import com.db.tradingplus.common.enum_.ProductType;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.login.LoginResult;
import com.db.tradingplus.common.services.apiconfigurator.ApiConfigurator;
import com.db.tradingplus.common.services.userauthenticator.ConnectionListener;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.threadpool.ThreadPool;
import com.db.tradingplus.common.util.uid.DefaultGUIDFactory;

import java.io.File;
import java.util.Date;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class UserAuthenticatorApi implements UserAuthenticator, Configurable,
        Startable {

    private static final Log log
            = LogFactory.getLog(UserAuthenticatorApi.class);

    private String userId;
    private String clientId;
    private String nodeId;
    /**
     * The realm.url value split on commas, with no trimming. It is used by both the login and the
     * session channel factories.
     */
    private String[] realmUrls;
    private String realmUrlList;
    /**
     * Session id from the login result, which keys the long-lived channel factory.
     */
    private String nirvanaSessionId;
    /**
     * HMAC key and starting nonce returned by login, exposed through getDigest and getNonce.
     */
    private String digestParameter;
    private long nonceParameter;
    private long callWrapperTimeout;
    private ThreadPool threadPool;
    private ParallelMultiRealmNirvanaChannelFactory channelFactory;
    private Date loginTimeGmt;
    /**
     * Set once login returns, and guarded by this object's monitor through connect and disconnect.
     */
    private boolean connected = false;
    private String clientVersion;
    /**
     * Channel from the login result that logout sends its command on.
     */
    private String userSynchChannel;

    /**
     * callWrapperTimeout is passed to every DefaultManager built in login and logout.
     */
    public void configure(Configuration config) throws
            ConfigurationException {
        callWrapperTimeout =
                config.getChild("callWrapperTimeout").getValueAsLong();
        clientVersion = config.getChild("clientVersion").getValue();
    }

    public void start() {
        connect();
    }

    public void stop() throws Exception {
        disconnect();
    }

    /**
     * Throws IllegalStateException if already connected. Any login failure is wrapped in a
     * RuntimeException.
     */
    public synchronized void connect() {

        if (connected) {
            throw new IllegalStateException("Already connected");
        }

        Registry registry = Registry.getInstance();

        ApiConfigurator configurator =
                (ApiConfigurator) registry.lookup(
                        "commonapi/Configurator");
        String keyStoreUrl;
        String keyStorePassword;

        // Reset so that a value from an earlier session cannot suppress the certificate and
        // property lookups below.
        userId = null;
        nodeId = configurator.getProperty("server.id");

        realmUrlList = configurator.getProperty("realm.url");
        realmUrls = realmUrlList.split(",");

        keyStoreUrl = null;
        keyStorePassword = null;

        // The alias decides both whether the keystore is loaded and which certificate supplies the
        // user id.
        String alias = configurator.getProperty("keystore.alias");

        // Just load the keystore when the user is not test or it is
        // included in the properties file.
        if (!alias.equalsIgnoreCase("test") ||
                configurator.hasProperty("keystore.url")) {
            keyStoreUrl = configurator.getProperty("keystore.url");
            keyStorePassword = configurator.getProperty("keystore.password");
        }

        // Stays null when the alias is test and keystore.url is absent.
        if (keyStoreUrl != null) {
            // The system properties set below are JVM-wide, so every later TLS connection in the
            // process uses this keystore as both trust store and key store.
            log.info("Activating keystore");

            //Explicitly check keystore file existence.
            if (!new File(keyStoreUrl).exists()) {
                throw new RuntimeException("Unable to find keystore file: " + keyStoreUrl);
            }

            //The same keystore is used as trust store
            System.setProperty("javax.net.ssl.trustStore", keyStoreUrl);
            System.setProperty("javax.net.ssl.trustStorePassword", keyStorePassword);

            //and as key store for the client certificate.
            System.setProperty("javax.net.ssl.keyStore", keyStoreUrl);
            System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);

            //To get the userId from the keystore certificate unless the alias
            //is test and a user name is configured.
            if (!configurator.hasProperty("user.name") ||
                    !alias.equalsIgnoreCase("test")) {
                CertificateExpert certExpert =
                        (CertificateExpert) registry.lookup(
                                "CertificateExpert");
                // The certificate's CN under the alias becomes the user id, upper-cased.
                userId =
                        certExpert.getCNFromCert(
                                keyStoreUrl, keyStorePassword, alias).
                                toUpperCase();
            }
        }

        //if we can not retrieve the userId from the keystore or the user is test, we will use the one defined in the
        //properties file
        if (userId == null) {
            userId = configurator.getProperty("user.name");
        }

        // Must be set before login, which passes it to the DefaultManager.
        threadPool = (ThreadPool) registry.lookup("DefaultThreadPool");

        // Login to the server.
        try {
            LoginResult result = login();

            // The session channel factory built below is keyed by the session id, not by the user
            // id that the login factory used.
            connected = true;
            loginTimeGmt = new Date();
            clientId = result.getClientId();
            nirvanaSessionId = result.getCommsSessionId();
            digestParameter = result.getHmacKey();
            nonceParameter = result.getStartNonce();
            channelFactory = new ParallelMultiRealmNirvanaChannelFactory(this.
                    realmUrls, nirvanaSessionId);
            userSynchChannel = result.getCommsUserSynchChannel();
        } catch (Exception e) {
            // Any checked or runtime failure from login or from handling its result surfaces as an
            // unchecked exception, so start declares none.
            throw new RuntimeException("Failed to connect", e);
        }
    }

    /**
     * Uses a temporary channel factory keyed by user id and a manager on the node's web synch
     * channel. The finally block unbinds and shuts both down whether login succeeds or throws, so
     * only the returned LoginResult survives.
     */
    private LoginResult login() throws Exception {

        ParallelMultiRealmNirvanaChannelFactory channelFactory = null;
        DefaultManager manager = null;
        try {
            DefaultGUIDFactory guidFactory =
                    new DefaultGUIDFactory("tplus", "jvm");
            channelFactory =
                    new ParallelMultiRealmNirvanaChannelFactory(this.realmUrls,
                    this.userId);
            String clientCommandReceiverChannel = ChannelNameFactory.
                    createWebSynchChannel(nodeId);
            manager = new DefaultManager(
                    guidFactory, this.threadPool, channelFactory,
                    clientCommandReceiverChannel,
                    this.callWrapperTimeout);
            RemoteReference remoteReference =
                    new RemoteReference("REMOTE_COMMAND_RECEIVER");
            RemoteCommandReceiver remoteCommandReceiver =
                    (RemoteCommandReceiver) manager.lookup(remoteReference,
                    RemoteCommandReceiver.class);
            LoginCommand command = new LoginCommand(true);
            command.setClientVersion(clientVersion);
            command.setClientSystemInfo(
                    "java version: " + System.getProperty("java.vm.version") +
                    ", java vendor: " + System.getProperty("java.vm.vendor") +
                    ", OS: " + System.getProperty("os.name"));
            command.setGuiType(GuiType.B2B_CLIENT);
            // No client id exists yet, so null is passed. The final argument, which logout names
            // hasReplyChannel, is true here because the response is read.
            CommandWrapper commandRequest =
                    new CommandWrapper(command, ProductType.TPLUS, null, userId,
                    nodeId, true);

            CommandWrapper response = remoteCommandReceiver.execute(
                    commandRequest);
            command = (LoginCommand) response.getCommand();
            return command.getResult();
        } finally {
            if (manager != null) {
                RemoteReference remoteReference =
                        new RemoteReference("REMOTE_COMMAND_RECEIVER");
                manager.unbind(remoteReference);
                manager.shutdown();
            }
            if (channelFactory != null) {
                channelFactory.shutdown();
            }
        }
    }

    /**
     * connected is cleared even when logout throws. The session channel factory is shut down
     * whenever one was created.
     */
    private synchronized void disconnect() {

        if (connected) {
            try {
                logout("User request");
            } catch (Exception e) {
                log.error("Failed to disconnect", e);
            } finally {
                connected = false;
            }
        }

        if (this.channelFactory != null) {
            this.channelFactory.shutdown();
        }
    }

    /**
     * Sends over the session channel factory on userSynchChannel, with the user id set as a
     * manager property. The manager is unbound and shut down afterwards, even on failure.
     */
    private void logout(String reason) throws Exception {

        DefaultManager manager = null;
        try {
            RemoteReference remoteReference;
            LogoutCommand logoutCommand = new LogoutCommand(reason);

            DefaultGUIDFactory guidFactory =
                    new DefaultGUIDFactory("tplus", "jvm");
            manager = new DefaultManager(
                    guidFactory, this.threadPool, this.getChannelFactory(),
                    this.userSynchChannel,
                    this.callWrapperTimeout,
                    2);
            manager.setProperty("USER_ID", this.userId);
            remoteReference =
                    new RemoteReference("REMOTE_COMMAND_RECEIVER");
            RemoteCommandReceiver remoteCommandReceiver =
                    (RemoteCommandReceiver) manager.lookup(remoteReference,
                    RemoteCommandReceiver.class);

            // No reply channel is requested, and the return value of execute is ignored.
            boolean hasReplyChannel = false;
            CommandWrapper commandRequest =
                    new CommandWrapper(logoutCommand, ProductType.TPLUS,
                    this.getClientId(),
                    this.getUserId(),
                    this.getNodeId(), hasReplyChannel);

            remoteCommandReceiver.execute(commandRequest);
        } finally {
            if (manager != null) {
                RemoteReference remoteReference =
                        new RemoteReference("REMOTE_COMMAND_RECEIVER");
                manager.unbind(remoteReference);
                manager.shutdown();
            }
        }
    }

    /**
     * Listeners are held by the Heartbeater registered under that name, so they learn of status
     * changes detected through heartbeat failures.
     */
    public synchronized void addConnectionListener(ConnectionListener listener) {

        ((Heartbeater) Registry.getInstance().lookup("Heartbeater")).
                addConnectionListener(listener);
    }

    public synchronized void removeConnectionListener(
            ConnectionListener listener) {

        ((Heartbeater) Registry.getInstance().lookup("Heartbeater")).
                removeConnectionListener(listener);
    }

    /**
     * Both PK getters use nodeId as configured, whereas getNodeId upper-cases it.
     */
    public UserPK getUserPK() {
        return UserPK.valueOf(this.userId, this.nodeId);
    }

    public ClientPK getClientPK() {
        return ClientPK.valueOf(this.clientId, this.nodeId);
    }

    public String getUserId() {
        return userId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getNodeId() {
        return nodeId.toUpperCase();
    }

    /**
     * Null until a login succeeds. Once set, it is the session factory that logout sends through.
     */
    public ChannelFactory getChannelFactory() {
        return channelFactory;
    }

    public Date getLoginGmtTime() {
        return this.loginTimeGmt;
    }

    /**
     * Starting nonce from the login result. The value is not advanced here.
     */
    public long getNonce() {
        return this.nonceParameter;
    }

    public String getDigest() {
        return this.digestParameter;
    }

    public String getUserSynchChannel() {
        return this.userSynchChannel;
    }
}
