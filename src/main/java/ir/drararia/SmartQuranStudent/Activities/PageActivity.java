/*
 * Shows one page from the local Quran table as rows of tappable word views, and runs audio
 * playback, recording, text hiding and per-page marks according to G.MODE. onCreate reads the page
 * with FillMyDataset, builds the word rows with populateLinks, sets up the buttons through the
 * mode method, and may start playing at once. Playback is a chain: makeAdresses fills allpath and
 * the parallel playingList, playAll resets playMediacntr to -1, and recursiveplayer advances it,
 * fetches the file through downloader, plays it in m and calls itself again from completion
 * listeners, with m2 and m3 for tarjome and the opening clip. LetItPlay gates each step, so
 * stopAllPlayers ends the chain, and most settings live in static fields of G that are written
 * back to per-user preference keys. Moving to another page starts a new instance of this activity
 * with extras and finishes the current one.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.MasirOtarjome;
import ir.drararia.SmartQuranStudent.Matn;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Reciter;
import ir.drararia.SmartQuranStudent.Sure;
import ir.drararia.SmartQuranStudent.Utills;
import ir.drararia.SmartQuranStudent.dbHelper;
import ir.drararia.SmartQuranStudent.downloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PageActivity extends Activity {
    /**
     * Indexed by G.PlayModeID. recursiveplayer tests the chosen name with contains, so index 0
     * plays only the reciter's file and index 1 only the tarjome file. Index 2 matches both
     * "Arabi" and "Farsi", so the reciter plays first and then the tarjome, except in ravankhani.
     */
    final String[] PlayModeNames = {"Arabi", "Farsi", "ArabiFarsi"};
    LinearLayout contentLayout, timerLL;
    ScrollView translateScrolView;
    TextView txtTarjome, txtSureLable, txtReciterName, txtTimer, txtClassTitle;
    TextView txtNotificationText;
    /**
     * LetItPlay must be true for any playback step to go on, and stopAllPlayers clears it.
     * PlayCouninouse decides what happens when the list runs out: true moves to the next page of
     * the soore and keeps playing, false only shows the play button. ControlsAnimation comes from
     * the extras and defaults to true; gotoPage passes false, so page turns skip the entry
     * animation.
     */
    Boolean LetItPlay = false, PlayCouninouse = false, sejde = false, ControlsAnimation = true;

    LinearLayout mainLL, notificationLL;
    LinearLayout classTitleRL;
    ProgressBar prgSongLoadBar;
    /**
     * AyeCntr holds the aye number of the entry being played, and makeAdresses uses it as the
     * resume point when the whole page is rebuilt; LastPlayedSoore is that entry's soore.
     * PageNumber stays -1 without extras. SelectedSure, from the extras, filters only until
     * makeAdresses keeps its first entry and sets it to -1.
     */
    int AyeCntr = 0, LastPlayedSoore = -1, PageNumber = -1, SelectedSure, SelectedAye = -1;
    /**
     * FillMyDataset fills sureNumber and FirstPageOfSure from the lowest soore on the page.
     * onActivityResult checks REQUEST_CAMERA and SELECT_FILE in its photo branch. repeatedTurn
     * counts how many times the current entry has started, and is compared with G.repeat on
     * completion.
     */
    int LastPage = 74, sureNumber = -1, FirstPageOfSure = -1, REQUEST_CAMERA = 10, SELECT_FILE = 11, repeatedTurn = 0;
    /**
     * playMediacntr indexes both allpath and playingList; playAll sets it to -1, so the first
     * recursiveplayer step lands on 0. Pages FreePageStart to FreePageEnd, both inclusive, open
     * without premium: with 1 and 5, page 5 plays and page 6 shows premiumDialog.
     */
    int playMediacntr = 0, FreePageStart = 1, FreePageEnd = 5, helpLLBgCounter = 1;
    /**
     * Request code of the crop step; its result is scaled and shown without starting another crop.
     */
    int CROP_PIC = 12;
    /**
     * llAlsoID is the id given to each row layout that populateLinks creates, and the alpha,
     * highlight and hide scans only touch children with it. animCounter walks visibleButtons
     * during the startup animation. animationDelay is the step in milliseconds and also scales the
     * slide durations. firstAyeOfThisPage, the first aye number on the page, sets the turn parity
     * in hefz.
     */
    int llAlsoID = 1394, animCounter = 0, animationDelay = 200, firstAyeOfThisPage = -1;
    String currentPageOffset;
    Bitmap circularPhoto = null;
    String suraName = "", BesmFileName = "001001.mp3";
    /**
     * m plays the reciter or user file of each entry, m2 the tarjome file, m3 the opening clip
     * from playBesm, and mpSejde the raw clip offered by checkIfHasSojdah. stopAllPlayers stops
     * each of them and onDestroy releases them; m, m2 and m3 are also released whenever they are
     * replaced.
     */
    MediaPlayer m, m2, m3, mpSejde;
    /**
     * isPlaying follows the play/stop icon, because showPlayButton sets both together; the hefz
     * and azmoon branches also set it directly. PlayLoad asks onCreate to start playing at once.
     * LastIsBesm marks that the opening clip played for the current entry, so recursiveplayer does
     * not move past it.
     */
    Boolean isRecording = false, isPlaying = false, PlayLoad, LastIsBesm = false;
    int numberOfHelpPages;
    /**
     * Raw resource ids that the help button plays in order; each mode method sets its own list.
     */
    int[] help_voice_id_collection;
    downloader dow, dow2;
    /**
     * Buttons registered by the mode method. The startup animation reveals them in this order, and
     * the azmoon recording code disables and re-enables them as a group.
     */
    ArrayList<ImageView> visibleButtons;
    MediaPlayer tmpMP;
    MediaRecorder recorder;
    /**
     * Appended to currentPageOffset to name the test recording in the user's audio folder; the
     * play, record and star code all build the same path.
     */
    String AZMOON_HEFZ_AUDIO_FILE_NAME = "AH.3gp";
    /**
     * These handlers are created with the activity on the main thread, so what is posted to them
     * runs there. The poller thread posts progress through progressBarhandler, and
     * showNotification and the timer bar reschedule themselves through notificationHandler and
     * hTimer.
     */
    private Handler progressBarhandler = new Handler();
    private Dialog premiumDialog;
    private Handler notificationHandler = new Handler();
    private Handler hTimer = new Handler();
    ImageView imgReciter, imgStudent, imgPlay, imgRecord, imgRepeat, imgTarjomeMode;
    ImageView imgSetting, imgStar, imgLeftArrow, imgRightArrow, imgHelp, imgClearAyat, imgShowAyat, imgPlayingMode,
            imgTimerLL, imgTarjomeVisibility;
    RelativeLayout reciterRL, studentRL;
    Dialog userEditDialog = null;
    /**
     * makeAdresses adds to playingList and to the list it returns in the same order, so index
     * playMediacntr names the same aye in allpath and in playingList.
     */
    ArrayList<MasirOtarjome> allpath;
    ArrayList<Matn> playingList;
    ArrayList<Matn> matnAyeha;
    ArrayList<Sure> surelist;
    /**
     * One-character tokens that Chasbun joins onto the word before them, so the mark is drawn with
     * its word rather than as a separate view.
     */
    String[] Chasbunakha = {"\u06d6", "\u06d7", "\u06d8", "\u06d9", "\u06da", "\u06db", "\u06dc", "\u06dd",
            "\u06de", "\u06df", "\u06e0", "\u06e1", "\u06e2", "\u06e4", "\u06e5", "\u06e6", "\u06e7", "\u06e8",
            "\u06e9", "\u06ea", "\u06eb", "\u06ec", "\u06ed"};
    /**
     * The timer shown in the top bar. Each playback or recording start replaces it, and
     * finishTimerLL only removes callbacks of the current one.
     */
    TimerRunnable rTimer;

    @Override
    protected void onPause() {
        super.onPause();
        // Only help voices stop on pause; recitation players and an active recorder keep going
        // until they are stopped or onDestroy runs.
        Utills.stopAllHelpVoices();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes sure the per-user folder exists before any recording. The ravankhani and azmoon
        // recordings use this same user<id>_<name>/ folder, and so does playback of the user's own
        // voice.
        Utills.makeFolder(G.SDCARD_PATH + G.userAudioPath + "user" + G.currentUser.id + "_" + G.currentUser.name + "/");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running recorder is stopped and released first, so its file is closed before the page
        // goes away.
        if (recorder != null) stopRecorder();
        stopAllPlayers();
        // The players, the test recording's too, are released with the page.
        for (MediaPlayer player : new MediaPlayer[]{m, m2, m3, mpSejde, tmpMP})
            if (player != null) player.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_activity);
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this page is shown, including during
        // long playback or recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // get the screen metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //تمام تایپفیس های برنامه ، بر اساس فونت پیشفرض ، برای کل اکتیویتی تغییر داده میشوند

        Utills.overrideFonts(this, findViewById(android.R.id.content));

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        mainLL = (LinearLayout) findViewById(R.id.overallLL);
        timerLL = (LinearLayout) findViewById(R.id.timerLL);
        notificationLL = (LinearLayout) findViewById(R.id.notificationLL);
        classTitleRL = (LinearLayout) findViewById(R.id.classTitleLL);

        studentRL = (RelativeLayout) findViewById(R.id.studentRL);
        reciterRL = (RelativeLayout) findViewById(R.id.reciterRL);

        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgRecord = (ImageView) findViewById(R.id.imgRecord);
        imgRepeat = (ImageView) findViewById(R.id.imgRepeat);
        imgStudent = (ImageView) findViewById(R.id.imgStudent);
        imgReciter = (ImageView) findViewById(R.id.imgReciter);
        imgTarjomeMode = (ImageView) findViewById(R.id.imgTarjomeMode);
        imgSetting = (ImageView) findViewById(R.id.imgSetting);
        imgStar = (ImageView) findViewById(R.id.imgStar);
        imgLeftArrow = (ImageView) findViewById(R.id.imgLeftArrow);
        imgRightArrow = (ImageView) findViewById(R.id.imgRightArrow);
        imgHelp = (ImageView) findViewById(R.id.imgHelp);
        imgClearAyat = (ImageView) findViewById(R.id.imgClearAyat);
        imgShowAyat = (ImageView) findViewById(R.id.imgShowAyat);
        imgPlayingMode = (ImageView) findViewById(R.id.imgPlayingMode);
        imgTimerLL = (ImageView) findViewById(R.id.imgTimerLL);
        imgTarjomeVisibility = (ImageView) findViewById(R.id.imgTarjomeVisibility);

        visibleButtons = new ArrayList<>();

        prgSongLoadBar = (ProgressBar) findViewById(R.id.prgSongLoadBar);

        txtClassTitle = (TextView) findViewById(R.id.txtClassTitle);
        txtTarjome = (TextView) findViewById(R.id.txtTarjome);
        txtSureLable = (TextView) findViewById(R.id.txtSureLable);
        txtReciterName = (TextView) findViewById(R.id.txtReciterName);
        txtNotificationText = (TextView) findViewById(R.id.txtNotificationText);
        txtTimer = (TextView) findViewById(R.id.txtTimer);
        translateScrolView = (ScrollView) findViewById(R.id.translateScrolView);


        G.loadPrefrences(this);

        playingList = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        // Without extras PageNumber stays -1, so FillMyDataset finds no rows for the page.
        if (extras != null) {
            PageNumber = extras.getInt("Page");
            SelectedSure = extras.getInt("Sure");
            SelectedAye = extras.getInt("Aye");
            PlayLoad = extras.getBoolean("PlayLoad");
            ControlsAnimation = extras.getBoolean("ControlsAnimation", true);
        }

        // The opened place is stored as last read, in G and in per-user keys ending in the user
        // id, before anything is drawn. findandcolortextView keeps these values current as ayes
        // are highlighted.
        G.LastReadPage = PageNumber;
        G.LastReadSure = SelectedSure;
        G.LastReadAye = SelectedAye;

        SharedPreferences.Editor e = G.preferences.edit();
        e.putInt("LastReadPage" + G.currentUser.id, G.LastReadPage);
        e.putInt("LastReadAye" + G.currentUser.id, G.LastReadAye);
        e.putInt("LastReadSure" + G.currentUser.id, G.LastReadSure);
        e.commit();

        // FillMyDataset must run first, because it fills matnAyeha, surelist, sureNumber,
        // FirstPageOfSure and suraName, which populateLinks, the offset below and the labels all
        // read.
        FillMyDataset();
        populateLinks();

        imgReciter.setImageBitmap(G.CurrentReciter.bitmapImage);
        reciterRL.setOnClickListener(reciterRLOnClickListener());
        txtReciterName.setTypeface(G.ANegaar);
        txtReciterName.setText(G.CurrentReciter.Name);

        // Identifies the lesson: the padded soore number followed by the padded 1-based page index
        // within the soore. For a soore starting on page 3, page 5 gives 5 - 3 + 1 = 3. It keys
        // the star preference and names the test recording.
        currentPageOffset = Utills.zerroPad3(sureNumber) + Utills.zerroPad3(PageNumber - FirstPageOfSure + 1);

        // Exactly one mode method runs; it fills visibleButtons and help_voice_id_collection and
        // sets which buttons show. Any non-null value other than the first three is handled as the
        // azmoon mode.
        if (G.MODE == null) {
            finish();
        } else if (G.MODE.equals(G.ROOKHANI)) {
            rookhaniMode();
        } else if (G.MODE.equals(G.RAVANKHANI)) {
            ravankhaniMode();
        } else if (G.MODE.equals(G.HEFZ)) {
            hefzMode();
        } else {
            azmoonHefzMode();
        }

        // Runs after the mode method; in ravankhani and hefz it overrides the reciter choice, play
        // mode and repeat count for this page.
        setGParametersBasedOnMode();
        // make all visibles invisible for animation start up
        // these line should be located before option for permanent visible buttons
        if (ControlsAnimation) {
            for (ImageView btn : visibleButtons) {
                btn.setVisibility(View.GONE);
            }
        }

        imgRepeat.setOnClickListener(imgRepeatOnClickListener());


        // The student picture is the image of the Reciter record loaded with G.userVoiceID.
        imgStudent.setImageBitmap(Reciter.Load(G.userVoiceID).bitmapImage);
        imgStudent.setOnClickListener(imgStdOnClickListener());

        prgSongLoadBar.setVisibility(View.GONE);

        // Starts the progress poller, which runs on its own thread until the activity is
        // destroyed.
        new Thread(prgSongLoadBarRunnable()).start();


        // The tarjome panel starts hidden whatever G.ShowTarjome says; loadTarjome shows it once a
        // rookhani entry plays.
        translateScrolView.setVisibility(View.GONE);

        imgTarjomeVisibility.setImageResource(G.ShowTarjome ? R.drawable.class_btn_tarjome_on : R.drawable.class_btn_tarjome_off);


        // Built once and shown by the premium-gated actions on this page.
        premiumDialog = initializePremiumDialog();

        imgShowAyat.setOnClickListener(imgShowAyatOnClickListener());

        imgClearAyat.setOnClickListener(imgClearAyatOnClickListener());

        imgTarjomeMode.setOnClickListener(imgTarjomeModeOnClickListener());

        imgPlayingMode.setOnClickListener(imgPlayingModeOnClickListener());

        imgSetting.setOnClickListener(imgSettingOnClickListener());

        txtTarjome.setTypeface(G.fontDefault);
        txtTarjome.setTextSize(G.fontSizeTarjome + G.FontOffset);

        //setting of star image

        if (G.preferences.getBoolean(G.MODE + G.currentUser.id + currentPageOffset, false)) {
            if (G.MODE.equals(G.RAVANKHANI))
                imgStar.setImageResource(R.drawable.class_btn_star_yellow);
            else if (G.MODE.equals(G.AZMOON_HEFZ)) {
                imgStar.setImageResource(R.drawable.class_btn_gem_purple);
            }

        } else {

            if (G.MODE.equals(G.RAVANKHANI))
                imgStar.setImageResource(R.drawable.class_btn_star_white);
            else if (G.MODE.equals(G.AZMOON_HEFZ)) {
                imgStar.setImageResource(R.drawable.class_btn_gem_white);
            }


        }

        imgStar.setOnClickListener(imgStarOnClickListener());

        String singlePageLabel = "";
        txtSureLable.setTypeface(G.ANegaar);
        txtSureLable.setTextSize(18);
        // Finds this page's soore by its first page. A soore whose first and last pages are the
        // same gets the plain label, without a lesson word.
        for (Sure i : surelist) {
            if (i.firstPage == FirstPageOfSure) {
                if (i.firstPage == i.lastPage) {
                    singlePageLabel = getResources().getString(R.string.سوره_ی) + " " + suraName;
                }
                break;
            }
        }
        String label = "";
        // singlePageLabel stays empty unless the soore fits on one page; a longer soore's label
        // names the lesson, with the word from farsiOfAdad at the 0-based offset
        // PageNumber - FirstPageOfSure.
        if (singlePageLabel == "") {
            label = getResources().getString(R.string.سوره_ی) + " " + suraName + " (" + getResources().getString(R.string.درس) + " "
                    + getResources().getStringArray(R.array.farsiOfAdad)[PageNumber - FirstPageOfSure] + ")";
        } else {
            label = singlePageLabel;
        }
        txtSureLable.setText(label);

        imgLeftArrow.setOnClickListener(imgBadiOnClickListener());

        imgRightArrow.setOnClickListener(imgGhabliOnClickListener());
        timerLL.setVisibility(View.INVISIBLE);
        notificationLL.setVisibility(View.INVISIBLE);
        // Created before any showNotification call can post it; when the delay ends it hides the
        // notification bar.
        notificationRunnable = new Runnable() {
            public void run() {
                PageActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        notificationLL.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        imgHelp.setOnClickListener(imgHelpOnClickListener());


        // Help plays by itself only when the per-user "playHelp" preference is on (default true)
        // and the page was opened with extras that lack doNotPlayHelp. gotoPage and the return
        // from the reciter screen set that flag, so turning pages stays quiet.
        if (G.preferences.getBoolean("playHelp" + G.currentUser.id, true) && extras != null && !extras.getBoolean("doNotPlayHelp", false))
            imgHelp.performClick();

        imgTarjomeVisibility.setOnClickListener(imgTarjomeVisibilityOnClickListener());


        imgRecord.setOnClickListener(imgRecordOnClickListener());

        imgPlay.setOnClickListener(imgPlayOnClickListener());

        classTitleRL.setOnClickListener(classTitleLLOnClickListener());

        // The right arrow goes to the previous page and the left arrow to the next. The right one
        // hides on the soore's first page, the left one on its last, and both hide on a one-page
        // soore, so the arrows never leave the soore.
        for (Sure i : surelist) {
            if (i.firstPage == FirstPageOfSure) {
                if (i.firstPage == i.lastPage) {
                    imgRightArrow.setVisibility(View.INVISIBLE);
                    imgLeftArrow.setVisibility(View.INVISIBLE);
                } else {
                    if (PageNumber == i.firstPage)
                        imgRightArrow.setVisibility(View.INVISIBLE);
                    if (PageNumber == i.lastPage)
                        imgLeftArrow.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }

        // Gives the arrows, the two pictures and the mode buttons the same press animation.
        Utills.setImageClickAnimation(this, imgLeftArrow, imgRightArrow, imgReciter, imgStudent);
        Utills.setImageClickAnimation(this, visibleButtons.toArray(new View[visibleButtons.size()]));


        // Hides the bars and arrows, remembering which arrows were visible, then hands over to
        // animationStartup on the UI thread so only those arrows slide back in.
        new Thread(new Runnable() {
            boolean leftArrVis = false, rightArrVis = false;

            @Override
            public void run() {
                if (ControlsAnimation) {
                    classTitleRL.setVisibility(View.GONE);
                    reciterRL.setVisibility(View.GONE);
                    studentRL.setVisibility(View.GONE);
                    if (imgLeftArrow.getVisibility() == View.VISIBLE) {
                        leftArrVis = true;
                        imgLeftArrow.setVisibility(View.GONE);
                    }
                    if (imgRightArrow.getVisibility() == View.VISIBLE) {
                        rightArrVis = true;
                        imgRightArrow.setVisibility(View.GONE);
                    }
                }
                PageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animationStartup(leftArrVis, rightArrVis);
                    }
                });
            }
        }).start();

        // Set when gotoPage is called with Play true at the end of continuous playback, so the
        // next page starts by itself. With AyeCntr still 0 and SelectedSure -1 from those extras,
        // makeAdresses takes the whole page.
        if (PlayLoad) {
            // The premium gate used throughout: with the range 1 to 5, a non-premium user plays
            // page 3 but gets premiumDialog on page 6.
            if (G.mIsPremium || (PageNumber >= FreePageStart && PageNumber <= FreePageEnd)) {
                LetItPlay = true;
                allpath = makeAdresses(matnAyeha, -1);
                PlayCouninouse = true;
                playAll();
            } else {
                premiumDialog.show();
            }
        }
        /******** initialize the width and height of title class with back button *************/

        int PAGE_BUTTON_SIZE = (int) (this.getResources().getDimension(R.dimen.page_button) / this.getResources().getDisplayMetrics().density);
        // PAGE_BUTTON_SIZE is the page_button dimension converted back to dp. Each bar keeps its
        // bitmap's aspect ratio at that height: a 300 × 100 bitmap with a size of 50 gives a ratio
        // of 0.5 and a width of 150 dp, and applyDimension turns both values into pixels for the
        // layout params.
        BitmapDrawable drClassTR = (BitmapDrawable) getResources().getDrawable(R.drawable.class_title_and_back);
        int widthImg = drClassTR.getBitmap().getWidth();
        float resizeRatio = PAGE_BUTTON_SIZE / (float) drClassTR.getBitmap().getHeight();
        int titleWidth = (int) (widthImg * resizeRatio);

        classTitleRL.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                titleWidth, getResources().getDisplayMetrics());
        classTitleRL.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                PAGE_BUTTON_SIZE, getResources().getDisplayMetrics());


        BitmapDrawable drReciter = (BitmapDrawable) getResources().getDrawable(R.drawable.class_reciter);
        resizeRatio = PAGE_BUTTON_SIZE / (float) drReciter.getBitmap().getHeight();
        int reciterWidth = (int) (drReciter.getBitmap().getWidth() * resizeRatio);
        reciterRL.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                reciterWidth, getResources().getDisplayMetrics());
        reciterRL.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                PAGE_BUTTON_SIZE, getResources().getDisplayMetrics());


        BitmapDrawable drUser = (BitmapDrawable) getResources().getDrawable(R.drawable.class_user);
        resizeRatio = PAGE_BUTTON_SIZE / (float) drUser.getBitmap().getHeight();
        int userWidth = (int) (drUser.getBitmap().getWidth() * resizeRatio);
        studentRL.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                userWidth, getResources().getDisplayMetrics());
        studentRL.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                PAGE_BUTTON_SIZE, getResources().getDisplayMetrics());


    }


    /**
     * Reveals the controls after onCreate. The visibleButtons pop in one per animationDelay, the
     * student bar slides in from the left, the reciter bar from above and the title bar from the
     * right, and each arrow rides with the student or title slide. The end of the student slide
     * calls reciterAndStudentTurn; without the animation it is called at once.
     */
    public void animationStartup(boolean leftArrowWasVisible, boolean rightArrowWasVisible) {
        if (ControlsAnimation) {
            animCounter = 0;
            final Handler hAnim = new Handler();
            hAnim.postDelayed(new Runnable() {
                public void run() {
                    // Each tick shows one button and schedules the next. With six buttons and a
                    // 200 ms step they appear at 200, 400 and so on up to 1200 ms, and the tick at
                    // 1400 ms finds the list done and stops.
                    if (animCounter < visibleButtons.size()) {
                        PageActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                final ImageView imageTOAnim = visibleButtons.get(animCounter);
                                Animation pup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                                // Fill-before holds the button at the animation's first frame
                                // until it starts, so it does not appear in its final place early.
                                pup.setFillEnabled(true);
                                pup.setFillBefore(true);
                                imageTOAnim.setAnimation(pup);
                                imageTOAnim.getAnimation().start();
                                imageTOAnim.setVisibility(View.VISIBLE);
                                animCounter++;
                            }
                        });
                        hAnim.postDelayed(this, animationDelay);
                    } else {
                        hAnim.removeCallbacks(this);
                    }
                }
            }, animationDelay);

            TranslateAnimation studentAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            studentAnimation.setFillEnabled(true);
            studentAnimation.setFillBefore(true);
            // The student slide lasts 9 steps (1800 ms at 200 ms) and the reciter and title slides
            // 8 steps (1600 ms), so reciterAndStudentTurn runs after the other bars have arrived.
            studentAnimation.setDuration(animationDelay * 9);
            studentRL.startAnimation(studentAnimation);
            studentRL.setVisibility(View.VISIBLE);
            if (leftArrowWasVisible) {
                imgLeftArrow.startAnimation(studentAnimation);
                imgLeftArrow.setVisibility(View.VISIBLE);
            }
            studentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    reciterAndStudentTurn();
                }
            });

            TranslateAnimation reciterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            reciterAnimation.setFillEnabled(true);
            reciterAnimation.setFillBefore(true);
            reciterAnimation.setDuration(animationDelay * 8);
            reciterRL.startAnimation(reciterAnimation);

            // The reciter bar is animated but stays hidden in the azmoon mode, matching
            // azmoonHefzMode, which hides it.
            if (!G.MODE.equals(G.AZMOON_HEFZ)) {
                reciterRL.setVisibility(View.VISIBLE);
            }

            TranslateAnimation classTitleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            classTitleAnimation.setFillEnabled(true);
            classTitleAnimation.setFillBefore(true);
            classTitleAnimation.setDuration(animationDelay * 8);
            classTitleRL.startAnimation(classTitleAnimation);
            classTitleRL.setVisibility(View.VISIBLE);
            if (rightArrowWasVisible) {
                imgRightArrow.startAnimation(classTitleAnimation);
                imgRightArrow.setVisibility(View.VISIBLE);
            }
        } else {
            reciterAndStudentTurn();
        }
    }

    /**
     * Builds the reusable premium dialog on a transparent window with purchase, demo and close
     * buttons. Showing it plays help voice d32 when the per-user "playVoice" preference is on, and
     * any dismissal stops help voices.
     */
    public Dialog initializePremiumDialog() {
        {
            Dialog d = new Dialog(PageActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.setContentView(R.layout.premium_dialog);
            LinearLayout premiumDialogLL = (LinearLayout) d.findViewById(R.id.premium_dialog_layout);
            Utills.overrideFonts(G.context, premiumDialogLL);

            Button btnGoPurchace = (Button) d.findViewById(R.id.btnGoPurchace);
            btnGoPurchace.setOnClickListener(btnGoPurchaceOnClickListener());
            ((Button) d.findViewById(R.id.btnDemo)).setOnClickListener(btnDemoOnClickListener());

            ((Button) d.findViewById(R.id.btnClose)).setOnClickListener(btnCloseOnClickListener());
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utills.stopAllHelpVoices();
                }
            });
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                        Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.d32});
                }
            });
            return d;
        }
    }

    /**
     * The title bar also acts as a back button.
     */
    public View.OnClickListener classTitleLLOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
    }

    /**
     * Polls the shared download counters every 50 ms, until the page is destroyed, and posts the
     * percentage to the UI thread; 300 of 1200 bytes gives 25. A 0 is never written, so the bar
     * keeps its last value until a download reports progress.
     */
    public Runnable prgSongLoadBarRunnable() {
        return new Runnable() {
            public void run() {
                while (!isDestroyed()) {

                    progressBarhandler.post(new Runnable() {
                        public void run() {
                            int percent = (int) (G.downloadCompletedSize * 100.0 / G.downloadTotalSize);
                            if (percent != 0)
                                prgSongLoadBar.setProgress(percent);
                        }
                    });
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Utills.ShowDialog(new Dialog(PageActivity.this), getString(R.string.عدم_امکان_دانلود_فایل));
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * In ravankhani, when the student follows the reciter, the reciter is the one saved under
     * "RecitationID" + user id + mode (101 if unset); otherwise it is the user's own voice.
     * Ravankhani and hefz always use index 0 of PlayModeNames with no repeats, and the other modes
     * keep the user's choices. This runs on create, after each result and on each ravankhani word
     * tap.
     */
    public void setGParametersBasedOnMode() {
        if (G.MODE == null) {
            finish();
        } else {
            if (G.MODE.equals(G.RAVANKHANI)) {
                if (G.StudentAfterReciterInRavankhaniMode)
                    G.CurrentReciter = Reciter.Load(G.preferences.getInt("RecitationID" + G.currentUser.id + G.MODE, 101));
                else
                    G.CurrentReciter = Reciter.Load(G.userVoiceID);
                G.PlayModeID = 0;
                G.repeat = 1;
            } else if (G.MODE.equals(G.HEFZ)) {
                G.PlayModeID = 0;
                G.repeat = 1;
            }

        }
    }

    /**
     * The azmoon page only lets the user record and replay one test recording. Play and the text
     * are enabled only when that file exists, so before the first test most of the text is hidden.
     */
    public void azmoonHefzMode() {
        help_voice_id_collection = new int[]{R.raw.d18};
        visibleButtons.add(imgPlay);
        visibleButtons.add(imgRecord);
        visibleButtons.add(imgHelp);
        visibleButtons.add(imgSetting);
        visibleButtons.add(imgStar);
        // The arguments follow the order of setVisibilityOfButtonsBasedOnMode: reciter, student,
        // repeat, play, help, play mode, setting, record, star, playing mode, clear, show, tarjome
        // visibility, then the title.
        setVisibilityOfButtonsBasedOnMode(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE,
                View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE,
                View.GONE, View.GONE, View.GONE, getResources().getString(R.string.آزمون_حفظ));
        if (new File(G.SDCARD_PATH + G.userAudioPath + "user" + G.currentUser.id + "_" +
                G.currentUser.name + "/" + currentPageOffset + AZMOON_HEFZ_AUDIO_FILE_NAME).exists()) {
            imgPlay.setEnabled(true);
            imgPlay.setAlpha(1f);
            setAlphaOfAllTextViews(1, true);
        } else {
            imgPlay.setEnabled(false);
            imgPlay.setAlpha(0.5f);
            setAlphaOfAllTextViews(0, true);
        }
        reciterRL.setVisibility(View.GONE);
    }

    /**
     * Hefz starts with the words hidden. setAlphaOfAllTextViews(0) leaves visible the views
     * containing "(" (with fonts 1 to 4, the aye numbers) and the row ending in the four fixed
     * words.
     */
    public void hefzMode() {
        help_voice_id_collection = new int[]{R.raw.d17};
        visibleButtons.add(imgPlay);
        visibleButtons.add(imgHelp);
        visibleButtons.add(imgSetting);
        visibleButtons.add(imgPlayingMode);
        visibleButtons.add(imgClearAyat);
        visibleButtons.add(imgShowAyat);
        setVisibilityOfButtonsBasedOnMode(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE,
                View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE,
                View.VISIBLE, View.VISIBLE, View.GONE, getResources().getString(R.string.حفظ));
        // The icon reflects G.OddByReciter, which decides whether odd or even ayes are heard from
        // the reciter.
        imgPlayingMode.setImageResource(G.OddByReciter ? R.drawable.class_btn_even : R.drawable.class_btn_odd);
        setAlphaOfAllTextViews(0);
    }

    /**
     * In ravankhani the reciter bar shows only when the student answers after the reciter;
     * otherwise only the user's own recordings play.
     */
    public void ravankhaniMode() {
        help_voice_id_collection = new int[]{R.raw.d14, R.raw.d15, R.raw.d16};
        visibleButtons.add(imgPlay);
        visibleButtons.add(imgHelp);
        visibleButtons.add(imgSetting);
        visibleButtons.add(imgStar);
        visibleButtons.add(imgPlayingMode);
        setVisibilityOfButtonsBasedOnMode(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE,
                View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE,
                View.GONE, View.GONE, View.GONE, getResources().getString(R.string.روانخوانی));
        if (G.StudentAfterReciterInRavankhaniMode) {
            reciterRL.setVisibility(View.VISIBLE);
            imgPlayingMode.setImageResource(R.drawable.class_btn_play_mode);
        } else {
            reciterRL.setVisibility(View.GONE);
            imgPlayingMode.setImageResource(R.drawable.class_btn_play_mode_student);
        }
    }

    /**
     * Button images are looked up by name: PlayModeID 2 loads class_btn_2 and repeat 3 loads
     * class_btn_repeat_3, so a drawable must exist for every value the toggles can reach.
     */
    public void rookhaniMode() {
        help_voice_id_collection = new int[]{R.raw.d11, R.raw.d12, R.raw.d13};
        imgTarjomeMode.setImageResource(getResources().getIdentifier("class_btn_" + G.PlayModeID, "drawable", getPackageName()));
        imgRepeat.setImageResource(getResources().getIdentifier("class_btn_repeat_" + G.repeat, "drawable", getPackageName()));
        numberOfHelpPages = 5;
        visibleButtons.add(imgPlay);
        visibleButtons.add(imgHelp);
        visibleButtons.add(imgSetting);
        visibleButtons.add(imgRepeat);
        visibleButtons.add(imgTarjomeMode);
        visibleButtons.add(imgTarjomeVisibility);
        setVisibilityOfButtonsBasedOnMode(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE,
                View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE,
                View.GONE, View.VISIBLE, getResources().getString(R.string.روخوانی));
    }

    /**
     * Sets the visibility of each mode-dependent button and the title text; the callers set the
     * reciter and student bars themselves.
     */
    public void setVisibilityOfButtonsBasedOnMode(int reciter, int student, int repeat, int play, int help,
                                                  int playMode, int setting, int record, int star, int playingMode,
                                                  int clearAye, int showAye, int tarjomeVisibility, String MODE) {
        imgReciter.setVisibility(reciter);
        imgStudent.setVisibility(student);
        imgRepeat.setVisibility(repeat);
        imgPlay.setVisibility(play);
        imgHelp.setVisibility(help);
        imgTarjomeMode.setVisibility(playMode);
        imgSetting.setVisibility(setting);
        imgRecord.setVisibility(record);
        imgStar.setVisibility(star);
        imgPlayingMode.setVisibility(playingMode);
        imgClearAyat.setVisibility(clearAye);
        imgShowAyat.setVisibility(showAye);
        imgTarjomeVisibility.setVisibility(tarjomeVisibility);
        txtClassTitle.setText(MODE);
    }

    public OnClickListener imgHelpOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                // Help does not play over a running recitation.
                if (!isPlaying)
                    Utills.playHelpVoice(PageActivity.this, help_voice_id_collection);

            }
        };
    }

    /**
     * Flips and stores the per-user tarjome flag. The panel opens only while some word has the
     * highlight color, meaning an aye is highlighted, and the off branch hides it only in that
     * case.
     */
    public OnClickListener imgTarjomeVisibilityOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                G.ShowTarjome = !G.ShowTarjome;
                SharedPreferences.Editor e = G.preferences.edit();
                e.putBoolean("ShowTarjome" + G.currentUser.id, G.ShowTarjome);
                e.commit();
                if (G.ShowTarjome) {
                    // loadTarjome acts only in rookhani, where it shows the panel; the next lines
                    // then set the final visibility.
                    loadTarjome();
                    showNotification(getResources().getString(R.string.حالت_ترجمه) + "\n" + getResources().getString(R.string.نمایش_ترجمه));
                    imgTarjomeVisibility.setImageResource(R.drawable.class_btn_tarjome_on);
                    if (hasHighLightTextColor())
                        translateScrolView.setVisibility(View.VISIBLE);
                    else
                        translateScrolView.setVisibility(View.GONE);

                } else {
                    showNotification(getResources().getString(R.string.حالت_ترجمه) + "\n" + getResources().getString(R.string.عدم_نمایش_ترجمه));
                    imgTarjomeVisibility.setImageResource(R.drawable.class_btn_tarjome_off);
                    if (hasHighLightTextColor())
                        translateScrolView.setVisibility(View.GONE);
                }
            }
        };
    }

    public OnClickListener imgPlayOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                if (G.mIsPremium || (PageNumber >= FreePageStart && PageNumber <= FreePageEnd)) {
                    if (G.MODE.equals(G.ROOKHANI)) {
                        // Rookhani toggles between play and stop. Starting rebuilds the list from
                        // AyeCntr, which stop leaves in place: stopped during aye 7 of soore 2 on
                        // a page with ayes 5 to 9, play resumes with 7, 8 and 9.
                        if (isPlaying) {
                            stopAllPlayers();
                            findandresetAlltextView();
                            finishTimerLL();
                        } else {
                            findandresetAlltextView();
                            LetItPlay = true;
                            isPlaying = true;
                            allpath = makeAdresses(matnAyeha, -1);
                            PlayCouninouse = true;
                            playAll();
                        }
                    } else if (G.MODE.equals(G.RAVANKHANI)) {
                        // Ravankhani has four cases. A tap during a recording stops it and
                        // recolors the recorded ayes. A tap during playback leaves the current aye
                        // in the recorded color and stops everything. While the tag says not every
                        // aye is recorded, a dialog explains why. Otherwise the whole page plays.
                        if (isRecording) {
                            finishTimerLL();
                            stopRecorder();
                            colorRecordedAyasAndSetImageOfImgPlay();

                        } else if (isPlaying) {
                            int ayeNumber = allpath.get(playMediacntr).AyeNumbe;
                            int soorenumber = allpath.get(playMediacntr).SooreNumber;
                            findandcolortextView(ayeNumber, soorenumber, G.RecordedTextColor);
                            stopAllPlayers();
                            notificationLL.setVisibility(View.INVISIBLE);
                            finishTimerLL();

                        } else if (imgPlay.getTag() == "DEACTIVE") {
                            Utills.ShowDialog(new Dialog(PageActivity.this), getResources().getString(R.string.ضبط_کامل_برای_فعالسازی_دکمه));
                        } else {

                            stopAllPlayers();
                            LetItPlay = true;
                            allpath = makeAdresses(matnAyeha, -1);
                            PlayCouninouse = true;
                            playAll();
                        }
                    } else if (G.MODE.equals(G.HEFZ)) {
                        // Hefz stop resets the colors and the turn highlight. Start hides the
                        // words and sets AyeCntr to 0, so makeAdresses takes the page from its
                        // first aye.
                        if (isPlaying) {
                            stopAllPlayers();
                            findandresetAlltextView();
                            reciterAndStudentTurn();
                            finishTimerLL();
                        } else {
                            findandresetAlltextView();
                            setAlphaOfAllTextViews(0);
                            AyeCntr = 0;
                            LetItPlay = true;
                            isPlaying = true;
                            allpath = makeAdresses(matnAyeha, -1);
                            PlayCouninouse = true;
                            playAll();
                        }
                    } else if (G.MODE.equals(G.AZMOON_HEFZ)) {
                        // Azmoon plays back the test recording in tmpMP and blocks recording while
                        // it plays; stop or completion restores the record button.
                        if (isPlaying) {
                            if (tmpMP != null && tmpMP.isPlaying())
                                tmpMP.stop();
                            isPlaying = false;
                            imgPlay.setImageResource(R.drawable.class_btn_play);
                            imgRecord.setEnabled(true);
                            imgRecord.setAlpha(1f);
                            finishTimerLL();
                        } else {

                            imgPlay.setImageResource(R.drawable.class_btn_stop);
                            imgRecord.setEnabled(false);
                            imgRecord.setAlpha(0.5f);
                            // The player is set up on a worker thread. The old tmpMP is stopped
                            // and released first, errors become toasts through
                            // showToastOnUiThread, and playback and the countdown timer begin in
                            // the prepared listener.
                            new Thread(new Runnable() {
                                public void run() {
                                    if (tmpMP != null) {
                                        if (tmpMP.isPlaying())
                                            tmpMP.stop();

                                        tmpMP.release();
                                    }
                                    tmpMP = new MediaPlayer();
                                    tmpMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    try {
                                        tmpMP.setDataSource(G.SDCARD_PATH + G.userAudioPath + "user" + G.currentUser.id + "_" + G.currentUser.name + "/" + currentPageOffset + AZMOON_HEFZ_AUDIO_FILE_NAME);
                                    } catch (IllegalArgumentException e) {
                                        showToastOnUiThread(e.getMessage());
                                    } catch (SecurityException e) {
                                        showToastOnUiThread(e.getMessage());
                                    } catch (IllegalStateException e) {
                                        showToastOnUiThread(e.getMessage());
                                    } catch (IOException e) {
                                        showToastOnUiThread(e.getMessage());
                                    }
                                    try {
                                        tmpMP.prepare();
                                    } catch (IllegalStateException e) {
                                        showToastOnUiThread(e.getMessage());
                                    } catch (IOException e) {
                                        showToastOnUiThread(e.getMessage());
                                    }
                                    tmpMP.setOnPreparedListener(new OnPreparedListener() {

                                        @Override
                                        public void onPrepared(MediaPlayer mp) {

                                            rTimer = new TimerRunnable(tmpMP);
                                            initializeAndRunTimerLL(R.drawable.play);

                                            tmpMP.setVolume(1, 1);
                                            tmpMP.start();
                                        }
                                    });
                                    tmpMP.setOnCompletionListener(new OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            finishTimerLL();
                                            imgPlay.setImageResource(R.drawable.class_btn_play);
                                            imgRecord.setEnabled(true);
                                            imgRecord.setAlpha(1f);
                                            isPlaying = false;
                                        }
                                    });
                                }
                            }).start();
                            // Set right away on the UI thread, so a second tap takes the stop
                            // branch even before the worker has started playback.
                            isPlaying = true;
                        }
                    }
                } else {
                    premiumDialog.show();
                }
            }
        };
    }

    /**
     * The test recording is prepared on a worker thread, which has no looper to show a toast.
     */
    void showToastOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(PageActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records the azmoon test; a second tap stops it and restores the buttons and the text. When a
     * recording already exists the user must confirm first, with help voice d42, because recording
     * again deletes it.
     */
    public OnClickListener imgRecordOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                if (G.mIsPremium || (PageNumber >= FreePageStart && PageNumber <= FreePageEnd)) {
                    if (isRecording) {
                        imgRecord.setImageResource(R.drawable.class_btn_record);
                        finishTimerLL();
                        stopRecorder();
                        for (ImageView i : visibleButtons) {
                            i.setAlpha(1f);
                            i.setEnabled(true);
                        }
                        imgPlay.setImageResource(R.drawable.class_btn_play);
                        setAlphaOfAllTextViews(1, true);
                    } else {
                        Utills.stopAllHelpVoices();
                        if (new File(G.SDCARD_PATH + G.userAudioPath + "user" + G.currentUser.id + "_" + G.currentUser.name + "/"
                                + currentPageOffset + AZMOON_HEFZ_AUDIO_FILE_NAME).exists()) {
                            final Dialog d = new Dialog(PageActivity.this);
                            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Utills.stopAllHelpVoices();
                                }
                            });
                            d.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                        Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.d42});
                                }
                            });
                            Utills.ShowDialog(d, getResources().getString(R.string.حذف_قبلی_درصورت_ضبط_مجدد),
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            d.dismiss();
                                            startRecording();
                                        }
                                    }, getResources().getString(R.string.بله), 1,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            d.dismiss();
                                        }
                                    }, getResources().getString(R.string.خیر), 1);
                        } else startRecording();
                    }
                } else premiumDialog.show();
            }

            // While recording, the other buttons are dimmed and disabled and the text is hidden.
            // The record button itself stays disabled until the timer enables it after 5 seconds,
            // the shortest test that can be stopped.
            public void startRecording() {
                for (ImageView i : visibleButtons) {
                    if (i != imgRecord) {
                        i.setAlpha(0.5f);
                        i.setEnabled(false);
                    }
                }
                imgRecord.setImageResource(R.drawable.class_btn_stop);
                setAlphaOfAllTextViews(0, true);
                imgRecord.setAlpha(0.5f);
                imgRecord.setEnabled(false);

                imgPlay.setEnabled(false);
                imgPlay.setAlpha(0.5f);
                isRecording = true;

                // initRecorder deletes the old file at this path before recording into it.
                initRecorder(G.SDCARD_PATH + G.userAudioPath + "user" + G.currentUser.id + "_" + G.currentUser.name
                        + "/" + currentPageOffset + AZMOON_HEFZ_AUDIO_FILE_NAME);
                try {
                    recorder.start();
                } catch (IllegalStateException e) {
                    recorder.release();
                    recorder = null;
                    Toast.makeText(PageActivity.this, getResources().getString(R.string.مشکل_ضبط_صدا), Toast.LENGTH_LONG).show();
                    imgRecord.performClick();
                    // The stop branch has run, so no recording timer starts.
                    return;
                }

                // Counts up from now and enables imgRecord once 5 whole seconds have passed.
                rTimer = new TimerRunnable(System.currentTimeMillis(), 5, imgRecord);
                initializeAndRunTimerLL(R.drawable.rec);
            }
        };
    }

    /**
     * Previous page; the arrow for it is hidden on the soore's first page.
     */
    public OnClickListener imgGhabliOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                gotoPage(PageNumber - 1, false, -1, -1);
            }
        };
    }

    /**
     * Next page; the arrow for it is hidden on the soore's last page.
     */
    public OnClickListener imgBadiOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                gotoPage(PageNumber + 1, false, -1, -1);
            }
        };
    }

    /**
     * Marks or unmarks this lesson. An existing mark is removed at once. A new mark needs proof:
     * in ravankhani every aye must have a recording (imgPlay tagged ACTIVE), and in azmoon the
     * test recording must exist. Otherwise a dialog with help voice d43 or d44 explains what is
     * missing.
     */
    public OnClickListener imgStarOnClickListener() {
        return new OnClickListener() {
            // Created again on each click and shared with showStarDialog, which commits through
            // spe and dismisses d.
            Editor spe;
            Dialog d;

            public void onClick(View v) {

                spe = G.preferences.edit();
                d = new Dialog(PageActivity.this);
                if (G.preferences.getBoolean(G.MODE + G.currentUser.id + currentPageOffset, false)) {

                    spe.remove(G.MODE + G.currentUser.id + currentPageOffset);
                    spe.commit();
                    if (G.MODE.equals(G.RAVANKHANI))
                        imgStar.setImageResource(R.drawable.class_btn_star_white);
                    else if (G.MODE.equals(G.AZMOON_HEFZ)) {
                        imgStar.setImageResource(R.drawable.class_btn_gem_white);
                    }

                } else {
                    if (G.MODE.equals(G.RAVANKHANI)) {
                        // The tag is set by colorRecordedAyasAndSetImageOfImgPlay, which
                        // populateLinks calls in ravankhani, so it is present here.
                        if (imgPlay.getTag().equals("ACTIVE")) {
                            showStarDialog();
                        } else {
                            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Utills.stopAllHelpVoices();
                                }
                            });
                            d.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                        Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.d43});
                                }
                            });
                            Utills.ShowDialog(d, getResources().getString(R.string.ضبط_کامل_برای_فعالسازی_دکمه));
                        }
                    } else if (G.MODE.equals(G.AZMOON_HEFZ)) {
                        if (new File(G.SDCARD_PATH + G.userAudioPath + "user" + G.currentUser.id + "_" + G.currentUser.name +
                                "/" + currentPageOffset + AZMOON_HEFZ_AUDIO_FILE_NAME).exists())
                            showStarDialog();
                        else {
                            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Utills.stopAllHelpVoices();
                                }
                            });
                            d.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                        Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.d44});
                                }
                            });
                            Utills.ShowDialog(d, getResources().getString(R.string.ضبط_صدا_برای_فعالسازی_ستاره));
                        }
                    }

                }

            }

            // On yes, the mark is stored, the star or gem image is set, and tashvigh_ravankhani or
            // tashvigh_azmoon_hefz plays if voices are on. Then, unless this is the soore's last
            // page, a second dialog offers the next lesson: for a soore on pages 3 to 7, page 5
            // gets the offer and page 7 does not.
            public void showStarDialog() {
                Utills.ShowDialog(d, getResources().getString(R.string.کاملا_یاد_گرفته_ای), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                spe.putBoolean(G.MODE + G.currentUser.id + currentPageOffset, true);
                                spe.commit();
                                if (G.MODE.equals(G.RAVANKHANI)) {
                                    imgStar.setImageResource(R.drawable.class_btn_star_yellow);
                                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                        Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.tashvigh_ravankhani});
                                } else if (G.MODE.equals(G.AZMOON_HEFZ)) {
                                    imgStar.setImageResource(R.drawable.class_btn_gem_purple);
                                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                        Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.tashvigh_azmoon_hefz});
                                }
                                d.dismiss();
                                for (Sure i : surelist) {
                                    if (i.firstPage == FirstPageOfSure) {
                                        if (PageNumber < i.lastPage) {
                                            final Dialog d2 = new Dialog(PageActivity.this);

                                            d2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    Utills.stopAllHelpVoices();
                                                }
                                            });
                                            d2.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialog) {
                                                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                                        Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.d45});
                                                }
                                            });
                                            Utills.ShowDialog(d2, getResources().getString(R.string.رفتن_به_درس_بعدی),
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            gotoPage(PageNumber + 1, false, -1, -1);
                                                        }
                                                    }, getResources().getString(R.string.بله), 1,
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            d2.dismiss();
                                                        }
                                                    }, getResources().getString(R.string.خیر), 1);
                                        }
                                        break;
                                    }
                                }
                            }
                        }, getResources().getString(R.string.بله), 1,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                            }
                        }, getResources().getString(R.string.خیر), 1);
            }
        };
    }

    /**
     * Before settings open, hefz playback and any recording are stopped. Request code 1 makes
     * onActivityResult rebuild the page with the new values.
     */
    public OnClickListener imgSettingOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                if (G.MODE.equals(G.HEFZ)) {
                    if (isPlaying) {
                        stopAllPlayers();
                        findandresetAlltextView();
                        reciterAndStudentTurn();
                        finishTimerLL();
                    }
                }
                if (isRecording) {
                    finishTimerLL();
                    stopRecorder();
                    // Recolors, so the aye just recorded shows as recorded and the ACTIVE or
                    // DEACTIVE tag is current.
                    colorRecordedAyasAndSetImageOfImgPlay();
                }

                Intent i = new Intent(PageActivity.this, SettingActivity.class);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        };
    }

    /**
     * The same button means different things. In ravankhani it toggles whether the user's
     * recording follows the reciter; in hefz it toggles whether odd ayes go to the reciter. Each
     * choice is saved per user and announced.
     */
    public OnClickListener imgPlayingModeOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                Editor e = G.preferences.edit();
                if (G.MODE.equals(G.RAVANKHANI)) {
                    G.StudentAfterReciterInRavankhaniMode = !G.StudentAfterReciterInRavankhaniMode;
                    e.putBoolean("StudentAfterReciter" + G.currentUser.id, G.StudentAfterReciterInRavankhaniMode);
                    e.commit();
                    if (G.StudentAfterReciterInRavankhaniMode) {
                        showNotification(getResources().getString(R.string.حالت_پخش_صدا) + "\n" + getResources().getString(R.string.خودت_و_قاری));
                        // Showing slides the reciter bar down from five of its own heights above
                        // over 2 steps; hiding slides it up over 8 steps and sets GONE right after
                        // the animation starts.
                        Animation RtoLAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -5, Animation.RELATIVE_TO_SELF, 0);
                        RtoLAnim.setDuration(animationDelay * 2);
                        RtoLAnim.setFillEnabled(true);
                        RtoLAnim.setFillAfter(true);
                        reciterRL.setVisibility(View.VISIBLE);
                        reciterRL.startAnimation(RtoLAnim);
                        imgPlayingMode.setImageResource(R.drawable.class_btn_play_mode);
                    } else {
                        showNotification(getResources().getString(R.string.حالت_پخش_صدا) + "\n" + getResources().getString(R.string.فقط_خودت));
                        Animation RtoLAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -5);
                        RtoLAnim.setDuration(animationDelay * 8);
                        RtoLAnim.setFillEnabled(true);
                        RtoLAnim.setFillAfter(true);
                        reciterRL.startAnimation(RtoLAnim);
                        reciterRL.setVisibility(View.GONE);
                        imgPlayingMode.setImageResource(R.drawable.class_btn_play_mode_student);
                    }
                } else if (G.MODE.equals(G.HEFZ)) {
                    // OddByReciter is saved per user, under the key G.loadPrefrences reads.
                    // When nothing is playing, the highlight is redrawn at once.
                    G.OddByReciter = !G.OddByReciter;
                    e.putBoolean("OddByReciter" + G.currentUser.id, G.OddByReciter);
                    e.commit();

                    if (!isPlaying)
                        reciterAndStudentTurn();

                    if (G.OddByReciter) {
                        showNotification(getResources().getString(R.string.حالت_پخش_صدا) + "\n" + getResources().getString(R.string.قاری_فرد));
                        imgPlayingMode.setImageResource(R.drawable.class_btn_even);
                    } else {
                        showNotification(getResources().getString(R.string.حالت_پخش_صدا) + "\n" + getResources().getString(R.string.قاری_زوج));
                        imgPlayingMode.setImageResource(R.drawable.class_btn_odd);
                    }

                }
            }
        };
    }

    /**
     * Cycles the play mode read from preferences: with three PlayModeTitles the values go 0, 1, 2,
     * 0. The icon is found by name as class_btn_<id>.
     */
    public OnClickListener imgTarjomeModeOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                Editor e = G.preferences.edit();
                int PlayModeID = G.preferences.getInt("PlayModeID" + G.currentUser.id, 0);
                PlayModeID++;
                PlayModeID = (PlayModeID < getResources().getStringArray(R.array.PlayModeTitles).length) ? PlayModeID : 0;
                e.putInt("PlayModeID" + G.currentUser.id, PlayModeID);
                e.commit();
                G.PlayModeID = PlayModeID;
                showNotification(getResources().getString(R.string.نحوه_پخش_صوت) + "\n" + getResources().getStringArray(R.array.PlayModeTitles)[G.PlayModeID]);
                imgTarjomeMode.setImageResource(getResources().getIdentifier("class_btn_" + G.PlayModeID, "drawable", getPackageName()));
            }
        };
    }

    /**
     * Shows (1) or hides (0) the word views of every row. With AllAyeAlso false, views containing
     * "(" are left alone; with fonts 1 to 4 these are the aye numbers. When hiding, a row whose
     * children 3 down to 0 are the four fixed words in order starts at child 4. Because
     * populateLinks adds views in reverse, those four are the last words collected for that row,
     * and they stay visible.
     */
    public void setAlphaOfAllTextViews(int alpha, boolean AllAyeAlso) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (contentLayout.getChildAt(i) instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) contentLayout.getChildAt(i);
                if (ll.getId() == llAlsoID) {
                    int startCntr = 0;
                    if (ll.getChildCount() > 3) {
                        if ((((TextView) ll.getChildAt(3)).getText().toString().equals("\u0628\u0650\u0633\u0652\u0645\u0650"))
                                && (((TextView) ll.getChildAt(2)).getText().toString().equals("\u0627\u0644\u0644\u0651\u064e\u0647\u0650"))
                                && (((TextView) ll.getChildAt(1)).getText().toString().equals("\u0627\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0670\u0646\u0650"))
                                && (((TextView) ll.getChildAt(0)).getText().toString().equals("\u0627\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650"))) {
                            if (alpha == 0)
                                startCntr = 4;
                        }
                    }
                    // Example: in a row of 7 children whose children 0 to 3 are the fixed words,
                    // hiding touches children 4 to 6 only.
                    for (int j = startCntr; j < ll.getChildCount(); j++) {
                        TextView tmp = (TextView) ll.getChildAt(j);
                        if (AllAyeAlso)
                            tmp.setAlpha(alpha);
                        else {
                            if (!tmp.getText().toString().contains("("))
                                tmp.setAlpha(alpha);
                        }
                    }
                }

            }

        }

    }

    /**
     * True when any word view currently has G.HighLightTextColor, which findandcolortextView
     * applies by default; the tarjome toggle uses it to tell whether an aye is highlighted.
     */
    public boolean hasHighLightTextColor() {
        int highLightColor = G.HighLightTextColor;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (contentLayout.getChildAt(i) instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) contentLayout.getChildAt(i);
                if (ll.getId() == llAlsoID) {
                    for (int j = 0; j < ll.getChildCount(); j++) {
                        TextView tmp = (TextView) ll.getChildAt(j);
                        if (tmp.getCurrentTextColor() == highLightColor) {
                            return true;
                        }
                    }
                }

            }

        }
        return false;
    }

    public void setAlphaOfAllTextViews(int alpha) {
        setAlphaOfAllTextViews(alpha, false);
    }

    public OnClickListener imgClearAyatOnClickListener() {
        return new OnClickListener() {

            public void onClick(View v) {
                // Hides everything but the aye numbers and the fixed words; the show button brings
                // the rest back.
                setAlphaOfAllTextViews(0);
            }
        };
    }

    public OnClickListener imgShowAyatOnClickListener() {
        return new OnClickListener() {

            public void onClick(View v) {
                setAlphaOfAllTextViews(1);
            }
        };
    }

    public OnClickListener btnCloseOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                premiumDialog.dismiss();
            }
        };
    }

    public OnClickListener btnDemoOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                premiumDialog.dismiss();
                // Demo jumps to the first free page without playing.
                gotoPage(FreePageStart, false, -1, -1);
            }
        };
    }

    public OnClickListener btnGoPurchaceOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumDialog.dismiss();
                // Purchase opens MahsulatActivity on top of this page, which stays open.
                Intent myIntent = new Intent(PageActivity.this, MahsulatActivity.class);
                startActivity(myIntent);
                PageActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        };
    }

    public OnClickListener reciterRLOnClickListener() {
        return new OnClickListener() {

            public void onClick(View v) {
                // Choosing a reciter stops playback; request code 2 makes onActivityResult reopen
                // the page so the new reciter is used.
                stopAllPlayers();
                Intent myIntent = new Intent(PageActivity.this, RecitationActivity.class);
                startActivityForResult(myIntent, 2);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        };
    }

    public OnClickListener imgStdOnClickListener() {

        return new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(PageActivity.this, UserInfoActivity.class);
                startActivity(i);
            }
        };
    }

    public OnClickListener imgRepeatOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {

                Editor e = G.preferences.edit();
                // Cycles the stored repeat count from 1 up to the number of repeatTitles and back:
                // with three titles, 1, 2, 3, 1. The title shown is at index repeat - 1, and the
                // icon is class_btn_repeat_<n>.
                int repeat = G.preferences.getInt("repeatNumber" + G.currentUser.id, 1) + 1;
                repeat = repeat > getResources().getStringArray(R.array.repeatTitles).length ? 1 : repeat;
                e.putInt("repeatNumber" + G.currentUser.id, repeat);
                e.commit();
                G.repeat = repeat;
                showNotification(getResources().getString(R.string.تعداد_تکرار) + "\n" + getResources().getStringArray(R.array.repeatTitles)[G.repeat - 1]);
                imgRepeat.setImageResource(getResources().getIdentifier("class_btn_repeat_" + G.repeat, "drawable", getPackageName()));
            }
        };
    }

    /**
     * Prepares a microphone recorder that writes 3GP to path, deleting the old file first. A
     * failed prepare only shows a toast, so the later start throws IllegalStateException, which
     * both callers catch.
     */
    public void initRecorder(String path) {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        (new File(path)).delete();
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.مشکل_نامعلوم) + "\nINIT_REC", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens page p as a new instance of this activity and finishes this one. Play becomes
     * PlayLoad, s and a become the selected soore and aye, and the new page skips the control
     * animation and the automatic help.
     */
    public void gotoPage(int p, Boolean Play, int s, int a) {
        stopAllPlayers();
        Intent intent = new Intent(PageActivity.this, PageActivity.class);
        intent.putExtra("PlayLoad", Play);
        intent.putExtra("Aye", a);
        intent.putExtra("Sure", s);
        intent.putExtra("Page", p);
        intent.putExtra("ControlsAnimation", false);
        intent.putExtra("doNotPlayHelp", true);
        startActivity(intent);
        PageActivity.this.overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);

        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void FillMyDataset() {
        matnAyeha = new ArrayList<>();
        // The translator's folder name with its slashes removed is the name of the table holding
        // its text.
        String tableName = G.CurrentFullTranslator.folder.replace("/", "");
        // Joins the page's rows of the Quran table with the translator table and the soore table,
        // ordered by soore, so the first row holds the lowest soore on the page.
        String sql = "Select  * from Quran  left join " + tableName + ",soore on ayenumb=verse and soore=chapter and Soore=number where page=" + PageNumber + " order by Soore asc";
        SQLiteDatabase db = dbHelper.myDataBase;
        final Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                // A page holding the end of soore 2 and the start of soore 3 counts as soore 2 for
                // the label, the offset and the arrows.
                if (sureNumber == -1)
                    sureNumber = cursor.getInt(cursor.getColumnIndex("Soore"));
                matnAyeha.add(new Matn(cursor.getInt(cursor.getColumnIndex("Soore")), cursor.getInt(cursor.getColumnIndex("AyeNumb")), cursor.getString(cursor.getColumnIndex("text")),
                        cursor.getString(cursor.getColumnIndex("tr")),
                        cursor.getInt(cursor.getColumnIndex("Page")),
                        cursor.getString(cursor.getColumnIndex("audio")),
                        cursor.getInt(cursor.getColumnIndex("Juz")),
                        cursor.getInt(cursor.getColumnIndex("Hizb"))));

            }
        }
        cursor.close();
        surelist = new ArrayList<>();
        final Cursor soorecursor = db.rawQuery("select * from soore order by number asc", null);

        if (soorecursor.getCount() > 0) {

            while (soorecursor.moveToNext()) {

                // The name and first page are taken for the page's soore only, while every soore
                // goes into surelist for the first-page and last-page lookups. G.Language picks
                // the name column.
                if (soorecursor.getInt(soorecursor.getColumnIndex("number")) == sureNumber) {
                    suraName = soorecursor.getString(soorecursor.getColumnIndex("name" + G.Language));
                    FirstPageOfSure = soorecursor.getInt(soorecursor.getColumnIndex("firstPage"));
                }
                surelist.add(new Sure(soorecursor.getString(soorecursor.getColumnIndex("name" + G.Language)),
                        soorecursor.getString(soorecursor.getColumnIndex("number")),
                        soorecursor.getInt(soorecursor.getColumnIndex("firstPage")),
                        soorecursor.getInt(soorecursor.getColumnIndex("lastPage")),
                        soorecursor.getInt(soorecursor.getColumnIndex("TedadAye"))));
            }
        }
        soorecursor.close();

    }

    void findandcolortextView(int SelectedAye, int Selectedsoore) {
        findandcolortextView(SelectedAye, Selectedsoore, G.HighLightTextColor);
    }

    /**
     * Each call also stores the aye as last read, in G and in preferences; for -1 that is all it
     * does. Each view of the matching aye gets the color and requests focus, so the scroll view
     * brings it into sight. Views tagged with aye -3 are skipped.
     */
    void findandcolortextView(int SelectedAye, int Selectedsoore, int TextColor) {
        G.LastReadSure = Selectedsoore;
        G.LastReadAye = SelectedAye;
        SharedPreferences.Editor e = G.preferences.edit();
        e.putInt("LastReadPage" + G.currentUser.id, G.LastReadPage);
        e.putInt("LastReadAye" + G.currentUser.id, G.LastReadAye);
        e.putInt("LastReadSure" + G.currentUser.id, G.LastReadSure);
        e.commit();
        if (SelectedAye != -1) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                // Each child of contentLayout is a row from populateLinks, so the cast holds.
                LinearLayout ll = (LinearLayout) contentLayout.getChildAt(i);

                for (int j = 0; j < ll.getChildCount(); j++) {
                    Matn tmpobj = ((Matn) ll.getChildAt(j).getTag());
                    if (tmpobj != null && tmpobj.AyeNumbe != -3) {
                        TextView tmp = (TextView) ll.getChildAt(j);
                        String Text = tmp.getText().toString();
                        if (tmpobj.AyeNumbe == SelectedAye && tmpobj.soorenumber == Selectedsoore) {

                            if (!Text.contains("\ufd3f"))
                                tmp.setFocusable(true);
                            tmp.setFocusableInTouchMode(true);
                            tmp.requestFocus();
                            tmp.setTextColor(TextColor);
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns the views of aye AyeNum, in any soore, to G.TextColor; recursiveplayer uses it to
     * clear the aye that just finished.
     */
    void findandresettextView(int AyeNum) {

        for (int i = 0; i < this.contentLayout.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) this.contentLayout.getChildAt(i);
            for (int j = 0; j < ll.getChildCount(); j++) {
                TextView tmp = (TextView) ll.getChildAt(j);
                Matn tmpobj = ((Matn) tmp.getTag());
                if (tmpobj != null) {
                    if (tmpobj.AyeNumbe != -3) {
                        if (tmpobj.AyeNumbe == AyeNum) {
                            tmp.setTextColor(G.TextColor);
                        }
                    } else {
                        if (tmpobj.AyeNumbe != -3) {
                            tmp.setTextColor(G.TextColor);
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns every word view that has a Matn tag to G.TextColor.
     */
    void findandresetAlltextView() {

        for (int i = 0; i < this.contentLayout.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) this.contentLayout.getChildAt(i);
            for (int j = 0; j < ll.getChildCount(); j++) {
                TextView tmp = (TextView) ll.getChildAt(j);
                Matn tmpobj = ((Matn) tmp.getTag());
                if (tmpobj != null) {
                    if (tmpobj.AyeNumbe != -3) {
                        tmp.setTextColor(G.TextColor);
                    } else if (tmpobj.AyeNumbe != -4) {
                        tmp.setTextColor(G.TextColor);
                    }
                }
            }

        }
    }

    /**
     * Keeps the play icon and isPlaying in step: true shows play and marks idle, false shows stop
     * and marks playing.
     */
    private void showPlayButton(Boolean showPlayImg) {
        if (showPlayImg) {
            imgPlay.setImageResource(R.drawable.class_btn_play);
            isPlaying = false;
        } else {
            imgPlay.setImageResource(R.drawable.class_btn_stop);
            isPlaying = true;
        }
    }

    /**
     * Builds the play list from the given ayes and refills playingList in the same order. A start
     * aye applies only when the list is as long as the page. An entry is kept when all three hold:
     * f1, it is at or after the start aye in LastPlayedSoore, or in a later soore, or there is no
     * start; f2, it matches selectedSoore unless that is -1; f3, when selectedSoore is -1, it is
     * at or after SelectedSure.
     */
    ArrayList<MasirOtarjome> makeAdresses(ArrayList<Matn> matnAyeha, int selectedSoore) {
        ArrayList<MasirOtarjome> pathMatn = new ArrayList<>();
        int StartAye = 0;
        if (matnAyeha.size() == this.matnAyeha.size()) {
            StartAye = AyeCntr;
            Log.d("startAyer", "" + StartAye);
        }
        playingList.clear();
        for (Matn ss : matnAyeha) {
            // Example: stopped at aye 7 of soore 2 with ayes 5 to 9 on the page, StartAye is 7 and
            // only entries 7, 8 and 9 pass f1.
            Boolean f1 = ((ss.AyeNumbe >= StartAye && ss.soorenumber == LastPlayedSoore) || (ss.soorenumber > LastPlayedSoore) || (StartAye == 0));
            Boolean f2 = (selectedSoore == ss.soorenumber) || (selectedSoore == -1);
            Boolean f3 = (ss.soorenumber >= this.SelectedSure) || (selectedSoore != -1);
            Boolean f = f1 && f2 && f3;
            Log.d("make", "f1:" + f1 + " f2:" + f1 + " f3:" + f1 + "=" + f + "   sooreNumber:" + selectedSoore + "   StartAye:" + StartAye + "   LastPlayedSoore:" + this.LastPlayedSoore + "   ss.AyeNumbe:" + ss.AyeNumbe + "   ss.soorenumber:" + ss.soorenumber + "    SelectedSure=" + this.SelectedSure);
            if (f) {


                pathMatn.add(new MasirOtarjome("", ss.Tarjome, ss.AyeNumbe, ss.AudioName, ss.soorenumber, ss.Joz, ss.Hizb));
                playingList.add(ss);
                // SelectedSure applies only until the first kept entry; after that f3 passes for
                // every later entry.
                SelectedSure = -1;

            }
        }
        return pathMatn;
    }

    /**
     * Lays the page out in rows that fit the screen width minus two panel margins. Each aye
     * becomes word views plus a final number view, all tagged with its Matn, with mode-specific
     * tap handlers. Words are collected in text order and added to each row in reverse.
     */
    private void populateLinks() {
        contentLayout.removeAllViews();
        int wdth = (int) (getWindowManager().getDefaultDisplay().getWidth() - Utills.convertDpToPixel(getResources().getInteger(R.integer.panel_margin), PageActivity.this) * 2);
        int widthAlso = 0;

        if (matnAyeha.size() > 0) {
            LinearLayout ll = new LinearLayout(PageActivity.this);
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            par.setMargins(0, 1, 0, 0);
            par.gravity = Gravity.CENTER;
            ll.setId(llAlsoID);
            ll.setLayoutParams(par);
            ll.setGravity(Gravity.CENTER);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            ArrayList<View> views = new ArrayList<>();
            int bismellahCntr = 0;
            for (Matn ss : matnAyeha) {
                // The first aye in the list sets the parity used for hefz turns.
                if (firstAyeOfThisPage == -1)
                    firstAyeOfThisPage = ss.AyeNumbe;
                // Words are split on single spaces, then Chasbun joins the listed marks onto their
                // words.
                String[] tmpText = ss.Txt.split(" ");
                tmpText = Chasbun(tmpText);
                ArrayList<String> arrStr = new ArrayList<>();
                for (String s : tmpText)
                    arrStr.add(s);

                arrStr.add("\ufd3e" + Utills.ReplaceAdad("" + ss.AyeNumbe) + "\ufd3f");
                if (G.FontNameID == 1 || G.FontNameID == 2 || G.FontNameID == 3 || G.FontNameID == 4) {
                    for (int j = 0; j < arrStr.size(); j++)
                        arrStr.set(j, arrStr.get(j).replace("\u0671", "\u0627")
                                .replace("\u066E\u0670", "\u0627")
                                .replace("\u06C1", "\u0647")
                                .replace("\u066E\u0655", "\u0626")
                                .replace("\u06AA", "\u0643")
                                .replace("\u0672", "\u0627")
                                .replace(" \u06E1", "\u0652")
                                .replace("\uFD3F", ")")
                                .replace("\uFD3E", "(")
                        );
                }

                int chaseBunExcemption = 0;
                for (int i = 0; i < arrStr.size(); i++) {
                    // All word views of the aye share the tag ss, which the color, alpha and click
                    // code read back. The font is loaded from assets by FontNames[G.FontNameID].
                    TextView txt = new TextView(PageActivity.this, null, android.R.attr.textColorLink);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.RIGHT;
                    txt.setLayoutParams(param);
                    txt.setGravity(Gravity.RIGHT);

                    txt.setText(arrStr.get(i));
                    txt.setTextSize(G.fontSize + G.FontOffset);
                    txt.setTag(ss);
                    txt.setPadding(2, 1, 1, 1);
                    txt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getStringArray(R.array.FontNames)[G.FontNameID]));
                    txt.setTextColor(G.TextColor);
                    final Boolean isShomareAye = i == arrStr.size() - 1;
                    final ArrayList<String> finalArrStr = arrStr;
                    if (G.MODE == null) {
                        finish();
                    } else if (G.MODE.equals(G.ROOKHANI)) {
                        // Rookhani: a tap plays only this aye, on the number or on a word. A long
                        // press plays from this aye to the end of its soore on the page.
                        txt.setOnClickListener(new OnClickListener() {

                            public void onClick(View v) {

                                ((Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

                                stopAllPlayers();

                                LetItPlay = true;

                                findandresetAlltextView();
                                Matn tmpobject = ((Matn) ((TextView) v).getTag());
                                txtTarjome.setTag(v);
                                if (isShomareAye) {
                                    playAye(tmpobject.AyeNumbe, tmpobject.soorenumber);
                                } else {
                                    playAyeRadif(tmpobject.AyeNumbe, tmpobject.AyeNumbe, tmpobject.soorenumber);
                                }
                            }
                        });

                        txt.setOnLongClickListener(new OnLongClickListener() {
                            public boolean onLongClick(View v) {

                                stopAllPlayers();

                                LetItPlay = true;

                                findandresetAlltextView();
                                Matn tmpobject = ((Matn) ((TextView) v).getTag());
                                playAyeTaTah(tmpobject.AyeNumbe, tmpobject.soorenumber);
                                return true;
                            }
                        });

                    } else if (G.MODE.equals(G.RAVANKHANI)) {
                        // Ravankhani keeps one user recording per aye in the user folder, named by
                        // the padded soore and aye numbers plus .3gp. A tap plays the aye and a
                        // long press records it.
                        final String file_name = Utills.zerroPad3(ss.soorenumber) + Utills.zerroPad3(ss.AyeNumbe) + ".3gp";
                        final String path = G.SDCARD_PATH + G.userAudioPath + "user" + G.currentUser.id + "_" + G.currentUser.name + "/" + file_name;

                        txt.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps are ignored while recording. Before playing, the reciter is
                                // chosen again and the recorded colors and play tag are refreshed.
                                if (!isRecording) {
                                    if (G.mIsPremium || (PageNumber >= FreePageStart && PageNumber <= FreePageEnd)) {
                                        ((Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

                                        stopAllPlayers();
                                        setGParametersBasedOnMode();
                                        colorRecordedAyasAndSetImageOfImgPlay();
                                        imgPlay.setEnabled(true);

                                        LetItPlay = true;
                                        Matn tmpobject = ((Matn) v.getTag());
                                        txtTarjome.setTag(v);
                                        if (isShomareAye) {
                                            playAye(tmpobject.AyeNumbe, tmpobject.soorenumber);

                                        } else {
                                            playAyeRadif(tmpobject.AyeNumbe, tmpobject.AyeNumbe, tmpobject.soorenumber);
                                        }
                                    } else {
                                        premiumDialog.show();
                                    }
                                }
                            }
                        });

                        txt.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                // Records only when idle. The aye takes RecordingTextColor,
                                // recording goes to its file, and imgPlay, which stops the
                                // recording, stays disabled until 3 seconds have passed.
                                if (!isRecording && !isPlaying) {
                                    if (G.mIsPremium || (PageNumber >= FreePageStart && PageNumber <= FreePageEnd)) {
                                        ((Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);

                                        stopAllPlayers();

                                        findandcolortextView(ss.AyeNumbe, ss.soorenumber, G.RecordingTextColor);

                                        initRecorder(path);
                                        isRecording = true;

                                        imgPlay.setImageResource(R.drawable.class_btn_stop);

                                        imgPlay.setEnabled(false);
                                        imgPlay.setAlpha(0.5f);

                                        rTimer = new TimerRunnable(System.currentTimeMillis(), 3, imgPlay);
                                        initializeAndRunTimerLL(R.drawable.rec);

                                        try {
                                            recorder.start();
                                        } catch (IllegalStateException e) {
                                            recorder.release();
                                            recorder = null;
                                            Toast.makeText(PageActivity.this, getResources().getString(R.string.مشکل_ضبط_صدا), Toast.LENGTH_LONG).show();
                                            // performClick runs the play listener even though
                                            // imgPlay is disabled; with isRecording still true it
                                            // takes the stop branch and recolors the page.
                                            imgPlay.performClick();
                                        }
                                    } else {
                                        premiumDialog.show();
                                    }
                                }
                                // Returning false lets a click follow the long press; that tap
                                // handler sees isRecording and does nothing.
                                return false;
                            }
                        });

                    } else if (G.MODE.equals(G.HEFZ)) {
                        // Hefz: a tap steps through the aye's visibility with
                        // makeAyeVisibleOrInvisible. The aye's first word is passed as the key, or
                        // its fifth token when the aye starts with the four fixed words.
                        txt.setOnLongClickListener(null);
                        txt.setOnClickListener(new OnClickListener() {

                            public void onClick(View v) {
                                if (G.mIsPremium || (PageNumber >= FreePageStart && PageNumber <= FreePageEnd)) {
                                    if (v.getTag() != null) {
                                        if (finalArrStr.get(0).equals("\u0628\u0650\u0633\u0652\u0645\u0650") &&
                                                finalArrStr.get(1).equals("\u0627\u0644\u0644\u0651\u064e\u0647\u0650") &&
                                                finalArrStr.get(2).equals("\u0627\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0670\u0646\u0650") &&
                                                finalArrStr.get(3).equals("\u0627\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650"))
                                            makeAyeVisibleOrInvisible(((Matn) v.getTag()).AyeNumbe, finalArrStr.get(4));
                                        else
                                            makeAyeVisibleOrInvisible(((Matn) v.getTag()).AyeNumbe, finalArrStr.get(0));
                                    }
                                } else {
                                    premiumDialog.show();
                                }
                            }
                        });
                    } else if (G.MODE.equals(G.AZMOON_HEFZ)) {
                        // Words do not respond to taps in the azmoon mode.
                        txt.setOnClickListener(null);
                        txt.setOnLongClickListener(null);
                    }

                    // measure(0, 0) asks for the natural width. A row is flushed when the running
                    // width reaches wdth, or at the view after the fourth fixed word. With wdth
                    // 984 and words of 400, 350 and 300, the third makes 1050, so the first two
                    // form a row and the third starts the next one at width 300.
                    txt.measure(0, 0);
                    widthAlso += txt.getMeasuredWidth();
                    if (widthAlso < wdth && chaseBunExcemption != 4) {
                        views.add(txt);

                    } else {
                        if (chaseBunExcemption == 4)
                            chaseBunExcemption = 0;
                        for (int j = views.size() - 1; j > -1; j--) {

                            ll.addView(views.get(j));
                        }

                        contentLayout.addView(ll);
                        views.clear();
                        ll = new LinearLayout(PageActivity.this);
                        par = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                        par.gravity = Gravity.CENTER;
                        par.setMargins(0, 0, 0, 0);
                        ll.setLayoutParams(par);
                        ll.setId(llAlsoID);
                        ll.setGravity(Gravity.CENTER);
                        ll.setOrientation(LinearLayout.HORIZONTAL);

                        views.add(txt);
                        widthAlso = txt.getMeasuredWidth();
                    }
                    // Fixed words are counted only in aye 1; after four of them, the next view
                    // starts a new row.
                    if ((ss.AyeNumbe == 1) &&
                            (txt.getText().toString().equals("\u0628\u0650\u0633\u0652\u0645\u0650") ||
                                    txt.getText().toString().equals("\u0627\u0644\u0644\u0651\u064e\u0647\u0650") ||
                                    txt.getText().toString().equals("\u0627\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0670\u0646\u0650") ||
                                    txt.getText().toString().equals("\u0627\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650"))) {
                        chaseBunExcemption++;
                    }


                }

            }
            // Adds the last, partly filled row.
            for (int i = views.size() - 1; i > -1; i--) {
                ll.addView(views.get(i));
            }
            contentLayout.addView(ll);


        }

        // In ravankhani, the recorded ayes are colored and the play tag is set as soon as the rows
        // exist.
        if (G.MODE.equals(G.RAVANKHANI))
            colorRecordedAyasAndSetImageOfImgPlay();
    }

    public void makeAyeVisibleOrInvisible(int ayeNumber, String text) {
        makeAyeVisibleOrInvisible(ayeNumber, true, text);
    }

    public void makeAyeVisibleOrInvisible(int ayeNumber, Boolean visible) {
        makeAyeVisibleOrInvisible(ayeNumber, visible, "###NO_FIRST_OF_AYE###");
    }

    /**
     * Toggles an aye in hefz. The aye's views, other than its number and the fixed words, are
     * split into the first-word view (text equal to text; if the word repeats, the last match
     * wins) and the rest. A tap cycles from all hidden to first word shown, to all shown, and back
     * to hidden, judged by the first word and the first other view. An aye with no other views is
     * left as it is. With the marker text no view matches, so the others all take the visible
     * flag.
     */
    public void makeAyeVisibleOrInvisible(int ayeNumber, Boolean visible, String text) {
        TextView firstOfAyeTV = null;
        try {
            ArrayList<TextView> textViews = new ArrayList<>();
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) contentLayout.getChildAt(i);
                    if (ll.getId() == llAlsoID) {
                        for (int j = 0; j < ll.getChildCount(); j++) {
                            TextView tmp = (TextView) ll.getChildAt(j);
                            if (((Matn) tmp.getTag()).AyeNumbe == ayeNumber) {
                                if (tmp.getText().toString().equals(text)) {
                                    firstOfAyeTV = tmp;
                                } else if (!tmp.getText().toString().contains("(") && !tmp.getText().toString().equals("\u0628\u0650\u0633\u0652\u0645\u0650") &&
                                        !tmp.getText().toString().equals("\u0627\u0644\u0644\u0651\u064e\u0647\u0650") &&
                                        !tmp.getText().toString().equals("\u0627\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0670\u0646\u0650") &&
                                        !tmp.getText().toString().equals("\u0627\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650"))
                                    textViews.add(tmp);
                            }
                        }
                    }
                }
            }

            if (textViews.size() > 0) {
                if (firstOfAyeTV != null) {
                    if (firstOfAyeTV.getAlpha() == 0) {
                        firstOfAyeTV.setAlpha(1);
                    } else {
                        if (textViews.get(0).getAlpha() == 1) {
                            firstOfAyeTV.setAlpha(0);
                            for (TextView tv : textViews)
                                tv.setAlpha(0);
                        } else {
                            firstOfAyeTV.setAlpha(1);
                            for (TextView tv : textViews)
                                tv.setAlpha(1);
                        }
                    }

                } else if (text.equals("###NO_FIRST_OF_AYE###")) {
                    int alpha = visible ? 1 : 0;
                    for (TextView tv : textViews)
                        tv.setAlpha(alpha);
                }

            }
        } catch (Exception e) {
            // Any exception during the scan is shown as a toast.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Colors each aye that has a recording file and sets imgPlay's tag: ACTIVE when every aye on
     * the page has one, DEACTIVE otherwise. An empty page counts as ACTIVE, since 0 equals 0. The
     * play icon is reset as well.
     */
    public void colorRecordedAyasAndSetImageOfImgPlay() {
        int counter = 0;
        for (Matn ss : matnAyeha) {
            final String file_name = Utills.zerroPad3(ss.soorenumber) + Utills.zerroPad3(ss.AyeNumbe) + ".3gp";
            final String path = G.SDCARD_PATH + G.userAudioPath + "user" + G.currentUser.id + "_" + G.currentUser.name + "/" + file_name;

            if (new File(path).exists()) {
                counter++;
                findandcolortextView(ss.AyeNumbe, ss.soorenumber, G.RecordedTextColor);
            }
        }
        imgPlay.setImageResource(R.drawable.class_btn_play);
        if (matnAyeha.size() == counter) {
            imgPlay.setTag("ACTIVE");
        } else {
            imgPlay.setTag("DEACTIVE");
        }
    }

    /**
     * Clearing LetItPlay makes pending download and completion callbacks end the chain. m, m2 and
     * m3 are released when they are next replaced, or when the page is destroyed.
     */
    void stopAllPlayers() {
        showPlayButton(true);
        LetItPlay = false;
        LastIsBesm = false;
        if (m != null && m.isPlaying()) {
            m.stop();
        }
        if (m2 != null && m2.isPlaying()) {
            m2.stop();
        }
        if (m3 != null && m3.isPlaying()) {
            m3.stop();
        }
        if (mpSejde != null && mpSejde.isPlaying()) {
            mpSejde.stop();
        }

        Utills.stopAllHelpVoices();

    }

    /**
     * Appends a one-character token listed in Chasbunakha to the word before it, and the joined
     * token is not kept on its own. A mark in the range that is not listed stays a token of its
     * own. The two last positions of the array are never checked and are added unchanged.
     */
    private String[] Chasbun(String[] tmpText) {
        ArrayList<String> tmpArr = new ArrayList<>();
        for (int i = 0; i < tmpText.length; i++) {

            // Example: tokens A, B, m, C, D, where m is listed, give A, Bm, C, D. At i = 1 the
            // mark is joined and skipped, and C and D, in the last two positions, are copied as
            // they are.
            if (i < tmpText.length - 2) {
                char c = tmpText[i + 1].charAt(0);
                if (tmpText[i + 1].length() == 1 && (c >= '\u06D6' && c <= '\u06EA')) {
                    String word = tmpText[i];
                    for (String cb : Chasbunakha) {

                        Log.d("tike", "" + i);
                        Log.d("tike", "" + tmpText.length);
                        Log.d("tike", tmpText[i + 1]);

                        if (tmpText[i + 1].equals(cb)) {
                            tmpText[i] += cb;
                            Log.d("found_Char", "" + i);
                        }
                    }
                    tmpArr.add(tmpText[i]);
                    if (!tmpText[i].equals(word))
                        i++;
                } else {
                    tmpArr.add(tmpText[i]);
                }
            } else {
                tmpArr.add(tmpText[i]);
            }
        }
        String[] strArr = new String[tmpArr.size()];
        for (int i = 0; i < strArr.length; i++) {
            strArr[i] = tmpArr.get(i);
        }
        return strArr;

    }

    /**
     * Plays from the chosen aye to the end of its soore on the page, then stops, since
     * PlayCouninouse is false. AyeCntr is cleared first so makeAdresses uses no start aye, even
     * when the sublist is the whole page.
     */
    void playAyeTaTah(int SelectedAyeNumber, int Selectedsoore) {
        ArrayList<Matn> matnAyehatTabdil = new ArrayList<>();
        for (Matn ss : matnAyeha) {
            if (ss.AyeNumbe >= SelectedAyeNumber && ss.soorenumber == Selectedsoore)
                matnAyehatTabdil.add(ss);
        }
        AyeCntr = 0;
        allpath = makeAdresses(matnAyehatTabdil, Selectedsoore);
        PlayCouninouse = false;
        if (G.mIsPremium || (PageNumber >= FreePageStart && PageNumber <= FreePageEnd))
            playAll();
        else premiumDialog.show();
    }

    /**
     * Plays only the chosen aye, once the premium check passes.
     */
    void playAye(int SelectedAyeNumber, int Selectedsoore) {
        Log.d("akh", "playAye");
        ArrayList<Matn> matnAyehatTabdil = new ArrayList<>();
        for (Matn ss : matnAyeha) {
            if (ss.AyeNumbe == SelectedAyeNumber && ss.soorenumber == Selectedsoore)
                matnAyehatTabdil.add(ss);
        }
        AyeCntr = 0;
        allpath = makeAdresses(matnAyehatTabdil, Selectedsoore);
        PlayCouninouse = false;
        if (G.mIsPremium || (PageNumber >= FreePageStart && PageNumber <= FreePageEnd))
            playAll();
        else {
            Log.d("premiumDialog", "premiumDialog3");
            premiumDialog.show();
        }
    }

    /**
     * Callers pass the aye as both SelectedAyeNumber and Radif, which selects the same single aye
     * that playAye does.
     */
    void playAyeRadif(int SelectedAyeNumber, int Radif, int Selectedsoore) {
        ArrayList<Matn> matnAyehatTabdil = new ArrayList<>();
        for (Matn ss : matnAyeha) {
            if (ss.AyeNumbe == SelectedAyeNumber && ss.AyeNumbe == Radif && ss.soorenumber == Selectedsoore) {
                matnAyehatTabdil.add(ss);

            }
        }
        AyeCntr = 0;
        allpath = makeAdresses(matnAyehatTabdil, Selectedsoore);
        PlayCouninouse = false;
        if (G.mIsPremium || (PageNumber >= FreePageStart && PageNumber <= FreePageEnd))
            playAll();
        else {
            Log.d("premiumDialog", "premiumDialog4");
            premiumDialog.show();
        }
    }

    /**
     * Rookhani only: shows the current entry's tarjome text with double quotes removed, at the
     * current size. At the end of a list recursiveplayer steps playMediacntr back to the last
     * entry, so the index stays valid after playback ends.
     */
    public void loadTarjome() {
        if (G.MODE.equals(G.ROOKHANI)) {
            if (G.ShowTarjome) {
                if (allpath != null)
                    txtTarjome.setText(allpath.get(playMediacntr).tarjome.replace("\"", ""));
                txtTarjome.setTextSize(G.fontSizeTarjome + G.FontOffset);
                translateScrolView.setVisibility(View.VISIBLE);
            } else {
                translateScrolView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the chain with a fresh m and playMediacntr at -1, so the first recursiveplayer step
     * plays entry 0. Nothing happens while LetItPlay is false.
     */
    public void playAll() {
        try {
            if (LetItPlay) {
                showPlayButton(false);
                if (m != null) {
                    if (m.isPlaying())
                        m.stop();
                    m.release();
                }

                m = new MediaPlayer();
                playMediacntr = -1;
                recursiveplayer();
            }
        } catch (Exception e) {
            Utills.ShowDialog(new Dialog(this), getString(R.string.خطا_در_پخش_صوت));
            e.printStackTrace();
        }

    }

    /**
     * Plays the reciter's opening clip before aye 1 of a soore. LastIsBesm stops the next
     * recursiveplayer step from advancing or playing the clip again, and setting AyeCntr to 0
     * keeps that step's aye-1 check from advancing too, so aye 1 plays next.
     */
    private void playBesm(final int SooreID, final String Tarjome1) {
        AyeCntr = 0;
        if (m3 != null) {
            if (m3.isPlaying())
                m3.stop();
            m3.release();
        }
        m3 = new MediaPlayer();
        m3.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Fetched under the fixed G.BESMELLAH_DOWNLOAD_ID from the current reciter's URL and
        // folder.
        final downloader downloader1 = new downloader(G.BESMELLAH_DOWNLOAD_ID, G.CurrentReciter.CurrentUrl + BesmFileName, G.CurrentReciter.folder, BesmFileName, PageActivity.this);
        downloader1.SetOnDownloadedEventListener(new downloader.OnDownloadedEventListener() {
            @Override
            public void onFinishedDownload(int Status, int i, File f) {
                if (Status == downloader.STATUS_DONE) {
                    try {
                        m3.setDataSource(f.getPath());
                        m3.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    findandcolortextView(1, SooreID);
                    txtTarjome.setText(Tarjome1);
                    m3.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            findandresettextView(-1);
                            // The chain continues only while LetItPlay is still set.
                            if (LetItPlay) recursiveplayer();
                        }
                    });
                    LastIsBesm = true;
                    m3.start();
                } else {
                    // A failed download shows a dialog and returns the play icon.
                    Utills.ShowDialog(new Dialog(PageActivity.this), getString(R.string.امکان_دانلود_نیست));
                    showPlayButton(true);
                }
            }
        });
        downloader1.start();

    }

    /**
     * One step of the chain: recolor the entry that just ended, advance playMediacntr, then play
     * the next entry, play the opening clip first, or handle the end of the list.
     */
    void recursiveplayer() {

        Utills.stopAllHelpVoices();

        if (playMediacntr > -1) {
            // In ravankhani a finished aye keeps the recorded color; in other modes it returns to
            // the normal color.
            if (G.MODE == G.RAVANKHANI) {
                findandcolortextView(playingList.get(playMediacntr).AyeNumbe, playingList.get(playMediacntr).soorenumber, G.RecordedTextColor);
            } else
                findandresettextView(playingList.get(playMediacntr).AyeNumbe);
        }
        if (LetItPlay) {
            // Trace around the opening clip. Entry k is aye 1, and the clip plays without
            // advancing. The next step also does not advance, and aye 1 plays with LastIsBesm
            // still set. The step after that sees AyeCntr 1 with LastIsBesm, advances to k + 1 and
            // clears the flag.
            if (!LastIsBesm)
                playMediacntr++;

            if (AyeCntr == 1 & LastIsBesm) {
                playMediacntr++;
                LastIsBesm = false;
            }


            try {

                if (m != null) {
                    if (m.isPlaying())
                        m.stop();
                    m.release();
                }
                m = new MediaPlayer();
                m.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // For each entry, the repeat count restarts and the tarjome text loads. AyeCntr
                // and LastPlayedSoore record where playback is, which is where a later rookhani
                // play resumes.
                if (playMediacntr < allpath.size()) {
                    repeatedTurn = 0;
                    loadTarjome();
                    AyeCntr = allpath.get(playMediacntr).AyeNumbe;
                    LastPlayedSoore = allpath.get(playMediacntr).SooreNumber;

                    if (PlayModeNames[G.PlayModeID].contains("Arabi")) {
                        // The opening clip comes before aye 1 only when the mode plays the
                        // reciter, the soore is not 1 or 9, the reciter's AyaWithBesm is 0, and
                        // the reciter is not the user's voice.
                        if (!LastIsBesm && (AyeCntr == 1) && (LastPlayedSoore != 1) && (LastPlayedSoore != 9) && (G.CurrentReciter.AyaWithBesm == 0 && G.CurrentReciter.id != G.userVoiceID)) {

                            playBesm(LastPlayedSoore, allpath.get(playMediacntr).tarjome);
                            return;
                        }
                    }
                    findandcolortextView(playingList.get(playMediacntr).AyeNumbe, playingList.get(playMediacntr).soorenumber);
                    if (PlayModeNames[G.PlayModeID].contains("Arabi")) {
                        // The user's own voice is a .3gp file in a per-user subfolder of the
                        // reciter folder; any other reciter is an .mp3 in its folder. The aye
                        // number is the downloader's first argument and comes back as i.
                        if (G.CurrentReciter.id == G.userVoiceID) {
                            dow = new downloader(allpath.get(playMediacntr).AyeNumbe, G.CurrentReciter.CurrentUrl + allpath.get(playMediacntr).AudioFileName + ".3gp", G.CurrentReciter.folder + "user" + G.currentUser.id + "_" + G.currentUser.name, allpath.get(playMediacntr).AudioFileName + ".3gp", PageActivity.this);
                        } else
                            dow = new downloader(allpath.get(playMediacntr).AyeNumbe, G.CurrentReciter.CurrentUrl + allpath.get(playMediacntr).AudioFileName + ".mp3", G.CurrentReciter.folder, allpath.get(playMediacntr).AudioFileName + ".mp3", PageActivity.this);
                        dow.SetOnDownloadedEventListener(new downloader.OnDownloadedEventListener() {
                            public void onFinishedDownload(int status, int i, File f) {
                                prgSongLoadBar.setVisibility(View.GONE);
                                Boolean fail = true;
                                if (status == downloader.STATUS_DONE) {
                                    try {

                                        m.setDataSource(f.getPath());
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Once m is prepared, it starts playing unless playback was
                                    // stopped meanwhile. In modes with Farsi the tarjome download
                                    // starts ahead of its turn, and the next entry's download
                                    // starts now through a new downloader with no listener.
                                    m.setOnPreparedListener(new OnPreparedListener() {
                                        public void onPrepared(MediaPlayer mp) {
                                            if (LetItPlay)
                                                checkConditionsAndStartPlayer();
                                            if (PlayModeNames[G.PlayModeID].contains("Farsi")) {
                                                dow2 = new downloader(G.TARJOME_DOWNLOAD_ID, G.CurrentFullTranslator.CurrentUrl + allpath.get(playMediacntr).AudioFileName + ".mp3", G.CurrentFullTranslator.folder, allpath.get(playMediacntr).AudioFileName + ".mp3", PageActivity.this);
                                                dow2.start();
                                            }
                                            if (allpath.size() > playMediacntr + 1) {
                                                if (G.CurrentReciter.id == G.userVoiceID) {
                                                    dow = new downloader(allpath.get(playMediacntr + 1).AyeNumbe, G.CurrentReciter.CurrentUrl + allpath.get(playMediacntr + 1).AudioFileName + ".3gp", G.CurrentReciter.folder + "user" + G.currentUser.id + "_" + G.currentUser.name, allpath.get(playMediacntr + 1).AudioFileName + ".3gp", PageActivity.this);
                                                } else
                                                    dow = new downloader(allpath.get(playMediacntr + 1).AyeNumbe, G.CurrentReciter.CurrentUrl + allpath.get(playMediacntr + 1).AudioFileName + ".mp3", G.CurrentReciter.folder, allpath.get(playMediacntr + 1).AudioFileName + ".mp3", PageActivity.this);
                                                dow.start();
                                            }
                                        }
                                    });


                                    // On completion the entry repeats until it has started
                                    // G.repeat times: with repeat 3 it plays three times, then
                                    // moves on. Hefz then shows the aye. In modes with Farsi
                                    // outside ravankhani the tarjome plays and its own completion
                                    // continues the chain; otherwise the chain continues here.
                                    m.setOnCompletionListener(new OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            finishTimerLL();
                                            if (LetItPlay) {
                                                if (repeatedTurn < G.repeat) {
                                                    checkConditionsAndStartPlayer();

                                                } else {
                                                    if (G.MODE.equals(G.HEFZ)) {
                                                        makeAyeVisibleOrInvisible(allpath.get(playMediacntr).AyeNumbe, true);
                                                        finishTimerLL();
                                                    }
                                                    if ((PlayModeNames[G.PlayModeID].contains("Farsi"))
                                                            && (AyeCntr != 0 || !LastIsBesm) && !G.MODE.equals(G.RAVANKHANI)) {
                                                        PlayTarjome(allpath.get(playMediacntr).AudioFileName);
                                                    } else {
                                                        // Ravankhani with the student after the reciter:
                                                        // after the reciter's turn, the user's voice is
                                                        // loaded and playMediacntr stepped back so the same
                                                        // aye plays again. After the user's turn, the saved
                                                        // reciter returns and the chain advances. Without
                                                        // that option only the user's voice plays.
                                                        if (G.MODE.equals(G.RAVANKHANI) && G.StudentAfterReciterInRavankhaniMode && G.CurrentReciter.id != G.userVoiceID) {
                                                            G.CurrentReciter = Reciter.Load(G.userVoiceID);
                                                            playMediacntr--;
                                                            recursiveplayer();
                                                        } else if ((G.MODE.equals(G.RAVANKHANI) && G.StudentAfterReciterInRavankhaniMode) && G.CurrentReciter.id == G.userVoiceID) {
                                                            G.CurrentReciter = Reciter.Load(G.preferences.getInt("RecitationID" + G.currentUser.id + G.MODE, 101));
                                                            checkIfHasSojdah();
                                                            recursiveplayer();
                                                        } else if (G.MODE.equals(G.RAVANKHANI) && !G.StudentAfterReciterInRavankhaniMode) {
                                                            G.CurrentReciter = Reciter.Load(G.userVoiceID);
                                                            checkIfHasSojdah();
                                                            recursiveplayer();
                                                        } else {
                                                            checkIfHasSojdah();
                                                            recursiveplayer();
                                                        }


                                                    }
                                                }
                                            }
                                        }
                                    });

                                    try {
                                        m.prepare();


                                    } catch (IllegalStateException | IOException e) {
                                        // A prepare failure gets a different message for the
                                        // user's own recording than for a reciter file, and the
                                        // play button comes back.
                                        if (G.CurrentReciter.id == G.userVoiceID) {
                                            Dialog d = new Dialog(PageActivity.this);
                                            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    Utills.stopAllHelpVoices();
                                                }
                                            });
                                            d.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialog) {
                                                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                                        Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.d41});
                                                }
                                            });
                                            Utills.ShowDialog(d, getString(R.string.صدای_ضبط_شده_برای_این_آیه_قابل_پخش_نیست));
                                        } else {
                                            Dialog d = new Dialog(PageActivity.this);
                                            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    Utills.stopAllHelpVoices();
                                                }
                                            });
                                            d.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialog) {
                                                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                                        Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.d40});
                                                }
                                            });
                                            Utills.ShowDialog(d, getString(R.string.امکان_دانلود_نیست));
                                        }
                                        showPlayButton(fail);
                                        e.printStackTrace();
                                    }
                                } else if (status == 2) {
                                    // Status 2 returns the aye to its normal color and shows the
                                    // play icon, with no dialog.
                                    findandresettextView(i);
                                    showPlayButton(fail);
                                } else {
                                    Dialog d = new Dialog(PageActivity.this);
                                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Utills.stopAllHelpVoices();
                                        }
                                    });
                                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                                Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.d40});
                                        }
                                    });
                                    Utills.ShowDialog(d, getString(R.string.امکان_دانلود_نیست));
                                    showPlayButton(fail);
                                }

                            }

                            // Each start counts one turn and, with repeats on, announces its
                            // number. In hefz the reciter's track is muted on the student's turns
                            // but still plays, so the student's turn lasts as long as the
                            // recitation. With OddByReciter and a page starting at aye 3, entry 0
                            // (aye 3) gives playForHefzMode 0 and the reciter is heard, while
                            // entry 1 (aye 4) gives 1 and is muted. A page starting at an even aye
                            // shifts the value by one.
                            public void checkConditionsAndStartPlayer() {
                                repeatedTurn++;
                                if (G.repeat > 1)
                                    showNotification(getResources().getString(R.string.نوبت_تکرار) + "\n" + repeatedTurn);

                                if (G.MODE.equals(G.HEFZ)) {
                                    int playForHefzMode = playMediacntr;
                                    if (firstAyeOfThisPage % 2 != 1)
                                        playForHefzMode++;
                                    if (G.OddByReciter) {
                                        if ((playForHefzMode + 1) % 2 == 0) {
                                            m.setVolume(0, 0);
                                            highlightStudentTurn();
                                        } else {
                                            m.setVolume(1, 1);
                                            highlightReciterTurn();
                                        }
                                    } else {
                                        if ((playForHefzMode + 1) % 2 == 0) {
                                            m.setVolume(1, 1);
                                            highlightReciterTurn();
                                        } else {
                                            m.setVolume(0, 0);
                                            highlightStudentTurn();
                                        }

                                    }
                                }
                                // The timer counts down the time left in m.
                                rTimer = new TimerRunnable(m);
                                initializeAndRunTimerLL(R.drawable.play);
                                m.start();
                            }
                        });

                        // The progress bar shows only for reciter files, not for the user's own
                        // recordings.
                        if (G.CurrentReciter.id != G.userVoiceID)
                            prgSongLoadBar.setVisibility(View.VISIBLE);
                        dow.start();
                    }
                    // The Farsi-only mode skips the reciter file and plays the tarjome directly.
                    if (PlayModeNames[G.PlayModeID].contains("Farsi") && !PlayModeNames[G.PlayModeID].contains("Arabi")) { //ertebat m2 & tarjome
                        PlayTarjome(allpath.get(playMediacntr).AudioFileName);
                    }
                } else {
                    // Past the end, the index steps back to the last entry. In rookhani and hefz,
                    // continuous play moves on to the next page of the soore and keeps playing,
                    // for example from page 5 to 6 of a soore on pages 3 to 7; otherwise the play
                    // icon returns.
                    playMediacntr--;

                    if (G.MODE.equals(G.ROOKHANI) || G.MODE.equals(G.HEFZ)) {
                        for (Sure i : surelist) {
                            if (i.firstPage == FirstPageOfSure) {
                                if (PageNumber < i.lastPage) {
                                    if (PlayCouninouse) {
                                        gotoPage(PageNumber + 1, true, -1, -1);

                                    } else {
                                        showPlayButton(true);
                                    }
                                } else {
                                    showPlayButton(true);
                                }
                                break;
                            }
                        }
                    } else if (G.MODE.equals(G.RAVANKHANI)) {
                        showPlayButton(true);
                        finishTimerLL();
                    } else
                        showPlayButton(true);
                }
            } catch (Exception e) {
                // Any exception in a step ends the chain with a short toast.
                Toast.makeText(this, "خطا در ارتباط", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    public void highlightReciterTurn() {
        // The tags record which bar is green, so the background and the bounce change only when
        // the turn changes; reciterAndStudentTurn sets both tags first.
        if (reciterRL.getTag() == "NO_TAG") {
            reciterRL.setBackgroundResource(R.drawable.class_reciter_green);
            imgReciter.startAnimation(AnimationUtils.loadAnimation(PageActivity.this, R.anim.click_button));
        }
        if (studentRL.getTag() == "GREEN_TAG") {
            studentRL.setBackgroundResource(R.drawable.class_user);
        }
        reciterRL.setTag("GREEN_TAG");
        studentRL.setTag("NO_TAG");
    }


    /**
     * This is the mirror of highlightReciterTurn: the student is highlighted and the reciter returns
     * to the plain background.
     */
    public void highlightStudentTurn() {
        if (reciterRL.getTag() == "GREEN_TAG") {
            reciterRL.setBackgroundResource(R.drawable.class_reciter);
        }
        if (studentRL.getTag() == "NO_TAG") {
            studentRL.setBackgroundResource(R.drawable.class_user_green);
            imgStudent.startAnimation(AnimationUtils.loadAnimation(PageActivity.this, R.anim.click_button));
        }
        reciterRL.setTag("NO_TAG");
        studentRL.setTag("GREEN_TAG");
    }

    /**
     * Downloads and plays the tarjome of one entry in m2. Its completion checks for the sejde
     * prompt, then calls recursiveplayer, which checks LetItPlay itself, so a stop during the
     * tarjome ends the chain there.
     */
    void PlayTarjome(String AyeFileName) {
        if (m2 != null) {
            if (m2.isPlaying())
                m2.stop();
            m2.release();
        }
        m2 = new MediaPlayer();
        m2.setAudioStreamType(AudioManager.STREAM_MUSIC);
        dow2 = new downloader(G.TARJOME_DOWNLOAD_ID, G.CurrentFullTranslator.CurrentUrl + AyeFileName + ".mp3", G.CurrentFullTranslator.folder, AyeFileName + ".mp3", PageActivity.this);
        dow2.SetOnDownloadedEventListener(new downloader.OnDownloadedEventListener() {
            @Override
            public void onFinishedDownload(int Status, int i, File f) {
                if (Status == downloader.STATUS_DONE) {
                    try {

                        m2.setDataSource(f.getPath());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    m2.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            m2.start();
                        }
                    });


                    m2.setOnCompletionListener(new OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            checkIfHasSojdah();
                            recursiveplayer();
                        }
                    });
                    try {
                        m2.prepare();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Dialog d = new Dialog(PageActivity.this);
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Utills.stopAllHelpVoices();
                        }
                    });
                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
                                Utills.playHelpVoice(PageActivity.this, new int[]{R.raw.d40});
                        }
                    });
                    Utills.ShowDialog(d, getString(R.string.امکان_دانلود_نیست));
                    showPlayButton(true);
                }
            }
        });
        dow2.start();
    }

    //Handles the results of the setting, reciter and photo activities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent ReData) {

        // Whatever screen returns, the preferences, the reciter picture and the mode parameters
        // are reloaded first. Request 1 rebuilds the rows, request 2 reopens the page, and the
        // other codes continue the photo flow.
        super.onActivityResult(requestCode, resultCode, ReData);
        G.loadPrefrences(this);
        ImageView myImgReciter = (ImageView) findViewById(R.id.imgReciter);
        myImgReciter.setImageBitmap(G.CurrentReciter.bitmapImage);

        setGParametersBasedOnMode();

        if (requestCode == 1) {    //after result in setting activity

            txtTarjome.setTextSize(G.fontSizeTarjome + G.FontOffset);

            FillMyDataset();

            contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
            // Azmoon keeps its rows, and the other modes rebuild them with the new font and
            // colors. Hefz then hides the words again; the other modes re-highlight the current
            // entry when the index is within playingList.
            if (!G.MODE.equals(G.AZMOON_HEFZ))
                populateLinks();
            if (G.MODE.equals(G.HEFZ))
                imgClearAyat.performClick();
            else {
                if (playMediacntr < playingList.size()) {
                    loadTarjome();
                    findandcolortextView(playingList.get(playMediacntr).AyeNumbe, playingList.get(playMediacntr).soorenumber);
                }
            }
        } else if (requestCode == 2) {    // after choose reciter
            // Reopens at the last read place without PlayLoad, so nothing plays, and without help.
            Intent i = new Intent(this, PageActivity.class);
            i.putExtra("Aye", G.LastReadAye);
            i.putExtra("Page", G.LastReadPage);
            i.putExtra("Sure", G.LastReadSure);
            i.putExtra("doNotPlayHelp", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

            finish();
        } else {        // after choose an image
            if (resultCode == RESULT_OK) {
                String photoPath = null;

                if (requestCode == REQUEST_CAMERA) {
                    // A camera photo is read from the fixed temp.jpg in the photo folder; a picked
                    // file is resolved from its Uri.
                    photoPath = G.SDCARD_PATH + G.userPhotoPath + "/temp.jpg";
                } else if (requestCode == SELECT_FILE) {
                    Uri y = ReData.getData();
                    photoPath = Utills.getPath(y, PageActivity.this);
                } else if (requestCode == CROP_PIC) {
                    Bundle extras = ReData.getExtras();
                    Bitmap rawBitmap = (Bitmap) extras.getParcelable("data");
                    ViewGroup.LayoutParams par = studentRL.getLayoutParams();
                    // Scaled to the student bar's size less 5 pixels: a 300 × 100 bar gives 295 ×
                    // 95.
                    circularPhoto = Bitmap.createScaledBitmap(rawBitmap, par.width - 5, par.height - 5, false);

                    ((ImageView) userEditDialog.findViewById(R.id.imgUserphoto)).setImageBitmap(circularPhoto);
                    return;

                }
                // Both sources go through a square 50 × 50 crop whose result comes back in the
                // "data" extra under CROP_PIC. The file is shared through this app's FileProvider
                // with read permission.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                File f = new File(photoPath);
                Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f);

                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.setDataAndType(contentUri, "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", 50);
                cropIntent.putExtra("outputY", 50);
                cropIntent.putExtra("noFaceDetection", true);
                cropIntent.putExtra("return-data", true);

                startActivityForResult(cropIntent, CROP_PIC);

            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu opens settings, like the setting button. Back closes the page only when
        // G.isAnimating is false. Both keys are consumed either way.
        switch (keyCode) {

            case KeyEvent.KEYCODE_MENU:
                Intent i = new Intent(PageActivity.this, SettingActivity.class);
                startActivityForResult(i, 1);
                PageActivity.this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                return true;

            case KeyEvent.KEYCODE_BACK:
                if (!G.isAnimating)
                    finish();
                return true;
        }


        return super.onKeyDown(keyCode, event);

    }

    /**
     * Returns the highest of 44100, 22050, 11025 and 8000 for which getMinBufferSize does not
     * return ERROR_BAD_VALUE with some format and channel pair, or -1 when none does. Exceptions
     * on a pair are ignored.
     */
    public int findAudioRecord() {
        for (int rate : new int[]{44100, 22050, 11025, 8000}) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT}) {
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            return rate;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Looks up the page holding a soore and aye through a separately opened dbHelper, returning -1
     * when no row matches. A failed database creation is thrown as Error.
     */
    public int pageNumber(int Soore, int AyeNumb) throws Error {
        int res = -1;
        dbHelper myDb = new dbHelper(this);
        try {
            myDb.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            myDb.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }


        SQLiteDatabase db = myDb.getReadableDatabase();

        Cursor c = db.rawQuery("select Page from Quran where Soore=" + String.valueOf(Soore) + " AND AyeNumb=" + String.valueOf(AyeNumb), null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            res = c.getInt(0);
        }
        return res;
    }

    public void checkIfHasSojdah() {
        // Only soore 96, aye 19 triggers this: a dialog offers to play the raw sejde clip in
        // mpSejde, or to cancel.
        if (allpath.get(playMediacntr).SooreNumber == 96 && allpath.get(playMediacntr).AyeNumbe == 19) {
            final Dialog d2 = new Dialog(PageActivity.this);
            Utills.ShowDialog(d2, getResources().getString(R.string.سجده_واجب_متن_دیالوگ), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mpSejde = MediaPlayer.create(getApplicationContext(), R.raw.sejde);
                    mpSejde.start();
                    d2.dismiss();
                }
            }, getResources().getString(R.string.پخش_ذکر_سجده_واجب), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d2.dismiss();
                        }
                    }
                    , getResources().getString(R.string.انصراف));
        }
    }


    /**
     * MediaRecorder.stop throws when nothing valid was recorded. The recorder is released, and
     * recorder and isRecording are cleared, either way.
     */
    public void stopRecorder() {
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            if (recorder != null) recorder.release();
            recorder = null;
        }
        isRecording = false;
    }

    Runnable notificationRunnable;

    /**
     * Each call cancels the pending hide, so the bar stays up 2500 ms after the latest call: calls
     * at 0 and 1000 ms hide it at 3500 ms.
     */
    public void showNotification(String notificationText) {
        notificationHandler.removeCallbacks(notificationRunnable);
        notificationLL.setVisibility(View.VISIBLE);
        notificationLL.startAnimation(AnimationUtils.loadAnimation(PageActivity.this, R.anim.up_to_down_noti_page));
        txtNotificationText.setText(notificationText);
        notificationHandler.postDelayed(notificationRunnable, 2500);
    }

    /**
     * Updates the timer bar every 500 ms. Built with a start time, it counts up and enables a
     * button when the elapsed whole seconds equal minRecordTime. Built with a player, it counts
     * down the seconds left. Any exception ends the loop, since the repost is skipped.
     */
    class TimerRunnable implements Runnable {
        long start;
        MediaPlayer mp;
        boolean isRecord = false;
        int minRecordTime = 5;
        ImageView buttonToBeEnable;

        public TimerRunnable(long startTime, int minSecond, ImageView b) {
            start = startTime;
            isRecord = true;
            minRecordTime = minSecond;
            buttonToBeEnable = b;
        }

        public TimerRunnable(MediaPlayer mediaPlayer) {
            mp = mediaPlayer;
            isRecord = false;
        }

        public void run() {
            try {
                int time;

                if (isRecord) {
                    time = (int) ((System.currentTimeMillis() - start) / 1000);
                    if (time == minRecordTime) {
                        buttonToBeEnable.setEnabled(true);
                        buttonToBeEnable.setAlpha(1f);
                    }
                } else
                    time = (mp.getDuration() - mp.getCurrentPosition()) / 1000;

                // Minutes and zero-padded seconds: 125 seconds shows 2:05.
                txtTimer.setText(String.format("%d:%02d", time / 60, time % 60));

                // Removing first keeps a single pending copy, even when run is started from two
                // places.
                hTimer.removeCallbacks(this);
                hTimer.postDelayed(this, 500);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shows the bar with the given icon blinking and runs rTimer at once; callers assign rTimer
     * just before.
     */
    public void initializeAndRunTimerLL(int rBackId) {
        timerLL.setVisibility(View.VISIBLE);
        timerLL.startAnimation(AnimationUtils.loadAnimation(PageActivity.this, R.anim.up_to_down_noti_page));
        imgTimerLL.startAnimation(AnimationUtils.loadAnimation(PageActivity.this, R.anim.blinking));
        imgTimerLL.setImageResource(rBackId);
        hTimer.removeCallbacks(rTimer);
        hTimer.post(rTimer);
    }

    /**
     * Hides the bar and stops the current rTimer; when nothing runs it only hides the bar.
     */
    public void finishTimerLL() {
        timerLL.setVisibility(View.INVISIBLE);
        imgTimerLL.clearAnimation();
        hTimer.removeCallbacks(rTimer);
    }

    public Animation getHalfAnimation(int ResS) {
        Animation AnimAnim = AnimationUtils.loadAnimation(PageActivity.this, ResS);
        AnimAnim.setFillEnabled(true);
        AnimAnim.setFillAfter(true);
        return AnimAnim;
    }

    /**
     * Hefz only: sets which bar is green before the first aye, matching
     * checkConditionsAndStartPlayer's first entry. With OddByReciter, a page starting at an odd
     * aye starts with the reciter and one starting at an even aye with the student; without it,
     * the other way round.
     */
    public void reciterAndStudentTurn() {
        if (G.MODE.equals(G.HEFZ)) {
            if (firstAyeOfThisPage % 2 == 1) {
                if (G.OddByReciter) {
                    reciterRL.setTag("GREEN_TAG");
                    studentRL.setTag("NO_TAG");
                    reciterRL.setBackgroundResource(R.drawable.class_reciter_green);
                    imgReciter.startAnimation(AnimationUtils.loadAnimation(PageActivity.this, R.anim.click_button));
                    studentRL.setBackgroundResource(R.drawable.class_user);
                } else {
                    reciterRL.setTag("NO_TAG");
                    studentRL.setTag("GREEN_TAG");
                    reciterRL.setBackgroundResource(R.drawable.class_reciter);
                    studentRL.setBackgroundResource(R.drawable.class_user_green);
                    imgStudent.startAnimation(AnimationUtils.loadAnimation(PageActivity.this, R.anim.click_button));
                }
            } else {
                if (G.OddByReciter) {
                    reciterRL.setTag("NO_TAG");
                    studentRL.setTag("GREEN_TAG");
                    reciterRL.setBackgroundResource(R.drawable.class_reciter);
                    studentRL.setBackgroundResource(R.drawable.class_user_green);
                    imgStudent.startAnimation(AnimationUtils.loadAnimation(PageActivity.this, R.anim.click_button));
                } else {
                    reciterRL.setTag("GREEN_TAG");
                    studentRL.setTag("NO_TAG");
                    reciterRL.setBackgroundResource(R.drawable.class_reciter_green);
                    imgReciter.startAnimation(AnimationUtils.loadAnimation(PageActivity.this, R.anim.click_button));
                    studentRL.setBackgroundResource(R.drawable.class_user);
                }
            }
        }
    }

}
