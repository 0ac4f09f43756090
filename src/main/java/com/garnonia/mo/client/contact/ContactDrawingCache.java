/*
 * Lets a contact view hand out a Bitmap of its current drawing.
 */
package com.garnonia.mo.client.contact;

import android.graphics.Bitmap;

public interface ContactDrawingCache {

	Bitmap getDrawingCache();

}
