// Stand-in for the Facebook SDK Graph request: "me", "/me/ids_for_business" and "/me/friends" answer from the account file.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * No network is used: the answer comes from the account file, posted to the main looper, so
     * the callback runs after the caller returns.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private GraphResponse execute() {
        try {
            if (accessToken == null) return new GraphResponse(null, new FacebookRequestError("No access token"));
            JSONObject account = FacebookSdk.getAccount();
            if (graphPath.equals("me")) {
                String fields = parameters == null ? null : parameters.getString("fields");
                JSONObject me = new JSONObject();
                for (String field : (fields == null ? "id,name" : fields).split(",")) {
                    // Nested selections such as "picture.type(large)" or "friends{name}" are cut
                    // to the base name, so the Graph API's field options are ignored here.
                    String name = field.trim().replaceAll("[.{].*", "");
                    if (account.has(name)) me.put(name, account.get(name));
                }
                return new GraphResponse(me, null);
            }
            if (graphPath.matches("/me/(ids_for_business|friends)"))
                return new GraphResponse(new JSONObject().put("data", account.getJSONArray(graphPath.substring(4))), null);
            return new GraphResponse(null, new FacebookRequestError("Unsupported request: " + graphPath));
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
