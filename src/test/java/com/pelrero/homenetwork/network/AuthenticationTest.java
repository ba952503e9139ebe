/*
 * Recomputes the Digest and SRP values with MessageDigest and BigInteger and compares them with
 * what DigestClient and SrpClient produce, then drives WebServices.getCoreApp against a router and
 * against a local impostor server. The helpers md5, sha, hex and pad give the exact byte and text
 * forms the clients must match. field reads private members by reflection, so A can be rebuilt
 * from the client's own secret. The two network tests pass only when a wrong key or an unproven
 * server ends in LoginException.
 */
package com.pelrero.homenetwork.network;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.items.LoginException;
import com.pelrero.homenetwork.network.digest.DigestClient;
import com.pelrero.homenetwork.network.srp.SrpClient;
import com.pelrero.homenetwork.network.srp.SrpUtilities;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The Digest and SRP rules of ../shared/router-api.md, computed here from the formulas. */
public class AuthenticationTest extends AppTestCase {

    private static final String USER = "Administrator";
    private static final BigInteger G = BigInteger.valueOf(2);

    private static byte[] hash(String algorithm, byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    private static String hex(byte[] bytes) {
        // The width 2n in the format keeps leading zero bytes, e.g. {0x00, 0x0f} gives 000f rather
        // than f, and signum 1 keeps bytes with the high bit set positive.
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    private static String md5(String text) throws Exception {
        return hex(hash("MD5", text.getBytes("UTF-8")));
    }

    private static byte[] sha(byte[]... parts) throws Exception {
        return hash("SHA-256", parts);
    }

    /** The value as 256 bytes, big-endian. */
    private static byte[] pad(BigInteger value) {
        // toByteArray may add a leading sign byte (a 2048-bit value with its top bit set gives 257
        // bytes) or be shorter; copying the last n bytes to the end of out drops that byte and
        // left-pads with zeros, so 5 lands in out[255].
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[256];
        int n = Math.min(bytes.length, 256);
        System.arraycopy(bytes, bytes.length - n, out, 256 - n, n);
        return out;
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void digestResponseFollowsFormula() throws Exception {
        String uri = "/coreapp?appid=hnapp&version=1.0.0";
        String expected = md5(md5(USER + ":Gateway:" + KEY) + ":n0nce:00000001:0a0b0c0d:auth:" + md5("GET:" + uri));
        assertEquals(expected, new DigestClient(USER, KEY).getAuthMD5("Gateway", "GET", uri, "n0nce", "00000001", "0a0b0c0d", "auth"));
        // no key given: the stored one
        prefs().saveAccessKey(KEY);
        assertEquals(expected, new DigestClient(USER, "").getAuthMD5("Gateway", "GET", uri, "n0nce", "00000001", "0a0b0c0d", "auth"));
    }

    @Test
    public void srpClientFollowsFormulas() throws Exception {
        BigInteger n = (BigInteger) field(SrpUtilities.class, null, "N");
        SrpClient client = new SrpClient(USER, KEY);
        // The client's private exponent a, so the expected A = g^a mod N can be rebuilt and
        // compared with getA().
        BigInteger a = new BigInteger(1, (byte[]) field(SrpClient.class, client, "mArandom"));
        byte[] bigA = pad(G.modPow(a, n));
        assertEquals(hex(bigA), client.getA());

        byte[] s = {1, 2, 3, 4};
        // k hashes the padded N with g as one unpadded byte, and x hashes the salt with
        // H(user:key); the client must match these byte forms exactly.
        BigInteger k = new BigInteger(1, sha(pad(n), new byte[]{2}));
        BigInteger x = new BigInteger(1, sha(s, sha((USER + ":" + KEY).getBytes("UTF-8"))));
        BigInteger v = G.modPow(x, n);
        // A fixed server secret b makes B = (k·v + g^b) mod N the same on every run.
        BigInteger b = new BigInteger("123456789abcdef", 16);
        byte[] bigB = pad(k.multiply(v).add(G.modPow(b, n)).mod(n));
        BigInteger u = new BigInteger(1, sha(bigA, bigB));
        // The key comes from the server's side, K = H(pad((A·v^u)^b mod N)), so calculateM matches
        // only if the client reaches the same K from a, x and u.
        byte[] key = sha(pad(new BigInteger(1, bigA).multiply(v.modPow(u, n)).modPow(b, n)));
        byte[] hn = sha(pad(n));
        byte[] hg = sha(new byte[]{2});
        for (int i = 0; i < hn.length; i++) {
            hn[i] ^= hg[i];
        }
        byte[] hi = sha(USER.getBytes("UTF-8"));
        // M = H(H(N) xor H(g) | H(I) | s | A | B | K), with s and B handed to the client as hex.
        byte[] m = sha(hn, hi, s, bigA, bigB, key);
        assertEquals(hex(m), client.calculateM(hex(s), hex(bigB)));

        // The server proof H(A | M | K) is accepted; putting M where K belongs changes the hash
        // and must be refused.
        assertTrue(client.isServerAuthenticated(hex(sha(bigA, m, key))));
        assertFalse(client.isServerAuthenticated(hex(sha(bigA, m, m))));
        // The session proof extends the M input with cnonce and nc as raw bytes: 0a0b becomes
        // {0x0a, 0x0b} and 00000001 becomes {0, 0, 0, 1}.
        assertEquals(hex(sha(hn, hi, s, bigA, bigB, key, new byte[]{0x0a, 0x0b}, new byte[]{0, 0, 0, 1})),
                client.calculateMSession("0a0b", "00000001"));
    }

    /** Wrong key refused (SRP: see LoginTest); later requests reuse the nonce with a higher nc. */
    @Test
    public void digestRefusesWrongKeyAndKeepsSession() throws Exception {
        startRouter(true);
        String url = WebServices.API_LEGACY_URL;
        WebServices web = WebServices.getInstance(app());
        try {
            web.getCoreApp(url, "wrong-key", 5000, 5000);
            fail("a wrong key was taken");
        } catch (LoginException refused) {
            assertEquals(MODEL, prefs().getRGWModel());
        }
        assertEquals("/api/v1", web.getCoreApp(url, KEY, 5000, 5000).getString("baseUrl"));
        prefs().saveApiUrl(url);
        prefs().saveBaseUrl("/api/v1");
        assertEquals(4, web.getServices().length());
        assertEquals(3, web.getWifis().length());
    }

    /** A server that answers the exchange without knowing the key is not trusted. */
    @Test
    public void srpChecksServerProof() throws Exception {
        HttpServer impostor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        impostor.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // String.valueOf turns a missing header into the text null, so a first request
                // without the header gets a bare srp challenge with 401.
                String auth = String.valueOf(exchange.getRequestHeaders().getFirst("WWW-Authenticate"));
                int code = auth.contains("M=") ? 200 : 401;
                // A request carrying A= gets a salt and B = 5 with 401; one carrying the client's
                // M gets 200 and a server M of 32 zero bytes, which is not H(A | M | K), so the
                // client must reject it despite the 200.
                exchange.getResponseHeaders().set("WWW-Authenticate", auth.contains("A=")
                        ? "srp s=\"01020304\", B=\"05\", opaque=\"o\""
                        : code == 200 ? "srp M=\"" + hex(new byte[32]) + "\", opaque=\"o\"" : "srp");
                byte[] body = "{\"baseUrl\":\"/x\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(code, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        impostor.start();
        try {
            WebServices.getInstance(app()).getCoreApp("http://127.0.0.1:" + impostor.getAddress().getPort(), KEY, 5000, 5000);
            fail("an unproven server was trusted");
        } catch (LoginException refused) {
            // expected
        } finally {
            impostor.stop(0);
        }
    }
}
