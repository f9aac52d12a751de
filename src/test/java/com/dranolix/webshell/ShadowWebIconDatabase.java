package com.dranolix.webshell;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Android's WebView provider hands out the icon database, which Robolectric's
 * WebView lacks; this one keeps no icons.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
    /**
     * One shared database that stores and returns no icons.
     */
    private static final WebIconDatabase DATABASE = new WebIconDatabase() {
        public void open(String path) {
        }

        public void close() {
        }

        public void removeAllIcons() {
        }

        public void requestIconForPageUrl(String url, IconListener listener) {
        }

        public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
        }

        public void retainIconForPageUrl(String url) {
        }

        public void releaseIconForPageUrl(String url) {
        }
    };

    /**
     * Every WebIconDatabase.getInstance() call gets the same empty database.
     */
    @Implementation
    protected static WebIconDatabase getInstance() {
        return DATABASE;
    }
}
