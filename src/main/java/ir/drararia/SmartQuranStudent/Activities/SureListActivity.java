/*
 * Shows surahs as cards in three horizontal rows, each card marking every page of the surah with a
 * star and a gem lit from stored progress. Tapping a card vibrates, may play the surah's name
 * clip, saves the choice to preferences and G.currentSure, and closes the screen. makeScrollViews
 * rebuilds all three rows from the soore table in onCreate and again in every onResume, so
 * progress saved elsewhere shows on return. sure_voice_played decides whether onPause stops help
 * audio.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Sure;
import ir.drararia.SmartQuranStudent.Utills;
import ir.drararia.SmartQuranStudent.dbHelper;

public class SureListActivity extends Activity {
    int hamdPositionInSurehaArrayList;
    Dialog modeSelectDialog;
    /**
     * Set once a card tap starts the surah clip; onPause then leaves audio running so the clip
     * outlives the finishing screen.
     */
    boolean sure_voice_played=false;

    @Override
    protected void onPause() {
        super.onPause();
        // Otherwise any help audio stops when the screen loses focus.
        if (!sure_voice_played)
        Utills.stopAllHelpVoices();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate builds the rows too, so the first showing builds them twice; makeScrollViews
        // clears the rows first, so no cards are duplicated.
        makeScrollViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Per-user help setting, default true; plays two clips in sequence.
        if(G.preferences.getBoolean("playHelp"+G.currentUser.id,true))
            Utills.playHelpVoice(this,new int[]{R.raw.d5,R.raw.d6});
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sure_list_activity);
        // OR-ing means a stored CHILDREN_SMART flag can only switch premium on, never off.
        G.mIsPremium=G.mIsPremium || G.preferences.getBoolean("CHILDREN_SMART",false);
        Utills.overrideFonts(this, findViewById(android.R.id.content));
        G.loadPrefrences(this);
        makeScrollViews();
    }

    public void makeScrollViews() {

        LinearLayout list1 = ((LinearLayout) findViewById(R.id.list1LL));
        LinearLayout list2 = ((LinearLayout) findViewById(R.id.list2LL));
        LinearLayout list3 = ((LinearLayout) findViewById(R.id.list3LL));

        // Needed because this method runs on every resume; without clearing, each return would
        // append another full set of cards.
        list1.removeAllViews();
        list2.removeAllViews();
        list3.removeAllViews();

        final HorizontalScrollView scrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        final HorizontalScrollView scrollView2 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView2);
        final HorizontalScrollView scrollView3 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView3);

        try {
            // Cards are appended in descending first-page order. Each row is then scrolled to its
            // right edge.
            Cursor cursor = dbHelper.myDataBase.rawQuery("select * from soore order by firstpage DESC", null);

            // An empty table leaves all rows empty and skips the scrolling.
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    // The number column is read as text. A non-numeric value throws here, reaches
                    // the outer catch, shows the MAKE_SCROLL_VIEW toast and stops building further
                    // cards.
                    int numOfSure = Integer.parseInt(cursor.getString(cursor.getColumnIndex("number")));
                    LinearLayout desiredList;
                    // Routing by surah number: 78–85 to list3, 86–98 to list2, 1 and 99–114 to
                    // list1; for example 80 goes to list3, 100 to list1, and 50 gets no card.
                    if (numOfSure >= 78 && numOfSure <= 85)
                        desiredList = list3;
                    else if (numOfSure >= 86 && numOfSure <= 98)
                        desiredList = list2;
                    else if (numOfSure == 1 || (numOfSure >= 99 && numOfSure <= 114))
                        desiredList = list1;
                    else
                        continue;

                    // The name column is chosen by the G.Language suffix. A failure while building
                    // one card skips only that surah.
                    try {
                        desiredList.addView(getViewOfSure(new Sure(cursor.getString(cursor.getColumnIndex("name"+G.Language)),
                                cursor.getString(cursor.getColumnIndex("number")),
                                cursor.getInt(cursor.getColumnIndex("firstPage")),
                                cursor.getInt(cursor.getColumnIndex("lastPage")),
                                cursor.getInt(cursor.getColumnIndex("TedadAye")))));
                    } catch (Exception e) {
                        continue;
                    }
                }
                cursor.close();
                focusToRight(scrollView1);
                focusToRight(scrollView2);
                focusToRight(scrollView3);
            }

        } catch (Exception e) {
            Toast.makeText(SureListActivity.this, getResources().getString(R.string.مشکل_نامعلوم) + "\nMAKE_SCROLL_VIEW", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * post delays the scroll until the row has been laid out, so fullScroll sees its real width.
     */
    private void focusToRight(final HorizontalScrollView horizontalScrollView) {
        horizontalScrollView.post(new Runnable() {
            public void run() {
                horizontalScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
    }

    public View getViewOfSure(final Sure sure) {
        View v = LayoutInflater.from(this).inflate(R.layout.sure_list_row, null);
        LinearLayout gemLayout = (LinearLayout) v.findViewById(R.id.gemLL);
        LinearLayout starLayout = (LinearLayout) v.findViewById(R.id.starLL);
        TextView sureName = (TextView) v.findViewById(R.id.rowSureName);
        // The page range is inclusive: firstPage 3 and lastPage 5 give 3 pages, so i runs 1 to 3.
        int numOfPages = sure.lastPage - sure.firstPage + 1;
        for (int i = 1; i <= numOfPages; i++) {
            // The key is zerroPad3 of the surah number followed by zerroPad3 of the page's index
            // within the surah, counted from 1, not the absolute page number.
            String currentPageCode = Utills.zerroPad3(Integer.parseInt(sure.NumbOfSure)) + Utills.zerroPad3(i);
            ImageView star = new ImageView(this);
            ImageView gem = new ImageView(this);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            star.setLayoutParams(p);
            gem.setLayoutParams(p);
            star.setAdjustViewBounds(true);
            gem.setAdjustViewBounds(true);

            // The star is lit when the G.RAVANKHANI flag for this user and page is true, default
            // false. The gem below uses G.AZMOON_HEFZ the same way.
            if (G.preferences.getBoolean(G.RAVANKHANI + G.currentUser.id + currentPageCode, false))
                star.setImageResource(R.drawable.user_selection_star_yellow);
            else
                star.setImageResource(R.drawable.sure_list_star_dis);

            if (G.preferences.getBoolean(G.AZMOON_HEFZ + G.currentUser.id + currentPageCode, false))
                gem.setImageResource(R.drawable.user_selection_gem_purple);
            else
                gem.setImageResource(R.drawable.sure_list_gem_dis);

            gemLayout.addView(gem);
            starLayout.addView(star);

        }
        TextView sureTopName = (TextView)v.findViewById(R.id.rowSureNameTop);
        sureTopName.setTypeface(G.fontKamjo);
        sureName.setText(sure.NameofSure);
        sureName.setTypeface(G.fontKamjo);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vibrate
                Vibrator vi = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
                vi.vibrate(50);

                if(G.preferences.getBoolean("playVoice"+G.currentUser.id,true))
                {
                    // Stops any help clip first so it does not overlap the surah clip.
                    Utills.stopAllHelpVoices();
                    try
                    {
                        // The raw resource is looked up by name at run time; for example surah 112
                        // becomes "s112".
                        Utills.playHelpVoice(SureListActivity.this, new int[]{getResources().getIdentifier("s" + sure.NumbOfSure, "raw", getPackageName())});
                        sure_voice_played=true;
                    }
                    catch(Exception e){
                        Toast.makeText(SureListActivity.this, "Sure Sound", Toast.LENGTH_SHORT).show();
                    }
                }

                // commit writes synchronously, so currentSureNumb is stored before finish() closes
                // the screen.
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putString("currentSureNumb", sure.NumbOfSure);
                editor.commit();
                G.currentSure = sure;
                // Closes the list; the choice is left in G.currentSure and in preferences.
                finish();
            }
        });
        return v;
    }

    /**
     * Opens PageActivity at the surah's first page, passing Aye -1 and the surah number.
     * modeSelectDialog is dismissed first.
     */
    public void startPageActivity(Sure sure) {
        modeSelectDialog.dismiss();
        Intent intentPageActivity = new Intent(this, PageActivity.class);
        intentPageActivity.putExtra("Aye", -1);
        intentPageActivity.putExtra("Page", sure.firstPage);
        intentPageActivity.putExtra("Sure", Integer.valueOf(sure.NumbOfSure));
        intentPageActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentPageActivity);

        // Swaps the default transition for a fast fade.
        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the list directly and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the shared preferences into G after a result comes back.
        G.loadPrefrences(this);
    }
}
