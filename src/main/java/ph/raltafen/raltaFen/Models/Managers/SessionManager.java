/*
 * Stores session data in the app's private SharedPreferences, named after the package, with
 * objects saved as Gson JSON strings. initialize(context) must run before any read or write: it
 * opens the preferences and keeps the context whose string resources supply the key names. auth()
 * reads the logged-in User under KEY_USER. updateUser reloads that user from HttpClientApi and
 * saves it back. clearUserSession removes the stored session keys.
 */
package ph.raltafen.raltaFen.Models.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class SessionManager {

    private Context _context;
    /**
     * Static and set once: later initialize calls keep the first preferences file and only replace
     * the stored context.
     */
    private static SharedPreferences _sharedPreferences;


    private static volatile SessionManager instance;

    private SessionManager() {

        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

    }

    public static SessionManager getInstance() {

        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }

        return instance;
    }

    protected SessionManager readResolve() {
        return getInstance();
    }

    public static void initialize(final Context context){

        if(_sharedPreferences == null){
            _sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }

        SessionManager.getInstance()._context = context;

    }

    public static void saveObject(Object object, String key_data){

        String json = new Gson().toJson(object);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getObject sees the new value.
        SharedPreferences.Editor edits = _sharedPreferences.edit();
        edits.putString(key_data, json);
        edits.apply();

    }

    public static Object getObject(String key_data, Type type){
        // Returns null both when initialize has not run and when the key is absent. The other
        // accessors dereference the preferences without this check.
        if(_sharedPreferences != null && _sharedPreferences.contains(key_data)){
            String json = _sharedPreferences.getString(key_data,null);
            return new Gson().fromJson(json, type);
        }
        else{
            return null;
        }
    }

    public static void saveData(String data, String key_data){

        SharedPreferences.Editor edits = _sharedPreferences.edit();
        edits.putString(key_data, data);
        edits.apply();

    }

    public static Map<String, ?> getAll(){

        return _sharedPreferences.getAll();

    }

    public static String getData(String key_data){
        return _sharedPreferences.getString(key_data,null);
    }

    public static void removeData(String key_data){

        SharedPreferences.Editor edit = _sharedPreferences.edit();
        edit.remove(key_data);
        edit.commit();

        edit.apply();

    }

    public static User auth(){

        // Returns null when no user is stored. Callers such as PubnubManager.sendMessage
        // dereference the result, so a user must be logged in.
        return (User)SessionManager.getObject(SessionManager.getInstance()._context.getString(R.string.KEY_USER), User.class);

    }

    public static void updateUser(final ResultInterface resultInterface){

        if(SessionManager.auth() == null) return;

        // Reloads the stored user by id and overwrites KEY_USER with the server copy before
        // calling back with the raw response. Errors are shown through UIManager and passed to the
        // callback.
        HttpClientApi.loadUser(SessionManager.auth().id, response -> {
            User user = User.initWithJson((String) response);
            saveObject(user, SessionManager.getInstance()._context.getString(R.string.KEY_USER));

            if(resultInterface != null) resultInterface.onComplete(response,null);

        }, error -> {

            UIManager.showError(error);
            if(resultInterface != null) resultInterface.onComplete(null,error);

        });

    }

    public static void clearUserSession(){

        // Removes seven keys, including the user, the access token and the badge. The other
        // preferences entries stay.
        SessionManager.removeData(SessionManager.getInstance()._context.getString(R.string.KEY_USER));
        SessionManager.removeData(SessionManager.getInstance()._context.getString(R.string.KEY_ACCESS_TOKEN));
        SessionManager.removeData(SessionManager.getInstance()._context.getString(R.string.KEY_BADGE));
        SessionManager.removeData(SessionManager.getInstance()._context.getString(R.string.KEY_TIMESTAMP));
        SessionManager.removeData(SessionManager.getInstance()._context.getString(R.string.KEY_USER_UPDATE_TIME));
        SessionManager.removeData(SessionManager.getInstance()._context.getString(R.string.KEY_USER_UPDATED));
        SessionManager.removeData(SessionManager.getInstance()._context.getString(R.string.KEY_NOTIFICATION));

    }

}
