// Stand-in for the Facebook SDK Graph response.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    /**
     * Rebuilt from the parsed object, not the server's raw text.
     */
    public String getRawResponse() {
        return json == null ? null : json.toString();
    }

    public FacebookRequestError getError() {
        return error;
    }
}
