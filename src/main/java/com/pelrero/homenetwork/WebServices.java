/*
 * Sends JSON requests to a router's REST API over HttpURLConnection and turns the replies into
 * JSONObject, JSONArray or raw strings for callers. Public getters and setters build a path from
 * the API URL and base path stored in AppPreferences plus an endpoint suffix. They then pass
 * through sendDataRequest or the private getRequestOutput helpers into getRequestOutputString,
 * which opens the connection, and executeRequest, which adds authorization, sends the body and
 * reads the status. The single shared instance keeps one Authentication object across calls: a 401
 * challenge creates it, and later requests reuse it to fill in their headers. Most failures are
 * logged and turned into null, an empty string or empty JSON instead of being thrown.
 */
package com.pelrero.homenetwork;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrero.homenetwork.items.ByteArrayLengthException;
import com.pelrero.homenetwork.items.ConnectRouterException;
import com.pelrero.homenetwork.items.LoginException;
import com.pelrero.homenetwork.items.MissingRouterResourceException;
import com.pelrero.homenetwork.items.Services;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.network.AuthenticateFactory;
import com.pelrero.homenetwork.network.Authentication;
import com.pelrero.homenetwork.network.NetworkUtility;
import com.pelrero.homenetwork.network.digest.AuthenticationDigest;
import com.pelrero.homenetwork.network.digest.DigestAuthenticateFactory;
import com.pelrero.homenetwork.network.srp.AuthenticationSRP;
import com.pelrero.homenetwork.network.srp.SRPAuthenticateFactory;
import com.pelrero.homenetwork.utils.AppLog;
import com.pelrero.homenetwork.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class to do operations toward the WebServices
 */
public class WebServices {

    private static final String TAG = WebServices.class.getSimpleName();

    public static final String APP_ID = "hnapp";
    public static final String APP_VERSION = "1.0.0";
    /**
     * Each base URL can be overridden through a JVM system property; the second argument is used
     * only when that property is unset.
     */
    public static final String DEFAULT_GATEWAY_IP = System.getProperty("homenetwork.gateway", "http://192.168.1.1");
    public static final String API_LEGACY_URL = System.getProperty("homenetwork.api.legacy", "http://192.168.1.253:8080");
    public static final String API_HOMEWARE_URL = System.getProperty("homenetwork.api.homeware", "http://192.168.1.1:8080");
    /**
     * Default connection and socket timeout pair; in each pair the socket value is set a little
     * above the connection value, here 30000 against 32000.
     */
    public static final int TIMEOUT_CONNECTION = 30000;
    public static final int TIMEOUT_SOCKET = 32000;
    /**
     * Short pair chosen by getRequestOutputString when the body carries a reset key, so restart
     * and factory reset calls return quickly instead of waiting the default 30000/32000.
     */
    private static final int TIMEOUT_CONNECTION_RESET_ACTION = 1000;
    private static final int TIMEOUT_SOCKET_RESET_ACTION = 1200;
    public static final int TIMEOUT_CONNECTION_LOGIN = 150000;
    public static final int TIMEOUT_SOCKET_LOGIN = 152000;

    /**
     * Endpoint suffixes appended after the base path; some are chained, so WS_GET_WIFIS +
     * WS_GET_WIFIS_CHANNELS gives "/wifis/channels".
     */
    public static final String WS_GET_COREAPP = "/coreapp";
    public static final String WS_GET_SERVICES = "/services";
    public static final String WS_GET_WIFIS = "/wifis";
    public static final String WS_GET_WIFIS_CHANNELS = "/channels";
    public static final String WS_GET_DEVICE = "/device";
    public static final String WS_GET_LANS = "/lans";
    public static final String WS_GET_PORTFORWARD = "/portforward";
    public static final String WS_GET_PORTFORWARD_MANUALS = "/portforward/manuals";
    public static final String WS_GET_PORTFORWARD_UPNPS = "/portforward/upnps";
    /**
     * Fixed manual rule index 5, the POST target of every openNewPortForwardingRule call.
     */
    public static final String WS_POST_PORTFORWARD_OPEN_PORT = "/portforward/manuals/5";

    /**
     * Created lazily by getInstance; every caller shares this object and therefore its
     * mAuthentication.
     */
    private static WebServices mInstance = null;

    /**
     * Source of the API URL, base path, legacy flag and serial number read on each request, so
     * changes to them apply to the next call.
     */
    private final AppPreferences appPrefs;
    private final Tracker mTracker;

    /**
     * Null until the first 401 reply. After that it holds the Digest or SRP handler chosen from
     * the challenge, and executeRequest reuses it to sign every later request.
     */
    private Authentication mAuthentication;

    protected WebServices(Context context) {
        // The application context is stored instead of the caller's, so the long-lived singleton
        // does not hold a short-lived Context.
        this.appPrefs = new AppPreferences(context.getApplicationContext());
        // Reads the tracker from the application's static instance, so that instance must exist
        // before the first getInstance call.
        this.mTracker = HomeNetwork.sApplication.getDefaultTracker();
    }

    /**
     * Only the context of the first call is used; later contexts are ignored once the instance
     * exists.
     */
    public static WebServices getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WebServices(context);
        }
        return mInstance;
    }

    /**
     * Always use this method with super try-catch block
     */
    public JSONObject getCoreApp(String apiUrl, String access, int connectionTimout, int socketTimeout)
            throws LoginException, ConnectRouterException {
        // service (path plus query) goes to executeRequest for header signing, while uri adds the
        // host for the actual connection.
        String service = WS_GET_COREAPP + "?appid=" + APP_ID + "&version=" + APP_VERSION;
        String uri = apiUrl + service;
        // Starts empty and is returned unchanged when parsing, a 404 or an I/O failure is caught
        // below.
        JSONObject jsonObject = new JSONObject();
        HttpURLConnection conn = null;
        try {
            conn = NetworkUtility.getURLConnection(uri, connectionTimout, socketTimeout, RequestMethod.GET);
            InputStream inputStream = null;
            try {
                // Calls the five-argument executeRequest directly, so ConnectRouterException and
                // LoginException reach the caller here, unlike every other path. access becomes
                // the password used if a 401 challenge arrives.
                inputStream = executeRequest(RequestMethod.GET, service, conn, access, null);
                // readInput returns "" for a null stream, and new JSONObject("") throws
                // JSONException, which is caught below and leaves the empty object.
                String response = readInput(inputStream);
                jsonObject = new JSONObject(response);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (JSONException e) {
            AppLog.e(TAG, "JSONException: " + e.toString());
        } catch (MissingRouterResourceException e) {
            AppLog.e(TAG, "MissingRouterResourceException: " + e.toString());
        } catch (IOException e) {
            AppLog.e(TAG, "IOException: " + e.toString());
        } finally {
            // Disconnects even when reading threw, so the connection is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return jsonObject;
    }

    /**
     * Passes no password, so an authenticator built from a challenge during this call gets a null
     * password.
     */
    public JSONObject getCoreApp(String apiUrl) throws LoginException, ConnectRouterException {
        return getCoreApp(apiUrl, null, TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
    }

    public JSONObject getUPnPSecurity() {
        // uri includes the API host; service is the host-less path used when signing the digest
        // header.
        String uri = appPrefs.getApiUrl() + appPrefs.getBaseUrl() + WS_GET_PORTFORWARD;
        String service = appPrefs.getBaseUrl() + WS_GET_PORTFORWARD;
        // A 404 becomes an empty JSONObject through getJSONResponse instead of an exception.
        return getJSONResponse(uri, RequestMethod.GET, service);
    }

    public JSONArray getPortForwardManuals() {
        String uri = appPrefs.getApiUrl() + appPrefs.getBaseUrl() + WS_GET_PORTFORWARD_MANUALS;
        String service = appPrefs.getBaseUrl() + WS_GET_PORTFORWARD_MANUALS;
        return getJSONArrayResponse(uri, RequestMethod.GET, service);
    }

    public JSONArray getPortForwardUpnps() {
        String uri = appPrefs.getApiUrl() + appPrefs.getBaseUrl() + WS_GET_PORTFORWARD_UPNPS;
        String service = appPrefs.getBaseUrl() + WS_GET_PORTFORWARD_UPNPS;
        return getJSONArrayResponse(uri, RequestMethod.GET, service);
    }


    public JSONObject setPortForwardEnable(int servicenumber, boolean state, String ipToEnablePort) {
        JSONObject jsonObject = new JSONObject();
        String service = appPrefs.getBaseUrl();
        String data = null;
        JSONObject output = null;
        try {
            jsonObject.put("enabled", state);
            boolean isLegacyRouter = appPrefs.isLegacy();
            // destination is sent in every case except a legacy router being disabled. For
            // example, legacy with state false sends only {"enabled":false}, while a non-legacy
            // router with state false still sends the IP.
            if ((isLegacyRouter && state) || !isLegacyRouter) {
                jsonObject.put("destination", ipToEnablePort);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data = jsonObject.toString();
        // With servicenumber 2 the path becomes base + "/portforward/manuals/2".
        String response = sendDataRequest(data, service, WS_GET_PORTFORWARD_MANUALS + "/" + servicenumber, RequestMethod.PUT);
        try {
            // If the reply cannot be parsed, output stays null, so callers must check for null
            // here. setUPnPSecurity instead maps a null reply to an empty object.
            output = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public String setPortForwardDestination(int servicenumber, String ipToEnablePort) {
        JSONObject jsonObject = new JSONObject();
        String service = appPrefs.getBaseUrl();
        String data = null;
        try {
            jsonObject.put("destination", ipToEnablePort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = jsonObject.toString();

        // Returns the raw reply: "" when no stream came back, null when the 404 or
        // connection-level failure was caught.
        return sendDataRequest(data, service, WS_GET_PORTFORWARD_MANUALS + "/" + servicenumber, RequestMethod.PUT);
    }

    public JSONObject setUPnPSecurity(boolean value) {
        JSONObject jsonObject = new JSONObject();
        String service = appPrefs.getBaseUrl();
        String data = null;
        JSONObject output = null;
        try {
            jsonObject.put("upnp", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data = jsonObject.toString();

        String response = sendDataRequest(data, service, WS_GET_PORTFORWARD, RequestMethod.PUT);
        try {
            // A null reply gives an empty object; an unparseable one leaves output null.
            output = response == null ? new JSONObject() : new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    public String openNewPortForwardingRule(String serviceName, String wanPortFrom, String wanPortTo, String destination,
                                            String lanPort, String protocol) {
        JSONObject jsonObject = new JSONObject();
        JSONObject WANPort = new JSONObject();
        String service = appPrefs.getBaseUrl();
        String data = null;
        try {
            // Port values are sent as JSON strings exactly as the caller passes them, with no
            // numeric check.
            WANPort.put("from", wanPortFrom);
            WANPort.put("to", wanPortTo);
        } catch (JSONException e) {

        }
        try {
            jsonObject.put("name", serviceName);
            jsonObject.put("destination", destination);
            jsonObject.put("wanPort", WANPort);
            jsonObject.put("lanPort", lanPort);
            jsonObject.put("protocol", protocol);
            jsonObject.put("enabled", true);
        } catch (JSONException e) {

        }
        data = jsonObject.toString();

        // The new rule always goes to manual slot 5 with enabled set to true, whatever rules
        // already exist.
        String response = sendDataRequest(data, service, WS_POST_PORTFORWARD_OPEN_PORT, RequestMethod.POST);

        return response;
    }

    /**
     * @return server response
     */
    public String deletePortForwardingRule(int servicenumber) {
        String service = appPrefs.getBaseUrl();
        // DELETE carries a null body; the reply string is "" or null under the same rules as
        // sendDataRequest.
        return sendDataRequest(null, service, WS_GET_PORTFORWARD_MANUALS + "/" + servicenumber, RequestMethod.DELETE);

    }

    public JSONArray getWifiChannels() {
        String service = appPrefs.getBaseUrl();
        // Builds base + "/wifis/channels" for both the URL and the signing path.
        String uri = appPrefs.getApiUrl() + service + WS_GET_WIFIS + WS_GET_WIFIS_CHANNELS;
        String servicePath = service + WS_GET_WIFIS + WS_GET_WIFIS_CHANNELS;
        return getJSONArrayResponse(uri, RequestMethod.GET, servicePath);
    }

    public JSONObject setWifiChannelManually(int channelId, Wifis.Frequency frequency) {
        JSONObject jsonObject = new JSONObject();
        String data = null;
        JSONObject output = null;
        try {
            jsonObject.put("selected", true);
            // The band is sent as its enum toString value.
            jsonObject.put("frequency", frequency.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = jsonObject.toString();
        String service = appPrefs.getBaseUrl();
        // For channelId 36 the path is base + "/wifis/channels/36".
        String response = sendDataRequest(data, service, WS_GET_WIFIS + WS_GET_WIFIS_CHANNELS + "/" + channelId, RequestMethod.PUT);
        Log.d(TAG, "output: " + response);
        try {
            // A null reply gives an empty object; an unparseable one leaves output null.
            output = response == null ? new JSONObject() : new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    public String setWifiChannelsAuto(Wifis.Frequency frequency) {
        JSONObject jsonObject = new JSONObject();
        String data = null;
        String output = null;
        try {
            jsonObject.put("rescanAction", true);
            jsonObject.put("frequency", frequency.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = jsonObject.toString();
        String service = appPrefs.getBaseUrl();
        // Sent to base + "/wifis/channelAction"; the raw reply is returned and logged.
        output = sendDataRequest(data, service, WS_GET_WIFIS + "/channelAction", RequestMethod.PUT);
        Log.d(TAG, "output: " + output);
        return output;
    }

    public JSONArray getLanHosts(int serviceId) {
        String service = appPrefs.getBaseUrl();
        // For serviceId 1 this is base + "/lans/1/hosts".
        String servicePath = service + WS_GET_LANS + "/" + serviceId + "/hosts";
        String uri = appPrefs.getApiUrl() + servicePath;
        return getJSONArrayResponse(uri, RequestMethod.GET, servicePath);
    }

    /**
     * Unlike getLanHosts, a 404 here reaches the caller as MissingRouterResourceException.
     */
    public JSONArray getWifis() throws MissingRouterResourceException {
        String service = appPrefs.getBaseUrl();
        String uri = appPrefs.getApiUrl() + service + WS_GET_WIFIS;
        return getRequestOutputArray(uri, RequestMethod.GET, service + WS_GET_WIFIS);
    }

    public JSONArray getServices() throws MissingRouterResourceException {
        String service = appPrefs.getBaseUrl();
        String uri = appPrefs.getApiUrl() + service + WS_GET_SERVICES;
        return getRequestOutputArray(uri, RequestMethod.GET, service + WS_GET_SERVICES);
    }

    public JSONObject getRouterInfo(String baseUrl) throws MissingRouterResourceException {
        // Uses the base path passed in rather than the one stored in preferences; a 404 is thrown
        // to the caller.
        String uri = appPrefs.getApiUrl() + baseUrl + WS_GET_DEVICE;
        return getRequestOutput(uri, RequestMethod.GET, baseUrl + WS_GET_DEVICE);
    }

    /**
     * Passed to NetworkUtility and to the digest and SRP factories, which receive the method as
     * part of the request they rebuild.
     */
    public enum RequestMethod {
        GET, PUT, POST, DELETE;
    }

    public JSONObject setWifiSsidPass(int serviceNumber, String ssid, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ssid", ssid);
            jsonObject.put("password", password);
        } catch (JSONException e) {

        }
        String data = jsonObject.toString();
        // The path is base + "/wifis/" + serviceNumber, and the credentials travel in the PUT
        // body.
        String output = sendDataRequest(data, appPrefs.getBaseUrl(), WS_GET_WIFIS + "/" + serviceNumber, RequestMethod.PUT);
        try {
            // If the reply cannot be parsed, jsonObject still holds the request body and is
            // returned as it is.
            jsonObject = output == null ? new JSONObject() : new JSONObject(output);
        } catch (JSONException e) {
            AppLog.e(TAG, "JSONException: " + e.toString());
        }
        return jsonObject;
    }

    public JSONObject setWifiState(int serviceNumber, boolean state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enabled", state);
        } catch (JSONException e) {

        }
        String data = jsonObject.toString();
        String service = appPrefs.getBaseUrl();
        String output = sendDataRequest(data, service, WS_GET_WIFIS + "/" + serviceNumber, RequestMethod.PUT);
        try {
            // A null reply gives an empty object; if parsing fails, the request body
            // {"enabled":...} is returned instead.
            jsonObject = output == null ? new JSONObject() : new JSONObject(output);
        } catch (JSONException e) {
            AppLog.e(TAG, "JSONException: " + e.toString());
        }
        return jsonObject;
    }

    /**
     * Sets the bridge service (service 3) state to "ok" or "disabled".
     */
    public void setBridgedState(boolean on) {
        JSONObject jsonObject = new JSONObject();
        String state = "ok";
        if (!on) {
            state = "disabled";
        }
        try {
            jsonObject.put("state", state);
        } catch (JSONException e) {

        }
        String data = jsonObject.toString();
        String service = appPrefs.getBaseUrl();
        // The reply is only logged; callers get no result and no error signal.
        String output = sendDataRequest(data, service, WS_GET_SERVICES + "/" + Services.BRIDGE, RequestMethod.PUT);
        Log.d(TAG, "setBridgedState output: " + output);
    }

    public void restartRouter() {
        JSONObject jsonObject = new JSONObject();
        try {
            // getRequestOutputString spots this key in the body and switches to the short reset
            // timeouts.
            jsonObject.put("resetAction", true);
        } catch (JSONException e) {

        }
        String data = jsonObject.toString();
        String service = appPrefs.getBaseUrl();
        sendDataRequest(data, service, WS_GET_DEVICE, RequestMethod.PUT);
    }

    public void factoryResetRouter() {
        JSONObject jsonObject = new JSONObject();
        try {
            // This key is matched separately in getRequestOutputString, because
            // "factoryResetAction" has a capital R and does not contain "resetAction".
            jsonObject.put("factoryResetAction", true);
        } catch (JSONException e) {

        }
        String data = jsonObject.toString();
        String service = appPrefs.getBaseUrl();
        sendDataRequest(data, service, WS_GET_DEVICE, RequestMethod.PUT);
    }

    public String sendDataRequest(String data, String service, String postfix, RequestMethod requestMethod) {
        // uri reaches the router; servicePath is the host-less form used for signing. With base
        // "/api" and postfix "/device", servicePath is "/api/device".
        String uri = appPrefs.getApiUrl() + service + postfix;
        String servicePath = service + postfix;
        String output = null;
        try {
            // A 404 is logged and swallowed, so output is null then. It is also null after a
            // connection-level IOException, and "" when no stream came back.
            output = getRequestOutputString(uri, requestMethod, servicePath, data);
        } catch (MissingRouterResourceException e) {
            AppLog.e(TAG, "MissingRouterResourceException: " + e.toString());
        }
        return output;
    }

    /**
     * Private methods
     */

    private JSONObject getJSONResponse(String uri, RequestMethod requestMethod, String service) {
        JSONObject jsonObject;
        try {
            // Turns a 404 into an empty JSONObject so UI getters never see the exception.
            jsonObject = getRequestOutput(uri, requestMethod, service);
        } catch (MissingRouterResourceException e) {
            AppLog.e(TAG, "MissingRouterResourceException: " + e.toString());
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    private JSONArray getJSONArrayResponse(String uri, RequestMethod requestMethod, String service) {
        JSONArray jsonArray;
        try {
            // Turns a 404 into an empty JSONArray.
            jsonArray = getRequestOutputArray(uri, requestMethod, service);
        } catch (MissingRouterResourceException e) {
            AppLog.e(TAG, "MissingRouterResourceException: " + e.toString());
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    private JSONArray getRequestOutputArray(String uri, RequestMethod requestMethod, String service) throws MissingRouterResourceException {
        JSONArray jsonArray = new JSONArray();
        try {
            String response = getRequestOutputString(uri, requestMethod, service, null);
            // null gives an empty array directly, while "" from readInput fails to parse and is
            // logged, also leaving an empty array.
            jsonArray = response == null ? new JSONArray() : new JSONArray(response);
        } catch (JSONException e) {
            AppLog.e(TAG, "JSONException: " + e.toString());
        }
        return jsonArray;
    }

    private JSONObject getRequestOutput(String uri, RequestMethod requestMethod, String service) throws MissingRouterResourceException {
        JSONObject jsonObject = new JSONObject();
        try {
            String response = getRequestOutputString(uri, requestMethod, service, null);
            // Same null and "" handling as the array variant, producing an empty object.
            jsonObject = response == null ? new JSONObject() : new JSONObject(response);
        } catch (JSONException e) {
            AppLog.e(TAG, "JSONException: " + e.toString());
        }
        return jsonObject;
    }

    private String getRequestOutputString(String uri, RequestMethod requestMethod, String service, String data) throws MissingRouterResourceException {
        String stringResponse = null;
        HttpURLConnection conn = null;
        try {
            // reset requests use short timeouts
            if (data != null && (data.contains("resetAction") || data.contains("factoryResetAction"))) {
                // Matching both keys is needed because a case-sensitive contains of "resetAction"
                // does not match "factoryResetAction". Requests with no body never take the short
                // timeouts.
                conn = NetworkUtility.getURLConnection(uri, TIMEOUT_CONNECTION_RESET_ACTION, TIMEOUT_SOCKET_RESET_ACTION, requestMethod);
            } else {
                // The two-argument overload picks its own timeouts inside NetworkUtility.
                conn = NetworkUtility.getURLConnection(uri, requestMethod);
            }
            InputStream is = null;
            try {
                is = executeRequest(requestMethod, service, conn, data);
                // A null stream from executeRequest becomes "", so a caller sees "" for a failed
                // exchange and null only when an exception was caught here.
                stringResponse = readInput(is);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (IOException e) {
            AppLog.e(TAG, "IOException: " + e.toString());
        } catch (LoginException e) {
            // A LoginException is logged and stringResponse stays null.
            AppLog.e(TAG, "LoginException: " + e.toString());
        } finally {
            if (conn != null) {
                // Runs after the stream is read and closed, so the body is fully consumed before
                // the connection is released.
                conn.disconnect();
            }
        }

        return stringResponse;
    }

    private InputStream executeRequest(RequestMethod requestMethod, String service, HttpURLConnection connection,
                                       String data) throws LoginException, MissingRouterResourceException {
        // Uses a null password, so a challenge met on this path builds its authenticator without
        // one. A ConnectRouterException is logged and gives a null stream.
        InputStream is = null;
        try {
            is = executeRequest(requestMethod, service, connection, null, data);
        } catch (ConnectRouterException e) {
            e.printStackTrace();
            AppLog.e(TAG, "ConnectRouterException: " + e.toString());
        }
        return is;
    }

    /**
     * Synchronized on the singleton, so header updates and any replacement of mAuthentication
     * happen for one request at a time.
     */
    private synchronized InputStream executeRequest(RequestMethod requestMethod, String service, HttpURLConnection connection,
                                                    String passwordField, String data) throws LoginException,
            MissingRouterResourceException, ConnectRouterException {
        InputStream is = null;
        try {
            if (mAuthentication == null) {
                // Before any challenge has been seen, the request goes out with an empty
                // Authorization header.
                connection.setRequestProperty("Authorization", "");
            } else {
                // The digest header depends on the path and method, so both are passed to
                // updateHeader; the SRP update takes neither.
                if (mAuthentication instanceof AuthenticationDigest) {
                    Log.v(TAG, "update digest authorization header ...");
                    ((AuthenticationDigest) mAuthentication).updateHeader(service, requestMethod);
                } else if (mAuthentication instanceof AuthenticationSRP) {
                    Log.v(TAG, "update srp authorization header ...");
                    ((AuthenticationSRP) mAuthentication).updateHeader();
                }
                // Read only after the update above, so the value matches this request.
                String headerValue = mAuthentication.getRequestHeaderValue();

                // Digest values go in Authorization, while SRP values are sent in a
                // WWW-Authenticate request header.
                if (mAuthentication instanceof AuthenticationDigest) {
                    connection.setRequestProperty("Authorization", headerValue);
                } else if (mAuthentication instanceof AuthenticationSRP) {
                    connection.setRequestProperty("WWW-Authenticate", headerValue);
                }
            }

            // The body must be written before getResponseCode, because HttpURLConnection sends the
            // request and then reads the reply on that call.
            NetworkUtility.writeToOutputStream(connection, data);

            String url = connection.getURL().toString();
            int statusCode = connection.getResponseCode();

            Log.i(TAG, connection.getRequestMethod() + ": " + url + ", Status code: " + statusCode);

            // On 401 the challenge picks the scheme, a new handler replaces mAuthentication, and
            // execute returns a fresh connection that replaces the local one. Only one retry is
            // made, so a second 401 goes on to the checks below.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String headerField = connection.getHeaderField("WWW-Authenticate");
                Log.d(TAG, "Header field from HTTPUrlConnection: " + headerField);

                // The prefix match is case-sensitive: "Digest" selects digest, "srp" selects SRP.
                if (headerField.startsWith("Digest")) {
                    Log.d(TAG, "Digest Authentication ...");
                    AuthenticateFactory factory = new DigestAuthenticateFactory("Administrator", passwordField, url, requestMethod, data, service);
                    mAuthentication = new AuthenticationDigest(factory, headerField);
                } else if (headerField.startsWith("srp")) {
                    Log.d(TAG, "SRP Authentication ...");
                    AuthenticateFactory factory = new SRPAuthenticateFactory("Administrator", passwordField, url, requestMethod, data);
                    mAuthentication = new AuthenticationSRP(factory);
                } else {
                    // This unchecked exception is not caught in this method or by its callers
                    // here, so it reaches the caller of the public method.
                    throw new IllegalArgumentException("Unsupported Authentication");
                }

                connection = mAuthentication.execute();
                statusCode = connection.getResponseCode();
            }

            // Reports the final status, after any retry.
            sendAnalyticsHits(url, statusCode);

            // A 404 is thrown before any body is read, so callers can tell a missing endpoint
            // apart from other errors.
            if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new MissingRouterResourceException();
            } else if (statusCode != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "error, statuscode: " + statusCode);
                // The error body is read only so it is logged; its content is discarded.
                readInput(connection.getErrorStream());
            }
            is = connection.getInputStream();

        } catch (NoSuchAlgorithmException e) {
            // Each failure below except ConnectException is only logged, leaving is null.
            AppLog.e(TAG, "NoSuchAlgorithmException: " + e.toString());
        } catch (UnsupportedEncodingException e) {
            AppLog.e(TAG, "UnsupportedEncodingException: " + e.toString());
        } catch (SocketTimeoutException e) {
            AppLog.e(TAG, "SocketTimeoutException: " + e.toString());
        } catch (ConnectException e) {
            // ConnectException must be caught before SocketException, its superclass. It is the
            // only failure here turned into a checked ConnectRouterException.
            throw new ConnectRouterException();
        } catch (SocketException e) {
            AppLog.e(TAG, "SocketException: " + e.toString());
        } catch (IOException e) {
            AppLog.e(TAG, "IOException: " + e.toString());
        } catch (ByteArrayLengthException e) {
            AppLog.e(TAG, "ByteArrayLengthException: " + e.toString());
        }

        return is;
    }

    /**
     * Static synchronized, so it locks on the class rather than on the instance. It returns "" for
     * a null stream and also when decoding or reading fails, because response is set only after
     * the loop finishes.
     */
    private synchronized static String readInput(InputStream inputStream) {
        String response = "";
        if (inputStream == null) {
            Log.d(TAG, "inputStream is null ...");
        } else {
            StringBuilder builder = new StringBuilder();
            Reader in = null;
            try {
                InputStreamReader inputReader;
                inputReader = new InputStreamReader(inputStream, "UTF8");
                in = new BufferedReader(inputReader);
                int ch;
                // Reads one char at a time through the BufferedReader, decoding as UTF-8, until
                // read returns -1.
                while ((ch = in.read()) > -1) {
                    builder.append((char) ch);
                }
                // Closing the reader also closes the caller's stream, and callers close it again
                // in their finally blocks.
                in.close();
                response = builder.toString();
            } catch (UnsupportedEncodingException e) {
                AppLog.e(TAG, "UnsupportedEncodingException: " + e.toString());
            } catch (IOException e) {
                AppLog.e(TAG, "IOException: " + e.toString());
            }
            // Logs the whole body, including replies to credential requests.
            AppLog.i(TAG, "response: " + response);
        }
        return response;
    }

    private void sendAnalyticsHits(String pageView, int statusCode) {
        // Only statuses other than 200 and 401 are reported. A 404 on "/api/wifis" sends category
        // httpError, action set to that URL, label "404" and custom dimension 1 set to the router
        // serial number.
        if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("httpError")
                    .setAction(pageView)
                    .setLabel(String.valueOf(statusCode))
                    .setCustomDimension(1, appPrefs.getSerialNumber())
                    .build()
            );
        }
    }
}
