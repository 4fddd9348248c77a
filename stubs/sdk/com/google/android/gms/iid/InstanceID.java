// Stand-in for Google's InstanceID: tokens are made locally, one per sender and scope, and kept in
// the stand-in's SharedPreferences so they stay the same for the install.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "com.google.android.gms.iid.stub";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * What Google Play services does when it renews this install's tokens: the old ones are
     * dropped, and the app's listener (the service whose filter has this action) is started.
     */
    public static void renewTokens(Context context) {
        synchronized (InstanceID.class) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        }
        context.startService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(context.getPackageName()));
    }

    /**
     * The token this install has for authorizedEntity (the sender id) and scope. Declared with the
     * real call's IOException, which the local stand-in does not raise.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
