/*
 * Drives the sign-in screen. A validated form posts the credentials, with the password MD5-hashed,
 * through HttpClientApi.loginUser. On success it stores the returned user in SessionManager, then
 * either dismisses the screen or returns RESULT_OK to a caller that passed action 1096. When the
 * device can authenticate biometrically, a successful password login offers enrollment: a
 * BiometricPrompt unlocks an encryption cipher, the credentials are saved, and an encrypted
 * wrapper is persisted to shared preferences. On later visits, a stored wrapper makes onLoadData
 * raise a decryption prompt, whose success logs in with the saved credentials. Other controls open
 * sign-up, registration, status check, password reset and the help-center page.
 */
package ph.raltafen.raltaFen.Controllers.Auth;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.android.volley.Response;
import com.pelvalin.core.Activities.BasePageActivity;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Home.WebActivity;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Forms.FormLinearLayout;

public class SignInActivity extends BasePageActivity {

    protected MaterialButton vNewUser;
    protected MaterialButton vCheckStatus;
    protected TextView vHelpCenter;
    /**
     * Help-center URL and title, filled by onLoadData; until a response parses they stay null, and
     * the help-center tap then does nothing because URLUtil rejects a null URL.
     */
    protected String link;
    protected String linkTitle;

    /**
     * Used to read the stored wrapper, build the decryption cipher, encrypt and persist; the
     * encryption cipher itself is built by a separate CryptographyManager instance.
     */
    CryptographyManager manager = new CryptographyManager();
    /**
     * Encrypted-credentials wrapper read from the "biometric_prefs" preferences; null means no
     * enrollment, which hides the biometric button and makes both decryption methods return early.
     */
    CiphertextWrapper ciphertextWrapper;
    FormLinearLayout form;
    /**
     * Last submitted form data with the password already hashed, reused by the enrollment path to
     * log in again.
     */
    HashMap<String, Object> signInData;

    /**
     * True when the host string resource is none of the three listed hosts; only the new-user
     * button consults it.
     */
    private boolean isDev () {
        return !Arrays.asList(new String[]{
                "https://sandbox.app.example",
                "https://testadmin.app.example",
                "https://admin.app.example"
        }).contains(getString(R.string.host));
    }

    @Override
    public void initialize() {
        // Read once per initialize; the enrollment path persists a new wrapper but assigns it to a
        // local variable, so this field keeps its earlier value until initialize runs again.
        ciphertextWrapper = manager.getCipherTextWrapperFromSharedPrefs(getApplicationContext(), "biometric_prefs", Context.MODE_PRIVATE, "ciphertext_wrapper");

        super.initialize();
        // initialize fields
        form = findViewById(R.id.formSignIn);
        form.initialize();
        vHelpCenter = findViewById(R.id.helpCenter);
        vNewUser = findViewById(R.id.newUser);
        vCheckStatus = findViewById(R.id.checkStatus);
        MaterialButton submitButton = findViewById(R.id.btnSubmit);
        MaterialButton registerButton = findViewById(R.id.btnRegister);
        TextView resetPasswordView = findViewById(R.id.btnResetPassword);

        // add action listners
        submitButton.setOnClickListener(v -> {
            // Only a form that passes validate is submitted; otherwise nothing is sent.
            if (form.validate()) _signIn();
        });

        registerButton.setOnClickListener(v -> {
            // Sign-up is opened and this screen dismissed, so the two auth screens replace each
            // other rather than stacking.
            NavigationManager.presentActivity(SignUpActivity.class);
            NavigationManager.dismissActivity();
        });

        vHelpCenter.setOnClickListener(v -> {
            // Only http or https links open in WebActivity.
            if (URLUtil.isHttpsUrl(link) || URLUtil.isHttpUrl(link)) {
                HashMap<String, Serializable> params = new HashMap<>();
                params.put("title", linkTitle);
                params.put("url", link);

                NavigationManager.pushActivity(WebActivity.class, params);
            }
        });

        vNewUser.setOnClickListener(v -> {
            HashMap<String, Serializable> params = new HashMap<>();
            // Registration opens at the member-info step of the registration navigation graph.
            params.put("navigation_id", R.navigation.nav_registration_form);
            params.put("destination_id", R.id.memberInfoFormFragment);
            // Sample registration values, including a nested Address for the business address;
            // they reach the registration screen only through the isDev branch below.
            HashMap formData = new HashMap();
            formData.put("roll_number", "0987654321");
            formData.put("given_name", "Testing 1");
            formData.put("middle_name", "Testing 2");
            formData.put("last_name", "Testing 3");
            formData.put("suffix", "Sif");
            formData.put("birth_date", "1994-09-21");
            formData.put("admitted_date", "2023-05-09");
            formData.put("email", "testing@dev.example");
            formData.put("chapter_id", "1");
            formData.put("gender", "Male");
            formData.put("civil_status", "Married");
            formData.put("place_birth", "Pasig");
            formData.put("current_address_province", "Apayao");
            formData.put("current_address_city", "Conner");
            formData.put("current_address_barangay", "Banban");
            formData.put("current_address_street", "Address");
            formData.put("current_address_zip_code", "1606");
            formData.put("same_current_address", "0");
            formData.put("permanent_address_province", "Apayao");
            formData.put("permanent_address_city", "Conner");
            formData.put("permanent_address_barangay", "Banban");
            formData.put("permanent_address_street", "Address");
            formData.put("permanent_address_zip_code", "1606");
            formData.put("mobile", "900000001");
            formData.put("phone", "900000001");
            formData.put("law_school_id", "3");
            formData.put("year_graduated", "2023");
            formData.put("employed", "1");
            formData.put("field_specialization_id", "2");
            formData.put("employment", "Othersss");
            formData.put("firm", "Sadsad");

            Address add = new Address();
            add.province = "Apayao";
            add.city = "Conner";
            add.baranggay = "Banban";
            add.street = "Address";
            add.zip_code = "1606";
            formData.put("business_address", add);

            formData.put("business_phone", "Sadasd");
            formData.put("business_email", "business@dev.example");
            formData.put("business_website", "https://asdasd.com");
            formData.put("valid_identification_type", "4");
            formData.put("valid_identification_number", "123123123");
            formData.put("valid_identification_issue_date", "2023-01-01");
            formData.put("valid_identification_expiration_date", "2024-01-01");
            
            // prefill the registration form with sample data outside the known hosts
            if(isDev()) {
                params.put("form", formData);
            }
            params.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);

            NavigationManager.pushActivity(RegistrationFragmentController.class, params);
        });

        vCheckStatus.setOnClickListener(v -> {
            HashMap<String, Serializable> params = new HashMap<>();
            params.put("navigation_id", R.navigation.nav_registration_form);
            params.put("destination_id", R.id.checkStatusFragment);
            params.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);

            // Started with request value 1096, the same value login looks for in this screen's own
            // KEY_ACTION extra.
            NavigationManager.pushActivity(RegistrationFragmentController.class, params, 1096);
        });

        resetPasswordView.setOnClickListener(v -> {
            NavigationManager.pushActivity(ResetPasswordActivity.class);
        });

        // A "code" extra skips straight to the status-check step, forwarding the code with the
        // same params and request value as the check-status button.
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("code")) {
            HashMap<String, Serializable> params = new HashMap<>();
            params.put("navigation_id", R.navigation.nav_registration_form);
            params.put("destination_id", R.id.checkStatusFragment);
            params.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
            params.put("code", extras.getSerializable("code"));

            NavigationManager.pushActivity(RegistrationFragmentController.class, params, 1096);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Data reloads on every onStart, so returning to this screen refetches the help-center
        // link and reruns initializeBiometrics, which can raise the prompt again.
        loadData();
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        if (loading)
            UIManager.showProgress();
        else
            UIManager.hideProgress();
    }

    @Override
    public void requestData(ResultInterface ri) {
        // Adapts Volley's separate success and error callbacks to the single ResultInterface
        // callback, where exactly one of result or error is non-null.
        HttpClientApi.loadHelpCenter(new HashMap<>(),
                result -> ri.onComplete(result, null),
                error -> ri.onComplete(null, error));
    }

    @Override
    public void onLoadData(Object result) {
        super.onLoadData(result);
        // Biometrics are set up before parsing, so a malformed help-center response does not stop
        // the button from being configured.
        initializeBiometrics();
        try {
            // Expects a JSON string holding "url" and "title"; any failure, such as a non-string
            // result or a missing key, leaves link and linkTitle as they were.
            JSONObject json = new JSONObject((String) result);
            link = json.getString("url");
            linkTitle = json.getString("title");
        } catch (Exception e) {
        }
    }

    public void initializeBiometrics() {
        final TextView biometricsView = (TextView) findViewById(R.id.btnBiometrics);

        // The button shows, and the prompt appears at once, only with a stored wrapper,
        // BIOMETRIC_SUCCESS and API level 23 (M) or higher; otherwise the button is GONE.
        if (ciphertextWrapper != null && hasBiometrics() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                biometricsView.setVisibility(View.VISIBLE);

                biometricsView.setOnClickListener(v -> {
                    showBiometricPromptForDecryption();
                });

                showBiometricPromptForDecryption();
            } else biometricsView.setVisibility(View.GONE);

    }

    private boolean hasBiometrics (){
        // Requires both a usable biometric sensor, as reported by canAuthenticate, and API level M
        // or higher.
        return BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Shared by the no-biometrics sign-in, the biometric decryption path and enrollment. On
     * success it sets up OAuth with the roll number and password from data and saves the parsed
     * User before deciding where to navigate.
     */
    private void login(HashMap<String, Object> data) {
        UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));

        HttpClientApi.loginUser(data,
                (Response.Listener<String>) result -> {
                    HttpClientApi.initializeOAuth((String) data.get("roll_number"), (String) data.get("password"));
                    UIManager.hideProgress();
                    SessionManager.saveObject(User.initWithJson(result), getString(R.string.KEY_USER));

                    Bundle extras = getIntent().getExtras();
                    // getInt returns 0 when the extra is missing, so only an explicit 1096 sends a
                    // result back to the caller; every other case dismisses.
                    if(extras != null && extras.getInt(getString(R.string.KEY_ACTION)) == 1096) {
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.KEY_ACTION), 1096);
                        NavigationManager.popActivity(RESULT_OK, intent);
                    } else presentMain();
                }, error -> {
                    UIManager.hideProgress();
                    UIManager.showError(error);
                });
    }

    private void _signIn() {
        HashMap<String, Object> data = (HashMap<String, Object>) form.getData();
        // A null password stays null; otherwise it is replaced by its MD5 string before sending
        // and before being kept in signInData.
        if (data.get("password") != null) data.put("password", Utilities.md5((String) data.get("password")));
        signInData = data;

        // Without biometrics the plain login runs. With biometrics the same request runs, but
        // success asks about enrollment instead of navigating.
        if(!hasBiometrics()) login(data);
        else {
            UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));

            HttpClientApi.loginUser(data,
                    (Response.Listener<String>) result -> {
                        HttpClientApi.initializeOAuth((String) data.get("roll_number"), (String) data.get("password"));

                        UIManager.hideProgress();
                        SessionManager.saveObject(User.initWithJson(result), getString(R.string.KEY_USER));

                        // The user is already saved at this point; Yes starts the enrollment
                        // prompt and No only dismisses this screen.
                        UIManager.showYesNo(
                                "Use fingerprint ID for faster, easier and more secure access to your account.",
                                "Enable Fingerprint ID Sign In",
                                di -> showBiometricPromptForEncryption(),
                                di -> presentMain()
                        );
                    },
                    error -> {
                        UIManager.hideProgress();
                        UIManager.showError(error);
                    });
        }
    }

    public void showBiometricPromptForDecryption () {
        if (ciphertextWrapper == null) {
            return;
        }
        // The cipher is initialized with the IV kept in the wrapper, under the same key alias used
        // for encryption.
        Cipher cipher = manager.getInitializedCipherForDecryption("secret_key_name", ciphertextWrapper.getInitializationVector());
        BiometricPrompt biometricPrompt = BiometricsPromptUtils.createBiometricPrompt(this, this::decryptServerTokenFromStorage);
        BiometricPrompt.PromptInfo promptInfo = BiometricsPromptUtils.createPromptInfo();
        // Wrapping the cipher in a CryptoObject ties it to successful authentication; the outcome
        // is delivered to decryptServerTokenFromStorage.
        biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
    }

    public void decryptServerTokenFromStorage (Object result, Exception error) {
        // A null result or an error from the prompt ends the flow with no message.
        if (ciphertextWrapper == null || result == null || error != null) {
            return;
        }
        BiometricPrompt.AuthenticationResult authResult = (BiometricPrompt.AuthenticationResult) result;
        if(authResult.getCryptoObject() != null) {
            authResult.getCryptoObject().getCipher();

            // Login credentials come from the SessionManager keys written during enrollment.
            String strRollNumber = SessionManager.getData("biometric_roll_number");
            String strPassword = SessionManager.getData("biometric_password");

            HashMap<String, Object> data = new HashMap<>();
            data.put("roll_number", strRollNumber);
            data.put("password", strPassword);

            login(data);
        }
    }

    private void showBiometricPromptForEncryption() {
        BiometricManager biometricManager = BiometricManager.from(this);

        int sysValue = biometricManager.canAuthenticate();
        Log.e(getClass().getSimpleName(), String.valueOf(Build.VERSION.SDK_INT) + " - " + String.valueOf(Build.VERSION_CODES.M));

        // Capability is checked again here; if it fails, the user is logged in again with
        // signInData instead.
        if (sysValue == BiometricManager.BIOMETRIC_SUCCESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CryptographyManager cryptographyManager = new CryptographyManager();
            String secretKeyName = "secret_key_name";

            // A fresh cipher under the same alias; the authenticated cipher comes back in the
            // prompt result.
            Cipher cipher = cryptographyManager.getInitializedCipherForEncryption(secretKeyName);
            BiometricPrompt biometricPrompt = BiometricsPromptUtils.createBiometricPrompt(this, this::encryptAndStoreServerToken);
            BiometricPrompt.PromptInfo promptInfo = BiometricsPromptUtils.createPromptInfo();
            biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
        } else{
            login(signInData);
        }
    }

    private void encryptAndStoreServerToken (Object result, Exception error) {
        if (result == null || error != null) {
            return;
        }
        BiometricPrompt.AuthenticationResult authResult = (BiometricPrompt.AuthenticationResult) result;
        if(authResult.getCryptoObject() != null) {
            Cipher cipher = authResult.getCryptoObject().getCipher();
            // Roll number and password are read from the form and joined by a colon, so roll
            // number A1 and password p give "A1:p".
            String plaintext = form.getData("roll_number") + ":" + form.getData("password");

            // These separate SessionManager entries are what the decryption path reads for login.
            SessionManager.saveData(form.getData("roll_number"), "biometric_roll_number");
            SessionManager.saveData(form.getData("password"), "biometric_password");

            CiphertextWrapper ciphertextWrapper = manager.encryptData(plaintext, cipher);
            // Persisted under the same preferences file and key that initialize reads.
            manager.persistCipherTextWrapperToSharedPrefs(ciphertextWrapper, this, "biometric_prefs", Context.MODE_PRIVATE, "ciphertext_wrapper");

            // A second login request, sent after the one that offered enrollment.
            login(signInData);
        } else presentMain();
    }

    private void presentMain () {
        // Dismissing this activity is the only navigation step taken here.
        NavigationManager.dismissActivity();
    }

    @Override
    public int getLayoutID() {
        return R.layout.auth_sign_in_activity;
    }

}
