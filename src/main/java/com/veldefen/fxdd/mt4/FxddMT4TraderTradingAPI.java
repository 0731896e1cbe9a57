/*
 * Builds one Mt4TradingClient session when constructed and then forwards trading calls to it. The
 * constructor works in a fixed order. It derives demo and environment flags from the trading info,
 * seeds endpoint fields, and overlays any custom properties. From the final flags it creates the
 * settings, the password policy and the endpoints. Last, it loads a certificate into a
 * reflectively chosen gRPC channel factory and opens the session with it. After construction,
 * every call that has a session counterpart reads only the session field and the values fixed at
 * setup.
 */
package com.veldefen.fxdd.mt4;

import com.veldefen.grpc.GRPCChannelFactory;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.VeldeFenTradingInfo;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.account.AccountOperationsHistoryCallbackListener;
import com.veldefen.trade.api.log.ActivityLogRequestObject;
import com.veldefen.trade.api.login.LoginAuthenticationResult;
import com.veldefen.trade.api.login.SelectAccountStatus;
import com.veldefen.trade.api.position.ClosedPositionsCallbackListener;
import com.veldefen.trade.api.price.TradeHistoricalDataListener;
import com.veldefen.trade.api.util.FullReportCallbackListener;
import com.veldefen.trade.api.util.FullReportRequest;
import com.veldefen.trade.api.util.HistoricalChartRequest;
import com.veldefen.trade.api.util.InstrumentChartParameters;
import com.veldefen.trade.commons.lp.LiquidityProviderInfo;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.orders.PriceLevelWarning;
import com.veldefen.trade.commons.password.PasswordPolicy;
import com.veldefen.trade.commons.password.PasswordRule;
import com.veldefen.trade.commons.password.PasswordRuleType;
import com.veldefen.trade.commons.util.TradingAccount;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import unnamed.CustomInfoDefaults;
import unnamed.HostPort;
import unnamed.Mt4TradingClient;
import unnamed.MT4TradingSettings;

/**
 * Adapts the trading API onto one Mt4TradingClient built in the constructor. Calls it does
 * not support return null or false.
 */
public class FxddMT4TraderTradingAPI implements VeldeFenTradingAPI {

    public static final HostPort DEMO_ENDPOINT = new HostPort("demoapi.trading.example", 443);

    public static final HostPort LIVE_ENDPOINT = new HostPort("mt4-api.trading.example", 50051);

    /**
     * Created once by the constructor. destroy() closes it, but the reference is kept.
     */
    public Mt4TradingClient session;

    public HostPort apiEndpoint;

    public HostPort routerEndpoint;

    /**
     * Filled by initPasswordPolicy() during construction and returned unchanged by
     * getPasswordPolicy().
     */
    public PasswordPolicy passwordPolicy;

    /**
     * True unless the application name contains "netstation" in any case. It selects the OkHttp
     * channel factory over the Netty one.
     */
    public boolean demoMode = false;

    /**
     * Decides whether createSession connects through the router endpoint with user and password,
     * or directly to apiEndpoint.
     */
    public boolean useRouter = false;

    public String apiEndpointHost = null;

    public Integer apiEndpointPort = null;

    public String routerEndpointHost = null;

    public Integer routerEndpointPort = null;

    public String routerEndpointUser = null;

    public String routerEndpointPassword = null;

    /**
     * Only a custom property can set this. Both getAccountConversionUrl and getLiveAccountUrl
     * return it.
     */
    public String accountConvertUrl = null;

    /**
     * Must be final before tradingSettings is built, which is why applyCustomInfo runs first in
     * the constructor.
     */
    public boolean useMarginLevel = false;

    public VeldeFenTradingInfo tradingInfo;

    public final MT4TradingSettings tradingSettings;

    /**
     * 1 when the environment is null or "Real" in any case; 0 otherwise. The constructor passes 1
     * on to the session as its liveMode flag.
     */
    public int environmentType;

    /**
     * Tries three places in turn: the resource next to this class, the classpath root, then a file
     * in the working directory. If all are absent, the FileInputStream throws
     * FileNotFoundException. The caller must close the returned buffered stream.
     */
    public static InputStream openCertificateStream() throws FileNotFoundException {
        InputStream input = FxddMT4TraderTradingAPI.class.getResourceAsStream("FxddDemo.pem");
        if (input == null) {
            input = FxddMT4TraderTradingAPI.class.getResourceAsStream("/FxddDemo.pem");
        }
        if (input == null) {
            input = new FileInputStream("FxddDemo.pem");
        }
        return new BufferedInputStream(input);
    }

    public FxddMT4TraderTradingAPI(VeldeFenTradingInfo tradingInfo) {
        this.tradingInfo = tradingInfo;
        String app = tradingInfo.getApplication();
        // For example, an application named "NetStation Pro" leaves demoMode false, while any name
        // without that substring sets it true.
        if (!app.toLowerCase().contains("netstation")) {
            demoMode = true;
        }
        String environment = tradingInfo.getEnvironment();
        // Example: "real" or null gives 1, "Demo" gives 0.
        environmentType = ((environment == null) || environment.equalsIgnoreCase("Real")) ? 1 : 0;
        // Only environment type 0 seeds endpoint and router values here. For type 1, the endpoint
        // fields stay null unless custom properties supply them.
        if (environmentType == 0) {
            apiEndpointHost = LIVE_ENDPOINT.getHost();
            apiEndpointPort = LIVE_ENDPOINT.getPort();
            useRouter = true; // for demo
            routerEndpointHost = DEMO_ENDPOINT.getHost();
            routerEndpointPort = DEMO_ENDPOINT.getPort();
            routerEndpointUser = "api_user";
            routerEndpointPassword = "ROUTER_PASSWORD_PLACEHOLDER";
        }
        // Custom properties override the seeded values. This must come before the settings and
        // endpoints below, which read the overridden fields.
        applyCustomInfo();
        // tradingSettings is final, so it is assigned exactly once, here, from the final
        // useMarginLevel.
        tradingSettings = new MT4TradingSettings(useMarginLevel);
        initPasswordPolicy();
        apiEndpoint = new HostPort(apiEndpointHost, apiEndpointPort);
        // routerEndpoint is built only when routing is on, so createSession never reads it
        // otherwise.
        if (useRouter) {
            routerEndpoint = new HostPort(routerEndpointHost, routerEndpointPort);
        } else {
            routerEndpoint = null;
        }
        boolean liveMode = environmentType == 1;
        GRPCChannelFactory channelFactory;
        // Any checked failure from certificate loading or reflective class loading is rethrown as
        // an unchecked RuntimeException, so construction either fully succeeds or throws.
        try {
            channelFactory = createChannelFactory(demoMode);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // Runs last, because createSession reads useRouter and the endpoints and credentials fixed
        // above.
        this.session = createSession(liveMode, channelFactory);
    }

    public final void initPasswordPolicy() {
        List<PasswordRule> list = new ArrayList<PasswordRule>();
        // The length rule takes its two bounds, 5 and 15, as Short values in an Object array.
        list.add(new PasswordRule(PasswordRuleType.BETWEEN_MIN_MAX_CHARS, new Object[]{Short.valueOf((short) 5), Short.valueOf((short) 15)}));
        list.add(new PasswordRule(PasswordRuleType.LOWER_CASE));
        list.add(new PasswordRule(PasswordRuleType.UPPER_CASE));
        list.add(new PasswordRule(PasswordRuleType.NUMERIC));

        this.passwordPolicy = new PasswordPolicy(list);
    }

    /**
     * The implementation class is picked by name from demoMode and loaded reflectively.
     * Certificates are loaded into it before it is returned. The stream is closed in finally even
     * when loading throws, and an IOException on close is swallowed.
     */
    public GRPCChannelFactory createChannelFactory(boolean demoMode)
            throws FileNotFoundException, ClassNotFoundException, IllegalAccessException, InstantiationException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {

        InputStream input = openCertificateStream();
        try {
            String factoryImplementationClass = demoMode ?
                    "com.veldefen.grpc.OkHttpGRPCChannelFactory" :
                    "com.veldefen.grpc.NettyConscryptGRPCChannelFactory";
            GRPCChannelFactory factory = instantiateChannelFactory(factoryImplementationClass);
            factory.loadCertificates(input);
            return factory;
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    public GRPCChannelFactory instantiateChannelFactory(String className)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Needs a public no-argument constructor. A name missing from the classpath fails here
        // with ClassNotFoundException.
        return (GRPCChannelFactory) Class.forName(className).newInstance();
    }

    /**
     * Uses the router endpoint with its user and password when useRouter is set, otherwise the
     * direct apiEndpoint.
     */
    public Mt4TradingClient createSession(boolean liveMode, GRPCChannelFactory factory) {
        if (useRouter) {
            return new Mt4TradingClient(routerEndpoint, routerEndpointUser, routerEndpointPassword, liveMode, factory);
        } else {
            return new Mt4TradingClient(apiEndpoint, liveMode, factory);
        }
    }

    /**
     * Does nothing without a CustomInfo object. If that object has no properties,
     * CustomInfoDefaults.apply gets a chance to add some, and the count is checked again. Each
     * field then takes its property if one is present, or keeps its current value. A property of
     * the wrong type fails the cast with ClassCastException.
     */
    private void applyCustomInfo() {
        VeldeFenTradingInfo.CustomInfo ci = this.tradingInfo.getCustomInfo();
        if (ci == null) {
            return;
        }

        if (ci.getPropertiesCount() == 0) {
            CustomInfoDefaults.apply(ci, this.demoMode);
        }

        if (ci.getPropertiesCount() < 1) {
            return;
        }

        // The host and port are read separately, so a property can replace either one alone.
        apiEndpointHost = (String) getCustomProperty("apiEndpointHost", this.apiEndpointHost);
        apiEndpointPort = (Integer) getCustomProperty("apiEndpointPort", this.apiEndpointPort);

        useRouter = (Boolean) getCustomProperty("useRouter", this.useRouter);

        routerEndpointHost = (String) getCustomProperty("routerEndpointHost", this.routerEndpointHost);
        routerEndpointPort = (Integer) getCustomProperty("routerEndpointPort", this.routerEndpointPort);

        routerEndpointUser = (String) getCustomProperty("routerEndpointUser", this.routerEndpointUser);
        routerEndpointPassword = (String) getCustomProperty("routerEndpointPassword", this.routerEndpointPassword);

        this.accountConvertUrl = ((String) getCustomProperty("accountConvertUrl", this.accountConvertUrl));

        this.useMarginLevel = ((Boolean) getCustomProperty("useMarginLevel", Boolean.valueOf(this.useMarginLevel))).booleanValue();
    }

    /**
     * A key whose value is null falls back to the default, so a property cannot set a field to
     * null.
     */
    public final Object getPropertyOrDefault(VeldeFenTradingInfo.CustomInfo customInfo, String key, Object def) {
        Object obj = customInfo.getProperty(key);
        return obj != null ? obj : def;
    }

    public final Object getCustomProperty(String key, Object def) {
        // Reads tradingInfo on each call, so it fails after destroy() has cleared that field.
        return getPropertyOrDefault(this.tradingInfo.getCustomInfo(), key, def);
    }

    @Override
    public LoginAuthenticationResult testAuthentication(String user, String password) {
        return this.session.login(user, password);
    }

    @Override
    public SelectAccountStatus accountSelected(AccountData data) {
        return null;
    }

    @Override
    public boolean connect(TradingAccount account) {
        return this.session.connect(account);
    }

    @Override
    public boolean disconnect(boolean logout) {
        return disconnect();
    }

    @Override
    public boolean disconnect() {
        return this.session.disconnect();
    }

    /**
     * Disconnects before closing the session, then drops tradingInfo. After this, getTradingInfo()
     * returns null.
     */
    @Override
    public void destroy() {
        disconnect();
        this.session.close();
        this.tradingInfo = null;
    }

    @Override
    public boolean changePassword(String oldPassword, String newPassword) {
        return this.session.changePassword(oldPassword, newPassword);
    }

    @Override
    public boolean subscribeInstrument(String symbolName, boolean rawSymbol) {
        this.session.subscribeQuotes(symbolName);
        return true;
    }

    @Override
    public void unsubscribeInstrument(String symbolName) {
        this.session.unsubscribeQuotes(symbolName);
    }

    @Override
    public String placeOrder(Order order) {
        return this.session.placeOrder(order);
    }

    @Override
    public String editOrder(Order order) {
        return this.session.modifyOrder(order);
    }

    @Override
    public String editOCO(Order... orders) {
        return null;
    }

    @Override
    public List cancelOrders(List orderList) {
        return this.session.cancelOrders(orderList);
    }

    @Override
    public String closePosition(String symbol, String positionId) {
        return this.session.closePosition(symbol, positionId);
    }

    @Override
    public List closeAllPositions() {
        return this.session.closeAllPositions();
    }

    @Override
    public List closePositions(String symbol) {
        return this.session.closePositionsForSymbol(symbol);
    }

    @Override
    public String getAccountOperationsHistory(long startTime, long endTime, AccountOperationsHistoryCallbackListener accountListener) {
        return this.session.requestAccountOperationsHistory(startTime, endTime, accountListener);
    }

    @Override
    public String getClosedPositions(long startTime, long endTime, ClosedPositionsCallbackListener closedPositionsCallbackListener) {
        return this.session.requestClosedPositions(startTime, endTime, closedPositionsCallbackListener);
    }

    @Override
    public boolean requestRelatedInstruments(String instrument) {
        return false;
    }

    @Override
    public String getDepositUrl() {
        return null;
    }

    @Override
    public String getAccountConversionUrl() {
        return this.accountConvertUrl;
    }

    @Override
    public String getLiveAccountUrl() {
        return this.accountConvertUrl;
    }

    /**
     * Scales the session's value by 3600. For example, 2 becomes 7200 and -5 becomes -18000.
     */
    @Override
    public Long getServerTimezoneOffset() {
        return Long.valueOf(this.session.getServerTimezone() * 3600L);
    }

    @Override
    public PriceLevelWarning checkPriceLevels(Order... orders) {
        return null;
    }

    @Override
    public VeldeFenTradingSettings getTradingSettings() {
        return this.tradingSettings;
    }

    @Override
    public OrderEntitlement getOrderEntitlementsForSymbol(String symbol) {
        return null;
    }

    @Override
    public boolean requestOrderEntitlementsForSymbol(String symbol) {
        return false;
    }

    @Override
    public InstrumentChartParameters getChartParamsForInstrument(String symbol) {
        return null;
    }

    @Override
    public String requestHistoricalChart(HistoricalChartRequest historicalChartRequest, TradeHistoricalDataListener quotesListener) {
        return this.session.requestHistoricalData(historicalChartRequest, quotesListener);
    }

    @Override
    public PasswordPolicy getPasswordPolicy() {
        return this.passwordPolicy;
    }

    @Override
    public LiquidityProviderInfo getLiquidityProvider(String symbol) {
        return null;
    }

    @Override
    public boolean resolveInstrumentForGroup(String symbolCode) {
        return false;
    }

    @Override
    public boolean placeActivityLogRequest(ActivityLogRequestObject requestObject) {
        return false;
    }

    @Override
    public VeldeFenTradingInfo getTradingInfo() {
        return this.tradingInfo;
    }

    @Override
    public String getAuthenticationToken() {
        return null;
    }

    @Override
    public void setVeldeFenTradingLink(VeldeFenTradingLink veldeFenTradingLink) {
        this.session.setTradingLink(veldeFenTradingLink);
    }

    @Override
    public String runFullReport(FullReportRequest fullReportRequest, FullReportCallbackListener fullReportCallbackListener) {
        return null;
    }
}
