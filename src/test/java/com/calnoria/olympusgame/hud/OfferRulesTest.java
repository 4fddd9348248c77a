/*
 * Sets every offer's duration to 30 in the content from a static block, so the change is made when
 * the class loads, then watches the HUD's offer icon and its countdown label until both leave the
 * stage and the GameStage field holding the icon is cleared.
 */
package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.junit.Test;

/** A special offer lasts the time the server gives it: its icon counts it down and goes when it is over. */
public class OfferRulesTest extends HudTest {

    static {
        // Every offer is changed, not just the first, so whichever offer the HUD shows has the
        // same duration.
        changeContent("content.json", content -> {
            JSONArray offers = content.getJSONArray("offers");
            for (int i = 0; i < offers.length(); i++) offers.getJSONObject(i).put("duration", 30);
        });
    }

    @Test
    public void theOfferIconCountsDownAndGoes() throws Exception {
        Actor icon = field(GameStage.roInstance, "offerIcon");
        Label left = field(GameStage.roInstance, "offerDate");
        assertNotNull(icon.getStage());
        // The pattern matches only one digit followed by s, so this waits for under ten seconds
        // left: "9s" matches, "12s" does not.
        host.waitUntil(() -> left.getText().toString().matches("[0-9]s") , 3000);
        host.waitUntil(() -> !icon.hasParent(), 900);
        assertFalse(left.hasParent());
        // The expired icon is dropped from the field as well, not only detached from its parent.
        assertNull(field(GameStage.roInstance, "offerIcon"));
    }
}
