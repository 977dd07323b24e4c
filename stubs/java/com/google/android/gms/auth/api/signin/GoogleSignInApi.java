// Stand-in for Play services' GoogleSignInApi: builds the sign-in intent and reads the
// account back from the result Intent the host activity receives.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            intent.putExtra("serverClientId", options.getServerClientId());
            intent.putExtra("requestEmail", options.isEmailRequested());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED, "no sign-in result"));
        }
        String id = data.getStringExtra("id");
        String idToken = data.getStringExtra("idToken");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(idToken)) {
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_FAILED, "missing id or idToken"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("displayName"),
                idToken, data.getStringExtra("email"));
        return new GoogleSignInResult(account, new Status(Status.SUCCESS, null));
    }
}
