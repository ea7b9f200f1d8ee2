/*
 * Holds a user's name, id and gender, and reads a user from, or counts the rows of, the Users
 * table of dbHelperUser.myDataBase; the class is Serializable.
 */
package ir.drararia.SmartQuranStudent;

import android.database.Cursor;

import java.io.Serializable;

public class User implements Serializable {
    public String name;
    public int id;
    int gender;
    public User (String name,int id,int gender){
        this.name=name;
        this.id=id;
        this.gender=gender;
    }

    /**
     * Reads the first row with the given id after moving to it, so a row with that id must exist
     * in the table.
     */
    public static User loadUser(int id){
        Cursor c = dbHelperUser.myDataBase.rawQuery("select * from Users where id = " + id, null);
        c.moveToFirst();
        User user = new User(
                c.getString(c.getColumnIndex("username")),
                c.getInt(c.getColumnIndex("id")),
                c.getInt(c.getColumnIndex("gender"))
        );
        c.close();
        return user;
    }
    public  static int getUserCount(){
        // Counts users by fetching every row and taking the cursor's row count.
        Cursor c = dbHelperUser.myDataBase.rawQuery("select * from Users", null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
