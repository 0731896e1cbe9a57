/*
 * Local replacement, for running the app on this machine: the streaming server (quotes, charts, news headlines,
 * alerts) that the app's quote client (com.veldefen.swsapi.SwsApiClient and its readers DataProcessor /
 * HeadlineReader) talks to. It speaks the server side of that client's protocol, written from the client's reader
 * and request-writer code:
 *
 *   ?xstream&v=8&group=G[&user=][&pass=][&appid=][&appurl=][&protocol=polling]&qup=Q[&xcmd=C]
 *       (user "." or none: anonymous; a known user's e-mail/name with the password, or the user's id with pass ".",
 *       as the app's signed-in quote session sends it)
 *       int server version (8; -1 for another protocol version), byte login status (0 ok, 1 login error, 2 bad
 *       group, 3 not allowed), UTF session id; then messages (byte type + body). Without protocol=polling the answer
 *       stays open and messages stream as they come (heart-beats of type 0 in between); with polling it ends.
 *   ?xpoll&sessid=S          the messages queued for the session since the last poll (404 for an unknown session)
 *   ?sessid=S&xcmd=C          commands: the client's queued messages, encoded by the app's own unnamed.StringCodec
 *   ?xload&group=G&id=I[&app=A]   stored workspace: int length + zlib bytes (404 when none is stored)
 *   ?xsave&group=G&id=I[&app=A]   POST int length + zlib bytes; answers status byte 0
 *   ?xinfo&group=G[&appid=A]  "key:value" lines about this server
 *
 * Commands read (code, then the fields the app's request classes write): 1 price (PriceRequest: snapshot, or
 * monitor when flagged), 2 chart monitor (ChannelRecord) or snapshot (ChartSnapshotRequest), 3 headline monitor (CodedSymbol: an instrument, or an
 * analyses JSON payload + '|' + name as FeedRequestManager sends it), 4 story of a headline (SymbolInfoRequest), 5 cancel (IntMessage), 10 headline/news
 * query (TradeSymbolMessage: the same), 37 map object (BaseRequest: alerts/push), 38 keep-alive,
 * 43 historical chart (StringPacket with simple or time-paged criteria), 0 disconnect (IntBytePacket).
 * Answers written: 2 price fields, 4 chart series, 18 chart update, 44 historical chart, 6 headline records,
 * 19 headline update, 8 story (zlib-wrapped), 20 request status, 34 map object, 16 connection event.
 * All figures come from Market (prices computed from the clock) and AlertsServer (alerts kept in memory).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.MapObject;
import unnamed.TableStreamCodec;

final class StreamingServer implements HttpHandler {

    /** Where the streaming site sits on the balancer host (the config's site/server URL). */
    static final String PATH = "/Streaming/sws";

    static final int PROTOCOL_VERSION = 8;
    static final byte LOGIN_OK = 0;
    static final byte LOGIN_ERROR = 1;
    static final byte BAD_GROUP = 2;
    static final byte NOT_ALLOWED = 3;

    static final byte HEARTBEAT = 0;
    static final byte STATUS_DONE = 0;
    static final byte STATUS_UNKNOWN_SYMBOL = 1;
    static final byte STATUS_UNSUPPORTED = 2;

    static final long SESSION_IDLE_MILLIS = 120_000L;

    /** A standing request of a session: what it watches and what was last sent for it. */
    static final class Subscription {
        final int requestId;
        final byte code;
        final Market.Instrument instrument;
        final long barMillis;
        Map<Short, String> lastSent;
        long lastHeadline;
        String source;

        Subscription(int requestId, byte code, Market.Instrument instrument, long barMillis) {
            this.requestId = requestId;
            this.code = code;
            this.instrument = instrument;
            this.barMillis = barMillis;
        }
    }

    /** One client session: its login, its queue of answers and its standing requests. */
    static final class Session {
        final String id;
        final String group;
        final String user;
        final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        final Map<Integer, Subscription> subscriptions = new ConcurrentHashMap<>();
        volatile long lastSeen = System.currentTimeMillis();
        volatile boolean closed;

        Session(String id, String group, String user) {
            this.id = id;
            this.group = group;
            this.user = user;
        }

        void send(byte[] message) {
            if (!closed) {
                out.offer(message);
            }
        }
    }

    private final Market market;
    private final AlertsServer alerts;
    private final LoginServer logins;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The streaming site's address as the app reaches it (from its requests): attachment URLs lie under it. */
    private volatile String site = "";
    private final Map<String, byte[]> workspaces = new ConcurrentHashMap<>();
    private final AtomicInteger headlineIds = new AtomicInteger(1);
    /** The id of each headline served, by source, instrument and time: a headline keeps its id each time it is served. */
    private final Map<String, Integer> headlineIdsByKey = new ConcurrentHashMap<>();
    /** The story of each headline served, by headline id (what a story request asks for). */
    private final Map<Integer, String> stories = new ConcurrentHashMap<>();
    private final ScheduledExecutorService ticker;
    private volatile boolean stopped;

    StreamingServer(Market market, AlertsServer alerts, LoginServer logins) {
        this.market = market;
        this.alerts = alerts;
        this.logins = logins;
        this.ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "local-streaming-ticker");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    void stop() {
        stopped = true;
        ticker.shutdownNow();
        for (Session s : sessions.values()) {
            s.closed = true;
        }
    }

    /** Closes every session as one idled out (a lost network's): its stream ends and its polls find no session. */
    void dropSessions() {
        for (Session s : sessions.values()) {
            s.closed = true;
            sessions.remove(s.id);
        }
    }

    int sessionCount() {
        return sessions.size();
    }

    Session session(String id) {
        return sessions.get(id);
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            site = "https://" + exchange.getRequestHeaders().getFirst("Host") + PATH;
            if (exchange.getRequestURI().getPath().startsWith(PATH + ATTACHMENTS)) {
                attachment(exchange, exchange.getRequestURI().getPath().substring((PATH + ATTACHMENTS).length()));
                return;
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> q = Http.parse(rawQuery);
            String rawCommand = rawParam(rawQuery, "xcmd");
            if (q.containsKey("xstream")) {
                stream(exchange, q, rawCommand);
            } else if (q.containsKey("xpoll")) {
                poll(exchange, q);
            } else if (q.containsKey("xload")) {
                load(exchange, q);
            } else if (q.containsKey("xsave")) {
                save(exchange, q);
            } else if (q.containsKey("xinfo")) {
                info(exchange, q);
            } else if (q.containsKey("proxy")) {
                resolve(exchange, q.get("proxy"));
            } else if (q.containsKey("sessid") && rawCommand != null) {
                Session s = sessions.get(q.get("sessid"));
                if (s == null) {
                    Http.notFound(exchange);
                    return;
                }
                s.lastSeen = System.currentTimeMillis();
                execute(s, rawCommand);
                Http.send(exchange, 200, "application/octet-stream", new byte[0]);
            } else {
                Http.notFound(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    /** A query parameter as sent (not URL-decoded): the command text is the codec's own alphabet. */
    static String rawParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String part : rawQuery.split("&")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return null;
    }

    private byte loginStatus(Map<String, String> q) {
        if (!String.valueOf(PROTOCOL_VERSION).equals(q.get("v"))) {
            return -1;
        }
        String group = q.get("group");
        if (group == null || group.trim().isEmpty()) {
            return BAD_GROUP;
        }
        String user = q.get("user");
        String pass = q.get("pass");
        // "." (or nothing) is the anonymous login of a quote-only session
        if (user == null || ".".equals(user) || user.isEmpty()) {
            return LOGIN_OK;
        }
        LoginServer.Account account = logins.account(user);
        if (account == null) {
            return LOGIN_ERROR;
        }
        // a signed-in user's quote session names the user's id and no password ("."), as the app connects it
        boolean byId = user.replaceAll("[{}]", "").equalsIgnoreCase(account.get("id")) && (pass == null || ".".equals(pass));
        return byId || LoginServer.passwordMatches(account, pass) ? LOGIN_OK : LOGIN_ERROR;
    }

    private void stream(HttpExchange exchange, Map<String, String> q, String rawCommand) throws IOException {
        byte status = loginStatus(q);
        boolean polling = "polling".equals(q.get("protocol"));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, 0);
        OutputStream raw = exchange.getResponseBody();
        DataOutputStream out = new DataOutputStream(raw);
        if (status == -1) {
            out.writeInt(-1);
            out.flush();
            return;
        }
        String user = q.get("user") == null || ".".equals(q.get("user")) ? null : q.get("user");
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), q.get("group"), user);
        out.writeInt(PROTOCOL_VERSION);
        out.writeByte(status);
        out.writeUTF(status == LOGIN_OK ? session.id : "");
        out.flush();
        if (status != LOGIN_OK) {
            return;
        }
        sessions.put(session.id, session);
        if (rawCommand != null) {
            execute(session, rawCommand);
        }
        if (polling) {
            drain(session, out, 0);
            return;
        }
        // streaming: this answer stays open while the client reads it
        boolean wrapped = false;
        try {
            while (!stopped && !session.closed) {
                byte[] message = session.out.poll(5, TimeUnit.SECONDS);
                if (message == null) {
                    out.writeByte(HEARTBEAT);
                } else {
                    wrapped = writeMessage(out, message, wrapped);
                }
                out.flush();
                session.lastSeen = System.currentTimeMillis();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException clientGone) {
            // the client closed the stream; the session stays for a reconnect until it idles out
        }
    }

    private void poll(HttpExchange exchange, Map<String, String> q) throws IOException {
        Session s = sessions.get(q.get("sessid"));
        if (s == null || s.closed) {
            Http.notFound(exchange);
            return;
        }
        s.lastSeen = System.currentTimeMillis();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, 0);
        DataOutputStream out = new DataOutputStream(exchange.getResponseBody());
        drain(s, out, 1000);
    }

    /** Writes what the session has queued; waits up to waitMillis for the first message when none is. */
    private void drain(Session s, DataOutputStream out, long waitMillis) throws IOException {
        List<byte[]> batch = new ArrayList<>();
        try {
            byte[] first = waitMillis > 0 ? s.out.poll(waitMillis, TimeUnit.MILLISECONDS) : s.out.poll();
            if (first != null) {
                batch.add(first);
                s.out.drainTo(batch);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        boolean wrapped = false;
        for (byte[] m : batch) {
            wrapped = writeMessage(out, m, wrapped);
        }
        out.flush();
    }

    private static String workspaceKey(Map<String, String> q) {
        return q.get("group") + "|" + q.get("id") + "|" + (q.get("app") == null ? "" : q.get("app"));
    }

    private void load(HttpExchange exchange, Map<String, String> q) throws IOException {
        byte[] stored = workspaces.get(workspaceKey(q));
        if (stored == null) {
            Http.notFound(exchange);
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeInt(stored.length);
        out.write(stored);
        Http.send(exchange, 200, "application/octet-stream", body.toByteArray());
    }

    private void save(HttpExchange exchange, Map<String, String> q) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Http.body(exchange)));
        byte status;
        try {
            int length = in.readInt();
            byte[] compressed = new byte[length];
            in.readFully(compressed);
            workspaces.put(workspaceKey(q), compressed);
            status = 0;
        } catch (IOException | RuntimeException e) {
            status = 4;
        }
        Http.send(exchange, 200, "application/octet-stream", new byte[]{status});
    }

    private void info(HttpExchange exchange, Map<String, String> q) throws IOException {
        String text = "version:" + PROTOCOL_VERSION + "\n"
                + "group:" + q.get("group") + "\n"
                + "sessions:" + sessions.size() + "\n"
                + "instruments:" + market.all().size() + "\n"
                + "time:" + System.currentTimeMillis() + "\n";
        Http.send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ commands

    /**
     * The command bytes of the raw xcmd text, through the app's own codec (unnamed.StringCodec.decode, the inverse
     * of what SwsApiClient.encodeOutQueue uses), looked up at run time so that this server builds whether or not
     * that class is in the build yet.
     */
    static byte[] decodeCommand(String raw) throws IOException {
        try {
            Class<?> codec = Class.forName("unnamed.StringCodec");
            Method decode = codec.getMethod("decode", String.class);
            return (byte[]) decode.invoke(null, raw);
        } catch (ClassNotFoundException e) {
            throw new IOException("unnamed.StringCodec is not in the build: commands cannot be read", e);
        } catch (ReflectiveOperationException e) {
            throw new IOException("unnamed.StringCodec.decode failed for " + raw, e);
        }
    }

    private void execute(Session s, String rawCommand) {
        try {
            execute(s, decodeCommand(rawCommand));
        } catch (IOException e) {
            s.send(connectionEvent((byte) -1, e.getMessage()));
        }
    }

    /** Runs every message of the command bytes, in order. */
    void execute(Session s, byte[] commands) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(commands));
        long now = System.currentTimeMillis();
        try {
            while (true) {
                int code = in.read();
                if (code < 0) {
                    break;
                }
                switch (code) {
                    case 1: {   // price: PriceRequest
                        int id = in.readInt();
                        boolean monitor = in.readByte() != 0;
                        String symbol = in.readUTF();
                        String market = in.readUTF();
                        in.readByte();
                        price(s, id, monitor, symbol, market, now);
                        break;
                    }
                    case 2: {   // chart monitor: ChannelRecord
                        int id = in.readInt();
                        boolean monitor = in.readByte() != 0;
                        String symbol = in.readUTF();
                        String market = in.readUTF();
                        int timeScale = in.readShort();
                        int points = in.readShort();
                        long end = now;
                        if (!monitor) {     // snapshot (ChartSnapshotRequest): points skipped, end time (s)
                            in.readInt();
                            int endTime = in.readInt();
                            if (endTime > 0) {
                                end = Math.min(now, endTime * 1000L);
                            }
                        }
                        chart(s, id, monitor, symbol, market, timeScale, points, end);
                        break;
                    }
                    case 3: {   // headlines of a symbol: CodedSymbol
                        int id = in.readInt();
                        boolean monitor = in.readByte() != 0;
                        String symbol = in.readUTF();
                        String suffix = in.readUTF();
                        int count = in.readShort();
                        headlines(s, id, monitor, symbol, suffix, count, now);
                        break;
                    }
                    case 4: {   // story of a headline: SymbolInfoRequest
                        int id = in.readInt();
                        in.readByte();
                        String key = in.readUTF();
                        String source = in.readUTF();
                        s.send(story(id, key, source));
                        break;
                    }
                    case 5: {   // cancel: IntMessage
                        int id = in.readInt();
                        s.subscriptions.remove(id);
                        break;
                    }
                    case 10: {  // headline query: TradeSymbolMessage
                        int id = in.readInt();
                        String symbol = in.readUTF();
                        String market = in.readUTF();
                        String query = in.readUTF();
                        in.readShort();
                        int from = in.readInt();
                        int to = in.readInt();
                        in.readByte();
                        if (INSTRUMENT_SEARCH.equals(market)) {
                            instrumentSearch(s, id, symbol);
                            break;
                        }
                        if (ConfigServer.CALENDAR.equals(symbol + "|" + market)) {
                            calendarEvents(s, id, from, to, now);
                            break;
                        }
                        headlineQuery(s, id, symbol, market, query, from, to, now);
                        break;
                    }
                    case 37: {  // map object: BaseRequest
                        int id = in.readInt();
                        in.readByte();
                        MapObject request = TableStreamCodec.readTable(in);
                        MapObject answer = alerts.handle(request, s.user, s.id, id, (rid, m) -> s.send(mapObject(rid, m)));
                        if (answer != null) {
                            s.send(mapObject(id, answer));
                        }
                        break;
                    }
                    case 38: {  // keep-alive: SerializedIntMessage
                        in.readInt();
                        in.readUTF();
                        s.lastSeen = now;
                        break;
                    }
                    case 43: {  // historical chart: StringPacket + criteria
                        int id = in.readInt();
                        String provider = in.readUTF();
                        int criteriaType = in.readByte();
                        String symbol = in.readUTF();
                        int timeScale = in.readInt();
                        int points = in.readShort();
                        long end = now;
                        if (criteriaType == 1) {
                            int fromTime = in.readInt();
                            boolean inclusive = in.readBoolean();
                            boolean future = in.readBoolean();
                            if (!future && fromTime > 0) {
                                end = fromTime * 1000L + (inclusive ? 1 : 0);
                            }
                        }
                        historicalChart(s, id, provider, symbol, timeScale, points, Math.min(end, now));
                        break;
                    }
                    case 0: {   // disconnect: IntBytePacket
                        in.readInt();
                        in.readByte();
                        s.closed = true;
                        sessions.remove(s.id);
                        break;
                    }
                    default:
                        // an unknown message has an unknown length: the rest of the command cannot be read
                        s.send(connectionEvent((byte) -2, "Unsupported request code " + code));
                        return;
                }
            }
        } catch (EOFException e) {
            s.send(connectionEvent((byte) -3, "Truncated command"));
        } catch (IOException e) {
            s.send(connectionEvent((byte) -3, "Unreadable command: " + e.getMessage()));
        }
    }

    /** The instrument the client names: "SYMBOL"+"MARKET", or the reverse ("SOURCE|SYMBOL" split by the client). */
    private Market.Instrument find(String a, String b) {
        Market.Instrument i = market.find(a, b);
        if (i == null) {
            i = market.find(b, a);
        }
        if (i == null && b != null && !b.isEmpty()) {
            i = market.find(b, "");
        }
        if (i == null) {    // a trading provider's instrument (its market is the provider): by its symbol
            i = market.find(a, "");
        }
        return i;
    }

    private void price(Session s, int id, boolean monitor, String symbol, String mkt, long now) {
        Market.Instrument i = find(symbol, mkt);
        if (i == null) {
            s.send(requestStatus(id, STATUS_UNKNOWN_SYMBOL));
            return;
        }
        Map<Short, String> quote = market.quote(i, now);
        s.send(priceFields(id, quote));
        if (monitor) {
            Subscription sub = new Subscription(id, (byte) 1, i, 0);
            sub.lastSent = quote;
            s.subscriptions.put(id, sub);
        }
    }

    /** Bar length of a time scale: the client's scales are in seconds (ChartDataRequest); 0 and below mean one minute. */
    static long barMillis(int timeScale) {
        return timeScale > 0 ? timeScale * 1000L : 60_000L;
    }

    private void chart(Session s, int id, boolean monitor, String symbol, String mkt, int timeScale, int points,
                       long now) {
        Market.Instrument i = find(symbol, mkt);
        if (i == null) {
            s.send(requestStatus(id, STATUS_UNKNOWN_SYMBOL));
            return;
        }
        long bar = barMillis(timeScale);
        List<double[]> bars = market.bars(i, bar, Math.max(1, Math.min(points, 2000)), now);
        s.send(series((byte) 4, id, bars, i.decimals));
        if (monitor) {
            s.subscriptions.put(id, new Subscription(id, (byte) 2, i, bar));
        }
    }

    private void historicalChart(Session s, int id, String provider, String symbol, int timeScale, int points,
                                 long end) {
        String[] parts = symbol.split("\\|");
        Market.Instrument i = parts.length > 1 ? find(parts[0], parts[parts.length - 1]) : find(symbol, provider);
        if (i == null) {
            s.send(requestStatus(id, STATUS_UNKNOWN_SYMBOL));
            return;
        }
        List<double[]> bars = market.bars(i, barMillis(timeScale), Math.max(1, Math.min(points, 2000)), end);
        s.send(series((byte) 44, id, bars, i.decimals));
    }

    /** The markets that a served news provider is named after (ConfigServer's Local|FX). */
    static final List<String> NEWS_PROVIDER_MARKETS = List.of("FX");

    /**
     * What a headline request asks about. The app sends either an instrument ("SYMBOL", "MARKET"), or, for the
     * analyses (FeedRequestManager), its JSON payload ({"rt":..,"tf":..,"ticker"/"ric"/"isin":..,"count":..,
     * "start_time":..,"end_time":..}) joined to a display name by '|', which the client splits into the two fields.
     */
    static final class HeadlineQuery {
        final List<Market.Instrument> about = new ArrayList<>();
        Market.Instrument single;
        int count = 10;
        long from;
        long to;
        int timeframe;
        String source = "Local";
        /** The analyses request type ("rt": 2 monitor, 4 snapshot), -1 for a news request; the analyses partner. */
        int rt = -1;
        String partner;
    }

    private HeadlineQuery headlineQuery(String symbol, String other) {
        HeadlineQuery q = new HeadlineQuery();
        String payload = symbol == null ? "" : symbol.trim();
        if (payload.startsWith("{")) {
            try {
                JsonObject json = JsonParser.parseString(payload).getAsJsonObject();
                for (String key : new String[]{"ticker", "ric", "isin"}) {
                    if (json.has(key) && q.single == null) {
                        String code = json.get(key).getAsString();
                        q.single = find(code, "");
                        if (q.single == null) {
                            q.about.addAll(market.search(code));
                        }
                    }
                }
                if (json.has("count")) {
                    q.count = json.get("count").getAsInt();
                }
                if (json.has("tf")) {
                    q.timeframe = json.get("tf").getAsInt();
                }
                q.rt = json.has("rt") ? json.get("rt").getAsInt() : -1;
                q.partner = json.has("partner") ? json.get("partner").getAsString() : null;
                q.from = json.has("start_time") ? millis(json.get("start_time").getAsLong()) : 0;
                q.to = json.has("end_time") ? millis(json.get("end_time").getAsLong()) : 0;
                if (q.rt >= 0) {     // the analyses requests' times are in ms (RequestManager.registerRequest)
                    q.from = json.has("start_time") ? json.get("start_time").getAsLong() : 0;
                    q.to = json.has("end_time") ? json.get("end_time").getAsLong() : 0;
                }
            } catch (RuntimeException unreadable) {
                // not a payload after all: every instrument
            }
            if (other != null && !other.isEmpty()) {
                q.source = other;
            }
        } else {
            q.single = find(symbol, other);
            if (q.single == null) {
                // a news provider ("NAME|MARKET", its id as the client splits it): its headlines come under its id,
                // about the instruments of the market it names; another name (e.g. NEWS) tells of the markets that
                // have no provider of their own, so that no two providers tell the same headline
                q.source = other == null || other.isEmpty() ? symbol : symbol + "|" + other;
                for (Market.Instrument i : market.all()) {
                    if (i.market.equalsIgnoreCase(other)) {
                        q.about.add(i);
                    }
                }
                if (q.about.isEmpty()) {
                    for (Market.Instrument i : market.all()) {
                        if (!NEWS_PROVIDER_MARKETS.contains(i.market)) {
                            q.about.add(i);
                        }
                    }
                }
                // a provider's news about one instrument ("NAME#SYMBOL", NewsListLoader.buildSourceKeys): that one
                int hash = symbol.indexOf('#');
                if (hash > 0) {
                    q.single = find(symbol.substring(hash + 1), "");
                }
            }
        }
        if (q.single != null) {
            q.about.clear();
            q.about.add(q.single);
        } else if (q.about.isEmpty()) {
            q.about.addAll(market.all());
        }
        return q;
    }

    /** Seconds or milliseconds to milliseconds. */
    static long millis(long time) {
        return time > 100_000_000_000L ? time : time * 1000L;
    }

    private void headlines(Session s, int id, boolean monitor, String symbol, String suffix, int count, long now) {
        if (ConfigServer.CALENDAR.equals(symbol + "|" + suffix)) {
            calendarMonitor(s, id, monitor, now);
            return;
        }
        HeadlineQuery q = headlineQuery(symbol, suffix);
        if (q.rt == RT_MONITOR_ANALYSES) {     // type 6, no status: a status ends the client's monitor
            s.send(records(id, analyses(q, 1, 0, now, now)));
            return;
        }
        int wanted = Math.max(1, Math.min(q.count > 0 ? q.count : count > 0 ? count : 10, 50));
        List<byte[]> records = new ArrayList<>();
        long hour = now - Math.floorMod(now, 3_600_000L);
        for (int k = 0; k < wanted; k++) {
            records.add(headlineRecord(q.about.get(k % q.about.size()), hour - k * 3_600_000L, q.source));
        }
        records.add(priceSheetRecord(q.about.get(0), now, q.source));
        s.send(records(id, records));
        s.send(requestStatus(id, STATUS_DONE));
        if (monitor) {
            Subscription sub = new Subscription(id, (byte) 3, q.about.get(0), 0);
            sub.lastHeadline = now;
            sub.source = q.source;
            s.subscriptions.put(id, sub);
        }
    }

    private void headlineQuery(Session s, int id, String symbol, String market, String query, int from, int to,
                               long now) {
        HeadlineQuery q = headlineQuery(symbol, market);
        if (q.rt == RT_SNAPSHOT_ANALYSES) {    // type 15 (snapshot): the client drops the request after it
            List<byte[]> found = analyses(q, 0, q.from, q.to > 0 ? Math.min(q.to, now) : now, now);
            s.send(message(15, out -> {
                out.writeInt(id);
                out.writeShort(found.size());
                for (byte[] r : found) {
                    out.write(r);
                }
            }));
            return;
        }
        // a news snapshot or search (NewsMonitor): the provider's hourly headlines between from and to (s; the
        // last day when not given), newest first, those whose text holds the query's when one is given (type 15)
        long end = Math.min(to > 0 ? to * 1000L : now, now);
        long start = Math.max(from > 0 ? from * 1000L : 0, end - 24 * 3_600_000L);
        String wanted = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<byte[]> found = new ArrayList<>();
        int k = 0;
        for (long at = end - Math.floorMod(end, 3_600_000L); at >= start && found.size() < 50; at -= 3_600_000L) {
            Market.Instrument i = q.about.get(k++ % q.about.size());
            if (headlineText(i, at).toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(headlineRecord(i, at, q.source));
            }
        }
        if (priceSheetText(q.about.get(0), end).toLowerCase(Locale.ROOT).contains(wanted)) {
            found.add(priceSheetRecord(q.about.get(0), end, q.source));
        }
        s.send(message(15, out -> {
            out.writeInt(id);
            out.writeShort(found.size());
            for (byte[] r : found) {
                out.write(r);
            }
        }));
    }

    /** The search type the app's instrument search (InstrumentsDirectoryHandler) sends after the '|'. */
    static final String INSTRUMENT_SEARCH = "instrumentsdirectory";

    /**
     * The instrument search: the query is the app's InstrumentSearchRequest JSON ({"count":page size,"index":first,
     * "req_type","directory","search":text,"markets"?,"providers"?}); the answer is one record per Market instrument
     * whose symbol or name holds the text (in the given markets, if any), its name field the instrument as JSON
     * (symbol, market, name, precision), which InstrumentsDirectoryHandler.buildInstrument reads.
     */
    private void instrumentSearch(Session s, int id, String payload) {
        List<byte[]> records = new ArrayList<>();
        try {
            JsonObject json = JsonParser.parseString(payload).getAsJsonObject();
            String text = json.has("search") ? json.get("search").getAsString().trim() : "";
            int index = json.has("index") ? json.get("index").getAsInt() : 0;
            int count = json.has("count") && json.get("count").getAsInt() > 0 ? json.get("count").getAsInt() : 20;
            List<String> markets = new ArrayList<>();
            if (json.has("markets")) {
                json.getAsJsonArray("markets").forEach(m -> markets.add(m.getAsString()));
            }
            List<Market.Instrument> found = new ArrayList<>();
            for (Market.Instrument i : market.search(text)) {
                if (markets.isEmpty() || markets.contains(i.market)) {
                    found.add(i);
                }
            }
            for (int k = index; k < found.size() && records.size() < count; k++) {
                Market.Instrument i = found.get(k);
                JsonObject item = new JsonObject();
                item.addProperty("symbol", i.symbol);
                item.addProperty("market", i.market);
                item.addProperty("name", i.name);
                item.addProperty("precision", i.decimals);
                records.add(searchRecord(k + 1, item.toString()));
            }
        } catch (RuntimeException unreadable) {
            s.send(requestStatus(id, STATUS_UNKNOWN_SYMBOL));
            return;
        }
        s.send(message(15, out -> {     // snapshot response (ItemArrayMessage): request id, record count, records
            out.writeInt(id);
            out.writeShort(records.size());
            for (byte[] r : records) {
                out.write(r);
            }
        }));
        s.send(requestStatus(id, STATUS_DONE));
    }

    /** One record in the headline record layout (HeadlineReader.readRecord) whose name holds the given text. */
    private static byte[] searchRecord(int number, String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(true);
            out.writeInt(number);
            out.writeUTF("");
            out.writeUTF(name);
            out.writeByte(0);
            out.writeUTF("");
            out.writeByte(0);                       // countries
            out.writeByte(0);                       // instruments
            out.writeByte(0);                       // attachments
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ ticks

    private void tick() {
        long now = System.currentTimeMillis();
        alerts.check(market, now);
        for (Session s : sessions.values()) {
            if (now - s.lastSeen > SESSION_IDLE_MILLIS) {
                s.closed = true;
                sessions.remove(s.id);
                continue;
            }
            for (Subscription sub : s.subscriptions.values()) {
                try {
                    tick(s, sub, now);
                } catch (IOException | RuntimeException e) {
                    s.subscriptions.remove(sub.requestId);
                }
            }
        }
    }

    private void tick(Session s, Subscription sub, long now) throws IOException {
        switch (sub.code) {
            case 1: {
                Map<Short, String> quote = market.quote(sub.instrument, now);
                Map<Short, String> changed = new java.util.LinkedHashMap<>();
                for (Map.Entry<Short, String> e : quote.entrySet()) {
                    if (sub.lastSent == null || !e.getValue().equals(sub.lastSent.get(e.getKey()))) {
                        changed.put(e.getKey(), e.getValue());
                    }
                }
                sub.lastSent = quote;
                if (changed.size() > 1) {   // more than the time stamp
                    s.send(priceFields(sub.requestId, changed));
                }
                break;
            }
            case 2: {
                List<double[]> last = market.bars(sub.instrument, sub.barMillis, 1, now);
                s.send(chartUpdate(sub.requestId, last.get(0), now));
                break;
            }
            case 3: {
                if (now - sub.lastHeadline >= 30_000L) {
                    sub.lastHeadline = now;
                    s.send(recordUpdate(sub.requestId, ConfigServer.CALENDAR.equals(sub.source) ? currentCalendarRecord(now)
                            : headlineRecord(sub.instrument, now, sub.source)));
                }
                break;
            }
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ message writers

    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    static byte[] message(int type, Body body) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            body.write(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] connectionEvent(byte state, String text) {
        return message(16, out -> {
            out.writeByte(state);
            out.writeUTF(text == null ? "" : text);
        });
    }

    static byte[] requestStatus(int id, byte status) {
        return message(20, out -> {
            out.writeInt(id);
            out.writeByte(status);
        });
    }

    /** Type 2: request id, field count (unsigned short), then tag (short) and text per field. */
    static byte[] priceFields(int id, Map<Short, String> fields) {
        return message(2, out -> {
            out.writeInt(id);
            out.writeShort(fields.size());
            for (Map.Entry<Short, String> e : fields.entrySet()) {
                out.writeShort(e.getKey());
                out.writeUTF(e.getValue());
            }
        });
    }

    /** Series tags of the chart messages: 100 time (s), 101 open, 102 high, 103 low, 104 close, 105 volume. */
    static final short[] SERIES_TAGS = {100, 101, 102, 103, 104, 105};

    /**
     * Type 4 (chart) or 44 (historical chart): not wrapped, request id, point count, then the fields as the client's
     * readSeries reads them: a field count, and per field its tag, its decimals and the values as deltas of the
     * scaled value in the client's variable-length integers.
     */
    static byte[] series(byte type, int id, List<double[]> bars, int decimals) {
        return message(type, out -> {
            out.writeBoolean(false);
            out.writeInt(id);
            out.writeShort(bars.size());
            out.writeByte(SERIES_TAGS.length);
            for (int f = 0; f < SERIES_TAGS.length; f++) {
                out.writeShort(SERIES_TAGS[f]);
                int precision = f == 0 || f == 5 ? 0 : decimals;
                out.writeByte(precision);
                double scale = Math.pow(10, precision);
                long previous = 0;
                for (double[] bar : bars) {
                    long v = Math.round(bar[f] * scale);
                    writeVarLong(out, v - previous);
                    previous = v;
                }
            }
        });
    }

    /** Type 18: request id, real time stamp (s), entry count, then tag byte + double per entry. */
    static byte[] chartUpdate(int id, double[] bar, long now) {
        return message(18, out -> {
            out.writeInt(id);
            out.writeInt((int) (now / 1000));
            out.writeByte(SERIES_TAGS.length);
            for (int f = 0; f < SERIES_TAGS.length; f++) {
                out.writeByte(SERIES_TAGS[f]);
                out.writeDouble(bar[f]);
            }
        });
    }

    /**
     * The client's variable-length integer (unnamed.VarIntCodec reads it): -119..119 in the header byte itself;
     * otherwise the header gives sign and byte count and the little-endian magnitude is offset by 119.
     */
    static void writeVarLong(DataOutputStream out, long value) throws IOException {
        if (value >= -119 && value <= 119) {
            out.writeByte((int) value);
            return;
        }
        boolean negative = value < 0;
        long magnitude = negative ? -value - 119 : value - 119;
        int count = 1;
        while (count < 8 && (magnitude >>> (8 * count)) != 0) {
            count++;
        }
        out.writeByte(negative ? -119 - count : 119 + count);
        for (int b = 0; b < count; b++) {
            out.writeByte((int) (magnitude >>> (8 * b)) & 0xFF);
        }
    }

    /**
     * What follows a headline's story id after '@': its info block (SymbolDescriptor, CeltickListItemData) naming the
     * publisher (Inf.PBL), the news provider's description in the user's configuration.
     */
    private static String publisher(String source) {
        return "@{\"Inf\":{\"PBL\":\"" + ("Local|FX".equals(source) ? "Local forex news" : "Local news") + "\"}}";
    }

    private int headlineId(String key) {
        return headlineIdsByKey.computeIfAbsent(key, k -> headlineIds.getAndIncrement());
    }

    /** One headline record as the client's HeadlineReader.readRecord reads it. */
    private byte[] headlineRecord(Market.Instrument i, long at, String source) {
        long dayStart = at - Math.floorMod(at, Market.DAY);
        double open = i.mid(dayStart);
        double now = i.mid(at);
        double change = open == 0 ? 0 : (now - open) / open * 100;
        String text = headlineText(i, at);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        int headlineId = headlineId(source + "|" + i.symbol + "|" + at);
        stories.put(headlineId, storyText(i, text, at, open, now));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(true);                 // active
            out.writeInt((int) (at / 1000L));       // count: the time in s (ServerInfoAdapter.getTimeStamp)
            out.writeUTF(headlineId + publisher(source)); // symbol: the story id (its url, sent back for the story)
            out.writeUTF(text);                     // name: the headline text
            out.writeByte(change >= 0 ? 1 : 2);     // side: up or down
            out.writeUTF(source == null ? "Local" : source); // status: the source
            out.writeByte(0);                       // countries
            out.writeByte(1);                       // instruments
            out.writeUTF(i.symbol);
            out.writeUTF("");
            out.writeUTF("");
            out.writeUTF(i.market);
            out.writeByte(0);                       // tags
            out.writeByte(0);                       // attachments
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ attachments

    /** Where the attachments lie under the streaming site: the sheet's file name is the URL's last segment. */
    static final String ATTACHMENTS = "/attachments/";

    /** The day's (UTC) price sheet headline of an instrument: "NAME prices of yyyy-MM-dd". */
    private static String priceSheetText(Market.Instrument i, long at) {
        return i.name + " prices of " + day(at);
    }

    private static String day(long at) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        return day.format(new Date(at));
    }

    /**
     * The headline of the day's price sheet, published at each full hour, a second before that hour's headline: no
     * story (not active), one attachment (type 0, a URL), the sheet SYMBOL-yyyy-MM-dd.csv under the site's attachments.
     */
    private byte[] priceSheetRecord(Market.Instrument i, long now, String source) {
        long hourStart = now - Math.floorMod(now, 3_600_000L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(false);                // no story: the attachment is the content
            out.writeInt((int) (hourStart / 1000L) - 1);
            out.writeUTF(headlineId("sheet|" + source + "|" + i.symbol + "|" + hourStart) + publisher(source));
            out.writeUTF(priceSheetText(i, now));
            out.writeByte(0);
            out.writeUTF(source == null ? "Local" : source);
            out.writeByte(0);                       // countries
            out.writeByte(1);                       // instruments
            out.writeUTF(i.symbol);
            out.writeUTF("");
            out.writeUTF("");
            out.writeUTF(i.market);
            out.writeByte(0);                       // tags
            out.writeByte(1);                       // attachments: one URL
            out.writeByte(0);
            out.writeUTF(site + ATTACHMENTS + i.symbol + "-" + day(now) + ".csv");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** A price sheet (SYMBOL-yyyy-MM-dd.csv): the instrument's hourly bars of that day (UTC) up to now, as CSV. */
    private void attachment(HttpExchange exchange, String name) throws IOException {
        int dash = name.indexOf('-');
        Market.Instrument i = dash > 0 && name.endsWith(".csv") ? find(name.substring(0, dash), "") : null;
        long dayStart;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            dayStart = i == null ? -1 : day.parse(name.substring(dash + 1, name.length() - 4)).getTime();
        } catch (java.text.ParseException e) {
            dayStart = -1;
        }
        long now = System.currentTimeMillis();
        if (dayStart < 0 || dayStart > now) {
            Http.notFound(exchange);
            return;
        }
        long end = Math.min(now, dayStart + Market.DAY - 1);
        int hours = (int) ((end - dayStart) / 3_600_000L) + 1;
        StringBuilder csv = new StringBuilder("time,open,high,low,close\n");
        for (double[] bar : market.bars(i, 3_600_000L, hours, end)) {
            csv.append(String.format(Locale.US, "%d,%s,%s,%s,%s%n", (long) bar[0], i.format(bar[1]), i.format(bar[2]),
                    i.format(bar[3]), i.format(bar[4])));
        }
        Http.send(exchange, 200, "text/csv; charset=utf-8", csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The headline told at a time: the instrument's change since the day's open. */
    private static String headlineText(Market.Instrument i, long at) {
        double open = i.mid(at - Math.floorMod(at, Market.DAY));
        double now = i.mid(at);
        double change = open == 0 ? 0 : (now - open) / open * 100;
        return String.format(Locale.US, "%s %s %.2f%% to %s", i.name, change >= 0 ? "rises" : "falls",
                Math.abs(change), i.format(now));
    }

    /** Type 6: not wrapped, request id, record count, records. */
    static byte[] records(int id, List<byte[]> records) {
        return message(6, out -> {
            out.writeBoolean(false);
            out.writeInt(id);
            out.writeShort(records.size());
            for (byte[] r : records) {
                out.write(r);
            }
        });
    }

    /** Type 19: request id, one record. */
    static byte[] recordUpdate(int id, byte[] record) {
        return message(19, out -> {
            out.writeInt(id);
            out.write(record);
        });
    }

    /** Type 34: not wrapped, request id, the map object in the app's own table format. */
    static byte[] mapObject(int id, MapObject table) {
        return message(34, out -> {
            out.writeBoolean(false);
            out.writeInt(id);
            TableStreamCodec.writeTable(out, table);
        });
    }

    // ------------------------------------------------------------------ stories

    /** zlib header of the one stream all wrapped bodies of an answer form (the client inflates them in turn). */
    private static final byte[] ZLIB_HEADER = {0x78, 0x01};

    /**
     * Writes one queued message. A story (type 8) carries its body as a stored deflate block: the first one of an
     * answer is preceded by the zlib header, as the client's ExtendedDataInputStream opens one inflater for each
     * answer and reads every wrapped body of it on. Returns whether the answer's zlib stream has started.
     */
    static boolean writeMessage(OutputStream out, byte[] message, boolean wrapped) throws IOException {
        if (message.length == 0 || message[0] != 8) {
            out.write(message);
            return wrapped;
        }
        out.write(message, 0, 1);
        if (!wrapped) {
            out.write(ZLIB_HEADER);
        }
        out.write(message, 1, message.length - 1);
        return true;
    }

    /** The story text told under a headline: the instrument's day so far, from the same clock prices. */
    private static String storyText(Market.Instrument i, String headline, long at, double open, double now) {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        return String.format(Locale.US, "%s. %s (%s) opened the day at %s and traded at %s at %s UTC.", headline,
                i.name, i.symbol, i.format(open), i.format(now), time.format(new Date(at)));
    }

    /**
     * Type 8 (HeadlineReader.readNamedList): inside the zlib-wrapped body the request id, the story text (int
     * length + UTF-8 bytes) and no attachments; the body is one non-final stored deflate block.
     */
    private byte[] story(int id, String key, String source) {
        String text = key.startsWith("{") ? analysisStory(key) : null;
        if (text == null && key.startsWith("{")) {
            text = calendarStory(key, System.currentTimeMillis());
        }
        for (String part : text != null ? new String[0] : key.split("\\|")) {
            try {
                text = stories.get(Integer.parseInt(part.split("@")[0].trim()));    // the id before its info block
            } catch (NumberFormatException notAnId) {
                // the key's other parts (source, market)
            }
            if (text != null) {
                break;
            }
        }
        if (text == null) {
            text = "No story is stored under " + key + ".";
        }
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream plain = new DataOutputStream(body);
        try {
            plain.writeInt(id);
            plain.writeInt(utf8.length);
            plain.write(utf8);
            plain.writeByte(0);                     // attachments
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] data = body.toByteArray();
        return message(8, out -> {
            out.writeByte(0);                       // stored block, not the last
            out.writeByte(data.length & 0xFF);
            out.writeByte(data.length >>> 8);
            out.writeByte(~data.length & 0xFF);
            out.writeByte((~data.length >>> 8) & 0xFF);
            out.write(data);
        });
    }

    // ------------------------------------------------------------------ calendar

    /** The kinds of economic event the calendar lists: headline, importance letter, country, currency, base. */
    private static final String[][] CALENDAR_EVENTS = {
            {"Nonfarm Payrolls", "H", "US", "USD", "180"},
            {"ECB Interest Rate Decision", "H", "EU", "EUR", "4"},
            {"CPI y/y", "M", "GB", "GBP", "3"},
            {"Retail Sales m/m", "M", "US", "USD", "0.4"},
            {"Tankan Manufacturing Index", "L", "JP", "JPY", "12"},
            {"Ifo Business Climate", "M", "DE", "EUR", "88"},
    };

    /**
     * The calendar's events between from and to (s): three a day at 08:30, 12:30 and 14:00 UTC, their figures
     * drawn from the event time (actual only once the time has passed), at most 200. Type 15 (snapshot: request
     * id, record count, records), each record's name the event JSON that Event.parseJson reads (f1 headline,
     * f3 importance, f4 country, f5 currency, f6 previous, f7 actual, f8 consensus, f12 time in s), its story id
     * (symbol) "cal-" + time, its count the time in s.
     */
    private void calendarEvents(Session s, int id, int from, int to, long now) {
        long start = (from > 0 ? from * 1000L : now - 7 * Market.DAY);
        long end = to > 0 ? to * 1000L : now + 7 * Market.DAY;
        List<byte[]> records = new ArrayList<>();
        for (long at : calendarTimes(start, end)) {
            if (records.size() < 200) {
                records.add(calendarRecord(calendarEvent(calendarKind(at), at, now).toString(), at));
            }
        }
        s.send(message(15, out -> {
            out.writeInt(id);
            out.writeShort(records.size());
            for (byte[] r : records) {
                out.write(r);
            }
        }));
    }

    /** The times of the calendar's events from start (included) to end (excluded): 08:30, 12:30 and 14:00 UTC. */
    private static List<Long> calendarTimes(long start, long end) {
        List<Long> times = new ArrayList<>();
        int[] minutes = {8 * 60 + 30, 12 * 60 + 30, 14 * 60};
        for (long day = start - Math.floorMod(start, Market.DAY); day < end; day += Market.DAY) {
            for (int m : minutes) {
                long at = day + m * 60_000L;
                if (at >= start && at < end) {
                    times.add(at);
                }
            }
        }
        return times;
    }

    /**
     * The calendar's subscription (CalendarManager.requestSync monitors its source): today's (UTC) events, each a
     * record as in the week's answer (type 6, which the client keeps for the updates), then every 30 s the day's
     * current event pushed as an update (type 19, tick), the subscription left open (no status).
     */
    private void calendarMonitor(Session s, int id, boolean monitor, long now) {
        long day = now - Math.floorMod(now, Market.DAY);
        List<byte[]> records = new ArrayList<>();
        for (long at : calendarTimes(day, day + Market.DAY)) {
            records.add(calendarRecord(calendarEvent(calendarKind(at), at, now).toString(), at));
        }
        s.send(records(id, records));
        if (monitor) {
            Subscription sub = new Subscription(id, (byte) 3, null, 0);
            sub.lastHeadline = now;
            sub.source = ConfigServer.CALENDAR;
            s.subscriptions.put(id, sub);
        }
    }

    /** The day's (UTC) current event: the last one released (with its actual figure), or the first before any is. */
    private static byte[] currentCalendarRecord(long now) {
        long day = now - Math.floorMod(now, Market.DAY);
        List<Long> released = calendarTimes(day, now + 1);
        long at = released.isEmpty() ? calendarTimes(day, day + Market.DAY).get(0) : released.get(released.size() - 1);
        return calendarRecord(calendarEvent(calendarKind(at), at, now).toString(), at);
    }

    /** The kind of the event at a time: by its day and its hour, so that a day's three events differ. */
    private static String[] calendarKind(long at) {
        long hour = Math.floorMod(at, Market.DAY) / 3_600_000L;
        return CALENDAR_EVENTS[(int) Math.floorMod(Math.floorDiv(at, Market.DAY) * 5 + hour / 2, (long) CALENDAR_EVENTS.length)];
    }

    /** An event of a kind at a time, as Event.parseJson reads it; its figures drawn from the time. */
    private static JsonObject calendarEvent(String[] kind, long at, long now) {
        double base = Double.parseDouble(kind[4]);
        double swing = base * 0.1 * Math.sin(at / 3_600_000d);
        JsonObject event = new JsonObject();
        event.addProperty("f1", kind[0]);
        event.addProperty("f3", kind[1]);
        event.addProperty("f4", kind[2]);
        event.addProperty("f5", kind[3]);
        event.addProperty("f6", Math.round((base + swing / 2) * 100) / 100d);
        if (at <= now) {
            event.addProperty("f7", Math.round((base + swing) * 100) / 100d);
        }
        event.addProperty("f8", Math.round((base + swing / 3) * 100) / 100d);
        event.addProperty("f12", at / 1000L);
        return event;
    }

    /**
     * The story of a calendar event (CalendarManager.requestStoryHistory: {"History":true,"StoryId":"cal-" + time}):
     * what EventFeedParser reads, f2 the story text and f11 the history, the same release every four weeks back to
     * the event itself (oldest first); null for another key.
     */
    private static String calendarStory(String key, long now) {
        try {
            JsonObject json = JsonParser.parseString(key.substring(0, key.lastIndexOf('}') + 1)).getAsJsonObject();
            String storyId = json.has("StoryId") ? json.get("StoryId").getAsString() : "";
            if (!storyId.startsWith("cal-")) {
                return null;
            }
            long at = Long.parseLong(storyId.substring(4)) * 1000L;
            String[] kind = calendarKind(at);
            JsonArray history = new JsonArray();
            for (int k = 5; k >= 0; k--) {
                history.add(calendarEvent(kind, at - k * 28 * Market.DAY, now));
            }
            JsonObject event = calendarEvent(kind, at, now);
            JsonObject story = new JsonObject();
            story.addProperty("f2", String.format(Locale.US, "%s (%s, %s): previous %s, consensus %s, actual %s.",
                    kind[0], kind[2], kind[3], event.get("f6"), event.get("f8"),
                    event.has("f7") ? event.get("f7").toString() : "not yet released"));
            story.add("f11", history);
            return story.toString();
        } catch (RuntimeException unreadable) {
            return null;
        }
    }

    /** One calendar record as HeadlineReader.readRecord reads it. */
    private static byte[] calendarRecord(String json, long at) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(true);                 // active
            out.writeInt((int) (at / 1000L));       // count: the time in s
            out.writeUTF("cal-" + at / 1000L);      // symbol: the story id
            out.writeUTF(json);                     // name: the event
            out.writeByte(0);                       // side
            out.writeUTF(ConfigServer.CALENDAR);    // status: the source
            out.writeByte(0);                       // countries
            out.writeByte(0);                       // instruments
            out.writeByte(0);                       // attachments
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ analyses

    /** The analyses request types (the app's NftaRequest.Type codes) this server answers. */
    static final int RT_MONITOR_ANALYSES = 2;
    static final int RT_SNAPSHOT_ANALYSES = 4;
    static final int RT_GET_ANALYSIS = 6;
    static final int RT_GET_ANALYSIS_STORY = 7;
    /** Bar length of each analysis timeframe (NDChartAnalysisTimeFrame: hourly, intraday, short, medium term). */
    static final long[] ANALYSIS_BAR_MILLIS = {3_600_000L, 4 * 3_600_000L, Market.DAY, 7 * Market.DAY};

    private final AtomicInteger analysisIds = new AtomicInteger(1);
    /** The id of each analysis made (instrument key|timeframe|bar end), so it keeps its id when asked again. */
    private final Map<String, Integer> analysisKeys = new ConcurrentHashMap<>();
    /** The headline JSON and the story text of each analysis, by analysis id (what a story request asks for). */
    private final Map<Integer, String> analysisHeadlines = new ConcurrentHashMap<>();
    private final Map<Integer, String> analysisStories = new ConcurrentHashMap<>();

    /**
     * Analysis records of the query's instruments for its timeframe, newest first, at most count, made at the ends
     * of the timeframe's completed bars between from and to (from 0: no limit) from the previous bar's classic
     * pivot levels; perInstrument: how many bars back each instrument goes (0: until count is reached).
     */
    private List<byte[]> analyses(HeadlineQuery q, int perInstrument, long from, long to, long now) {
        int tf = Math.max(0, Math.min(q.timeframe, ANALYSIS_BAR_MILLIS.length - 1));
        long bar = ANALYSIS_BAR_MILLIS[tf];
        List<byte[]> records = new ArrayList<>();
        int wanted = Math.max(1, Math.min(perInstrument > 0 ? perInstrument * q.about.size() : q.count, 100));
        long end = Math.min(to, now);
        for (long at = end - Math.floorMod(end, bar); at > from && records.size() < wanted; at -= bar) {
            for (Market.Instrument i : q.about) {
                if (records.size() < wanted) {
                    records.add(analysisRecord(i, tf, at, bar, q.partner, q.source));
                }
            }
        }
        return records;
    }

    /** One analysis in the headline record layout: name the headline JSON, symbol the story id JSON, count the time (s). */
    private byte[] analysisRecord(Market.Instrument i, int tf, long at, long bar, String partner, String provider) {
        double[] prev = i.bar(at - bar, at);     // open, high, low, close
        double high = prev[1];
        double low = prev[2];
        double last = prev[3];
        double pivot = (high + low + last) / 3;
        double range = Math.max(high - low, Math.pow(10, -i.decimals));
        double position = (last - pivot) / range;
        String trend = position > 0.25 ? "STRONG BULLISH" : position > 0 ? "BULLISH"
                : position < -0.25 ? "STRONG BEARISH" : position < 0 ? "BEARISH" : "NEUTRAL";
        boolean up = position >= 0;
        double r1 = 2 * pivot - low;
        double s1 = 2 * pivot - high;
        int aid = analysisKeys.computeIfAbsent(i.key() + "|" + tf + "|" + at, k -> analysisIds.getAndIncrement());
        String headline = String.format(Locale.US, "%s: %s while %s %s %s", i.name, up ? "the upside prevails"
                : "under pressure", up ? "above" : "below", i.format(up ? s1 : r1), up ? "(support)" : "(resistance)");
        JsonObject instrument = new JsonObject();
        instrument.addProperty("ric", i.symbol);
        instrument.addProperty("ticker", i.symbol);
        instrument.addProperty("mic", i.market);
        instrument.addProperty("symbol", i.symbol);
        instrument.addProperty("provider", i.market);
        instrument.addProperty("name", i.name);
        JsonObject chart = new JsonObject();
        chart.addProperty("res3", i.format(high + 2 * (pivot - low)));
        chart.addProperty("res2", i.format(pivot + range));
        chart.addProperty("res1", i.format(r1));
        chart.addProperty("pivot", i.format(pivot));
        chart.addProperty("last", i.format(last));
        chart.addProperty("sup1", i.format(s1));
        chart.addProperty("sup2", i.format(pivot - range));
        chart.addProperty("sup3", i.format(low - 2 * (high - pivot)));
        JsonObject json = new JsonObject();
        json.addProperty("partner", partner == null ? "" : partner);
        json.addProperty("headline", headline);
        json.addProperty("trend", trend);
        json.add("instrument", instrument);
        json.add("strategy1", strategy(up ? "Long positions above" : "Short positions below", i.format(up ? s1 : r1),
                i.format(up ? r1 : s1)));
        json.add("strategy2", strategy(up ? "Below, the downside toward" : "Above, the upside toward",
                i.format(up ? s1 : r1), i.format(up ? pivot - range : pivot + range)));
        json.add("chart", chart);
        json.addProperty("ts", at / 1000L);
        analysisHeadlines.put(aid, json.toString());
        analysisStories.put(aid, String.format(Locale.US, "%s. Last %s; pivot %s, resistance %s, support %s.",
                headline, i.format(last), i.format(pivot), i.format(r1), i.format(s1)));
        JsonObject storyId = new JsonObject();
        storyId.addProperty("rt", RT_GET_ANALYSIS);
        storyId.addProperty("tf", tf);
        storyId.addProperty("aid", aid);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(true);
            out.writeInt((int) (at / 1000L));
            out.writeUTF(storyId.toString());
            out.writeUTF(json.toString());
            out.writeByte(up ? 1 : 2);
            out.writeUTF(provider == null ? "" : provider);
            out.writeByte(0);                       // countries
            out.writeByte(0);                       // instruments (each with its tags)
            out.writeByte(0);                       // attachments
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static JsonObject strategy(String name, String value, String level) {
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("value", value);
        s.addProperty("level", level);
        return s;
    }

    /** A story request's analysis ({"rt":6|7,"tf":..,"aid":..}|provider): its headline JSON (6) or its story text (7). */
    private String analysisStory(String key) {
        try {
            JsonObject json = JsonParser.parseString(key.substring(0, key.lastIndexOf('}') + 1)).getAsJsonObject();
            int aid = json.has("aid") ? json.get("aid").getAsInt() : -1;
            int rt = json.has("rt") ? json.get("rt").getAsInt() : -1;
            return rt == RT_GET_ANALYSIS ? analysisHeadlines.get(aid) : rt == RT_GET_ANALYSIS_STORY ? analysisStories.get(aid) : null;
        } catch (RuntimeException unreadable) {
            return null;
        }
    }

    /**
     * The instrument resolver the app reaches through the site URL (SymbolResolver: ?group=G&amp;proxy=resolver URL
     * with ric, mic+ticker or isin): {"ric":{"matching":[..]},"micticker":{"exact":[..]}} with the Market instrument
     * as {symbol, provider, mic, isin, name, type, securityType}, as SymbolResolver.parseInstrument reads it.
     */
    private void resolve(HttpExchange exchange, String proxy) throws IOException {
        Map<String, String> p = Http.parse(proxy.indexOf('?') < 0 ? "" : proxy.substring(proxy.indexOf('?') + 1));
        Market.Instrument byRic = p.get("ric") == null ? null : find(p.get("ric"), "");
        Market.Instrument byTicker = p.get("ticker") == null ? null : find(p.get("ticker"), p.get("mic"));
        JsonObject answer = new JsonObject();
        answer.add("ric", resolved("matching", byRic));
        answer.add("micticker", resolved("exact", byTicker));
        Http.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject resolved(String name, Market.Instrument i) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        if (i != null) {
            JsonObject item = new JsonObject();
            item.addProperty("symbol", i.symbol);
            item.addProperty("provider", i.market);
            item.addProperty("mic", i.market);
            item.addProperty("isin", "");
            item.addProperty("name", i.name);
            item.addProperty("type", 1);
            item.addProperty("securityType", 1);
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add(name, list);
        return o;
    }
}
