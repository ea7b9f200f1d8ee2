/*
 * Gives the rest of the app one open handle to the Quran database in the static myDataBase, which
 * Utills and the activities query directly. The constructor first makes sure the on-device file
 * matches G.DB_VER, by reading the file's stored version and copying from assets on a mismatch,
 * and only then opens it. The SQLiteOpenHelper machinery is inherited but bypassed.
 */
package ir.drararia.SmartQuranStudent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Quran database (soore, Quran, the translation table and audio) ships in assets. It is copied
 * to the app's database folder on first use and again whenever G.DB_VER changes; the constructor
 * leaves myDataBase open.
 */
public class dbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "quran.db";
	public static SQLiteDatabase myDataBase;
	private final Context myContext;

	public dbHelper(Context context) {
		// The version given to super is not what decides copying; createDataBase compares the
		// file's own stored version instead.
		super(context, DB_NAME, null, G.DB_VER);
		myContext = context;
		try {
			createDataBase();
		} catch (IOException e) {
			// A failed copy becomes an Error, so ordinary catch blocks for Exception do not stop
			// the app from failing here.
			throw new Error("Unable to create database");
		}
		openDataBase();
	}

	/**
	 * Copies the shipped database unless a copy of this G.DB_VER is already in place.
	 */
	public void createDataBase() throws IOException {
		File file = myContext.getDatabasePath(DB_NAME);
		if (file.exists()) {
			// Opened read-only just to read user_version; when it differs from G.DB_VER, the whole
			// file is overwritten from assets.
			SQLiteDatabase existing = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			int version = existing.getVersion();
			existing.close();
			if (version == G.DB_VER)
				return;
		}
		// On a fresh install the database folder may not exist yet.
		file.getParentFile().mkdirs();
		InputStream in = myContext.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int n;
		// read returns −1 at the end of the stream, which ends the loop.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		out.close();
		in.close();
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Stamping the version onto the copy lets the next construction skip copying.
		copy.setVersion(G.DB_VER);
		copy.close();
	}

	public void openDataBase() {
		// A static field, so every construction replaces the handle the whole app shares.
		myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Left empty: this class never calls getReadableDatabase or getWritableDatabase, so the file
	 * is prepared by createDataBase alone.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
