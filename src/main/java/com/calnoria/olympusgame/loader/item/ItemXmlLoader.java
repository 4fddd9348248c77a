/*
 * Opens an item XML file through a libGDX file handle and streams it into a SAX parser, whose
 * handler fills an ItemsData. The path and the target must be set first, either by the
 * two-argument constructor or by the three-argument load, before load(type) runs.
 */
package com.calnoria.olympusgame.loader.item;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.data.ItemsData;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ItemXmlLoader implements ItemXmlConstants {

	private String path;
	private ItemsData itemsData;

	/**
	 * Leaves path and itemsData null, so with this constructor only the three-argument load is
	 * usable.
	 */
	public ItemXmlLoader() {

	}

	public ItemXmlLoader(String pPath, ItemsData pItemsData) {
		this.path = pPath;
		this.itemsData = pItemsData;
	}

	public void load(Files.FileType type) throws Exception {
		// A new parser and reader are built on every call, so no parser state carries over between
		// loads.
		SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// do not resolve external entities
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The stream is opened before the try block, so a failure here leaves nothing to close.
		// Once it is open, the finally block closes it even when parsing throws.
		InputStream stream = Gdx.files.getFileHandle(path, type).read();
		try {
			ItemXmlParser itemXmlParser = new ItemXmlParser(itemsData);
			xr.setContentHandler(itemXmlParser);
			xr.parse(new InputSource(new BufferedInputStream(stream)));
		} finally {
			stream.close();
		}

	}

    /**
     * Overwrites the stored path and target, so a later load(type) reuses the values from the last
     * call.
     */
    public void load(String pPath, ItemsData pItemsData, Files.FileType type) throws Exception {
        this.path = pPath;
        this.itemsData = pItemsData;
        load(type);
    }
}
