/*
 * Starts a fresh set of local servers before each test and stops them after, then drives the app's
 * own client classes against them and checks each answer. The tests cover a refused licence check,
 * config fetched through the balancer connector, login, subscriptions, e-mail policy choices,
 * workspace storage and the streaming server. The streaming test depends on order: the login
 * answer supplies the session id, the commands are run on the server under that session, and one
 * poll then returns the answers in a fixed order (price, chart, then the two alert answers).
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer;
import com.veldefen.core.login.LoginTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BalancerConnector;
import unnamed.BaseRequest;
import unnamed.ByteUtils;
import unnamed.ChannelRecord;
import unnamed.DataLoadListener;
import unnamed.DoubleReader;
import unnamed.EmailOptInResponse;
import unnamed.ExtendedDataInputStream;
import unnamed.InAppSubscriptionsManager;
import unnamed.JsonArrayUtils;
import unnamed.LicenseChecker;
import unnamed.MapObject;
import unnamed.PolicyAcceptanceRequest;
import unnamed.ProviderEntry;
import unnamed.RecordList;
import unnamed.Subscription;
import unnamed.Subscription3;
import unnamed.TableStreamCodec;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/**
 * The local servers answer the app's own client classes: the licence check is refused, the config comes through the
 * balancer connector, the login pages log in, subscriptions stay unpaid, e-mail policy choices are kept, and the
 * streaming server logs in, answers a price, a chart and an alert request in the formats the app's readers read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalServersTest {

    /**
     * Shared by every step of one test. It is replaced in start and stopped in stop, so counters
     * and stored records never carry over from one test to the next.
     */
    private LocalServers servers;

    @Before
    public void start() throws Exception {
        // Each test reads its URLs and paths from this instance and never uses fixed addresses.
        servers = LocalServers.start(0);
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void licenceCheckIsRefused() throws Exception {
        boolean valid = LicenseChecker.check(servers.balancerUrl() + servers.licensePath(), "some-key", "client-1");
        // Both values matter: false alone could come from a local failure, but the server counting
        // exactly one check shows that the request reached it.
        assertFalse(valid);
        assertEquals(1, servers.licenceChecks());
    }

    @Test
    public void configComesThroughTheBalancerAndNamesOnlyThisServer() throws Exception {
        BalancerConnector balancer = new BalancerConnector(Collections.singletonList(servers.balancerUrl()));
        // The balancer list holds only this server, so the fallback has no other host to try.
        HttpsURLConnection head = balancer.connectWithFallback(ConfigServer.CONFIG_PATH, 3000, "HEAD");
        String lastModified = head.getHeaderField("Last-Modified");
        assertNotNull(lastModified);

        HttpsURLConnection get = balancer.openConnection3(ConfigServer.CONFIG_PATH, 3000);
        String xml;
        try (InputStream in = get.getInputStream()) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The HEAD and the GET must report the same Last-Modified value, so a client comparing
        // them sees the config as unchanged.
        assertEquals(lastModified, get.getHeaderField("Last-Modified"));
        assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<config "));
        assertTrue(xml, xml.contains("<host>" + servers.balancerUrl() + "</host>"));
        // Splitting on the tag gives one more piece than there are tags. For example,
        // "a<host>x</host>b" splits into 2 pieces, which means 1 host, so the config names only
        // this server.
        assertEquals(1, xml.split("<host>").length - 1);
    }

    @Test
    public void loginPagesLogInAndRefuseAWrongPassword() throws Exception {
        JSONObject ok = new JsonArrayUtils(servers.loginUrl(), "demo", "demo", null, null, null, null, null, null,
                null, null).execute(LoginTypes.LOGIN);
        // An "r" of 0 marks success, and the user's record comes back as the first entry of the
        // "v" array.
        assertEquals(0, ok.getInt("r"));
        assertEquals("demo@localhost", ok.getJSONArray("v").getJSONObject(0).getString("email"));

        JSONObject wrong = new JsonArrayUtils(servers.loginUrl(), "demo", "nope", null, null, null, null, null, null,
                null, null).execute(LoginTypes.LOGIN);
        assertEquals(LoginServer.REFUSED, wrong.getInt("r"));

        // The disclaimer request succeeds with status 0 but lists no disclaimers.
        JSONObject disclaimer = new JsonArrayUtils(servers.loginUrl(), "demo", "-1", "0")
                .request(LoginTypes.REQUEST_DISCLAIMER);
        assertEquals(0, disclaimer.getInt("r"));
        assertEquals(0, disclaimer.getJSONArray("v").length());
    }

    @Test
    public void submittedSubscriptionStaysUnpaid() throws Exception {
        InAppSubscriptionsManager manager = new InAppSubscriptionsManager(new String[]{servers.subscriptionsUrl()});
        // The answer is held in a one-element array so that the anonymous listener can store it.
        // The check right after sendRequest expects onDataLoaded to have run by the time
        // sendRequest returns.
        final JSONArray[] answer = new JSONArray[1];
        manager.sendRequest(new Subscription3("premium-month", "user-1", "PREMIUM", "app", 0L, "tx-1"),
                new DataLoadListener() {
                    @Override
                    public void onLoadStarted() {
                    }

                    @Override
                    public void onDataLoaded(JSONArray records) {
                        answer[0] = records;
                    }
                });
        assertEquals(1, answer[0].length());

        // A lookup by user and product finds the one stored record, and it is not active. A
        // different user gets an empty list.
        RecordList list = manager.getSubscriptions("user-1", "PREMIUM", null);
        assertEquals(1, list.getItems().size());
        Subscription stored = (Subscription) list.getItems().get(0);
        assertFalse(InAppSubscriptionsManager.isActive(stored));
        assertEquals(0, manager.getSubscriptions("someone-else", null, null).getItems().size());
    }

    @Test
    public void emailPolicyChoiceIsKept() throws Exception {
        String request = new PolicyAcceptanceRequest("user-1", "app",
                new PolicyAcceptanceRequest.PolicyAcceptance[]{new PolicyAcceptanceRequest.PolicyAcceptance(true, 2)})
                .toJson();
        HttpsURLConnection post = (HttpsURLConnection) new URL(servers.emailPolicyUrl()).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the POST and waits for the server. The body is closed unread
        // because only the stored choice is checked.
        post.getInputStream().close();

        HttpsURLConnection get = (HttpsURLConnection) new URL(servers.emailPolicyUrl() + "?uid=user-1&appId=app")
                .openConnection();
        String answer;
        try (InputStream in = get.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        EmailPolicyDisclaimer[] policies = EmailOptInResponse.fromJson(new JSONObject(answer)).getEmailPolicy()
                .getPolicies();
        assertEquals(2, policies.length);
        for (EmailPolicyDisclaimer p : policies) {
            // Of the two policies returned, only disclaimer 2 carries TRUE. The other has no
            // recorded choice (null), not FALSE.
            assertEquals(p.getDisclaimerId() == 2 ? Boolean.TRUE : null, p.getAccepted());
        }
    }

    @Test
    public void workspaceIsSavedAndLoadedBack() throws Exception {
        byte[] workspace = "<workspace><list name=\"FX\"/></workspace>".getBytes(StandardCharsets.UTF_8);
        byte[] compressed = ByteUtils.deflate(workspace, 0, workspace.length);
        String query = "&group=demo&id=quotes&app=androidsampletrader";

        HttpsURLConnection save = (HttpsURLConnection) new URL(servers.streamingUrl() + "?xsave" + query)
                .openConnection();
        save.setDoOutput(true);
        DataOutputStream body = new DataOutputStream(save.getOutputStream());
        // The save body is the deflated workspace prefixed by its length as an int, and the server
        // answers with a single status byte of 0.
        body.writeInt(compressed.length);
        body.write(compressed);
        body.close();
        try (InputStream status = save.getInputStream()) {
            assertEquals(0, status.read());
        }

        ExtendedDataInputStream load = open(servers.streamingUrl() + "?xload" + query);
        // The load answer uses the same framing as the save (an int length followed by the
        // deflated bytes), so inflating those bytes must give back the original text.
        int length = load.readInt();
        byte[] stored = new byte[length];
        load.readFully(stored);
        load.close();
        assertEquals(new String(workspace, StandardCharsets.UTF_8),
                new String(ByteUtils.inflate(stored, 0, length), StandardCharsets.UTF_8));
    }

    @Test
    public void streamingServerLogsInAndAnswersPriceChartAndAlert() throws Exception {
        // log in: version, status, session id
        ExtendedDataInputStream login = open(servers.streamingUrl()
                + "?xstream&v=8&group=demo&user=.&pass=.&protocol=polling&qup=0");
        // The login answer is the version (8, echoing v=8), a status byte of 0, and then the
        // session id string.
        assertEquals(8, login.readInt());
        assertEquals(0, login.readByte());
        String session = login.readString();
        login.close();
        assertFalse(session.isEmpty());

        // commands, as the app's request classes write them
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Ids tie each answer to its command. The ProviderEntry's 7 comes back on the price
        // message, and the ChannelRecord's 300, 10 and 8 come back as the point spacing, the point
        // count and the id on the chart. The alert sign-in uses id 8 and the alert uses id 9.
        new ProviderEntry("EURUSD", "FX", 7).writeTo(out);
        new ChannelRecord("EURUSD", "FX", 300, 10, 8).writeTo(out);
        BaseRequest signIn = new BaseRequest(new MapObject(MapObjectTypes.ADD_USER));   // alert sign-in first
        signIn.setRequestId(8);
        signIn.writeTo(out);
        MapObject add = new MapObject(MapObjectTypes.ADD_ALERT);
        add.putString(Fields.ALERT_CONDITION.ordinal(), "EURUSD bid > 1.2");
        BaseRequest alert = new BaseRequest(add);
        alert.setRequestId(9);
        alert.writeTo(out);
        // The commands run directly on the server object under the logged-in session. Their
        // answers are kept for the next poll, not returned here.
        servers.streaming.execute(servers.streaming.session(session), bytes.toByteArray());

        ExtendedDataInputStream in = open(servers.streamingUrl() + "?xpoll&sessid=" + session);

        // price fields (type 2)
        assertEquals(2, in.readByte());
        assertEquals(7, in.readInt());
        // The price message holds a count, followed by that many pairs of a short tag and a string
        // value.
        int count = in.readUnsignedShort();
        Map<Short, String> fields = new HashMap<>();
        for (int i = 0; i < count; i++) {
            short tag = in.readShort();
            fields.put(tag, in.readString());
        }
        double bid = Double.parseDouble(fields.get((short) 10));
        double ask = Double.parseDouble(fields.get((short) 11));
        assertTrue(bid + " < " + ask, bid < ask);
        // Field 3 must not exceed the bid.
        assertTrue(fields.toString(), Double.parseDouble(fields.get((short) 3)) <= bid);

        // chart (type 4), read with the app's series reader
        assertEquals(4, in.readByte());
        // The message starts with a false flag and the request id 8 given to the ChannelRecord,
        // then the point count of 10.
        assertFalse(in.readBoolean());
        assertEquals(8, in.readInt());
        int points = in.readUnsignedShort();
        assertEquals(10, points);
        int fieldCount = in.readUnsignedByte();
        Map<Short, double[]> series = new HashMap<>();
        for (int f = 0; f < fieldCount; f++) {
            short tag = in.readShort();
            double[] values = new double[points];
            // Each field gives its tag and then one byte that is passed unchanged to DoubleReader,
            // which fills in all the points for that field.
            DoubleReader.readDoubles(values, in.readUnsignedByte(), in);
            series.put(tag, values);
        }
        double[] time = series.get((short) 100);
        // Consecutive values of field 100 are 300 apart, matching the spacing requested in the
        // ChannelRecord.
        assertEquals(300.0, time[1] - time[0], 0.0);
        for (int i = 0; i < points; i++) {
            assertTrue(series.get((short) 102)[i] >= series.get((short) 104)[i]);
            assertTrue(series.get((short) 103)[i] <= series.get((short) 101)[i]);
        }

        // alert answers (type 34) in the app's table format: the sign-in, then the alert
        assertEquals(34, in.readByte());
        assertFalse(in.readBoolean());
        assertEquals(8, in.readInt());
        // The sign-in answer (id 8) comes before the alert answer (id 9), and both are OK.
        assertEquals(MapObjectTypes.OK, TableStreamCodec.readTable(in).getType());
        assertEquals(34, in.readByte());
        assertFalse(in.readBoolean());
        assertEquals(9, in.readInt());
        MapObject answer = TableStreamCodec.readTable(in);
        assertEquals(MapObjectTypes.OK, answer.getType());
        // Passing -1 as the default makes a missing ALERT_ID fail the check, just as a zero id
        // would.
        assertTrue(answer.getInt(Fields.ALERT_ID.ordinal(), -1) > 0);
        in.close();
    }

    private static ExtendedDataInputStream open(String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // The read timeout makes a server that never answers fail the test instead of hanging it.
        // A status of 200 is required before the stream is wrapped for reading.
        connection.setReadTimeout(5000);
        assertEquals(200, connection.getResponseCode());
        return new ExtendedDataInputStream(connection.getInputStream());
    }
}
