/*
 * Shows a horizontal strip of user cards: an add card first, then one card per row of the Users
 * table in reverse query order, each followed by an invisible 10-pixel spacer. The strip is then
 * scrolled to its right end. Tapping the add card opens AddUserActivity with a boolean
 * "fromAddUser" extra. Tapping a user card loads that user into G.currentUser, stores its id in
 * preferences, clears the saved sure number, then opens HallwayActivity and finishes this screen.
 * The back key shows a close dialog instead of leaving.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Reciter;
import ir.drararia.SmartQuranStudent.User;
import ir.drararia.SmartQuranStudent.Utills;
import ir.drararia.SmartQuranStudent.dbHelperUser;

import java.util.ArrayList;

public class UserSelectionActivity extends Activity {

    ListView lstvUsers;
    Dialog addUserDialog;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_selection_activity);
        // Touches outside the window do not finish this activity.
        setFinishOnTouchOutside(false);

        // A transparent window background leaves only what the layout itself draws visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ((TextView)findViewById(R.id.txtTitle)).setTypeface(G.ANegaar);

        makeScrollViews();
    }

    public void makeScrollViews() {
        ArrayList<User> userList = new ArrayList<>();

        LinearLayout lstUsers = (LinearLayout) findViewById(R.id.lstUsers);
        final HorizontalScrollView horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        // Clearing first lets makeScrollViews run again to rebuild the strip without duplicating
        // cards.
        lstUsers.removeAllViews();

        lstUsers.addView(getViewOfAddUser());
        TextView space = new TextView(UserSelectionActivity.this);
        space.setVisibility(View.INVISIBLE);
        space.setWidth(10);
        lstUsers.addView(space);

        // Reads every row through the shared dbHelperUser.myDataBase, which must already be open.
        // Only the username, id and gender columns are used.
        Cursor c = dbHelperUser.myDataBase.rawQuery("select * from Users", null);
        if (c.getCount() > 0)
            while (c.moveToNext()) {
                userList.add(new User(c.getString(c.getColumnIndex("username")),
                        c.getInt(c.getColumnIndex("id")),
                        c.getInt(c.getColumnIndex("gender"))
                ));
            }
        // The cursor is closed once all rows are copied into userList, before any view is built.
        c.close();

        // newest users first
        for (int i = userList.size() - 1; i > -1; i--) {
            lstUsers.addView(getViewOfUser(userList.get(i)));
            space = new TextView(UserSelectionActivity.this);
            space.setVisibility(View.INVISIBLE);
            space.setWidth(10);
            lstUsers.addView(space);
        }

        // Posting defers the scroll until after layout, when the strip's full width is known.
        // fullScroll with FOCUS_RIGHT would otherwise act on an unmeasured view.
        horizontalScrollView1.post(new Runnable() {
            public void run() {
                horizontalScrollView1.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    public View getViewOfAddUser() {
        LayoutInflater inflater = LayoutInflater.from(UserSelectionActivity.this);
        View vAddUser = inflater.inflate(R.layout.user_selection, null);
        vAddUser.findViewById(R.id.content).setVisibility(View.GONE);
        LinearLayout mainLL = (LinearLayout) vAddUser.findViewById(R.id.mainLL);
        mainLL.setBackgroundResource(R.drawable.user_selection_add);
        mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes G.lastUserIDAdded from preferences before the add screen opens. It
                // falls back to 1000 when nothing is stored.
                G.lastUserIDAdded = G.preferences.getInt("lastUserIDAdded", 1000);
                // This screen stays open behind the add screen. There is no user to edit, so null
                // is passed.
                runAddUserDialog(null, "fromAddUser");
            }
        });
        return vAddUser;
    }

    public View getViewOfUser(final User u) {
        LayoutInflater inflater = LayoutInflater.from(UserSelectionActivity.this);
        View rowView = inflater.inflate(R.layout.user_selection, null);

        ImageView imgUserphoto = (ImageView) rowView.findViewById(R.id.imgUserphoto);
        TextView txtStarYellow = (TextView) rowView.findViewById(R.id.txtStarYellow);
        TextView txtGemPurple = (TextView) rowView.findViewById(R.id.txtGemPurple);
        TextView txtUsername = (TextView) rowView.findViewById(R.id.txtUsername);

        // The photo name is kept under the key "UserPhoto" plus the user id, for example
        // "UserPhoto7", with "userphoto" as the default.
        imgUserphoto.setImageBitmap(Reciter.GetReciterBitmap(G.preferences.getString("UserPhoto" + u.id, "userphoto"), G.userVoiceID));
        // vals[0] fills the yellow star count and vals[1] the purple gem count. Both pass through
        // ReplaceAdad before display.
        int[] vals = Utills.calculateStarsOfUser(u);

        txtStarYellow.setText(Utills.ReplaceAdad(String.valueOf(vals[0])));
        txtStarYellow.setTypeface(G.ANegaar);
        txtGemPurple.setText(Utills.ReplaceAdad(String.valueOf(vals[1])));
        txtGemPurple.setTypeface(G.ANegaar);
        txtUsername.setText(u.name);
        txtUsername.setTypeface(G.ANegaar);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                G.currentUser = User.loadUser(u.id);

                // Both keys are removed and committed before the new id is written and committed
                // again. This leaves currentSureNumb absent for the chosen user.
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.remove("currentUser.id");
                editor.remove("currentSureNumb");
                editor.commit();

                editor.putInt("currentUser.id", u.id);
                editor.commit();

                Intent i = new Intent(UserSelectionActivity.this, HallwayActivity.class);
                // CLEAR_TOP and the playSalam extra go to HallwayActivity. This screen then
                // finishes, so back from the hallway does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("playSalam", true);
                startActivity(i);
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                finish();
            }
        });
        return rowView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open behind the close
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utills.makeCloseDialog(UserSelectionActivity.this).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The user extra may be null, as from the add card. The what string becomes the name of a
     * boolean extra set to true.
     */
    public void runAddUserDialog(final User user, String what) {
        Intent i = new Intent(UserSelectionActivity.this, AddUserActivity.class);
        i.putExtra("user", user);
        i.putExtra(what, true);
        startActivity(i);
    }

}
