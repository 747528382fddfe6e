/*
 * Content provider over one SQLite table, glshare, reached through a single URI pattern with the
 * KeyProvider authority and the key path. onCreate builds the SharingDatabase helper that every
 * other method opens. Query, insert, update and delete each check the URI against the static
 * matcher first and throw IllegalArgumentException for anything else. The writing methods then
 * notify observers of that URI, so cursors returned by query are marked for reload.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider
{
	private static final UriMatcher uriMatcher;
	private SharingDatabase         dbHelper;

	/**
	 * Match code registered in the static block for the key path.
	 */
	private static final int        ITEMS_KEYS                = 1;

	public KeyProvider()
	{
	}

	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int match = uriMatcher.match(uri);
		int deleteCount = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (match)
		{
			case ITEMS_KEYS:
				deleteCount = db.delete("glshare", selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException((new StringBuilder())
						.append("Unknown or Invalid URI ").append(uri).toString());
		}
		// The notification is sent even when deleteCount is zero, so observers reload after a
		// delete that removed nothing.
		getContext().getContentResolver().notifyChange(uri, null);
		return deleteCount;
	}

	public String getType(Uri uri)
	{
		// Stays null for an unmatched URI instead of throwing.
		String mimeType = null;
		switch (uriMatcher.match(uri))
		{
			case ITEMS_KEYS:
				mimeType = "vnd.android.cursor.dir/mt-key";
				break;
		}
		return mimeType;
	}

	public Uri insert(Uri uri, ContentValues values)
	{
		if (uriMatcher.match(uri) != ITEMS_KEYS)
			throw new IllegalArgumentException("Invalid URI for insert");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowID = db.insert("glshare", null, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
		// success; the result is the request URI with that id appended, e.g. .../key/7.
		if (rowID > 0L)
		{
			Uri uriissued = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uriissued;
		}
		else
		{
			throw new SQLException((new StringBuilder())
					.append("Failed to insert row into ").append(uri).toString());
		}
	}

	public boolean onCreate()
	{
		dbHelper = new SharingDatabase(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("glshare");
		switch (uriMatcher.match(uri))
		{
			case ITEMS_KEYS:
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = queryBuilder.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Registers the cursor for the same URI that insert, update and delete notify, so a change
		// made through this provider marks it for reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		int match = uriMatcher.match(uri);
		int updateCount = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (match)
		{
			case ITEMS_KEYS:
				updateCount = db.update("glshare", values, selection,
						selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

	static
	{
		Uri.parse((new StringBuilder())
				.append("content://com.solsatra.android.LATAM.GloftUNOG.KeyProvider").append(
						"/key").toString());
		// -1 is UriMatcher.NO_MATCH, the code returned for any URI not added below.
		uriMatcher = new UriMatcher(-1);
		uriMatcher.addURI("com.solsatra.android.LATAM.GloftUNOG.KeyProvider",
				"key", 1);
	}
}
