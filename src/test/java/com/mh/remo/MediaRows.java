package com.mh.remo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's media store in the tests: the rows a test puts under a content URI of "media" (the
 * provider registrations end with each test, the rows with the JVM: tests use their own URIs).
 */
public class MediaRows extends ContentProvider {

	private static final Map<Uri, List<Map<String, Object>>> rows = new HashMap<>();

	/** Adds one row (column, value, column, value...) under the URI. */
	public static void add(Uri uri, Object... row) {
		Robolectric.setupContentProvider(MediaRows.class, "media");
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < row.length; i += 2)
			map.put((String) row[i], row[i + 1]);
		rows.computeIfAbsent(uri, u -> new ArrayList<>()).add(map);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows.getOrDefault(uri, new ArrayList<>())) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
