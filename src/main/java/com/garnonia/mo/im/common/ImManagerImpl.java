/*
 * Wraps one Smack XMPPConnection whose settings come from PAConfig. The constructor reads the
 * server values, sets process-wide Smack options, registers the IQ and extension providers listed
 * in config, and creates the feature managers, each handed this instance. createConnection
 * attaches every roster and packet listener, opens the connection, and forwards connection events
 * to the shared GroupCommonListener. login and moLogin send a custom authentication IQ; on a
 * RESULT reply with code 200 they store jid, username and token, reload the roster and notify
 * listeners. sendPacket is the common send path and can block for a reply that has the same packet
 * ID.
 */
package com.garnonia.mo.im.common;

import android.content.Context;
import android.util.Log;

import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.im.common.adapter.XmppAdapter;
import com.garnonia.mo.im.common.adapter.impl.XmppAdapterImpl;
import com.garnonia.mo.im.common.impl.FriendManagerImpl;
import com.garnonia.mo.im.common.impl.GroupManagerImpl;
import com.garnonia.mo.im.common.impl.MessageManagerImpl;
import com.garnonia.mo.im.common.impl.QueryManagerImpl;
import com.garnonia.mo.im.common.listener.ChatGroupPacketListener;
import com.garnonia.mo.im.common.listener.ChatPacketListener;
import com.garnonia.mo.im.common.listener.ErrorNotifyPacketListener;
import com.garnonia.mo.im.common.listener.FixedPacketIdListener;
import com.garnonia.mo.im.common.listener.NotifyPacketListener;
import com.garnonia.mo.im.common.listener.RosterNotifyPacketListener;
import com.garnonia.mo.im.common.util.Device;
import com.garnonia.mo.im.common.util.Digest;
import com.garnonia.mo.im.common.util.JidManipulator;
import com.garnonia.smack.PAConfig;
import com.garnonia.smack.PAParamItem;
import com.garnonia.smack.packet.PAAuthentication;
import com.garnonia.smack.packet.PAIQ;
import com.garnonia.smack.packet.PAIQProvider;
import com.garnonia.smack.packet.PAPacketExtensionProvider;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Package-private, so only code in this package can construct it; the Smack settings and provider
 * registrations made by the constructor are static and so affect the whole process, not just this
 * instance.
 */
class ImManagerImpl implements ImManager {
    public static final String TAG = "Im";

    private String serverHost;
    private int serverPort;
    /**
     * Started by moLogin after a successful login, and closed by the connection listener when the
     * connection closes, whether normally or on error.
     */
    private PingManagerImpl pingManager;
    private String serverName;
    private String resource;
    private String publicSpaceName;
    private String conferenceHost;
    private Context context;
    private XMPPConnection connection;
    private FriendManager friendManager;
    private QueryManager queryManager;
    private String jid;
    private String token;
    private String username;
    private GroupManager groupManager;
    /**
     * Every event raised in this class goes through this object to the CommonListeners added with
     * addListener; getListener returns it.
     */
    private GroupCommonListener listeners = new GroupCommonListener();
    /**
     * These listener fields keep the current instance so each add method can remove it before
     * registering a new one, which stops repeated createConnection calls from stacking duplicate
     * listeners.
     */
    private FixedPacketIdListener fixedPacketIdListener;
    private ChatPacketListener chatPacketListener;
    private ChatGroupPacketListener chatGroupPacketListener;
    private NotifyPacketListener notifyPacketListener;
    private MessageManager messageManager;
    private ErrorNotifyPacketListener errorNotifyPacketListener;
    private RosterNotifyPacketListener rosterNotifyPacketListener;
    /**
     * Holds the roster that isOnline, getFriendStatus and getRoster read; initListener and login
     * set it, and disconnect clears it to null.
     */
    private FriendStatusManager friendStatusManager;
    /**
     * Created lazily by getAdapter and then reused.
     */
    private XmppAdapter adapter;
    private RosterListener rosterListener;
    private PresencePacketListener presencePacketListener;
    private ConnectionListener connectionListener;

    ImManagerImpl(Context context) {
        this.context = context;
        // PAConfig must be initialised with the context before any getConfig call below.
        PAConfig.init(context);
        serverHost = PAConfig.getConfig("SERVER_HOST");
        serverName = PAConfig.getConfig("SERVER_NAME");
        resource = PAConfig.getConfig("RESOURCE");
        // Integer.parseInt throws NumberFormatException when the value is missing or not numeric,
        // so a bad SERVER_PORT makes construction fail.
        serverPort = Integer.parseInt(PAConfig.getConfig("SERVER_PORT"));
        publicSpaceName = PAConfig.getConfig("PublicSpaceName");
        conferenceHost = PAConfig.getConfig("ConferenceHost");

        // These setters are static. packetReplyTimeout is also the wait used by the blocking form
        // of sendPacket.
        SmackConfiguration.setKeepAliveInterval(Integer.parseInt(PAConfig.getConfig("keepAliveInterval")));
        SmackConfiguration.setPacketReplyTimeout(Integer.parseInt(PAConfig.getConfig("packetReplyTimeout")));
        SmackConfiguration.setLocalSocks5ProxyEnabled(Boolean.parseBoolean(PAConfig
                .getConfig("localSocks5ProxyEnabled")));
        SmackConfiguration.setLocalSocks5ProxyPort(Integer.parseInt(PAConfig.getConfig("localSocks5ProxyPort")));

        // Static default, so rosters created after this accept incoming subscription requests
        // automatically.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // Config-driven generic providers are registered before the class-named ones. Both loaders
        // skip any element/namespace pair that already has a provider, so the first registration
        // for a pair stays.
        loadProvider();
        loadMoProvider();

        final ConnectionConfiguration config = new ConnectionConfiguration(serverHost, serverPort);
        // Smack's automatic reconnection is off. No initial presence is sent at login, so the user
        // shows as online only after setUserOnline.
        config.setReconnectionAllowed(false);
        // TLS is enabled with chain, root CA, domain-name and expiry checks all turned on.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        config.setSendPresence(false);
        config.setCompressionEnabled(true);
        config.setDebuggerEnabled(true);
        config.setVerifyChainEnabled(true);
        config.setVerifyRootCAEnabled(true);
        config.setNotMatchingDomainCheckEnabled(true);
        config.setExpiredCertificatesCheckEnabled(true);
        // Only the object is built here; the network connection is opened in createConnection.
        connection = new XMPPConnection(config);

        // Each manager receives this instance and reaches the connection and login state through
        // it.
        friendManager = new FriendManagerImpl(this);
        queryManager = new QueryManagerImpl(this);
        groupManager = new GroupManagerImpl(this);
        messageManager = new MessageManagerImpl(this);
        friendStatusManager = new FriendStatusManager();
        pingManager = new PingManagerImpl(this);
    }

    /**
     * @param token
     *            the token to set
     */
    private void setToken(String token) {
        this.token = token;
    }

    /**
     * @param jid
     *            the jid to set
     */
    private void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * @param username
     *            the username to set
     */
    private void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void addListener(CommonListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(CommonListener listener) {
        listeners.removeListener(listener);
    }

    @Override
    public CommonListener getListener() {
        return listeners;
    }

    @Override
    public void createConnection() throws XMPPException {
        // Listeners are attached before connect, so packets that arrive as soon as the connection
        // opens already have handlers.
        initListener();
        connection.connect();
        // Runs only if connect returned normally; an XMPPException goes to the caller with no
        // callback fired.
        getListener().onConnectionSuccessful();
        // Removing the previous listener keeps a single ConnectionListener on the connection
        // across repeated calls.
        if (connectionListener != null) {
            connection.removeConnectionListener(connectionListener);
        }
        connectionListener = new ConnectionListener() {
            public void reconnectionSuccessful() {
                getListener().onReconnectionSuccessful();
            }

            @Override
            public void reconnectionFailed(Exception e) {
                getListener().onReconnectionFailed(e);
            }

            @Override
            public void reconnectingIn(int seconds) {
                getListener().onReconnectingIn(seconds);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                // The ping manager is closed on both error and normal close, so only a later
                // successful moLogin starts it again.
                pingManager.close();
                getListener().onConnectionClosedOnError(e);
            }

            @Override
            public void connectionClosed() {
                pingManager.close();
                getListener().onConnectionClosed();
            }
        };
        connection.addConnectionListener(connectionListener);
    }

    /**
     * Registers the roster listener and seven packet listeners, and gives the connection's roster
     * to friendStatusManager. Each custom packet listener is passed as its own filter, so it
     * decides which packets it receives.
     */
    private void initListener() {
        final Roster roster = connection.getRoster();
        friendStatusManager.setRoster(roster);
        if (null != rosterListener) {
            roster.removeRosterListener(rosterListener);
        }
        rosterListener = new IMRosterListener();
        roster.addRosterListener(rosterListener);
        addChatListener();
        addChatGroupListener();
        addNofityListener();
        addFixedPacketIdListener();
        addRosterNotifyPacketListener();
        addErrorNotifyPacketListener();
        addPresencePacketListener();
    }

    /**
     * The type filter means only presence packets reach this listener.
     */
    private void addPresencePacketListener() {
        if (presencePacketListener != null) {
            connection.removePacketListener(presencePacketListener);
        }
        presencePacketListener = new PresencePacketListener();
        connection.addPacketListener(presencePacketListener, new PacketTypeFilter(Presence.class));
    }

    private void addErrorNotifyPacketListener() {
        if (null != errorNotifyPacketListener) {
            connection.removePacketListener(errorNotifyPacketListener);
        }
        errorNotifyPacketListener = new ErrorNotifyPacketListener(this);
        // The same object serves as listener and filter, as in the other add methods.
        connection.addPacketListener(errorNotifyPacketListener, errorNotifyPacketListener);
    }

    private void addRosterNotifyPacketListener() {
        if (rosterNotifyPacketListener != null) {
            connection.removePacketListener(rosterNotifyPacketListener);
        }
        rosterNotifyPacketListener = new RosterNotifyPacketListener(this);
        connection.addPacketListener(rosterNotifyPacketListener, rosterNotifyPacketListener);
    }

    private void addFixedPacketIdListener() {
        if (fixedPacketIdListener != null) {
            connection.removePacketListener(fixedPacketIdListener);
        }
        fixedPacketIdListener = new FixedPacketIdListener(this);
        connection.addPacketListener(fixedPacketIdListener, fixedPacketIdListener);
    }

    private void addChatListener() {
        if (chatPacketListener != null) {
            connection.removePacketListener(chatPacketListener);
        }
        chatPacketListener = new ChatPacketListener(this);
        connection.addPacketListener(chatPacketListener, chatPacketListener);
    }

    private void addChatGroupListener() {
        if (chatGroupPacketListener != null) {
            connection.removePacketListener(chatGroupPacketListener);
        }
        chatGroupPacketListener = new ChatGroupPacketListener(this);
        connection.addPacketListener(chatGroupPacketListener, chatGroupPacketListener);
    }

    private void addNofityListener() {
        if (notifyPacketListener != null) {
            connection.removePacketListener(notifyPacketListener);
        }

        notifyPacketListener = new NotifyPacketListener(this);
        connection.addPacketListener(notifyPacketListener, notifyPacketListener);
    }

    /**
     * The roster is cleared first, so status queries stop reading the old roster. Any exception
     * from disconnect is logged as a warning and swallowed, so the caller sees no failure.
     */
    @Override
    public void disconnect() {
        try {
            friendStatusManager.setRoster(null);
            connection.disconnect();
        } catch (Exception e) {
            Logging.w("", e);
        }
    }

    @Override
    public XMPPConnection getConnection() {
        return connection;
    }

    @Override
    public FriendManager getFriendManager() {
        return friendManager;
    }

    @Override
    public String getJid() {
        return jid;
    }

    @Override
    public QueryManager getQueryManager() {
        return queryManager;
    }

    @Override
    public String getServerName() {
        return serverName;
    }

    /**
     * Returns the PublicSpaceName config value.
     */
    @Override
    public String getPublicSercieName() {
        return publicSpaceName;
    }

    @Override
    public String getConferenceHost() {
        return conferenceHost;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * For each map in the PAIQProvider and PAExtensionProvider config lists, reads elementName and
     * namespace and registers the shared PAIQProvider or PAPacketExtensionProvider singleton for
     * that pair. It does so only when ProviderManager has no provider for the pair yet. Null or
     * empty lists are skipped.
     */
    private void loadProvider() {
        final ProviderManager pm = ProviderManager.getInstance();
        ArrayList<HashMap<String, String>> iqList = PAConfig.getList("PAIQProvider");
        ArrayList<HashMap<String, String>> extensionList = PAConfig.getList("PAExtensionProvider");
        if (iqList != null && iqList.size() > 0) {
            for (HashMap<String, String> hashMap : iqList) {
                String elementName = hashMap.get("elementName");
                String namespace = hashMap.get("namespace");
                final Object iqProvider = pm.getIQProvider(elementName, namespace);
                if (iqProvider == null) {
                    pm.addIQProvider(elementName, namespace, PAIQProvider.getInstance());
                }
            }
        }
        if (extensionList != null && extensionList.size() > 0) {
            for (HashMap<String, String> hashMap : extensionList) {
                String elementName = hashMap.get("elementName");
                String namespace = hashMap.get("namespace");
                final Object iqProvider = pm.getExtensionProvider(elementName, namespace);
                if (iqProvider == null) {
                    pm.addExtensionProvider(elementName, namespace, PAPacketExtensionProvider.getInstance());
                }
            }
        }
    }

    /**
     * Registers providers named by class in the MOIQProvider list. A class implementing IQProvider
     * is instantiated and registered. A class extending IQ is registered as the Class object
     * itself. Any other class is ignored, as is any pair that already has a provider.
     */
    private void loadMoProvider() {
        final ProviderManager pm = ProviderManager.getInstance();

        final List<HashMap<String, String>> providerList = PAConfig.getList("MOIQProvider");
        if (providerList != null) {
            for (HashMap<String, String> provider : providerList) {
                String elementName = provider.get("elementName");
                String namespace = provider.get("namespace");
                String className = provider.get("className");
                final Object iqProvider = pm.getIQProvider(elementName, namespace);
                if (iqProvider == null) {
                    try {
                        final Class<?> providerClass = Class.forName(className);
                        if (IQProvider.class.isAssignableFrom(providerClass)) {
                            pm.addIQProvider(elementName, namespace, providerClass.newInstance());
                        } else if (IQ.class.isAssignableFrom(providerClass)) {
                            pm.addIQProvider(elementName, namespace, providerClass);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to load mo provider(" + elementName + ")", e);
                    }
                }
            }
        }
    }

    @Override
    public String getToken() {
        return token;
    }

    /**
     * Sends an unavailable presence but leaves the connection open.
     */
    @Override
    public void setUserOffline() {
        connection.sendPacket(new Presence(Presence.Type.unavailable));
    }

    @Override
    public void setUserOnline() {
        setUserOnline(null);
    }

    /**
     * A null status sends a bare available presence; any other value is attached as the status
     * text.
     */
    @Override
    public void setUserOnline(String status) {
        Presence p = new Presence(Presence.Type.available);
        if (null != status) {
            p.setStatus(status);
        }
        connection.sendPacket(p);
    }

    /**
     * Returns friendStatusManager's roster, which is null after disconnect until initListener sets
     * it again.
     */
    @Override
    public Roster getRoster() {
        return friendStatusManager.getRoster();
    }

    @Override
    public GroupManager getGroupManager() {
        return groupManager;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getResource() {
        return resource;
    }

    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    @Override
    public boolean isAuthenticated() {
        return connection.isAuthenticated();
    }

    /**
     * Sends the packet. When block is true, it waits up to the packet reply timeout for the first
     * incoming packet with the same packet ID. Returns null for a null packet, for every
     * non-blocking send, and when no reply arrives in time.
     */
    @Override
    public Packet sendPacket(Packet packet, boolean block) {
        if (null == packet) {
            return null;
        }
        Packet ret = null;

        // For a PAIQ whose lowercased namespace contains either marker string, the generic
        // PAIQProvider is registered for its query type and namespace so the reply can be parsed.
        // Unlike loadProvider, there is no lookup first.
        if (packet instanceof PAIQ) {
            PAIQ iq = (PAIQ) packet;
            if (iq.getNameSpace().toLowerCase().contains("paic") || iq.getNameSpace().toLowerCase().contains("com:pingan")) {
                final ProviderManager instance = ProviderManager.getInstance();
                instance.addIQProvider(iq.getQueryType(), iq.getNameSpace(), PAIQProvider.getInstance());
            }
        }

        PacketCollector collecter = null;
        // The collector is created before the send, so a reply that comes back quickly is still
        // captured.
        if (block) {
            collecter = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
        }
        connection.sendPacket(packet);
        if (block && collecter != null) {
            ret = collecter.nextResult(SmackConfiguration.getPacketReplyTimeout());
            // Cancelling removes the collector from the connection; this runs whether a reply
            // arrived or the wait timed out.
            collecter.cancel();
        }

        return ret;
    }

    @Override
    public void sendPacket(Packet packet) {
        sendPacket(packet, false);
    }

    @Override
    public JidManipulator getJidManipulator() {
        return JidManipulator.Factory.create();
    }

    /**
     * Non-blocking request. The fixed packet ID FETCH_UPLOAD_TOKEN gives the reply a known ID
     * rather than a generated one, and nothing is returned to the caller.
     */
    @Override
    public void fetchFileUploadTokenAsync(String jid) {
        PAIQ uploadfile = new PAIQ();
        uploadfile.setPacketID("FETCH_UPLOAD_TOKEN");
        uploadfile.setFrom(jid);
        uploadfile.setTo(getServerName());
        uploadfile.setType(IQ.Type.GET);
        uploadfile.setQueryType("ReqToken");
        uploadfile.setNameSpace("paic:iq:requesttoken");
        uploadfile.putParam("provider", "pingan");
        uploadfile.putParam("OpType", "0");
        sendPacket(uploadfile, false);
    }

    /**
     * Same request without the fixed ID. It blocks and returns the reply, or null on timeout.
     */
    @Override
    public Packet fetchFileUploadToken(String jid) {
        PAIQ uploadfile = new PAIQ();
        uploadfile.setFrom(jid);
        uploadfile.setTo(getServerName());
        uploadfile.setType(IQ.Type.GET);
        uploadfile.setQueryType("ReqToken");
        uploadfile.setNameSpace("paic:iq:requesttoken");
        uploadfile.putParam("provider", "pingan");
        uploadfile.putParam("OpType", "0");
        return sendPacket(uploadfile, true);
    }

    /**
     * Sends a custom authentication IQ through connection.login and returns the server reply
     * whatever its outcome. Local state changes only when the reply type is RESULT and its code
     * value is the string 200.
     */
    @Override
    public PAIQ login(String username, String password) throws XMPPException, IOException {
        PAAuthentication auth = new PAAuthentication();
        auth.setType(IQ.Type.SET);
        auth.setQueryType("query");
        auth.setNameSpace("paic:iq:login");
        auth.setTo(getServerName());
        auth.putParam("resource", getResource());
        auth.putParam("pushid", Device.getDeviceId(context));
        auth.putParam("deviceid", Device.getDeviceId(context));
        // An 11-character username is sent as the phone parameter with its own sourcesys and rn
        // values. Any other length is sent as heartid. In both cases the password goes through
        // Digest.encryptImWithRas first.
        if (username.length() == 11) {// 登陆
            auth.putParam("phone", username);
            auth.putParam("password", Digest.encryptImWithRas(password));
            auth.putParam("sourcesys", "05");
            auth.putParam("rn", "84641");
        } else {
            auth.putParam("heartid", username);
            auth.putParam("password", Digest.encryptImWithRas(password));
            auth.putParam("sourcesys", "06");
        }

        PAIQ ret = connection.login(auth);

        String jid = ret.getValue("jid");
        String token = ret.getValue("accesstoken");
        String code = ret.getValue("code");
        Log.i(TAG, this + " jid:" + jid + ",code:" + code);

        // Comparing against String.valueOf(200) means a missing code (null) or any other value,
        // such as 401, leaves jid, username and token unchanged and fires no callback.
        if (IQ.Type.RESULT.equals(ret.getType()) && String.valueOf(200).equals(code)) {
            // The server's jid value is split by the JidManipulator into the stored jid and the
            // username.
            setJid(getJidManipulator().getJid(jid));
            setUsername(getJidManipulator().getUsername(jid));
            setToken(token);
            // The roster reload is requested and the roster set back on friendStatusManager before
            // listeners are told of the login.
            getRoster().reload();
            friendStatusManager.setRoster(getRoster());
            getListener().onLoginSuccessful();
        }

        return ret;
    }

    /**
     * Login for an external account: um is sent both as um and as heartid, along with the caller's
     * token, rn, dateTime and nickname, and an empty albumurl. On success it also starts the ping
     * manager, which login does not.
     */
    @Override
    public PAIQ moLogin(String um, String token, String rn, long dateTime, String nickName) throws Exception {
        PAAuthentication auth = new PAAuthentication();
        auth.setType(IQ.Type.SET);
        auth.setQueryType("query");
        auth.setNameSpace("paic:iq:login");
        auth.setTo(getServerName());
        auth.putParam("deviceid", Device.getDeviceId(context));
        auth.putParam("pushid", Device.getDeviceId(context));
        auth.putParam("resource", getResource());
        auth.putParam("um", um);
        auth.putParam("datetime", dateTime);
        auth.putParam("rn", rn);
        auth.putParam("token", token);
        auth.putParam("sourcesys", "10004");
        auth.putParam("name", nickName);
        auth.putParam("usertype", "0");
        auth.putParam("heartid", um);
        auth.putParam("albumurl", "");
        PAIQ ret = connection.login(auth);

        String jid = ret.getValue("jid");
        String returnToken = ret.getValue("accesstoken");
        String code = ret.getValue("code");
        Log.i(TAG, this + " jid:" + jid + ",code:" + code);

        // Same success rule as login: a RESULT type plus code 200. Otherwise the reply is returned
        // with no state change.
        if (IQ.Type.RESULT.equals(ret.getType()) && String.valueOf(200).equals(code)) {
            setJid(getJidManipulator().getJid(jid));
            setUsername(getJidManipulator().getUsername(jid));
            setToken(returnToken);
            friendStatusManager.getRoster().reload();
            getListener().onLoginSuccessful();
            pingManager.start();
        }

        return ret;
    }

    @Override
    public XmppAdapter getAdapter() {
        if (null == adapter) {
            adapter = new XmppAdapterImpl();
        }
        return adapter;
    }

    /**
     * IM Roster 监听类型
     * 
     */
    class IMRosterListener implements RosterListener {
        /**
         * Each roster callback passes its argument unchanged to the matching method of the common
         * listener.
         */
        @Override
        public void presenceChanged(Presence presence) {
            getListener().onRosterPresenceChanged(presence);
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
            getListener().onRosterEntriesUpdated(addresses);
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
            getListener().onRosterEntriesDeleted(addresses);
        }

        @Override
        public void entriesAdded(Collection<String> addresses) {
            getListener().onRosterEntriesAdded(addresses);
        }
    }

    /**
     * Delegates to friendStatusManager, which reads the roster it currently holds.
     */
    @Override
    public boolean isOnline(String address) {
        return friendStatusManager.isOnline(address);
    }

    @Override
    public Presence getFriendStatus(String address) {
        return friendStatusManager.getFriendStatus(address);
    }

    /**
     * Writes settings, login state and the listener count for diagnostics; the connection lines
     * are printed only when connection is non-null.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.print(" ImManagerImpl=#");
        writer.print(Integer.toHexString(hashCode()));
        writer.println();
        writer.println(" host=" + serverHost);
        writer.println(" port=" + serverPort);
        writer.println(" server=" + getServerName());
        writer.println(" resource=" + resource);
        writer.println(" publicSercieName=" + getPublicSercieName());
        writer.println(" conferenceHost=" + getConferenceHost());
        writer.println(" jid=" + getJid());
        writer.println(" token=" + getToken());
        if (connection != null) {
            writer.println(" connection=#" + connection.hashCode());
            writer.println(" isConnected=" + isConnected());
            writer.println(" isAuthenticated=" + isAuthenticated());
        }
        writer.println(" listeners=#" + listeners.hashCode() + " size=" + listeners.size());

    }

    @Override
    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Sends an edituser SET carrying the current username and the new albumurl, then blocks for
     * the reply, returning null on timeout.
     */
    @Override
    public Packet editUserIcon(String resource) {
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.SET);
        iq.setFrom(getJid());
        iq.setQueryType("query");
        iq.setNameSpace("paic:iq:edituser");
        iq.addParamItem(new PAParamItem("username", getUsername()));
        iq.addParamItem(new PAParamItem("albumurl", resource));
        return sendPacket(iq, true);
    }

    /**
     * Same edituser request as editUserIcon, but the value goes in the signature parameter.
     */
    @Override
    public Packet editUserSignature(String resource) {
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.SET);
        iq.setFrom(getJid());
        iq.setQueryType("query");
        iq.setNameSpace("paic:iq:edituser");
        iq.addParamItem(new PAParamItem("username", getUsername()));
        iq.addParamItem(new PAParamItem("signature", resource));
        return sendPacket(iq, true);
    }

    /**
     * Unlike the icon and signature edits, this send does not block, so it always returns null.
     */
    @Override
    public Packet editUserNickname(String resource) {
        PAIQ iq = new PAIQ();
        iq.setType(IQ.Type.SET);
        iq.setFrom(getJid());
        iq.setQueryType("query");
        iq.setNameSpace("paic:iq:edituser");
        iq.addParamItem(new PAParamItem("username", getUsername()));
        iq.addParamItem(new PAParamItem("name", resource));
        return sendPacket(iq, false);
    }

    /**
     * Sends a rosterNotify SET to the server with the fixed packet ID SendMessageNotifi and the
     * user's own jid as the message parameter; no reply is awaited.
     */
    @Override
    public void sendRosterNotify() {
        PAIQ iq = new PAIQ();
        iq.setPacketID("SendMessageNotifi");
        iq.setType(IQ.Type.SET);
        iq.setFrom(getJid());
        iq.setTo(getServerName());
        iq.setQueryType("query");
        iq.setNameSpace("paic:iq:rosterNotify");
        iq.addParamItem(new PAParamItem("message", getJid()));
        iq.addParamItem(new PAParamItem("notifytype", "notify"));

        sendPacket(iq);
    }

    /**
     * The Presence type filter means every packet arriving here is a Presence. Types other than
     * subscribed and subscribe are ignored.
     */
    private class PresencePacketListener implements PacketListener {

        @Override
        public void processPacket(Packet packet) {
            Presence presence = (Presence) packet;
            if (presence.getType() == Presence.Type.subscribed) {
                getListener().onSubscribed(presence);
            } else if (presence.getType() == Presence.Type.subscribe) {
                getListener().onSubscribe(presence);
            }
        }
    }
}
