/*
 * SAX handler that passes the attributes of each item, keyframe and action element to ItemsData in
 * document order. It tells ItemsData when the closing items tag is reached.
 */
package com.calnoria.olympusgame.loader.item;

import com.calnoria.olympusgame.data.ItemsData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ItemXmlParser extends DefaultHandler implements ItemXmlConstants {

    private ItemsData itemsData;

    public ItemXmlParser(ItemsData pItemsData) {
        itemsData = pItemsData;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Any other element name falls through and is ignored.
        if (localName.equals(TAG_ITEM)) {
            itemsData.addItem(attributes);
        } else if (localName.equals(TAG_KEYFRAME)) {
            itemsData.addFrame(attributes);
        } else if (localName.equals(TAG_ACTION)) {
            itemsData.addAction(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Fires at the end of the root items element, so ItemsData has received every item, frame
        // and action before the callback.
        if (localName.equals(TAG_ITEMS)) {
            itemsData.parsingDoneCallback();
        }
    }

}
