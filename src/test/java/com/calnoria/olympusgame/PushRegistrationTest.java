package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

public class PushRegistrationTest extends GameTest {

    @Test
    public void theTokenIsKeptSentOnceAndSentAgainOnRefresh() throws Exception {
        // The permissions were granted at the first start, so the game went on to the map, where
        // the registration service was started.
        assertTrue(IsoGame.$().isAllPermissionsGranted);
        host.waitUntil(() -> PreferenceManager.$().isGCMRegistrationTokenSent(), 300);
        String token = PreferenceManager.$().getGCMRegistrationToken();
        assertFalse(token.isEmpty());
        assertEquals(token, serverToken());

        // Once sent, the next world set up does not register again.
        IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().requestPushRegistration();
        assertNull(Shadows.shadowOf(host.activity.getApplication()).peekNextStartedService());

        // Google Play services renews the token: the listener registers again with the new one.
        InstanceID.renewTokens(host.activity);
        host.waitUntil(() -> !token.equals(PreferenceManager.$().getGCMRegistrationToken()), 300);
        String renewed = PreferenceManager.$().getGCMRegistrationToken();
        host.waitUntil(() -> renewed.equals(serverToken()), 300);
        assertNotEquals(token, renewed);
    }

    private String serverToken() {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(folder.getRoot(), "server/state.json").toPath())))
                    .getJSONObject("users").getJSONObject(UserDataManager.$().userData.id).optString("gcm_reg_id");
        } catch (Exception e) {
            return null;
        }
    }
}
