/*
 * Stand-in for the token service (a SOAP 1.1 server that can't be had here). Run it with
 *   java stubs/servers/TokenServiceStub.java PORT
 * and point the app at http://localhost:PORT/TMS/services/TMService (see the README). It answers
 * the methods the token library calls, each reply carrying code ("0" for success), data and reason.
 * The activation code of a new token is printed here, standing for the text message the real
 * service sends.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves SOAP 1.1 requests on the loopback interface. For each request it takes the first element
 * inside the envelope Body, turns that element's child elements into a name-to-text map, and
 * dispatches on its local name through answer. The reply's code, data and reason are wrapped in a
 * <name>Response element, while a parse failure or an unknown operation yields a 500 Fault. Tokens
 * live only in the in-memory tokens map, so they are lost when the process stops. A token must be
 * registered and then activated with its printed code, which gives it a Base32 key, before
 * saveTokenData or deactiveEToken accept it. Both of those check a six-digit HMAC-SHA1 code keyed
 * by SHA-256 of the key and the user, token and service ids, accepting the current 30-second step
 * or the one before it.
 */
public class TokenServiceStub {
    public static final String NAMESPACE = "http://service.tms.bkavca.com";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final int TIME_STEP_SECONDS = 30;

    /** A registered token. */
    public static class Token {
        public final String tokenId;
        public final String userId;
        public final String serviceId;
        public final String activationCode;
        public volatile String keyValue;
        public volatile String tokenData;
        public volatile String clientPushKey;

        Token(String tokenId, String userId, String serviceId, String activationCode) {
            this.tokenId = tokenId;
            this.userId = userId;
            this.serviceId = serviceId;
            this.activationCode = activationCode;
        }
    }

    public final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public TokenServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TokenServiceStub stub = new TokenServiceStub(Integer.parseInt(args[0]));
        System.out.println("Token service stand-in at http://localhost:" + stub.getPort() + "/TMS/services/TMService");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The token's one-time password at that time: HMAC-SHA1, 6 digits, 30-second step. */
    public static String code(Token token, long timeMillis) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest((token.keyValue + token.userId + token.tokenId
                    + token.serviceId).getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 1000 / TIME_STEP_SECONDS).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format("%06d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The current code, or the one before it when the step has just changed. */
    private static boolean isCurrentCode(Token token, String otp) {
        long now = System.currentTimeMillis();
        return token != null && token.keyValue != null
                && (code(token, now).equals(otp) || code(token, now - TIME_STEP_SECONDS * 1000L).equals(otp));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element method = firstElement(factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0));
            if (method == null || !NAMESPACE.equals(method.getNamespaceURI())) {
                throw new IllegalArgumentException("Not a request of " + NAMESPACE);
            }
            Map<String, String> params = new HashMap<>();
            for (Node child = method.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    params.put(child.getLocalName(), child.getTextContent());
                }
            }
            String[] reply = answer(method.getLocalName(), params);
            body = "<ns:" + method.getLocalName() + "Response xmlns:ns=\"" + NAMESPACE + "\"><ns:return><code>" + reply[0]
                    + "</code><data>" + escape(reply[1]) + "</data><reason>" + escape(reply[2])
                    + "</reason></ns:return></ns:" + method.getLocalName() + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soapenv:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
                + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** code, data, reason */
    private String[] answer(String method, Map<String, String> p) {
        Token token = tokens.get(p.getOrDefault("tokenId", ""));
        boolean ownToken = token != null && token.userId.equals(p.get("userId"));
        switch (method) {
            case "registerEToken":
                if (p.getOrDefault("userId", "").isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                    return new String[]{"1", "", "userId and password are required"};
                }
                token = new Token(UUID.randomUUID().toString(), p.get("userId"), p.get("serviceId"),
                        String.format("%06d", random.nextInt(1_000_000)));
                tokens.put(token.tokenId, token);
                System.out.println("Activation code of token " + token.tokenId + " of " + token.userId + ": " + token.activationCode);
                return new String[]{"0", token.tokenId, "registered"};
            case "verifyOTP2RegisterService":
                if (!ownToken || !token.activationCode.equals(p.get("otp"))) {
                    return new String[]{"2", "", "wrong activation code"};
                }
                byte[] key = new byte[16];
                random.nextBytes(key);
                token.keyValue = base32(key);
                return new String[]{"0", token.keyValue, "verified"};
            case "saveTokenData":
                if (!ownToken || !isCurrentCode(token, p.get("otp"))) {
                    return new String[]{"3", "", "wrong one-time password"};
                }
                token.tokenData = p.get("tokenData");
                token.clientPushKey = p.get("clientPushKey");
                return new String[]{"0", String.valueOf(TIME_STEP_SECONDS), "saved"};
            case "deactiveEToken":
                if (!ownToken || !isCurrentCode(token, p.get("otp"))) {
                    return new String[]{"3", "", "wrong one-time password"};
                }
                tokens.remove(token.tokenId);
                return new String[]{"0", "", "deactivated"};
            case "savePushTokenKey":
                if (p.getOrDefault("pushTokenKey", "").isEmpty()) {
                    return new String[]{"1", "", "pushTokenKey is required"};
                }
                return new String[]{"0", "", "saved"};
            default:
                throw new IllegalArgumentException("No such operation: " + method);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** RFC 4648 Base32 with padding. */
    private static String base32(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int bit = 0; bit < data.length * 8; bit += 5) {
            int value = 0;
            for (int i = bit; i < bit + 5; i++) {
                value = (value << 1) | (i < data.length * 8 ? (data[i / 8] >> (7 - i % 8)) & 1 : 0);
            }
            out.append(BASE32.charAt(value));
        }
        while (out.length() % 8 != 0) {
            out.append('=');
        }
        return out.toString();
    }
}
