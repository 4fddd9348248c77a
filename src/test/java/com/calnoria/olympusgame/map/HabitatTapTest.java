/*
 * Checks that a tap on the middle of habitat 101's drawn art opens its item bar with the move
 * button. The art's centre is taken into map coordinates, the map is panned there, and that screen
 * point is tapped.
 */
package com.calnoria.olympusgame.map;

import com.badlogic.gdx.math.Vector2;
import com.calnoria.olympusgame.actor.ItemAnimatedActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;

import org.junit.Test;

/** Job: the player taps the middle of the starting habitat as it is drawn, and its menu opens. */
public class HabitatTapTest extends MapJobTest {

    @Test
    public void tapAtTheMiddleOfTheHabitatsArtOpensItsMenu() throws Exception {
        ItemActor habitat = item("101");
        ItemAnimatedActor art = habitat.getItemAnimatedActor();
        // The art's box is local to the habitat, so its centre is converted into the habitat's
        // parent coordinates, where panTo and onScreen read map points.
        Vector2 middle = habitat.localToParentCoordinates(new Vector2(art.getItemAnimatedActorX() + art.getItemAnimatedActorWidth() / 2,
                art.getItemAnimatedActorY() + art.getItemAnimatedActorHeight() / 2));
        panTo(middle);
        Vector2 p = onScreen(middle);
        host.tap(p.x, p.y);
        // Waits up to 300 for the move button.
        host.waitUntil(() -> hasMenu(MenuGroup.CONTROLLER_ITEM_MOVE), 300);
    }
}
