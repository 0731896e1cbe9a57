/*
 * Builds the query URLs of the account web service (login, registration, user deletion, trading
 * account add, edit, delete and listing, demo account requests) and fetches them over HTTPS.
 * requestJson and requestJsonAndNotify read a 200 response as a JSON array and return its first
 * object, or null for any other status; isSuccess then tests that object's "r" field.
 * requestJsonFromUrls spreads one path over several alternative hosts, skipping those matched by
 * excludedUrlFragments. The shared static requestMethod decides whether requestJson sends a GET
 * with the query in the URL, or a POST whose JSON body writeJsonBody builds from that query
 * through queryToJson.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.veldefen.core.login.LoginTypes;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProviderInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class UserAccountApi {
    public static String registerNewPath = "RegisterNew.aspx";
    public static String resetPasswordPath = "ResetPassword.aspx";
    public static String loginPath = "login.aspx";
    public static String registerLoginPath = "RegisterLogin.aspx";
    public static String requestDisclaimerPath = "RequestDisclaimer.aspx";
    public static String acceptDisclaimerPath = "AcceptDisclaimer.aspx";
    /**
     * Substrings of host prefixes that requestJsonFromUrls skips; shared static state, empty by
     * default, so no host is skipped until something adds to it.
     */
    public static List excludedUrlFragments = new ArrayList();
    /**
     * Read only by requestJson: "GET" keeps the query in the URL, and any other value makes it
     * POST the query as JSON to the URL without its query part.
     */
    public static String requestMethod = "GET";

    // Sends the query part of the url as a JSON body in a POST request.
    public static void writeJsonBody(HttpsURLConnection httpsURLConnection, String url) throws IOException {
        // Everything after the first "?" is the query; without a "?" indexOf gives -1 and the
        // whole string is taken.
        String substring = url.substring(url.indexOf("?") + 1);
        String queryToJson = null;
        try {
            queryToJson = queryToJson(substring);
        } catch (JSONException unused) {
        }
        // These settings must come before getOutputStream, which opens the connection; request
        // properties can no longer be changed after that.
        httpsURLConnection.setDoOutput(true);
        // Redirects are not followed, so a redirect status reaches requestJson, which treats any
        // status but 200 as no result.
        httpsURLConnection.setInstanceFollowRedirects(false);
        httpsURLConnection.setRequestMethod("POST");
        httpsURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
        httpsURLConnection.setRequestProperty("Accept", "application/json");
        httpsURLConnection.setUseCaches(false);
        OutputStream outputStream = httpsURLConnection.getOutputStream();
        try {
            byte[] bytes = queryToJson.getBytes("utf-8");
            outputStream.write(bytes, 0, bytes.length);
        } catch (Throwable th) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
            }
            throw th;
        }
        outputStream.close();
    }

    /**
     * The user id is URL-encoded and wrapped in braces, e.g. id={abc}. The account attributes are
     * sent as XmlMapCodec text, Base64-encoded with flag 0 (Android's DEFAULT, which pads and
     * wraps lines) and then URL-encoded.
     */
    public static String buildAddTradingAccountUrl(String baseUrl, String userId, VeldeFenTradingAccount veldeFenTradingAccount, AccountCallback accountCallback, String platform, String appId) throws UnsupportedEncodingException {
        String encode = URLEncoder.encode(userId, "UTF-8");
        String encodeToString = Base64.encodeToString(XmlMapCodec.encodeMap(veldeFenTradingAccount.getAttributes()).getBytes(), 0);
        TradingProviderInfo provider = veldeFenTradingAccount.getProvider();
        int environment = provider.getEnvironment();
        String tradingUsername = veldeFenTradingAccount.getTradingUsername();
        // Live accounts send an empty password; only other accounts send the stored one.
        String tradingPassword = veldeFenTradingAccount.isLiveAccount() ? "" : veldeFenTradingAccount.getTradingPassword();
        boolean isAutoLogin = veldeFenTradingAccount.isAutoLogin();
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("AddTradingAccount.aspx");
        sb.append("?id={");
        sb.append(encode);
        sb.append("}");
        sb.append("&provider=");
        sb.append(URLEncoder.encode(provider.getProviderName(), "UTF-8"));
        sb.append("&environment=");
        sb.append(Integer.toString(environment));
        // subtype is taken from the callback and added only when not blank.
        if (!StringUtils3.isBlank(accountCallback.getSubtype())) {
            sb.append("&subtype=");
            sb.append(URLEncoder.encode(accountCallback.getSubtype(), "UTF-8"));
        }
        sb.append("&cloudId=");
        sb.append(URLEncoder.encode(provider.getProviderId(), "UTF-8"));
        sb.append("&brokerDisplayName=");
        sb.append(URLEncoder.encode(provider.getDisplayName(), "UTF-8"));
        sb.append("&user=");
        sb.append(URLEncoder.encode(tradingUsername, "UTF-8"));
        sb.append("&password=");
        sb.append(URLEncoder.encode(tradingPassword, "UTF-8"));
        sb.append("&isDefault=");
        sb.append(URLEncoder.encode(Boolean.toString(isAutoLogin), "UTF-8"));
        sb.append("&properties=");
        sb.append(URLEncoder.encode(encodeToString, "UTF-8"));
        if (!StringUtils3.isBlank(platform)) {
            sb.append("&platform=");
            sb.append(URLEncoder.encode(platform, "UTF-8"));
        }
        // appId is appended without URL encoding, unlike the other values, so it must already be
        // URL-safe.
        sb.append("&appId=");
        sb.append(appId);
        sb.append("&reqVer=");
        // reqVer is true for any priority other than 3.
        sb.append(URLEncoder.encode(Boolean.toString(veldeFenTradingAccount.getPriority() != 3), "UTF-8"));
        return sb.toString();
    }

    /**
     * Identifies the account by user id in braces, provider name, environment and trading user
     * name; no password or properties are sent.
     */
    public static String buildDeleteTradingAccountUrl(String baseUrl, String userId, VeldeFenTradingAccount veldeFenTradingAccount) throws UnsupportedEncodingException {
        TradingProviderInfo provider = veldeFenTradingAccount.getProvider();
        return baseUrl + "DeleteTradingAccount.aspx?id={" + URLEncoder.encode(userId, "UTF-8") + "}&provider=" + URLEncoder.encode(provider.getProviderName(), "UTF-8") + "&environment=" + Integer.toString(provider.getEnvironment()) + "&user=" + URLEncoder.encode(veldeFenTradingAccount.getTradingUsername(), "UTF-8") + "&brokerDisplayName=" + URLEncoder.encode(provider.getDisplayName(), "UTF-8") + "&cloudId=" + URLEncoder.encode(provider.getProviderId(), "UTF-8");
    }

    public static String buildGetTradingAccountTypesUrl(String baseUrl, String appId, String countryCode) throws UnsupportedEncodingException {
        // countryCode is appended unencoded; pageVersion=2 and includeWhiteLabels=true are fixed.
        return baseUrl + "GetTradingAccountTypes.aspx?appId=" + URLEncoder.encode(appId, "UTF-8") + "&countryCode=" + countryCode + "&pageVersion=2&includeWhiteLabels=true";
    }

    public static String buildGetTradingAccountsUrl(String baseUrl, String userId) throws UnsupportedEncodingException {
        // The encoded user id is wrapped in braces, as in the add and delete URLs.
        return baseUrl + "GetTradingAccounts.aspx?id={" + URLEncoder.encode(userId, "UTF-8") + "}&includeWhiteLabels=true";
    }

    /**
     * oldUser is the account's current trading user name and user the new one, so a rename sends
     * both; a null password is sent as an empty value.
     */
    public static String buildEditTradingAccountUrl(String baseUrl, String userId, VeldeFenTradingAccount veldeFenTradingAccount, String user, String password, boolean isDefault) throws UnsupportedEncodingException {
        TradingProviderInfo provider = veldeFenTradingAccount.getProvider();
        String encodeToString = Base64.encodeToString(XmlMapCodec.encodeMap(veldeFenTradingAccount.getAttributes()).getBytes(), 0);
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("EditTradingAccount.aspx");
        sb.append("?id={");
        sb.append(URLEncoder.encode(userId, "UTF-8"));
        sb.append("}");
        sb.append("&provider=");
        sb.append(URLEncoder.encode(provider.getProviderName(), "UTF-8"));
        sb.append("&environment=");
        sb.append(Integer.toString(provider.getEnvironment()));
        sb.append("&oldUser=");
        sb.append(URLEncoder.encode(veldeFenTradingAccount.getTradingUsername(), "UTF-8"));
        sb.append("&user=");
        sb.append(URLEncoder.encode(user, "UTF-8"));
        sb.append("&password=");
        sb.append(URLEncoder.encode(password == null ? "" : password, "UTF-8"));
        sb.append("&isDefault=");
        sb.append(URLEncoder.encode(Boolean.toString(isDefault), "UTF-8"));
        // defaultAccount comes from the stored account, independent of the isDefault argument.
        sb.append("&defaultAccount=");
        sb.append(URLEncoder.encode(veldeFenTradingAccount.getDefaultAccount(), "UTF-8"));
        sb.append("&properties=");
        sb.append(URLEncoder.encode(encodeToString, "UTF-8"));
        sb.append("&cloudId=");
        sb.append(URLEncoder.encode(provider.getProviderId(), "UTF-8"));
        sb.append("&brokerDisplayName=");
        sb.append(URLEncoder.encode(provider.getDisplayName(), "UTF-8"));
        return sb.toString();
    }

    public static String buildLoginAndUpdatePasswordUrl(String baseUrl, String email, String sha256Password, String md5Password) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // The path comes from the login type; both hashes are sent, md5Password before
        // sha256Password whatever the argument order.
        sb.append(LoginTypes.LOGIN_AND_UPDATE_PASSWORD.buildUrl(baseUrl));
        sb.append("?email=");
        sb.append(URLEncoder.encode(email, "UTF-8"));
        sb.append("&md5Password=");
        sb.append(URLEncoder.encode(md5Password, "UTF-8"));
        sb.append("&sha256Password=");
        sb.append(URLEncoder.encode(sha256Password, "UTF-8"));
        return sb.toString();
    }

    public static String buildLoginUrl(String baseUrl, String email, String password, String group) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(LoginTypes.LOGIN.buildUrl(baseUrl));
        sb.append("?email=");
        sb.append(URLEncoder.encode(email, "UTF-8"));
        sb.append("&passw=");
        sb.append(URLEncoder.encode(password, "UTF-8"));
        // group is left out only when null; an empty string still sends "&group=".
        if (group != null) {
            sb.append("&group=");
            sb.append(URLEncoder.encode(group, "UTF-8"));
        }
        return sb.toString();
    }

    public static String buildRegisterLoginUrl(String baseUrl, String id, String appId) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Both id and appId are URL-encoded here, unlike appId in the trading account URLs.
        sb.append(LoginTypes.REGISTER_LOGIN.buildUrl(baseUrl));
        sb.append("?id=");
        sb.append(URLEncoder.encode(id, "UTF-8"));
        sb.append("&appId=");
        sb.append(URLEncoder.encode(appId, "UTF-8"));
        return sb.toString();
    }

    public static String buildRequestDemoAccountUrl(String baseUrl, String email, String password, String group, AccountCallback accountCallback, int environment, boolean isDefault, String platform, String appId) throws UnsupportedEncodingException {
        TradingProviderInfo provider = accountCallback.getProvider();
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("RequestTradingDemoAccount2.aspx");
        sb.append("?email=");
        sb.append(URLEncoder.encode(email, "UTF-8"));
        sb.append("&passw=");
        sb.append(URLEncoder.encode(password, "UTF-8"));
        // type carries the provider's environment, while the environment argument below is sent
        // only when it is 0 or more; with -1, for example, only type carries an environment.
        sb.append("&type=");
        sb.append(URLEncoder.encode(Integer.toString(provider.getEnvironment()), "UTF-8"));
        sb.append("&isDefault=");
        sb.append(URLEncoder.encode(isDefault ? "true" : "false", "UTF-8"));
        sb.append("&sendEmail=");
        // sendEmail is always true for this request.
        sb.append("true");
        sb.append("&cloudId=");
        sb.append(URLEncoder.encode(provider.getProviderId(), "UTF-8"));
        sb.append("&brokerDisplayName=");
        sb.append(URLEncoder.encode(provider.getDisplayName(), "UTF-8"));
        // The optional parts below use isBlank, so blank values are skipped, unlike the null-only
        // group check in buildLoginUrl.
        if (!StringUtils3.isBlank(group)) {
            sb.append("&group=");
            sb.append(URLEncoder.encode(group, "UTF-8"));
        }
        String providerName = provider.getProviderName();
        if (!StringUtils3.isBlank(providerName)) {
            sb.append("&provider=");
            sb.append(URLEncoder.encode(providerName, "UTF-8"));
        }
        if (environment >= 0) {
            sb.append("&environment=");
            sb.append(URLEncoder.encode(environment + "", "UTF-8"));
        }
        if (!StringUtils3.isBlank(accountCallback.getSubtype())) {
            sb.append("&subtype=");
            sb.append(URLEncoder.encode(accountCallback.getSubtype(), "UTF-8"));
        }
        if (!StringUtils3.isBlank(appId)) {
            sb.append("&appId=");
            sb.append(appId);
        }
        if (!StringUtils3.isBlank(platform)) {
            sb.append("&platform=");
            sb.append(URLEncoder.encode(platform, "UTF-8"));
        }
        return sb.toString();
    }

    public static String buildResendConfEmailUrl(String baseUrl, String appId, String id) {
        // The one-argument URLEncoder.encode uses the platform default charset rather than a named
        // one, and throws no checked exception.
        String encode = URLEncoder.encode(id);
        return baseUrl + "ResendConfEmail.aspx?id=" + encode + "&mobile=true&appId=" + URLEncoder.encode(appId);
    }

    // Turns "a=1&b=2" into a JSON object with the decoded values.
    public static String queryToJson(String query) throws UnsupportedEncodingException, JSONException {
        String[] pairs = query.split("&");
        JSONObject jSONObject = new JSONObject();
        for (int i = 0; i < pairs.length; i++) {
            // The limit -1 keeps an empty value, so "a=" gives key a with "". Each pair needs an
            // "=", or reading index 1 throws. Keys are used as written; only values are decoded.
            String[] keyValue = pairs[i].split("=", -1);
            String decode = URLDecoder.decode(keyValue[1], "UTF-8");
            jSONObject.put(keyValue[0], decode);
        }
        return jSONObject.toString();
    }

    // A "|"-separated value lists alternative hosts; the last part is the path appended to each of them.
    public static JSONObject requestJsonFromUrls(String urls) throws IOException, JSONException {
        // Without "|" the string is a single URL, fetched directly, with its exceptions passed
        // straight through.
        if (!urls.contains("|")) {
            return requestJson(urls);
        }
        String[] parts = urls.split("\\|");
        int i = 0;
        while (i < parts.length - 1) {
            try {
                if (!containsExcludedFragment(parts[i])) {
                    JSONObject requestJson = requestJson(parts[i] + parts[parts.length - 1]);
                    // A null result (status other than 200) moves on to the next host rather than
                    // ending the search.
                    if (requestJson != null) {
                        return requestJson;
                    }
                }
                i++;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure moves on to the next host; on the last host it is rethrown, so
                // the caller sees only the final failure.
                if (++i < parts.length - 1) {
                    continue;
                }
                throw e;
            } catch (JSONException e) {
                e.printStackTrace();
                throw e;
            }
        }
        // Reached when every host was skipped or answered with a status other than 200.
        return null;
    }

    public static JSONObject requestJson(String urlString) throws IOException, JSONException {
        URL url;
        if (requestMethod.equals("GET")) {
            url = new URL(urlString);
        } else {
            // In POST mode the query is cut off and sent as the body instead, so the URL must
            // contain "?"; without one, substring(0, -1) throws.
            url = new URL(urlString.substring(0, urlString.indexOf("?")));
        }
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // Timeouts are chosen from the full string, query included, not from the shortened URL.
        configureTimeouts(httpsURLConnection, urlString);
        if (requestMethod.equals("GET")) {
            httpsURLConnection.setRequestMethod(requestMethod);
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setDefaultUseCaches(false);
        } else {
            writeJsonBody(httpsURLConnection, urlString);
        }
        try {
            httpsURLConnection.connect();
            // Any other status returns null without reading the body.
            if (httpsURLConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                    sb.append("\n");
                }
                // Lines are rejoined with "\n". The body must be a JSON array whose first element
                // is an object, or a JSONException is thrown.
                return new JSONArray(new JSONTokener(sb.toString())).getJSONObject(0);
            }
            return null;
        } catch (IOException e) {
            // The exception and connection are passed to LoginTracker.reportLoginFailure before
            // the rethrow; finally still disconnects.
            LoginTracker.reportLoginFailure(e, httpsURLConnection, ListenerGroup.getInstance());
            throw e;
        } finally {
            httpsURLConnection.disconnect();
        }
    }

    /**
     * Always sends a GET, whatever requestMethod holds; the builder is only read.
     */
    public static JSONObject requestJsonAndNotify(StringBuilder urlBuilder, Runnable runnable) throws IOException, JSONException {
        String url = urlBuilder.toString();
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        configureTimeouts(httpsURLConnection, url);
        httpsURLConnection.setRequestMethod("GET");
        httpsURLConnection.setUseCaches(false);
        httpsURLConnection.setDefaultUseCaches(false);
        try {
            httpsURLConnection.connect();
            if (httpsURLConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream(), "UTF-8"));
                StringBuilder response = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    response.append(readLine);
                    response.append("\n");
                }
                // Success is an exact text match of the first element: {"r":"0"} posts the
                // runnable, while {"r":0} or an object with any further key does not, although
                // isSuccess accepts both.
                JSONArray jSONArray = new JSONArray(new JSONTokener(response.toString()));
                // The callback runs on the main thread only when the server reports success.
                if (jSONArray.get(0).toString().equals("{\"r\":\"0\"}")) {
                    // Posted to the main looper, so the runnable runs on the main thread whichever
                    // thread called this.
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
                return jSONArray.getJSONObject(0);
            }
            return null;
        } catch (IOException e) {
            LoginTracker.reportLoginFailure(e, httpsURLConnection, ListenerGroup.getInstance());
            throw e;
        } finally {
            httpsURLConnection.disconnect();
        }
    }

    /**
     * The id is URL-encoded but not wrapped in braces, unlike in the trading account calls; the
     * runnable follows the success rule of requestJsonAndNotify.
     */
    public static JSONObject deleteRegisteredUser(String baseUrl, String id, Runnable runnable) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("RegisterDeleteUser.aspx?");
        sb.append("id=");
        sb.append(URLEncoder.encode(id, "UTF-8"));
        return requestJsonAndNotify(sb, runnable);
    }

    /**
     * Plain substring match against each fragment; the first match returns true, and an empty list
     * matches nothing.
     */
    public static boolean containsExcludedFragment(String url) {
        for (String fragment : (List<String>) excludedUrlFragments) {
            if (url.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null, a missing "r" or an "r" that is not a number all count as failure. "r" may be numeric
     * 0 or the text "0", since getInt converts numeric strings.
     */
    public static boolean isSuccess(JSONObject jSONObject) {
        boolean success = false;
        if (jSONObject != null) {
            try {
                if (jSONObject.getInt("r") == 0) {
                    success = true;
                }
            } catch (JSONException ignored) {
            }
        }
        return success;
    }

    // Registration, password reset and demo account requests get longer timeouts.
    public static void configureTimeouts(HttpsURLConnection httpsURLConnection, String url) {
        // Substring test on the whole URL. The demo account, reset password and register new paths
        // get 5 s to connect and 25 s to read; every other request gets 3 s and 5 s.
        if (!url.contains("RequestTradingDemoAccount2.aspx") && !url.contains(resetPasswordPath) && !url.contains(registerNewPath)) {
            httpsURLConnection.setConnectTimeout(3000);
            httpsURLConnection.setReadTimeout(5000);
        } else {
            httpsURLConnection.setConnectTimeout(5000);
            httpsURLConnection.setReadTimeout(25000);
        }
    }

    public static JSONObject deleteUser(String baseUrl, String group, String email, String password, Runnable runnable) throws IOException, JSONException {
        // String.valueOf turns a null group into the text "null", so the parameter is always sent;
        // email and password must not be null.
        return requestJsonAndNotify(new StringBuilder(baseUrl + "DeleteUser.aspx?group=" + URLEncoder.encode(String.valueOf(group), "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&passw=" + URLEncoder.encode(password, "UTF-8")), runnable);
    }
}
