/*
 * Client for a streaming quote server reached over HTTP. Each request method turns a symbol into a
 * message with a fresh id and queues it in the outgoing ring buffer; a timer task or the
 * single-thread flush executor later drains the queue into one encoded xcmd URL parameter. connect
 * builds the streaming URL, runs the handshake that yields a session id, falls back through the
 * backup URLs on failure and starts the main thread, whose run loop reads typed messages and hands
 * them to the DataProcessor. When streaming stalls the client switches to polling with the session
 * id, and when reading fails it re-queues the pending requests and reconnects. stateLock guards
 * connected and connecting, connectLock serialises connecting, polling and failover checks, and
 * the queue's own monitor guards the queue.
 */
package com.veldefen.swsapi;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import unnamed.ByteFlagValue;
import unnamed.ByteUtils;
import unnamed.ChannelRecord;
import unnamed.ChartRequest;
import unnamed.ChartSnapshotRequest;
import unnamed.CircularBuffer;
import unnamed.CodedSymbol;
import unnamed.ConnectionEvent;
import unnamed.DataProcessor;
import unnamed.ExtendedDataInputStream;
import unnamed.FilteredSink;
import unnamed.HeadlineReader;
import unnamed.IntBytePacket;
import unnamed.IntMessage;
import unnamed.LabeledStringItem;
import unnamed.LoggingStream;
import unnamed.ProviderEntry;
import unnamed.MessageVisitor;
import unnamed.RecordFilter;
import unnamed.RingBuffer;
import unnamed.SeriesBuffer;
import unnamed.SerializedIntMessage;
import unnamed.ShortCodeMessage;
import unnamed.SwsStreamException;
import unnamed.SortedItemBuilder;
import unnamed.StringCodec;
import unnamed.StringPacket;
import unnamed.SwsApiAdapter;
import unnamed.SwsConnection;
import unnamed.SymbolInfoRequest;
import unnamed.SymbolTable;
import unnamed.TradeSymbolMessage;
import unnamed.BaseRequest;
import unnamed.AlertErrorResponse;

/**
 * Runnable whose run method is the reading loop that connect starts as the "SwsAPI main" thread on
 * the first successful connection.
 */
public class SwsApiClient
    implements Runnable
{

    /**
     * Static, so the ids of every client in the same JVM come from one sequence; only
     * nextRequestId increments it.
     */
    public static volatile int requestCounter;
    /**
     * When true, logDebug also prints to standard output; LoggingStream receives the message
     * either way.
     */
    public static boolean verbose;
    public String appId;
    /**
     * Set by handshake from the first int the server sends; -1 there makes the handshake fail with
     * "Protocol unsupported!".
     */
    public int serverVersion;
    /**
     * Byte read by handshake right after the server version; any value other than 0 closes the
     * socket and fails the connection with a login message.
     */
    public byte loginStatus;
    /**
     * Must be true for notifyPolling to start its wake-up thread.
     */
    public volatile boolean notifyOnPoll;
    public volatile SwsConnection connection;
    /**
     * Type byte of the first unrecognised message seen by run; 0 until then. A later unrecognised
     * message with a different type makes run throw an IOException.
     */
    public byte heartbeatType;
    /**
     * Copied onto the main thread with setDaemon when connect creates it.
     */
    public boolean daemon;
    /**
     * Replaced by handshake, the Connector thread and pollServer, read by run; volatile so the
     * main thread sees the stream a connecting thread installs.
     */
    public volatile ExtendedDataInputStream inputStream;
    public String currentUrl;
    public String baseUrl;
    /**
     * setConnectParams turns null into an empty array, so the failover loops can read its length.
     */
    public String[] backupUrls;
    public Timer failoverTimer;
    public FailoverTask failoverTask;
    public String group;
    public String user;
    public String password;
    public String appUrl;
    /**
     * Its value is sent as the qup parameter of every streaming URL.
     */
    public QuoteUpdatePolicy updatePolicy = QuoteUpdatePolicy.ALL;
    public Thread mainThread = null;
    /**
     * Monitor on which handshake waits and the Connector thread notifies once the streaming input
     * is open.
     */
    public Object connectorLock = new Object();
    // -1 selects the base URL, otherwise an index into backupUrls
    public int urlIndex = -1;
    /**
     * Held for a whole connect loop, a whole pollServer call and a FailoverTask check, so these
     * never swap the connection or current URL at the same time.
     */
    public Object connectLock = new Object();
    /**
     * Serialises loadXml and saveXml, which both move urlIndex while trying servers.
     */
    public Object xmlLock = new Object();
    /**
     * Seconds added to each retry sleep in connect; grows by one per failed round up to 20 and
     * FailoverTask sets it back to 0. With 3 here, the first retry sleeps 4 s and the second 5 s.
     */
    public int retryBackoff = 0;
    /**
     * Seconds slept after a round in which every URL failed; grows by 2 per round and is capped at
     * 30, so the sleeps go 1, 3, 5 … 29, 30, 30. A successful connect sets it back to 1.
     */
    public int reconnectDelay = 1;
    /**
     * Guards connected and connecting; waiting connect calls block on it until the connecting
     * thread notifies.
     */
    public Object stateLock = new Object();
    /**
     * When false, enqueue only queues and nothing is sent until ensureConnected or
     * handleClientRequest runs.
     */
    public volatile boolean autoFlush = true;
    /**
     * Milliseconds enqueue waits before flushing so several requests go out in one URL; 0 flushes
     * at once on the executor, and a negative value schedules no automatic flush on the normal
     * path.
     */
    public long flushDelay = 200L;
    /**
     * True while a FlushTask is pending, so a burst of enqueue calls schedules only one.
     */
    public volatile boolean flushScheduled = false;
    /**
     * Monitor for the interruptible poll wait in waitMillis; notifyPolling notifies it to start
     * the next poll early.
     */
    public Object sleepLock = new Object();
    /**
     * Time the latest poll connection was opened; compared with lastRequestTime in notifyPolling.
     */
    public volatile long pollStartTime = 0L;
    /**
     * Time the last command was delivered by handleClientRequest.
     */
    public volatile long lastRequestTime = 0L;
    /**
     * Connect and read timeouts in milliseconds handed to every SwsConnection.
     */
    public int connectTimeout = 3000;
    public int readTimeout = 15000;
    /**
     * Milliseconds the handshake waits for the Connector thread and again for the first streamed
     * byte before giving up on streaming and switching to polling.
     */
    public long maxSessionIdArrival = 2000L;
    /**
     * One thread, so flushes queued here run one after another in submission order.
     */
    public ExecutorService flushExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable runnable)
        {
            return new Thread(runnable, "SwsAPI Flush Executor Thread");
        }

    });
    /**
     * Runs the delayed FlushTask; cancelled by close.
     */
    public Timer flushTimer = new Timer("ScheduleFlushTimer");
    /**
     * Makes FlushTask and the full-queue path flush one at a time and re-check flushScheduled
     * under the same lock.
     */
    public Object flushLock = new Object();
    /**
     * Only stored by the constructor and returned by getTimeout here, like sendInterval below.
     */
    public int timeout;
    public int sendInterval;
    /**
     * 1 streams the replies on one open connection; 2 asks for polling, where each reply is read
     * from a new xpoll request carrying the session id.
     */
    public volatile int protocol;
    public FilteredSink sink;
    /**
     * connected, closed, stopped and connecting are volatile because the caller, the main thread,
     * the flush executor and timer threads all read them.
     */
    public volatile boolean connected;
    public volatile boolean closed;
    public volatile boolean stopped;
    public volatile boolean connecting;
    /**
     * Set by a successful handshake and cleared at the start of every connect and by close;
     * handleClientRequest sends nothing without it.
     */
    public volatile String sessionId;
    /**
     * Holds at most 300 queued messages; when full, enqueue hands the message to the flush
     * executor instead.
     */
    public RingBuffer outQueue;
    // requests already sent, re-sent after a reconnect
    public Hashtable pendingRequests;
    public String defaultProvider;
    /**
     * Result objects keyed by Integer request id; the typed getters cast whatever is stored, and
     * cancelRequest removes the entry.
     */
    public Hashtable responses;
    /**
     * Maps a monitorSymbols group id and each member request id to the same SortedItemBuilder.
     */
    public Hashtable groups;
    public final SwsApiAdapter quoteUpdater;
    public DataProcessor processor;
    /**
     * Milliseconds pollServer waits between polls after the third one; the wait ends early if
     * notifyPolling wakes it.
     */
    public long reconnectWait;
    /**
     * Counts polls since run started; the first three polls wait only 300 ms.
     */
    public int pollCount;
    /**
     * Consecutive failed polls; the third one in a row starts a reconnect, and the next successful
     * poll reports "Reconnected successfully.".
     */
    public int pollFailures;
    /**
     * Set true by every successful handshake; while true the handshake opens the stream directly,
     * with no Connector thread and no wait for the first byte.
     */
    public boolean forcedStreaming;
    /**
     * Protocol and forcing flag chosen before setConnectParams set a group; restoreProtocol puts
     * these back whenever the client moves to another server.
     */
    public volatile int initialProtocol;
    public boolean initialForcedStreaming;
    /**
     * Text "RunID=n " with n a random number from 0 to 9999.
     */
    public String runId;

    /**
     * Uses a timeout of 10000 and a send interval of 200.
     */
    public SwsApiClient(MessageVisitor listener)
    {
        this(listener, 10000, 200);
    }

    /**
     * The listener receives events through the FilteredSink; initialProtocol is copied after
     * protocol is set to 1, so the client starts in streaming mode.
     */
    public SwsApiClient(MessageVisitor listener, int timeout, int sendInterval)
    {
        this.timeout = timeout;
        this.sendInterval = sendInterval;
        protocol = 1;
        sink = new FilteredSink(listener);
        connected = false;
        closed = false;
        stopped = false;
        connecting = false;
        sessionId = null;
        outQueue = new RingBuffer(300);
        pendingRequests = new Hashtable();
        defaultProvider = null;
        responses = new Hashtable();
        groups = new Hashtable();
        quoteUpdater = new SwsApiAdapter(this);
        // The processor shares the responses, groups and pendingRequests tables with this client,
        // so results it stores are visible to the getters and to cancelRequest.
        processor = new HeadlineReader(this, sink, responses, groups, pendingRequests);
        reconnectWait = 5000L;
        pollCount = 0;
        pollFailures = 0;
        forcedStreaming = false;
        initialProtocol = protocol;
        initialForcedStreaming = forcedStreaming;
        runId = "RunID=" + (int)(Math.random() * 10000.0) + " ";
    }

    /**
     * Every message goes to LoggingStream; a timestamped copy goes to standard output only when
     * verbose is set.
     */
    public static final void logDebug(String message)
    {
        LoggingStream.logLine(message);
        if(verbose)
        {
            System.out.println(new Date() + ": " + message);
        }
    }

    /**
     * Unlike logDebug, this always prints a timestamped line to standard error.
     */
    public static final void logError(String message)
    {
        LoggingStream.logLine(message);
        System.err.println(new Date() + ": " + message);
    }

    /**
     * Called by reMonitor before the requests are re-sent; a builder stored under several ids is
     * reset once per key.
     */
    public final void resetBuilders()
    {
        Enumeration enumeration = groups.elements();
        while(enumeration.hasMoreElements())
        {
            ((SortedItemBuilder)enumeration.nextElement()).reset();
        }
    }

    /**
     * Values other than 1 or 2 fall back to streaming and clear the forcing flag, so
     * setProtocol(5) leaves protocol 1. Before setConnectParams has set a group, the choice also
     * becomes the initial one that restoreProtocol returns to.
     */
    public void setProtocol(int protocol)
    {
        if(protocol != 2 && protocol != 1)
        {
            this.protocol = 1;
            forcedStreaming = false;
            if(group == null)
            {
                initialForcedStreaming = false;
            }
        } else
        {
            this.protocol = protocol;
        }
        if(group == null)
        {
            initialProtocol = this.protocol;
        }
    }

    /**
     * First connection without waiting for a connect that is already running.
     */
    public boolean connect2()
    {
        return connect(false, false);
    }

    /**
     * Null user and password become "." so the URL always carries both parameters; appId is
     * lowercased with Locale.ROOT. urlIndex is left as it is, and currentUrl starts at the base
     * URL.
     */
    public void setConnectParams(String group, String user, String password, String baseUrl, String[] backupUrls, String appId)
    {
        this.group = group;
        this.user = user == null ? "." : user;
        this.password = password == null ? "." : password;
        this.baseUrl = baseUrl;
        currentUrl = baseUrl;
        this.backupUrls = backupUrls == null ? new String[0] : backupUrls;
        this.appId = appId == null ? null : appId.toLowerCase(Locale.ROOT);
        appUrl = null;
    }

    /**
     * Returns whether the client ends up connected. With wait set, a caller blocks while another
     * thread connects and then returns true if that attempt succeeded or starts its own; without
     * it the call returns the current state at once. reconnect selects the event sent to listeners
     * and whether the main thread may be started.
     */
    public final boolean connect(boolean reconnect, boolean wait)
    {
        if(closed)
        {
            return false;
        }
        synchronized(stateLock)
        {
            // The check of connecting and the setting of connecting run under stateLock, so only
            // one thread passes into the connect loop at a time.
            if(wait)
            {
                while(connecting)
                {
                    logDebug("call connect(): somebody else is already trying to connect... we go to wait");
                    try
                    {
                        stateLock.wait();
                    }
                    catch(InterruptedException interruptedexception) { }
                    logDebug("we have been notified that something was changed with the connection");
                }
                if(connected)
                {
                    logDebug("call connect(): already connected");
                    return true;
                }
                logDebug("call connect(): start connecting...");
                connecting = true;
            } else
            {
                if(connecting)
                {
                    logDebug("call connect(): we are already trying to connect...");
                    return connected;
                }
                if(connected)
                {
                    logDebug("call connect(): already connected");
                    return true;
                }
                logDebug("call connect(): start connecting...");
                connecting = true;
            }
        }
        // close may have run while the state lock was taken; clearConnecting wakes any waiting
        // callers before returning.
        if(closed)
        {
            clearConnecting();
            return false;
        }
        // A new handshake needs a fresh session id, and a stop or alert left over from the
        // previous connection must not end the new one.
        stopped = false;
        sessionId = null;
        processor.alertReceived = false;
        if(reconnect)
        {
            sink.visit(new ConnectionEvent((byte)1, "Reconnecting to StreamingServer..."));
        } else
        {
            sink.visit(new ConnectionEvent((byte)4, "Connecting to StreamingServer..."));
        }
        // Drains the queued requests into the connect URL so they reach the server with the
        // handshake; encodeOutQueue moves each one except IntMessage into pendingRequests.
        String command = encodeOutQueue();
        synchronized(connectLock)
        {
            boolean established = false;
            // Each pass is one round over the base URL and then the backups; rounds repeat until a
            // handshake succeeds or the client is stopped or closed.
            while(!established && !stopped && !closed)
            {
                int attempts = 0;
                boolean failed;
                String[] urls;
                do
                {
                    if(closed)
                    {
                        clearConnecting();
                        return false;
                    }
                    // urlIndex -1 selects the base URL.
                    currentUrl = urlIndex == -1 ? baseUrl : backupUrls[urlIndex];
                    URL url;
                    try
                    {
                        // The URL asks for polling when protocol is 2, so after a handshake
                        // switches to polling the next attempt connects in polling mode.
                        url = createUrl(command);
                    }
                    catch(MalformedURLException malformedurlexception)
                    {
                        sink.visit(new AlertErrorResponse((byte)1, malformedurlexception.getMessage()));
                        boolean result;
                        synchronized(stateLock)
                        {
                            connecting = false;
                            connected = false;
                            stateLock.notifyAll();
                            result = connected;
                        }
                        return result;
                    }
                    if(closed)
                    {
                        clearConnecting();
                        return false;
                    }
                    connection = null;
                    // The protocol == 1 argument tells SwsConnection whether this is a streaming
                    // connection.
                    connection = new SwsConnection(url, protocol == 1, connectTimeout, readTimeout);
                    try
                    {
                        inputStream = handshake(maxSessionIdArrival);
                        failed = false;
                        established = true;
                        break;
                    }
                    catch(IOException ioexception)
                    {
                        PrintStream err = System.err;
                        err.println("Connect (protocol " + protocol + ", forcing " + forcedStreaming + "): Received " + ioexception + ": " + ioexception.getMessage());
                        // Network failures are reported to listeners only in streaming mode; a
                        // handshake that switches to polling still reaches here as an IOException
                        // and is retried.
                        if(protocol == 1 && (ioexception instanceof SocketTimeoutException || ioexception instanceof SocketException || ioexception instanceof UnknownHostException))
                        {
                            sink.visit(new ConnectionEvent((byte)100, ioexception.getMessage()));
                        }
                        err.println("In connect() -> [" + currentUrl + "] " + ioexception + ", attemps: " + attempts);
                        failed = true;
                    }
                    catch(SecurityException securityexception)
                    {
                        if(protocol == 1)
                        {
                            sink.visit(new ConnectionEvent((byte)100, securityexception.getMessage()));
                        }
                        failed = true;
                    }
                    // Each URL gets three attempts. With retryBackoff 0 the retries sleep 1 s and
                    // then 2 s; after the third failure the initial protocol is restored and the
                    // next backup URL is tried with the count reset.
                    if(failed)
                    {
                        if(attempts < 2)
                        {
                            attempts++;
                            try
                            {
                                Thread.sleep((retryBackoff + attempts) * 1000);
                            }
                            catch(InterruptedException interruptedexception) { }
                        } else
                        {
                            restoreProtocol();
                            urlIndex++;
                            attempts = 0;
                        }
                    }
                    // Breaking on closed keeps a shutdown from sleeping through the remaining
                    // backup URLs.
                    if(closed || !failed)
                    {
                        break;
                    }
                    // The loop continues while urlIndex still addresses a backup; once it passes
                    // the last one the round counts as failed.
                    urls = backupUrls;
                } while(urls != null && urlIndex < urls.length);
                // After a failed round, resetServerAccess sends the next round back to the base
                // URL, and both waits grow before it starts.
                if(failed)
                {
                    if(++retryBackoff > 20)
                    {
                        retryBackoff = 20;
                    }
                    resetServerAccess();
                    try
                    {
                        Thread.sleep(reconnectDelay * 1000);
                    }
                    catch(InterruptedException interruptedexception) { }
                    if((reconnectDelay += 2) > 30)
                    {
                        reconnectDelay = 30;
                    }
                }
            }
        }
        // Also reached when the loop ended because the client was stopped or closed, so the closed
        // check below decides the outcome.
        reconnectDelay = 1;
        if(!closed)
        {
            LoggingStream.logLine("CONNECTED to " + currentUrl);
            // Starts the failover check only when a backup URL is in use.
            startFailoverTimer();
            if(!reconnect)
            {
                // Only the first connection creates the main thread, and only when none is alive;
                // a reconnect keeps the running loop, which reads from the new inputStream.
                Thread thread = mainThread;
                if(thread == null || !thread.isAlive())
                {
                    Thread newThread = mainThread = new Thread(this, "SwsAPI main");
                    boolean daemon = this.daemon;
                    if(daemon)
                    {
                        newThread.setDaemon(daemon);
                    }
                    mainThread.start();
                }
                sink.visit(new ConnectionEvent((byte)3, "Connected successfully."));
            } else
            {
                sink.visit(new ConnectionEvent((byte)2, "Reconnected successfully."));
            }
            // connected is set after the success event is sent, and waiting connect callers are
            // woken to see it.
            synchronized(stateLock)
            {
                connected = true;
                connecting = false;
                stateLock.notifyAll();
            }
        } else
        {
            synchronized(stateLock)
            {
                connected = false;
                connecting = false;
                stateLock.notifyAll();
            }
        }
        return connected;
    }

    /**
     * Ends an attempt: clears both flags and wakes the threads waiting in connect.
     */
    private void clearConnecting()
    {
        synchronized(stateLock)
        {
            connecting = false;
            connected = false;
            stateLock.notifyAll();
        }
    }

    /**
     * Sets forcedStreaming, not protocol; before setConnectParams it also becomes the value
     * restoreProtocol restores.
     */
    public void setForcePolling(boolean flag)
    {
        forcedStreaming = flag;
        if(group == null)
        {
            initialForcedStreaming = flag;
        }
    }

    public final URL createUrl(String command)
        throws MalformedURLException
    {
        return buildStreamUrl(command, protocol == 2);
    }

    public void setReconnectWait(long wait)
    {
        reconnectWait = wait;
    }

    /**
     * With group g, user and password ".", no appId or appUrl, no polling and no command, the
     * result is currentUrl + "?xstream&v=8&group=g&user=.&pass=.&qup=" + the policy value. The
     * command is appended without URLEncoder because StringCodec has already encoded it.
     */
    public URL buildStreamUrl(String command, boolean polling)
        throws MalformedURLException
    {
        String url = currentUrl + "?xstream&v=" + 8 + "&group=" + URLEncoder.encode(group);
        if(user != null)
        {
            url = url + "&user=" + URLEncoder.encode(user);
        }
        if(password != null)
        {
            url = url + "&pass=" + URLEncoder.encode(password);
        }
        if(appId != null)
        {
            url = url + "&appid=" + URLEncoder.encode(appId);
        }
        if(appUrl != null)
        {
            url = url + "&appurl=" + URLEncoder.encode(appUrl);
        }
        if(polling)
        {
            url = url + "&protocol=polling";
        }
        url = url + "&qup=" + updatePolicy.getValue();
        if(command != null)
        {
            url = url + "&xcmd=" + command;
        }
        return new URL(url);
    }

    public void setUpdatePolicy(QuoteUpdatePolicy quoteupdatepolicy)
    {
        updatePolicy = quoteupdatepolicy;
    }

    /**
     * Returns null when nothing is queued. Each drained message is written into one byte stream;
     * every message except IntMessage is also filed in pendingRequests under getSize(), the value
     * removeFromOutQueue compares with request ids, so reMonitor can send it again after a
     * reconnect. A message whose write fails is still filed.
     */
    public final String encodeOutQueue()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        synchronized(outQueue)
        {
            if(outQueue.isEmpty())
            {
                return null;
            }
            while(!outQueue.isEmpty() && !closed)
            {
                ByteFlagValue byteflagvalue = (ByteFlagValue)outQueue.poll();
                try
                {
                    byteflagvalue.writeTo(dataoutputstream);
                }
                catch(IOException ioexception) { }
                if(!(byteflagvalue instanceof IntMessage))
                {
                    pendingRequests.put(new Integer(byteflagvalue.getSize()), byteflagvalue);
                }
            }
        }
        if(bytearrayoutputstream.size() == 0)
        {
            return null;
        }
        byte[] abyte0 = bytearrayoutputstream.toByteArray();
        // The first encoding is kept only if decoding it gives back the same bytes; otherwise the
        // bytes are encoded again with the flag false.
        String encoded = StringCodec.encode(abyte0, true);
        if(!Arrays.equals(abyte0, StringCodec.decode(encoded)))
        {
            return StringCodec.encode(abyte0, false);
        }
        return encoded;
    }

    public void setNotifyOnPoll(boolean flag)
    {
        notifyOnPoll = flag;
    }

    /**
     * Sleeps without using sleepLock, so notifyPolling cannot cut it short; returns true only if
     * the thread was interrupted.
     */
    public final boolean pause(long millis)
    {
        return waitMillis(millis, false);
    }

    /**
     * endDate is sent minus one, so an endDate of 1000 goes out as 999; the log shows endDate
     * seconds converted to milliseconds minus one second.
     */
    public int requestChartSnapshot(String symbol, int timeScale, int points, int startDate, int endDate)
    {
        String[] as = splitSymbol(symbol);
        int requestId = nextRequestId();
        ChartSnapshotRequest chartsnapshotrequest = new ChartSnapshotRequest(as[0], as[1], timeScale, points, requestId, startDate, endDate - 1);
        if(!closed)
        {
            enqueue(chartsnapshotrequest);
        }
        logDebug("snapshotChartHistory(reqID=" + requestId + "," + symbol + ", ts " + timeScale + ", points: " + points + ", startDate " + startDate + ", endDate " + new Date(endDate * 1000L - 1000L) + ");");
        return requestId;
    }

    /**
     * The interruptible form waits on sleepLock, so notifyPolling can end the wait early; a millis
     * of 0 there waits until notified, as Object.wait(0) does. Both forms return true only on
     * InterruptedException.
     */
    public final boolean waitMillis(long millis, boolean interruptible)
    {
        try
        {
            if(interruptible)
            {
                synchronized(sleepLock)
                {
                    sleepLock.wait(millis);
                }
            } else
            {
                Thread.sleep(millis);
            }
            return false;
        }
        catch(InterruptedException interruptedexception)
        {
            return true;
        }
    }

    public int requestHistoricalChart(ChartRequest chartrequest)
    {
        short points = chartrequest.getPeriod();
        if(points > 32767)
        {
            points = 32767;
        }
        // The symbol is split before cloning, so the provider part comes from the caller's symbol.
        String[] as = splitSymbol(chartrequest.getSymbol());
        int requestId = nextRequestId();
        // The clone keeps setPeriod and setSymbol from changing the caller's request; if cloning
        // throws, the caller's object is changed instead.
        try
        {
            chartrequest = chartrequest.clone();
        }
        catch(Exception exception) { }
        chartrequest.setPeriod(points);
        chartrequest.setSymbol(as[0]);
        StringPacket stringpacket = new StringPacket(requestId, chartrequest, as[1]);
        if(!closed)
        {
            enqueue(stringpacket);
        }
        logDebug("snapshotHistoricalChartRequest(reqID=" + requestId + ", " + chartrequest);
        return requestId;
    }

    /**
     * Drains the queue and offers back every item except the first non-IntMessage whose getSize()
     * equals requestId. A matching IntMessage is kept but still counts as found, and everything
     * after the first match is kept as is. Returns requestId when found, otherwise -1; if the
     * client closes during the drain, the drained items are not put back.
     */
    public int removeFromOutQueue(int requestId)
    {
        Vector vector = new Vector();
        int found;
        synchronized(outQueue)
        {
            found = -1;
            while(!outQueue.isEmpty() && !closed)
            {
                Object item = outQueue.poll();
                if(found != -1)
                {
                    vector.addElement(item);
                    continue;
                }
                if(item instanceof ByteFlagValue)
                {
                    if(((ByteFlagValue)item).getSize() == requestId)
                    {
                        found = requestId;
                        if(!(item instanceof IntMessage))
                        {
                            continue;
                        }
                    }
                    if(item instanceof IntMessage)
                    {
                        vector.addElement(item);
                        continue;
                    }
                    vector.addElement(item);
                    continue;
                }
                vector.addElement(item);
            }
            if(found != -1)
            {
                logDebug("We deleted from m_outQueue: " + found);
            }
            if(!closed)
            {
                for(int i = 0; i < vector.size(); i++)
                {
                    outQueue.offer(vector.elementAt(i));
                }
            }
        }
        return found;
    }

    /**
     * from and to are milliseconds and go out as whole seconds; interval is narrowed to a short.
     */
    public int requestBars(String symbol, String series, int interval, long from, long to, byte flags)
    {
        String[] as = splitSymbol(symbol);
        int fromSeconds = (int)(from / 1000L);
        int toSeconds = (int)(to / 1000L);
        int requestId = nextRequestId();
        TradeSymbolMessage tradesymbolmessage = new TradeSymbolMessage(as[0], as[1], series, (short)interval, fromSeconds, toSeconds, flags, requestId);
        if(!closed)
        {
            enqueue(tradesymbolmessage);
        }
        return requestId;
    }

    /**
     * Reads the field once, so a timer created in between is not cancelled by mistake through a
     * changed reference.
     */
    public final void cancelFailoverTimer()
    {
        Timer timer = failoverTimer;
        if(timer != null)
        {
            timer.cancel();
            failoverTimer = null;
        }
    }

    public int requestSymbolInfo(String symbol)
    {
        String[] as = splitSymbol(symbol);
        int requestId = nextRequestId();
        SymbolInfoRequest symbolinforequest = new SymbolInfoRequest(as[0], as[1], requestId);
        if(!closed)
        {
            enqueue(symbolinforequest);
        }
        return requestId;
    }

    /**
     * After this, queued requests leave only through ensureConnected, handleClientRequest or a
     * connect.
     */
    public void disableAutoFlush()
    {
        autoFlush = false;
    }

    /**
     * The log line reads monitorPrice although a LabeledStringItem is queued.
     */
    public int monitorPrice2(String symbol)
    {
        String[] as = splitSymbol(symbol);
        int requestId = nextRequestId();
        LabeledStringItem labeledstringitem = new LabeledStringItem(as[0], as[1], requestId);
        if(!closed)
        {
            enqueue(labeledstringitem);
        }
        logDebug("monitorPrice(reqID=" + requestId + "," + symbol + "\");");
        return requestId;
    }

    /**
     * The flags are set first so the run loop, the connect loops and the flush tasks see the
     * shutdown; queued and pending requests are discarded. Closing the stream and socket
     * interrupts a blocked read, and both timers are cancelled.
     */
    public void close()
    {
        closed = true;
        stopped = true;
        connected = false;
        outQueue.clear();
        pendingRequests.clear();
        sessionId = null;
        mainThread = null;
        try
        {
            flushExecutor.shutdown();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            flushExecutor.shutdownNow();
        }
        try
        {
            if(inputStream != null)
            {
                inputStream.close();
            }
        }
        catch(IOException ioexception) { }
        if(connection != null)
        {
            connection.closeSocket();
        }
        flushTimer.cancel();
        cancelFailoverTimer();
    }

    /**
     * Splits at the last '|', so "ABC|X|P" gives "ABC|X" and provider "P" and "ABC|" gives an
     * empty provider; without '|' the provider is defaultProvider or "".
     */
    public final String[] splitSymbol(String symbol)
    {
        String[] as = new String[2];
        int index = symbol.lastIndexOf('|');
        if(index < 0)
        {
            as[0] = symbol;
            String provider = defaultProvider;
            as[1] = provider == null ? "" : provider;
        } else
        {
            as[0] = symbol.substring(0, index);
            as[1] = symbol.substring(index + 1);
        }
        return as;
    }

    /**
     * Called by run whenever reading fails in polling mode, that is after each poll reply ends.
     * The first three polls wait 300 ms and later ones wait reconnectWait, which notifyPolling can
     * cut short. The old stream and socket are closed before a new xpoll request opens the next
     * one.
     */
    public final void pollServer()
    {
        if(pollCount < 3)
        {
            pause(300L);
        } else
        {
            waitMillis(reconnectWait, true);
        }
        synchronized(connectLock)
        {
            try
            {
                if(inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch(IOException ioexception) { }
            if(connection != null)
            {
                connection.closeSocket();
            }
            if(!stopped && !closed)
            {
                pollCount++;
                URL url = null;
                try
                {
                    // A failover may have changed urlIndex since the last poll, so each poll
                    // recomputes its server.
                    currentUrl = urlIndex == -1 ? baseUrl : backupUrls[urlIndex];
                    LoggingStream.logLine("POLL [" + pollCount + "] " + currentUrl + "?xpoll&sessid=" + sessionId);
                    url = new URL(currentUrl + "?xpoll&sessid=" + sessionId);
                    pollStartTime = System.currentTimeMillis();
                    connection = new SwsConnection(url, false, connectTimeout, readTimeout);
                    inputStream = new ExtendedDataInputStream(connection.openStream());
                    LoggingStream.logLine(" we polled " + url.toString());
                    // The first successful poll after failures restarts the failover check and
                    // tells listeners the connection is back.
                    if(pollFailures > 0)
                    {
                        startFailoverTimer();
                        LoggingStream.logLine(" polled Reconnected successfully.");
                        sink.visit(new ConnectionEvent((byte)2, "Reconnected successfully."));
                    }
                    pollFailures = 0;
                }
                catch(FileNotFoundException filenotfoundexception)
                {
                    System.err.println("FileNotFoundException: " + filenotfoundexception.getMessage());
                    markDisconnected();
                }
                catch(IOException ioexception)
                {
                    System.err.println("POLL " + url + " [" + ioexception.getClass().getName() + ": " + ioexception.getMessage() + "]");
                    pollFailures++;
                    sink.visit(new ConnectionEvent((byte)101, "Polling failed"));
                    // Only the third consecutive failure starts a reconnect; earlier failures just
                    // report the event and let run poll again.
                    if(pollFailures == 3)
                    {
                        sink.visit(new ConnectionEvent((byte)1, "Reconnecting to StreamingServer..."));
                        markDisconnected();
                    }
                }
            }
        }
    }

    /**
     * Returns to the base URL with the initial protocol; closing the input stream makes a blocked
     * read in run fail, which starts a reconnect.
     */
    public final void resetServerAccess()
    {
        if(!closed)
        {
            restoreProtocol();
            urlIndex = -1;
            currentUrl = baseUrl;
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized so two threads cannot create two timers; runs FailoverTask every 30 s, first
     * after 30 s, and only while a backup URL is in use. The timer thread is a daemon.
     */
    public final synchronized void startFailoverTimer()
    {
        if(failoverTimer == null && urlIndex >= 0 && !closed)
        {
            failoverTimer = new Timer("Failover Recovery Timer", true);
            FailoverTask task = failoverTask = new FailoverTask();
            failoverTimer.schedule(task, 30000L, 30000L);
        }
    }

    /**
     * Runs after a command is delivered. The thread sleeps flushDelay + 10 ms and then wakes the
     * interruptible poll wait, but only if that poll began before the thread started and the
     * request arrived after the poll began, so the reply is fetched without waiting the full
     * reconnectWait.
     */
    public void notifyPolling()
    {
        if((protocol == 2 || !forcedStreaming) && notifyOnPoll && !stopped)
        {
            (new Thread("SwsAPI Polling Notifier") {

                @Override
                public void run()
                {
                    long start = System.currentTimeMillis();
                    if(flushDelay > 0L)
                    {
                        try
                        {
                            Thread.sleep(flushDelay + 10L);
                        }
                        catch(InterruptedException interruptedexception)
                        {
                            interruptedexception.printStackTrace();
                        }
                    }
                    if(pollStartTime < start && lastRequestTime > pollStartTime)
                    {
                        synchronized(sleepLock)
                        {
                            logDebug("Wake up from polling sleep after " + (System.currentTimeMillis() - pollStartTime) + " ms...");
                            sleepLock.notifyAll();
                        }
                    }
                }

            }).start();
        }
    }

    /**
     * A message that fits is queued and, with autoFlush set, either a single FlushTask is
     * scheduled after flushDelay or, with a delay of 0, an immediate flush goes to the executor.
     */
    public final void enqueue(final ByteFlagValue message)
    {
        boolean queued;
        synchronized(outQueue)
        {
            if(!outQueue.isFull())
            {
                outQueue.offer(message);
                queued = true;
            } else
            {
                queued = false;
            }
        }
        if(queued)
        {
            if(autoFlush)
            {
                long delay = flushDelay;
                if(delay > 0L)
                {
                    if(!flushScheduled)
                    {
                        flushScheduled = true;
                        flushTimer.schedule(new FlushTask(), flushDelay);
                    }
                } else if(delay == 0L)
                {
                    scheduleFlush();
                }
            }
            return;
        }
        // queue is full: flush it first on the executor, then queue the message
        try
        {
            // On the executor the queue is flushed under flushLock if it is still full, the
            // message is queued and a flush is scheduled as in the normal path; this runnable does
            // not check autoFlush. Once the executor is shut down by close the task is rejected
            // and only logged.
            flushExecutor.execute(new Runnable() {

                @Override
                public void run()
                {
                    if(closed)
                    {
                        return;
                    }
                    if(outQueue.isFull())
                    {
                        synchronized(flushLock)
                        {
                            if(outQueue.isFull())
                            {
                                flushScheduled = false;
                                ensureConnected();
                            }
                        }
                    }
                    synchronized(outQueue)
                    {
                        outQueue.offer(message);
                    }
                    if(flushDelay > 0L)
                    {
                        if(!flushScheduled)
                        {
                            flushScheduled = true;
                            flushTimer.schedule(new FlushTask(), flushDelay);
                        }
                    } else if(flushDelay == 0L)
                    {
                        ensureConnected();
                    }
                }

            });
        }
        catch(RejectedExecutionException rejectedexecutionexception)
        {
            logDebug("In ensureSendingRequest RejectedExecutionException: " + rejectedexecutionexception.getMessage());
        }
    }

    /**
     * When disconnected, the blocking connect already carries the queued requests in its URL;
     * handleClientRequest then sends whatever was queued meanwhile.
     */
    public final void ensureConnected()
    {
        if(!closed)
        {
            if(!connected)
            {
                connect(false, true);
                handleClientRequest();
            } else
            {
                handleClientRequest();
            }
        }
    }

    /**
     * Runs ensureConnected on the flush executor so the caller does not block on network calls.
     */
    public void scheduleFlush()
    {
        try
        {
            flushExecutor.execute(new Runnable() {

                @Override
                public void run()
                {
                    ensureConnected();
                }

            });
        }
        catch(RejectedExecutionException rejectedexecutionexception)
        {
            logDebug("In flush RejectedExecutionException: " + rejectedexecutionexception.getMessage());
        }
    }

    /**
     * A connect already in progress keeps its state; reMonitor then re-queues the pending requests
     * and reconnects.
     */
    public final void markDisconnected()
    {
        synchronized(stateLock)
        {
            if(!connecting)
            {
                connected = false;
            }
        }
        reMonitor();
    }

    /**
     * All three typed getters read the same responses table, so asking for an id with the wrong
     * type throws ClassCastException.
     */
    public SeriesBuffer getMessageById(int requestId)
    {
        return (SeriesBuffer)responses.get(new Integer(requestId));
    }

    public boolean isForcePolling()
    {
        return forcedStreaming;
    }

    public CircularBuffer getNotificationById(int requestId)
    {
        return (CircularBuffer)responses.get(new Integer(requestId));
    }

    public String getUrl()
    {
        return currentUrl;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public int getSendInterval()
    {
        return sendInterval;
    }

    public SymbolTable getQuoteUpdater()
    {
        return quoteUpdater;
    }

    public ShortCodeMessage getStatusById(int requestId)
    {
        return (ShortCodeMessage)responses.get(new Integer(requestId));
    }

    public int getProtocol()
    {
        return protocol;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public String getGroupName()
    {
        return group;
    }

    /**
     * Sends the queued requests to the current server with the session id. Nothing is sent without
     * a session or queued data. The response body is ignored. IOExceptions are retried after 3 s,
     * three times in streaming mode and until stopped or closed in polling mode. A missing page is
     * reported to listeners and ends the call after a 3 s pause.
     */
    public final void handleClientRequest()
    {
        if(closed)
        {
            return;
        }
        String command = encodeOutQueue();
        if(getSessionId() != null && command != null)
        {
            String query = "?sessid=" + getSessionId() + "&xcmd=" + command;
            URL url;
            try
            {
                url = new URL(getUrl() + query);
            }
            catch(MalformedURLException malformedurlexception)
            {
                return;
            }
            int attempts = 0;
            while(true)
            {
                if(attempts >= 3 && getProtocol() != 2 || stopped || closed)
                {
                    return;
                }
                try
                {
                    if(stopped)
                    {
                        return;
                    }
                    URLConnection urlconnection = (URLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlconnection.setUseCaches(false);
                    InputStream inputstream = urlconnection.getInputStream();
                    if(inputstream != null)
                    {
                        try
                        {
                            inputstream.close();
                        }
                        catch(Exception exception) { }
                    }
                    logDebug("In handleClientRequest(): Request " + url.toString() + " done!");
                    // The time and the poll wake-up let a poll that is waiting fetch the reply to
                    // this request.
                    lastRequestTime = System.currentTimeMillis();
                    notifyPolling();
                    return;
                }
                catch(FileNotFoundException filenotfoundexception)
                {
                    logDebug("In handleClientRequest(): " + filenotfoundexception.getMessage() + " class:" + filenotfoundexception.getClass().getName());
                    sink.visit(new ConnectionEvent((byte)-56, filenotfoundexception.getMessage()));
                    pause(3000L);
                    return;
                }
                catch(IOException ioexception)
                {
                    logDebug("In handleClientRequest(): " + ioexception.getMessage() + " class:" + ioexception.getClass().getName());
                    pause(3000L);
                    attempts++;
                }
            }
        }
    }

    /**
     * Pre-increment, so the first id is 1.
     */
    public synchronized int nextRequestId()
    {
        return ++requestCounter;
    }

    public boolean isAutoFlush()
    {
        return autoFlush;
    }

    /**
     * close also runs when the client is garbage collected.
     */
    @Override
    public void finalize()
    {
        close();
    }

    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Reports only whether the client has not been stopped; a closed client is also stopped.
     */
    public boolean isOpen()
    {
        return !stopped;
    }

    /**
     * Returns the inflated content, or one byte: 3 for HTTP 403, 2 for any other non-200 code, and
     * 4 for other IO errors or when every server failed. Unknown host, socket and timeout errors
     * move on to the next backup URL. The body is a length int followed by that many deflated
     * bytes.
     */
    public byte[] loadXml(String id)
    {
        synchronized(xmlLock)
        {
            if(group == null || currentUrl == null)
            {
                throw new IllegalStateException("Missing call to setConnectParams()");
            }
            URL url = null;
            int index;
            String[] urls;
            do
            {
                DataInputStream datainputstream = null;
                try
                {
                    currentUrl = urlIndex == -1 ? baseUrl : backupUrls[urlIndex];
                    url = new URL(currentUrl + "?xload&group=" + URLEncoder.encode(group) + "&id=" + URLEncoder.encode(id) + (appId != null ? "&app=" + URLEncoder.encode(appId.toLowerCase()) : ""));
                    LoggingStream.logLine("Loading XML: " + url.toString());
                    URLConnection urlconnection = (URLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlconnection.setUseCaches(false);
                    if(urlconnection instanceof HttpURLConnection)
                    {
                        int responseCode = ((HttpURLConnection)urlconnection).getResponseCode();
                        if(responseCode != 200)
                        {
                            System.err.println("HTTP code " + responseCode);
                            if(responseCode == 403)
                            {
                                return new byte[] {3};
                            }
                            return new byte[] {2};
                        }
                    }
                    datainputstream = new DataInputStream(urlconnection.getInputStream());
                    int length = datainputstream.readInt();
                    byte[] compressed = readBytes(datainputstream, length);
                    byte[] content = ByteUtils.inflate(compressed, 0, length);
                    LoggingStream.logLine("Received XML content: " + new String(content));
                    return content;
                }
                catch(UnknownHostException unknownhostexception)
                {
                    System.err.println("LOAD " + url + " [UnknownHostException " + unknownhostexception.getMessage() + "]");
                }
                catch(SocketException socketexception)
                {
                    System.err.println("LOAD " + url + " [SocketException " + socketexception.getMessage() + "]");
                }
                catch(SocketTimeoutException sockettimeoutexception)
                {
                    System.err.println("LOAD " + url + " [SocketTimeoutException " + sockettimeoutexception.getMessage() + "]");
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                    return new byte[] {4};
                }
                finally
                {
                    if(datainputstream != null)
                    {
                        try
                        {
                            datainputstream.close();
                        }
                        catch(Exception exception) { }
                    }
                }
                // network failure: move on to the next backup server
                startFailoverTimer();
                restoreProtocol();
                index = ++urlIndex;
                urls = backupUrls;
            } while(urls != null && index < urls.length);
            resetServerAccess();
            return new byte[] {4};
        }
    }

    /**
     * Reads exactly length bytes in chunks of up to 8192; length 20000 reads 8192, 8192, then
     * 3616. A negative length throws IOException, and an early end of stream throws EOFException.
     */
    private static byte[] readBytes(DataInputStream in, int length)
        throws IOException
    {
        if(length < 0)
        {
            throw new IOException("Invalid content length " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while(remaining > 0)
        {
            int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if(read < 0)
            {
                throw new EOFException();
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * The 2 s sleep gives the scheduled flush time to send the packet before close; the caller
     * blocks for that time.
     */
    public void sendDisconnect()
    {
        int requestId = nextRequestId();
        IntBytePacket intbytepacket = new IntBytePacket(requestId, (byte)0);
        if(!closed)
        {
            enqueue(intbytepacket);
        }
        try
        {
            Thread.sleep(2000L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        if(!closed)
        {
            close();
        }
    }

    /**
     * The request object receives its id before queueing, so the server reply can be matched by
     * it.
     */
    public int sendRequest(BaseRequest baserequest)
    {
        int requestId = nextRequestId();
        baserequest.setRequestId(requestId);
        if(!closed)
        {
            enqueue(baserequest);
        }
        return requestId;
    }

    /**
     * The group id is taken first and each symbol then gets its own book request, so two symbols
     * give ids n, n+1, n+2 when no other thread takes ids. Every id maps to the same builder,
     * which lets cancelRequest on the group id cancel all members.
     */
    public int monitorSymbols(String[] symbols, int depth)
    {
        int requestId = nextRequestId();
        SortedItemBuilder builder = new SortedItemBuilder(requestId, depth);
        groups.put(new Integer(requestId), builder);
        for(int i = 0; i < symbols.length; i++)
        {
            int symbolRequestId = monitorBook(symbols[i], depth);
            groups.put(new Integer(symbolRequestId), builder);
            builder.addIndex(symbolRequestId);
        }
        return requestId;
    }

    public int monitorChart2(String symbol, int timeScale, int points)
    {
        // points is an int here, so 40000 is sent as 32767.
        if(points > 32767)
        {
            points = 32767;
        }
        String[] as = splitSymbol(symbol);
        int requestId = nextRequestId();
        ChannelRecord channelrecord = new ChannelRecord(as[0], as[1], timeScale, points, requestId);
        if(!closed)
        {
            enqueue(channelrecord);
        }
        logDebug("monitorChart(reqID=" + requestId + ", " + symbol + ", ts " + timeScale + ", points: " + points + ");");
        return requestId;
    }

    public int monitorBook(String symbol, int depth)
    {
        String[] as = splitSymbol(symbol);
        int requestId = nextRequestId();
        CodedSymbol codedsymbol = new CodedSymbol(as[0], as[1], depth, requestId);
        if(!closed)
        {
            enqueue(codedsymbol);
        }
        return requestId;
    }

    /**
     * A null symbol queues nothing and returns -1.
     */
    public int monitorQuote(String symbol)
    {
        if(symbol != null)
        {
            String[] as = splitSymbol(symbol);
            int requestId = nextRequestId();
            ProviderEntry providerentry = new ProviderEntry(as[0], as[1], requestId);
            if(!closed)
            {
                enqueue(providerentry);
            }
            logDebug("monitorPrice(reqID=" + requestId + ", " + symbol + "\");");
            return requestId;
        }
        return -1;
    }

    /**
     * Reads one type byte and hands the rest of the message to the matching processor method,
     * which returns the request id. extended is false for the types that clear it. With skipType17
     * set, the processor is not called for type 17; run always passes false.
     */
    public ReadResult readMessage(ExtendedDataInputStream extendeddatainputstream, boolean skipType17)
        throws IOException
    {
        byte type = extendeddatainputstream.readByte();
        boolean extended = true;
        int requestId = -1;
        switch(type)
        {
        case 2:
            requestId = processor.processShortCodeMessage(extendeddatainputstream);
            extended = false;
            break;
        case 4:
            requestId = processor.processMonitorChart(extendeddatainputstream);
            extended = false;
            break;
        case 6:
            requestId = processor.readSingleValueEntry(extendeddatainputstream);
            extended = false;
            break;
        case 8:
            requestId = processor.processNamedList(extendeddatainputstream);
            extended = false;
            break;
        case 13:
            requestId = processor.processItems(extendeddatainputstream);
            extended = false;
            break;
        case 44:
            requestId = processor.processHistoricalChartResponse(extendeddatainputstream, protocol);
            extended = false;
            break;
        case 15:
            requestId = processor.processSnapshotResponse(extendeddatainputstream);
            break;
        case 16:
            processor.processConnectionEvent(extendeddatainputstream);
            break;
        case 17:
            if(!skipType17)
            {
                processor.processAlertError(extendeddatainputstream);
            }
            break;
        case 18:
            requestId = processor.processChartUpdate(extendeddatainputstream);
            break;
        case 19:
            requestId = processor.processRecordUpdate(extendeddatainputstream);
            break;
        case 20:
            requestId = processor.processRequestStatus(extendeddatainputstream);
            extended = false;
            break;
        case 34:
            requestId = processor.processNews(extendeddatainputstream);
            break;
        case 35:
            requestId = processor.processDetails(extendeddatainputstream, protocol);
            break;
        case 36:
            requestId = processor.processConnectivityResponse(extendeddatainputstream);
            break;
        default:
            // unknown message types are treated as heart-beats
            return new ReadResult(type, true, -1, false);
        }
        return new ReadResult(type, false, requestId, extended);
    }

    /**
     * Reads messages until stopped or closed. An IOException after an alert closes the client. In
     * polling mode it starts the next poll. In streaming mode it waits 5 s, marks the client
     * disconnected unless a connect is running, closes the stream and socket, and reconnects
     * through reMonitor. Other exceptions are logged and reading goes on.
     */
    @Override
    public void run()
    {
        pollCount = 0;
        pollFailures = 0;
        while(!stopped && !closed)
        {
            try
            {
                // Before the first handshake has installed a stream, the loop waits in 1 s steps.
                if(inputStream == null)
                {
                    pause(1000L);
                    continue;
                }
                if(!closed)
                {
                    ReadResult result = readMessage(inputStream, false);
                    if(result.isHeartbeat)
                    {
                        // The first unrecognised type is recorded as the heart-beat type; a
                        // different one later means the stream is out of step, and the IOException
                        // sends the loop into reconnect handling.
                        byte heartbeat = heartbeatType;
                        if(heartbeat > 0 && heartbeat != result.type)
                        {
                            throw new IOException("Can't continue reading data. Invalid respone type " + (int)result.type + " (heart-beat " + (int)heartbeatType + ").");
                        }
                        heartbeatType = result.type;
                    }
                    continue;
                }
            }
            catch(IOException ioexception)
            {
                if(processor.alertReceived)
                {
                    close();
                    return;
                }
                if(protocol == 2 && !stopped && !closed)
                {
                    pollServer();
                    continue;
                }
                if(!stopped && !closed)
                {
                    pause(5000L);
                    synchronized(stateLock)
                    {
                        if(!connecting)
                        {
                            connected = false;
                            if(inputStream != null)
                            {
                                try
                                {
                                    inputStream.close();
                                }
                                catch(IOException ioexception1) { }
                            }
                            if(connection != null)
                            {
                                connection.closeSocket();
                            }
                        }
                    }
                    reMonitor();
                }
                continue;
            }
            catch(Exception exception)
            {
                System.err.println("Unexpected error in SwsAPI. (Possible cause: unhandled exception thrown by listeners) : ");
                exception.printStackTrace();
                continue;
            }
            break;
        }
        // A stopped client no longer needs the failover check.
        cancelFailoverTimer();
    }

    /**
     * Moves every request sent on the old connection back into the queue, clears the pending table
     * and reconnects with waiting. The connect puts the queued requests into its URL, so the
     * server receives them again.
     */
    public final void reMonitor()
    {
        LoggingStream.logLine("reMonitorRequests");
        resetBuilders();
        if(closed)
        {
            return;
        }
        synchronized(outQueue)
        {
            if(closed)
            {
                return;
            }
            Enumeration enumeration = pendingRequests.elements();
            while(enumeration.hasMoreElements())
            {
                ByteFlagValue byteflagvalue = (ByteFlagValue)enumeration.nextElement();
                outQueue.offer(byteflagvalue);
            }
            pendingRequests.clear();
        }
        connect(true, true);
    }

    public void addListener(RecordFilter recordfilter)
    {
        sink.addFilter(recordfilter);
    }

    /**
     * A group id cancels each member and removes the group from groups. An id still queued is only
     * taken off the queue. A sent request whose message isFlag() gets an IntMessage with the same
     * id queued. The pending entry is removed in each non-group case.
     */
    public void cancelRequest(int requestId)
    {
        responses.remove(new Integer(requestId));
        if(groups.containsKey(new Integer(requestId)))
        {
            SortedItemBuilder builder = (SortedItemBuilder)groups.get(new Integer(requestId));
            int[] indices = builder.getIndices();
            builder.removeFrom(groups);
            cancelRequests(indices);
            return;
        }
        if(removeFromOutQueue(requestId) != -1)
        {
            return;
        }
        Object pending = pendingRequests.get(new Integer(requestId));
        if(pending != null && pending instanceof ByteFlagValue && ((ByteFlagValue)pending).isFlag())
        {
            IntMessage intmessage = new IntMessage(requestId);
            if(!closed)
            {
                enqueue(intmessage);
            }
        }
        pendingRequests.remove(new Integer(requestId));
    }

    public void cancelRequests(int[] requestIds)
    {
        for(int i = 0; i < requestIds.length; i++)
        {
            cancelRequest(requestIds[i]);
        }
    }

    /**
     * Called whenever the client changes server, so a switch to polling made on one server is not
     * kept on the next.
     */
    public final void restoreProtocol()
    {
        protocol = initialProtocol;
        forcedStreaming = initialForcedStreaming;
    }

    /**
     * Queued like any other request, so it also goes out through the normal flush.
     */
    public int keepAlive()
    {
        int requestId = nextRequestId();
        if(!closed)
        {
            enqueue(new SerializedIntMessage(requestId));
        }
        return requestId;
    }

    /**
     * Opens the input and reads the server version, login status and session id. Plain streaming
     * opens the stream on a Connector thread and waits up to wait ms for it. It then waits up to
     * maxSessionIdArrival for the first byte. Either timeout sets protocol 2 and throws, so the
     * next connect attempt polls. Any read failure also switches to polling, and a non-zero login
     * status is reported as an alert. Success sets forcedStreaming.
     */
    public final ExtendedDataInputStream handshake(long wait)
        throws IOException
    {
        inputStream = null;
        if(protocol == 1 && !forcedStreaming)
        {
            Connector connector = new Connector();
            connector.start();
            SwsConnection pending = connection;
            // The short pause lets the Connector start first; the null check under the lock covers
            // a Connector that published the stream before the wait began.
            pause(2L);
            synchronized(connectorLock)
            {
                if(inputStream == null)
                {
                    try
                    {
                        connectorLock.wait(wait);
                    }
                    catch(InterruptedException interruptedexception)
                    {
                        interruptedexception.printStackTrace();
                    }
                    finally
                    {
                        // Cancelling before closing the socket keeps a late Connector from
                        // installing its stream; the Connector's own error, if it was an
                        // IOException, is thrown in place of the generic one.
                        if(inputStream == null)
                        {
                            System.err.println(" The connector is late! switch to polling!");
                            protocol = 2;
                            connector.setCancelled(true);
                            pending.closeSocket();
                            Exception exception = connector.getError();
                            if(exception instanceof IOException)
                            {
                                throw (IOException)exception;
                            }
                            throw new SwsStreamException("Switched to polling!");
                        }
                    }
                }
            }
        } else
        {
            inputStream = new ExtendedDataInputStream(connection.openStream());
        }
        long start = System.currentTimeMillis();
        // Only plain streaming waits for data, polling every 2 ms; polling and forced streaming
        // read at once.
        while(!forcedStreaming && protocol == 1 && inputStream.available() < 1)
        {
            if(System.currentTimeMillis() - start >= maxSessionIdArrival)
            {
                protocol = 2;
                connection.closeSocket();
                throw new SwsStreamException("Switched to polling! MAX_SESSIONID_ARRIVAL exceeded");
            }
            pause(2L);
        }
        try
        {
            if((serverVersion = inputStream.readInt()) == -1)
            {
                throw new SwsStreamException("Protocol unsupported!");
            }
            loginStatus = inputStream.readByte();
            sessionId = inputStream.readString();
        }
        catch(SwsStreamException swsstreamexception)
        {
            connection.closeSocket();
            sink.visit(new AlertErrorResponse((byte)-1, swsstreamexception.getMessage()));
            throw swsstreamexception;
        }
        catch(Exception exception)
        {
            protocol = 2;
            connection.closeSocket();
            throw new SwsStreamException("Switched to polling because we could not do the handshaking!");
        }
        if(loginStatus != 0)
        {
            connection.closeSocket();
            byte status = loginStatus;
            String message;
            if(status == 1)
            {
                message = "Login error!";
            } else if(status == 2)
            {
                message = "Login error - invalid usergroup!";
            } else if(status == 3)
            {
                message = "Login error - service not allowed!";
            } else
            {
                message = "Login status error!";
            }
            sink.visit(new AlertErrorResponse((byte)1, message));
            throw new SwsStreamException(message);
        }
        // Later handshakes open the stream directly until restoreProtocol puts back the initial
        // flag.
        forcedStreaming = true;
        System.out.println(" we obtained session id " + sessionId + ", protocol " + protocol + ", forced streaming " + forcedStreaming);
        return inputStream;
    }

    public void removeListener(RecordFilter recordfilter)
    {
        sink.removeFilter(recordfilter);
    }

    /**
     * Sends a length int and the deflated content, or length 0 for empty content, and returns the
     * status byte the server answers with. It returns 4 on other IO errors or when every server
     * failed. Network errors move on to the next backup URL as in loadXml.
     */
    public byte saveXml(String id, byte[] content)
    {
        synchronized(xmlLock)
        {
            if(group == null || currentUrl == null)
            {
                throw new IllegalStateException("Missing call to setConnectParams()");
            }
            byte[] compressed;
            if(content.length == 0)
            {
                compressed = new byte[0];
            } else
            {
                compressed = ByteUtils.deflate(content, 0, content.length);
            }
            int index;
            String[] urls;
            do
            {
                URL url = null;
                try
                {
                    currentUrl = urlIndex == -1 ? baseUrl : backupUrls[urlIndex];
                    url = new URL(currentUrl + "?xsave&group=" + URLEncoder.encode(group) + "&id=" + URLEncoder.encode(id) + (appId != null ? "&app=" + URLEncoder.encode(appId.toLowerCase()) : ""));
                    LoggingStream.logLine("Saving XML: " + url.toString());
                    URLConnection urlconnection = (URLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlconnection.setDoInput(true);
                    urlconnection.setDoOutput(true);
                    urlconnection.setUseCaches(false);
                    urlconnection.setRequestProperty("Content-Type", "application/octet-stream");
                    DataOutputStream dataoutputstream = new DataOutputStream(urlconnection.getOutputStream());
                    try
                    {
                        dataoutputstream.writeInt(compressed.length);
                        dataoutputstream.write(compressed);
                        dataoutputstream.flush();
                    }
                    finally
                    {
                        dataoutputstream.close();
                    }
                    DataInputStream datainputstream = new DataInputStream(urlconnection.getInputStream());
                    byte status;
                    try
                    {
                        status = datainputstream.readByte();
                    }
                    finally
                    {
                        try
                        {
                            datainputstream.close();
                        }
                        catch(Exception exception) { }
                    }
                    LoggingStream.logLine("Saving XML: " + url.toString() + " END => status " + (int)status);
                    return status;
                }
                catch(UnknownHostException unknownhostexception)
                {
                    System.err.println("SAVE " + url + " [UnknownHostException " + unknownhostexception.getMessage() + "]");
                }
                catch(SocketException socketexception)
                {
                    System.err.println("SAVE " + url + " [SocketException " + socketexception.getMessage() + "]");
                }
                catch(SocketTimeoutException sockettimeoutexception)
                {
                    System.err.println("SAVE " + url + " [SocketTimeoutException " + sockettimeoutexception.getMessage() + "]");
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                    return 4;
                }
                // network failure: move on to the next backup server
                startFailoverTimer();
                restoreProtocol();
                index = ++urlIndex;
                urls = backupUrls;
            } while(urls != null && index < urls.length);
            resetServerAccess();
            return 4;
        }
    }

    // opens the streaming connection in the background so the handshake can time out
    public class Connector extends Thread
    {

        /**
         * Holds the failure from opening the stream; handshake reads it after giving up and
         * rethrows it when it is an IOException.
         */
        public Exception error;
        /**
         * Set by handshake after its wait has expired, so a stream opened later is not installed
         * as inputStream.
         */
        public volatile boolean cancelled = false;

        public Exception getError()
        {
            return error;
        }

        public void setCancelled(boolean flag)
        {
            cancelled = flag;
        }

        @Override
        public void run()
        {
            try
            {
                ExtendedDataInputStream extendeddatainputstream = new ExtendedDataInputStream(connection.openStream());
                synchronized(connectorLock)
                {
                    if(!cancelled)
                    {
                        error = null;
                        inputStream = extendeddatainputstream;
                        // Wakes handshake, which is waiting on connectorLock.
                        connectorLock.notify();
                    }
                }
            }
            catch(Exception exception)
            {
                error = exception;
                System.err.println("Connector failed-> " + exception.getMessage());
            }
        }
    }

    // checks whether the base server is reachable again while a backup server is in use
    public class FailoverTask extends TimerTask
    {

        public FailoverTask()
        {
        }

        @Override
        public void run()
        {
            // Runs only while a backup URL is in use; holding connectLock keeps the switch back
            // from overlapping a connect or a poll.
            if(urlIndex >= 0 && !closed)
            {
                synchronized(connectLock)
                {
                    Properties properties = new Properties();
                    URL url = null;
                    try
                    {
                        url = new URL(baseUrl + "?xinfo&group=" + URLEncoder.encode(group) + (appId != null ? "&appid=" + URLEncoder.encode(appId.toLowerCase()) : ""));
                        LoggingStream.logLine("FAILOVER TASK " + url);
                        URLConnection urlconnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlconnection.setUseCaches(false);
                        urlconnection.setUseCaches(false);
                        urlconnection.setConnectTimeout(4000);
                        urlconnection.setReadTimeout(4000);
                        InputStream inputstream = urlconnection.getInputStream();
                        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
                        try
                        {
                            // Each "key:value" line is split at the first colon, so "a:b:c" gives
                            // key "a" and value "b:c"; lines without a colon are skipped.
                            for(String line = bufferedreader.readLine(); line != null; line = bufferedreader.readLine())
                            {
                                int separator = line.indexOf(':');
                                if(separator > -1)
                                {
                                    String key = line.substring(0, separator);
                                    separator++;
                                    properties.put(key, line.substring(separator));
                                }
                            }
                        }
                        finally
                        {
                            bufferedreader.close();
                        }
                        // Any parsed line counts as the base server being reachable again.
                        // Resetting closes the current stream, so run reconnects to the base URL
                        // with the backoff cleared, and this timer is cancelled.
                        if(properties.size() > 0)
                        {
                            retryBackoff = 0;
                            reconnectDelay = 1;
                            resetServerAccess();
                            LoggingStream.logLine("SUCCESS " + currentUrl);
                            cancelFailoverTimer();
                        }
                    }
                    catch(Exception exception)
                    {
                        System.err.println("(FAILOVER) Cannot access " + url + " [" + exception.getMessage() + "]");
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Delayed flush scheduled by enqueue; delivers everything queued during flushDelay in one
     * request.
     */
    public class FlushTask extends TimerTask
    {

        public FlushTask()
        {
        }

        @Override
        public void run()
        {
            if(!closed && !stopped && flushScheduled)
            {
                synchronized(flushLock)
                {
                    // Re-checked under flushLock because the full-queue path may have flushed
                    // already. The flag is cleared before flushing so an enqueue during the flush
                    // schedules another task.
                    if(flushScheduled)
                    {
                        flushScheduled = false;
                        ensureConnected();
                    }
                }
            }
        }
    }

    /**
     * Result of readMessage: the type byte read, whether it was treated as a heart-beat, the
     * request id from the processor (-1 when none) and the extended flag.
     */
    public static class ReadResult
    {

        public byte type;
        public boolean isHeartbeat;
        public int requestId;
        public boolean extended;

        public ReadResult(byte type, boolean isHeartbeat, int requestId, boolean extended)
        {
            this.type = type;
            this.isHeartbeat = isHeartbeat;
            this.requestId = requestId;
            this.extended = extended;
        }
    }

}
