/*
 * Completes a password reset from an intent whose data URI carries the token. A PasswordFragment
 * collects the new password, and submitPassword sends it along with the token. On success, the
 * returned session token and account ids are saved to preferences, a fresh activity is started and
 * this one finishes. On any error, the message is shown in the fragment.
 */
package com.talvivan.myacurite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.talvivan.myacurite.http.LoginResponse;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.UserAPI;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends AppCompatActivity implements PasswordFragment.PasswordListener {
    private String token;
    private UserAPI userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558629);
        this.userApi = RetrofitFactory.getUserApi(this);
        String uri = getIntent().getDataString();
        // Without intent data the token stays null and submitPassword refuses the request.
        if (uri != null) {
            // The token is the last path segment: for data a/b/xyz it is xyz. Because split drops
            // trailing empty strings, a trailing slash still yields xyz.
            String[] pathSegments = uri.split("/");
            this.token = pathSegments[pathSegments.length - 1];
        }
        PasswordFragment fragment = new PasswordFragment();
        // Later lookups use this tag to find the fragment and show error messages.
        getSupportFragmentManager().beginTransaction().replace(2131362612, fragment, getString(2131952382)).commit();
    }

    @Override
    public void submitPassword(String password) {
        if (this.token == null) {
            // The fragment is looked up by tag each time rather than held, and the error is
            // skipped when no fragment is found.
            PasswordFragment frag = (PasswordFragment) getSupportFragmentManager().findFragmentByTag(getString(2131952382));
            if (frag != null) {
                frag.showError(getString(R.string.signin_reset_link_without_token));
            }
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // The same password fills both fields of the request body.
            object.put(getString(2131952302), password);
            object.put(getString(2131951792), password);
        } catch (JSONException error) {
            // A JSON failure is only logged, and the request still goes out with whatever the
            // object holds.
            Log.e(getString(2131952048), "Error creating json for update profile request: " + error.getMessage());
        }
        // The token travels as a separate argument, and the body is the JSON text.
        this.userApi.resetPassword(this.token, RequestBody.create(MediaType.get("application/json"), object.toString())).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                PasswordFragment frag = (PasswordFragment) ResetPasswordActivity.this.getSupportFragmentManager().findFragmentByTag(ResetPasswordActivity.this.getString(2131952382));
                if (response.code() != 200) {
                    if (frag != null) {
                        frag.showError(ErrorHandler.parseErrorMessage(ResetPasswordActivity.this, response));
                    }
                } else {
                    SharedPreferences.Editor editor = ResetPasswordActivity.this.getSharedPreferences(ResetPasswordActivity.this.getString(2131952318), 0).edit();
                    LoginResponse res = response.body();
                    // Preferences are written only when a body is present. The account id,
                    // account-user id and user id come from the first account user and are stored
                    // only when that list is non-empty, so with no account users only the session
                    // token is saved.
                    if (res != null) {
                        editor.putString(ResetPasswordActivity.this.getString(2131952536), res.token);
                        if (res.user.accountUsers != null && res.user.accountUsers.size() > 0) {
                            editor.putLong(ResetPasswordActivity.this.getString(2131951651), res.user.accountUsers.get(0).accountId);
                            editor.putLong(ResetPasswordActivity.this.getString(2131951654), res.user.accountUsers.get(0).id);
                            editor.putLong(ResetPasswordActivity.this.getString(2131952535), res.user.id);
                        }
                        editor.apply();
                        Log.i(ResetPasswordActivity.this.getString(2131952048), "Password reset succeeded");
                    }
                    Intent i = new Intent(ResetPasswordActivity.this, MyAcuRiteActivity.class);
                    // The next activity starts even when the body is null, and finish removes the
                    // reset screen.
                    i.addFlags(268468224);
                    ResetPasswordActivity.this.startActivity(i);
                    ResetPasswordActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> apiCall, Throwable t) {
                PasswordFragment frag = (PasswordFragment) ResetPasswordActivity.this.getSupportFragmentManager().findFragmentByTag(ResetPasswordActivity.this.getString(2131952382));
                if (frag != null) {
                    // A transport failure shows the exception's message in the fragment.
                    frag.showError(t.getMessage());
                }
            }
        });
    }
}
