/*
 * Lets the user point the app at a server. The entered URL is saved to the "WMS_PREFS" preferences
 * under "SERVER_URL" only after a test request to that URL returns a 2xx status. The login screen
 * then opens with the task cleared. The screen also shows the device's Android ID and prefills the
 * field with any saved URL. Leaving by the toolbar arrow or the back key opens LoginActivity and
 * finishes this screen without saving.
 */
package com.selmeno.wmsstore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.selmeno.wmsstore.Helper.ApiClient;
import com.selmeno.wmsstore.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    private TextInputEditText editServerName;
    private MaterialButton btnUpdateServer;
    /**
     * Recreated on every tap of the update button; the callbacks dismiss whichever dialog this
     * field holds last.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        editServerName = findViewById(R.id.editServerName);
        btnUpdateServer = findViewById(R.id.btnUpdateServer);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        TextView tvAndroidId = findViewById(R.id.tvAndroidId);
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        tvAndroidId.setText(androidId);
        SharedPreferences prefs = getSharedPreferences("WMS_PREFS", MODE_PRIVATE);
        // The empty default stands for no saved URL, and in that case the field is left blank.
        String savedUrl = prefs.getString("SERVER_URL", "");
        if (!savedUrl.isEmpty()) editServerName.setText(savedUrl);

        toolbar.setNavigationOnClickListener(v -> {
            Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        });

        btnUpdateServer.setOnClickListener(v -> {
            // Trimmed so surrounding spaces are neither saved nor enough to pass the empty check.
            // No other check is made on the text before it goes to ApiClient.getClient.
            String serverUrl = editServerName.getText().toString().trim();
            if (!serverUrl.isEmpty()) {
                progressDialog = new ProgressDialog(SettingsActivity.this);
                progressDialog.setMessage("Connecting to server...");
                // Not cancelable, so the dialog stays up until one of the callbacks below
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Test the connection against the entered server URL
                ApiService apiService = ApiClient.getClient(serverUrl).create(ApiService.class);
                Call<Void> call = apiService.testConnection();

                // The request runs asynchronously, and exactly one of onResponse or onFailure is
                // called.
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        progressDialog.dismiss();
                        // Any status from 200 to 299 counts as success. A status such as 404 takes
                        // the else branch, and nothing is saved.
                        if (response.isSuccessful()) {
                            saveServerUrl(serverUrl);
                            Toast.makeText(SettingsActivity.this, "Connected! Server URL saved.", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK removes the existing activities, this one
                            // included, so no finish() call is needed here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(SettingsActivity.this, "Server responded but not OK: " + response.code(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Reached when no HTTP response arrives, for example when the host cannot
                        // be reached; the stored URL stays as it was.
                        progressDialog.dismiss();
                        Toast.makeText(SettingsActivity.this, "Connection failed: " + t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                Toast.makeText(SettingsActivity.this, "Please enter a valid server URL", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back action so that it always lands on the login screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void saveServerUrl(String url) {
        SharedPreferences prefs = getSharedPreferences("WMS_PREFS", MODE_PRIVATE);
        // apply() writes in the background, to the same file and key that onCreate reads.
        prefs.edit().putString("SERVER_URL", url).apply();
    }
}
