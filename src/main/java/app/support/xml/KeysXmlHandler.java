/*
 * Builds KeyList entries while a SAX parser walks the XML: every start tag named "key" becomes one
 * Key, read wholly from its attributes, and other tags are ignored. A missing text attribute
 * becomes "", a missing number takes a default and a missing flag is false, so a sparse element
 * still yields a Key.
 */
package app.support.xml;

import app.keyselect.model.Key;
import app.keyselect.model.KeyList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for assets/keys.xml: each key element, one attribute per field, becomes a Key of
 * keyList.
 */
public class KeysXmlHandler extends DefaultHandler {

    public final KeyList keyList;

    /** @param keyList the list to add to, or null for a new one. */
    public KeysXmlHandler(KeyList keyList) {
        this.keyList = keyList != null ? keyList : new KeyList();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        // Accepts the tag name as either qName or localName. A parser without namespace support
        // leaves localName empty, while one with it fills localName.
        if (!"key".equals(qName) && !"key".equals(localName)) {
            return;
        }
        Key key = new Key();
        // With no index attribute, keys are numbered by position from 1; for example, the third
        // key read gets 2 + 1 = 3.
        key.index = integer(a, "index", keyList.keys.size() + 1);
        key.keyId = string(a, "id");
        key.name = string(a, "name");
        key.title = string(a, "title");
        key.path = string(a, "path");
        key.version = integer(a, "version", 1);
        key.databaseVersion = integer(a, "database_version", 1);
        key.allowMisints = flag(a, "allow_misinterpretations");
        key.retainUncerts = flag(a, "retain_uncertainties");
        key.matchingType = integer(a, "matching_type", 0);
        key.reportingEnabled = flag(a, "reporting_enabled");
        key.bestEnabled = flag(a, "best_enabled");
        key.differencesEnabled = flag(a, "differences_enabled");
        key.historyEnabled = flag(a, "history_enabled");
        key.glossaryEnabled = flag(a, "glossary_enabled");
        key.howtoEnabled = flag(a, "howto_enabled");
        key.termsEnabled = flag(a, "terms_enabled");
        key.tutorialEnabled = flag(a, "tutorial_enabled");
        key.aboutEnabled = flag(a, "about_enabled");
        key.glossaryPath = string(a, "glossary_path");
        key.howtoPath = string(a, "howto_path");
        key.termsPath = string(a, "terms_path");
        key.aboutPath = string(a, "about_path");
        key.welcomePath = string(a, "welcome_path");
        key.tutorialFile = string(a, "tutorial_file");
        keyList.keys.add(key);
    }

    private static String string(Attributes a, String name) {
        String value = a.getValue(name);
        return value != null ? value : "";
    }

    private static int integer(Attributes a, String name, int otherwise) {
        String value = a.getValue(name);
        // A blank or missing attribute gives the default. Text such as " 7 " is trimmed to 7.
        // Non-numeric text makes parseInt throw NumberFormatException, which ends the parse.
        return value != null && !value.trim().isEmpty() ? Integer.parseInt(value.trim()) : otherwise;
    }

    private static boolean flag(Attributes a, String name) {
        // True only for "true" in any letter case; a missing attribute or any other text gives
        // false.
        return Boolean.parseBoolean(a.getValue(name));
    }
}
