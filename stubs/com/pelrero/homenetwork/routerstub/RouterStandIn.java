// Stand-in for the home router device, which these machines lack: it serves the router's HTTP API
// (../shared/router-api.md) on a loopback address from a state kept in memory, signs the app in
// with SRP (homeware) or Digest (legacy) against the access key it was started with, and applies
// every change it is sent. Tests and the start command run it in-process.
package com.pelrero.homenetwork.routerstub;

import com.pelrero.homenetwork.network.digest.DigestUtilities;
import com.pelrero.homenetwork.network.srp.SrpUtilities;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterStandIn implements HttpHandler {

    private static final String USER = "Administrator";
    private static final String REALM = "Gateway";
    private static final Pattern NUMBER = Pattern.compile("/(\\d+)");

    /** A plain home router, the state after a factory reset (productName is the model). */
    private static final String SEED = "{"
            + "'coreapp':{'baseUrl':'/api/v1','backendVersion':'2.3.0'},"
            + "'device':{'serialNumber':'CP1602SA0KX','productName':'','softwareVersion':'10.5.2.1'},"
            + "'services':[{'id':0,'name':'Internet','state':'ok','username':'user@isp','host':'isp.net'},"
            + "{'id':1,'name':'TV','state':'ok'},{'id':2,'name':'VoIP','state':'notOk'},"
            + "{'id':3,'name':'Bridge','state':'disabled'}],"
            + "'wifis':[{'id':0,'ssid':'Home','enabled':true,'password':'secret-home-24','networkKind':'home','frequency':'2.4'},"
            + "{'id':1,'ssid':'Home-5G','enabled':true,'password':'secret-home-5g','networkKind':'home','frequency':'5'},"
            + "{'id':2,'ssid':'Guest','enabled':false,'password':'welcome-guest','networkKind':'guest','frequency':'2.4'}],"
            + "'channels':[{'channel':1,'automatic':true,'selected':false,'frequency':'2.4'},"
            + "{'channel':6,'automatic':true,'selected':true,'frequency':'2.4'},"
            + "{'channel':11,'automatic':true,'selected':false,'frequency':'2.4'},"
            + "{'channel':36,'automatic':false,'selected':true,'frequency':'5'},"
            + "{'channel':40,'automatic':false,'selected':false,'frequency':'5'},"
            + "{'channel':44,'automatic':false,'selected':false,'frequency':'5'},"
            + "{'channel':48,'automatic':false,'selected':false,'frequency':'5'}],"
            + "'lans':{'0':[{'id':1,'connection':'wire','name':'nas','signalStrength':0,'oldWifiStandard':false},"
            + "{'id':2,'connection':'wireless','name':'laptop','signalStrength':72,'oldWifiStandard':false},"
            + "{'id':3,'connection':'wireless','name':'old-printer','signalStrength':25,'oldWifiStandard':true}],"
            + "'1':[{'id':4,'connection':'wire','name':'game-console','signalStrength':0,'oldWifiStandard':false},"
            + "{'id':5,'connection':'wireless','name':'phone','signalStrength':88,'oldWifiStandard':false}],"
            + "'2':[{'id':6,'connection':'wireless','name':'guest-tablet','signalStrength':40,'oldWifiStandard':false}]},"
            + "'upnp':true,"
            + "'manuals':[{'id':1,'name':'NAS web','enabled':true,'destination':'nas','protocol':'tcp',"
            + "'wanPort':{'from':8080,'to':8080},'lanPort':80}],"
            + "'upnps':[{'id':1,'name':'Game server','enabled':true,'destination':'game-console','protocol':'udp',"
            + "'wanPort':{'from':3074,'to':3075},'lanPort':3074}]}";

    private final String mHost;
    private final int mPort;
    private final boolean mLegacy;
    private final String mAccessKey;
    private final String mSeed;
    private final SrpUtilities mSrp;
    private final DigestUtilities mMd5;
    private final byte[] mSalt;
    private final byte[] mVerifier;
    private final SecureRandom mRandom = new SecureRandom();
    /** SRP handshakes under way, by opaque: {A, b, B}. */
    private final Map<String, byte[][]> mPending = new HashMap<String, byte[][]>();
    /** Signed-in SRP sessions, by opaque: the verifier input H(N) xor H(g) | H(I) | s | A | B | K. */
    private final Map<String, byte[]> mSessions = new HashMap<String, byte[]>();
    private final Set<String> mNonces = new HashSet<String>();

    private JSONObject mState;
    private HttpServer mServer;
    private int mRestarts;
    private int mFactoryResets;

    /**
     * @param host loopback address to listen on
     * @param port port, 0 for any free one
     * @param legacy true for a legacy router (Digest), false for a homeware one (SRP)
     * @param accessKey the password of user Administrator
     * @param model model name, sent as RGW-Model, productName and on the web page
     */
    public RouterStandIn(String host, int port, boolean legacy, String accessKey, String model) {
        mHost = host;
        mPort = port;
        mLegacy = legacy;
        mAccessKey = accessKey;
        try {
            JSONObject seed = new JSONObject(SEED);
            seed.getJSONObject("device").put("productName", model);
            mSeed = seed.toString();
            mState = new JSONObject(mSeed);
            mSrp = new SrpUtilities();
            mMd5 = new DigestUtilities();
            mSalt = mSrp.salt();
            mVerifier = mSrp.calculateVerifier(mSrp.calculateX(mSalt, mSrp.calculateHip(USER, accessKey)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void start() throws IOException {
        // Only loopback addresses are accepted, so unlike the router device, which answers on the
        // home network, this server cannot be reached from other machines.
        if (!InetAddress.getByName(mHost).isLoopbackAddress()) {
            throw new IllegalArgumentException("The stand-in listens on loopback only: " + mHost);
        }
        mServer = HttpServer.create(new InetSocketAddress(mHost, mPort), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public synchronized void stop() {
        mServer.stop(0);
    }

    /** The URL it serves at, e.g. http://127.0.0.2:8080 */
    public String getUrl() {
        return "http://" + mHost + ":" + mServer.getAddress().getPort();
    }

    /** The current state as JSON text, in the shape of the seed above. */
    public synchronized String getState() {
        return mState.toString();
    }

    public synchronized int getRestartCount() {
        return mRestarts;
    }

    public synchronized int getFactoryResetCount() {
        return mFactoryResets;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String type = "application/json";
        String text;
        try {
            String body = read(exchange.getRequestBody());
            if ("/".equals(path) && "GET".equals(method)) {
                String model = mState.getJSONObject("device").getString("productName");
                type = "text/html";
                text = "<html><head><title>" + model + "</title></head><body><h1>" + model
                        + "</h1></body></html>";
            } else if (!signIn(exchange, method)) {
                code = 401;
                text = "Unauthorized";
            } else {
                Object answer = route(method, path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                code = answer == null ? 404 : 200;
                text = answer == null ? "Not found" : answer.toString();
            }
        } catch (Exception e) {
            code = 400;
            text = String.valueOf(e);
        }
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Checks the request's auth; on false the 401's headers are set. */
    private boolean signIn(HttpExchange exchange, String method) throws Exception {
        Headers answer = exchange.getResponseHeaders();
        if (mLegacy) {
            Map<String, String> v = parse(exchange.getRequestHeaders().getFirst("Authorization"), "Digest");
            if (v != null && mNonces.contains(v.get("nonce"))) {
                byte[] response = mMd5.calculateAuthMD5(mMd5.calculateA1(USER, REALM, mAccessKey), v.get("nonce"),
                        v.get("nc"), v.get("cnonce"), "auth", mMd5.calculateA2(method, v.get("uri")));
                if (DigestUtilities.toHex(response).equals(v.get("response"))) {
                    return true;
                }
                answer.set("RGW-Model", mState.getJSONObject("device").getString("productName"));
            }
            String nonce = randomHex();
            mNonces.add(nonce);
            answer.set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce
                    + "\", qop=\"auth\", opaque=\"" + randomHex() + "\"");
            return false;
        }
        Map<String, String> v = parse(exchange.getRequestHeaders().getFirst("WWW-Authenticate"), "srp");
        String challenge = "srp";
        if (v != null && v.containsKey("A")) {
            // 2. A and I in, s, B and opaque out
            byte[] a = SrpUtilities.fromHex(v.get("A"));
            byte[] b = mSrp.random();
            byte[] bPublic = mSrp.calculateB(mVerifier, b);
            String opaque = randomHex();
            mPending.put(opaque, new byte[][]{a, b, bPublic});
            challenge = "srp s=\"" + SrpUtilities.toHex(mSalt) + "\", B=\"" + SrpUtilities.toHex(bPublic)
                    + "\", opaque=\"" + opaque + "\"";
        } else if (v != null && v.containsKey("nc")) {
            // 4. a later request of a signed-in session
            byte[] session = mSessions.get(v.get("opaque"));
            if (session != null && SrpUtilities.isEqual(SrpUtilities.fromHex(v.get("M")),
                    mSrp.calculateSessionKeyVerifierClient(session, SrpUtilities.fromHex(v.get("cnonce")),
                            SrpUtilities.fromHex(v.get("nc"))))) {
                return true;
            }
        } else if (v != null && mPending.containsKey(v.get("opaque"))) {
            // 3. the client's M checked, the server's M sent back
            String opaque = v.get("opaque");
            byte[][] p = mPending.remove(opaque);
            byte[] k = mSrp.calculateServerSessionKey(p[0], mVerifier, mSrp.calculateU(p[0], p[2]), p[1]);
            byte[] m = SrpUtilities.fromHex(v.get("M"));
            if (SrpUtilities.isEqual(m, mSrp.calculateSessionKeyVerifierClient(USER, mSalt, p[0], p[2], k))) {
                mSessions.put(opaque, mSrp.sessionKeyVerifierClientByteArray(USER, mSalt, p[0], p[2], k));
                answer.set("WWW-Authenticate", "srp M=\"" + SrpUtilities.toHex(
                        mSrp.calculateSessionKeyVerifierServer(p[0], m, k)) + "\", opaque=\"" + opaque + "\"");
                return true;
            }
            answer.set("RGW-Model", mState.getJSONObject("device").getString("productName"));
        }
        answer.set("WWW-Authenticate", challenge);
        return false;
    }

    /** The answer to an API request, from the state after applying it; null when there is no such resource. */
    private Object route(String method, String path, JSONObject in) throws JSONException {
        if ("GET /coreapp".equals(method + " " + path)) {
            return mState.getJSONObject("coreapp");
        }
        String base = mState.getJSONObject("coreapp").getString("baseUrl");
        if (!path.startsWith(base + "/")) {
            return null;
        }
        path = path.substring(base.length());
        Matcher number = NUMBER.matcher(path);
        int id = number.find() ? Integer.parseInt(number.group(1)) : -1;
        String request = method + " " + NUMBER.matcher(path).replaceAll("/#");

        if ("GET /device".equals(request)) {
            return mState.getJSONObject("device");
        } else if ("PUT /device".equals(request)) {
            if (in.optBoolean("factoryResetAction")) {
                mFactoryResets++;
                mState = new JSONObject(mSeed);
            } else if (in.optBoolean("resetAction")) {
                // A restart here only counts and, below, drops sign-ins; the server keeps
                // answering with the same state, whereas a router that reboots is unreachable for
                // a while.
                mRestarts++;
            }
            // a restarted router has forgotten who was signed in
            mPending.clear();
            mSessions.clear();
            mNonces.clear();
            return mState.getJSONObject("device");
        } else if ("GET /services".equals(request) || "GET /wifis".equals(request)
                || "GET /wifis/channels".equals(request) || "GET /portforward/manuals".equals(request)) {
            return mState.getJSONArray(request.substring(request.lastIndexOf('/') + 1));
        } else if ("PUT /services/#".equals(request)) {
            return copy(in, find(mState.getJSONArray("services"), "id", id), "state");
        } else if ("PUT /wifis/#".equals(request)) {
            return copy(in, find(mState.getJSONArray("wifis"), "id", id), "ssid", "password", "enabled");
        } else if ("PUT /wifis/channels/#".equals(request) || "PUT /wifis/channelAction".equals(request)) {
            return pickChannel(in.getString("frequency"), id);
        } else if ("GET /lans/#/hosts".equals(request)) {
            // Host lists come only from the fixed seed and never change on their own, unlike a
            // router's, which follow the devices that join and leave.
            return mState.getJSONObject("lans").optJSONArray(String.valueOf(id));
        } else if ("GET /portforward".equals(request) || "PUT /portforward".equals(request)) {
            if (in.has("upnp")) {
                mState.put("upnp", in.getBoolean("upnp"));
            }
            return new JSONObject().put("upnp", mState.getBoolean("upnp"));
        } else if ("GET /portforward/upnps".equals(request)) {
            return mState.getBoolean("upnp") ? mState.getJSONArray("upnps") : new JSONArray();
        } else if ("POST /portforward/manuals/#".equals(request)) {
            JSONArray rules = mState.getJSONArray("manuals");
            int next = 1;
            for (int i = 0; i < rules.length(); i++) {
                next = Math.max(next, rules.getJSONObject(i).getInt("id") + 1);
            }
            JSONObject wan = in.getJSONObject("wanPort");
            JSONObject rule = new JSONObject().put("id", next).put("name", in.getString("name"))
                    .put("enabled", in.optBoolean("enabled", true)).put("destination", in.getString("destination"))
                    .put("protocol", in.getString("protocol"))
                    .put("wanPort", new JSONObject().put("from", wan.getInt("from")).put("to", wan.getInt("to")))
                    .put("lanPort", in.getInt("lanPort"));
            rules.put(rule);
            return rule;
        } else if ("PUT /portforward/manuals/#".equals(request)) {
            return copy(in, find(mState.getJSONArray("manuals"), "id", id), "enabled", "destination");
        } else if ("DELETE /portforward/manuals/#".equals(request)) {
            JSONArray rules = mState.getJSONArray("manuals");
            for (int i = 0; i < rules.length(); i++) {
                if (rules.getJSONObject(i).getInt("id") == id) {
                    return rules.remove(i);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Selects a channel of the band: the one asked for (picked by hand), or with channel -1 the
     * one after the current one (the router's own pick after a rescan).
     */
    private JSONObject pickChannel(String frequency, int channel) throws JSONException {
        JSONArray all = mState.getJSONArray("channels");
        JSONArray band = new JSONArray();
        int current = 0;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("frequency").equals(frequency)) {
                if (all.getJSONObject(i).getBoolean("selected")) {
                    current = band.length();
                }
                band.put(all.getJSONObject(i));
            }
        }
        JSONObject picked = channel < 0 && band.length() > 0
                ? band.getJSONObject((current + 1) % band.length()) : find(band, "channel", channel);
        if (picked != null) {
            for (int i = 0; i < band.length(); i++) {
                band.getJSONObject(i).put("selected", band.getJSONObject(i) == picked).put("automatic", channel < 0);
            }
        }
        return picked;
    }

    private static JSONObject find(JSONArray items, String key, int value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt(key) == value) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Copies the given keys that the request has into the item, and returns the item. */
    private static JSONObject copy(JSONObject in, JSONObject item, String... keys) throws JSONException {
        for (int i = 0; item != null && i < keys.length; i++) {
            if (in.has(keys[i])) {
                item.put(keys[i], in.get(keys[i]));
            }
        }
        return item;
    }

    /** Key/value pairs of an auth header of the given scheme, quotes dropped; null for another scheme. */
    private static Map<String, String> parse(String header, String scheme) {
        if (header == null || !header.startsWith(scheme)) {
            return null;
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String part : header.substring(scheme.length()).split(",")) {
            int pos = part.indexOf('=');
            if (pos > 0) {
                values.put(part.substring(0, pos).trim(), part.substring(pos + 1).trim().replace("\"", ""));
            }
        }
        return values;
    }

    private String randomHex() {
        return new BigInteger(130, mRandom).toString(16);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
