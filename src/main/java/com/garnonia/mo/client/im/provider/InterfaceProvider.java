/*
 * Content provider for the com.garnonia.mo.client.interface authority, which publishes base,
 * contact and group URIs and a matcher for contact paths.
 */
package com.garnonia.mo.client.im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class InterfaceProvider extends ContentProvider {
	public final static String TAG = InterfaceProvider.class.getSimpleName();
	
	/**
	 * This must match the authority declared for this provider in the manifest. It is not the
	 * "com.garnonia.mo.client.ims" authority used by the entity column interfaces.
	 */
	public static final String AUTHORITIE = "com.garnonia.mo.client.interface";
    /**
     * These URIs carry this provider's authority, so resolver calls on them reach this class
     * rather than the com.garnonia.mo.client.ims provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIE);
    public static final Uri CONTENT_URI_CONTACT = Uri.parse("content://" + AUTHORITIE + "/contact");
    public static final Uri CONTENT_URI_GROUP = Uri.parse("content://" + AUTHORITIE + "/group");
    
    /**
     * match returns NO_MATCH for any URI that is not registered below.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int CONTACT = 1;
    private static final int CONTACT_ID = 2;
    
    static {
        URI_MATCHER.addURI(AUTHORITIE, "contact", CONTACT);
        URI_MATCHER.addURI(AUTHORITIE, "contact/#", CONTACT_ID);
    }
    
	/**
	 * Returning true reports that the provider started successfully.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		URI_MATCHER.match(uri);
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}


}
