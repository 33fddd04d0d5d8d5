/*
 * Opens zip archives and indexes every non-directory entry name to the archive that holds it. An
 * archive added later wins for a shared name, because its put overwrites the earlier mapping. The
 * constructor adds the first archive, addFile adds any further one, and getInputStream resolves a
 * name through the index. Both methods lock the instance, so the index is never read while it is
 * being filled.
 */
package app.keys.mobile.base.logic.expansion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's expansion (OBB) zip files: the main file and an optional patch, whose entries replace
 * the main file's entries of the same name. Entries are looked up by their full path.
 */
public class ExpansionFileSet {

    public String patchPath;

    public final List<ZipFile> files = new ArrayList<>();
    public final Map<String, ZipFile> entries = new HashMap<>();

    public ExpansionFileSet(String zipPath) throws IOException {
        addFile(zipPath);
    }

    public synchronized void addFile(String zipPath) throws IOException {
        // If the archive cannot be opened, this throws before any state changes.
        ZipFile zip = new ZipFile(zipPath);
        // Kept open for the object's life; the returned streams read from these archives.
        files.add(zip);
        java.util.Enumeration<? extends ZipEntry> all = zip.entries();
        while (all.hasMoreElements()) {
            ZipEntry entry = all.nextElement();
            if (!entry.isDirectory()) {
                entries.put(entry.getName(), zip);
            }
        }
    }

    /**
     * Returns a stream of the entry, or null if no file holds it.
     */
    public synchronized InputStream getInputStream(String entryName) throws IOException {
        ZipFile zip = entries.get(entryName);
        if (zip == null) {
            return null;
        }
        // The entry is looked up again, by name, in the archive the index chose.
        return zip.getInputStream(zip.getEntry(entryName));
    }
}
