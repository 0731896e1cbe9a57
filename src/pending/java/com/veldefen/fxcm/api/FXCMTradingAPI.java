/*
 * Implements the trading API over a FIX session: it logs in with a trading account, keeps a
 * relogin thread and an idle check, and turns session statuses and messages into login, account,
 * order, position and price events on the trading link. Requests go through sendMessage, which
 * stamps the current account and returns a request id. That id keys pendingOrders,
 * marketOrderRequests, closed-position trackers and the order and position loads, so later reports
 * can be matched to them. Login leads through trading session status, collateral reports and
 * account selection to the position and order loads, then instrument subscription.
 * disconnectSession clears this per-session state and detaches the listeners that
 * connectWithAccount attaches.
 */
package com.veldefen.fxcm.api;

import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.IContingencyType;
import com.pridaria.fix.IExecType;
import com.pridaria.fix.IFXCMOrdStatus;
import com.pridaria.fix.IOrdStatus;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.Parties;
import com.pridaria.fix.PositionQty;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.admin.Heartbeat;
import com.pridaria.fix.admin.Logout;
import com.pridaria.fix.admin.TestRequest;
import com.pridaria.fix.other.BusinessMessageReject;
import com.pridaria.fix.other.UserRequest;
import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.CollateralInquiry;
import com.pridaria.fix.posttrade.CollateralInquiryAck;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.posttrade.RequestForPositionsAck;
import com.pridaria.fix.pretrade.EMail;
import com.pridaria.fix.pretrade.MarketDataRequest;
import com.pridaria.fix.pretrade.MarketDataRequestReject;
import com.pridaria.fix.pretrade.MarketDataSnapshot;
import com.pridaria.fix.pretrade.SecurityStatus;
import com.pridaria.fix.pretrade.TradingSessionStatus;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.fix.trade.OrderCancelReplaceRequest;
import com.pridaria.fix.trade.OrderCancelRequest;
import com.pridaria.fix.trade.OrderList;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.AuthenticationException;
import com.pridaria.reports.ReceiverException;
import com.pridaria.reports.ReportReceiver;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.VeldeFenTradingInfo;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.log.ActivityLogRequestObject;
import com.veldefen.trade.api.login.LoginAuthenticationResult;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.login.PasswordChangeEvent;
import com.veldefen.trade.api.login.PasswordChangeStatus;
import com.veldefen.trade.api.login.SelectAccountStatus;
import com.veldefen.trade.api.notification.ClientNotificationMessage;
import com.veldefen.trade.api.notification.NotificationType;
import com.veldefen.trade.api.notification.RequestErrorReason;
import com.veldefen.trade.api.order.OrdersCache;
import com.veldefen.trade.api.position.ClosedPositionsCallbackListener;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.api.price.HistoricalData;
import com.veldefen.trade.api.price.TradeHistoricalDataListener;
import com.veldefen.trade.api.util.ClosedPositionsRequest;
import com.veldefen.trade.api.util.FullReportCallbackListener;
import com.veldefen.trade.api.util.FullReportPreferences;
import com.veldefen.trade.api.util.FullReportRequest;
import com.veldefen.trade.api.util.HistoricalChartRequest;
import com.veldefen.trade.api.util.InstrumentChartParameters;
import com.veldefen.trade.commons.lp.LiquidityProviderInfo;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.orders.PriceLevelWarning;
import com.veldefen.trade.commons.password.PasswordPolicy;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingAccount;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DefaultFactory;
import unnamed.SessionStatusListener;
import unnamed.TradingConverters;
import unnamed.TradingInfoXmlParser;
import unnamed.TradingSession;
import unnamed.TradingSettingsImpl;
import unnamed.TransportableListener;
import unnamed.OrderRequestFactory;

/**
 * Holds all per-session state as plain fields shared by the session callbacks, the relogin thread,
 * the instruments subscriber and the connection timer; only pendingOrders and marketOrderRequests
 * are synchronized maps.
 */
@SuppressWarnings("rawtypes")
public class FXCMTradingAPI implements VeldeFenTradingAPI {

	/**
	 * Matches a session sub-id containing MT followed by one or more digits; group 1 is that
	 * prefix, so "MT4xyz" yields "MT4", and extractPlatform then switches the settings to
	 * read-only.
	 */
	public static final Pattern PLATFORM_PATTERN = Pattern.compile("(MT[0-9]+)(.*)");

	/**
	 * Sent as application info in each login request; testAuthentication appends a suffix to it.
	 */
	private String application;
	/**
	 * Either Real or Demo, chosen in the constructor; it also decides which login error is
	 * reported for bad credentials.
	 */
	private String environment;

	private VeldeFenTradingInfo tradingInfo;
	private TradingSettingsImpl settings;

	/**
	 * Created once in the constructor and reused across disconnects and relogins; listeners are
	 * attached to it and detached from it rather than the session being replaced.
	 */
	private TradingSession session;

	/**
	 * Set after construction by setVeldeFenTradingLink; most handlers dereference it without a
	 * null check, so it has to be set before connecting, and only the status handler returns early
	 * while it is null.
	 */
	private VeldeFenTradingLink tradingLink;

	private StatusMessageHandler statusHandler;

	private MessageDispatcher messageDispatcher;

	/**
	 * Current login state, written by the status handler, connectWithAccount and the relogin
	 * thread, and read by the relogin thread to decide whether to reconnect.
	 */
	private LoginState loginState;
	private TradingAccount tradingAccount;

	/**
	 * Host list address passed to every login request; the first entry of the custom "servers"
	 * property replaces it.
	 */
	private String hostsUrl = "http://www.fxcorporate.com/Hosts.jsp";

	/**
	 * Last trading session status received; it supplies securities, report parameters and the
	 * session sub-id. It stays null until the first one arrives, and while it is null the
	 * subscribe methods send nothing.
	 */
	private TradingSessionStatus sessionStatus;

	/**
	 * Quantity taken from the active account's collateral report and passed to every instrument
	 * conversion.
	 */
	private int quantity;
	/**
	 * Token of the current login; a trading session status whose request id equals it is the
	 * answer to that login.
	 */
	private String loginRequestId = "";

	/**
	 * Number of execution reports counted so far for the running orders load, compared against the
	 * total that each report carries.
	 */
	private int ordersReceived = 0;
	/**
	 * Scratch list used while building the loaded positions; it is cleared before and after each
	 * load.
	 */
	private List positions = new ArrayList();
	private HashMap loadedOrders = new HashMap(); /*
							 * Contains orders when loading. Used for both pending
							 * and active orders.
							 */

	private HashMap positionReports = new HashMap();
	/**
	 * Number of position reports counted so far for the running positions load.
	 */
	private int positionReportCount = 0;

	/**
	 * Request id under which execution reports belong to the orders load; it is set from the
	 * session account id when positions are acknowledged and emptied when the load completes.
	 */
	private String ordersRequestId = "";
	/**
	 * Request id of the positions load, taken from the session security id on account selection or
	 * session reset, and emptied once all of its reports have arrived.
	 */
	private String positionsRequestId = "";

	/**
	 * Maps a closed-positions request id to its tracker until the last report arrives or an empty
	 * acknowledgement ends it.
	 */
	private HashMap closedPositionRequests = new HashMap();

	/**
	 * Maps a base order id to the orders that editOCO re-edits as OCO once that base order is
	 * reported.
	 */
	private HashMap ocoOrders = new HashMap();

	/**
	 * Historical chart state, all keyed by request id: the snapshots per open timestamp, the
	 * listener to notify, the original request, and the chart request used to build the result.
	 */
	private HashMap historicalSnapshots = new HashMap();
	private Map historicalListeners = new HashMap();
	private HashMap historicalRequests = new HashMap();
	private HashMap chartRequests = new HashMap();

	/**
	 * Request id to a clone of the order sent with it, so an execution report can recover what was
	 * requested; the entry is removed when the first report for that id arrives.
	 */
	private Map pendingOrders = Collections.synchronizedMap(new HashMap());

	/**
	 * Request id to orders sent in read-only mode without their stop and limit; those are placed
	 * once the resulting position or order is reported.
	 */
	private Map marketOrderRequests = Collections.synchronizedMap(new HashMap());

	/**
	 * Guards the instruments subscriber's signaled flag and is notified when orders-load reports
	 * arrive.
	 */
	private Object subscriptionLock = new Object();

	/**
	 * True once the instruments subscriber has run; later logins then subscribe directly, and a
	 * "D" security status only resubscribes while this is set.
	 */
	private volatile boolean instrumentsSubscribed = false;

	/**
	 * Thread started on login to subscribe instruments once the orders load signals.
	 */
	private InstrumentsSubscriber instrumentsSubscriber;

	/**
	 * Single relogin thread, replaced by startReloginThread on each connect that is not a relogin.
	 */
	private ReloginThread reloginThread;
	/**
	 * Set when a disconnect has finished and cleared after a login request is sent, so a second
	 * disconnectSession returns at once.
	 */
	private volatile boolean disconnected = false;
	/**
	 * Serialises connectWithAccount with the relogin thread's reconnect attempt.
	 */
	private Object sessionLock = new Object();

	/**
	 * Send time of an outstanding heartbeat probe, or -1 when none is outstanding.
	 */
	private long heartbeatSentTime = -1;

	/**
	 * Timer of the periodic connection check; it is cancelled on disconnect and replaced on each
	 * login.
	 */
	private Timer connectionTimer;
	/**
	 * Time of the last status or message received; it stays -1 until the first one, which keeps
	 * the connection check idle.
	 */
	private long lastMessageTime = -1;
	/**
	 * Collateral reports keyed by account name, collected until the account list is complete.
	 */
	private Map accountReports = new HashMap();
	/**
	 * Order id to account name for orders gathered during the orders load; only orders of the
	 * active account are delivered.
	 */
	private HashMap orderAccounts = new HashMap();
	/**
	 * Set when a Logout message arrives, so the disconnected status that follows is reported as
	 * too many connections and ends the session.
	 */
	private boolean forcedLogout = false;
	/**
	 * False until the collateral report marked as last arrives; after that, collateral reports
	 * update the active account instead of building the list.
	 */
	private boolean accountListComplete = false;
	private static final Logger LOG = TradingUtilities.LOGGER;
	/**
	 * Fallback returned by getAccountConversionUrl when the custom info has no conversion entry.
	 */
	private String defaultConversionUrl = "https://secure4.fxcorporate.com/tr/?rb=REFERRAL_ID";

	/**
	 * Gathers the closed positions of one history request: count covers every report received,
	 * while positions holds only those of the current user.
	 */
	private class ClosedPositionsTracker {

		private int count = 0;
		private ClosedPositionsCallbackListener listener;
		private List positions = new ArrayList();

		public ClosedPositionsTracker(ClosedPositionsCallbackListener listener) {
			super();
			this.listener = listener;
		}

		public ClosedPositionsCallbackListener getListener() {
			return listener;
		}

		public int getCount() {
			return count;
		}

		public List getPositions() {
			return positions;
		}

		public void incrementCount() {
			count++;
		}

	}

	/**
	 * Threads that sleeps for given number of milliseconds and invokes relogin
	 * if appropriate.
	 */
	private class ReloginThread extends Thread {

		/**
		 * Zero means wait until notified; any other value is the pause before the next attempt.
		 */
		private int waitMillis = 0;
		/**
		 * Attempts since the last success or login failure; it drives the backoff.
		 */
		private int attempts = 0;
		/**
		 * Monitor the thread waits on; status handling and connect failures notify it to retry
		 * early.
		 */
		private Object lock = new Object();
		/**
		 * Written by requestStop from other threads and checked on each loop pass.
		 */
		private boolean stopped = false;

		public ReloginThread() {
			super();
			this.setName("FXCM Relogin Thread");
		}

		public int getWaitMillis() {
			return waitMillis;
		}

		private void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		/**
		 * Sets the flag before notifying, so a thread woken here sees it and exits instead of
		 * attempting a relogin.
		 */
		public void requestStop() {
			setStopped(true);
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		@Override
		public void run() {
			// Loops through four steps: wait, count an attempt, pick the next pause, then act on
			// the login state. Exceptions are logged and the loop continues.
			while (!this.stopped) {
				try {
					LOG.log(Level.INFO, "FXCM Relogin thread entering sleep.");
					synchronized (lock) {
						// With waitMillis 0 this waits until notified, because Object.wait(0) has
						// no timeout.
						lock.wait(waitMillis);
					}
					LOG.log(Level.INFO, "FXCM Relogin thread - awakened");

					// A stop request may be what woke the thread.
					if (this.stopped)
						break;
					// Backoff by attempt number: attempts 1 to 24 wait 5000 ms, attempts 25 to 34
					// wait 60000 ms, and later ones wait 300000 ms; attempt 30, for example,
					// pauses one minute.
					this.attempts++;

					LOG.log(Level.INFO, "FXCM Relogin thread - attempts " + attempts);

					// maximum 5 minutes between connection attempts
					if (this.attempts <= 24) {
						this.waitMillis = 5000;
					} else if (this.attempts <= 34) {
						this.waitMillis = 60 * 1000;
					} else {
						this.waitMillis = 5 * 60 * 1000;
					}

					LOG.log(Level.INFO, "FXCM Relogin thread awaken, relogin attempt " + attempts);

					// A successful or rejected login resets the thread to waiting for a
					// notification; only lost or closing connections trigger a reconnect.
					switch (loginState) {
					case AUTHENTICATED:
					case LOGIN_FAILED:
						this.waitMillis = 0;
						this.attempts = 0;
						break;

					case CONNECTION_FAILED:
					case DISCONNECTING:
					case DISCONNECTED:
						LOG.log(Level.INFO, "FXCM Current login state: " + loginState + ". Retry connecting...");
						synchronized (sessionLock) {
							// Rechecked under the lock, since a connect running under the same
							// lock may have set LOGIN_FAILED in the meantime.
							if (loginState != LoginState.LOGIN_FAILED) {
								LOG.log(Level.INFO, "reLoginWithAnotherAccount: " + loginState);
								// Passing relogin true keeps this thread alive through the
								// disconnect and avoids starting another relogin thread.
								reloginWithAccount(null, true);
							}
						}
						break;
					default:
						LOG.log(Level.INFO, "FXCM Current login state: " + loginState);
						break;
					}
				} catch (Exception e) {

					LOG.log(Level.SEVERE, "FXCM Relogin thread exception: " + e.getMessage());
					Logger.getGlobal().log(Level.WARNING, e.toString());

				}
			}

			LOG.log(Level.INFO, "FXCM Relogin thread exited");
		}
	}

	// session status listener
	private class StatusMessageHandler implements SessionStatusListener {

		/**
		 * Maps a session status code to a login state. Most cases set st, which is applied and
		 * fired once at the end; the disconnect, error and forced relogin cases set loginState and
		 * fire their own events instead.
		 */
		@Override
		public void onSessionStatus(ISessionStatus status) {

			// Any status counts as traffic for the connection check, even before the link is set.
			lastMessageTime = System.currentTimeMillis();

			if (tradingLink == null)
				return;

			LoginState st = null;
			LoginError er = null;

			String message = status.getStatusMessage();
			switch (status.getStatusCode()) {

			// These codes leave the state unchanged.
			case 4:
				break;
			case 1:
				st = LoginState.CONNECTING;
				break;
			// Acts only after a connection failure: the session then counts as authenticated again
			// and streams are resubscribed.
			case 0:
				if (LoginState.CONNECTION_FAILED.equals(loginState)) {
					st = LoginState.AUTHENTICATED;
					subscribeAllInstruments();
				}
				break;
			case 11:
				st = LoginState.CONNECTED;
				break;
			case 6: // logged in

				LOG.log(Level.INFO, "StatusMessageHandler - STATUSCODE_LOGGEDIN: statusMessage=" + message + ", currentLoginState" + loginState);

				// A logged-in status counts only while connecting or connected; repeats in other
				// states are ignored.
				if (LoginState.CONNECTING.equals(loginState) || LoginState.CONNECTED.equals(loginState)) {
					st = LoginState.AUTHENTICATED;
					subscribeAllInstruments();
				}
				break;
			case -1: // disconnected

				loginState = LoginState.DISCONNECTED;

				LOG.log(Level.INFO, "StatusMessageHandler - STATUSCODE_DISCONNECTED: loginState=" + loginState);

				// A Logout message seen earlier makes this disconnect final, and disconnect() also
				// stops the relogin thread.
				if (forcedLogout) {
					er = LoginError.LOGGED_OFF_TOO_MANY_CONNECTIONS;
					tradingLink.fireLoginEvent(new LoginEvent(loginState, er, message));
					disconnect();
				} else {

					// Otherwise the relogin thread is woken, but only when it is idle; a thread
					// already in a backoff pause keeps its schedule.
					tradingLink.fireLoginEvent(new LoginEvent(loginState, null, message));

					// try reconnect if exists relogin thread
					if (reloginThread != null && reloginThread.getWaitMillis() == 0) {
						synchronized (reloginThread.lock) {
							reloginThread.lock.notifyAll();
						}
					}

				}
				break;

			case 8: // critical error
			case 15: // expired

				LOG.log(Level.INFO, "StatusMessageHandler - STATUSCODE_CRITICAL_ERROR OR STATUSCODE_EXPIRED: statusMessage=" + message + ", currentLoginState" + loginState);

				// After a credentials failure these codes change nothing.
				if (!LoginState.LOGIN_FAILED.equals(loginState)) {
					// look up Session expired in message. If it is disconnect
					if (message != null && message.contains("Session expired")) {
						// Not forced, so no extra DISCONNECTED event is fired here; the event
						// fired below carries the error. Passing relogin false also stops the
						// relogin thread.
						disconnectSession(false, false);
						st = LoginState.DISCONNECTED;
						er = LoginError.LOGGED_OFF_TOO_MANY_CONNECTIONS;
					} else {
						st = LoginState.CONNECTION_FAILED;
					}

				}
				break;

			case -2: // error

				LOG.log(Level.INFO, "StatusMessageHandler - STATUSCODE_ERROR: statusMessage=" + message + ", currentLoginState=" + loginState);

				// Errors are acted on only while authenticated.
				if (LoginState.AUTHENTICATED.equals(loginState)) {
					// look up Session expired in message. If it is disconnect
					if (message != null && message.contains("Session expired")) {
						disconnectSession(false, false);
						st = LoginState.DISCONNECTED;
						er = LoginError.LOGGED_OFF_TOO_MANY_CONNECTIONS;
					} else if (message != null && message.toLowerCase().contains("force reconnect from server")) {
						loginState = LoginState.DISCONNECTED;

						LOG.log(Level.INFO, "StatusMessageHandler relogin - loginState=" + loginState);

						tradingLink.fireLoginEvent(new LoginEvent(loginState, null, message));
						// create new session
						resetSession();
					} else {
						loginState = LoginState.CONNECTION_FAILED;

						LOG.log(Level.INFO, "StatusMessageHandler - loginState=" + loginState);

						tradingLink.fireLoginEvent(new LoginEvent(loginState, null, message));
					}
				}
				break;

			case 5:
				st = LoginState.DISCONNECTING;
				break;

			case 10: // forced relogin

				loginState = LoginState.DISCONNECTED;

				LOG.log(Level.INFO, "StatusMessageHandler - STATUSCODE_FORCED_RELOGIN: loginState=" + loginState);

				tradingLink.fireLoginEvent(new LoginEvent(loginState, null, message));
				// create new session
				resetSession();
				break;

			case 2:
			case 3:
			case 7:
			case 13:
			break;
			default:
				// Unknown codes are printed to standard output rather than logged.
				System.out.println("StatusMessageHandler - unexpected status code: " + status.getStatusCode());
				break;
			}

			// Applied last, so cases that set loginState directly and leave st null do not fire a
			// second event.
			if (st != null) {
				LOG.log(Level.INFO, "StatusMessageHandler - loginState=" + st);

				loginState = st;
				tradingLink.fireLoginEvent(new LoginEvent(st, er, message));
			}

		}

		/**
		 * Reconnects on the same session after a forced relogin. It drops any half-finished orders
		 * load and refreshes the login token and positions request id from the new connection; a
		 * failure wakes the relogin thread to retry.
		 */
		private void resetSession() {
			try {
				LOG.log(Level.INFO, "Relogin (forced relogin or disconnected)");
				// reset processing
				ordersReceived = 0;
				loadedOrders.clear();
				orderAccounts.clear();
				session.connect();
				loginRequestId = session.getSessionToken();
				positionsRequestId = session.getSecurityId();
			} catch (Exception e) {

				LOG.log(Level.SEVERE, "Relogin exception: ");
				Logger.getGlobal().log(Level.WARNING, e.toString());

				// wake up the relogin thread
				if (reloginThread != null) {
					synchronized (reloginThread.lock) {
						reloginThread.lock.notifyAll();
					}
				}
			}
		}

	}

	/**
	 * Message dispatching handler.
	 */
	private class MessageDispatcher implements TransportableListener {

		@Override
		public void onMessage(ITransportable message) {

			// Received messages also reset the connection check's idle time.
			lastMessageTime = System.currentTimeMillis();

			// filter by account
			if (!matchesAccount(message)) {
				// Messages for another account are dropped before any handler runs.
				return;
			}

			// The order of checks matters: ClosedPositionReport is a kind of PositionReport and is
			// tested before it, and the inner snapshot type carrying live prices is tested before
			// the chart snapshot type.
			if (message instanceof com.pridaria.fix.pretrade.inner.MarketDataSnapshot) {
				// pricing updates
				handleInnerMarketDataSnapshot((com.pridaria.fix.pretrade.inner.MarketDataSnapshot) message);
			} else if (message instanceof MarketDataSnapshot) {
				// historical chart data
				handleMarketDataSnapshot((MarketDataSnapshot) message);
			} else if (message instanceof MarketDataRequestReject) {
				handleMarketDataRequestReject((MarketDataRequestReject) message);

			} else if (message instanceof OrderCancelReject) {
				handleOrderCancelReject((OrderCancelReject) message);

			} else if (message instanceof TradingSessionStatus) {
				handleTradingSessionStatus((TradingSessionStatus) message);

			} else if (message instanceof RequestForPositionsAck) {
				handleRequestForPositionsAck((RequestForPositionsAck) message);

			} else if (message instanceof ClosedPositionReport) {
				handleClosedPositionReport((ClosedPositionReport) message);

			} else if (message instanceof PositionReport) {
				handlePositionReport((PositionReport) message);

			} else if (message instanceof ExecutionReport) {
				handleExecutionReport((ExecutionReport) message);

			} else if (message instanceof CollateralReport) {
				handleCollateralReport((CollateralReport) message);

			} else if (message instanceof CollateralInquiry || message instanceof CollateralInquiryAck) {
				// ignored
			} else if (message instanceof SecurityStatus) {
				handleSecurityStatus((SecurityStatus) message);
			} else if (message instanceof BusinessMessageReject) {
				logBusinessMessageReject((BusinessMessageReject) message);
			} else if (message instanceof EMail) {
				handleEMail((EMail) message);
			} else if (message instanceof Heartbeat) {
				handleHeartbeat((Heartbeat) message);
			} else if (message instanceof Logout) {
				LOG.log(Level.INFO, "messageArrived Logout " + message);
				// Only flags the logout; the disconnected status that follows acts on it.
				forcedLogout = true;
			} else {
				LOG.log(Level.WARNING, "messageArrived Unknown message: " + message);
			}

		}

	}

	/**
	 * One-shot thread that waits for the orders load to signal, or at most 10 seconds, then
	 * subscribes all instruments and marks them subscribed.
	 */
	private class InstrumentsSubscriber extends Thread {

		private boolean signaled = false;

		private InstrumentsSubscriber() {
			super();
			setName("InstrumentsSubscriberThread");
		}

		/**
		 * Called under subscriptionLock by orders-load handling, so a signal sent before run
		 * starts is not lost.
		 */
		public void signal(boolean signaled) {
			this.signaled = signaled;
		}

		@Override
		public void run() {
			LOG.log(Level.INFO, "Waiting for instruments subscribe signal.");

			synchronized (subscriptionLock) {
				// Skips the wait when the orders load has already signalled.
				if (!signaled) {
					try {
						subscriptionLock.wait(10000);
					} catch (InterruptedException e) {
						Logger.getGlobal().log(Level.WARNING, e.toString());
					}
				}
			}

			subscribeAllInstruments();

			instrumentsSubscribed = true;

			LOG.log(Level.INFO, "Subscribing instruments done.");
		}
	}

	/**
	 * Reads custom info before creating the session, so a custom host list is in place for the
	 * first login; the link is set separately afterwards.
	 */
	public FXCMTradingAPI(VeldeFenTradingInfo info) {
		this.application = info.getApplication();
		// Any other value, including null, selects Demo.
		if (info.getEnvironment() != null && info.getEnvironment().equalsIgnoreCase("Real")) {
			this.environment = "Real";
		} else {
			this.environment = "Demo";
		}

		tradingInfo = info;
		settings = new TradingSettingsImpl(info);

		readCustomInfo();

		session = DefaultFactory.create();
		statusHandler = new StatusMessageHandler();
		messageDispatcher = new MessageDispatcher();

	}

	/**
	 * True when the order is attached to a parent order or to a parent position.
	 */
	private static boolean hasParent(Order order) {
		return order.getParentOrder() != null || order.getParentPosition() != null;
	}

	/**
	 * Compares the fields that define a stop or limit level, judging each difference with
	 * isValidAmount. The pip distance counts only when the new order is not given as a rate, so
	 * changing the distance on a rate order alone is not a change.
	 */
	private static boolean hasPriceChanged(Order oldOrder, Order newOrder) {
		boolean priceChanged;
		double newPrice = newOrder.getPrice();
		double newPipsDistance = newOrder.getPipsDistance();
		double newFluctuatePoints = newOrder.getFluctuatePoints();
		boolean newPriceAsRate = newOrder.isPriceAsRate();

		double oldPrice = oldOrder.getPrice();
		double oldPipsDistance = oldOrder.getPipsDistance();
		double oldFluctuatePoints = oldOrder.getFluctuatePoints();
		boolean oldPriceAsRate = oldOrder.isPriceAsRate();
		priceChanged = TradingUtilities.isValidAmount(newPrice - oldPrice);
		priceChanged = priceChanged || TradingUtilities.isValidAmount(newFluctuatePoints - oldFluctuatePoints);
		priceChanged = priceChanged || newPriceAsRate != oldPriceAsRate;
		priceChanged = priceChanged || (!newPriceAsRate && TradingUtilities.isValidAmount(newPipsDistance - oldPipsDistance));
		return priceChanged;
	}

	/**
	 * Subscribes to all subscribed instruments.
	 */
	private void subscribeAllInstruments() {

		// Nothing is sent before the first trading session status, because securities come from
		// it.
		if (sessionStatus != null) {

			MarketDataRequest streamingRequest = new MarketDataRequest();
			streamingRequest.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
			streamingRequest.setMDEntryTypeSet(7);

			List<InstrumentInformation> list = tradingLink.getSupportedInstruments();
			for (InstrumentInformation instrumentInfo : list) {
				String symbol = instrumentInfo.getSymbol();
				TradingSecurity security = sessionStatus.getSecurity(symbol);
				// Only supported instruments that the link marks as subscribed and the session
				// knows as securities are streamed, all in one request.
				if (security != null && tradingLink.isInstrumentSubscribed(symbol)) {
					streamingRequest.addRelatedSymbol(security);
				}
			}

			// The snapshot request goes out first, and both requests are sent only when at least
			// one symbol was added.
			if (streamingRequest.getRelatedSymbols().hasMoreElements()) {
				MarketDataRequest snapshotRequest = new MarketDataRequest();
				snapshotRequest.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SNAPSHOT);
				sendMessage(snapshotRequest);
				sendMessage(streamingRequest);
			}
		}
	}

	/**
	 * Reads the custom info block (optional).
	 */
	private void readCustomInfo() {
		VeldeFenTradingInfo.CustomInfo customInfo = this.tradingInfo.getCustomInfo();

		if (customInfo == null)
			return;

		// Raw custom info is parsed once, when it holds no properties yet.
		if (customInfo.getPropertiesCount() == 0) {
			TradingInfoXmlParser.parseInfo(customInfo);
		}

		if (customInfo.getPropertiesCount() > 0) {
			// Possible keys: "servers" and "reportTypesKey"
			Object servers = customInfo.getProperty("servers");
			if (servers != null) {
				// Only the first server entry is used; an empty array keeps the default.
				String[] serversArray = (String[]) servers;
				if (serversArray.length > 0) {
					this.hostsUrl = serversArray[0];
				}
			}

			Object reportTypes = customInfo.getProperty("reportTypesKey");
			if (reportTypes != null) {
				List types = (List) reportTypes;
				List reportPreferences = new ArrayList();
				for (Iterator itr = types.iterator(); itr.hasNext();) {
					String str = (String) itr.next();
					FullReportPreferences.Format format = parseReportFormat(str);
					// Unrecognised format names are dropped, and each format listed is enabled.
					if (format != null) {
						FullReportPreferences prefs = new FullReportPreferences(format, true);
						reportPreferences.add(prefs);
					}
				}
				this.settings.setReportPreferences(reportPreferences);
			}
		}
	}

	/**
	 * Compares current account id with FXCM message account id (if any). There
	 * are cases when we get notified of alerts by accounts we are not
	 * interested in - those should be ignored.
	 * 
	 * @return false if the message belongs to another account.
	 */
	private boolean matchesAccount(Object message) {
		String currentAccount = null;
		// ExecutionReport and PositionReport always pass, and ClosedPositionReport passes too as a
		// PositionReport. Other messages pass when no account summary or name is known, or when
		// they are not trade transportables; otherwise the account names must be equal.
		if (message instanceof ExecutionReport) {
			return true;
		} else if (message instanceof PositionReport) {
			// PositionReport reports are counted as account matching.
			return true;
		} else {
			AccountData info = tradingLink.getAccountSummary();
			if (info != null) {
				currentAccount = info.getAccountName();
				if (currentAccount == null)
					return true;
			}
			if (currentAccount != null && message instanceof ATradeTransportable) {
				ATradeTransportable aTradeMsg = ((ATradeTransportable) message);
				String messageAccount = aTradeMsg.getAccount();
				return currentAccount.equals(messageAccount);
			}
			return true;
		}
	}

	/**
	 * Connects and logs in with the given account under sessionLock and returns whether the login
	 * request was sent. Failures are mapped to login states and events, and connection problems
	 * also wake the relogin thread.
	 */
	public boolean connectWithAccount(TradingAccount tradingAcc, boolean isRelogin) {

		// A relogin comes from the running relogin thread, so only a fresh connect starts a new
		// one.
		if (!isRelogin)
			startReloginThread();

		synchronized (sessionLock) {

			boolean success;
			tradingAccount = tradingAcc;

			// The status handler and the dispatcher are attached for the session. disconnectSession
			// detaches them again.
			session.addStatusListener(statusHandler);

			session.addResponseListener(messageDispatcher);

			// clear account data
			accountReports.clear();
			// The account list is gathered anew from the collateral reports of this login.
			accountListComplete = false;

			LoginRequest connectionRequest = new LoginRequest(tradingAcc.getTradingUsername(), tradingAcc.getTradingPassword(), environment, hostsUrl);

			connectionRequest.setProperty("com.pridaria.messaging.IConnectionManager.AppInfo", application);

			connectionRequest.setProperty("com.pridaria.messaging.IConnectionManager.AdminMessages", "true");

			try {
				session.sendMessage(connectionRequest);
				disconnected = false;
				success = true;
				// Stored so the trading session status answering this login can be recognised.
				loginRequestId = session.getSessionToken();
				session.getPassword();
				// Restarts the 10-second idle check for the new connection.
				this.startConnectionCheck();

			} catch (AuthenticationException e) {

				LOG.log(Level.SEVERE, "connect exception: ");
				Logger.getGlobal().log(Level.WARNING, e.toString());

				success = false;

				// Bad credentials stop retries by setting LOGIN_FAILED; the error reported differs
				// between Demo and Real.
				if (isLoginFailure(e)) {
					loginState = LoginState.LOGIN_FAILED;
					LoginError error = environment.equals("Demo")?LoginError.INCORRECT_USERNAME_OR_PASSWORD_OR_PASSWORD_EXPIRED:LoginError.INCORRECT_USERNAME_OR_PASSWORD;
					tradingLink.fireLoginEvent(new LoginEvent(loginState, error, e.getLocalizedMessage()));
				} else {
					loginState = LoginState.CONNECTION_FAILED;
					LoginError error = null;
					// An access-denied message is also treated as a final login failure.
					if (isAccessDenied(e)) {
						loginState = LoginState.LOGIN_FAILED;
						error = LoginError.ACCESS_DENIED;
					}

					tradingLink.fireLoginEvent(new LoginEvent(loginState, error, e.getLocalizedMessage()));
				}
			} catch (Exception e) {

				LOG.log(Level.SEVERE, "connect exception: ");
				Logger.getGlobal().log(Level.WARNING, e.toString());

				// This message text is reported as an expired, deleted account.
				if (e.getMessage() != null && e.getMessage().contains("problem on communication request")) {
					loginState = LoginState.LOGIN_FAILED;
					tradingLink.fireLoginEvent(new LoginEvent(loginState, LoginError.USER_DELETED, "Account expired."));
					success = false;
				} else {

					success = false;

					Throwable th = e.getCause();

					// Checks the cause's message when there is a cause, and the exception's own
					// message otherwise.
					if (isLoginFailure(th == null ? e : th)) {
						loginState = LoginState.LOGIN_FAILED;
						LoginError error = environment.equals("Demo")?LoginError.INCORRECT_USERNAME_OR_PASSWORD_OR_PASSWORD_EXPIRED:LoginError.INCORRECT_USERNAME_OR_PASSWORD;
						tradingLink.fireLoginEvent(new LoginEvent(loginState, error, e.getLocalizedMessage()));
					} else {
						loginState = LoginState.CONNECTION_FAILED;
						tradingLink.fireLoginEvent(new LoginEvent(loginState, null, e.getLocalizedMessage()));
						// Only an idle relogin thread is woken; one already in a backoff pause
						// keeps its timing.
						if (reloginThread != null && reloginThread.getWaitMillis() == 0) {
							synchronized (reloginThread.lock) {
								reloginThread.lock.notifyAll();
							}
						}
					}
				}
			}
			return success;
		}
	}

	/**
	 * Turns the collected snapshots of a request into parallel arrays, with one entry per snapshot
	 * in the map's iteration order, and wraps them with the chart request.
	 */
	private HistoricalData buildHistoricalData(String requestId) {
		Map data = (Map) historicalSnapshots.get(requestId);
		HistoricalChartRequest request = (HistoricalChartRequest) chartRequests.get(requestId);
		HistoricalData histData = new HistoricalData(request);
		int count = data.size();
		double[] bidOpen = new double[count];
		double[] bidClose = new double[count];
		double[] bidHigh = new double[count];
		double[] bidLow = new double[count];
		double[] askOpen = new double[count];
		double[] askClose = new double[count];
		double[] askHigh = new double[count];
		double[] askLow = new double[count];
		double[] timestamps = new double[count];
		int index = 0;
		for (Iterator itr = data.keySet().iterator(); itr.hasNext();) {
			UTCTimestamp date = (UTCTimestamp) itr.next();
			MarketDataSnapshot snapshot = (MarketDataSnapshot) data.get(date);
			// Open time in whole seconds: 90500 ms becomes 90, because the long division
			// truncates.
			timestamps[index] = snapshot.getOpenTimestamp().toDate().getTime() / 1000;
			askOpen[index] = snapshot.getAskOpen();
			askClose[index] = snapshot.getAskClose();
			askHigh[index] = snapshot.getAskHigh();
			askLow[index] = snapshot.getAskLow();
			bidOpen[index] = snapshot.getBidOpen();
			bidClose[index] = snapshot.getBidClose();
			bidHigh[index] = snapshot.getBidHigh();
			bidLow[index] = snapshot.getBidLow();
			index++;
		}
		histData.putData(HistoricalData.TIMESTAMP_SECONDS, timestamps);
		histData.putData(HistoricalData.ASK_OPEN, askOpen);
		histData.putData(HistoricalData.ASK_CLOSE, askClose);
		histData.putData(HistoricalData.ASK_HIGH, askHigh);
		histData.putData(HistoricalData.ASK_LOW, askLow);
		histData.putData(HistoricalData.BID_OPEN, bidOpen);
		histData.putData(HistoricalData.BID_CLOSE, bidClose);
		histData.putData(HistoricalData.BID_HIGH, bidHigh);
		histData.putData(HistoricalData.BID_LOW, bidLow);
		return histData;
	}

	/**
	 * Converts each collateral report into account data, in the map's value order.
	 */
	private List collectAccountSummaries(Map accountSummaries) {
		List accounts = new ArrayList();
		for (Iterator itr = accountSummaries.values().iterator(); itr.hasNext();) {
			CollateralReport report = (CollateralReport) itr.next();
			AccountData info = TradingConverters.toAccountData(report);
			accounts.add(info);
		}
		return accounts;
	}

	/**
	 * Returns the MT prefix of the sub-id, or null. On a match it also marks the settings
	 * read-only, and it prints the sub-id to standard error.
	 */
	private String extractPlatform(String tradingSessionSubId) {
		System.err.println("tradingSessionSubID=" + tradingSessionSubId);
		if (tradingSessionSubId != null) {
			Matcher matcher = PLATFORM_PATTERN.matcher(tradingSessionSubId);
			// find() matches anywhere in the string, so "xMT5" also yields "MT5".
			if (matcher.find()) {
				this.settings.setReadOnly(true);
				return matcher.group(1);
			}
		}
		return null;
	}

	/**
	 * Logs out and clears all per-session state. relogin true keeps the relogin thread running,
	 * and force true fires DISCONNECTED immediately; it returns true in every case, including when
	 * already disconnected.
	 */
	private boolean disconnectSession(boolean relogin, boolean force) {

		LOG.log(Level.INFO, "FXCM trading disconnect");

		// A second call returns here without touching any state.
		if (disconnected) {
			LOG.log(Level.INFO, "FXCM trading already disconnected");
			return true;
		}

		// Loading counters, trackers, chart requests and pending orders are dropped, so replies
		// after a reconnect start from empty state.
		forcedLogout = false;
		instrumentsSubscribed = false;
		ordersReceived = 0;
		positionReportCount = 0;
		loadedOrders.clear();
		orderAccounts.clear();
		pendingOrders.clear();
		positions.clear();
		positionReports.clear();
		closedPositionRequests.clear();
		ocoOrders.clear();
		historicalSnapshots.clear();
		historicalListeners.clear();
		historicalRequests.clear();

		// reset account id
		session.setAccountId(null);

		// Connect does the reverse: it attaches the status handler and the dispatcher.
		session.removeStatusListener(statusHandler);

		// remove response listener so that no handlers are called
		session.removeResponseListener(messageDispatcher);

		// A failed logout is only logged, so the cleanup below still runs.
		try {
			session.logout();
		} catch (Exception e) {
			Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
		}

		heartbeatSentTime = -1;
		if (connectionTimer != null) {
			connectionTimer.cancel();
		}

		// inform immediately disconnected (do not wait for session callback)
		if (tradingLink != null && force) {
			tradingLink.fireLoginEvent(new LoginEvent(LoginState.DISCONNECTED, null, null));
		}

		accountReports.clear();

		// stop possible relogin thread
		if (!relogin && reloginThread != null) {
			reloginThread.requestStop();
		}
		disconnected = true;
		return true;
	}

	/**
	 * Finds the collateral report whose account name, or whose numeric account id as a string,
	 * equals the argument; returns null when none matches.
	 */
	private CollateralReport findCollateralReport(String acctIdOrName) {
		for (Iterator itr = accountReports.values().iterator(); itr.hasNext();) {
			CollateralReport report = (CollateralReport) itr.next();
			if (report.getAccount().equals(acctIdOrName) || (("" + report.getParties().getFXCMAcctID()).equals(acctIdOrName))) {
				return report;
			}
		}
		return null;
	}

	/**
	 * Attempts to find a parent order that the 'child' has been attached to.
	 * Returns null if the 'child' is either non-ELS type or does not specify its
	 * parent.
	 * 
	 * @param childEvent
	 *            the execution report message of the child order object.
	 */
	private Order findContingentOrder(ExecutionReport childEvent) {
		// Only ELS children have a parent here; the parent is looked up in the order cache by its
		// contingency id.
		IContingencyType conType = childEvent.getContingencyType();

		if (ContingencyTypeFactory.ELS == conType) {
			String parentId = childEvent.getFXCMContingencyID();
			if (parentId != null) {
				Order parent = tradingLink.getOrdersCache().getOrderById(parentId);
				return parent; // might be null
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Runs once per base order: the entry is removed before the related orders are re-edited as
	 * OCO with the base order's contingency ids.
	 */
	private void updateOcoOrders(Order order) {
		String orderId = order.getOrderID();
		List related = (List) ocoOrders.get(orderId);
		if (related != null) {
			ocoOrders.remove(orderId);

			Iterator itr = related.iterator();
			while (itr.hasNext()) {
				Order oco = (Order) itr.next();
				oco.setContingentType(OrderContingentType.OCO);
				oco.setContingencyOrderIds(order.getContingencyOrderIds());
				editOrder(oco);
			}
		}
	}

	/**
	 * Fires a trade event for a fill and updates the cached order's filled amount from the
	 * cumulative quantity. For account type "0" it also synthesises a position report when the
	 * fill closes the tracked position.
	 */
	private void handleFilledTrade(ExecutionReport message, Order order) {
		InstrumentInformation instrumentInfo = tradingLink.getInstrumentInformation(TradingConverters.symbolOf(message.getInstrument()));
		if (instrumentInfo != null) {

			String fxcmPosId = message.getFXCMPosID();
			TradeData event = new TradeData(instrumentInfo, TradingConverters.toOrderSide(message.getSide()), message.getLastQty(), message.getPrice(), fxcmPosId, new Date(message.getTransactTime().getTime()), fxcmPosId, message.getOrderID(), message.getSecondaryClOrdID());

			// update filled amount on the order cached object
			String orderId = event.getOrderId();
			Order orderObj = tradingLink.getOrdersCache().getOrderById(orderId);
			if (orderObj != null) {
				orderObj.setFilledAmount(message.getCumQty());
			}

			tradingLink.fireTradeEvent(event);

			// update the position when the trade closes it
			if ("0".equals(settings.getAccountType())) {
				PositionWrapper position = tradingLink.getOrdersCache().getPosition(instrumentInfo.getSymbol(), order.getTrack());
				// Closing means equal amounts as judged by isValidAmount and opposite direction,
				// for example a sell order of 10000 against a 10000 position in the buy direction.
				if (position != null && !TradingUtilities.isValidAmount(position.getAmount() - order.getAmount()) && position.getDirection() != order.getOrderSide()) {
					// The synthetic report carries only the instrument and the position id, and it
					// has no request id, so it takes the live branch of handlePositionReport.
					PositionReport rm = new PositionReport();
					rm.setInstrument(message.getInstrument());
					rm.setFXCMPosID(fxcmPosId);
					handlePositionReport(rm);
				}
			}
		}
	}

	/**
	 * Case-insensitive search of the message for "access denied"; a null throwable or message
	 * gives false.
	 */
	private boolean isAccessDenied(Throwable th) {
		return th != null && th.getMessage() != null && th.getMessage().toLowerCase().indexOf("access denied") != -1;
	}

	/**
	 * Dereferences the account summary without a null check, so a summary has to exist.
	 */
	private boolean isCurrentAccount(String account) {
		return tradingLink.getAccountSummary().getAccountName().equals(account);
	}

	/**
	 * Case-insensitive match of three server texts that mean bad credentials or no trading
	 * session; a null throwable or one without a message is not a failure.
	 */
	private boolean isLoginFailure(Throwable th) {
		if (th != null && th.getMessage() != null) {
			String str = th.getMessage().toLowerCase();

			return str.indexOf("wrong user name or password") != -1 || str.indexOf("incorrect user name or password") != -1 || str.indexOf("no trading sessions found") != -1;

		}
		return false;
	}

	/**
	 * With a logged-in user name, the session is restarted on the chosen account; otherwise that
	 * account's collateral report, if one was collected, is selected directly.
	 */
	@Override
	public SelectAccountStatus accountSelected(AccountData account) {

		if (session.getUserName() != null) {
			reloginWithAccount(account.getAccountId(), false);
			return SelectAccountStatus.ACCOUNT_SELECTED_AND_CONNECTION_RESTARTED;
		} else {
			CollateralReport accountReport = findCollateralReport(account.getAccountId());

			if (accountReport != null) {
				selectAccount(accountReport);
				return SelectAccountStatus.ACCOUNT_SELECTED_AND_ORDERS_REQUESTED;
			} else {

				LOG.log(Level.SEVERE, "No collateral report found for accountId " + account.getAccountId());
				return SelectAccountStatus.ACCOUNT_DOES_NOT_EXIST;
			}
		}
	}

	private void logBusinessMessageReject(BusinessMessageReject message) {

		LOG.log(Level.SEVERE, "onBusinessMessageReject: " + message);
	}

	/**
	 * Builds the closed positions of a history request and hands them to its listener once as many
	 * reports have arrived as each report announces; reports without a tracker are treated as live
	 * position updates.
	 */
	private void handleClosedPositionReport(ClosedPositionReport message) {
		String requestId = message.getRequestID();
		ClosedPositionsTracker tracker = (ClosedPositionsTracker) closedPositionRequests.get(requestId);

		// no tracker: handled as a regular position report
		if (tracker != null) {
			List positions = tracker.getPositions();

			String account = message.getAccount();
			String accountName = session.getUserName();
			// Positions of other accounts are skipped but still counted below, so the announced
			// total can be reached.
			if (account.equals(accountName)) {
				String symbol = TradingConverters.symbolOf(message.getInstrument());
				InstrumentInformation instrument = tradingLink.getInstrumentInformation(symbol);
				PositionQty qty = message.getPositionQty();
				OrderSide side = TradingConverters.toOrderSide(qty.getSide());
				double amount = qty.getQty();
				double openMarket = message.getSettlPrice();
				double closeMarket = message.getFXCMCloseSettlPrice();
				double rollover = message.getFXCMPosInterest();
				double pl = message.getFXCMPosClosePNL();
				double commission = message.getFXCMPosCommission();
				double usedMargin = message.getFXCMUsedMargin();
				Date entryDate = new Date(message.getFXCMPosOpenTime().getTime());
				String track = message.getFXCMPosID();

				PositionWrapper position = new PositionInfoWrapper(instrument, track, side, amount, openMarket, null, usedMargin, entryDate, closeMarket, pl, commission, rollover);
				position.setClosed(true);
				position.setLastUpdateTime(new java.util.Date(message.getFXCMPosCloseTime().getTime()));
				positions.add(position);
			}

			tracker.incrementCount();

			// fire when all messages received
			if (tracker.getCount() == message.getTotalNumPosReports()) {
				ClosedPositionsCallbackListener listener = tracker.getListener();
				listener.closedPositionReceived(positions);
				closedPositionRequests.remove(requestId);
			}
		} else {
			handlePositionReport(message);
		}
	}

	/**
	 * Sends one cancel request per order and returns the request ids in the same order. Each id
	 * keys a clone of its order in pendingOrders, so a rejection can be matched; a failed send
	 * yields a null id.
	 */
	@Override
	public List cancelOrders(List orders) {
		ArrayList ids = new ArrayList();
		Iterator itr = orders.iterator();
		while (itr.hasNext()) {
			Order order = (Order) itr.next();
			ATradeTransportable message = new OrderCancelRequest();
			message.setAccount(tradingLink.getAccountSummary().getAccountName());
			((OrderCancelRequest) message).setOrderID(order.getOrderID());
			String id = sendMessage(message);
			pendingOrders.put(id, order.clone());
			ids.add(id);
		}
		return ids;

	}

	/**
	 * Reports success when the request was handed to the session, not when the server confirms the
	 * change, and fires the matching event. Without a trading account nothing is sent and false is
	 * returned.
	 */
	@Override
	public boolean changePassword(String oldPass, String newPass) {
		boolean success = false;
		if (tradingAccount != null) {
			UserRequest request = new UserRequest();
			request.setUserRequestType(3);
			request.setUsername(tradingAccount.getTradingUsername());
			request.setPassword(oldPass);
			request.setNewPassword(newPass);
			success = sendMessage(request) != null;

			if (success) {
				tradingLink.firePasswordChangedEvent(new PasswordChangeEvent(PasswordChangeStatus.CHANGE_PASSWORD_OK, newPass));
			} else {
				tradingLink.firePasswordChangedEvent(new PasswordChangeEvent(PasswordChangeStatus.CHANGE_PASSWORD_FAILED, newPass));
			}
		}

		return success;
	}

	/**
	 * Always returns null: no price-level warnings are produced.
	 */
	@Override
	public PriceLevelWarning checkPriceLevels(Order... orders) {
		return null;
	}

	/**
	 * Closes each cached position with its own market order; the list holds one client order id,
	 * or null, per position.
	 */
	@Override
	public List closeAllPositions() {
		List allPositions = tradingLink.getOrdersCache().getAllPositions();
		List ids = new ArrayList();
		Iterator itr = allPositions.iterator();
		while (itr.hasNext()) {
			PositionWrapper position = (PositionWrapper) itr.next();
			String symbol = position.getInstrumentInformation().getSymbol();
			String track = position.getTrack();
			ids.add(closePosition(symbol, track));
		}
		return ids;
	}

	/**
	 * Closes a position by placing an opposite market order for its full amount on the position's
	 * track. It returns null and places nothing when isValidAmount rejects the amount.
	 */
	@Override
	public String closePosition(String symbol, String track) {
		PositionWrapper position = tradingLink.getOrdersCache().getPosition(symbol, track);
		double amount = position.getAmount();
		if (TradingUtilities.isValidAmount(amount)) {
			Order mktOrder = Order.createMarketOrder(position.getInstrumentInformation(), position.getDirection().getOpposite(), amount, position.getTrack(), settings.getDefaultMarketOrderDuration());
			placeOrder(mktOrder);
			return mktOrder.getClientOrderID();
		}
		return null;
	}

	@Override
	public List closePositions(String symbol) {
		InstrumentInformation instrument = tradingLink.getInstrumentInformation(symbol);
		// Null is returned when the cache has no list for the symbol.
		List positions = tradingLink.getOrdersCache().getPositionsBySymbol(instrument.getSymbol());
		if (positions != null) {
			List ids = new ArrayList();
			Iterator itr = positions.iterator();
			while (itr.hasNext()) {
				PositionWrapper position = (PositionWrapper) itr.next();
				symbol = position.getInstrumentInformation().getSymbol();
				String track = position.getTrack();
				ids.add(closePosition(symbol, track));
			}
			return ids;
		}
		return null;
	}

	/**
	 * A fresh connect, so a new relogin thread is started.
	 */
	@Override
	public boolean connect(TradingAccount account) {
		return connectWithAccount(account, false);
	}

	/**
	 * The first order is edited now; the rest are stored under its order id and re-edited as OCO
	 * when its execution report arrives. Empty input returns null.
	 */
	@Override
	public String editOCO(Order... orders) {
		if (orders.length > 0) {

			Order baseOrder = orders[0];

			if (orders.length > 1) {
				List relatedOrders = new ArrayList();
				for (int i = 1; i < orders.length; ++i) {
					relatedOrders.add(orders[i]);
				}
				ocoOrders.put(baseOrder.getOrderID(), relatedOrders);
			}
			return editOrder(baseOrder);
		} else
			return null;
	}

	/**
	 * Compares the requested order with its cached copy and sends only what changed. Stop and
	 * limit are replaced, created or cancelled; then the order itself is replaced when its price,
	 * amount, duration, contingency, fluctuate points or trailing type differ. Returns the replace
	 * request id, "" when the order is unchanged, or null when it is not cached.
	 */
	@Override
	public String editOrder(Order baseOrder) {

		String symbol = baseOrder.getInstrumentInformation().getSymbol();
		ISide side = TradingConverters.toFxcmSide(baseOrder.getOrderSide());
		Order orderObject = tradingLink.getOrdersCache().getOrderById(baseOrder.getOrderID());
		if (orderObject == null)
			return null;
		String account = tradingLink.getAccountSummary().getAccountName();

		Order stopOrder = baseOrder.getStopOrder();
		// Stop and limit reconciliation applies only to orders not related to a position.
		if (!baseOrder.isRelatedToPosition()) {

			// See if we need to replace orderObject S/L, T/P price vs amount
			Order cachedLimit = orderObject.getLimitOrder();
			Order cachedStop = orderObject.getStopOrder();

			// When both the new and the cached stop exist, the cached stop is replaced only if its
			// level changed.
			if (stopOrder != null && cachedStop != null) {
				if (hasPriceChanged(cachedStop, stopOrder)) {
					boolean priceAsRate = stopOrder.isPriceAsRate();
					// A rate sends the price with no peg pips; a distance sends price 0 with
					// signed pips, so sign -1 and 15 pips give -15.
					double price = priceAsRate ? stopOrder.getPrice() : 0;
					double pips = priceAsRate ? 0 : stopOrder.getOrderSign() * stopOrder.getPipsDistance();

					OrderCancelReplaceRequest stopReplace = OrderRequestFactory.createReplaceRequest(cachedStop.getClientOrderID(), cachedStop.getOrderID(), side, OrdTypeFactory.STOP, price, account);

					stopReplace.setInstrument(sessionStatus.getSecurity(symbol));
					stopReplace.setPegInstructions(TradingConverters.toPegInstruction(stopOrder, pips, 3));

					String id = sendMessage(stopReplace);
					pendingOrders.put(id, stopOrder.clone());
				}
			} else if (stopOrder != null) {
				boolean stopPriceAsRate = stopOrder.isPriceAsRate();
				double stopPrice = stopPriceAsRate ? stopOrder.getPrice() : 0;
				double stopPips = stopPriceAsRate ? 0 : stopOrder.getOrderSign() * stopOrder.getPipsDistance();
				// A new stop is attached to the base order's track, using the cached order's
				// amount.
				OrderSingle stopOrderSingle = OrderRequestFactory.createPositionOrder(stopPrice, baseOrder.getTrack(), OrdTypeFactory.STOP, account, orderObject.getAmount(), side, symbol, stopOrder.getClientOrderID());
				stopOrderSingle.setPegInstructions(TradingConverters.toPegInstruction(stopOrder, stopPips, 3));
				String id = sendMessage(stopOrderSingle);
				pendingOrders.put(id, stopOrder.clone());
			} else if (cachedStop != null) {
				// When the request has no stop but the cache has one, the cached stop is
				// cancelled.
				List cancel = new ArrayList();
				cancel.add(cachedStop);
				cancelOrders(cancel);
			}

			Order profitLimit = baseOrder.getLimitOrder();

			// The same three cases apply to the limit.
			if (profitLimit != null && cachedLimit != null) {

				if (hasPriceChanged(cachedLimit, profitLimit)) {

					boolean priceAsRate = profitLimit.isPriceAsRate();
					double price = priceAsRate ? profitLimit.getPrice() : 0;
					double pips = priceAsRate ? 0 : profitLimit.getOrderSign() * profitLimit.getPipsDistance();

					OrderCancelReplaceRequest limitReplace = OrderRequestFactory.createReplaceRequest(cachedLimit.getClientOrderID(), cachedLimit.getOrderID(), side, OrdTypeFactory.LIMIT, price, account);
					limitReplace.setInstrument(sessionStatus.getSecurity(symbol));
					limitReplace.setPegInstructions(TradingConverters.toPegInstruction(profitLimit, pips, 3));

					String id = sendMessage(limitReplace);
					pendingOrders.put(id, profitLimit.clone());
				}
			} else if (profitLimit != null) {
				boolean limitPriceAsRate = profitLimit.isPriceAsRate();
				double limitPrice = limitPriceAsRate ? profitLimit.getPrice() : 0;
				double limitPips = limitPriceAsRate ? 0 : profitLimit.getOrderSign() * profitLimit.getPipsDistance();
				OrderSingle limitOrderSingle = OrderRequestFactory.createPositionOrder(limitPrice, baseOrder.getTrack(), OrdTypeFactory.LIMIT, account, orderObject.getAmount(), side, symbol, profitLimit.getClientOrderID());
				limitOrderSingle.setPegInstructions(TradingConverters.toPegInstruction(profitLimit, limitPips, 3));

				String id = sendMessage(limitOrderSingle);
				pendingOrders.put(id, profitLimit.clone());
			} else if (cachedLimit != null) {
				List cancel = new ArrayList();
				cancel.add(cachedLimit);
				cancelOrders(cancel);
			}
		}

		// See if amount, price, etc. changed.
		OrderContingentType cachedContingent = orderObject.getContingentType();
		OrderContingentType newContingent = baseOrder.getContingentType();
		if (!TradingUtilities.areEqual(orderObject.getPrice(), baseOrder.getPrice()) || !TradingUtilities.areEqual(orderObject.getAmount(), baseOrder.getAmount()) || orderObject.getOrderDuration() != baseOrder.getOrderDuration() || (newContingent != null && !newContingent.equals(cachedContingent)) || (cachedContingent != null && !cachedContingent.equals(newContingent)) || orderObject.getFluctuatePoints() != baseOrder.getFluctuatePoints() || !orderObject.getTrailingType().equals(baseOrder.getTrailingType())) {

			OrderCancelReplaceRequest modifyRequest = OrderRequestFactory.createReplaceRequest(orderObject.getClientOrderID(), orderObject.getOrderID(), side, TradingConverters.toFxcmOrdType(baseOrder.getOrderType()), baseOrder.getPrice(), account);
			modifyRequest.setInstrument(sessionStatus.getSecurity(symbol));
			modifyRequest.setLeavesQty(baseOrder.getAmount());
			modifyRequest.setPegInstructions(TradingConverters.toPegInstruction(baseOrder, 0, 3));
			modifyRequest.setTimeInForce(TradingConverters.toFxcmTimeInForce(baseOrder.getOrderDuration()));

			// check if we need to update the related orders (oco)
			boolean orderContingentChanged = newContingent != null && !newContingent.equals(cachedContingent) || (cachedContingent != null && !cachedContingent.equals(newContingent));
			// modify contingency type
			if (orderContingentChanged) {
				// The contingency counts as changed when it is set, cleared or different, for
				// example none to OCO or OCO to none.
				IContingencyType fxType = TradingConverters.toFxcmContingencyType(newContingent);
				modifyRequest.setContingencyType(fxType);

				// set the related cached order id (oco)
				List cachedContingentIds = baseOrder.getContingencyOrderIds();
				// Only the first related order id is sent as the contingency id.
				if (cachedContingentIds != null && cachedContingentIds.size() > 0) {
					String cachedContingentId = (String) cachedContingentIds.get(0);
					modifyRequest.setFXCMContingencyID(cachedContingentId);
				}
			}

			String id = sendMessage(modifyRequest);
			pendingOrders.put(id, baseOrder.clone());
			return id;
		}

		return "";
	}

	/**
	 * Turns an execution report into at most one order event. It matches the report to its request
	 * through pendingOrders and places deferred stop and limit orders in read-only mode. It also
	 * gathers reports of the orders load until the load is complete, and records a trade for
	 * fills.
	 */
	private void handleExecutionReport(ExecutionReport message) {

		String id = message.getRequestID();
		String account = message.getAccount();
		// Several branches below fire events only for the current account.
		boolean currentAccount = isCurrentAccount(account);
		Order order = TradingConverters.toOrder(message, tradingLink);

		// ------ FXCM specific check: order status as well as exec type
		IOrdStatus status = message.getOrdStatus();
		IExecType execType = message.getExecType();

		// Removed on the first report for the request, so later reports with the same id find no
		// pending order.
		Order pendingOrder = (Order) pendingOrders.remove(id);

		OrderEvent event = null;
		if (order != null) {
			// In read-only mode a limit or stop order was sent without its stop and limit; now
			// that the order has a track, they are sent against it using their own prices and
			// amounts.
			Order orderBeforeErdui = (Order) marketOrderRequests.get(id);
			if (orderBeforeErdui != null && settings.isReadOnly() && (orderBeforeErdui.isLimit() || orderBeforeErdui.isStop())) {
				marketOrderRequests.remove(id);
				String pos = order.getTrack();
				String twsAccount = tradingLink.getAccountSummary().getAccountName();
				String instrument = orderBeforeErdui.getInstrumentInformation().getSymbol();
				ISide fxSide = TradingConverters.toFxcmSide(orderBeforeErdui.getOrderSide());

				Order sl = orderBeforeErdui.getStopOrder();
				if (sl != null) {
					OrderSingle slOrderSingle = OrderRequestFactory.createPositionOrder(sl.getPrice(), pos, OrdTypeFactory.STOP, twsAccount, sl.getAmount(), fxSide, instrument, sl.getClientOrderID());
					String slId = sendMessage(slOrderSingle);
					pendingOrders.put(slId, sl.clone());
				}

				Order tp = orderBeforeErdui.getLimitOrder();
				if (tp != null) {
					OrderSingle tpOrderSingle = OrderRequestFactory.createPositionOrder(tp.getPrice(), pos, OrdTypeFactory.LIMIT, twsAccount, tp.getAmount(), fxSide, instrument, tp.getClientOrderID());
					String tpId = sendMessage(tpOrderSingle);
					pendingOrders.put(tpId, tp.clone());
				}
			}

			// ----- FXCM specific check - Market order ord status
			IFXCMOrdStatus fxStatus = message.getFXCMOrdStatus();
			if (order.getOrderType() == OrderType.MARKET) {
				// For market orders, a waiting status is skipped, and an in-process status is only
				// reported as placed, without the handling below.
				if (fxStatus == FXCMOrdStatusFactory.WAITING) {
					// wait for waiting message, not accepting
					return;
				} else if (fxStatus == FXCMOrdStatusFactory.INPROCESS) {
					event = new OrderEvent(OrderStatus.PLACED, order);
					tradingLink.fireOrderOccurred(event);
					return;
				}
			}

			// Any OCO edits queued by editOCO for this order run now.
			if (currentAccount) {
				updateOcoOrders(order);
			}

			OrderTimeInForceType duration = order.getOrderDuration();
			// immediate market orders skip the pending order handling
			boolean immediateMarketOrder = order.getOrderType() == OrderType.MARKET && (duration == OrderTimeInForceType.FOK || duration == OrderTimeInForceType.IOC);
			// New, replaced or partially filled orders, except immediate market orders, update the
			// order set; all other statuses go to the branches below.
			if (!immediateMarketOrder && (status == OrdStatusFactory.NEW || status == OrdStatusFactory.REPLACED || status == OrdStatusFactory.PARTIALLY_FILLED)) {

				// An ELS child is attached to its cached parent. The parent gets a change event
				// unless the child's level equals the parent's cached stop or limit.
				Order relatedNewOrder = findContingentOrder(message);
				// For ELS orders, make an add event for the child order in the
				// cache.
				if (relatedNewOrder != null) {
					Order cachedRelatedOrder = null;
					// Check the child can be successfully added to the cached
					// parent
					// order.
					if (order.isLimit()) {
						if (relatedNewOrder.getLimitOrder() != null) {
							cachedRelatedOrder = relatedNewOrder.getLimitOrder().clone();
						}
					} else if (order.isStop() && relatedNewOrder.getStopOrder() != null) {
						cachedRelatedOrder = relatedNewOrder.getStopOrder().clone();
					}

					relatedNewOrder.setRelatedOrder(order);

					if (cachedRelatedOrder == null || hasPriceChanged(cachedRelatedOrder, order)) {
						event = new OrderEvent(OrderStatus.CHANGED, relatedNewOrder);
					} else {
						event = null;
					}

					// During the orders load, the parent is also stored with its child attached.
					if (ordersRequestId.equals(id)) {
						loadedOrders.put(relatedNewOrder.getOrderID(), relatedNewOrder);
					}
				} else {
					// A pending order without a parent takes the parent relation from the report.
					if (pendingOrder != null) {
						// Pending order may contain parent order id
						if (!hasParent(pendingOrder) && hasParent(order)) {
							pendingOrder.setRelatedOrder(order);
						}
					}
					event = null;
				} // Not enough information to create an order childed event

				// During the orders load, orders are only collected together with their account,
				// and no event is fired.
				if (ordersRequestId.equals(id)) {

					loadedOrders.put(order.getOrderID(), order);

					orderAccounts.put(order.getOrderID(), account);
				} else {
					// Outside the load, a known order is re-reported as changed and keeps clones
					// of its cached stop and limit; an unknown order that is not an ELS child is
					// reported as new.
					Order cached = tradingLink.getOrdersCache().getOrderById(order.getOrderID());
					if (cached != null) {

						Order cachedLimit = cached.getLimitOrder();
						if (cachedLimit != null) {
							order.setRelatedOrder(cachedLimit.clone());
						}

						Order cachedStop = cached.getStopOrder();
						if (cachedStop != null) {
							order.setRelatedOrder(cachedStop.clone());
						}

						// The track counts as the same when both ext client ids are null or the
						// trimmed cached id equals the new one; the event carries the tracking
						// flag when a trailing type other than NONE is set on the same track.
						boolean samePositionTrack = cached.getExtClientID() == null ? order.getExtClientID() == null : cached.getExtClientID().trim().equals(order.getExtClientID());
						boolean containsTrackingInfo = order.getTrailingType() != null && !order.getTrailingType().equals(TrailingType.NONE) && samePositionTrack;
						event = new OrderEvent(OrderStatus.CHANGED, order, null, containsTrackingInfo);

					} else if (relatedNewOrder == null) {
						event = new OrderEvent(OrderStatus.PLACED, order);
					}

				}

			} else if (status == OrdStatusFactory.FILLED || execType == OrdStatusFactory.FILLED) {

				// Fills and expiries end the order for the current account.
				if (currentAccount) {
					event = new OrderEvent(OrderStatus.DONE, order);
				}
			} else if (status == OrdStatusFactory.EXPIRED || execType == OrdStatusFactory.EXPIRED) {
				if (currentAccount) {
					event = new OrderEvent(OrderStatus.DONE, order);
				}
			} else if (status == OrdStatusFactory.CANCELLED) {
				if (currentAccount) {
					// A cancelled child is detached from its parent, and the parent is reported as
					// changed instead.
					Order relatedOrder = removeContingentRelation(message, order);

					if (relatedOrder != null) {
						event = new OrderEvent(OrderStatus.CHANGED, relatedOrder, "Related order cancelled.");
					} else {
						event = new OrderEvent(OrderStatus.CANCELED, order, message.getText());
					}
				}
			} else if (status == OrdStatusFactory.REJECTED) {
				// Handle possible SL, TP changes for related (FXCM) orders
				Order relatedOcoOrder = removeContingentRelation(message, order);
				// A rejected child also updates its parent. Otherwise an empty order id marks a
				// rejected new order, reported with the pending request when one is known; a
				// non-empty id marks a rejected modification.
				if (relatedOcoOrder != null) {
					event = new OrderEvent(OrderStatus.CHANGED, relatedOcoOrder, "Related order cancelled.");
				} else if (order.getOrderID().equals("")) { // New order is
															// rejected.
					if (pendingOrder != null) {
						event = new OrderEvent(OrderStatus.COMMAND_REJECTED, pendingOrder, extractErrorDetails(message.getFXCMErrorDetails()));
					} else {
						event = new OrderEvent(OrderStatus.CANCELED, order, extractErrorDetails(message.getFXCMErrorDetails()));
					}
				} else { // Modified order is replaced
					event = new OrderEvent(OrderStatus.CANCELED, order, extractErrorDetails(message.getFXCMErrorDetails()));
				}
			}

		}

		// Check if these reports answer the orders request and fire the
		// loaded orders when complete.
		if (ordersRequestId.equals(id)) {
			// Orders-load completion: a zero total means there are no orders. Otherwise each
			// report for the id is counted, and the set is delivered when the count equals the
			// total, for example on the third of three reports.
			if (message.getTotNumReports() == 0) {
				ordersRequestId = "";
				ordersReceived = 0;
				tradingLink.fireAllOrdersLoaded(new ArrayList());
			} else {
				ordersReceived++;
				if (message.getTotNumReports() == ordersReceived) {
					ordersRequestId = "";

					// Only orders of the active account are delivered; a child whose first
					// contingency id names another loaded order is attached to that order instead
					// of being listed.
					List orders = new ArrayList();
					Set entrySet = loadedOrders.entrySet();
					for (Iterator itr = entrySet.iterator(); itr.hasNext();) {
						Map.Entry entry = (Map.Entry) itr.next();
						Order loadedOrder = (Order) entry.getValue();
						String orderAccount = (String) orderAccounts.get(entry.getKey());
						String activeAccountName = tradingLink.getAccountSummary().getAccountName();
						if (orderAccount != null && orderAccount.equals(activeAccountName)) {
							List list = loadedOrder.getContingencyOrderIds();
							if (list != null && list.size() > 0) {
								Order tmp = (Order) loadedOrders.get(list.get(0));

								if (tmp != null) {
									tmp.setRelatedOrder(loadedOrder);
								} else {
									orders.add(loadedOrder);
								}
							} else {
								orders.add(loadedOrder);
							}
						}
					}
					tradingLink.fireAllOrdersLoaded(orders);
					ordersReceived = 0;
					loadedOrders.clear();
					orderAccounts.clear();
				}
			}

			// signal the instruments subscriber
			synchronized (subscriptionLock) {

				LOG.log(Level.INFO, "Triggered instrument subscribing.");

				// Every report of the orders load wakes the instruments subscriber, not only the
				// last one, and sets its signal so a subscriber started later skips the wait.
				subscriptionLock.notifyAll();
				if (instrumentsSubscriber != null) {
					instrumentsSubscriber.signal(true);
				}
			}
		} else if (event != null) {
			// Outside the orders load the event is fired; during the load, events are suppressed.
			tradingLink.fireOrderOccurred(event);
		}

		// Fills and partial fills that produced an event also produce a trade event.
		if ((status == OrdStatusFactory.FILLED || status == OrdStatusFactory.PARTIALLY_FILLED) && event != null) {
			handleFilledTrade(message, event.getOrder());
		}
	}

	private void handleEMail(EMail message) {
		LOG.log(Level.SEVERE, "onEMail: " + message.getText());
		tradingLink.fireTradingNotification(new ClientNotificationMessage(NotificationType.MESSAGE, message.getText()));
	}

	/**
	 * Logs the round trip of a heartbeat probe when it exceeds 2000 ms, so 2500 ms is logged and
	 * 1500 ms is not; heartbeats with no outstanding probe are ignored.
	 */
	private void handleHeartbeat(Heartbeat heartbeat) {
		long now = System.currentTimeMillis();
		if (heartbeatSentTime == -1)
			return; // reported already
		// Reset so a second heartbeat for the same probe is not measured.
		int delta = (int) (now - heartbeatSentTime);
		heartbeatSentTime = -1;

		if (delta > 2000) {

			LOG.log(Level.INFO, "Server heart beat response took: " + delta);
		}
	}

	@Override
	public String getAccountConversionUrl() {

		// check if custom conversion url is available
		Object conversionUrl = tradingInfo.getCustomInfo() != null ? tradingInfo.getCustomInfo().getProperty("conversion") : null;
		// A "conversion" entry in the custom info overrides the default.
		if (conversionUrl != null) {
			return (String) conversionUrl;
		} else {
			return defaultConversionUrl;
		}
	
	}

	@Override
	public String getAuthenticationToken() {
		return session != null ? session.getSessionID() : null;
	}

	@Override
	public InstrumentChartParameters getChartParamsForInstrument(String symbol) {
		return null;
	}

	/**
	 * Registers a tracker under the history request id, so closed position reports and the
	 * acknowledgement can find their listener. Returns null when there is no listener or building
	 * the request fails.
	 */
	@Override
	public String getClosedPositions(ClosedPositionsRequest request, ClosedPositionsCallbackListener listener) {
		if (listener != null) {
			try {
				// Begin and end timestamps become dates, and each is split into a date part and a
				// time-only part for the request.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(request.getBeginTimestamp());
				Date start = cal.getTime();
				cal.setTimeInMillis(request.getEndTimestamp());
				Date end = cal.getTime();
				String id = session.buildHistoryRequest(Integer.MAX_VALUE, new UTCDate(start), new UTCTimeOnly(start), new UTCDate(end), new UTCTimeOnly(end));
				closedPositionRequests.put(id, new ClosedPositionsTracker(listener));
				return id;
			} catch (Exception e) {

				LOG.log(Level.SEVERE, "getClosedPositions exception: ");
				Logger.getGlobal().log(Level.WARNING, e.toString());
			}
		}
		return null;
	}

	/**
	 * Null without custom info or without a "deposit" entry.
	 */
	@Override
	public String getDepositUrl() {
		return this.tradingInfo.getCustomInfo() != null ? (String) this.tradingInfo.getCustomInfo().getProperty("deposit") : null;
	}

	@Override
	public LiquidityProviderInfo getLiquidityProvider(String symbol) {
		return null;
	}

	/**
	 * Same address as the conversion link.
	 */
	@Override
	public String getLiveAccountUrl() {
		return getAccountConversionUrl();
	}

	@Override
	public OrderEntitlement getOrderEntitlementsForSymbol(String symbol) {
		return null;
	}

	@Override
	public PasswordPolicy getPasswordPolicy() {
		return null;
	}

	@Override
	public VeldeFenTradingInfo getTradingInfo() {
		return tradingInfo;
	}

	@Override
	public VeldeFenTradingSettings getTradingSettings() {
		return settings;
	}

	/**
	 * Collects chart snapshots per request; only requests with a registered snapshot map are
	 * collected.
	 */
	private void handleMarketDataSnapshot(MarketDataSnapshot message) {

		// collects the snapshots of a request keyed by open timestamp
		String requestId = message.getRequestID();
		if (requestId != null) {
			Map data = (Map) historicalSnapshots.get(requestId);
			if (data != null) {
				// Snapshots with the same open time replace each other.
				synchronized (data) {
					data.put(message.getOpenTimestamp(), message);
				}

				// fulfil the request when the final snapshot has arrived
				if (message.getFXCMContinuousFlag() == 2) {
					// The listener is removed along with the rest of the request, so it is
					// notified once.
					HistoricalData histData = buildHistoricalData(requestId);

					historicalRequests.remove(requestId);
					historicalSnapshots.remove(requestId);
					TradeHistoricalDataListener listener = (TradeHistoricalDataListener) historicalListeners.remove(requestId);
					if (listener != null) {
						listener.tradingHistoricalDataReceived(histData);
					}
				}

			}
		}
	}

	/**
	 * Forwards live prices and updates the instrument's tradability from the quote condition and
	 * quote type.
	 */
	private void handleInnerMarketDataSnapshot(com.pridaria.fix.pretrade.inner.MarketDataSnapshot message) {

		String symbol = TradingConverters.symbolOf(message.getInstrument());
		if (symbol != null) {
			tradingLink.firePriceUpdated(symbol, TradingConverters.toPriceBook(message));

			// fxcm specific check for tradability
			InstrumentInformation instrument = tradingLink.getInstrumentInformation(symbol);
			if (instrument != null) {
				// A side is tradable only with condition "A" and quote type 1.
				boolean tradableAsk = "A".equals(message.getAskQuoteCondition()) && message.getAskQuoteType() == 1;
				boolean tradableBid = "A".equals(message.getBidQuoteCondition()) && message.getBidQuoteType() == 1;

				// The instrument update fires only when either flag changes.
				if (instrument.isAskTradable() != tradableAsk || instrument.isBidTradable() != tradableBid) {
					instrument.setAskTradable(tradableAsk);
					instrument.setBidTradable(tradableBid);
					tradingLink.fireSupportedInstrumentUpdated(instrument);
				}
			}
		}
	}

	/**
	 * A rejected chart request still delivers whatever snapshots arrived, possibly none, and then
	 * drops the request.
	 */
	private void handleMarketDataRequestReject(MarketDataRequestReject message) {
		String requestId = message.getRequestID();
		if (requestId != null) {
			Map data = (Map) historicalSnapshots.get(requestId);
			if (data != null) {
				MarketDataRequest request = (MarketDataRequest) historicalRequests.get(requestId);

				LOG.log(Level.INFO, "Reject MarketDataSnapshot ts: " + TradingConverters.intervalToSeconds(message.getFXCMTimingInterval()) + ", points: " + request.getFXCMNoSnapshot() + ", " + message.getText());

				HistoricalData histData = buildHistoricalData(requestId);
				historicalRequests.remove(requestId);
				historicalSnapshots.remove(requestId);
				TradeHistoricalDataListener listener = (TradeHistoricalDataListener) historicalListeners.remove(requestId);
				listener.tradingHistoricalDataReceived(histData);
			}
		}
	}

	/**
	 * Reports a rejected cancel or replace as a command rejection on the order with that id.
	 * Otherwise it uses the first cached order whose limit or stop has that id; other statuses are
	 * ignored.
	 */
	private void handleOrderCancelReject(OrderCancelReject message) {

		if (message.getOrdStatus() == OrdStatusFactory.REJECTED) {
			String errorDetails = extractErrorDetails(message.getFXCMErrorDetails());
			Order orderObject = tradingLink.getOrdersCache().getOrderById("" + message.getOrderID());

			if (orderObject != null) {
				// orderObject is found by order id
				tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, orderObject, errorDetails));
			} else {
				// we search related orders
				Iterator itr = tradingLink.getOrdersCache().getAllOrders().iterator();

				while (itr.hasNext()) {
					orderObject = (Order) itr.next();
					Order relatedOrder = orderObject.getLimitOrder();
					if (relatedOrder != null && relatedOrder.getOrderID().equals(message.getOrderID())) {
						tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, relatedOrder, errorDetails));
						break;
					}

					relatedOrder = orderObject.getStopOrder();
					if (relatedOrder != null && relatedOrder.getOrderID().equals(message.getOrderID())) {
						tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, relatedOrder, errorDetails));
						break;
					}
				}
			}
		}
	}

	/**
	 * Handles position reports of the positions load, which are delivered together once complete,
	 * and live reports, each fired as a position event; reports for unknown instruments are
	 * ignored.
	 */
	private void handlePositionReport(PositionReport message) {

		InstrumentInformation instrument = tradingLink.getInstrumentInformation(TradingConverters.symbolOf(message.getInstrument()));

		if (instrument != null) {
			OrdersCache cache = tradingLink.getOrdersCache();
			String requestId = message.getRequestID();

			if (positionsRequestId.equals(requestId)) {
				// Keyed by order id, so a repeated order id overwrites the earlier report but
				// still counts toward the total.
				positionReports.put(message.getOrderID(), message);
				positionReportCount++;
				// The load is delivered when the count reaches the total carried by the reports,
				// for example on the fifth of five.
				if (message.getTotalNumPosReports() == positionReportCount) {
					positionReportCount = 0;

					// positions requested are loaded
					positionsRequestId = "";

					positions.clear();
					Set entrySet = positionReports.entrySet();
					Iterator itr = entrySet.iterator();
					while (itr.hasNext()) {
						Map.Entry entry = (Map.Entry) itr.next();
						PositionReport pMessage = (PositionReport) entry.getValue();
						InstrumentInformation posInstrument = tradingLink.getInstrumentInformation(TradingConverters.symbolOf(pMessage.getInstrument()));
						String account = pMessage.getAccount();

						// Only positions of the session user are delivered.
						if (account.equals(session.getUserName())) {
							PositionQty qty = pMessage.getPositionQty();
							List relatedOrders = cache.getRelatedOrdersBySymbolTrack(posInstrument.getSymbol(), pMessage.getFXCMPosID());
							PositionWrapper position = new PositionWrapper(posInstrument, pMessage.getFXCMPosID(), null, new Date(pMessage.getTransactTime().getTime()), qty.getQty(), TradingConverters.toOrderSide(qty.getSide()), pMessage.getSettlPrice(), pMessage.getFXCMPosCommission(), pMessage.getCurrency(), pMessage.getFXCMUsedMargin(), pMessage.getFXCMPosInterest()
							, relatedOrders);
							position.setOrderID(pMessage.getOrderID());
							positions.add(position);
						}
					}
					positionReports.clear();
					tradingLink.fireAllPositionsLoaded(positions);
					// Cleared again after firing, so the list holds no stale positions.
					positions.clear();
				}
				// else wait for remaining reports

			} else {
				String account = message.getAccount();
				String accountNo = session.getUserName();
				// Live reports of other users are ignored.
				if (account.equals(accountNo)) {
					Order beforeErdui = (Order) marketOrderRequests.get(message.getRequestID());
					// In read-only mode a market order was sent without its stop and limit; they
					// are now placed against the new position, sized to the reported quantity.
					if (beforeErdui != null && settings.isReadOnly() && beforeErdui.getOrderType() == OrderType.MARKET) {
						marketOrderRequests.remove(message.getRequestID());

						String pos = message.getFXCMPosID();
						String twsAccount = tradingLink.getAccountSummary().getAccountName();
						String instrum = beforeErdui.getInstrumentInformation().getSymbol();
						ISide fxSide = TradingConverters.toFxcmSide(beforeErdui.getOrderSide());

						Order sl = beforeErdui.getStopOrder();
						if (sl != null) {
							OrderSingle slOrderSingle = OrderRequestFactory.createPositionOrder(sl.getPrice(), pos, OrdTypeFactory.STOP, twsAccount, message.getPositionQty().getQty(), fxSide, instrum, sl.getClientOrderID());
							String slId = sendMessage(slOrderSingle);
							pendingOrders.put(slId, sl.clone());
						}

						Order tp = beforeErdui.getLimitOrder();
						if (tp != null) {
							OrderSingle tpOrderSingle = OrderRequestFactory.createPositionOrder(tp.getPrice(), pos, OrdTypeFactory.LIMIT, twsAccount, message.getPositionQty().getQty(), fxSide, instrum, tp.getClientOrderID());
							String tpId = sendMessage(tpOrderSingle);
							pendingOrders.put(tpId, tp.clone());
						}
					}
					PositionQty qty = message.getPositionQty();
					List relatedOrders = cache.getRelatedOrdersBySymbolTrack(instrument.getSymbol(), message.getFXCMPosID());
					PositionWrapper position = new PositionWrapper(instrument, message.getFXCMPosID(), null, new Date(message.getTransactTime().getTime()), qty.getQty(), TradingConverters.toOrderSide(qty.getSide()), message.getSettlPrice(), message.getFXCMPosCommission(), message.getCurrency()
					, message.getFXCMUsedMargin(), message.getFXCMPosInterest()
							, relatedOrders);
					position.setOrderID(message.getOrderID());
					// Closed position reports reaching this branch are marked closed and given
					// their close price.
					if (message instanceof ClosedPositionReport) {
						ClosedPositionReport msg = (ClosedPositionReport) message;
						position.setCloseMarket(msg.getFXCMCloseSettlPrice());
						position.setClosed(true);
					}
					// The cache decides the event status for the position.
					tradingLink.firePositionOccurred(new PositionEvent(cache.getPositionStatus(position), position));
				}
			}
		}
	}

	/**
	 * Acknowledges either the positions load or a closed-positions request.
	 */
	private void handleRequestForPositionsAck(RequestForPositionsAck message) {
		String requestId = message.getRequestID();
		if (positionsRequestId.equals(requestId)) {
			// positions for the selected account are being queried/received
			positionReportCount = 0;
			ordersReceived = 0;
			// From now on, reports of the orders load are recognised by the session account id.
			ordersRequestId = session.getAccountId();

			// With no positions, the empty load is delivered at once.
			if (message.getTotalNumPosReports() == 0) {
				tradingLink.fireAllPositionsLoaded(new ArrayList());
			}
			// else wait for position reports
		} else {
			// check with the closedPositionRequests
			ClosedPositionsTracker tracker = (ClosedPositionsTracker) closedPositionRequests.get(requestId);
			// An empty closed-positions answer ends the request: reason 2 is not reported as an
			// error, other reasons are, and the listener always receives an empty list.
			if (tracker != null && message.getTotalNumPosReports() == 0) {
				int reason = message.getFXCMRequestRejectReason();
				ClosedPositionsCallbackListener listener = tracker.getListener();
				if (reason != 2) {

					LOG.log(Level.SEVERE, message.getFXCMErrorDetails());

					listener.errorReceived(RequestErrorReason.CLOSED_POSITIONS_REQUEST_FAILED, message.getFXCMErrorDetails());
				}
				listener.closedPositionReceived(new ArrayList());
				closedPositionRequests.remove(requestId);
			}
		}
	}

	/**
	 * Publishes the instrument and reacts to its subscription status.
	 */
	private void handleSecurityStatus(SecurityStatus message) {
		TradingSecurity security = message.getTradingSecurity();

		// can use security fields to figure out tradability, acceptable
		// stops, limits etc.
		tradingLink.fireSupportedInstrumentUpdated(TradingConverters.toInstrumentInformation(security, quantity));

		try {
			String symbol = security.getSymbol();
			String status = security.getFXCMSubscriptionStatus();
			// Statuses "T" and "V" add a price listener for subscribed symbols; "D" resubscribes,
			// but only after the initial subscription has run.
			if (status.equalsIgnoreCase("T") || status.equalsIgnoreCase("V")) {
				if (tradingLink.isInstrumentSubscribed(symbol)) {
					tradingLink.addTradePriceUpdateSynchListener(symbol);
				}
			} else if (status.equalsIgnoreCase("D")) {
				// resubscribe
				if (instrumentsSubscribed && tradingLink.isInstrumentSubscribed(symbol)) {
					subscribeInstrument(symbol, false);
				}
			} else {

				LOG.log(Level.SEVERE, "Unexpected security status: " + status);
			}
		} catch (NotDefinedException e) {

			LOG.log(Level.SEVERE, "Symbol not defined: " + e.getMessage());
			Logger.getGlobal().log(Level.WARNING, e.toString());

		}
	}

	/**
	 * Updates the account currency, stores the session status and checks the platform. When the
	 * status answers the login, it fires AUTHENTICATED and arranges the instrument subscription.
	 */
	private void handleTradingSessionStatus(TradingSessionStatus message) {

		AccountData info = tradingLink.getAccountSummary();
		info.setAccountCurrency(message.getParameterValue("BASE_CRNCY"));
		tradingLink.fireAccountDataUpdated(info);

		sessionStatus = message;

		// platform extraction
		extractPlatform(sessionStatus.getTradingSessionSubID());

		if (loginRequestId.equals(message.getRequestID())) {
			// authenticated login request
			tradingLink.fireLoginEvent(new LoginEvent(LoginState.AUTHENTICATED, null, null));
			// Later logins subscribe at once; the first login starts the subscriber thread, which
			// waits for the orders load.
			if (instrumentsSubscribed) {
				subscribeAllInstruments();
			} else {
				instrumentsSubscriber = new InstrumentsSubscriber();
				instrumentsSubscriber.start();
			}
		} else {

			LOG.log(Level.INFO, "client: streaming = " + message);
		}
	}

	/**
	 * Returns the text after the second colon, so "a:b:c" gives "c". With fewer than two colons
	 * the search returns -1 and the whole string comes back, so "x:y" stays "x:y".
	 */
	private String extractErrorDetails(String errorDetails) {
		if (errorDetails != null) {
			int start = errorDetails.indexOf(":", errorDetails.indexOf(":") + 1);
			return errorDetails.substring(start + 1);
		}
		return null;
	}

	/**
	 * Always returns false: activity log requests are not sent.
	 */
	@Override
	public boolean placeActivityLogRequest(ActivityLogRequestObject request) {
		return false;
	}

	/**
	 * Sends a new order and returns the request id of the main order or of the list.
	 * Position-related orders go alone on the opposite side. In read-only mode the main order goes
	 * alone and its stop and limit follow later; otherwise main, stop and limit go as one ELS
	 * list. Each request id keys a clone in pendingOrders.
	 */
	@Override
	public String placeOrder(Order order) {
		// Prints a timestamped trace to standard output.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		System.out.println(df.format(new Date(System.currentTimeMillis())) + " placeOrder: " + order);

		String symbol = order.getInstrumentInformation().getSymbol();
		OrderType orderType = order.getOrderType();
		ISide side = TradingConverters.toFxcmSide(order.getOrderSide());
		ISide oppositeSide = TradingConverters.oppositeSide(side);
		AccountData info = tradingLink.getAccountSummary();
		String account = info.getAccountName();
		// Entry orders use price 0 when the level is a distance and the order is not related to a
		// position.
		OrderSingle mainOrder = OrderType.MARKET.equals(orderType) ? OrderRequestFactory.createMarketOrder(account, order.getAmount(), side, symbol, order.getClientOrderID()) : OrderRequestFactory.createEntryOrder(!order.isPriceAsRate() && !order.isRelatedToPosition() ? 0 : order.getPrice(), TradingConverters.toFxcmOrdType(orderType), account, order.getAmount(), side, symbol, order.getClientOrderID());


		String pos = order.getTrack();
		// A track is set only with tracks enabled and a track longer than one character; a
		// one-character track is ignored.
		if (info.isTracksEnabled() && (pos != null) && pos.length() > 1) {
			mainOrder.setFXCMPosID(pos);
		}

		ITimeInForce tif = TradingConverters.toFxcmTimeInForce(order.getOrderDuration());

		String id;
		Order tp;

		if (order.isRelatedToPosition()) {
			double pegPips = 0;
			mainOrder.setPegInstructions(TradingConverters.toPegInstruction(order, pegPips, 3));
			// A position-related order is sent on the opposite side with link id "2" and zero peg
			// pips, and returns without building a list.
			mainOrder.setSide(oppositeSide);
			mainOrder.setTimeInForce(tif);
			if (tif == TimeInForceFactory.GOOD_TILL_DATE) {
				mainOrder.setExpireTime(new UTCTimestamp(order.getExpiryDate()));
			}
			mainOrder.setClOrdLinkID("2");
			id = sendMessage(mainOrder);
			pendingOrders.put(id, order.clone());
			return id;
		}

		mainOrder.setTimeInForce(tif);
		if (tif == TimeInForceFactory.GOOD_TILL_DATE) {
			mainOrder.setExpireTime(new UTCTimestamp(order.getExpiryDate()));
		}

		if (settings.isReadOnly()) {

			// place the order without SL and TP; these are placed once the
			// resulting position or order is reported
			id = sendMessage(mainOrder);
			pendingOrders.put(id, order.clone());
			// Also kept in marketOrderRequests, so handleExecutionReport or handlePositionReport
			// can place the stop and limit once this id is reported.
			marketOrderRequests.put(id, order.clone());
			return id;
		}

		OrderList list = new OrderList();
		list.setContingencyType(ContingencyTypeFactory.ELS);

		// Attach related orders to top order.
		double pegPips = order.isPriceAsRate() ? 0d : order.getOrderSign() * order.getPipsDistance();
		// Market, stop and limit main orders get no peg pips; other types use the signed distance,
		// so sign 1 and 10 pips give 10.
		double pegPipsAlt = OrderType.MARKET.equals(orderType) || OrderType.STOP.equals(orderType) || OrderType.LIMIT.equals(orderType) ? 0d : pegPips;
		mainOrder.setPegInstructions(TradingConverters.toPegInstruction(order, pegPipsAlt, 3));
		// Link id "1" marks the main order, and "2" marks its stop and limit.
		mainOrder.setClOrdLinkID("1");
		list.addOrder(mainOrder);

		Order sl = order.getStopOrder();
		OrderSingle slOrderSingle = null;
		if (sl != null) {
			boolean slPriceAsRate = sl.isPriceAsRate();
			double slPrice = slPriceAsRate ? sl.getPrice() : 0d;
			pegPipsAlt = slPriceAsRate ? 0d : sl.getOrderSign() * sl.getPipsDistance();

			// Stop and limit use the main order's amount and client order id, on the opposite
			// side.
			slOrderSingle = OrderRequestFactory.createEntryOrder(slPrice, OrdTypeFactory.STOP, account, order.getAmount(), oppositeSide, symbol, order.getClientOrderID());
			slOrderSingle.setPegInstructions(TradingConverters.toPegInstruction(sl, pegPipsAlt, 3));
			slOrderSingle.setClOrdLinkID("2");
			list.addOrder(slOrderSingle);
		} 

		tp = order.getLimitOrder();
		OrderSingle tpOrderSingle = null;
		if (tp != null) {
			boolean tpPriceAsRate = tp.isPriceAsRate();
			double tpPrice = tpPriceAsRate ? tp.getPrice() : 0d;
			pegPipsAlt = tpPriceAsRate ? 0d : tp.getOrderSign() * tp.getPipsDistance();

			tpOrderSingle = OrderRequestFactory.createEntryOrder(tpPrice, OrdTypeFactory.LIMIT, account, order.getAmount(), oppositeSide, symbol, order.getClientOrderID());
			tpOrderSingle.setPegInstructions(TradingConverters.toPegInstruction(tp, pegPipsAlt, 3));
			tpOrderSingle.setClOrdLinkID("2");
			list.addOrder(tpOrderSingle);
		} 

		id = sendMessage(list);

		// Each list member's own request id keys a clone of the order it was built from.
		Iterator itr = Arrays.asList(list.getOrders()).iterator();
		while (itr.hasNext()) {
			OrderSingle order1 = (OrderSingle) itr.next();
			String clientID = order1.getRequestID();
			boolean single = order1 == mainOrder;
			if (single) {
				pendingOrders.put(clientID, order.clone());
			} else if (order1 == slOrderSingle) {
				pendingOrders.put(clientID, sl.clone());
			} else if (order1 == tpOrderSingle) {
				pendingOrders.put(clientID, tp.clone());
			}
		}

		return id;
	}

	/**
	 * Disconnects, forcing a DISCONNECTED event, then reconnects with the stored trading account,
	 * optionally switching its account first; instruments are resubscribed on success.
	 */
	private void reloginWithAccount(String accountId, boolean relogin) {

		if (accountId != null) {
			tradingAccount.setAccountToConnect(accountId);
		}

		session.setAccountId(null);

		try {
			// relogin true keeps the relogin thread; a disconnect error is only logged, and the
			// reconnect is still tried.
			disconnectSession(relogin, true);
		} catch (Exception e) {

			LOG.log(Level.SEVERE, "FXCM Disconnecting had problems: " + e.getMessage());
			Logger.getGlobal().log(Level.WARNING, e.toString());

		}
		if (connectWithAccount(tradingAccount, relogin)) {
			subscribeAllInstruments();
		}
	}

	/**
	 * Detaches the child from the cached parent named by its contingency id and returns that
	 * parent, or null.
	 */
	private Order removeContingentRelation(ExecutionReport childEvent, Order childOrder) {
		String parentId = childEvent.getFXCMContingencyID();
		Order parent = tradingLink.getOrdersCache().getOrderById(parentId);
		if (parent != null) {
			parent.removeRelatedOrder(childOrder);
		}
		return parent;
	}

	/**
	 * Chart requests are not issued; null is returned.
	 */
	@Override
	public String requestHistoricalChart(HistoricalChartRequest request, TradeHistoricalDataListener listener) {
		return null;
	}

	@Override
	public boolean requestOrderEntitlementsForSymbol(String symbol) {
		return false;
	}

	@Override
	public boolean requestRelatedInstruments(String symbol) {
		return false;
	}

	@Override
	public boolean resolveInstrumentForGroup(String symbol) {
		return false;
	}

	/**
	 * Validates the request and downloads the account statement on a background thread. It returns
	 * "" at once for a valid request and null otherwise; the listener later receives the temp file
	 * path, or null on any failure.
	 */
	@Override
	public String runFullReport(final FullReportRequest request, final FullReportCallbackListener listener) {

		// Check arguments validity
		String format = null;

		// PDF, HTML and XLS map to web formats; any other format returns null.
		switch (request.getReportFormat()) {
		case HTML:
			format = "html-web";
			break;
		case PDF:
			format = "pdf-web";
			break;
		case XLS:
			format = "xls-web";
			break;
		}
		if (format == null)
			return null;

		// A zero begin or end time is rejected.
		if (request.getBeginTimestamp() == 0)
			return null;
		if (request.getEndTimestamp() == 0)
			return null;

		// Download the report; notify listener

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		// Dates are formatted as MM/dd/yyyy in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(request.getBeginTimestamp());
		final String from = dateFormat.format(calendar.getTime());
		calendar.setTimeInMillis(request.getEndTimestamp());
		final String to = dateFormat.format(calendar.getTime());

		// Parameters are captured before the thread starts, from the session status, stored
		// credentials and account name as they are at this moment.
		final Properties params = new Properties();
		params.put("URL", sessionStatus.getParameterValue("REPORTS_URL"));
		params.put("connection", sessionStatus.getTradingSessionSubID());
		params.put("report", "REPORT_NAME_CUSTOMER_ACCOUNT_STATEMENT");
		params.put("username", tradingAccount.getTradingUsername());
		params.put("password", tradingAccount.getTradingPassword());
		params.put("account", tradingLink.getAccountSummary().getAccountName());
		params.put("locale", "enu");
		params.put("from", from);
		params.put("till", to);
		params.put("extra_params", "");
		params.put("format", format);

		Thread t = new Thread() {

			@Override
			public void run() {

				InputStream stream = null;

				try {
					stream = ReportReceiver.getReport(params.getProperty("URL"), params.getProperty("connection"), params.getProperty("report"), params.getProperty("username"), params.getProperty("password"), params.getProperty("account"), params.getProperty("locale"), params
							.getProperty("from"), params.getProperty("till"), params.getProperty("format"), params.getProperty("extra_params", null));
				} catch (RuntimeException e) {
					Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
				} catch (MalformedURLException e) {
					Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
				} catch (ReceiverException e) {
					Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
				} catch (IOException e) {
					Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
				}

				// A missing stream means the download failed, and the listener receives null.
				if (stream == null) {
					listener.fullReportReceived(null);
					return;
				}

				// save report in temp file; notify user of completion
				File tempFile = null;
				BufferedOutputStream output = null;
				try {
					// The extension is the format name in lower case, so a PDF request gives a
					// temp name ending in .pdf.
					tempFile = File.createTempFile("report", "." + request.getReportFormat().toString().toLowerCase());
					output = new BufferedOutputStream(new FileOutputStream(tempFile));
				} catch (RuntimeException e) {
					Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
				} catch (FileNotFoundException e) {
					Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
				} catch (IOException e) {
					Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
				}

				// Without both a file and a writer, the stream is closed and null is reported.
				if ((tempFile == null) || (output == null)) {
					closeQuietly(stream);
					listener.fullReportReceived(null);
					return;
				}

				try {
					// modify HTML report to resolve relative URLs
					if (FullReportPreferences.Format.HTML.equals(request.getReportFormat())) {
						StringBuffer buffer = new StringBuffer();
						char[] chars = new char[1024];
						Reader reader = new InputStreamReader(stream, "UTF-8");
						int read;
						while ((read = reader.read(chars, 0, chars.length)) != -1) {
							buffer.append(chars, 0, read);
						}

						// A base tag after <head> makes relative links in the saved page resolve
						// against the reports address.
						String base = "<head>\n<base href=\"" + sessionStatus.getParameterValue("REPORTS_URL") + "\">";

						// replaceAll changes every <head> occurrence; the page is read as UTF-8
						// and written in the platform default charset.
						String modified = buffer.toString().replaceAll("<head>", base);
						output.write(modified.getBytes());
					} else {
						// Standard stream transfer
						byte[] buffer = new byte[1024];
						int read;
						while ((read = stream.read(buffer, 0, buffer.length)) != -1) {
							output.write(buffer, 0, read);
						}
					}

					// Closing flushes the buffered output before the path is reported.
					output.close();
					stream.close();
				} catch (IOException e) {
					Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
					closeQuietly(output);
					closeQuietly(stream);
					listener.fullReportReceived(null);
					return;
				}

				listener.fullReportReceived(tempFile.getAbsolutePath());
			}
		};
		t.start();

		return "";
	}

	/**
	 * Schedules a check every 10 seconds, the first after 10 seconds, that sends a probe when
	 * nothing has been received for 10 seconds or more; any previous timer is cancelled first.
	 */
	private void startConnectionCheck() {

		if (connectionTimer != null) {
			connectionTimer.cancel();
			connectionTimer = null;
		}

		connectionTimer = new Timer("ConnectionCheckTimer");
		connectionTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					if (lastMessageTime > 0 && (System.currentTimeMillis() - lastMessageTime >= 10000)) {
						ITransportable message;
						// With an account, the probe is a user request carrying the stored
						// credentials; otherwise it is a test request.
						if (tradingAccount != null) {
							System.out.println("USERREQUEST request");
							UserRequest request = new UserRequest();
							message = request;
							request.setUsername(tradingAccount.getTradingUsername());
							request.setPassword(tradingAccount.getTradingPassword());
							request.setUserRequestType(4);
						} else {
							System.out.println("TEST request");
							message = new TestRequest();
						}
						sendMessage(message);
					}
				} catch (Exception e) {
					Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());
				}
			}
		}, 10000, 10000);
	}

	@Override
	public void setVeldeFenTradingLink(VeldeFenTradingLink link) {
		tradingLink = link;
	}

	/**
	 * Only a security with subscription status "D" is re-requested, snapshot first and then
	 * streaming. Otherwise, and before any session status exists, it returns true without sending;
	 * the result is whether the streaming request was sent.
	 */
	@Override
	public boolean subscribeInstrument(String symbol, boolean synchMarketData) {
		if (sessionStatus == null) {
			return true;
		}

		TradingSecurity security = sessionStatus.getSecurity(symbol);
		if (security != null) {
			if ("D".equals(security.getFXCMSubscriptionStatus())) {
				// need to resubscribe
				MarketDataRequest snapshotRequest = new MarketDataRequest();
				snapshotRequest.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SNAPSHOT);
				sendMessage(snapshotRequest);

				MarketDataRequest streamingRequest = new MarketDataRequest();
				streamingRequest.addRelatedSymbol(security);
				streamingRequest.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
				streamingRequest.setMDEntryTypeSet(7);
				return sendMessage(streamingRequest) != null;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Sends a FIX message to the server. Sets the account of trade
	 * transportables to the current account name, if one is known.
	 * 
	 * @param message
	 *            the message
	 * @return the request id, or null if sending failed.
	 */
	private String sendMessage(ITransportable message) {
		try {
			// The current account name overwrites any account the caller set.
			AccountData info = tradingLink.getAccountSummary();
			if (info != null) {
				String currentAccount = info.getAccountName();
				if (currentAccount != null && message instanceof ATradeTransportable) {
					ATradeTransportable aTradeMsg = ((ATradeTransportable) message);
					aTradeMsg.setAccount(currentAccount);
				}
			}
			// The session returns the id that keys pendingOrders and the other request maps.
			return session.encodeMessage(message);
		} catch (Exception e) {

			LOG.log(Level.SEVERE, "sendMessage: " + message);
			LOG.log(Level.SEVERE, "exception: ");
			Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());

		}
		return null;
	}

	/**
	 * Logs in once with the given credentials to check them, without the listeners or state used
	 * by connect, and reports the platform prefix; extracting the prefix may switch the settings
	 * to read-only.
	 */
	@Override
	public LoginAuthenticationResult testAuthentication(String userName, String password) {
		try {
			LoginRequest connectionRequest = new LoginRequest(userName, password, environment, hostsUrl);

			connectionRequest.setProperty("com.pridaria.messaging.IConnectionManager.AppInfo", application + " Test Connection");

			session.sendMessage(connectionRequest);
			LoginAuthenticationResult result = new LoginAuthenticationResult(LoginState.AUTHENTICATED);
			result.setPlatform(extractPlatform(session.getTradingSession().getSubID()));

			return result;
		} catch (AuthenticationException e) {

			Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());

			if (isLoginFailure(e)) {
				return new LoginAuthenticationResult(LoginState.LOGIN_FAILED);
			} else {
				return new LoginAuthenticationResult(LoginState.CONNECTION_FAILED);
			}
		} catch (Exception e) {

			LOG.log(Level.SEVERE, "testAuthentication exception: ");
			Logger.getGlobal().log(java.util.logging.Level.WARNING, e.toString());

			// As in connect, the cause's message is checked when there is a cause.
			Throwable th = e.getCause();
			if (isLoginFailure(th == null ? e : th)) {
				return new LoginAuthenticationResult(LoginState.LOGIN_FAILED);
			} else {
				return new LoginAuthenticationResult(LoginState.CONNECTION_FAILED);
			}
		}
	}

	@Override
	public String toString() {
		return "FXCMTradingAPI [tradingInfo=" + tradingInfo + "]";
	}

	/**
	 * Full disconnect: it stops the relogin thread and fires DISCONNECTED.
	 */
	@Override
	public boolean disconnect() {
		return disconnectSession(false, true);
	}

	/**
	 * Does nothing; no unsubscribe request is sent.
	 */
	@Override
	public void unsubscribeInstrument(String symbol) {
	}

	/**
	 * Stops any previous relogin thread before starting a new one, which waits for a notification
	 * before its first attempt.
	 */
	private void startReloginThread() {

		if (reloginThread != null) {
			reloginThread.requestStop();
		}
		reloginThread = new ReloginThread();
		reloginThread.start();
	}

	/**
	 * The destroy flag makes no difference.
	 */
	@Override
	public boolean disconnect(boolean destroy) {
		return disconnect();
	}

	@Override
	public void destroy() {
		disconnect();
	}

	/**
	 * Null is ignored, and close errors are only logged.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			Logger.getGlobal().log(Level.WARNING, e.toString());
		}
	}

	/**
	 * Case-insensitive, so "pdf", "Html" and "XLS" map to formats; anything else, or null, gives
	 * null.
	 */
	private FullReportPreferences.Format parseReportFormat(String value) {
		if (value == null) {
			return null;
		}

		if (value.toUpperCase().equals("PDF")) {
			return FullReportPreferences.Format.PDF;
		} else if (value.toUpperCase().equals("HTML")) {
			return FullReportPreferences.Format.HTML;
		} else if (value.toUpperCase().equals("XLS")) {
			return FullReportPreferences.Format.XLS;
		}

		return null;
	}

	/**
	 * Until the account list is complete, it collects one report per account up to the last one,
	 * then picks and selects the active account; after that, it updates the active account from
	 * its reports.
	 */
	private void handleCollateralReport(CollateralReport message) {

		if (!accountListComplete) {
			accountReports.put(message.getAccount(), message);

			if (!message.isLastRptRequested()) {
				return;
			} else {
				accountListComplete = true;
			}

			List accounts = collectAccountSummaries(accountReports);
			// Prefers the account to connect, then the default account, and falls back to the
			// first account's id.
			String preferredAccountName = tradingAccount.getAccountToConnect() == null ? tradingAccount.getDefaultAccount() : tradingAccount.getAccountToConnect();
			String accountName = preferredAccountName;
			CollateralReport accountReport = findCollateralReport(preferredAccountName);
			if (accountReport == null) {
				// no preferred account, use the first one
				accountName = ((AccountData) accounts.get(0)).getAccountId();
			}

			AccountData activeAccount = null;
			accountReport = findCollateralReport(accountName);
			// Selecting the account may restart the connection (see accountSelected); the account
			// list is published in either case, with the chosen name or null.
			if (accountReport != null && (activeAccount = TradingConverters.toAccountData(accountReport)) != null) {
				accountName = activeAccount.getAccountId();
				accountSelected(activeAccount);
			} else {
				accountName = null;
			}
			tradingLink.fireMultipleAccountsAvailable(accounts, accountName);
		} else {

			AccountData account = tradingLink.getAccountSummary();
			if (message.getAccount().equals(account.getAccountName())) {
				quantity = (int) message.getQuantity();
				// Instruments are built from the session's securities only when the link has none
				// yet.
				if (tradingLink.getSupportedInstruments().size() == 0) {
					List list = new ArrayList();
					Enumeration ens = sessionStatus.getSecurities();
					while (ens.hasMoreElements()) {
						TradingSecurity security = (TradingSecurity) ens.nextElement();
						list.add(TradingConverters.toInstrumentInformation(security, quantity));
					}
					tradingLink.fireSupportedInstrumentsUpdated(list);
				}

				Parties parties = message.getParties();
				account.setAccountId("" + parties.getFXCMAcctID());
				account.setAccountName(message.getAccount());
				String accountType = parties.getFXCMPositionMaintenance();
				settings.setAccountType(accountType);
				// Position maintenance "Y" enables tracks.
				account.setTracksEnabled("Y".equals(accountType));
				account.setMarginUsed(message.getFXCMUsedMargin());

				// Closed P/L is end cash minus start cash plus daily cash, so 10500 - (10000 +
				// 200) gives 300.
				account.setClosedProfitLoss(message.getEndCash() - (message.getStartCash() + message.getFXCMCashDaily()));

				account.setBalance(message.getCashOutstanding());

				tradingLink.fireAccountDataUpdated(account);
			}
		}
	}

	/**
	 * Makes the report's account active on the session and sets the positions request id, so the
	 * next positions acknowledgement starts the positions and orders loads.
	 */
	private void selectAccount(CollateralReport accountReport) {

		quantity = (int) accountReport.getQuantity();
		AccountData activeAccount = TradingConverters.toAccountData(accountReport);
		session.setAccountId(activeAccount.getAccountName());

		if (tradingLink.getSupportedInstruments().size() == 0) {
			List list = new ArrayList();
			Enumeration ens = sessionStatus.getSecurities();
			while (ens.hasMoreElements()) {
				TradingSecurity security = (TradingSecurity) ens.nextElement();
				list.add(TradingConverters.toInstrumentInformation(security, quantity));
			}
			tradingLink.fireSupportedInstrumentsUpdated(list);
		}

		String accountType = accountReport.getParties().getFXCMPositionMaintenance();
		settings.setAccountType(accountType);
		tradingLink.fireAccountDataUpdated(activeAccount);

		// request positions
		positionsRequestId = session.getSecurityId();
	}

}
