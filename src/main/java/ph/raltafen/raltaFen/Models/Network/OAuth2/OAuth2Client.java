/*
 * Turns this client's credentials into a Token by posting a URL-encoded form to the server's
 * /oauth path. getAccessToken and refreshAccessToken each build an ordered parameter map and pass
 * it to requestToken. requestToken sends the form, reads the reply body, and maps any non-2xx
 * status to an IOException whose message comes from errorMessage. A 2xx reply is parsed into a
 * Token. Each call opens and disconnects its own connection, and the fields are final, so calls
 * share no mutable state.
 */
package ph.raltafen.raltaFen.Models.Network.OAuth2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * OAuth2 client for the server's /oauth endpoint. getAccessToken logs in with the password grant;
 * Token.refresh uses the refresh_token grant. Both post a form and block until the answer
 * arrives, so they must run off the main thread.
 */
public class OAuth2Client {

    /**
     * Milliseconds, applied separately to connecting and to reading, so an unresponsive server can
     * block a call for up to 30 seconds in each phase.
     */
    private static final int TIMEOUT = 30000;

    private final String username;
    private final String password;
    private final String clientId;
    private final String clientSecret;
    private final String url;

    public OAuth2Client(String username, String password, String clientId, String clientSecret, String url) {
        this.username = username;
        this.password = password;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.url = url;
    }

    /**
     * Password grant with this client's credentials. Throws with the server's message when the
     * login is refused, or when the server cannot be reached or answers without a token.
     */
    public Token getAccessToken() throws IOException {
        // LinkedHashMap keeps insertion order, so the body reads
        // grant_type=password&username=…&password=… in exactly this order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);

        return requestToken(params);
    }

    /**
     * Refresh-token grant; fails the same way as getAccessToken.
     */
    Token refreshAccessToken(String refreshToken) throws IOException {
        // No username or password here; Token.refresh reaches this package-private method.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);

        return requestToken(params);
    }

    private Token requestToken(Map<String, String> params) throws IOException {
        // Encoding happens before the connection opens, so the exact byte count is known for
        // setFixedLengthStreamingMode.
        byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(tokenUrl()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // The server receives exactly body.length bytes; writing a different count makes the
            // stream throw.
            connection.setFixedLengthStreamingMode(body.length);

            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(body);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            int status = connection.getResponseCode();
            // From 400 on, the body comes from the error stream, which may be null and then reads
            // as "". A 3xx reply reads the normal stream but still fails the check below.
            InputStream inputStream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String response = read(inputStream);

            // For example, 401 with {"error":"invalid_grant","error_description":"Bad
            // credentials"} throws "Bad credentials", because error_description is tried before
            // error.
            if (status < 200 || status >= 300) {
                throw new IOException(errorMessage(response, status));
            }

            Token token;
            try {
                // Gson fills Token's snake_case fields by name. Malformed JSON throws a
                // RuntimeException, which is rewrapped so callers handle only IOException.
                token = new Gson().fromJson(response, Token.class);
            } catch (RuntimeException e) {
                throw new IOException("Invalid token response from the server.", e);
            }

            // Gson gives null for an empty body, so an empty 2xx reply also ends here.
            if (token == null || token.getAccessToken() == null || token.getAccessToken().isEmpty()) {
                throw new IOException("The server answered without an access token.");
            }

            return token;
        } finally {
            // Runs on every path, including each throw above.
            connection.disconnect();
        }
    }

    private String tokenUrl() {
        // Trailing slashes are trimmed, so a base ending in "api//" becomes "api/oauth".
        String base = url != null ? url : "";
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);

        return base + "/oauth";
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            // A null value is sent as an empty string. URLEncoder escapes '&' and '=', so a
            // password containing them cannot split the form.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
        }

        return builder.toString();
    }

    private static String read(InputStream inputStream) throws IOException {
        // A body-less error reply yields "", which errorMessage cannot parse, so the message falls
        // back to the status.
        if (inputStream == null) return "";

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Picks the readable part of an error answer: the problem "detail", the OAuth2
     * "error_description", then "title" or "error". Falls back to the HTTP status.
     */
    private static String errorMessage(String response, int status) {
        try {
            // For "", parseString returns JsonNull, which is not an object, so the status fallback
            // applies.
            JsonElement element = JsonParser.parseString(response);
            if (element != null && element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                for (String key : new String[]{"detail", "error_description", "title", "error", "message"}) {
                    // Nested objects, arrays and empty strings are skipped, and the next key is
                    // tried.
                    if (object.has(key) && object.get(key).isJsonPrimitive()) {
                        String message = object.get(key).getAsString();
                        if (!message.isEmpty()) return message;
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // Not JSON; fall back to the status.
        }

        // For example, an HTML 502 page gives "Authorization failed (HTTP 502)."
        return "Authorization failed (HTTP " + status + ").";
    }
}
