/*
 * A SOAP client for a trading data service. The constructor picks the port from environment,
 * stores the credentials and makes a ValidateService call right away, setting valid from the
 * reply. Each operation builds an envelope with the s and t namespaces and passes it to post. post
 * serialises the envelope, sends it over HTTPS with Basic authorization, unpacks gzip or deflate
 * bodies, and returns the parsed root element, or null on any failure. getEodMidRate and getTrades
 * then walk Body, Response and Result to read values.
 */
package unnamed;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TradingSoapClient {
    public static final String NS_S = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String NS_T = "http://tempuri.org/";
    public int environment;
    public int port;
    public String username;
    public String password;
    public final String accountId;
    public boolean valid;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat dateTimeMillisFormat;
    public SimpleDateFormat dateFormat;

    public TradingSoapClient(int environment, String username, String password, String accountId) {
        // Only the two date-time formats are set to GMT; dateFormat keeps the device's default
        // zone.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateTimeMillisFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        this.environment = environment;
        // Environment 0 selects 8093 and 1 selects 8094. Any other value leaves port at 0, and
        // that goes into the URL.
        if(environment == 0) {
            port = 8093;
        } else if(environment == 1) {
            port = 8094;
        }

        this.username = username;
        this.password = password;
        this.accountId = accountId;
        // valid starts false, so any failure below leaves the client invalid while the constructor
        // still completes.
        valid = false;

        try {
            Element result = post("ValidateService", buildValidateRequest());
            if(result != null) {
                NodeList nodeList = result.getElementsByTagName("ValidateServiceResponse");
                if(nodeList != null && nodeList.getLength() > 0) {
                    Node item = nodeList.item(0);
                    String s = XmlUtils3.getChildText(item, "ValidateServiceResult");
                    // The comparison ignores case, so "True" and "TRUE" both count; any other text
                    // leaves valid false.
                    if(s.toLowerCase().equals("true")) {
                        valid = true;
                    }
                }
            }
        } catch(Exception ex) {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
    }

    public static Element getBody(Element el) {
        return XmlUtils3.findChild(el, "Body");
    }

    /**
     * Returns null when post fails, when the result text is blank, or when anything throws, since
     * the catch swallows it. Otherwise the trimmed text is parsed, so " 1.25 " gives 1.25.
     */
    public Double getEodMidRate(String symbol, Date time) {
        Element envelope = XmlUtils3.createElement("Envelope", "s", NS_S);
        envelope.setAttributeNS(NS_T, "t", NS_T);
        XmlUtils3.appendElement(envelope, "Header", "s", NS_S);
        Element body = XmlUtils3.appendElement(envelope, "Body", "s", NS_S);

        Element element = XmlUtils3.appendElement(body, "GetEODMidRate", "t", NS_T);

        // The trade date is written as yyyy-MM-dd in the default zone, not GMT.
        XmlUtils3.appendTextElement(element, "TradeDate", dateFormat.format(time), "t", NS_T);
        XmlUtils3.appendTextElement(element, "InstrumentSymbol", symbol, "t", NS_T);

        try {
            Element result = post("GetEODMidRate", envelope);
            if(result != null) {
                Element body2 = getBody(result);
                Element responseElement = XmlUtils3.findChild(body2, "GetEODMidRateResponse");
                Element rateElement = XmlUtils3.findChild(responseElement, "GetEODMidRateResult");

                String text = rateElement.getTextContent();
                if(text != null && text.trim().length() > 0)
                    return Double.parseDouble(text.trim());
            }

        } catch(Exception e) {}

        return null;
    }

    /**
     * The literal namespaces equal NS_S and NS_T. String.valueOf turns a null accountId into the
     * text "null", and a local formatter writes both dates in the default zone.
     */
    public final Element buildGetTradesRequest(String accountId, Date from, Date to, int pageSize, int page) {
        Element envelope = XmlUtils3.createElement("Envelope", "s", "http://schemas.xmlsoap.org/soap/envelope/");
        envelope.setAttributeNS("http://tempuri.org/", "t", "http://tempuri.org/");
        XmlUtils3.appendElement(envelope, "Header", "s", "http://schemas.xmlsoap.org/soap/envelope/");
        Element body = XmlUtils3.appendElement(envelope, "Body", "s", "http://schemas.xmlsoap.org/soap/envelope/");
        Element getTradesEl = XmlUtils3.appendElement(body, "GetTrades", "t", "http://tempuri.org/");
        XmlUtils3.appendTextElement(getTradesEl, "accountId", new StringBuilder(String.valueOf(accountId)).toString(), "t", "http://tempuri.org/");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        XmlUtils3.appendTextElement(getTradesEl, "fromTime", dateFormat.format(from), "t", "http://tempuri.org/");
        XmlUtils3.appendTextElement(getTradesEl, "toTime", dateFormat.format(to), "t", "http://tempuri.org/");
        XmlUtils3.appendTextElement(getTradesEl, "pageSize", new StringBuilder(String.valueOf(pageSize)).toString(), "t", "http://tempuri.org/");
        XmlUtils3.appendTextElement(getTradesEl, "pageNumber", new StringBuilder(String.valueOf(page)).toString(), "t", "http://tempuri.org/");
        return envelope;
    }

    /**
     * Returns null if post fails; otherwise a list that may be empty.
     */
    public List getTrades(Date from, Date to, int pageSize, int page) {
        List trades = new ArrayList();
        Element result = post("GetTrades", buildGetTradesRequest(accountId, from, to, pageSize, page));
        if(result != null) {
            Element body = getBody(result);
            Element responseEl = XmlUtils3.findChild(body, "GetTradesResponse");
            Element resultEl = XmlUtils3.findChild(responseEl, "GetTradesResult");
            Element tradesListEl = XmlUtils3.findChild(resultEl, "TradesList");
            NodeList tradeNodes = tradesListEl.getChildNodes();
            int length = tradeNodes.getLength();
            for(int index = 0; index < length; index += 1) {
                Node node = tradeNodes.item(index);
                OrderRecord3 orderRecord = new OrderRecord3();
                // Numeric fields use parseDouble and parseInt with no catch, so a missing or
                // malformed value throws out of getTrades; only date parsing is guarded.
                orderRecord.a = Double.parseDouble(XmlUtils3.getChildText(node, "Amount"));
                orderRecord.b = XmlUtils3.getChildText(node, "BoTradeId");
                orderRecord.c = Boolean.parseBoolean(XmlUtils3.getChildText(node, "Cancelled"));
                orderRecord.d = XmlUtils3.getChildText(node, "ClientOrderId");
                orderRecord.e = Boolean.parseBoolean(XmlUtils3.getChildText(node, "Closed"));
                orderRecord.f = Double.parseDouble(XmlUtils3.getChildText(node, "Commission"));
                orderRecord.g = XmlUtils3.getChildText(node, "CommissionCurrency");
                String executionDate = XmlUtils3.getChildText(node, "ExecutionDate");
                // A value with fractional seconds matches the first pattern, one without falls
                // back to the second, and if both fail h stays unset.
                if(executionDate != null && executionDate.length() > 0) {
                    try {
                        orderRecord.h = dateTimeMillisFormat.parse(executionDate);
                    } catch(ParseException e) {
                        try {
                            orderRecord.h = dateTimeFormat.parse(executionDate);
                        } catch(ParseException e2) {}
                    }
                }
                orderRecord.i = Integer.parseInt(XmlUtils3.getChildText(node, "InstrumentId"));
                orderRecord.j = XmlUtils3.getChildText(node, "OrderId");
                orderRecord.k = Double.parseDouble(XmlUtils3.getChildText(node, "Price"));
                orderRecord.l = Integer.parseInt(XmlUtils3.getChildText(node, "Side"));
                orderRecord.m = Integer.parseInt(XmlUtils3.getChildText(node, "Track"));
                try {
                    // TradeDate and ValueDate are tried only without milliseconds; a failure is
                    // logged and the field left unset.
                    orderRecord.n = dateTimeFormat.parse(XmlUtils3.getChildText(node, "TradeDate"));
                } catch(ParseException pe) {
                    Logger.getGlobal().log(Level.WARNING, pe.toString());
                }
                orderRecord.o = Integer.parseInt(XmlUtils3.getChildText(node, "TradeSystemId"));
                orderRecord.p = XmlUtils3.getChildText(node, "TradeType");
                orderRecord.q = XmlUtils3.getChildText(node, "TsTradeId");
                try {
                    orderRecord.r = dateTimeFormat.parse(XmlUtils3.getChildText(node, "ValueDate"));
                } catch(ParseException pe2) {
                    Logger.getGlobal().log(Level.WARNING, pe2.toString());
                }
                // Only records with a non-null TradeType are kept.
                if(orderRecord.p != null) {
                    trades.add(orderRecord);
                }
            }
            return trades;
        }
        return null;
    }

    public final Element buildValidateRequest() {
        Element envelope = XmlUtils3.createElement("Envelope", "s", NS_S);
        envelope.setAttributeNS(NS_T, "t", NS_T);
        XmlUtils3.appendElement(envelope, "Header", "s", NS_S);
        Element body = XmlUtils3.appendElement(envelope, "Body", "s", NS_S);
        XmlUtils3.appendElement(body, "ValidateService", "t", NS_T);
        return envelope;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * str names the operation; it is appended to the fixed interface prefix in the SOAPAction
     * header.
     */
    public final Element post(String str, Element envelope) {
        String xml;
        try {
            xml = XmlUtils3.toXmlString(envelope);
        } catch(TransformerException ex) {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
            return null;
        }

        URL url;
        try {
            url = new URL("https://ws.cfhclearing.com:" + port + "/ClientUserDataAccess");
        } catch(MalformedURLException mue) {
            Logger.getGlobal().log(Level.WARNING, mue.toString());
            return null;
        }

        URLConnection urlConnection = null;
        try {
            // The connection is wrapped by FirebasePerfUrlConnection.instrument and then used as
            // an HttpURLConnection.
            urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } catch(IOException ioe) {
            Logger.getGlobal().log(Level.WARNING, ioe.toString());
            return null;
        }

        final HttpURLConnection connection = (HttpURLConnection) urlConnection;
        connection.setRequestProperty("POST", "/ClientUserDataAccess HTTP/1.0");
        connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        connection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
        connection.setRequestProperty("SOAPAction", "http://tempuri.org/IClientDataService/" + str);
        // The header value is Base64 of "username:password", using the default charset from
        // getBytes; NO_WRAP keeps it on one line.
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
        connection.setRequestProperty("Content-Length", String.valueOf(xml.length()));
        connection.setRequestProperty("Host", "ws.cfhclearing.com:" + port);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("User-Agent", "NetStation (java 1.5+)");
        // Enabling output lets the body be written, which switches HttpURLConnection's default GET
        // to POST.
        connection.setDoOutput(true);

        // sb is created only after the response stream opens without an IOException; if it stays
        // null, post returns null.
        StringBuffer sb = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            PrintWriter writer = new PrintWriter(connection.getOutputStream());
            writer.write(xml);
            writer.flush();
            connection.connect();
            InputStream in = connection.getInputStream();
            // The body comes as the server's Content-Encoding says, so it is unpacked before reading.
            if("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            } else if("deflate".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new InflaterInputStream(in);
            }
            DataInputStream stream = new DataInputStream(in);
            sb = new StringBuffer();
            int read;
            byte[] buffer = new byte[10000];
            // Reads chunks of up to 10000 bytes until read returns -1 or 0. Only the bytes
            // actually read are kept, and they are decoded together once reading ends.
            do {
                read = stream.read(buffer);
                if(read > 0) {
                    out.write(buffer, 0, read);
                }
            } while(read > 0);

            // The connection is disconnected on both the success and the IOException paths.
            connection.disconnect();
        } catch(IOException io) {
            Logger.getGlobal().log(Level.WARNING, io.toString());
            connection.disconnect();
        }

        if(sb != null) {
            // All bytes are decoded as UTF-8 in one step, so multi-byte characters split across
            // reads stay intact.
            sb.append(new String(out.toByteArray(), StandardCharsets.UTF_8));
            try {
                Document document = XmlUtils3.parseDocument(sb.toString());
                // The root element is the Envelope, which is why callers go through getBody first.
                return document.getDocumentElement();
            } catch(Exception e) {
                Logger.getGlobal().log(Level.WARNING, e.toString());
                return null;
            }
        } else {
            return null;
        }
    }
}
