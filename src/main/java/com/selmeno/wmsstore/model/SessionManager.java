/*
 * Keeps the logged-in user's profile, token, company id and a permissions JSON string in the
 * "user_session" preferences file. The save and clear methods share a single Editor created in the
 * constructor. Permission checks parse the stored JSON again on every call.
 */
package com.selmeno.wmsstore.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
        // One Editor is reused for every write, so pending edits from different calls share the
        // same batch until apply is called.
        editor = prefs.edit();
    }

    public void saveUser(int id, String firstName,String lastName, String username, String token, int company_id, String permissionsJson) {
        editor.putInt("user_id", id);
        editor.putString("first_name", firstName);
        editor.putString("last_name", lastName);
        editor.putString("username", username);
        editor.putString("token", token);
        editor.putInt("company_id", company_id);
        editor.putString("permissions", permissionsJson);
        editor.apply();
    }

    public JSONObject getPermissions() {
        // If no permissions were ever saved, the default "{}" parses to an empty object, and every
        // permission then reads as absent.
        String json = prefs.getString("permissions", "{}");
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject(); // return empty JSON if invalid
        }
    }

    public boolean hasPermission(String key) {
        try {
            JSONObject perms = getPermissions();
            // A permission counts only if its value's string form is exactly "1". For example, the
            // value 1 passes, while true, "yes" or 2 do not.
            return perms.has(key) && "1".equals(perms.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Clearing removes the token as well, so isLoggedIn turns false after this call.
     */
    public void clear() {
        editor.clear();
        editor.apply();
    }

    public String getUsername() {
        return prefs.getString("username", null);
    }
    public String getToken() {
        return prefs.getString("token", null);
    }
    public boolean isLoggedIn() {
        // Login is judged only by the token key being present. A token saved as null or as an
        // empty string may still count, depending on how the preferences store it.
        return prefs.contains("token");
    }

    public String getFirstName() {
        return prefs.getString("first_name", null);
    }

    public int getCompanyId() {
        // A return value of -1 means no session data is stored, and callers should treat it as
        // having no company or user.
        return prefs.getInt("company_id", -1);
    }

    public int getUserId() {
        return prefs.getInt("user_id", -1);
    }
}
