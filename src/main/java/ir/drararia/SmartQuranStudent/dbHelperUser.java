/*
 * Opens the users' database through the standard SQLiteOpenHelper path and keeps it in the static
 * myDataBase for the whole app to use.
 */
package ir.drararia.SmartQuranStudent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The users' database, created empty; the constructor leaves myDataBase open for writing.
 */
public class dbHelperUser extends SQLiteOpenHelper {
	public static SQLiteDatabase myDataBase;

	public dbHelperUser(Context context) {
		super(context, "users.db", null, G.DB_USER_VER);
		// On first use this call makes the helper run onCreate, so the Users table exists before
		// any query.
		myDataBase = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Users (id INTEGER PRIMARY KEY, username TEXT, gender INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
