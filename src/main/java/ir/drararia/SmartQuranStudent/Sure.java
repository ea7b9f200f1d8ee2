/*
 * Holds one sura's name, number, page range and verse count, and loads these by number from the
 * soore table of dbHelper.myDataBase.
 */
package ir.drararia.SmartQuranStudent;

import android.database.Cursor;

public class Sure {
    public int TedadAyat;
    public String NumbOfSure, NameofSure;
    public int firstPage, lastPage;

    public Sure(String nameofSure, String numbOfSure, int firstPage, int lastPage, int TedadOfAyat) {
        TedadAyat = TedadOfAyat;
        NameofSure = nameofSure;
        NumbOfSure = numbOfSure;
        this.firstPage = firstPage;
        this.lastPage = lastPage;
    }

    public static Sure getSure(String strNumberOfSure) {
        // A null number matches no row
        if (strNumberOfSure == null)
            return null;
        // The number is passed as a bound query argument, and the name column is picked by
        // appending G.Language, so each language needs its own name column in the table.
        Cursor cursor = dbHelper.myDataBase.rawQuery("select * from soore where number=?", new String[]{strNumberOfSure});
        // Only the first matching row is read; when no row matches, the cursor is still closed and
        // null is returned.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Sure sure = new Sure(cursor.getString(cursor.getColumnIndex("name" + G.Language)),
                    cursor.getString(cursor.getColumnIndex("number")),
                    cursor.getInt(cursor.getColumnIndex("firstPage")),
                    cursor.getInt(cursor.getColumnIndex("lastPage")),
                    cursor.getInt(cursor.getColumnIndex("TedadAye")));
            cursor.close();
            return sure;
        }
        cursor.close();
        return null;
    }
}
