// Stand-in for the Facebook SDK's GraphRequest: answers "me" from the current Profile
// and "me/friends" with an empty list, each refused without an access token, posted on the
// main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Parameters and httpMethod are only logged and never change the answer, while the real
        // request sends them to the Graph API.
        Log.i("GraphRequest", httpMethod + " " + graphPath + " " + parameters);
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answer();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+", "");
        try {
            if (path.equals("me")) {
                Profile profile = Profile.getCurrentProfile();
                if (accessToken == null || profile == null) {
                    return new GraphResponse(null, "An active access token must be used");
                }
                JSONObject me = new JSONObject().put("id", profile.getId()).put("name", profile.getName());
                // Email is returned whenever the profile has one. The Graph API gives it only when
                // it is asked for through the fields parameter.
                if (profile.getEmail() != null) {
                    me.put("email", profile.getEmail());
                }
                return new GraphResponse(me, null);
            }
            if (path.equals("me/friends")) {
                if (accessToken == null) {
                    return new GraphResponse(null, "An active access token must be used");
                }
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(null, "unsupported graph path " + graphPath);
    }
}
