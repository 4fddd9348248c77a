/*
 * Parses the bundled tutorial XML into a TutorialManager using one SAX parser that a singleton
 * creates on first use. parseTutorialXml opens the internal asset. parseXml then creates the
 * parser if needed, parses with the given handler and closes the stream whatever happens.
 */
package com.calnoria.olympusgame.manager.xml;

import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.manager.listener.TutorialManager;
import com.calnoria.olympusgame.manager.listener.TutorialXmlHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

    public static final String TUTORIAL_XML_PATH = "gfx/xml/tutorial.xml";

    private static XmlParser instance = null;

    private SAXParser saxParser;

    private XmlParser() {

    }

    /**
     * Creates the instance on first call. After setInstanceNull, the next call builds a new
     * instance and therefore a new SAX parser.
     */
    public static XmlParser $() {
        if (instance == null) {
            instance = new XmlParser();
        }
        return instance;
    }

    public static void setInstanceNull() {
        instance = null;
    }

    private void parseXml(InputStream file, DefaultHandler xmlHandler) throws ParserConfigurationException, SAXException,
            IOException {
        try {
            initFactory();
            saxParser.parse(file, xmlHandler);
        } finally {
            // Closing in finally releases the asset stream even when parsing throws.
            file.close();
        }
    }

    private void initFactory() throws ParserConfigurationException, SAXException {
        if (saxParser == null) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            saxParser = factory.newSAXParser();
        }
    }

    public void parseTutorialXml(TutorialManager tutorialManager) {
        // Errors are printed and swallowed. Any steps the handler passed to the manager before a
        // failure stay there.
        try {
            parseXml(Gdx.files.internal(TUTORIAL_XML_PATH).read(), new TutorialXmlHandler(tutorialManager));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
