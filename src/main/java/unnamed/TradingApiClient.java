/*
 * Wraps asynchronous gRPC stubs for the login, account, price, order and chart services on the
 * connection's channel. notifyConnected creates all five stubs and notifyDisconnected clears them.
 * Each request method forwards its message and the observer from observerOrDefault to one stub, so
 * it works only while connected and otherwise fails with NullPointerException. startHeartbeat
 * opens a two-way stream on the login service: incoming pings update lastHeartbeatTime and are
 * answered with pongs. The fields are volatile because connection callbacks write them and gRPC
 * callback threads read them.
 */
package unnamed;

import com.calravik.client_api.mt4.AccountServiceGrpc;
import com.calravik.client_api.mt4.ChartServiceGrpc;
import com.calravik.client_api.mt4.ClientApiMt4;
import com.calravik.client_api.mt4.LoginServiceGrpc;
import com.calravik.client_api.mt4.OrderServiceGrpc;
import com.calravik.client_api.mt4.PriceServiceGrpc;
import com.google.protobuf.Empty;
import com.veldefen.grpc.GRPCChannelFactory;

import io.grpc.stub.StreamObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TradingApiClient extends GrpcConnection {

    public volatile AccountServiceGrpc.AccountServiceStub accountStub;

    /**
     * Receives server pings; startHeartbeat sets it, and it is cleared when the server completes
     * the stream.
     */
    public volatile StreamObserver heartbeatObserver;

    public volatile ChartServiceGrpc.ChartServiceStub chartStub;

    /**
     * Outgoing side of the heartbeat stream, used to send pongs; it is null until
     * enableClientHeartbeat returns and again after completion.
     */
    public volatile StreamObserver heartbeatSubscription;

    public volatile LoginServiceGrpc.LoginServiceStub loginStub;

    /**
     * Wall-clock milliseconds of the last ping, or of the heartbeat start; 0 until startHeartbeat
     * runs.
     */
    public volatile long lastHeartbeatTime = 0;

    public volatile OrderServiceGrpc.OrderServiceStub orderStub;

    public volatile PriceServiceGrpc.PriceServiceStub priceStub;

    public TradingApiClient(String str, int i, GRPCChannelFactory gRPCChannelFactory) {
        super(str, i, gRPCChannelFactory);
    }

    public long getLastHeartbeatTime() {
        return this.lastHeartbeatTime;
    }

    private StreamObserver getHeartbeatSubscription() {
        return this.heartbeatSubscription;
    }

    private void setLastHeartbeatTime(long j) {
        this.lastHeartbeatTime = j;
    }

    private void setHeartbeatObserver(StreamObserver streamObserver) {
        this.heartbeatObserver = streamObserver;
    }

    private void setHeartbeatSubscription(StreamObserver streamObserver) {
        this.heartbeatSubscription = streamObserver;
    }

    public void cancelOrder(ClientApiMt4.OrderId orderId, StreamObserver streamObserver) {
        this.orderStub.cancelOrder(orderId, observerOrDefault(streamObserver));
    }

    public void changePassword(ClientApiMt4.Password password, StreamObserver streamObserver) {
        this.loginStub.changePassword(password, observerOrDefault(streamObserver));
    }

    public void closeOrder(ClientApiMt4.OrderCloseRequest orderCloseRequest, StreamObserver streamObserver) {
        this.orderStub.closeOrder(orderCloseRequest, observerOrDefault(streamObserver));
    }

    public void getAccountOperationsHistory(ClientApiMt4.TimePeriod timePeriod, StreamObserver streamObserver) {
        this.accountStub.getAccountOperationsHistory(timePeriod, observerOrDefault(streamObserver));
    }

    /**
     * Requests without parameters send the shared protobuf Empty instance.
     */
    public void getAccountState(StreamObserver streamObserver) {
        this.accountStub.getAccountState(Empty.getDefaultInstance(), observerOrDefault(streamObserver));
    }

    public void getContractInfos(StreamObserver streamObserver) {
        this.priceStub.getContractInfos(Empty.getDefaultInstance(), observerOrDefault(streamObserver));
    }

    public void getOhlcData(ClientApiMt4.BarRequest barRequest, StreamObserver streamObserver) {
        this.chartStub.getOhlcData(barRequest, observerOrDefault(streamObserver));
    }

    public void getOpenOrders(StreamObserver streamObserver) {
        this.orderStub.getOpenOrders(Empty.getDefaultInstance(), observerOrDefault(streamObserver));
    }

    public void getPendingOrders(StreamObserver streamObserver) {
        this.orderStub.getPendingOrders(Empty.getDefaultInstance(), observerOrDefault(streamObserver));
    }

    public void getServerSettings(StreamObserver streamObserver) {
        this.loginStub.getServerSettings(Empty.getDefaultInstance(), observerOrDefault(streamObserver));
    }

    public void getTradesHistory(ClientApiMt4.TimePeriod timePeriod, StreamObserver streamObserver) {
        this.orderStub.getTradesHistory(timePeriod, observerOrDefault(streamObserver));
    }

    public void getUserInfo(StreamObserver streamObserver) {
        this.loginStub.getUserInfo(Empty.getDefaultInstance(), observerOrDefault(streamObserver));
    }

    /**
     * Login goes through the login stub's make call.
     */
    public void login(ClientApiMt4.Logon logon, StreamObserver streamObserver) {
        this.loginStub.make(logon, observerOrDefault(streamObserver));
    }

    public void logout(StreamObserver streamObserver) {
        this.loginStub.logout(Empty.getDefaultInstance(), observerOrDefault(streamObserver));
    }

    public void modifyOrder(ClientApiMt4.OrderModifyRequest orderModifyRequest, StreamObserver streamObserver) {
        this.orderStub.modifyOrder(orderModifyRequest, observerOrDefault(streamObserver));
    }

    public void placeOrder(ClientApiMt4.Order order, StreamObserver streamObserver) {
        this.orderStub.placeOrder(order, observerOrDefault(streamObserver));
    }

    public void subscribeAccountStates(StreamObserver streamObserver) {
        this.accountStub.subscribeAccountStates(Empty.getDefaultInstance(), observerOrDefault(streamObserver));
    }

    public void subscribeOrderStates(StreamObserver streamObserver) {
        this.orderStub.subscribeOrderStates(Empty.getDefaultInstance(), observerOrDefault(streamObserver));
    }

    public void subscribeQuotes(ClientApiMt4.QuoteSubscriptions quoteSubscriptions, StreamObserver streamObserver) {
        this.priceStub.subscribe(quoteSubscriptions, observerOrDefault(streamObserver));
    }

    public void unsubscribeQuote(ClientApiMt4.QuoteSubscription quoteSubscription, StreamObserver streamObserver) {
        this.priceStub.unsubscribe(quoteSubscription, observerOrDefault(streamObserver));
    }

    // Opens the client heartbeat stream and answers every server ping with a pong.
    public void startHeartbeat() {
        // Sets a starting time, so a stream that never pings still shows when the heartbeat began.
        setLastHeartbeatTime(System.currentTimeMillis());
        this.heartbeatObserver = new BaseSubscriber(this) {
            // One builder serves every pong, so building is synchronized to keep concurrent pings
            // from mixing fields.
            public final ClientApiMt4.Pong.Builder pongBuilder = ClientApiMt4.Pong.newBuilder();

            public void handlePing(ClientApiMt4.Ping ping) {
                TradingApiClient.this.setLastHeartbeatTime(System.currentTimeMillis());
                StringBuilder sb = new StringBuilder();
                sb.append(TradingApiClient.this.getLastHeartbeatTime());
                sb.append(" ");
                sb.append(ping);
                String sb2 = sb.toString();
                System.out.println(sb2);
                try {
                    StreamObserver heartbeatSubscription = TradingApiClient.this.getHeartbeatSubscription();
                    // A ping that arrives before enableClientHeartbeat has returned, or after
                    // completion, finds no subscription and gets no pong.
                    if (heartbeatSubscription != null) {
                        ClientApiMt4.Pong pong;
                        synchronized (this.pongBuilder) {
                            // The pong echoes the ping id and ping time and adds the local send
                            // time.
                            pong = this.pongBuilder.clear().setPingId(ping.getPingId()).setPingTime(ping.getPingTime()).setPongTime(System.currentTimeMillis()).build();
                        }
                        heartbeatSubscription.onNext(pong);
                    }
                } catch (Exception e) {
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                }
            }

            @Override
            public void onCompleted() {
                // With both ends cleared, no further pongs are sent, and a later startHeartbeat
                // can open a fresh stream.
                TradingApiClient.this.setHeartbeatObserver(null);
                TradingApiClient.this.setHeartbeatSubscription(null);
            }

            @Override
            public void onNext(Object obj) {
                handlePing((ClientApiMt4.Ping) obj);
            }
        };
        // The returned observer is the client's sending side. It is stored only after the call
        // returns, and the call needs the loginStub set by notifyConnected.
        this.heartbeatSubscription = this.loginStub.enableClientHeartbeat(this.heartbeatObserver);
    }

    @Override
    public void notifyConnected() {
        // Stubs are created before the base notification, so code reacting to it finds them ready.
        this.loginStub = LoginServiceGrpc.newStub(this.channel);
        this.accountStub = AccountServiceGrpc.newStub(this.channel);
        this.priceStub = PriceServiceGrpc.newStub(this.channel);
        this.orderStub = OrderServiceGrpc.newStub(this.channel);
        this.chartStub = ChartServiceGrpc.newStub(this.channel);
        super.notifyConnected();
    }

    @Override
    public void notifyDisconnected() {
        // The base notification runs while the stubs still exist; they are cleared afterwards.
        super.notifyDisconnected();
        this.loginStub = null;
        this.accountStub = null;
        this.priceStub = null;
        this.orderStub = null;
        this.chartStub = null;
    }
}
