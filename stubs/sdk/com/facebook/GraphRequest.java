// Stand-in for the Facebook SDK's GraphRequest: a "me" request is answered locally, on the main
// thread like the real one, from the local account of the access token; requests are kept.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphRequest {

    /** Each executed request as "path?fields=...", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    /** Fields the Graph API gives for a user when the request names none. */
    private static final String DEFAULT_FIELDS = "id,name";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final String fields = parameters.getString("fields", DEFAULT_FIELDS);
        calls.add("me?fields=" + fields);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = accessToken == null ? null : me(accessToken, fields);
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    /**
     * Only the requested fields are returned. The stand-in account has an id and a name made from
     * it, and no email address, so "email" is left out as for a user without one.
     */
    private static JSONObject me(AccessToken accessToken, String fields) {
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.userId);
                } else if (field.equals("name")) {
                    String id = accessToken.userId;
                    me.put("name", "User " + id.substring(Math.max(0, id.length() - 4)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
