/*
 * The launcher screen. A saved session goes straight to MainActivity. Otherwise the user enters a
 * username and password, which are sent to user/login on the saved server together with the
 * device's Android ID; the server's answer is saved with SessionManager.saveUser and the home
 * screen opens. Without a saved server URL the user is sent to SettingsActivity, which the menu
 * also opens.
 */
package com.selmeno.wmsstore;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.selmeno.wmsstore.Helper.ApiClient;
import com.selmeno.wmsstore.api.ApiService;
import com.selmeno.wmsstore.model.SessionManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each screen this activity opens replaces it, because openMain and openSettings both call
 * finish(); a failed login leaves the form open for another try.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The username is typed into the field named editEmail. Both fields stay null when a saved
     * session returns before setContentView.
     */
    private TextInputEditText editEmail, editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session is checked before setContentView, so a logged-in user never inflates the
        // login layout. The return stops the rest of onCreate from running on an activity that is
        // already finishing.
        if (new SessionManager(this).isLoggedIn()) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.action_settings) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in order and stop at the first problem: an empty username, then an empty
     * password, then a missing server URL. The username is trimmed, but the password is sent
     * exactly as typed, so spaces in it count.
     */
    private void login() {
        String username = editEmail.getText().toString().trim();
        String password = editPassword.getText().toString();
        if (username.isEmpty()) {
            editEmail.setError("Username is required");
            return;
        }
        if (password.isEmpty()) {
            editPassword.setError("Password is required");
            return;
        }

        // The URL is read here rather than through ApiClient.getClient(Context), so that an empty
        // value sends the user to settings before any Retrofit client is built from it.
        String serverUrl = getSharedPreferences("WMS_PREFS", MODE_PRIVATE).getString("SERVER_URL", "");
        if (serverUrl.isEmpty()) {
            Toast.makeText(this, "No server URL is set. Please set it first.", Toast.LENGTH_LONG).show();
            openSettings();
            return;
        }

        // The same Android ID that SettingsActivity shows identifies this device to the server.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The client is built on each attempt from the URL just read, so a URL changed in settings
        // is used on the next login.
        ApiService apiService = ApiClient.getClient(serverUrl).create(ApiService.class);
        apiService.loginUser(username, password, deviceId, "mobile").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // ApiClient's callback executor delivers this callback on the main thread, so
                    // the toasts and the activity start can touch the UI directly. If "user",
                    // "id", "company_id" or "token" is missing, the JSON getters throw and the
                    // catch shows the generic message. The names fall back to empty strings, and
                    // permissions falls back to "{}".
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject json = new JSONObject(response.body().string());
                        JSONObject user = json.getJSONObject("user");
                        new SessionManager(LoginActivity.this).saveUser(
                                user.getInt("id"),
                                user.optString("first_name"),
                                user.optString("last_name"),
                                user.optString("username"),
                                json.getString("token"),
                                user.getInt("company_id"),
                                user.optString("permissions", "{}"));
                        openMain();
                    } else {
                        // The status code is the fallback text: a 401, for example, gives "Login
                        // failed: 401". A JSON error body with a "message" field replaces it. An
                        // error body that is not JSON throws, and the generic toast is shown
                        // instead.
                        String message = "Login failed: " + response.code();
                        if (response.errorBody() != null) {
                            message = new JSONObject(response.errorBody().string()).optString("message", message);
                        }
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "Unexpected server answer", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // This runs when no HTTP answer arrives at all, for example when the host cannot
                // be reached; the exception's message is shown as it is.
                Toast.makeText(LoginActivity.this, "Connection failed: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * finish() removes the login screen from the back stack, so Back from the home screen does not
     * return to it.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }
}
