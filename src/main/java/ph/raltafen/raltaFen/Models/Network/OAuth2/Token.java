package ph.raltafen.raltaFen.Models.Network.OAuth2;

import java.io.IOException;

/**
 * Access token answered by the server's /oauth endpoint. The field names follow the JSON answer,
 * so Gson reads the answer straight into this class and SessionManager saves and restores it the
 * same way.
 */
public class Token {

    private String access_token;
    private String token_type;
    /**
     * Lifetime in seconds, counted from when the token was issued.
     */
    private int expires_in;
    private String refresh_token;

    public Token() {
    }

    public String getAccessToken() {
        return access_token;
    }

    /**
     * Trades this token's refresh token for a new token through client (a blocking call). Returns
     * null when this token has no refresh token, so the caller has to log in again. Throws when
     * the server refuses the refresh token or cannot be reached.
     */
    public Token refresh(OAuth2Client client) throws IOException {
        if (refresh_token == null || refresh_token.isEmpty()) return null;

        return client.refreshAccessToken(refresh_token);
    }
}
