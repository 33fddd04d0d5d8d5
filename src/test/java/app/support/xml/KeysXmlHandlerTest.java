/*
 * Parses the shipped keys.xml with a plain SAX parser and a KeysXmlHandler, then checks the single
 * key's fields and how getKey falls back. It then copies that key's shipped database out of the
 * assets and checks that the version read from keys.xml equals the database's SQLite user_version.
 */
package app.support.xml;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.keyselect.model.Key;
import app.keyselect.model.KeyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.SAXParserFactory;

/** The shipped assets/keys.xml, parsed as the application parses it. */
@RunWith(RobolectricTestRunner.class)
public class KeysXmlHandlerTest {

    @Test
    public void parsesTheShippedKeyAndMatchesItsDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeysXmlHandler handler = new KeysXmlHandler(null);
        try (InputStream in = context.getAssets().open("keys.xml")) {
            // The handler collects what it parses into keyList, which is read once parsing
            // returns.
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        }
        KeyList keys = handler.keyList;
        assertEquals(1, keys.keys.size());
        Key main = keys.getKey(1);
        assertEquals("main", main.name);
        assertEquals("pond", main.keyId);
        assertEquals("Pond animals", main.title);
        assertTrue(main.allowMisints);
        assertEquals(0, main.matchingType);
        assertTrue(main.bestEnabled);
        assertTrue(main.tutorialEnabled);
        assertEquals("", main.getWelcomePath());
        // An unknown stored index falls back to the first key.
        assertSame(main, keys.getKey(7));

        // The key's database version is the user_version of its shipped database.
        File copy = new File(context.getCacheDir(), "main.db");
        // The asset is copied to the cache directory because SQLiteDatabase.openDatabase needs a
        // file path, while an asset only opens as a stream. The loop stops when read returns -1 at
        // the end of the stream.
        try (InputStream in = context.getAssets().open("main/databases/main.db"); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(main.databaseVersion, db.getVersion());
        db.close();
    }
}
