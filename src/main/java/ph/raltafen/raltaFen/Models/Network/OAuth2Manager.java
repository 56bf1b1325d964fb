/*
 * Runs one OAuth2 action off the main thread: "authenticate" fetches a token with the configured
 * credentials, and "refresh" renews the saved token through the client. The constructor loads any
 * saved token from SessionManager. The result and any exception go to the delegate's onComplete on
 * the main thread, after which getAccessToken returns the outcome. Being an AsyncTask, each
 * instance can be executed only once.
 */
package ph.raltafen.raltaFen.Models.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.OAuth2.OAuth2Client;
import ph.raltafen.raltaFen.Models.Network.OAuth2.Token;
import ph.raltafen.raltaFen.R;

public class OAuth2Manager extends AsyncTask<String, Integer, String> {
    /**
     * Action names passed to execute; the chosen one comes back as the output in onPostExecute.
     */
    public static final String OAUTH_AUTHENTICATE = "authenticate";
    public static final String OAUTH_REFRESH = "refresh";

    private final Context context;
    private ResultInterface _delegate = null;
    /**
     * Set when doInBackground throws, and left null otherwise.
     */
    private Exception _exception;

    private final String _username;
    private final String _password;
    private final String _clientId;
    private final String _clientSecret;
    private final String _url;

    private Token _token;

    /**
     * The config keys read here match the ones that HttpClient.initializeOAuth2Manager fills in.
     */
    public OAuth2Manager(Context context, HashMap<String, String> config, ResultInterface delegate) {
        this.context = context;
        _username = config.get("username");
        _password = config.get("password");
        _clientId = config.get("client_id");
        _clientSecret = config.get("client_secret");
        _url = context.getString(R.string.host);
        _delegate = delegate;
        _token = (Token) SessionManager.getObject(context.getString(R.string.KEY_ACCESS_TOKEN),Token.class);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            OAuth2Client client = new OAuth2Client(_username, _password, _clientId, _clientSecret, _url);

            if (OAuth2Manager.OAUTH_AUTHENTICATE.equals(params[0])) {
                _token = client.getAccessToken();
            } else if (OAuth2Manager.OAUTH_REFRESH.equals(params[0])) {
                if (_token != null) {
                    _token = _token.refresh(client);

                    if (_token == null) {
                        SessionManager.removeData(context.getString(R.string.KEY_ACCESS_TOKEN));
                    }
                } else {
                    Log.e("LOG - Access Token","New token request...");
                    SessionManager.removeData(context.getString(R.string.KEY_ACCESS_TOKEN));
                }
            }
        } catch (Exception e) {
            _exception = e;
        }

        return params[0];
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }

    @Override
    protected void onPostExecute(String output) {
        super.onPostExecute(output);

        _delegate.onComplete(output, _exception);
    }

    public Token getAccessToken() {
        return _token;
    }

    public Exception getException() {
        return _exception;
    }
}
