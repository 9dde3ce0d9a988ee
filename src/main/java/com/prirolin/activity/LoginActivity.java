/*
 * Login screen that signs in with two requests in sequence. The login button checks that both
 * fields are non-empty, then requests an admin session key with "post_admin_session". The reply is
 * stored in PzSharedPreferences, and only then is "post_login" sent with that key, the username
 * and the password. A successful login reply stores its "acl" value and finishes with RESULT_OK
 * for the caller.
 */
package com.prirolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.prirolin.R;
import com.prirolin.aysntask.PzAsyncTask;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.utils.Common;
import com.prirolin.utils.PzSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ServiceCallbackListener {

    TextInputLayout loginIdTIL;
    TextInputLayout passwordTIL;
    Button loginButton;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        dialog = Common.getProgressDialog(this);
        loginIdTIL = (TextInputLayout) findViewById(R.id.edit_user_name);
        passwordTIL = (TextInputLayout) findViewById(R.id.edit_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {

            if (!isEditValidated(R.id.edit_user_name, "enter username")) {
                return;
            }
            if (!isEditValidated(R.id.edit_password, "enter password")) {
                return;
            }

            // The progress dialog is not shown until callLoginService runs, so the session request
            // runs without it.
            new PzAsyncTask(this, this, "post_admin_session", null).execute(new String[]{});
        }
    }

    private void callLoginService() {
        try {
            JSONObject jsonObject = createLoginJson();
            dialog.show();
            new PzAsyncTask(this, this, "post_login", null).execute(new String[]{jsonObject.toString()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key stored from the session reply, so it must run only after onCompleted has saved
     * it.
     */
    private JSONObject createLoginJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String username = loginIdTIL.getEditText().getText().toString();
        String password = passwordTIL.getEditText().getText().toString();
        jsonObject.put("key", PzSharedPreferences.getAdminSessionKey());
        jsonObject.put("username", username);
        jsonObject.put("password", password);
        return jsonObject;
    }

    /**
     * Returns false when the id has no TextInputLayout or its text is empty. In the empty case it
     * sets the given error and moves focus there. Because onClick checks the fields in order, only
     * the first empty field gets an error.
     */
    public boolean isEditValidated(int id, String errorMsg) {
        TextInputLayout textInputLayout = ((TextInputLayout) findViewById(id));
        if (textInputLayout == null) {
            return false;
        }
        if (textInputLayout.getEditText().getText().toString().isEmpty()) {
            textInputLayout.setError(errorMsg);
            textInputLayout.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onCompleted(String tagName, String serviceData) {
        if (tagName.equals("post_admin_session")) {
            // The key must be stored before callLoginService, because createLoginJson reads it
            // back from preferences.
            PzSharedPreferences.setAdminSessionKey(serviceData);
            callLoginService();
        } else if (tagName.equals("post_login")) {
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(serviceData);
                // Code 402 means the credentials were rejected, and any stored acl is cleared. Any
                // other response must contain "acl"; if it does not, the screen stays open with a
                // message.
                if (jsonObject.optInt("code", 0) == 402) {
                    PzSharedPreferences.getInstance().setStringPreference("acl", null);
                    Toast.makeText(getApplicationContext(), "Incorrect username or password", Toast.LENGTH_SHORT).show();
                } else {
                    PzSharedPreferences.getInstance().setStringPreference("acl", jsonObject.getString("acl"));
                    setResult(Activity.RESULT_OK);
                    finish();
                }

            } catch (JSONException e) {
                System.out.println("##########LoginActivity.onCompleted JSONException ::: " + e.getLocalizedMessage());
                Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(String tagName, String message) {
        // A failure of either request, session or login, ends here. The screen stays open and
        // shows the service's message.
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        System.out.println(tagName + " :: " + message);
    }
}
