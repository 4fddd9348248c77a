package com.calnoria.olympusgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        int samples = 0;
        int inside = 0;
        for (int i = 0; i < 200; i++) {
            host.waitFrames(3);
            creatureXs.add((int) creature.getX());
            assertTrue(creature.getX() >= habitat.walk1.x && creature.getX() <= habitat.walk2.x);
            assertTrue(creature.getY() == habitat.walk1.y || creature.getY() == habitat.walk3.y);
            for (Creature visitor : stage.aiManager.getBots()) {
                if (visitor.getCurState() != Creature.STATE_WALKING) continue;
                GridData cell = stage.gridContainer.getCellByXY(visitor.getX(), visitor.getY());
                assertNotNull(cell);
                // The paths go around the buildings: a visitor stands in a building only to
                // enter it, at its entry cell, the first of its footprint (or a cell past it, when
                // a slow frame moved the visitor far).
                samples++;
                if (cell.object != null) {
                    ItemActor building = (ItemActor) cell.object;
                    if (cell.x != building.itemData.x || cell.y != building.itemData.y) inside++;
                }
                visitorCells.computeIfAbsent(visitor, v -> new HashSet<>()).add(cell);
            }
        }
        assertTrue(inside + " of " + samples, inside * 10 <= samples);
        assertTrue(creatureXs.size() > 10);
        assertTrue(visitorCells.size() >= 2);
        for (Set<GridData> cells : visitorCells.values()) {
            assertTrue(cells.size() >= 2);
        }
    }
}
