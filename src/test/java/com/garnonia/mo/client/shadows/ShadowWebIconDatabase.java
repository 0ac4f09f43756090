/*
 * Robolectric shadow that makes WebIconDatabase.getInstance() return one EmptyIconDatabase,
 * created on the first call. Every overridden method has an empty body, so opening, closing, icon
 * requests and removals do nothing and no IconListener is ever called back.
 */
package com.garnonia.mo.client.shadows;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no WebView provider, so WebIconDatabase.getInstance() throws there. On a device the
 * provider's icon database answers; on the host no page icon is ever stored, so an empty database
 * answers (LoginStatusProxy.clearCache calls removeAllIcons).
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    /**
     * Built lazily and kept, so every caller gets the same object; the getter is synchronized so
     * that two first calls share one.
     */
    private static WebIconDatabase instance;

    @Implementation
    protected static synchronized WebIconDatabase getInstance() {
        if (instance == null) {
            instance = new EmptyIconDatabase();
        }
        return instance;
    }

    /** An icon database holding no icons. */
    static class EmptyIconDatabase extends WebIconDatabase {
        @Override
        public void open(String path) {
        }

        @Override
        public void close() {
        }

        @Override
        public void removeAllIcons() {
        }

        /**
         * The listener is never called, so a caller waiting for an icon never receives one.
         */
        @Override
        public void requestIconForPageUrl(String url, IconListener listener) {
        }

        @Override
        public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
        }

        @Override
        public void retainIconForPageUrl(String url) {
        }

        @Override
        public void releaseIconForPageUrl(String url) {
        }
    }
}
