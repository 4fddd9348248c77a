/*
 * Builds the ItemActor subclass that matches itemTypeString and falls back to a plain ItemActor
 * for other types. For food, nursery, breed and collect items it first splits the caller's state
 * region list at layerIndex into base states and overlay layers, changing that list in place.
 * Breeding nests, the nursery and the gift actor are also registered on GameStage.roInstance
 * before they are returned.
 */
package com.calnoria.olympusgame.actor.building;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.scene.GameStage;

import java.util.ArrayList;

public class ItemActorFactory {
    public static ItemActor create(GameStage s, ItemData data, ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsStateList) {
        // Builds the item with no upgrade regions.
        return create(s, data, mTextureRegionsStateList, null);
    }

    public static ItemActor create(GameStage s, ItemData data, ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsStateList, ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsUpgrade) {
        if (data.itemTypeString.equals(ItemData.TYPE_HABITAT)) {
            return new HabitatActor(s, data, mTextureRegionsStateList, mTextureRegionsUpgrade);

        } else if (data.itemTypeString.equals(ItemData.TYPE_FOOD)) {

            // Copies the entries from layerIndex to the end, then trims the list back to
            // layerIndex entries: with size 5 and index 3, layers get [3,4] and states keep
            // [0,1,2].
            ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsLayerList = new ArrayList<Array<TextureAtlas.AtlasRegion>>();

            for (int i = data.layerIndex; i < mTextureRegionsStateList.size(); i++) {
                mTextureRegionsLayerList.add(mTextureRegionsStateList.get(i));
            }

            for (int i = mTextureRegionsStateList.size(); i > data.layerIndex; i--) {
                mTextureRegionsStateList.remove(mTextureRegionsStateList.size() - 1);
            }

            return new FoodActor(s, data, mTextureRegionsStateList, mTextureRegionsLayerList, mTextureRegionsUpgrade);

        } else if (data.itemTypeString.equals(ItemData.TYPE_MAP)) {

            return new MapItemActor(s, data, mTextureRegionsStateList);

        } else if (data.itemTypeString.equals(ItemData.TYPE_BREED)) {
            // Breed and collect items take out only the one region list at layerIndex, and later
            // entries shift down: with size 4 and index 2, states keep [0,1,3].
            Array<TextureAtlas.AtlasRegion> mTextureRegionsLayerList = mTextureRegionsStateList.remove(data.layerIndex);
            BreedingNest bn = new BreedingNest(s, data, mTextureRegionsStateList, mTextureRegionsLayerList, mTextureRegionsUpgrade);
            GameStage.roInstance.addBreedingNest(bn);
            return bn;

        } else if (data.itemTypeString.equals(ItemData.TYPE_NURSERY)) {

            ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsLayerList = new ArrayList<Array<TextureAtlas.AtlasRegion>>();

            for (int i = data.layerIndex; i < mTextureRegionsStateList.size(); i++) {
                mTextureRegionsLayerList.add(mTextureRegionsStateList.get(i));
            }

            for (int i = mTextureRegionsStateList.size(); i > data.layerIndex; i--) {
                mTextureRegionsStateList.remove(mTextureRegionsStateList.size() - 1);
            }


            // The nursery is stored on the stage and returned from there; the egg move in
            // HabitatActor reads it back through getNurseryActor.
            GameStage.roInstance.setNurseryActor(new NurseryActor(s, data, mTextureRegionsStateList, mTextureRegionsLayerList, mTextureRegionsUpgrade));
            return GameStage.roInstance.getNurseryActor();
        } else if(data.itemTypeString.equals(ItemData.TYPE_COLLECT)) {
            Array<TextureAtlas.AtlasRegion> mTextureRegionsLayerList = mTextureRegionsStateList.remove(data.layerIndex);
            GameStage.roInstance.setGiftActor(new GiftActor(s, data, mTextureRegionsStateList, mTextureRegionsLayerList));
            return GameStage.roInstance.getGiftActor();
        } else if(data.itemTypeString.equals(ItemData.TYPE_RACING)) {
            return new RacingActor(s, data, mTextureRegionsStateList, mTextureRegionsUpgrade);
        } else if(data.itemTypeString.equals(ItemData.TYPE_SHRINE)) {
            return new ShrineItemActor(s, data, mTextureRegionsStateList, mTextureRegionsUpgrade);
        } else if(data.itemTypeString.equals(ItemData.TYPE_CHAT)) {
            return new ChatRoomItemActor(s, data, mTextureRegionsStateList, mTextureRegionsUpgrade);
        }
        // Fallback for any other type, built without upgrade regions.
        return new ItemActor(s, data, mTextureRegionsStateList);
    }
}
