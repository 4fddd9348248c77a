package com.calnoria.olympusgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.data.GridData;
import com.calnoria.olympusgame.scene.GameStage;

import org.junit.Test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WalkTest extends MapPlayer {

    @Test
    public void creaturesWalkTheirHabitatAndVisitorsWalkBetweenTheBuildings() throws Exception {
        GameStage stage = GameStage.roInstance;
        HabitatActor habitat = stage.getHabitatList().get(0);
        HabitatCreature creature = habitat.getHabitatCreatureList().get(0);
        Set<Integer> creatureXs = new HashSet<>();
        Map<Creature, Set<GridData>> visitorCells = new HashMap<>();
        // Where the creature may be: on the walk lines or between them (a walk goes to a point
        // drawn between a line's ends, also in y), or in the air above the habitat when it flies
        // (up from where it stood, across, and back down to walk1).
        Rectangle area = new Rectangle(10, HabitatCreature.MIN_FLAYING_Y, habitat.getItemAnimatedActor().getWidth(),
                HabitatCreature.MAX_FLAYING_Y - HabitatCreature.MIN_FLAYING_Y);
        for (Vector2 end : habitat.walk3.x == Float.MIN_VALUE ? new Vector2[] {habitat.walk1, habitat.walk2}
                : new Vector2[] {habitat.walk1, habitat.walk2, habitat.walk3, habitat.walk4}) {
            area.merge(end.x, end.y);
        }
        int[] samples = new int[2];
        host.waitUntil(() -> {
            assertTrue(creature.getX() + ", " + creature.getY(), area.contains(creature.getX(), creature.getY()));
            creatureXs.add((int) creature.getX());
            for (Creature visitor : stage.aiManager.getBots()) {
                if (visitor.getCurState() != Creature.STATE_WALKING) continue;
                GridData cell = stage.gridContainer.getCellByXY(visitor.getX(), visitor.getY());
                assertNotNull(cell);
                // The paths go around the buildings: a visitor stands in a building only to
                // enter it, at its entry cell, the first of its footprint (or a cell past it, when
                // a slow frame moved the visitor far).
                samples[0]++;
                if (cell.object != null) {
                    ItemActor building = (ItemActor) cell.object;
                    if (cell.x != building.itemData.x || cell.y != building.itemData.y) samples[1]++;
                }
                visitorCells.computeIfAbsent(visitor, v -> new HashSet<>()).add(cell);
            }
            return samples[0] >= 200 && creatureXs.size() > 10 && visitorCells.size() >= 2
                    && visitorCells.values().stream().allMatch(cells -> cells.size() >= 2);
        }, 600);
        assertTrue(samples[1] + " of " + samples[0], samples[1] * 10 <= samples[0]);
    }
}
