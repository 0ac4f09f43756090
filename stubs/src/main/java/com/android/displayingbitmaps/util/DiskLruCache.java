/* Replacement for the DisplayingBitmaps sample helpers (not on Maven): a size-bounded disk cache.
 * Value i of key k is the file "k.i" in the cache directory; an edit writes "k.i.tmp" and commit
 * renames it. The least recently used order is kept in the files' modification times. */
package com.android.displayingbitmaps.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DiskLruCache {
    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private long size;
    /** key -> bytes of all its values, in access order. */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);
    private final Set<String> editing = new HashSet<String>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed. Entries left incomplete (a crash during
     * an edit) are deleted.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // appVersion is never read and no journal is kept, and valueCount and maxSize go
        // unchecked; the library keeps the version in its journal, empties the cache when it
        // changes, and throws on a non-positive count or size.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        final DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        final Map<String, Long> lastUsed = new LinkedHashMap<String, Long>();
        File[] files = directory.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            if (name.endsWith(".tmp") || dot <= 0) {
                f.delete();
                continue;
            }
            String key = name.substring(0, dot);
            if (!lastUsed.containsKey(key)) {
                lastUsed.put(key, f.lastModified());
            }
        }
        List<String> keys = new ArrayList<String>(lastUsed.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.valueOf(lastUsed.get(a)).compareTo(lastUsed.get(b));
            }
        });
        for (String key : keys) {
            long bytes = cache.completeSize(key);
            if (bytes < 0) {
                cache.deleteFiles(key);
            } else {
                cache.entries.put(key, bytes);
                cache.size += bytes;
            }
        }
        cache.trimToSize();
        return cache;
    }

    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    /** Bytes of all values of key, or -1 if one is missing. */
    private long completeSize(String key) {
        long bytes = 0;
        for (int i = 0; i < valueCount; i++) {
            File f = cleanFile(key, i);
            if (!f.isFile()) {
                return -1;
            }
            bytes += f.length();
        }
        return bytes;
    }

    private void deleteFiles(String key) {
        for (int i = 0; i < valueCount; i++) {
            cleanFile(key, i).delete();
        }
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        // This runs inline in open and completeEdit, whereas the library trims on its own
        // background thread.
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            if (editing.contains(eldest.getKey())) {
                continue;
            }
            deleteFiles(eldest.getKey());
            size -= eldest.getValue();
            it.remove();
        }
    }

    /** The entry of key, or null if there is none. */
    public synchronized Snapshot get(String key) {
        if (entries.get(key) == null) {
            return null;
        }
        if (completeSize(key) < 0) {
            remove(key);
            return null;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            cleanFile(key, i).setLastModified(now);
        }
        return new Snapshot(key);
    }

    /** An editor for key, or null if another edit of key is in progress. */
    public synchronized Editor edit(String key) {
        // The library also rejects keys holding spaces or line breaks; any key is accepted here.
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    /**
     * The library returns false for a key that is being edited; this stub deletes it anyway.
     */
    public synchronized boolean remove(String key) {
        Long bytes = entries.remove(key);
        if (bytes == null) {
            return false;
        }
        deleteFiles(key);
        size -= bytes;
        return true;
    }

    public File getDirectory() {
        return directory;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        String key = editor.key;
        try {
            for (int i = 0; i < valueCount; i++) {
                File dirty = dirtyFile(key, i);
                // Committing a new entry with a value missing makes the library throw
                // IllegalStateException; here the entry is silently dropped.
                if (success && dirty.isFile()) {
                    File clean = cleanFile(key, i);
                    clean.delete();
                    if (!dirty.renameTo(clean)) {
                        throw new IOException("cannot rename " + dirty);
                    }
                } else {
                    dirty.delete();
                }
            }
            Long old = entries.remove(key);
            if (old != null) {
                size -= old;
            }
            long bytes = completeSize(key);
            if (bytes >= 0) {
                entries.put(key, bytes);
                size += bytes;
            } else {
                deleteFiles(key);
            }
        } finally {
            editing.remove(key);
        }
        trimToSize();
    }

    /** The values of an entry; streams are opened on demand. */
    public final class Snapshot {
        private final String key;

        private Snapshot(String key) {
            this.key = key;
        }

        public InputStream getInputStream(int index) throws FileNotFoundException {
            return new FileInputStream(cleanFile(key, index));
        }
    }

    /** Writes the values of an entry; nothing is visible before commit. */
    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws FileNotFoundException {
            // The library wraps this stream so that a write error turns commit into an abort; a
            // plain stream lets a half-written value commit.
            return new FileOutputStream(dirtyFile(key, index));
        }

        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }
}
