/*
 * Local replacement, for running the app on this machine: the MT4 trading server that the app's MT4 back-end
 * (com.veldefen.fxdd.mt4.FxddMT4TraderTradingAPI -> unnamed.Mt4TradingClient / TradingApiClient / LoginSession)
 * talks to over gRPC + TLS, with the project's own service classes (com.calravik.client_api.mt4.*ServiceGrpc) and
 * messages (client_api_mt4.proto). Written from those callers: the client logs on per connection (LoginService.Make),
 * then asks for the user info, the account state (and its stream), server settings, the contracts, open and pending
 * orders, and subscribes to order states, quotes and heartbeat pings. The calls that no code of the app makes
 * (CreateDemoAccount, GetContractInfo, SubscribeContractInfos, GetOrderState) keep the generated UNIMPLEMENTED answer.
 *
 * What it does, all computed when asked: trading accounts (login, password, balance in cents); a contract per
 * instrument of the local Market with its rate (bid/ask of the Market's price path, raw integers value * 10^digits);
 * market orders filled at the current ask (buy) or bid (sell); limit/stop orders kept pending and filled when the
 * rate reaches them; stop-loss/take-profit closing a position at their level when hit, and refused (INVALID_STOPS)
 * on the wrong side of the rate that would close it at once; closing (whole or part) at the current rate
 * with the profit booked to the balance; margin from the leverage; account states, order states, quotes and pings
 * pushed on the client's streams.
 *
 * The app reaches it through its own settings: the configuration (ConfigServer) lists the provider (brokersXml: the
 * back-end class and, Base64 in "info", the custom info whose "demo" element gives apiEndpointHost/Port and
 * useRouter="false"), and the back-end's certificate file FxddDemo.pem (looked up on the class path) is written with
 * this server's run-time certificate (LocalTls). The trading account: LOGIN / PASSWORD below.
 */
package stubs.server;

import com.calravik.client_api.mt4.AccountServiceGrpc;
import com.calravik.client_api.mt4.ChartServiceGrpc;
import com.calravik.client_api.mt4.ClientApiMt4;
import com.calravik.client_api.mt4.ClientApiMt4.Direction;
import com.calravik.client_api.mt4.ClientApiMt4.OrderState;
import com.calravik.client_api.mt4.ClientApiMt4.OrderStatus;
import com.calravik.client_api.mt4.ClientApiMt4.RejectReason;
import com.calravik.client_api.mt4.LoginServiceGrpc;
import com.calravik.client_api.mt4.OrderServiceGrpc;
import com.calravik.client_api.mt4.PriceServiceGrpc;
import com.google.protobuf.Empty;

import io.grpc.BindableService;
import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Grpc;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerStreamTracer;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.okhttp.SslSocketFactoryServerCredentials;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class Mt4TradingServer {

    static final String LOGIN = "70001";
    static final String PASSWORD = "demo";
    static final String PROVIDER_CLASS = "com.veldefen.fxdd.mt4.FxddMT4TraderTradingAPI";
    /** The back-end's provider name, as the app knows it (the account login page's hint names its login's form). */
    static final String PROVIDER_NAME = "FXDDMT4";
    static final String HOST = "localhost";
    static final int SCALE = 2;

    private static final Context.Key<String> CONNECTION = Context.key("mt4-connection");

    /** One trading account: its orders (open, pending and closed, by id) and the streams that follow it. */
    static final class Account {
        final String login;
        volatile String password;
        final String name;
        final int leverage = 100;
        long balance;
        final long created = System.currentTimeMillis();
        final long deposit;
        final Map<Long, ClientApiMt4.Order> orders = new java.util.LinkedHashMap<>();
        final Map<Long, OrderStatus> statuses = new ConcurrentHashMap<>();
        final List<StreamObserver<OrderState>> orderStreams = new CopyOnWriteArrayList<>();
        final List<StreamObserver<ClientApiMt4.AccountState>> stateStreams = new CopyOnWriteArrayList<>();

        Account(String login, String password, String name, long deposit) {
            this.login = login;
            this.password = password;
            this.name = name;
            this.deposit = deposit;
            this.balance = deposit;
        }
    }

    /** A quote stream of one connection for one contract, and when its subscribe came in (ARRIVAL). */
    private static final class QuoteStream {
        final String connection;
        final int contractId;
        final long arrival;
        final StreamObserver<ClientApiMt4.Quote> out;

        QuoteStream(String connection, int contractId, long arrival, StreamObserver<ClientApiMt4.Quote> out) {
            this.connection = connection;
            this.contractId = contractId;
            this.arrival = arrival;
            this.out = out;
        }
    }

    /**
     * The order in which calls came in, counted as each call's headers are read off its connection (the order the
     * client sent them); gRPC then runs the calls side by side, in any order.
     */
    private static final Context.Key<Long> ARRIVAL = Context.key("arrival");

    private final Market market;
    private final List<Market.Instrument> contracts;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final List<QuoteStream> quoteStreams = new CopyOnWriteArrayList<>();
    /** The arrival of the last unsubscribe of each connection and contract. */
    private final Map<String, Long> unsubscribed = new ConcurrentHashMap<>();
    private final AtomicLong arrivals = new AtomicLong();
    private final List<StreamObserver<ClientApiMt4.Ping>> pingStreams = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(100000);
    private final ScheduledExecutorService ticker;
    private final Server server;
    private long ticks;

    Mt4TradingServer(Market market) throws IOException {
        this.market = market;
        this.contracts = market.all();
        accounts.put(LOGIN, new Account(LOGIN, PASSWORD, "Demo Trader", 10_000_000L));
        ServerInterceptor perConnection = new ServerInterceptor() {
            @Override
            public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers,
                                                                ServerCallHandler<Q, R> next) {
                String peer = String.valueOf(call.getAttributes().get(Grpc.TRANSPORT_ATTR_REMOTE_ADDR));
                return Contexts.interceptCall(Context.current().withValue(CONNECTION, peer), call, headers, next);
            }
        };
        OkHttpServerBuilder builder = OkHttpServerBuilder.forPort(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                SslSocketFactoryServerCredentials.create(LocalTls.serverContext().getSocketFactory()));
        builder.addStreamTracerFactory(new ServerStreamTracer.Factory() {
            @Override
            public ServerStreamTracer newServerStreamTracer(String method, Metadata headers) {
                long arrival = arrivals.incrementAndGet();
                return new ServerStreamTracer() {
                    @Override
                    public Context filterContext(Context context) {
                        return context.withValue(ARRIVAL, arrival);
                    }
                };
            }
        });
        for (BindableService s : new BindableService[]{new Login(), new Accounts(), new Prices(), new Orders(), new Charts()}) {
            builder.addService(ServerInterceptors.intercept(s, perConnection));
        }
        server = builder.build().start();
        writeCertificate();
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "mt4-ticker");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(this::tick, 500, 500, TimeUnit.MILLISECONDS);
    }

    int port() {
        return server.getPort();
    }

    void stop() {
        ticker.shutdownNow();
        server.shutdownNow();
    }

    Account account(String login) {
        return accounts.get(login);
    }

    /** The custom info of the MT4 back-end (Base64): where its demo and live servers are. */
    private static String info(int port) {
        String info = "<info><demo apiEndpointHost=\"" + HOST + "\" apiEndpointPort=\"" + port + "\" useRouter=\"false\"/>"
                + "<live apiEndpointHost=\"" + HOST + "\" apiEndpointPort=\"" + port + "\" useRouter=\"false\"/></info>";
        return Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The provider's own document (Base64; ProviderConfigParser reads it): its account type, the one subtype that the
     * add-account wizard lists (set up in the app: no external address).
     */
    private static String properties(int env) {
        String doc = "<provider supported=\"true\"><subtype id=\"" + (env + 1) + "\" name=\"MT4 " + environment(env)
                + " (local)\" displayName=\"MT4 " + environment(env) + "\"/></provider>";
        return Base64.getEncoder().encodeToString(doc.getBytes(StandardCharsets.UTF_8));
    }

    private static String environment(int env) {
        return env == 0 ? "Demo" : "Live";
    }

    /** The configuration's tradingBrokers element: the MT4 back-end, demo and live, pointed at this server. */
    static String brokersXml(int port) {
        StringBuilder xml = new StringBuilder("  <tradingBrokers>\n");
        for (int env = 0; env <= 1; env++) {
            xml.append("    <tradingBroker environment=\"").append(env).append("\" cloudID=\"mt4local\"")
                    .append(" providerName=\"" + PROVIDER_NAME + "\" dataProvider=\"MT4\" displayName=\"MT4 ")
                    .append(environment(env)).append(" (local)\" class=\"").append(PROVIDER_CLASS)
                    .append("\" info=\"").append(info(port)).append("\" properties=\"").append(properties(env))
                    .append("\"/>\n");
        }
        return xml.append("  </tradingBrokers>\n").toString();
    }

    /**
     * The login server's trading account types (GetTradingAccountTypes, as TradingProviderManager.parseRemoteProviders
     * reads them): one object per provider of brokersXml, by its cloud id and environment, with the same names, limits
     * and documents.
     */
    static com.google.gson.JsonArray accountTypes(int port) {
        com.google.gson.JsonArray types = new com.google.gson.JsonArray();
        for (int env = 0; env <= 1; env++) {
            com.google.gson.JsonObject t = new com.google.gson.JsonObject();
            t.addProperty("cloudId", "mt4local");
            t.addProperty("tradingEnvironment", String.valueOf(env));
            t.addProperty("tradingProvider", PROVIDER_NAME);
            t.addProperty("maximumAccounts", "5");
            t.addProperty("displayName", "MT4 " + environment(env) + " (local)");
            t.addProperty("dataProvider", "MT4");
            t.addProperty("email", "");
            t.addProperty("url", "");
            t.addProperty("useSWSFeed", "false");
            t.addProperty("info", info(port));
            t.addProperty("tradingProperties", properties(env));
            types.add(t);
        }
        return types;
    }

    /** FxddDemo.pem at the class-path root (where the MT4 back-end looks for it): this server's certificate. */
    private static void writeCertificate() throws IOException {
        try {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                trusted.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
            }
            byte[] der = trusted.getCertificate("localservers").getEncoded();
            String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                    + "\n-----END CERTIFICATE-----\n";
            // the class-path folder that holds this class (stubs/server/Mt4TradingServer.class)
            File root = new File(Mt4TradingServer.class.getResource("Mt4TradingServer.class").toURI()).getParentFile()
                    .getParentFile().getParentFile();
            File pemFile = new File(root, "FxddDemo.pem");
            Files.write(pemFile.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
            pemFile.deleteOnExit();
        } catch (java.security.GeneralSecurityException | java.net.URISyntaxException e) {
            throw new IOException("Cannot write the trading server's certificate", e);
        }
    }

    // ---- rates and money ----

    private Market.Instrument contract(String symbol) {
        for (Market.Instrument i : contracts) {
            if (i.symbol.equals(symbol)) {
                return i;
            }
        }
        return null;
    }

    private int contractId(Market.Instrument i) {
        return contracts.indexOf(i) + 1;
    }

    private static boolean forex(Market.Instrument i) {
        return "FX".equals(i.market) && i.symbol.length() == 6;
    }

    private static double contractSize(Market.Instrument i) {
        return !forex(i) ? 1 : i.symbol.startsWith("XAU") ? 100 : 100000;
    }

    private static long raw(double price, int digits) {
        return Math.round(price * Math.pow(10, digits));
    }

    private static double price(long raw, int digits) {
        return raw / Math.pow(10, digits);
    }

    /** Profit in the account currency (USD) of an amount (lots * 100) from open to close. */
    private double profit(Market.Instrument i, Direction side, long amount, double open, double close, long now) {
        double value = (close - open) * (side == Direction.BUY ? 1 : -1) * amount / 100.0 * contractSize(i);
        if (forex(i) && i.symbol.startsWith("USD")) {
            value /= i.bid(now);
        }
        return value;
    }

    /** Margin in USD for an amount (lots * 100) of the contract at the leverage. */
    private double margin(Market.Instrument i, long amount, int leverage, long now) {
        double notional = amount / 100.0 * contractSize(i) * (forex(i) && i.symbol.startsWith("USD") ? 1 : i.ask(now));
        return notional / leverage;
    }

    private ClientApiMt4.AccountState state(Account a, long now) {
        double margin = 0;
        double profit = 0;
        synchronized (a) {
            for (ClientApiMt4.Order o : a.orders.values()) {
                if (a.statuses.get(o.getOrderId().getOrderId()) == OrderStatus.EXECUTED && o.getCloseTime() == 0) {
                    Market.Instrument i = contract(o.getContract().getSymbol());
                    double close = o.getDirection() == Direction.BUY ? i.bid(now) : i.ask(now);
                    profit += profit(i, o.getDirection(), o.getAmount(), price(o.getOpenRate(), i.decimals), close, now);
                    margin += margin(i, o.getAmount(), a.leverage, now);
                }
            }
            return ClientApiMt4.AccountState.newBuilder().setCurrencyCode("USD").setAmountScale(SCALE)
                    .setBalance(a.balance).setMargin(Math.round(margin * 100)).setProfit(Math.round(profit * 100)).build();
        }
    }

    // ---- orders ----

    private OrderState answer(Account a, ClientApiMt4.Order o, OrderStatus status, RejectReason reason) {
        OrderState s = OrderState.newBuilder().setOrder(o).setStatus(status).setRejectReason(reason).build();
        if (status != OrderStatus.REJECTED) {
            for (StreamObserver<OrderState> out : a.orderStreams) {
                send(a.orderStreams, out, s);
            }
        }
        return s;
    }

    private OrderState place(Account a, ClientApiMt4.Order request, long now) {
        Market.Instrument i = contract(request.getContract().getSymbol());
        // a pending order's open time is its placing time until it fills
        ClientApiMt4.Order.Builder o = request.toBuilder().setOrderId(ClientApiMt4.OrderId.newBuilder().setOrderId(ids.incrementAndGet())).setOpenTime(now);
        if (i == null || request.getAmount() <= 0 || request.getType() == ClientApiMt4.Order.Type.UNDEFINED_TYPE) {
            return answer(a, o.build(), OrderStatus.REJECTED, i == null ? RejectReason.TECHNICAL_OR_MARKET_REASON : RejectReason.INCORRECT_VOLUME);
        }
        synchronized (a) {
            ClientApiMt4.AccountState st = state(a, now);
            double free = (st.getBalance() + st.getProfit() - st.getMargin()) / 100.0;
            if (margin(i, request.getAmount(), a.leverage, now) > free) {
                return answer(a, o.build(), OrderStatus.REJECTED, RejectReason.EXCEED_NECESSARY_MARGIN);
            }
            OrderStatus status = OrderStatus.PENDING;
            if (request.getType() == ClientApiMt4.Order.Type.MKT) {
                o.setOpenRate(raw(request.getDirection() == Direction.BUY ? i.ask(now) : i.bid(now), i.decimals));
                status = OrderStatus.EXECUTED;
            } else if (request.getOpenRate() <= 0) {
                return answer(a, o.build(), OrderStatus.REJECTED, RejectReason.INVALID_STOPS);
            }
            if (wrongSide(o.build(), status, now)) {
                return answer(a, o.build(), OrderStatus.REJECTED, RejectReason.INVALID_STOPS);
            }
            ClientApiMt4.Order placed = o.build();
            a.orders.put(placed.getOrderId().getOrderId(), placed);
            a.statuses.put(placed.getOrderId().getOrderId(), status);
            return answer(a, placed, status, RejectReason.NO_REASON);
        }
    }

    /**
     * Closes an open position (amount 0 or the whole amount: all of it) at the current rate, or at the level of its
     * stop-loss or take-profit that the rate reached (raw rate {@code at}), booking the profit.
     */
    private OrderState close(Account a, long id, long amount, long now, long at) {
        synchronized (a) {
            ClientApiMt4.Order o = a.orders.get(id);
            if (o == null || o.getCloseTime() != 0 || a.statuses.get(id) != OrderStatus.EXECUTED) {
                ClientApiMt4.Order unknown = o != null ? o : ClientApiMt4.Order.newBuilder().setOrderId(ClientApiMt4.OrderId.newBuilder().setOrderId(id)).build();
                return answer(a, unknown, OrderStatus.REJECTED, RejectReason.ORDER_ALREADY_CLOSED);
            }
            Market.Instrument i = contract(o.getContract().getSymbol());
            double rate = at > 0 ? price(at, i.decimals) : o.getDirection() == Direction.BUY ? i.bid(now) : i.ask(now);
            long closed = amount <= 0 || amount >= o.getAmount() ? o.getAmount() : amount;
            long booked = Math.round(profit(i, o.getDirection(), closed, price(o.getOpenRate(), i.decimals), rate, now) * 100);
            a.balance += booked;
            ClientApiMt4.Order result;
            if (closed == o.getAmount()) {
                result = o.toBuilder().setCloseRate(raw(rate, i.decimals)).setCloseTime(now).setProfit(booked).build();
            } else {
                result = o.toBuilder().setAmount(o.getAmount() - closed).build();
            }
            a.orders.put(id, result);
            return answer(a, result, OrderStatus.EXECUTED, RejectReason.NO_REASON);
        }
    }

    private OrderState modify(Account a, ClientApiMt4.OrderModifyRequest r) {
        long id = r.getOrderId().getOrderId();
        synchronized (a) {
            ClientApiMt4.Order o = a.orders.get(id);
            if (o == null || o.getCloseTime() != 0) {
                ClientApiMt4.Order unknown = o != null ? o : ClientApiMt4.Order.newBuilder().setOrderId(r.getOrderId()).build();
                return answer(a, unknown, OrderStatus.REJECTED, RejectReason.ORDER_ALREADY_CLOSED);
            }
            // 0 leaves a level as it is, -1 removes it, anything else sets it
            ClientApiMt4.Order.Builder b = o.toBuilder();
            if (r.getSl() != 0) b.setSl(Math.max(0, r.getSl()));
            if (r.getTp() != 0) b.setTp(Math.max(0, r.getTp()));
            if (r.getExpiration() != 0) b.setExpiration(Math.max(0, r.getExpiration()));
            if (r.getOpenRate() > 0 && a.statuses.get(id) == OrderStatus.PENDING) b.setOpenRate(r.getOpenRate());
            ClientApiMt4.Order changed = b.build();
            if (wrongSide(changed, a.statuses.get(id), System.currentTimeMillis())) {
                return answer(a, o, OrderStatus.REJECTED, RejectReason.INVALID_STOPS);
            }
            a.orders.put(id, changed);
            return answer(a, changed, a.statuses.get(id), RejectReason.NO_REASON);
        }
    }

    /**
     * Whether a stop-loss or take-profit lies on the wrong side of the rate that would close the order (the bid for a
     * buy, the ask for a sell; a pending order's own open rate), where it would close it at once: the server refuses it.
     */
    private boolean wrongSide(ClientApiMt4.Order o, OrderStatus status, long now) {
        Market.Instrument i = contract(o.getContract().getSymbol());
        boolean buy = o.getDirection() == Direction.BUY;
        long rate = status == OrderStatus.PENDING ? o.getOpenRate() : raw(buy ? i.bid(now) : i.ask(now), i.decimals);
        return o.getSl() > 0 && (buy ? o.getSl() >= rate : o.getSl() <= rate)
                || o.getTp() > 0 && (buy ? o.getTp() <= rate : o.getTp() >= rate);
    }

    private OrderState cancel(Account a, long id, long now) {
        synchronized (a) {
            ClientApiMt4.Order o = a.orders.get(id);
            if (o == null || a.statuses.get(id) != OrderStatus.PENDING) {
                ClientApiMt4.Order unknown = o != null ? o : ClientApiMt4.Order.newBuilder().setOrderId(ClientApiMt4.OrderId.newBuilder().setOrderId(id)).build();
                return answer(a, unknown, OrderStatus.REJECTED, RejectReason.ORDER_ALREADY_CLOSED);
            }
            ClientApiMt4.Order canceled = o.toBuilder().setCloseTime(now).build();
            a.orders.put(id, canceled);
            a.statuses.put(id, OrderStatus.CANCELED);
            return answer(a, canceled, OrderStatus.CANCELED, RejectReason.NO_REASON);
        }
    }

    /** Every half second: pending orders that the rate reached are filled, stops and limits of positions close them. */
    private void tick() {
        long now = System.currentTimeMillis();
        try {
            for (Account a : accounts.values()) {
                synchronized (a) {
                    for (ClientApiMt4.Order o : new ArrayList<>(a.orders.values())) {
                        long id = o.getOrderId().getOrderId();
                        Market.Instrument i = contract(o.getContract().getSymbol());
                        boolean buy = o.getDirection() == Direction.BUY;
                        long bid = raw(i.bid(now), i.decimals);
                        long ask = raw(i.ask(now), i.decimals);
                        if (a.statuses.get(id) == OrderStatus.PENDING && o.getCloseTime() == 0) {
                            if (o.getExpiration() > 0 && o.getExpiration() < now) {
                                cancel(a, id, now);
                                continue;
                            }
                            long rate = buy ? ask : bid;
                            boolean limit = o.getType() == ClientApiMt4.Order.Type.LMT;
                            boolean reached = limit == buy ? rate <= o.getOpenRate() : rate >= o.getOpenRate();
                            if (reached) {
                                ClientApiMt4.Order filled = o.toBuilder().setOpenRate(rate).setOpenTime(now).build();
                                a.orders.put(id, filled);
                                a.statuses.put(id, OrderStatus.EXECUTED);
                                answer(a, filled, OrderStatus.EXECUTED, RejectReason.NO_REASON);
                            }
                        } else if (a.statuses.get(id) == OrderStatus.EXECUTED && o.getCloseTime() == 0) {
                            long rate = buy ? bid : ask;
                            boolean stop = o.getSl() > 0 && (buy ? rate <= o.getSl() : rate >= o.getSl());
                            boolean take = o.getTp() > 0 && (buy ? rate >= o.getTp() : rate <= o.getTp());
                            if (stop || take) {
                                close(a, id, 0, now, stop ? o.getSl() : o.getTp());
                            }
                        }
                    }
                }
                ClientApiMt4.AccountState st = state(a, now);
                for (StreamObserver<ClientApiMt4.AccountState> out : a.stateStreams) {
                    send(a.stateStreams, out, st);
                }
            }
            for (QuoteStream q : quoteStreams) {
                send(quoteStreams, q, q.out, quote(contracts.get(q.contractId - 1), now));
            }
            if (ticks++ % 20 == 0) {
                ClientApiMt4.Ping ping = ClientApiMt4.Ping.newBuilder().setPingId(ticks).setPingTime(now).build();
                for (StreamObserver<ClientApiMt4.Ping> out : pingStreams) {
                    send(pingStreams, out, ping);
                }
            }
        } catch (RuntimeException e) {
            System.err.println("Mt4TradingServer: " + e);
        }
    }

    private ClientApiMt4.Quote quote(Market.Instrument i, long now) {
        return ClientApiMt4.Quote.newBuilder().setContractId(contractId(i)).setTimestamp(now)
                .setBid(raw(i.bid(now), i.decimals)).setAsk(raw(i.ask(now), i.decimals)).build();
    }

    /** Sends on a stream; a stream that the client closed is dropped from its list. */
    private static <T> void send(List<?> list, StreamObserver<T> out, T value) {
        send(list, out, out, value);
    }

    private static <T> void send(List<?> list, Object entry, StreamObserver<T> out, T value) {
        try {
            synchronized (out) {
                out.onNext(value);
            }
        } catch (RuntimeException e) {
            list.remove(entry);
        }
    }

    // ---- services ----

    /** The account signed in on the calling connection, or null after answering UNAUTHENTICATED. */
    private Account session(StreamObserver<?> out) {
        Account a = sessions.get(CONNECTION.get());
        if (a == null) {
            out.onError(Status.UNAUTHENTICATED.withDescription("Not logged in").asRuntimeException());
        }
        return a;
    }

    private static <T> void reply(StreamObserver<T> out, T value) {
        out.onNext(value);
        out.onCompleted();
    }

    private final class Login extends LoginServiceGrpc.LoginServiceImplBase {
        @Override
        public void make(ClientApiMt4.Logon logon, StreamObserver<ClientApiMt4.LogonResult> out) {
            Account a = accounts.get(logon.getUserName());
            ClientApiMt4.LogonResult.Builder r = ClientApiMt4.LogonResult.newBuilder();
            if (a == null) {
                r.setError(ClientApiMt4.LogonError.ACCOUNT_NOT_FOUND);
            } else if (!a.password.equals(logon.getPassword())) {
                r.setError(ClientApiMt4.LogonError.WRONG_PASSWORD);
            } else {
                sessions.put(CONNECTION.get(), a);
                r.setIsSuccess(true);
            }
            reply(out, r.build());
        }

        @Override
        public void logout(Empty request, StreamObserver<Empty> out) {
            sessions.remove(CONNECTION.get());
            reply(out, Empty.getDefaultInstance());
        }

        @Override
        public void getServerSettings(Empty request, StreamObserver<ClientApiMt4.ServerSettings> out) {
            if (session(out) != null) {
                reply(out, ClientApiMt4.ServerSettings.newBuilder().setTimezoneReal(0).build());
            }
        }

        @Override
        public void getUserInfo(Empty request, StreamObserver<ClientApiMt4.UserInfo> out) {
            Account a = session(out);
            if (a != null) {
                reply(out, ClientApiMt4.UserInfo.newBuilder().setName(a.name).setDepositCurrency("USD")
                        .setLeverage(a.leverage).setEnableChangePassword(true).build());
            }
        }

        @Override
        public void changePassword(ClientApiMt4.Password request, StreamObserver<ClientApiMt4.Result> out) {
            Account a = session(out);
            if (a != null) {
                boolean ok = !request.getPassword().isEmpty();
                if (ok) {
                    a.password = request.getPassword();
                }
                reply(out, ClientApiMt4.Result.newBuilder().setIsSuccess(ok).setErrorDetails(ok ? "" : "Empty password").build());
            }
        }

        @Override
        public StreamObserver<ClientApiMt4.Pong> enableClientHeartbeat(StreamObserver<ClientApiMt4.Ping> out) {
            pingStreams.add(out);
            return new StreamObserver<ClientApiMt4.Pong>() {
                @Override public void onNext(ClientApiMt4.Pong pong) { }
                @Override public void onError(Throwable t) { pingStreams.remove(out); }
                @Override public void onCompleted() { pingStreams.remove(out); out.onCompleted(); }
            };
        }
    }

    private final class Accounts extends AccountServiceGrpc.AccountServiceImplBase {
        @Override
        public void getAccountOperationsHistory(ClientApiMt4.TimePeriod p, StreamObserver<ClientApiMt4.AccountOperation> out) {
            Account a = session(out);
            if (a != null) {
                if (a.created >= p.getFromTime() && (p.getToTime() == 0 || a.created <= p.getToTime())) {
                    out.onNext(ClientApiMt4.AccountOperation.newBuilder().setOperationType(ClientApiMt4.AccountOperationType.BALANCE)
                            .setCurrencyCode("USD").setOperDate(a.created).setAmount(a.deposit).setComment("Deposit").build());
                }
                out.onCompleted();
            }
        }

        @Override
        public void getAccountState(Empty request, StreamObserver<ClientApiMt4.AccountState> out) {
            Account a = session(out);
            if (a != null) {
                reply(out, state(a, System.currentTimeMillis()));
            }
        }

        @Override
        public void subscribeAccountStates(Empty request, StreamObserver<ClientApiMt4.AccountState> out) {
            Account a = session(out);
            if (a != null) {
                a.stateStreams.add(out);
            }
        }
    }

    private final class Prices extends PriceServiceGrpc.PriceServiceImplBase {
        private ClientApiMt4.ContractInfo info(Market.Instrument i) {
            ClientApiMt4.Session always = ClientApiMt4.Session.newBuilder().build();
            for (ClientApiMt4.DayOfWeek d : new ClientApiMt4.DayOfWeek[]{ClientApiMt4.DayOfWeek.SUNDAY, ClientApiMt4.DayOfWeek.MONDAY,
                    ClientApiMt4.DayOfWeek.TUESDAY, ClientApiMt4.DayOfWeek.WEDNESDAY, ClientApiMt4.DayOfWeek.THURSDAY,
                    ClientApiMt4.DayOfWeek.FRIDAY, ClientApiMt4.DayOfWeek.SATURDAY}) {
                always = always.toBuilder().addSessionFrame(ClientApiMt4.SessionFrame.newBuilder().setDay(d).setStart(0).setEnd(1440)).build();
            }
            boolean fx = forex(i);
            return ClientApiMt4.ContractInfo.newBuilder().setContractId(contractId(i))
                    .setContract(ClientApiMt4.Contract.newBuilder().setSymbol(i.symbol)).setSymbolName(i.name)
                    .setCurrency(fx ? i.symbol.substring(3, 6) : "USD").setDigits(i.decimals)
                    .setSpreadScale(Math.max(0, i.decimals - 1)).setMinAmount(0.01).setIncrementAmount(0.01).setMaxAmount(100)
                    .setContractSize(contractSize(i)).setTickSize(Math.pow(10, -i.decimals))
                    .setTickPrice(Math.pow(10, -i.decimals) * contractSize(i)).setStopsLevel(0)
                    .setMode(ClientApiMt4.TradeMode.TRADE_FULL).setExecType(ClientApiMt4.ExecType.MARKET)
                    .setProfitCalculation(fx ? ClientApiMt4.ProfitCalculation.PROFIT_CALC_FOREX : ClientApiMt4.ProfitCalculation.PROFIT_CALC_CFD)
                    .setMarginCalculation(fx ? ClientApiMt4.MarginCalculation.MARGIN_CALC_FOREX : ClientApiMt4.MarginCalculation.MARGIN_CALC_CFD)
                    .setSwapType(ClientApiMt4.SwapType.SWAP_NOT_ENABLED).setSwap3Days(3)
                    .setSessions(ClientApiMt4.Sessions.newBuilder().setQuoteSession(always).setTradeSession(always)).build();
        }

        @Override
        public void getContractInfos(Empty request, StreamObserver<ClientApiMt4.ContractInfo> out) {
            if (session(out) != null) {
                contracts.forEach(i -> out.onNext(info(i)));
                out.onCompleted();
            }
        }

        // subscribes and unsubscribes of a connection take effect in the order the client sent them: an unsubscribe
        // ends the streams subscribed before it, and a subscribe sent before an unsubscribe that ran first ends at once
        @Override
        public synchronized void subscribe(ClientApiMt4.QuoteSubscriptions request, StreamObserver<ClientApiMt4.Quote> out) {
            if (session(out) == null) {
                return;
            }
            long now = System.currentTimeMillis();
            for (ClientApiMt4.QuoteSubscription s : request.getQuoteSubscriptionsList()) {
                Market.Instrument i = contract(s.getContract().getSymbol());
                if (i != null) {
                    send(quoteStreams, out, quote(i, now));
                    if (ARRIVAL.get() < unsubscribed.getOrDefault(CONNECTION.get() + " " + contractId(i), 0L)) {
                        out.onCompleted();
                        return;
                    }
                    quoteStreams.add(new QuoteStream(CONNECTION.get(), contractId(i), ARRIVAL.get(), out));
                }
            }
        }

        @Override
        public synchronized void unsubscribe(ClientApiMt4.QuoteSubscription request, StreamObserver<Empty> out) {
            Market.Instrument i = contract(request.getContract().getSymbol());
            if (i != null) {
                unsubscribed.merge(CONNECTION.get() + " " + contractId(i), ARRIVAL.get(), Math::max);
            }
            for (QuoteStream q : quoteStreams) {
                // ends only the streams it removed (the ticker drops one that the client has closed)
                if (i != null && q.contractId == contractId(i) && q.connection.equals(CONNECTION.get()) && q.arrival < ARRIVAL.get()
                        && quoteStreams.remove(q)) {
                    synchronized (q.out) {
                        q.out.onCompleted();
                    }
                }
            }
            reply(out, Empty.getDefaultInstance());
        }
    }

    private final class Orders extends OrderServiceGrpc.OrderServiceImplBase {
        @Override
        public void placeOrder(ClientApiMt4.Order request, StreamObserver<OrderState> out) {
            Account a = session(out);
            if (a != null) {
                reply(out, place(a, request, System.currentTimeMillis()));
            }
        }

        @Override
        public void modifyOrder(ClientApiMt4.OrderModifyRequest request, StreamObserver<OrderState> out) {
            Account a = session(out);
            if (a != null) {
                reply(out, modify(a, request));
            }
        }

        @Override
        public void closeOrder(ClientApiMt4.OrderCloseRequest request, StreamObserver<OrderState> out) {
            Account a = session(out);
            if (a != null) {
                reply(out, close(a, request.getOrderId().getOrderId(), request.getAmount(), System.currentTimeMillis(), 0));
            }
        }

        @Override
        public void cancelOrder(ClientApiMt4.OrderId request, StreamObserver<OrderState> out) {
            Account a = session(out);
            if (a != null) {
                reply(out, cancel(a, request.getOrderId(), System.currentTimeMillis()));
            }
        }

        private void list(StreamObserver<ClientApiMt4.Order> out, OrderStatus status, long from, long to) {
            Account a = session(out);
            if (a == null) {
                return;
            }
            synchronized (a) {
                for (ClientApiMt4.Order o : a.orders.values()) {
                    boolean closed = o.getCloseTime() != 0;
                    if (status == null ? closed && a.statuses.get(o.getOrderId().getOrderId()) == OrderStatus.EXECUTED
                            && o.getCloseTime() >= from && (to == 0 || o.getCloseTime() <= to)
                            : !closed && a.statuses.get(o.getOrderId().getOrderId()) == status) {
                        out.onNext(o);
                    }
                }
            }
            out.onCompleted();
        }

        @Override
        public void getPendingOrders(Empty request, StreamObserver<ClientApiMt4.Order> out) {
            list(out, OrderStatus.PENDING, 0, 0);
        }

        @Override
        public void getOpenOrders(Empty request, StreamObserver<ClientApiMt4.Order> out) {
            list(out, OrderStatus.EXECUTED, 0, 0);
        }

        @Override
        public void getTradesHistory(ClientApiMt4.TimePeriod p, StreamObserver<ClientApiMt4.Order> out) {
            list(out, null, p.getFromTime(), p.getToTime());
        }

        @Override
        public void subscribeOrderStates(Empty request, StreamObserver<OrderState> out) {
            Account a = session(out);
            if (a != null) {
                a.orderStreams.add(out);
            }
        }
    }

    private final class Charts extends ChartServiceGrpc.ChartServiceImplBase {
        private final long[] frames = {60_000L, 300_000L, 900_000L, 1_800_000L, 3_600_000L, 14_400_000L, Market.DAY,
                7 * Market.DAY, 30 * Market.DAY};

        @Override
        public void getOhlcData(ClientApiMt4.BarRequest r, StreamObserver<ClientApiMt4.OhlcData> out) {
            if (session(out) == null) {
                return;
            }
            if (r.getContractId() < 1 || r.getContractId() > contracts.size()) {
                out.onError(Status.NOT_FOUND.withDescription("No contract " + r.getContractId()).asRuntimeException());
                return;
            }
            Market.Instrument i = contracts.get(r.getContractId() - 1);
            long end = r.getTime() > 0 ? Math.min(r.getTime(), System.currentTimeMillis()) : System.currentTimeMillis();
            int count = r.getBarsNumber() > 0 ? Math.min(r.getBarsNumber(), 5000) : 100;
            ClientApiMt4.OhlcData.Builder b = ClientApiMt4.OhlcData.newBuilder();
            for (double[] bar : market.bars(i, frames[r.getTimeFrame().getNumber()], count, end)) {
                b.addTimestamp((long) (bar[0] * 1000)).addOpen(raw(bar[1], i.decimals)).addHigh(raw(bar[2], i.decimals))
                        .addLow(raw(bar[3], i.decimals)).addClose(raw(bar[4], i.decimals)).addVolume((long) bar[5]);
            }
            reply(out, b.build());
        }
    }
}
