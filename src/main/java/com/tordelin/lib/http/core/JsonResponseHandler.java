package com.tordelin.lib.http.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a reply's body as a JSON object for handleResponse; a body that is not one goes to onFailure.
 */
public class JsonResponseHandler extends AsyncHttpResponseHandler {

    @Override
    final void handleSuccess(String content) {
        JSONObject response;
        try {
            // JSONObject rejects the empty string, so a reply with no body goes to onFailure with
            // null content.
            response = new JSONObject(content == null ? "" : content);
        } catch (JSONException e) {
            onFailure(e, content);
            return;
        }
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
    }
}
