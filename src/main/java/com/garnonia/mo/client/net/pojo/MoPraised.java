/*
 * Holds one praise record, keyed by user id, device id and version code, plus an upload status,
 * and maps it to and from rows of the content provider at the inherited CONTENT_URI. restore reads
 * a Cursor row into the fields, and toValues and insert build the same four columns from a record.
 * isPraised asks the provider how many rows match all three keys.
 */
package com.garnonia.mo.client.net.pojo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garnonia.mo.client.im.provider.entity.MoPraisedColum;

public class MoPraised implements MoPraisedColum {
	private String umId;
	private String deviceID;
	private String versionId;
	private int uploadStatus;

	public String getUmId() {
		return umId;
	}

	public void setUmId(String umId) {
		this.umId = umId;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	@Override
	public Uri getUri() {
		return null;
	}

	@Override
	public void save(Context context) {

	}

	@Override
	public void delete(Context context) {

	}

	@Override
	public void restore(Cursor cursor) {
		// Each column is looked up by name, so the cursor must include all four columns; the
		// version id is stored under "_version_code".
		setUmId(cursor.getString(cursor.getColumnIndex("_um_id")));
		setDeviceID(cursor.getString(cursor.getColumnIndex("_device_id")));
		setVersionId(cursor.getString(cursor.getColumnIndex("_version_code")));
		setUploadStatus(cursor.getInt(cursor.getColumnIndex("upload_status")));
	}

	@Override
	public ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put("_device_id", deviceID);
		values.put("_version_code", versionId);
		values.put("_um_id", umId);
		values.put("upload_status", uploadStatus);
		return values;
	}

	public static void insert(Context context,MoPraised moPraised){
		ContentValues values = new ContentValues();
		// Fills the same four columns as toValues, but from the passed record's getters rather
		// than from this instance.
		values.put("_device_id", moPraised.getDeviceID());
		values.put("_version_code", moPraised.getVersionId());
		values.put("_um_id", moPraised.getUmId());
		values.put("upload_status", moPraised.getUploadStatus());
		context.getContentResolver().insert(CONTENT_URI,values);
	}

	public static boolean isPraised(Context context,String umId,String deviceId,String versionId){
		String where = "_um_id=? AND _device_id=? AND _version_code=?";
		String[] selectionArgs = new String[]{umId,deviceId,versionId};
		// Only count(*) is requested, so the first row's first column holds the number of matching
		// records, such as 0 for none or 2 if the same praise was inserted twice.
		String[] columns = new String[]{"count(*)"};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI,columns,where,selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Any count above zero, duplicates included, means praised; a null cursor or one
				// with no rows falls through to false.
				if (cursor.getInt(0)>0) {
					return true;
				}

			}
		} finally {
			// Runs on every path, including the early return of true, so the cursor is always
			// closed.
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

}
