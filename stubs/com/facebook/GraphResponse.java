// Stand-in for the Facebook SDK's GraphResponse: the answer of a stand-in Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The object answered, or null when the token's account is not the stand-in account. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
