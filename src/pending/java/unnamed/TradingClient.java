/*
 * Keeps a client session with a trading server over an SSL socket: it connects with host failover,
 * logs in with a plain or salted-hash password, and tracks instruments, quotes, positions and
 * liquidity providers for a TradingListener. ServerLink's thread reads length-prefixed frames,
 * decodes each message by its two-byte id through handlers and queues it via onResult.
 * MessageReceiver hands each message to dispatchIncoming, which runs the matching handler on one
 * of two single-thread executors. Outbound objects pass through enqueue and outboundQueue to
 * MessageSender, whose sendMessage picks the serializer by class. loginState, changed through
 * changeLoginState, drives reconnection, deferred subscriptions and listener events.
 */
package unnamed;

import cfh.trading.authentication.AuthenticationRequest;
import cfh.trading.authentication.AuthenticationRequestSerializer;
import cfh.trading.authentication.AuthenticationResult;
import cfh.trading.authentication.AuthenticationResultSerializer;
import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.client.notification.InstrSubscribeNotificationMessageCodec;
import cfh.trading.client.notification.ClientNotificationMessage;
import cfh.trading.client.notification.ClientNotificationMessageCodec;
import cfh.trading.client.notification.InstrSubscribeNotificationMessage;
import cfh.trading.commons.exceptions.AuthenticationException;
import cfh.trading.commons.model.Account;
import cfh.trading.commons.model.Instrument;
import cfh.trading.commons.model.InstrumentType;
import cfh.trading.commons.model.Trade;
import cfh.trading.datarequest.bus.bto.DataRequest;
import cfh.trading.datarequest.bus.bto.DataRequestSerializer;
import cfh.trading.impl.LoginError;
import cfh.trading.impl.LoginState;
import cfh.trading.impl.PasswordChangeStatus;
import cfh.trading.instrument.bus.bto.AvailableInstruments;
import cfh.trading.instrument.bus.bto.SubscribeToPriceRequest;
import cfh.trading.instrument.bus.bto.SubscribeToPriceRequestSerializer;
import cfh.trading.margins.bus.bto.MarginComputedUpdate;
import cfh.trading.margins.bus.bto.MarginComputedUpdateSerializer;
import cfh.trading.orders.bus.bto.OrderCommandBatchSerializer;
import cfh.trading.orders.bus.bto.OrderCommandSerializer;
import cfh.trading.orders.bus.bto.OrderStatus;
import cfh.trading.orders.bus.bto.OrderStatusSerializer;
import cfh.trading.positions.bus.bto.PositionRequestSerializer;
import cfh.trading.server.notification.ServerNotificationMessage;
import cfh.trading.server.notification.ServerNotificationMessageSerializer;

import com.veldefen.trade.api.login.SelectAccountStatus;
import com.veldefen.trade.commons.lp.LiquidityProviderInfo;
import com.veldefen.trade.commons.util.TradingAccount;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;

import static com.veldefen.trade.commons.util.TradingUtilities.LOGGER;

/**
 * Implements a trading client that connects to the Server.
 *
 */
public class TradingClient implements Callback {
    
    /**
     * The account chosen by selectAccount. getAccountId, getCurrency and the trade handlers read
     * it, and it stays null until an account is selected.
     */
    public Account account;
    /**
     * The last instrument list applied by handleAvailableInstruments. Its version is sent back
     * after login and lets a repeat list with the same version be skipped.
     */
    public AvailableInstruments availableInstruments;
    /**
     * Set by handleAccountInfo and cleared by connect, so a new session does not keep the previous
     * one's data.
     */
    public UserAvailableInstruments accountInfo;
    /**
     * Rebuilt from scratch by handleAvailableInstruments and handleTradeSnapshot, and updated one
     * trade at a time by handleTrade. It is null until the first instrument list or snapshot
     * arrives.
     */
    public PositionInfo positions;
    /**
     * Reader thread of the current connection. connect replaces it, and disconnect terminates it,
     * joins it and nulls it.
     */
    public ServerLink serverLink;
    /**
     * Replaced on every connectTo. sendMessage writes to outputStream and ServerLink reads
     * inputStream, whose byte count marks where each frame ends.
     */
    public Socket socket;
    public OutputStream outputStream;
    public CountingInputStream inputStream;
    /**
     * Bound to the current inputStream by connectTo, and bound again before each message is read.
     */
    public StreamReader decoder;
    /**
     * Shared output buffers, one for the outer message and one for the body of a compressed
     * envelope. sendMessage uses them only while holding this object's lock.
     */
    public BusOutputBuffer encoder;
    public CompressingEncoder headerEncoder;
    /**
     * Inbound dispatch table indexed by message id, which registerHandler takes from
     * serializer.sizeOf(). With 3000 slots, ids run from 0 to 2999.
     */
    public HandlerEntry[] handlers;
    /**
     * Salt from a SALT_REQUEST result. While it is null in salt mode, login, logout and
     * change-password requests carry no password.
     */
    public String salt = null;
    /**
     * Ticket from a successful login. When it is set, login and logout send it in place of a
     * password, and clearAuthState nulls it together with the salt.
     */
    public String authToken = null;
    public String tradingPassword;
    public TradingAccount tradingAccount;
    /**
     * Read by the link, sender and checker threads without locks, hence volatile. Changes made
     * through setLoginState or changeLoginState reach the listener; the direct writes in connectTo
     * and ServerLink.run do not.
     */
    public volatile LoginState loginState = LoginState.DISCONNECTED;
    public PasswordHasher cipher;
    /**
     * Parallel arrays: ports[i] belongs to hosts[i], and a host without a matching port gets 1001.
     */
    public String[] hosts;
    public int[] ports;
    /**
     * Worker threads of the current link, created in ServerLink.run. terminate stops them by
     * lowering their running flags.
     */
    public MessageSender messageSender;
    public MessageReceiver messageReceiver;
    /**
     * Created lazily by ServerLink.run, then shut down and nulled by disconnect so that the next
     * link builds fresh ones. Each runs one thread, so its tasks run one at a time in submission
     * order.
     */
    public ExecutorService serviceExecutor;
    public ExecutorService clientNotificationExecutor;
    public ExecutorService connectionCheckExecutor;
    public ExecutorService pingKillExecutor;
    /**
     * Shared by every client in the process and used only to number the link thread names.
     */
    public static int serverLinkCount = 1;
    public static Random random = new Random();
    /**
     * Instrument types keyed by type id, emptied and refilled from each new instrument list.
     */
    public final Map<Integer, InstrumentType> instruments = new HashMap<Integer, InstrumentType>();
    /**
     * Both maps are filled from instrument lists and emptied only by resetSession. A later list
     * overwrites matching ids and names but keeps entries it no longer contains.
     */
    public Map<Integer, Instrument> instrumentsById = new HashMap<Integer, Instrument>();
    public Map<String, Instrument> instrumentsByName = new HashMap<String, Instrument>();
    /**
     * Live quotes from IndicativePriceBook messages. cachedQuotes holds indicative ones from
     * IndicativePriceResponse and is read only as a fallback.
     */
    public Map<Integer, IndicativePriceBook> quotes = new HashMap<Integer, IndicativePriceBook>();
    public Map<Integer, IndicativePriceBook> cachedQuotes = new HashMap<Integer, IndicativePriceBook>();
    /**
     * Chain built in the constructor from the classes whose handlers may set AUTHENTICATED. Each
     * such handler asks containsType about its own class, and connectTo resets the chain on every
     * connection.
     */
    public ClassChain messageSerializer;
    /**
     * Set by connect. When it is true, a successful login skips the token and version messages and
     * sets AUTHENTICATED at once.
     */
    public boolean preAuthenticated;
    /**
     * Non-null while a password change awaits its result. handleAuthResult then reads SUCCESS,
     * SALT_REQUEST, TICKET_EXPIRED and INCORRECT_USERNAME_OR_PASSWORD as answers to the change
     * rather than to a login.
     */
    public AuthenticationRequest pendingAuthRequest;
    /**
     * New password held until the change succeeds, at which point it replaces tradingPassword.
     */
    public String pendingPassword;
    public TradingListener listener = null;
    public SocketFactory socketFactory = SocketFactoryProvider.getSocketFactory();
    public PriceChecker priceChecker;
    /**
     * Outbound lookup from a message's Java class to its entry. sendMessage adds any subclass it
     * resolves through a superclass.
     */
    public Map<Class<?>, HandlerEntry> handlersByClass = new HashMap<Class<?>, HandlerEntry>();
    /**
     * outboundQueue feeds MessageSender and inboundQueue feeds MessageReceiver. clearConnection
     * and a failed write empty both queues, dropping anything not yet handled.
     */
    public LinkedBlockingQueue outboundQueue = new LinkedBlockingQueue();
    public LinkedBlockingQueue inboundQueue = new LinkedBlockingQueue();
    /**
     * InstrumentEntry items requested before AUTHENTICATED. PriceChecker drains and subscribes
     * them after authentication, and unsubscribeAll discards them.
     */
    public List deferredSubscriptions = Collections.synchronizedList(new ArrayList());
    /**
     * Ids the server confirmed with SUBSCRIBE_OK. The set is also the monitor that
     * awaitUnsubscribed waits on and onInstrumentUnsubscribed notifies.
     */
    public final Set<Integer> subscribedInstrumentIds = Collections.synchronizedSet(new HashSet());
    /**
     * Keyed by the provider id as a string. It is null until a response arrives, or after a
     * response that has no providers.
     */
    public Map<String, LiquidityProviderEntry> liquidityProviders;
    /**
     * Changes only the order of the listener events when an OTP is needed; see the PROVIDE_OTP
     * branch of handleAuthResult.
     */
    public final boolean canPromptOtp;
    public String application;
    public int version;
    /**
     * Chooses between plain passwords plus a token message (false) and a salt round trip with
     * hashed passwords (true).
     */
    public final boolean saltMode;

    /**
     * Constructs a new trading client.
     *
     * @param traderListener
     * @throws NoSuchAlgorithmException if the password hasher cannot be created
     */
    public TradingClient(TradingListener traderListener, String[] hosts, int[] ports, String application, int version, boolean saltMode, boolean canPromptOtp) throws NoSuchAlgorithmException {
        this.canPromptOtp = canPromptOtp;
        this.cipher = new PasswordHasher();
        this.decoder = new StreamReader();
        this.handlers = new HandlerEntry[3000];
        this.encoder = new BusOutputBuffer();
        this.headerEncoder = new CompressingEncoder();
        this.listener = traderListener;
        this.hosts = hosts;
        this.ports = ports;
        this.application = application;
        this.version = version;
        this.saltMode = saltMode;
        // Classes for messageSerializer. PasswordPolicyResponse joins only in simple mode, so only
        // then can its arrival set AUTHENTICATED.
        List<Class<?>> classes = new ArrayList<Class<?>>();
        classes.add(AuthenticationResult.class);
        classes.add(AvailableInstruments.class);
        classes.add(UserAvailableInstruments.class);
        classes.add(ClientData.class);
        if (!saltMode) {
            classes.add(PasswordPolicyResponse.class);
        }
        System.out.println("Login mode: " + (saltMode ? "Salt" : "Simple"));
        this.messageSerializer = new ClassChain(classes.toArray(new Class[classes.size()]));
        // Each call stores the entry at handlers[sizeOf()] for decoding, and under the class of a
        // sample object for encoding. A later registration with the same id replaces the earlier
        // one. Entries with this as callback pass decoded objects to onResult. Those with null are
        // types this class builds and sends, such as SubscribeToPriceRequest,
        // AuthenticationRequest and DataRequest.
        registerHandler(SubscribeToPriceRequestSerializer.INSTANCE, null);
        registerHandler(IndicativePriceBookSerializer.INSTANCE, this);
        registerHandler(TradeSerializer.PLAIN, this);
        registerHandler(OrderStatusSerializer.INSTANCE, this);
        registerHandler(AuthenticationRequestSerializer.INSTANCE, null);
        registerHandler(AuthenticationResultSerializer.INSTANCE, this);
        registerHandler(ClientDataSerializer.INSTANCE, this);
        registerHandler(LiquidityProvidersResponseSerializer.instance, this);
        registerHandler(ItemArraySerializer.INSTANCE, this);
        registerHandler(DataRequestSerializer.INSTANCE, null);
        registerHandler(ItemElementCodec.INSTANCE, this);
        registerHandler(ItemArrayCodec.INSTANCE, this);
        registerHandler(AccountSetSerializer.INSTANCE, null);
        registerHandler(ClientNotificationMessageCodec.INSTANCE, this);
        registerHandler(ServerNotificationMessageSerializer.INSTANCE, this);
        registerHandler(IntArrayCodec.INSTANCE, this);
        registerHandler(OrderCommandSerializer.INSTANCE, null);
        registerHandler(OrderCommandBatchSerializer.INSTANCE, null);
        registerHandler(QuoteRequestSerializer.INSTANCE, this);
        registerHandler(VgCodec.INSTANCE, null);
        registerHandler(AvailableInstrumentsSerializer.INSTANCE, this);
        registerHandler(BytesCodec.INSTANCE, null);
        registerHandler(MarginComputedUpdateSerializer.INSTANCE, this);
        registerHandler(AccountPositionsCodec.INSTANCE, this);
        registerHandler(PositionsCodec.INSTANCE, this);
        registerHandler(PositionRequestSerializer.INSTANCE, null);
        registerHandler(PositionsCodec.INSTANCE, this);
        registerHandler(RecordSerializer.INSTANCE, null);
        registerHandler(TradeLogSerializer.instance, null);
        registerHandler(MessageCodec.INSTANCE, this);
        registerHandler(TradeRecordSerializer.INSTANCE, this);
        registerHandler(ByteArraySerializer.INSTANCE, null);
        registerHandler(ItemsCodec.INSTANCE, this);
        registerHandler(ActivityLogResourceWrapperSerializer.INSTANCE, this);
        registerHandler(InstrumentListCodec.INSTANCE, this);
        registerHandler(PriceSerializer.INSTANCE, this);
        registerHandler(TradeMessageCodec.INSTANCE, null);
        registerHandler(EventMessageSerializer.INSTANCE, this);
        registerHandler(RecordListCodec.INSTANCE, this);
        registerHandler(ArrayFieldSerializer.INSTANCE, null);
        registerHandler(FieldSetSerializer.INSTANCE, this);
        registerHandler(PositionSerializer.INSTANCE, this);
        registerHandler(PriceUpdateSerializer.INSTANCE, this);
        registerHandler(IndicativePriceResponseSerializer.INSTANCE, this);
        registerHandler(IntArrayValueCodec.INSTANCE, this);
        registerHandler(InstrSubscribeNotificationMessageCodec.INSTANCE, this);
        registerHandler(MessageSerializer.INSTANCE, this);
        registerHandler(BinarySerializer.INSTANCE, this);
        registerHandler(HeartbeatSerializer.INSTANCE, this);
    }

    /**
     * Tries to connect to Server under provided login and password.
     *
     * @param tradingAccount
     * @param preAuthenticated
     * @return true once the server link has been started.
     */
    public synchronized boolean connect(TradingAccount tradingAccount, boolean preAuthenticated) {
        this.preAuthenticated = preAuthenticated;
        // Only DISCONNECTED, CONNECTION_FAILED and LOGIN_FAILED allow a new connection. Any other
        // state, including DISCONNECTING, throws.
        if (loginState != LoginState.DISCONNECTED && loginState != LoginState.CONNECTION_FAILED && loginState != LoginState.LOGIN_FAILED) {
            throw new IllegalStateException("Not disconnected. Connect method can be only called when disconnected, state: " + loginState);
        }
        this.tradingAccount = tradingAccount.clone();
        this.tradingPassword = tradingAccount.getTradingPassword();
        this.authToken = tradingAccount.getAuthenticationToken();
        this.accountInfo = null;
        // A previous link is told to stop, and its socket is closed, before the new link is
        // created.
        if (serverLink != null) {
            serverLink.terminate();
        }

        // Confirmations from an earlier session are dropped here; new SUBSCRIBE_OK notifications
        // refill the set.
        this.subscribedInstrumentIds.clear();
        String hostForLink = pickRandomHost(hosts);
        // the host list is not required to be sorted, so look the host up linearly
        int indexOfLink = Arrays.asList(hosts).indexOf(hostForLink);
        // Example: hosts {a, b} with ports {443} gives a port 443 and gives b port 1001, since b's
        // index 1 is past the end of ports.
        int port = (indexOfLink >= 0 && indexOfLink < ports.length) ? ports[indexOfLink] : 1001;
        serverLink = new ServerLink(hostForLink, port);
        // Returns true as soon as the thread starts. Whether the connection and login succeed is
        // reported later through login state events.
        serverLink.start();
        return true;
    }

    /**
     * Disconnects from Server.
     *
     * @param delete true to send a logout request, false to unsubscribe from
     * all instruments instead
     * @return true in case of successful disconnect.
     */
    public synchronized boolean disconnect(boolean delete) {
        // DISCONNECTING is announced first, and the listener's handler is reset before any message
        // is sent.
        setLoginState(LoginState.DISCONNECTING);
        listener.getHandler().reset();
        // With no account from connect there is nothing to log out or unsubscribe, so the method
        // returns with the state left at DISCONNECTING.
        if (tradingAccount == null) {
            return true;
        }
        AuthenticationRequest logoutRequest = null;
        try {
            if (delete) {
                // Without a salt the logout carries no password. With a salt it carries the hashed
                // password, or the token in its place when a token exists.
                if (salt == null) {
                    logoutRequest = new AuthenticationRequest(AuthenticationRequest.Action.LOGOUT, tradingAccount.getTradingUsername(), null, null, getLocalHostAddress(), application, version, null);
                } else {
                    try {
                        logoutRequest = new AuthenticationRequest(AuthenticationRequest.Action.LOGOUT, tradingAccount.getTradingUsername(), authToken == null ? cipher.hashPassword(tradingAccount.getTradingPassword(), salt) : null, authToken, getLocalHostAddress(), application, version, null);
                    } catch (AuthenticationException ex) {
                        LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                        Logger.getGlobal().log(Level.WARNING, ex.toString());
                    }
                }
                try {
                    // Written directly rather than through outboundQueue, so it goes out before
                    // terminate stops the sender and clears the queue. sendMessage returns false
                    // without error if the socket is already closed.
                    sendMessage(logoutRequest);
                } catch (BusBufferException ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                }
            } else {
                // Without delete, each confirmed instrument is unsubscribed, and the client waits
                // up to 500 ms for the confirmations.
                unsubscribeAll(500);
            }
        } finally {
            // Cleared even if sending fails, so a later session starts with no confirmed
            // subscriptions.
            this.subscribedInstrumentIds.clear();
        }
        if (serverLink != null) {
            // terminate comes before the DISCONNECTED state. It sets the link's stopped flag, so
            // the reader loop exits instead of treating DISCONNECTED as a cue to reconnect.
            serverLink.terminate();
        }
        setLoginState(LoginState.DISCONNECTED);
        if (serverLink != null) {
            try {
                // Waits at most 5 seconds for the reader thread, and drops the reference either
                // way.
                serverLink.join(5000L);
            } catch (InterruptedException ex) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
            serverLink = null;
        }
        // Executors are shut down, not cancelled, so tasks already queued still run. Nulling them
        // makes the next ServerLink.run create new ones.
        if (serviceExecutor != null && (!serviceExecutor.isShutdown()) && (!serviceExecutor.isTerminated())) {
            try {
                serviceExecutor.shutdown();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
            serviceExecutor = null;
        }
        if (clientNotificationExecutor != null) {
            try {
                clientNotificationExecutor.shutdown();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
            clientNotificationExecutor = null;
        }
        if (connectionCheckExecutor != null) {
            try {
                connectionCheckExecutor.shutdown();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
            connectionCheckExecutor = null;
        }
        if (pingKillExecutor != null) {
            try {
                pingKillExecutor.shutdown();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
            pingKillExecutor = null;
        }
        // Stops the checker so that deferred subscriptions are not sent while disconnected. The
        // thread notices within its 500 ms sleep.
        stopPriceChecker();
        return true;
    }

    /**
     * Performs fast disconnect without unsubscribing from quotes.
     *
     * @return true
     */
    public synchronized boolean logout() {
        // Sends a logout request instead of unsubscribing instrument by instrument.
        return disconnect(true);
    }

    /**
     * Reset session
     */
    public void resetSession() {
        // Logs out first, then forgets every confirmed subscription, instrument, type and quote.
        logout();
        this.subscribedInstrumentIds.clear();
        this.instrumentsByName.clear();
        this.instruments.clear();
        this.instrumentsById.clear();
        this.quotes.clear();
        this.cachedQuotes.clear();
    }

    /**
     * Queues a change password request to the server.
     *
     * @param oldPassword old password
     * @param newPassword new password
     * @return true
     */
    public boolean changePassword(String oldPassword, String newPassword) {
        // The new password is held even when no request can be built. It replaces tradingPassword
        // only when handleAuthResult reports success or an expired ticket.
        pendingPassword = newPassword;
        AuthenticationRequest request = buildChangePasswordRequest(oldPassword, newPassword);
        // A null request, from a failed hash, is not queued, yet the method still returns true.
        if (request != null) {
            // Recording the request makes the next authentication result count as the answer to
            // this change.
            pendingAuthRequest = request;
            enqueue(pendingAuthRequest);
        }
        return true;
    }

    /**
     * Adds to commands to queue
     *
     * @param command Command
     */
    public void enqueue(Object command) {
        // Does not block. The queue was created without a capacity, so offer accepts any non-null
        // object, and the actual write happens on MessageSender's thread.
        outboundQueue.offer(command);
    }

    /**
     * Perform actual send to server
     *
     * @param command
     * @return false if there is no open socket, otherwise true
     */
    public final boolean sendMessage(Object command) throws BusBufferException, IOException {
        // A message sent while no socket is open is dropped, not queued again; the caller sees
        // only the false result.
        if (socket == null || socket.isClosed()) {
            return false;
        }

        // Lookup is by exact class first. On a miss, the superclass chain is walked up to Object
        // and the first match is cached under the concrete class, so the walk happens once per
        // class.
        HandlerEntry handler = handlersByClass.get(command.getClass());
        if (handler == null) {
            Class<?> clazz = command.getClass();
            do {
                clazz = clazz.getSuperclass();
                handler = handlersByClass.get(clazz);
                if (handler != null) {
                    handlersByClass.put(command.getClass(), handler);
                    break;
                }
            } while (clazz != Object.class);
        }

        // A type with no registered serializer anywhere in its class chain throws. MessageSender
        // catches this and only logs it.
        if (handler == null) {
            throw new RuntimeException("Handler not set for message: " + command);
        }

        // The lock covers the shared encoder buffers and the write itself. Messages from the
        // sender thread and from disconnect or unsubscribeAll are therefore written whole, one
        // after another.
        synchronized (this) {
            // The serializer whose sizeOf() is 0 is the compressed envelope. The wrapped owner
            // object is first encoded with its own serializer through headerEncoder, and the
            // finished bytes are stored on the envelope before the envelope itself is written.
            if (handler.serializer.sizeOf() == 0) {
                // finish().reset() clears anything left in headerEncoder from a previous envelope
                // before the new body starts.
                headerEncoder.finish().reset();
                GzipBuffer gzipBuffer = (GzipBuffer) command;

                HandlerEntry gzipHandler = handlersByClass.get(gzipBuffer.owner.getClass());
                if (gzipHandler == null) {
                    throw new RuntimeException("Handler not set for message: " + gzipBuffer.owner);
                }

                headerEncoder.startBody();
                headerEncoder.writeBody(gzipBuffer.owner, gzipHandler.serializer);
                gzipBuffer.byteStream = headerEncoder.finish();
            }
            // The buffer is reset before each message, so only this message's bytes reach the
            // socket.
            encoder.getByteStream().reset();
            encoder.writeObject(command, handler.serializer);
            encoder.getByteStream().writeTo(outputStream);
        }
        return true;
    }

    /**
     * Adds to inbound queue and perform callbacks actions.
     *
     * @param object
     */
    @Override
    public void onResult(Object object) {
        // Called on the ServerLink thread for each decoded message. Queuing here keeps slow
        // handlers from stalling the socket reader.
        inboundQueue.offer(object);
    }

    /**
     * Asks server to subscribe instrument with provided name. If we are not
     * yet authenticated, the subscription is deferred.
     *
     * @param instrument instrument name
     * @param fullBooks if it is full subscription
     * @return true if the subscription was requested immediately, otherwise false
     */
    public boolean subscribeInstrument(String instrument, boolean fullBooks) {
        // Unknown names are ignored and return false, the same result as a deferred request.
        Instrument instrument2 = instrumentsByName.get(instrument);
        if (instrument2 != null) {
            InstrumentEntry entry = new InstrumentEntry(instrument2, fullBooks);
            // Before AUTHENTICATED the entry waits in deferredSubscriptions. PriceChecker sends it
            // within about 500 ms of authentication.
            if (LoginState.AUTHENTICATED.equals(loginState)) {
                subscribePrice(entry);
                return true;
            } else {
                LOGGER.log(Level.WARNING, new Date(System.currentTimeMillis()) + " Instrument cannot be subscribed yet: " + instrument2.getName());
                deferredSubscriptions.add(entry);
            }
        }
        return false;
    }

    /**
     * Queues the requests subscribing to the prices of the given instrument.
     *
     * @param entry instrument and subscription kind
     */
    public final void subscribePrice(InstrumentEntry entry) {
        // Queues two messages in order: first an id list holding just this instrument, then the
        // subscribe request with full book or top of book as its type. Confirmation arrives later
        // as a SUBSCRIBE_OK notification, which handleInstrSubscribe records.
        IntArrayValue idsRequest = new IntArrayValue();
        idsRequest.setValues(new int[]{entry.getInstrument().getId()});
        enqueue(idsRequest);
        SubscribeToPriceRequest subscribeRequest = new SubscribeToPriceRequest(entry.getInstrument().getId());
        if (entry.isFullBook()) {
            subscribeRequest.setSubscriptionType(SubscribeToPriceRequest.SubscriptionType.FULL_BOOK_SUBSCRIPTION);
        } else {
            subscribeRequest.setSubscriptionType(SubscribeToPriceRequest.SubscriptionType.TOP_OF_THE_BOOK_SUBSCRIPTION);
        }
        enqueue(subscribeRequest);
    }

    /**
     *
     * @param instrument instrument name
     */
    public void unsubscribeInstrument(String instrument) {
        // Queues an unsubscribe for a known name; unknown names do nothing. The id leaves
        // subscribedInstrumentIds only when the UNSUBSCRIBED notification comes back.
        Instrument instrument2 = instrumentsByName.get(instrument);
        if (instrument2 != null) {
            SubscribeToPriceRequest subscribeRequest = new SubscribeToPriceRequest(instrument2.getId());
            subscribeRequest.setPriceOperation(SubscribeToPriceRequest.SubscribeOperation.UNSUBSCRIBE_OPERATION);
            enqueue(subscribeRequest);
        }
    }

    /**
     * Return quote from instrument name
     *
     * @param instrument instrument name
     * @return quote if it exists, otherwise null
     */
    public IndicativePriceBook getQuoteByName(String instrument) {
        // Resolves the name to an id, then takes the live or cached quote through getQuote.
        // Returns null for an unknown name or for an instrument with no quote at all.
        Instrument inst = instrumentsByName.get(instrument);
        if (inst != null) {
            return getQuote(inst.getId());
        }
        return null;
    }

    /**
     * Return conversion rate.
     * <p>
     * Uses the quote of the fromCurrency/toCurrency instrument, otherwise the
     * inverted quote of the toCurrency/fromCurrency instrument, otherwise a
     * cross rate over EUR and then over USD.
     * </p>
     *
     * @param fromCurrency currency to convert from
     * @param toCurrency currency to convert to
     * @return The double value of cross rate if it exists, otherwise 0
     */
    public double getConversionRate(String fromCurrency, String toCurrency) {
        // The same currency on both sides returns 1 before any lookup.
        if (fromCurrency.equals(toCurrency)) {
            return 1;
        }
        double crossRate;
        // Instrument names are looked up as the two codes joined with no separator. A direct quote
        // is rounded to the instrument's decimals; for example, EURUSD at 1.25 with 5 decimals
        // gives 1.25 for EUR to USD.
        Instrument instrument = instrumentsByName.get(new StringBuilder(fromCurrency).append(toCurrency).toString());
        if (instrument != null) {
            IndicativePriceBook quote = getQuote(instrument.getId());
            if (quote != null) {
                crossRate = quote.getPrice();
                return NumberUtils.roundToDecimals(crossRate, instrument.getDecimals());
            }
        }
        // The reverse pair is inverted and rounded to 10 decimals, and prices at or below 1e-9 are
        // skipped so that there is no division by zero. Example: USD to EUR with only EURUSD
        // quoted at 1.25 gives 1 / 1.25 = 0.8.
        instrument = instrumentsByName.get(new StringBuilder(toCurrency).append(fromCurrency).toString());
        if (instrument != null) {
            IndicativePriceBook quote = getQuote(instrument.getId());
            if (quote != null) {
                double value = quote.getPrice();
                double roundedValue = 0;
                if (value > 1.0E-9) {
                    roundedValue = NumberUtils.roundToDecimals(1 / value, 10);
                    return roundedValue;
                }
            }

        }
        double eurRate, usdRate;
        // Last resort: two legs chained through EUR, then through USD. A missing leg makes
        // getCrossRate return 0, so the product is 0 and the next route is tried. Example: GBP to
        // EUR at 1.2 and EUR to JPY at 150 give 180 for GBP to JPY.
        eurRate = getCrossRate(fromCurrency, "EUR") * getCrossRate("EUR", toCurrency);
        if (eurRate > 1.0E-9) {
            return eurRate;
        } else {
            usdRate = getCrossRate(fromCurrency, "USD") * getCrossRate("USD", toCurrency);
            if (usdRate > 1.0E-9) {
                return usdRate;
            }
        }
        // 0, not an exception, signals that no rate could be derived.
        return 0;
    }

    /**
     * Returns quote for instrument with provided ID (passed as parameter)
     *
     * @param id instrument id
     * @return instrument's quote
     */
    public final IndicativePriceBook getQuote(int id) {
        // Every rate lookup goes through here, so a cached quote stands in for an instrument until
        // its first live update arrives.
        IndicativePriceBook quo = quotes.get(id);
        if (quo == null) {
            quo = cachedQuotes.get(Integer.valueOf(id));
        }
        return quo;
    }

    /**
     * Returns the id of the selected account
     *
     * @return account id, or null if no account is selected
     */
    public Integer getAccountId() {
        return account == null ? null : Integer.valueOf(account.getId());
    }

    /**
     * Returns the currency of the selected account
     *
     * @return currency, "USD" if no account is selected
     */
    public String getCurrency() {
        return account != null ? account.getCurrencyCode() : "USD";
    }

    /**
     * Returns trading password.
     *
     * @return trading password
     */
    public String getTradingPassword() {
        return tradingPassword;
    }

    /**
     * @return trade book
     */
    public PositionInfo getTradeBook() {
        // Revalues positions against live quotes only, not cachedQuotes, on every call before
        // returning them. Returns null before the first instrument list or snapshot.
        if (positions != null) {
            positions.revalue(quotes, true);
        }
        return positions;
    }

    /**
     * Return auth token.
     *
     * @return an auth token
     */
    public String getAuthToken() {
        return this.authToken;
    }

    /**
     * Return trading username.
     *
     * @return trading username
     */
    public String getTradingUsername() {
        // Throws NullPointerException if connect has never been called, since tradingAccount is
        // set there.
        return tradingAccount.getTradingUsername();
    }

    /**
     * Builds a CHANGE_PASSWORD request in one of three forms. Simple mode sends the new and old
     * passwords as given, plus the token. Salt mode without a salt sends neither password. Salt
     * mode with a salt sends both passwords hashed with it. A hashing failure is logged and yields
     * null, which changePassword then does not queue.
     */
    public final AuthenticationRequest buildChangePasswordRequest(String oldPassword, String newPassword) {
        if (!saltMode) {
            return new AuthenticationRequest(AuthenticationRequest.Action.CHANGE_PASSWORD, tradingAccount.getTradingUsername(), newPassword, oldPassword, authToken, getLocalHostAddress());
        } else if (salt == null) {
            return new AuthenticationRequest(AuthenticationRequest.Action.CHANGE_PASSWORD, tradingAccount.getTradingUsername(), null, null, getLocalHostAddress());
        }
        try {
            return new AuthenticationRequest(AuthenticationRequest.Action.CHANGE_PASSWORD, tradingAccount.getTradingUsername(), cipher.hashPassword(newPassword, salt), cipher.hashPassword(oldPassword, salt), authToken, getLocalHostAddress());
        } catch (AuthenticationException ex) {
            LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
            Logger.getGlobal().log(Level.WARNING, ex.toString());
            return null;
        }
    }

    /**
     * Thread that keeps the connection to the server and reads incoming
     * messages.
     */
    public class ServerLink extends Thread {

        /**
         * Set by terminate and checked by both run loops, so the thread ends at its next check
         * instead of reconnecting.
         */
        public volatile boolean stopped = false;
        /**
         * Failed connection attempts since the last success. It decides when the host changes and
         * how long to sleep, and it is reset to 0 once a connection exists.
         */
        public int retryCount = 0;
        public String host; //current host to be used for server connection
        public final int port;

        /**
         * serverLinkCount++ numbers the link threads in creation order, for example
         * TradingServerLink 1, then TradingServerLink 2.
         */
        public ServerLink(String host, int port) {
            this.host = host;
            this.port = port;
            String name = "TradingServerLink " + (serverLinkCount++);
            LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + " Created " + name + " using host " + host);
            setName(name);
        }

        /**
         * Order matters: stopped is set before the socket is closed, so the read that fails on the
         * closed socket makes the loop exit rather than reconnect. Also clears salt and token,
         * empties both queues through clearConnection, and lowers the running flags of the sender
         * and receiver, which exit after their current poll.
         */
        public void terminate() {
            stopped = true;
            clearAuthState();
            clearConnection();

            if (messageSender != null) {
                messageSender.running = false;
            }


            if (messageReceiver != null) {
                messageReceiver.running = false;
            }
        }

        @Override
        public void run() {

            // Pools are created only if missing, so a reconnect inside one link reuses them. Each
            // pool has one thread, which keeps handler order equal to arrival order.
            if (serviceExecutor == null) {
                serviceExecutor = Executors.newFixedThreadPool(1, new ThreadFactory() {

                    public Thread newThread(Runnable r) {
                        return new Thread(r, "ServerLink Service Thread");
                    }
                });
            }
            if (pingKillExecutor == null) {
                pingKillExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "Ping process kill");
                    }
                });
            }
            if (clientNotificationExecutor == null) {
                clientNotificationExecutor =
                        Executors.newFixedThreadPool(1, new ThreadFactory() {

                            public Thread newThread(Runnable r) {
                                return new Thread(r, "ServerLink Client Notification Thread");
                            }
                        });
            }
            if (connectionCheckExecutor == null) {
                connectionCheckExecutor = Executors.newFixedThreadPool(1, new ThreadFactory() {

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "ServerLink Connection Check Thread");
                        t.setPriority(Thread.MIN_PRIORITY);
                        return t;
                    }
                });
            }
            // Each link gets a fresh receiver and sender; terminate of the previous link already
            // lowered the old ones' flags.
            messageReceiver = new MessageReceiver();
            messageReceiver.start();
            messageSender = new MessageSender();
            messageSender.start();
            // Created on the first compressed message, then reused for later ones on this link.
            StreamReader gzipDecoder = null;
            // Counts the hosts tried in the current round, starting at 1 for the initial host.
            int hostIndex = 1;
            int linkPort = port;

            while (!stopped) {

                // Connects only while disconnected or after a failed attempt. Once the client is
                // connected or authenticated, the loop falls through to reading.
                while (!stopped
                        && (loginState == LoginState.DISCONNECTED || loginState == LoginState.CONNECTION_FAILED)
                        && !connectTo(host, linkPort)) {

                    // Every second consecutive failure moves to the next host and its port. After
                    // a full round, hostIndex passes hosts.length, the listener gets
                    // CONNECTION_FAILED and a new round begins. Example with 3 hosts: failures 2,
                    // 4 and 6 switch hosts, and failure 6 also reports the failed round.
                    if (++retryCount % 2 == 0) {
                        hostIndex++;
                        host = nextHost(host);
                        linkPort = portOf(host);
                        if (hostIndex > hosts.length) {
                            // Written directly, without an event, so that the following
                            // setLoginState sees a change from CONNECTING and notifies the
                            // listener. connectTo leaves CONNECTION_FAILED in place silently, and
                            // without this write that call would change nothing.
                            loginState = LoginState.CONNECTING;
                            setLoginState(LoginState.CONNECTION_FAILED);
                            hostIndex = 1;
                        }
                    }
                    LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + ": Server link retry connecting on new host " + host);
                    try {
                        int delay;
                        // One second between attempts for the first 180 failures, then one minute;
                        // that is about three minutes of one-second sleeps before the slow pace
                        // starts.
                        if (retryCount <= 180) {
                            delay = 1000;
                            LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + ": Retry connecting to same host.");

                        } else {
                            delay = 60000;      // 60 second delays
                        }
                        LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + ": Sleeping " + delay + " millis between connect attempts.");
                        Thread.sleep(delay);
                    } catch (InterruptedException ex) {
                        // An interruption only cuts the sleep short; the loop goes on and checks
                        // stopped again.
                        LOGGER.log(Level.SEVERE, ex.toString());
                    }

                }

                if (stopped) {
                    break;
                }

                // Reset once a connection exists, so a later outage starts again with fast retries
                // on the same host.
                retryCount = 0;
                try {
                    // A closed or half-shut socket marks DISCONNECTED and loops back to the
                    // reconnect step.
                    if (socket == null || socket.isInputShutdown() || socket.isClosed()) {
                        LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + ": Trading connection socket is closed or shutdown.");
                        setLoginState(LoginState.DISCONNECTED);
                        continue;
                    }
                    // First byte of a frame. -1 means the peer closed the stream; any other value
                    // is not checked further.
                    int chkNumber = inputStream.read();
                    if (chkNumber == -1) {
                        LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + ": Trading connection protocol is -1.");
                        setLoginState(LoginState.DISCONNECTED);
                        continue;
                    }

                    // Frame body length as four bytes, most significant first. Example: 00 00 4E
                    // 20 gives 20000.
                    int msgSize = (inputStream.read() << 24) + (inputStream.read() << 16) +
                            (inputStream.read() << 8) +
                            inputStream.read();

                    // Counting restarts after the header, so getCount measures body bytes only and
                    // can be compared with msgSize.
                    inputStream.resetCount();

                    // A frame may carry several messages back to back. Each starts with a two-byte
                    // id, and the loop ends once msgSize body bytes have been consumed.
                    while (true) {
                        // Big-endian id: bytes 01 2C give 300. At end of stream both reads return
                        // -1, which gives -257, and handlerFor treats that as unknown.
                        int id = (inputStream.read() << 8) + inputStream.read();
                        // Rebinding the decoder each time keeps it on the current inputStream
                        // after a reconnect.
                        decoder.setInput(inputStream);
                        HandlerEntry handlerEntry = handlerFor(id);
                        if (handlerEntry == null) {
                            // skip the payload of an unknown message and wait for the next one
                            try {
                                LOGGER.log(Level.WARNING,
                                        new Date(System.currentTimeMillis()) +
                                        ": Reading unknown object with ID = " + id);
                                // The skip treats the unknown message as running to the end of the
                                // frame: msgSize less the body bytes already read, including the 2
                                // id bytes, in chunks of at most 8192. For a first message with
                                // msgSize 20000 that is 19998 bytes, read as 8192, 8192 and 3614.
                                long remaining = msgSize - (long) inputStream.getCount();
                                byte[] dataBuffer = new byte[(int) Math.min(Math.max(remaining, 0L), 8192L)];
                                while (remaining > 0) {
                                    int n = inputStream.read(dataBuffer, 0, (int) Math.min(remaining, (long) dataBuffer.length));
                                    if (n < 0) {
                                        break;
                                    }
                                    remaining -= n;
                                }
                                inputStream.resetCount();
                                break;
                            } catch (Exception ex) {
                                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                                Logger.getGlobal().log(Level.WARNING, ex.toString());
                            }
                        }
                        try {
                            Object decoded = decoder.readObjectOfLength(handlerEntry.serializer, id);

                            // An id whose serializer reports sizeOf() 0 is a compressed envelope.
                            // Its data bytes are gunzipped, a second two-byte id is read from the
                            // inflated stream, and the inner object is decoded with that id's
                            // serializer and delivered through that id's callback. An unknown
                            // inner id raises IOException, which drops the connection.
                            if (handlerEntry.serializer.sizeOf() == 0) {
                                if (gzipDecoder == null) {
                                    gzipDecoder = new BusInputStreamBuffer();
                                }
                                GzipBuffer buffer = (GzipBuffer) decoded;
                                ByteArrayInputStream bytesStream = new ByteArrayInputStream(buffer.data);
                                InputStream dataStream;
                                dataStream = new GZIPInputStream(bytesStream);
                                try {
                                    gzipDecoder.setInput(dataStream);
                                    int gzipId = ((int) (dataStream.read() << 8)) + dataStream.read();
                                    handlerEntry = handlerFor(gzipId);
                                    if (handlerEntry == null) {
                                        throw new IOException("Unknown compressed message ID = " + gzipId);
                                    }

                                    decoded = gzipDecoder.readObjectOfLength(handlerEntry.serializer, gzipId);
                                } finally {
                                    // Closing the GZIP stream releases its inflater even when
                                    // decoding fails.
                                    dataStream.close();
                                }
                            }
                            // For entries registered with this as callback, the decoded object
                            // goes to inboundQueue.
                            handlerEntry.callback.onResult(decoded);

                        } catch (BusBufferException ex) {
                            // A message that fails to decode is logged and skipped, and the loop
                            // goes on with the byte count as it stands.
                            LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                            Logger.getGlobal().log(Level.WARNING, ex.toString());
                        }
                        // >= rather than == also ends the frame if a message reads past msgSize.
                        if (inputStream.getCount() >= msgSize) {
                            break;
                        }
                    }

                } catch (SocketTimeoutException ex) {

                    // No data arrived within the 10-second socket timeout set in connectTo. A
                    // PingTask checks the host in the background, while this loop goes straight
                    // back to reading with the state unchanged.
                    connectionCheckExecutor.submit(new PingTask(host));
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, "IOException at time: " + new Date(System.currentTimeMillis()));
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                    // Any read failure marks DISCONNECTED, which the next turn of the loop turns
                    // into a reconnect unless stopped is set.
                    setLoginState(LoginState.DISCONNECTED);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Unexpected exception at time: " + new Date(System.currentTimeMillis()));
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                    setLoginState(LoginState.DISCONNECTED);
                }
            }
            // Reached only after stopped is set.
            setLoginState(LoginState.DISCONNECTED);

            LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + ": " + getName() + " link finished.");
        }
    }

    /**
     * Stores the received instruments and instrument types and requests
     * their data.
     *
     * @param available
     */
    public final void handleAvailableInstruments(AvailableInstruments available) {
        // The AUTHENTICATED step runs before the version check, so it happens for a repeat list
        // too.
        try {
            if (messageSerializer.containsType(AvailableInstruments.class)) {
                setLoginState(LoginState.AUTHENTICATED);
            }

            // A list with the same version as the one held is ignored, apart from the state step
            // above and the client data request in finally.
            if (this.availableInstruments != null && this.availableInstruments.getVersion().equals(available.getVersion())) {
                return;
            }

            // Types are replaced as a whole, while instruments are merged into the id and name
            // maps.
            this.instruments.clear();
            InstrumentType[] types = available.getInstrumentTypes();
            if (types != null) {
                for (InstrumentType type : types) {
                    this.instruments.put(type.getId(), type);
                }
            }
            Instrument[] array = available.getInstruments();
            if (array != null) {
                int[] instrumentIDs = new int[array.length];
                int index = 0;
                for (Instrument instrument : array) {
                    int id = instrument.getId();
                    instrumentsById.put(id, instrument);
                    instrumentsByName.put(instrument.getName(), instrument);
                    instrumentIDs[index++] = id;
                }
                // Asks for data on every listed instrument at once with a single id list; for
                // example, ids 5, 9 and 12 go out as one message.
                IntArrayValue request = new IntArrayValue();
                request.setValues(instrumentIDs);
                enqueue(request);
            }
            this.availableInstruments = available;
            // A new PositionInfo drops the positions built so far; a later trade snapshot refills
            // it.
            this.positions = new PositionInfo(instrumentsById, this);
        } finally {
            // Placed in finally, so client data is requested even for a repeat list or when
            // processing throws.
            requestClientData();
        }
    }

    /**
     * Stores the live quote, replacing any earlier one for the instrument, then notifies the
     * listener. handleQuoteBatch fills cachedQuotes instead.
     */
    public final void handleQuote(IndicativePriceBook quote) {
        quotes.put(quote.getInstrumentId(), quote);
        if (listener != null) {
            listener.onQuote(quote);
        }        
    }

    /**
     * The policy is forwarded first. The state step runs in finally, so it happens even if the
     * listener throws.
     */
    public void handlePasswordPolicyResponse(PasswordPolicyResponse response) {
        try {
            forwardPasswordPolicy(response);
        } finally {
            if (messageSerializer.containsType(PasswordPolicyResponse.class)) {
                setLoginState(LoginState.AUTHENTICATED);
            }
        }
    }

    /**
     * Shared by the policy message and by the policy-violation and password-expired branches of
     * handleAuthResult.
     */
    public void forwardPasswordPolicy(PasswordPolicyResponse response) {
        if (listener != null) {
            listener.onPasswordPolicyResponse(response);
        }
    }

    /**
     * Adds the trade to positions, valued with live quotes and the selected account, before the
     * listener hears of it.
     */
    public final void handleTrade(Trade trade) {
        positions.addTrade(trade, quotes, account, false);
        if (listener != null) {
            listener.onTrade(trade);
        }
    }

    /**
     * Rebuilds positions from nothing. Trades are sorted by execution time and added oldest first,
     * whatever order the snapshot holds them in.
     */
    public final void handleTradeSnapshot(TradeSnapshot snapshot) {
        this.positions = new PositionInfo(instrumentsById, this);
        Trade[] trades = snapshot.getTrades();
        if (trades != null) {
            Arrays.sort(trades, new Comparator<Trade>() {

                @Override
                public int compare(Trade o1, Trade o2) {
                    return new Long(o1.getExecutionTime()).compareTo(o2.getExecutionTime());
                }
            });
            for (Trade trade : trades) {
                this.positions.addTrade(trade, quotes, account, false);
            }
        }
        if (listener != null) {
            listener.onTradeSnapshot(snapshot);
        }
    }

    /**
     * Batch quotes go only to cachedQuotes, so getQuote prefers any live quote over them; each one
     * is still passed to the listener.
     */
    public final void handleQuoteBatch(IndicativePriceResponse response) {
        IndicativePriceBook[] quoteArray = response.getPriceBooks();
        if (quoteArray != null) {
            for (IndicativePriceBook quote : quoteArray) {
                cachedQuotes.put(quote.getInstrumentId(), quote);
                if (listener != null) {
                    listener.onQuote(quote);
                }
            }
        }
    }

    /**
     * Background thread started on AUTHENTICATED. Every 500 ms it sends any subscriptions
     * requested before authentication. Stopping only lowers running, so the thread ends after its
     * current sleep.
     */
    public class PriceChecker extends Thread {

        public volatile boolean running = true;

        public PriceChecker() {
            setName("PriceSubscriptionChecker");
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(500);
                    // running is checked again after the sleep, so a checker stopped during the
                    // sleep sends nothing.
                    if (running && deferredSubscriptions.size() > 0 &&
                            loginState == LoginState.AUTHENTICATED) {
                        // Draining takes and clears the list in one step, so an entry added
                        // meanwhile waits for the next round instead of being lost or sent twice.
                        Iterator iterator = drainDeferredSubscriptions().iterator();
                        while (iterator.hasNext()) {
                            Object nextSub = iterator.next();
                            subscribePrice((InstrumentEntry) nextSub);
                        }
                    }
                } catch (InterruptedException ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                }
            }
        }
    }

    /**
     * Get {@link LiquidityProviderInfo} using it's key
     *
     * @param lpKey liquidity provider key
     * @return {@link LiquidityProviderInfo}
     */
    public LiquidityProviderInfo getLiquidityProvider(String lpKey) {
        // Keys are provider ids as strings, so lpKey must be the decimal id. Each hit builds a new
        // info object.
        LiquidityProviderEntry liquidityProvider;
        if (liquidityProviders != null) {
            liquidityProvider = liquidityProviders.get(lpKey);
            if (liquidityProvider != null) {
                return buildLiquidityProvider(liquidityProvider);
            }
        }
        return null;
    }

    /**
     * Build {@link LiquidityProviderInfo} by {@link LiquidityProviderEntry}
     *
     * @param parsed liquidity provider from response
     * @return {@link LiquidityProviderInfo}
     */
    public final LiquidityProviderInfo buildLiquidityProvider(LiquidityProviderEntry parsed) {
        // Maps the entry's value to the short name and its data to the small icon bytes; the id
        // becomes a string.
        LiquidityProviderInfo lpInfo = new LiquidityProviderInfo();
        lpInfo.setId(String.valueOf(parsed.getId()));
        lpInfo.setName(parsed.getName());
        lpInfo.setShortName(parsed.getValue());
        lpInfo.setSmallIconBytes(parsed.getData());
        return lpInfo;
    }

    /**
     * Replaces the whole map with the providers in the response; a response without an array
     * leaves the map null. With duplicate ids, the later entry wins.
     */
    public void handleLiquidityProviders(LiquidityProvidersResponse parsed) {
        LiquidityProviderEntry[] liquidityProviders = parsed.getLiquidityProviderInfo();
        this.liquidityProviders = null;
        if (liquidityProviders != null) {
            // fill map
            this.liquidityProviders = new HashMap<String, LiquidityProviderEntry>(liquidityProviders.length);
            for (LiquidityProviderEntry provider : liquidityProviders) {
                this.liquidityProviders.put(String.valueOf(provider.getId()), provider);
            }
        }
    }

    /**
     * Unsubscribes every confirmed instrument directly through sendMessage, then waits up to
     * timeout ms for the server's UNSUBSCRIBED notifications to empty the set. Deferred
     * subscriptions are dropped first, so they are never sent.
     */
    public void unsubscribeAll(long timeout) {
        try {
            long t1;
            t1 = System.currentTimeMillis();
            drainDeferredSubscriptions();
            // Iterates over a copy because notifications may remove ids from the set while the
            // loop runs.
            List<Integer> instrIds = new ArrayList(subscribedInstrumentIds);
            for (Integer id : instrIds) {
                if (id == null) {
                    continue;
                }
                try {
                    SubscribeToPriceRequest subscribeRequest = new SubscribeToPriceRequest(id);
                    subscribeRequest.setPriceOperation(SubscribeToPriceRequest.SubscribeOperation.UNSUBSCRIBE_OPERATION);
                    // A sent request waits for the server's confirmation. When the socket is
                    // closed or sending throws, the id is removed locally at once, since the
                    // request never left.
                    if (sendMessage(subscribeRequest)) {
                        continue;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Error occured at: " + new Date(System.currentTimeMillis()) + " while unsubscribing for " + id + " instrument", ex);
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                }
                onInstrumentUnsubscribed(id);
            }
            // The count left after the wait is what gets logged; 0 means every id was confirmed or
            // removed in time.
            int errorsCount = awaitUnsubscribed(timeout);
            StringBuilder sb = new StringBuilder(256);
            sb.append(new Date(System.currentTimeMillis()));
            sb.append(" Unsubscribing instruments took: ");
            sb.append(System.currentTimeMillis() - t1);
            sb.append(" ms.");
            if (errorsCount > 0) {
                sb.append(" Unsubscribed instruments count is: ").append(errorsCount);
                LOGGER.log(Level.WARNING, sb.toString());
            } else {
                LOGGER.log(Level.INFO, sb.toString());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, new Date(System.currentTimeMillis()).toString(), ex);
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
    }

    /**
     * Waits once, on the set's own monitor, for onInstrumentUnsubscribed to announce an empty set,
     * then returns how many ids are left. An empty set returns 0 at once. A timeout of 0 would
     * wait with no limit, as Object.wait(0) does, and an interrupt ends the wait early.
     */
    public final int awaitUnsubscribed(long timeout) {
        synchronized (subscribedInstrumentIds) {
            if (subscribedInstrumentIds.size() > 0) {
                try {
                    subscribedInstrumentIds.wait(timeout);
                } catch (InterruptedException ex) {
                }
            }

            return subscribedInstrumentIds.size();
        }
    }

    /**
     * Drains inboundQueue into dispatchIncoming. The 60-second poll bounds how long the thread
     * takes to notice that running was lowered. Any exception is logged and the loop continues.
     */
    public class MessageReceiver extends Thread {

        public volatile boolean running = true;

        {
            setName("TradingMessagesReceiver");
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Object message = null;
                    message = inboundQueue.poll(60, TimeUnit.SECONDS);
                    if (message != null) {
                        dispatchIncoming(message);
                    }
                } catch (InterruptedException ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                }
            }

        }
    }

    /**
     * Routes by exact class, so a subclass matches no branch and is dropped silently, as is any
     * type not listed. Client notifications and margin warnings run on their own executor, apart
     * from the service thread's work. Everything else runs one message at a time on the service
     * executor.
     */
    public final void dispatchIncoming(final Object message) {
        final Class<?> type = message.getClass();
        // Quotes and margin updates are left out of the log.
        if (type != IndicativePriceBook.class && type != MarginComputedUpdate.class) {
            LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + " " + type.getSimpleName() + " message=" + message + "\n-------------------");
        }
        if (type == ClientNotificationMessage.class) {
            clientNotificationExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    handleClientNotification((ClientNotificationMessage) message);
                }
            });
            return;
        }
        if (type == CellValue.class) {
            clientNotificationExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    handleMarginWarning((CellValue) message);
                }
            });
            return;
        }
        serviceExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // Exceptions from any handler are caught here, so one bad message does not stop
                // the executor from taking the next.
                try {
                    if (type == AuthenticationResult.class) {
                        handleAuthResult((AuthenticationResult) message);
                    } else if (type == AvailableInstruments.class) {
                        handleAvailableInstruments((AvailableInstruments) message);
                    } else if (type == LiquidityProvidersResponse.class) {
                        handleLiquidityProviders((LiquidityProvidersResponse) message);
                    } else if (type == ClientData.class) {
                        forwardClientData((ClientData) message);
                    } else if (type == UserAvailableInstruments.class) {
                        handleAccountInfo((UserAvailableInstruments) message);
                    } else if (type == IndicativePriceBook.class) {
                        handleQuote((IndicativePriceBook) message);
                    } else if (type == InstrSubscribeNotificationMessage.class) {
                        handleInstrSubscribe((InstrSubscribeNotificationMessage) message);
                    } else if (type == OrderStatus.class) {
                        forwardOrderStatus((OrderStatus) message);
                    } else if (type == OrdersResponse.class) {
                        forwardOrders((OrdersResponse) message);
                    } else if (type == Trade.class) {
                        handleTrade((Trade) message);
                    } else if (type == TradeSnapshot.class) {
                        handleTradeSnapshot((TradeSnapshot) message);
                    } else if (type == IndicativePriceResponse.class) {
                        handleQuoteBatch((IndicativePriceResponse) message);
                    } else if (type == MarginComputedUpdate.class) {
                        handleMarginUpdate((MarginComputedUpdate) message);
                    } else if (type == BalanceResponse.class) {
                        forwardBalance((BalanceResponse) message);
                    } else if (type == EventMessage.class) {
                        forwardEventMessage((EventMessage) message);
                    } else if (type == ActivityLogResourcesResponse.class) {
                        forwardActivityLogResources((ActivityLogResourcesResponse) message);
                    } else if (type == ElementContainer.class) {
                        forwardElementContainer((ElementContainer) message);
                    } else if (type == PasswordPolicyResponse.class) {
                        handlePasswordPolicyResponse((PasswordPolicyResponse) message);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                }
            }
        });

    }

    /**
     * Writes queued messages with sendMessage. When 20 seconds pass with nothing queued while
     * AUTHENTICATED, it closes the connection through clearConnection; the reader then fails on
     * the closed socket and reconnects. A write IOException marks DISCONNECTED and empties both
     * queues, and other errors are only logged.
     */
    public class MessageSender extends Thread {

        public volatile boolean running = true;

        {
            setName("TradingMessagesSender");
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Object message = outboundQueue.poll(20, TimeUnit.SECONDS);
                    if (message != null) {
                        sendMessage(message);
                    } else if (LoginState.AUTHENTICATED.equals(loginState)) {
                        //20 seconds have passed without anything to send
                        LOGGER.log(Level.SEVERE, "null message from outboundMessagesQueue, after waiting 20 sec");
                        clearConnection();
                    }
                } catch (InterruptedException ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                } catch (BusBufferException ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                    setLoginState(LoginState.DISCONNECTED);
                    inboundQueue.clear();
                    outboundQueue.clear();
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                }
            }

        }
    }

    /**
     * Runs after a read timeout to test whether the host still answers. It first tries
     * InetAddress.isReachable with a 10-second limit. If that fails, it runs the system ping
     * command up to twice, with a helper on pingKillExecutor that destroys a ping still running
     * after 10 seconds. Only when both pings fail is the state set to DISCONNECTED, which makes
     * the link reconnect.
     */
    public class PingTask implements Runnable {

        public Process pingProcess;
        public String host;

        public PingTask(String host) {
            this.host = host;
        }

        /**
         * Blocks for up to 10 seconds. Returns false on a lookup failure, an IO error or no
         * answer.
         */
        public final boolean isHostReachable() {
            boolean reachable;
            try {
                InetAddress inetAddress = InetAddress.getByName(host);
                reachable = inetAddress != null ? inetAddress.isReachable(10000) : false;
            } catch (UnknownHostException ex) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex.toString());
                return false;
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex.toString());
                return false;
            }
            if (!reachable) {
                return false;
            }

            return true;
        }

        /**
         * Runs one echo request, using -n on Windows and -c elsewhere as the count flag, and
         * treats exit code 0 as success. The process is kept in pingProcess so the killer can
         * destroy it; waitFor blocks until the process ends or is destroyed.
         */
        public final boolean pingHost() {
            try {
                String command;
                if (System.getProperty("os.name").startsWith("Windows")) {
                    command = ("ping -n 1 " + host);
                } else {
                    command = ("ping -c 1 " + host);
                }
                this.pingProcess = Runtime.getRuntime().exec(command);
                int exit;

                exit = pingProcess.waitFor();

                if (exit == 0) { // success
                    return true;
                }

            } catch (IOException ex1) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex1.toString());
            } catch (InterruptedException ex2) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex2.toString());
            }
            return false;
        }

        @Override
        public void run() {
            // If the host answers, the state is left alone.
            if (isHostReachable()) {
                return;
            }

            // destroys a hanging ping process after 10 seconds unless notified earlier
            final Runnable pingKiller = new Runnable() {

                @Override
                public void run() {
                    // this is the anonymous Runnable, the same object as pingKiller, so the notify
                    // calls below wake this wait. A notify that arrives before the wait starts is
                    // not kept, and the killer then waits the full 10 seconds.
                    synchronized (this) {
                        try {
                            this.wait(10000);
                        } catch (InterruptedException ex) {
                            LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                            Logger.getGlobal().log(Level.WARNING, ex.toString());
                        }

                    }
                    // destroy has no effect on a ping that has already ended. The field holds the
                    // most recent of the two processes.
                    if (pingProcess != null) {
                        pingProcess.destroy();
                    }
                }
            };
            pingKillExecutor.submit(pingKiller);

            // One killer serves both attempts, so the second ping runs inside what remains of the
            // same 10-second window.
            if (pingHost()) {
                synchronized (pingKiller) {
                    pingKiller.notify();
                    return;
                }
            }
            //otherwise, ping once more
            boolean connected = pingHost();
            synchronized (pingKiller) {
                pingKiller.notify();
            }
            // Two failed pings mark DISCONNECTED, and the reader loop then reconnects.
            if (!connected) {
                setLoginState(LoginState.DISCONNECTED);
                return;
            }
        }
    }

    /**
     * Returns the host after current, wrapping to the first; a current host not in the list also
     * yields the first. Example with hosts a, b, c: c gives a, and x gives a. Returns null when
     * there are no hosts.
     */
    public final String nextHost(String current) {
        if (hosts == null || hosts.length == 0) {
            LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()) + " " + "No hosts to get next from.");
            return null;
        }
        int index = 0;
        for (int i = 0; i < hosts.length; i++) {
            if (hosts[i].equals(current)) {
                index = (i + 1);
                break;
            }
        }
        if (index >= hosts.length) {
            index = 0;
        }
        return hosts[index];
    }

    /**
     * Same port rule as connect: the port at the host's index, or 1001 when the host is unknown or
     * ports is shorter.
     */
    private int portOf(String h) {
        int i = Arrays.asList(hosts).indexOf(h);
        return (i >= 0 && i < ports.length) ? ports[i] : 1001;
    }

    /**
     * The bounds check keeps ids outside 0 to 2999, such as -257 at end of stream, from indexing
     * the table; they come back as unknown.
     */
    private HandlerEntry handlerFor(int id) {
        return (id >= 0 && id < handlers.length) ? handlers[id] : null;
    }

    public static String pickRandomHost(String[] hosts) {
        if (hosts == null || hosts.length == 0) {
            return null;
        }
        // The remainder lies between -(n-1) and n-1, and abs maps it into 0 to n-1. Example with 3
        // hosts: nextInt -7 gives -7 % 3 = -1, so index 1.
        return hosts[Math.abs(random.nextInt() % hosts.length)];
    }

    /**
     * Fills the client address field of authentication requests. Returns null when the local host
     * name cannot be resolved.
     */
    public final String getLocalHostAddress() {
        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            String hostAddress = inetAddress.getHostAddress();
            return hostAddress;
        } catch (UnknownHostException ex) {
            LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
        return null;
    }

    /**
     * Registers callback to receive particular data object
     *
     * @param serializer
     * @param callback
     */
    public final void registerHandler(BinaryObjectReader serializer, Callback callback) {
        // sizeOf() serves as the message id. It picks the handlers slot, and createObject with
        // that id yields a sample whose class keys the outbound map. An id of 3000 or more throws
        // ArrayIndexOutOfBoundsException.
        HandlerEntry entry = new HandlerEntry();
        entry.serializer = serializer;
        entry.callback = callback;
        handlers[serializer.sizeOf()] = entry;
        Object returned = serializer.createObject(serializer.sizeOf());
        handlersByClass.put(returned.getClass(), entry);
    }

    /**
     *
     * @param client client notification message
     */
    public final void handleClientNotification(ClientNotificationMessage client) {
        // A ping request is answered, not forwarded. The reply echoes the request timestamp in
        // milliseconds as text, and it is sent only once a token exists.
        if (client.getType() != ClientNotificationMessage.NotificationType.PING_REQUEST) {
            if (client.getType() == ClientNotificationMessage.NotificationType.USER_PERMISSIONS_UPDATED) {
                // Permission changes refresh client data only when authenticated; the listener is
                // told either way.
                if (this.loginState == LoginState.AUTHENTICATED) {
                    requestClientData();
                }
                listener.onClientNotification(client);
            } else if (client.getType() == ClientNotificationMessage.NotificationType.EOD_FINISHED) {
                //refresh the trades after end of day
                enqueue(new DataRequest(DataRequest.DataRequestType.ACCOUNT_TRADES));
                listener.onClientNotification(client);
            } else if (client.getType() == ClientNotificationMessage.NotificationType.PING_RESPONSE) {
                // Ping responses use their own listener method.
                listener.onPingResponse(client);
            } else {
                LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + ": " + client);
                listener.onClientNotification(client);
            }
        } else {
            if (authToken != null) {
                ServerNotificationMessage server = new ServerNotificationMessage(ServerNotificationMessage.SeverNotificationType.PING_RESPONSE, 0, String.valueOf(client.getTimestamp().getTime()));
                enqueue(server);
            }
        }
    }

    /**
     * Handler for MarginComputedUpdate - try to call corresponding listener
     * method
     *
     * @param marginComputedUpdate margin update
     */
    public final void handleMarginUpdate(MarginComputedUpdate marginComputedUpdate) {
        // Updates with any other status code are dropped.
        if (this.listener != null) {
            if (marginComputedUpdate.getStatusCode() == MarginComputedUpdate.MarginComputedStatusCode.UPDATE_AVAILABLE) {
                listener.onMarginUpdate(marginComputedUpdate);
            }
        }
    }

    /**
     * Requests client data from server.
     */
    public final void requestClientData() {
        // Called after each instrument list and after permission changes while authenticated.
        enqueue(new DataRequest(DataRequest.DataRequestType.CLIENT_DATA));
    }

    /**
     * Forwards received OrderStatus to the listener.
     *
     * @param status status to forward to user
     */
    public final void forwardOrderStatus(OrderStatus status) {
        // These forward methods pass messages to the listener unchanged and do nothing while the
        // listener is null.
        if (listener != null) {
            listener.onOrderStatus(status);
        }
    }

    /**
     * Forwards received OrdersResponse to trader.
     *
     * @param orders orders to forward to user
     */
    public final void forwardOrders(OrdersResponse orders) {
        if (listener != null) {
            listener.onOrdersResponse(orders);
        }
    }

    /**
     * Forwards received ClientData to trader
     *
     * @param clientData client data to forward to user.
     */
    public final void forwardClientData(ClientData clientData) {
        if (listener != null) {
            listener.onClientData(clientData);
        }
    }

    /**
     * Forwards received BalanceResponse to trader
     *
     * @param balance balance to forward to user
     */
    public final void forwardBalance(BalanceResponse balance) {
        if (listener != null) {
            listener.onBalanceResponse(balance);
        }
    }

    /**
     * Forwards received EventMessage to trader
     *
     * @param msg message to forward to user
     */
    public final void forwardEventMessage(EventMessage msg) {
        if (listener != null) {
            listener.onEventMessage(msg);
        }
    }

    /**
     * Forwards received ElementContainer to trader
     *
     * @param msg message to forward to user
     */
    public final void forwardElementContainer(ElementContainer msg) {
        if (listener != null) {
            listener.onElementContainer(msg);
        }
    }

    /**
     * Forwards received ActivityLogResourcesResponse to trader
     *
     * @param msg message to forward to user
     */
    public final void forwardActivityLogResources(ActivityLogResourcesResponse msg) {
        if (listener != null) {
            listener.onActivityLogResourcesResponse(msg);
        }
    }

    public void forwardLoginStateChange(CfhLoginEvent s) {
        if (listener != null) {
            listener.onLoginEvent(s);
        }
    }

    /**
     * Called from the OTP_KEY_EXCHANGE branch with the username, the broker name and the shared
     * secret, in that order.
     */
    public void forwardOtpPrompt(String trader, String phone, String otpInfo) {
        if (listener != null) {
            listener.onMessage(trader, phone, otpInfo);
        }
    }

    /**
     * Shorthand for a state change without an error.
     */
    public final void setLoginState(LoginState state) {
        changeLoginState(state, null);
    }

    /**
     * The price checker is started or stopped on every call with AUTHENTICATED or LOGIN_FAILED,
     * even when the state is unchanged; startPriceChecker keeps it to a single checker.
     */
    public final void changeLoginState(LoginState state, LoginError error) {
        if (LoginState.LOGIN_FAILED.equals(state)) {
            stopPriceChecker();
        } else if (LoginState.AUTHENTICATED.equals(state)) {
            startPriceChecker();
        }
        // The listener hears of real changes, and of any call that carries an error. After logout
        // has set DISCONNECTED, changeLoginState(DISCONNECTED, USER_DELETED) still sends an event
        // with the error.
        if (!state.equals(loginState) || error != null) {
            LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + " New login state: " + state + ", error = " + error);
            // Assigned before the event is built, so the event and loginState agree.
            loginState = state;
            forwardLoginStateChange(new CfhLoginEvent(loginState, error));
        }
    }

    public void forwardPasswordChange(PasswordChangeStatus s) {
        if (listener != null) {
            listener.onPasswordChangeStatus(s);
        }
    }

    /**
     * clear authentication state information
     */
    public final void clearAuthState() {
        // Afterwards a login falls back to the stored password, and in salt mode to a fresh salt
        // round trip.
        salt = null;
        authToken = null;
    }

    /**
     * clear connection
     */
    public final void clearConnection() {
        // Flushes and closes the output, closes the socket and empties both queues. A failure
        // partway is logged, and the remaining steps, clearing the queues included, are skipped.
        try {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
            inboundQueue.clear();
            outboundQueue.clear();
            LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + " Message queues cleared.");

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
    }

    /**
     * Acting upon authentication result
     *
     * @param result auth result
     */
    public final void handleAuthResult(AuthenticationResult result) {
        // SUCCESS has two meanings. With a password change pending, it confirms the change, stores
        // the new password and takes the new ticket; otherwise it completes a login.
        AuthenticationResult.Reason reason = result.getReason();
        if (AuthenticationResult.Reason.SUCCESS.equals(reason)) {
            if (pendingAuthRequest != null) { // change password is in progress
                pendingAuthRequest = null;
                tradingPassword = pendingPassword;
                authToken = result.getTicketId();
                forwardPasswordChange(PasswordChangeStatus.CHANGE_PASSWORD_OK);
            } else {
                // A new login starts with no confirmed subscriptions.
                this.subscribedInstrumentIds.clear();
                if (result.isAuthenticated()) {
                    authToken = result.getTicketId();
                    // Unless preAuthenticated, the token (in simple mode only) and then the
                    // version of the held instrument list, or an empty string, are queued in that
                    // order.
                    if (!preAuthenticated) {
                        if (!saltMode) {
                            AuthTokenMessage tokenMessage = new AuthTokenMessage();
                            tokenMessage.setToken(authToken);
                            enqueue(tokenMessage);
                        }
                        enqueue(new StringMessage(availableInstruments == null ? "" : availableInstruments.getVersion()));
                    }
                    // With preAuthenticated this always sets AUTHENTICATED; otherwise it depends
                    // on messageSerializer.containsType for this class, as with the other
                    // AUTHENTICATED steps.
                    if (preAuthenticated || messageSerializer.containsType(AuthenticationResult.class)) {
                        setLoginState(LoginState.AUTHENTICATED);
                    }
                }
            }
        } else {
            // Every failure reason first clears the confirmed subscriptions; reasons not named
            // below change nothing else.
            this.subscribedInstrumentIds.clear();
            // In salt mode the first login goes out without a password, and this result brings the
            // salt, so the login is rebuilt with the hashed password. With a change pending, that
            // request is queued again as it is.
            if (AuthenticationResult.Reason.SALT_REQUEST == reason) {
                if (pendingAuthRequest != null) {
                    enqueue(pendingAuthRequest);
                } else {
                    this.salt = result.getSalt();
                    enqueue(buildLoginRequest(null, false));
                }
            } else if (AuthenticationResult.Reason.TICKET_EXPIRED == reason) {
                // An expired ticket during a password change is reported as success, and the new
                // password is kept. Either way the session's credentials are cleared and the
                // client disconnects with unsubscribing, ignoring any error.
                try {
                    if (pendingAuthRequest != null) { //change password request expired
                        pendingAuthRequest = null;
                        tradingPassword = pendingPassword;
                        forwardPasswordChange(PasswordChangeStatus.CHANGE_PASSWORD_OK);
                    }
                } finally {
                    clearAuthState();
                    try {
                        disconnect(false);
                    } catch (Exception ex) {
                    }
                }
            } else if (AuthenticationResult.Reason.LOGGED_OFF_DIFFERENT_TRADING_GUI == reason) {
                // Branches like this log out first and then report DISCONNECTED with the error;
                // the error makes the event fire even though logout already set that state.
                logout();
                changeLoginState(LoginState.DISCONNECTED, LoginError.LOGGED_OFF_DIFFERENT_TRADING_GUI);
            } else if (AuthenticationResult.Reason.LOG_OUT_NOT_AUTHENTICATED == reason) {
                logout();
                changeLoginState(LoginState.DISCONNECTED, LoginError.LOG_OUT_NOT_AUTHENTICATED);
            } else if (AuthenticationResult.Reason.PROVIDE_OTP == reason) {
                // With an OTP on the account, the login is repeated carrying it. Otherwise the two
                // branches differ only in order. With canPromptOtp the listener gets LOGIN_FAILED
                // with PROVIDE_OTP, then DISCONNECTING and DISCONNECTED, so DISCONNECTED is the
                // final state. Without it the logout comes first, and LOGIN_FAILED is the final
                // state.
                if (tradingAccount.getOTP() != null) {
                    enqueue(buildLoginRequest(null, true));
                } else if (canPromptOtp) {
                    changeLoginState(LoginState.LOGIN_FAILED, LoginError.PROVIDE_OTP);
                    logout();
                } else {
                    logout();
                    changeLoginState(LoginState.LOGIN_FAILED, LoginError.PROVIDE_OTP);
                }
            } else if (AuthenticationResult.Reason.OTP_KEY_EXCHANGE == reason) {
                // The shared secret and the broker name, when broker info exists, reach the
                // listener before the session ends, in the same two orders as above.
                String otpSharedSecret = result.getOtpSharedSecret();
                BrokerInfo brokerInfo = result.getBrokerInfo();
                String brokerName = (brokerInfo != null) ? brokerInfo.getBrokerName() : null;
                forwardOtpPrompt(tradingAccount.getTradingUsername(), brokerName, otpSharedSecret);
                if (canPromptOtp) {
                    changeLoginState(LoginState.LOGIN_FAILED, LoginError.PROVIDE_OTP);
                    logout();
                } else {
                    logout();
                    changeLoginState(LoginState.LOGIN_FAILED, LoginError.PROVIDE_OTP);
                }

            } else if (AuthenticationResult.Reason.AUTHORIZING_USER_FAILED == reason) {
                logout();
                changeLoginState(LoginState.DISCONNECTED, LoginError.AUTHORIZING_USER_FAILED);
            } else if (AuthenticationResult.Reason.INCORRECT_USERNAME_OR_PASSWORD == reason) {
                // With a change pending, this is a failed change and the session stays up. For a
                // login, an account using direct OTP gets one retry: the login is queued again
                // without an OTP and the stored OTP is cleared, so a second rejection logs out
                // with LOGIN_FAILED.
                if (pendingAuthRequest != null) { //change password has failed
                    pendingAuthRequest = null;
                    forwardPasswordChange(PasswordChangeStatus.CHANGE_PASSWORD_NOT_AUTHENTICATED);
                } else {
                    if (tradingAccount.getUseOTPDirect() && (tradingAccount.getOTP() != null)) {
                        enqueue(buildLoginRequest(null, false));
                        tradingAccount.setOTP(null);
                    } else {
                        logout();
                        changeLoginState(LoginState.LOGIN_FAILED, LoginError.INCORRECT_USERNAME_OR_PASSWORD);
                    }
                }
            } else if (AuthenticationResult.Reason.CHANGE_PASSWORD_NOT_AUTHENTICATED == reason) {
                // The password-change failures only clear the pending request and report a status;
                // the session is unaffected.
                pendingAuthRequest = null;
                forwardPasswordChange(PasswordChangeStatus.CHANGE_PASSWORD_NOT_AUTHENTICATED);
            } else if (AuthenticationResult.Reason.CHANGED_PASSWORD_PRESENT_IN_HISTORY == reason) {
                pendingAuthRequest = null;
                forwardPasswordChange(PasswordChangeStatus.CHANGE_PASSWORD_PRESENT_IN_HISTORY);
            } else if (AuthenticationResult.Reason.CHANGE_PASSWORD_FAILED_POLICY_VIOLATED == reason) {
                pendingAuthRequest = null;
                forwardPasswordPolicy(result.getPasswordPolicyResponse());
                forwardPasswordChange(PasswordChangeStatus.CHANGE_PASSWORD_INVALID_FORMAT);
            } else if (AuthenticationResult.Reason.LOG_ON_FAILED_USER_NOT_ACTIVE == reason) {
                logout();
                changeLoginState(LoginState.LOGIN_FAILED, LoginError.LOG_ON_FAILED_USER_NOT_ACTIVE);
            } else if (AuthenticationResult.Reason.USER_DELETED == reason) {
                logout();
                changeLoginState(LoginState.DISCONNECTED, LoginError.USER_DELETED);
            } else if (AuthenticationResult.Reason.CHANGE_PASSWORD_FAILED == reason) {
                pendingAuthRequest = null;
                forwardPasswordChange(PasswordChangeStatus.CHANGE_PASSWORD_FAILED);
            } else if (AuthenticationResult.Reason.USER_DEACTIVATED == reason) {
                logout();
                changeLoginState(LoginState.DISCONNECTED, LoginError.USER_DEACTIVATED);
            } else if (AuthenticationResult.Reason.PERMISSIONS_REVOKED == reason) {
                logout();
                changeLoginState(LoginState.DISCONNECTED, LoginError.PERMISSIONS_REVOKED);
            } else if (AuthenticationResult.Reason.RECONNECT_FAILED == reason) {
                // Unlike the other failures, there is no logout. The link keeps running, sees
                // DISCONNECTED on its next turn and reconnects, and with the token cleared the
                // next login uses the password.
                changeLoginState(LoginState.DISCONNECTED, LoginError.RECONNECT_FAILED);
                clearAuthState();
            } else if (AuthenticationResult.Reason.PASSWORD_EXPIRED == reason) {
                // The session stays connected. The listener gets the policy and then LOGIN_FAILED
                // with PASSWORD_EXPIRED, which also stops the price checker.
                forwardPasswordPolicy(result.getPasswordPolicyResponse());
                changeLoginState(LoginState.LOGIN_FAILED, LoginError.PASSWORD_EXPIRED);
            }
        }
    }

    /**
     * Builds the LOGIN request from the stored credentials. Simple mode sends the plain password,
     * or the token when one exists, and adds the account's OTP only when passOtp is true. Salt
     * mode without a salt sends no credentials, and handleAuthResult follows up after the
     * SALT_REQUEST. Salt mode with a salt sends the hashed password or the token. Salt mode never
     * adds an OTP, and a hashing failure yields null.
     */
    public final AuthenticationRequest buildLoginRequest(AuthenticationRequest request, boolean passOtp) {
        if (!saltMode) {
            request = new AuthenticationRequest(AuthenticationRequest.Action.LOGIN, tradingAccount.getTradingUsername(), authToken == null ? tradingPassword : null, authToken, getLocalHostAddress(), application, version, null);
            if (passOtp) {
                request.setOtp(tradingAccount.getOTP());
            }
            // Logs only whether an OTP is present, not its value.
            LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + " AuthenticationRequest with otp: " + (request.getOtp() != null));
        } else if (salt == null) {
            request = new AuthenticationRequest(AuthenticationRequest.Action.LOGIN, tradingAccount.getTradingUsername(), null, null, getLocalHostAddress(), application, version, null);
        } else {
            try {
                request = new AuthenticationRequest(AuthenticationRequest.Action.LOGIN, tradingAccount.getTradingUsername(), authToken == null ? cipher.hashPassword(tradingPassword, salt) : null, authToken, getLocalHostAddress(), application, version, null);
            } catch (AuthenticationException ex) {
                LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
                Logger.getGlobal().log(Level.WARNING, ex.toString());
                request = null;
            }
        }
        return request;
    }

    public TradingListener getListener() {
        return listener;
    }

    /**
     * Removes SSLv2Hello and SSLv3 from the socket's enabled protocols and keeps the rest in their
     * order. It must run before the handshake to take effect.
     */
    public void restrictProtocols(SSLSocket socket) {
        String[] enabledProtocols = socket.getEnabledProtocols();
        List<String> protocols = new ArrayList<String>();
        for (String actualProtocol : enabledProtocols) {
            if (!actualProtocol.equals("SSLv2Hello") && !actualProtocol.equals("SSLv3")) {
                protocols.add(actualProtocol);
            }
        }
        socket.setEnabledProtocols(protocols.toArray(new String[0]));
    }

    /**
     * Opens a new socket, prepares it for the reader, then queues the login. clearConnection runs
     * first, so the old socket is closed and both queues are empty before the login request is
     * added.
     */
    public final boolean connectTo(String host, int port) {
        try {
            LOGGER.log(Level.INFO, new Date(System.currentTimeMillis()) + " Try to establish connection.");
            setLoginState(LoginState.CONNECTING);
            clearConnection();
            socket = socketFactory.createSocket(host, port);
            // The cast requires socketFactory to produce SSL sockets; any other kind fails here
            // and counts as a failed attempt.
            restrictProtocols((SSLSocket) socket);
            // A 10-second read timeout wakes the reader on a silent connection so that it can
            // start a PingTask.
            socket.setSoTimeout(10000);
            // Wrapped so that the reader can count body bytes per frame.
            inputStream = new CountingInputStream(socket.getInputStream());
            outputStream = socket.getOutputStream();
            decoder.setInput(inputStream);
            messageSerializer.reset();
            listener.getHandler().reset();
            setLoginState(LoginState.CONNECTED);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()).toString());
            Logger.getGlobal().log(Level.WARNING, ex.toString());
            // Set directly, so the listener gets no event for a single failed attempt. ServerLink
            // reports CONNECTION_FAILED after a full round of hosts.
            loginState = LoginState.CONNECTION_FAILED;
            return false;
        }
        // The OTP goes with the first login only when the account has one and uses it directly.
        enqueue(buildLoginRequest(null, tradingAccount.getOTP() != null && tradingAccount.getUseOTPDirect()));
        return true;
    }

    /**
     * Only one checker runs at a time: a second AUTHENTICATED finds the field set and does
     * nothing.
     */
    public final void startPriceChecker() {
        if (this.priceChecker == null) {
            priceChecker = new PriceChecker();
            priceChecker.setRunning(true);
            priceChecker.start();
        }
    }

    /**
     * Nulling the field at once lets a later AUTHENTICATED start a new checker while the old one
     * is still finishing its sleep.
     */
    public final void stopPriceChecker() {
        if (priceChecker != null) {
            priceChecker.setRunning(false);
            priceChecker = null;
        }
    }

    /**
     * Copies and clears under the list's own lock, the same one synchronizedList uses for add, so
     * no entry slips in between the two steps.
     */
    public final List drainDeferredSubscriptions() {
        List list = new ArrayList();
        synchronized (this.deferredSubscriptions) {
            list.addAll(this.deferredSubscriptions);
            this.deferredSubscriptions.clear();
            return list;
        }
    }

    /**
     * Removing an id that is not present does nothing. Holding the set's monitor is required for
     * notifyAll, and it is the same lock the synchronized set uses for its own operations.
     */
    public final void onInstrumentUnsubscribed(Integer instrumentId) {
        synchronized (this.subscribedInstrumentIds) {
            this.subscribedInstrumentIds.remove(instrumentId);
            if (this.subscribedInstrumentIds.isEmpty()) {
                this.subscribedInstrumentIds.notifyAll();
            }
        }
    }

    /**
     * Keeps subscribedInstrumentIds in line with the server. SUBSCRIBE_OK adds the id;
     * UNSUBSCRIBED removes it and may wake awaitUnsubscribed; a failed subscription is only
     * logged.
     */
    public final void handleInstrSubscribe(InstrSubscribeNotificationMessage instrSubscribeNotificationMessage) {
        if (instrSubscribeNotificationMessage.getNotificationType() == InstrSubscribeNotificationMessage.InstrumentNotificationType.SUBSCRIBE_OK) {
            this.subscribedInstrumentIds.add(instrSubscribeNotificationMessage.getInstrumentId());
        } else if (instrSubscribeNotificationMessage.getNotificationType() == InstrSubscribeNotificationMessage.InstrumentNotificationType.SUBSCRIBE_FAILED) {
            LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()) + "" + "Instrument prices subscription failed: " + instrSubscribeNotificationMessage);
        } else if (instrSubscribeNotificationMessage.getNotificationType() == InstrSubscribeNotificationMessage.InstrumentNotificationType.UNSUBSCRIBED) {
            onInstrumentUnsubscribed(instrSubscribeNotificationMessage.getInstrumentId());
        } else {
            LOGGER.log(Level.SEVERE, new Date(System.currentTimeMillis()) + "" + "Unexpected instrument subscription notification type: " + instrSubscribeNotificationMessage.getNotificationType());
        }
    }

    /**
     * Handle account info received from server. Requests the account orders
     * and trades and forwards the info to the listener.
     *
     * @param info message which to handle
     */
    public final void handleAccountInfo(UserAvailableInstruments info) {
        // Orders are requested before trades, and both requests are queued before the state step
        // and the listener call.
        enqueue(new DataRequest(DataRequest.DataRequestType.ACCOUNT_ORDERS));
        enqueue(new DataRequest(DataRequest.DataRequestType.ACCOUNT_TRADES));
        this.accountInfo = info;
        if (messageSerializer.containsType(UserAvailableInstruments.class)) {
            setLoginState(LoginState.AUTHENTICATED);
        }
        listener.onUserAvailableInstruments(info);
    }

    /**
     * Acts on receipt of margin warning
     *
     * @param cellValue margin warning
     */
    public final void handleMarginWarning(CellValue cellValue) {
        // Repackages the warning's label as a MARGIN_WARNING client notification for the selected
        // account. The account id is null when no account is selected.
        listener.onClientNotification(new ClientNotificationMessage(ClientNotificationMessage.NotificationType.MARGIN_WARNING, getAccountId(),
                cellValue.getLabel()));
    }

    /**
     * Selects the account to trade with and, if requested, sends the account
     * selection to the server.
     *
     * @param acct account to select
     * @param clientData client data of the account
     * @param reset whether to send the account selection to the server
     * @return selection status
     */
    public SelectAccountStatus selectAccount(Account acct, ClientData clientData, boolean reset) {
        // The account is set before any message is sent, so trades and currency lookups use it at
        // once. The same status is returned whether or not the selection was sent.
        this.account = acct;
        if (messageSerializer.containsType(ClientData.class)) {
            setLoginState(LoginState.AUTHENTICATED);
        }
        if (reset) {
            // The selection goes to the server as a boxed account id.
            enqueue(new IntValueBox(account.getId()));
        }
        return SelectAccountStatus.ACCOUNT_SELECTED_AND_ORDERS_REQUESTED;
    }

    /**
     * Convert currencies
     * <p>
     * For EUR and USD as source currency the direct quote is tried first and
     * then the inverted one; for any other currency the inverted quote is
     * tried first and then the direct one.
     * </p>
     *
     * @param fromCurrency
     * @param toCurrency
     * @return the rate, or 0 if none is available
     */
    public final double getCrossRate(String fromCurrency, String toCurrency) {
        if (fromCurrency.equals(toCurrency)) {
            return 1;
        }
        double crossRate;
        // Unlike getConversionRate, every step here also rejects a result at or below 1e-9, so a
        // zero quote falls through to the other pair. Example: GBP to EUR tries EURGBP first, and
        // a quote of 0.8 gives 1 / 0.8 = 1.25. From EUR, EURGBP is the direct pair, and 0.8 with 4
        // decimals gives 0.8.
        if (fromCurrency.equals("EUR") || fromCurrency.equals("USD")) {
            Instrument instrument = instrumentsByName.get(new StringBuilder(fromCurrency).append(toCurrency).toString());
            if (instrument != null) {
                IndicativePriceBook quote = getQuote(instrument.getId());
                if (quote != null) {
                    crossRate = quote.getPrice();
                    crossRate = NumberUtils.roundToDecimals(crossRate, instrument.getDecimals());
                    if (crossRate > 1.0E-9) {
                        return crossRate;
                    }
                }
            }
            instrument = instrumentsByName.get(new StringBuilder(toCurrency).append(fromCurrency).toString());
            if (instrument != null) {
                IndicativePriceBook quote = getQuote(instrument.getId());
                if (quote != null) {
                    double value = quote.getPrice();
                    if (value > 1.0E-9) {
                        crossRate = NumberUtils.roundToDecimals(1 / value, 10);
                        if (crossRate > 1.0E-9) {
                            return crossRate;
                        }
                    }
                }

            }

        } else {
            Instrument instrument = instrumentsByName.get(new StringBuilder(toCurrency).append(fromCurrency).toString());
            if (instrument != null) {
                IndicativePriceBook quote = getQuote(instrument.getId());
                if (quote != null) {
                    double value = quote.getPrice();
                    if (value > 1.0E-9) {
                        crossRate = NumberUtils.roundToDecimals(1 / value, 10);
                        if (crossRate > 1.0E-9) {
                            return crossRate;
                        }
                    }
                }
            }
            instrument = instrumentsByName.get(new StringBuilder(fromCurrency).append(toCurrency).toString());
            if (instrument != null) {
                IndicativePriceBook quote = getQuote(instrument.getId());
                if (quote != null) {
                    crossRate = NumberUtils.roundToDecimals(quote.getPrice(), instrument.getDecimals());
                    if (crossRate > 1.0E-9) {
                        return crossRate;
                    }
                }

            }
        }
        // 0 when neither pair has a usable quote; getConversionRate relies on this to move on to
        // its next route.
        return 0;
    }

    /**
     * Return instrument by ID
     *
     * @param instID instrument id
     * @return Instrument
     */
    public Instrument getInstrumentById(int instID) {
        return instrumentsById.get(instID);
    }

    /**
     * Return {@link Instrument} or null by it's name
     */
    public Instrument getInstrumentByName(String name) {
        return instrumentsByName.get(name);
    }

    /**
     * Return instrument type by ID
     *
     * @param typeID instrument type id
     * @return instrument type
     */
    public InstrumentType getInstrumentType(int typeID) {
        // Reads the type map, which is keyed by type id.
        return instruments.get(typeID);
    }
}
