/*
 * Runs the hub screen. On creation it hides the user, gem and star panels and the bottom icons,
 * and plays a zoom-out intro on a splash image. When the intro ends, animationsOfViews slides the
 * panels in one after another, then slides the bottom icons up. It also chooses whether spoken
 * help plays before continueAfterAnimations, which sends the student to add or pick a user, or
 * fills in name, counters and picture, and then enables the screen. Taps open the user editor,
 * SureListActivity, settings, support, the purchase screen, or a mode dialog that sets G.MODE and
 * starts ClassActivity. Results come back through onActivityResult, keyed by the request-code
 * fields. Shared state lives in G and in moreIsClosed.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Reciter;
import ir.drararia.SmartQuranStudent.Sure;
import ir.drararia.SmartQuranStudent.User;
import ir.drararia.SmartQuranStudent.Utills;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HallwayActivity extends Activity {

    /**
     * Raw voice resource chosen by the mode button pressed in the class-mode dialog (d19 to d22),
     * written just before startPageActivity runs; being static, it is one value shared by every
     * instance of this activity.
     */
    static int voice_id;

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them, so each
     * must stay distinct from the others and from the code 1 used for settings, which has no
     * branch there.
     */
    final int EDIT_USER = 885;
    final int CLASS = 913;
    final int ADD_USER_DIALOGE = 188;
    final int SURE_LIST_ACTIVITY = 488;
    final int MAHSULAT_ACTIVITY = 13950317;
    Dialog addUserDialog;
    Button btnEnterClass;
    TextView txtUsername;
    ProgressBar star_progressbar, gem_progressbar;
    TextView txtStarNumber, txtGemNumber;
    TextView txtCurrentSure;
    Dialog modeSelectDialog;
    LinearLayout selectSureLL, overallLL, moreBgLL, boardLL;
    RelativeLayout UserRL;
    RelativeLayout starRL;
    RelativeLayout gemRL;
    RelativeLayout hallwayActivity;
    ImageView imgScr;
    ImageView imgStd;
    ImageView imgSetting;
    ImageView imgMore, imgHelp, imgSupport, imgLock;
    /**
     * Panels that slide in from the right, in list order, during the intro; the slide sequence
     * indexes this list from 0 to its size, and only the last entry's animation starts the
     * bottom-icon sequence.
     */
    List<View> right_to_left_views = new ArrayList<View>();
    /**
     * Views that slide up after the right-to-left panels finish; imgLock is in it only when the
     * user is not premium, and onActivityResult adds it again when the purchase screen returns
     * without premium.
     */
    List<View> down_to_up_views = new ArrayList<View>();
    /**
     * True while the more menu (moreBgLL) is hidden; openMoreMenu clears it, both closeMoreMenu
     * overloads set it, and the touch, more, help and support handlers read it to decide whether
     * to close or act.
     */
    boolean moreIsClosed = true;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Help voices are stopped whenever this screen leaves the foreground, so narration started
        // here does not keep playing over another screen.
        Utills.stopAllHelpVoices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared background player when the hub is destroyed; any exception from it is
        // swallowed so teardown is not interrupted.
        try {
            G.background_player.player.stop();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hallway_activity);

        // assign views
        btnEnterClass = (Button) findViewById(R.id.BtnEnterClass);
        txtUsername = (TextView) findViewById(R.id.txtUsername);
        txtCurrentSure = (TextView) findViewById(R.id.txtCurrentSure);
        txtStarNumber = (TextView) findViewById(R.id.txtStarNumber);
        txtGemNumber = (TextView) findViewById(R.id.txtGemNumber);
        selectSureLL = (LinearLayout) findViewById(R.id.selectSureLL);
        overallLL = (LinearLayout) findViewById(R.id.overallLL);
        moreBgLL = (LinearLayout) findViewById(R.id.moreBgLL);
        boardLL = (LinearLayout) findViewById(R.id.boardLL);
        UserRL = (RelativeLayout) findViewById(R.id.UserRL);
        starRL = (RelativeLayout) findViewById(R.id.starRL);
        gemRL = (RelativeLayout) findViewById(R.id.gemRL);
        hallwayActivity = (RelativeLayout) findViewById(R.id.hallwayActivity);
        imgStd = (ImageView) findViewById(R.id.imgStd);
        imgSetting = (ImageView) findViewById(R.id.imgSetting);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        imgHelp = (ImageView) findViewById(R.id.imgHelp);
        imgSupport = (ImageView) findViewById(R.id.imgSupport);
        imgLock = (ImageView) findViewById(R.id.imgLock);
        imgScr = (ImageView) findViewById(R.id.imgScr);
        gem_progressbar = (ProgressBar) findViewById(R.id.gem_progressbar);
        star_progressbar = (ProgressBar) findViewById(R.id.star_progressbar);


        //////region hide views until their entry animations
        right_to_left_views.addAll(Arrays.asList(new RelativeLayout[]{UserRL, gemRL, starRL}));
        for (View v : right_to_left_views) {
            v.setVisibility(View.INVISIBLE);
        }
        // imgMore always joins the slide-up list; imgLock joins it only for non-premium users,
        // otherwise it is hidden and never animated in.
        down_to_up_views.add(imgMore);
        if (!G.mIsPremium)
            down_to_up_views.add(imgLock);
        else
            imgLock.setVisibility(View.INVISIBLE);

        for (View v : down_to_up_views) {
            v.setVisibility(View.INVISIBLE);
        }
        //////endregion

        G.currentUser.id = G.preferences.getInt("currentUser.id", -1);
        // Starting the background voice may throw; the exception is ignored so a sound problem
        // does not stop the screen from being built.
        try {
            Utills.checkAndPlayBackgroundVoice(getApplicationContext());
        } catch (Exception ignored) {}
        Utills.overrideFonts(HallwayActivity.this, findViewById(android.R.id.content), G.ANegaar);

        Animation animZoomOut, animFadeIn;

        // Animation
        animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        // When this zoom-out on the splash image ends, animationsOfViews hides the image, runs the
        // panel slide sequence and decides which help or setup step follows.
        animZoomOut.setAnimationListener(animationsOfViews());
        imgScr.startAnimation(animZoomOut);

        // Reads the saved Sure number (default "1"), then replaces G.currentSure with what
        // Sure.getSure returns for it; the first assignment writes into the existing
        // G.currentSure, so that object must already exist.
        G.currentSure.NumbOfSure = G.preferences.getString("currentSureNumb", "1");
        G.currentSure = Sure.getSure(G.currentSure.NumbOfSure);

        // Fades the current-Sure label from transparent to opaque over 3000 ms, starting 3100 ms
        // after it is attached.
        animFadeIn = new AlphaAnimation(0.0f, 1.0f);
        animFadeIn.setDuration(3000);
        animFadeIn.setStartOffset(3100);

        txtCurrentSure.setText(getResources().getString(R.string.سوره) + " " + G.currentSure.NameofSure);
        txtCurrentSure.startAnimation(animFadeIn);

        btnEnterClass.setOnClickListener(btnEnterClassOnClickListener());
        UserRL.setOnClickListener(UserRLOnClickListener());
        // The Sure selector and the board both open the same SureListActivity.
        selectSureLL.setOnClickListener(selectSureLLOnClickListener());
        boardLL.setOnClickListener(selectSureLLOnClickListener());
        imgSetting.setOnClickListener(imgSettingOnClickListener());
        imgSupport.setOnClickListener(imgSupportOnClickListener());
        imgHelp.setOnClickListener(imgHelpOnClickListener());
        imgMore.setOnClickListener(imgMoreOnClickListener());
        findViewById(R.id.userButtonLL).setOnClickListener(userButtonLLOnClickListener());
        // The lock gets a listener only for non-premium users; for premium users it stays hidden
        // with no handler.
        if (!G.mIsPremium) imgLock.setOnClickListener(imgLockOnClickListener());
        gemRL.setOnClickListener(gemRLOnClickListener());
        starRL.setOnClickListener(starRLOnClickListener());
        hallwayActivity.setOnTouchListener(hallwayActivityOnTouchListener());
        Utills.setImageClickAnimation(HallwayActivity.this, UserRL, imgSetting, imgLock);
        // Starts with the more menu hidden and moreIsClosed true; passing false skips
        // stopAllHelpVoices.
        closeMoreMenu(false);

        // The whole screen stays disabled during the intro; continueAfterAnimations re-enables it,
        // and onKeyDown checks the enabled state to ignore Back until then.
        Utills.enableDisableView(hallwayActivity, false);
    }

    public View.OnTouchListener hallwayActivityOnTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only when the menu is open, so ordinary taps do not run the close
                // animation or stop help voices.
                if (!moreIsClosed) {
                    closeMoreMenu();
                }
                // Returning false leaves the event unconsumed, so the layout's normal touch
                // handling still runs.
                return false;
            }
        };
    }

    public OnClickListener starRLOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help narration is gated per user by the preference key "playHelp" plus the user
                // id, defaulting to on; for user id 1001 the key is "playHelp1001".
                if (G.preferences.getBoolean("playHelp" + G.currentUser.id, true))
                    Utills.playHelpVoice(HallwayActivity.this, new int[]{R.raw.d63});

            }
        };
    }

    public OnClickListener gemRLOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.preferences.getBoolean("playHelp" + G.currentUser.id, true))
                    Utills.playHelpVoice(HallwayActivity.this, new int[]{R.raw.d62});

            }
        };
    }

    public OnClickListener imgMoreOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu: opens it when closed, otherwise closes it and stops help
                // voices.
                if (moreIsClosed) {
                    openMoreMenu();
                } else
                    closeMoreMenu();
            }
        };
    }

    public Animation.AnimationListener animationsOfViews() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The splash image is removed from layout once its zoom-out ends, before the
                // panels slide in.
                imgScr.setVisibility(View.GONE);
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    // Each panel slide lasts 500 ms and the next starts 250 ms after the previous
                    // one, so slides overlap; pointer is the index of the next view and is reused
                    // by the slide-up sequence below.
                    long delayMillis = 250, anim_dur = 500;
                    int pointer = 0;

                    @Override
                    public void run() {
                        // Slides from 1.3 times the view's own width to the right back to its
                        // place; fillBefore applies that starting offset before the animation
                        // begins.
                        TranslateAnimation v_anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                1.3f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        v_anim.setFillBefore(true);
                        v_anim.setDuration(anim_dur);
                        // Only the last panel's animation carries the listener that starts the
                        // slide-up sequence. With three panels started at 0, 250 and 500 ms,
                        // starRL at index 2 finishes at 1000 ms, and then the icons begin.
                        if (pointer == right_to_left_views.size() - 1)
                            v_anim.setAnimationListener(down_to_up_animation());
                        right_to_left_views.get(pointer).startAnimation(v_anim);
                        // pointer advances in the same statement that makes the view visible; the
                        // check below then stops rescheduling after the last index.
                        right_to_left_views.get(pointer++).setVisibility(View.VISIBLE);
                        if (pointer < right_to_left_views.size())
                            handler.postDelayed(this, delayMillis);
                    }

                    private Animation.AnimationListener down_to_up_animation() {
                        return new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // pointer is reset because the same counter now walks
                                // down_to_up_views; without the reset the walk would start at the
                                // panel count and run past the list.
                                pointer = 0;
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Slides from 1.3 times the view's own height below its
                                        // place back up to it.
                                        TranslateAnimation d2u_anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                                1.3f, Animation.RELATIVE_TO_SELF, 0.0f);
                                        d2u_anim.setFillBefore(true);
                                        d2u_anim.setDuration(anim_dur);
                                        down_to_up_views.get(pointer).startAnimation(d2u_anim);
                                        down_to_up_views.get(pointer++).setVisibility(View.VISIBLE);
                                        // Same 250 ms staggering as the panels: with imgMore and
                                        // imgLock both present, the lock starts 250 ms after the
                                        // more icon.
                                        if (pointer < down_to_up_views.size())
                                            handler.postDelayed(this, delayMillis);
                                    }
                                };

                                handler.post(r);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        };
                    }
                });
                Bundle extras = getIntent().getExtras();
                // What follows the intro depends on the help preference, the number of saved users
                // and the launching intent's extras; each branch below that calls
                // continueAfterAnimations ends by enabling the screen.
                if (G.preferences.getBoolean("playHelp" + G.currentUser.id, true)) {
                    int userCount = User.getUserCount();
                    // With no users yet, d1 and then d1_2 are played through the help voice
                    // player; setup continues to user creation only when d1_2 completes, after
                    // which Utills.playHelpQueue is called.
                    if (userCount == 0) {
                        MediaPlayer mpPush = MediaPlayer.create(HallwayActivity.this, R.raw.d1_2);
                        mpPush.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                continueAfterAnimations();
                                Utills.playHelpQueue();
                            }
                        });
                        Utills.playHelpVoice(HallwayActivity.this, new MediaPlayer[]{MediaPlayer.create(HallwayActivity.this, R.raw.d1), mpPush});
                    } else if (extras != null && extras.getBoolean("playSalam")) {
                        imgHelp.performClick();
                        continueAfterAnimations();
                    } else if (extras == null && userCount != 0) {
                        continueAfterAnimations();
                    }

                } else {
                    // With help turned off for this user, setup continues right after the intro.
                    continueAfterAnimations();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        // G.isAnimating is set by startPageActivity just before ClassActivity is launched; while
        // that flag is set, stopping this screen calls ClassActivity.goToPageActivity.
        if (G.isAnimating) {
            ClassActivity.goToPageActivity();
        }
    }

    public OnClickListener UserRLOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMoreMenu();
                Intent intent = new Intent(HallwayActivity.this, AddUserActivity.class);
                // Passes the current user and fromEditUser so AddUserActivity opens for editing;
                // its EDIT_USER result reloads the user and refreshes the counters.
                intent.putExtra("user", G.currentUser);
                intent.putExtra("fromEditUser", true);
                startActivityForResult(intent, EDIT_USER);
            }
        };
    }

    public OnClickListener imgLockOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HallwayActivity.this, MahsulatActivity.class);
                // Using MAHSULAT_ACTIVITY lets onActivityResult recheck G.mIsPremium on return.
                startActivityForResult(i, MAHSULAT_ACTIVITY);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        };
    }

    public OnClickListener imgHelpOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays d1 and d2 regardless of the help preference.
                Utills.playHelpVoice(HallwayActivity.this, new int[]{R.raw.d1, R.raw.d2});
                // Closes with false so the voices just started above are not stopped by the close.
                if (!moreIsClosed) closeMoreMenu(false);
            }
        };
    }

    public OnClickListener imgSupportOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the more menu is open; a tap with the menu closed does nothing.
                if (!moreIsClosed) {
                    closeMoreMenu();
                    Intent intent = new Intent(HallwayActivity.this, SupportActivity.class);
                    startActivity(intent);
                    HallwayActivity.this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                }

            }
        };
    }

    public OnClickListener selectSureLLOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMoreMenu();
                Intent intent = new Intent(HallwayActivity.this, SureListActivity.class);
                // On return, onActivityResult relabels the Sure from whatever G.currentSure holds
                // then.
                startActivityForResult(intent, SURE_LIST_ACTIVITY);
            }
        };
    }

    public OnClickListener userButtonLLOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the saved user and Sure, and commit writes them out synchronously before
                // the selection screen starts. With the id removed, onCreate reads -1 next time,
                // and continueAfterAnimations sends the student to UserSelectionActivity.
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.remove("currentUser.id");
                editor.remove("currentSureNumb");
                editor.commit();

                Intent intent = new Intent(HallwayActivity.this, UserSelectionActivity.class);
                startActivity(intent);

            }
        };
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back opens the close dialog only after continueAfterAnimations has enabled the
                // screen; during the intro it is swallowed, and in both cases returning true marks
                // the key as handled.
                if (hallwayActivity.isEnabled())
                    Utills.makeCloseDialog(HallwayActivity.this).show();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    public void setTextViewsAndUserImage() {
        // Reloads the user from storage by the id held in G.currentUser, replacing the object in
        // G.
        G.currentUser = User.loadUser(G.currentUser.id);
        txtUsername.setText(G.currentUser.name);

        // Index 0 holds the user's stars and index 1 the gems; both are shown against the same
        // total from Utills.calculateNumberOfStars, with digits passed through Utills.ReplaceAdad.
        int[] stars_gems = Utills.calculateStarsOfUser(G.currentUser);
        int totalNumberOfStars = Utills.calculateNumberOfStars();
        txtStarNumber.setText(Utills.ReplaceAdad(String.valueOf(stars_gems[0])) + " " + "/" + " " + totalNumberOfStars);
        txtGemNumber.setText(Utills.ReplaceAdad(String.valueOf(stars_gems[1])) + " " + "/" + " " + totalNumberOfStars);
        // The percentage uses integer math, multiplying before dividing: 7 stars of 20 gives 700 /
        // 20 = 35, whereas dividing first would give 0.
        star_progressbar.setProgress(stars_gems[0] * 100 / totalNumberOfStars);
        gem_progressbar.setProgress(stars_gems[1] * 100 / totalNumberOfStars);

        txtUsername.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hallway_font));
        txtCurrentSure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hallway_font));
        // Font sizes are set in pixels from the hallway_font dimension; the two counters are 2 px
        // smaller than the name and Sure label.
        txtStarNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hallway_font) - 2);
        txtGemNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hallway_font) - 2);

        // show student image
        imgStd.setImageBitmap(Reciter.Load(G.userVoiceID).bitmapImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the purchase screen, the lock is hidden if premium now holds; otherwise it is
        // re-added to the slide-up list and its click handler is rebound.
        if (requestCode == MAHSULAT_ACTIVITY) {
            if (G.mIsPremium)
                imgLock.setVisibility(View.INVISIBLE);
            else {
                down_to_up_views.add(imgLock);
                imgLock.setOnClickListener(imgLockOnClickListener());
            }
        } else if (requestCode == ADD_USER_DIALOGE) {

            if (resultCode == RESULT_OK) {

                setTextViewsAndUserImage();
            } else {
                // If adding the first user did not return RESULT_OK, the hub closes, since there
                // is no user to show.
                finish();
            }

        } else if (requestCode == SURE_LIST_ACTIVITY) {
            txtCurrentSure.setText(getResources().getString(R.string.سوره) + " " + G.currentSure.NameofSure);
        } else if (requestCode == CLASS || requestCode == EDIT_USER) {
            // Returning from a class or the user editor restarts the background voice, which
            // startPageActivity stopped before the class, and refreshes name, counters and
            // picture.
            Utills.checkAndPlayBackgroundVoice(getApplicationContext());
            setTextViewsAndUserImage();
        }


    }

    public OnClickListener btnEnterClassOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMoreMenu();
                // Plays d36 if help is on and vibrates 50 ms before building the mode dialog; a
                // new dialog is created on every press and kept in modeSelectDialog so
                // startPageActivity can dismiss it.
                if (G.preferences.getBoolean("playHelp" + G.currentUser.id, true))
                    Utills.playHelpVoice(HallwayActivity.this, new int[]{R.raw.d36});
                ((Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                modeSelectDialog = new Dialog(HallwayActivity.this);
                modeSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                modeSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                modeSelectDialog.setContentView(R.layout.dialog_choose_class);
                ImageView imgRookhani, imgRavankhani, imgHefz, imgAzHefz;

                imgRookhani = (ImageView) modeSelectDialog.findViewById(R.id.imgRookhaniBtn);
                imgRavankhani = (ImageView) modeSelectDialog.findViewById(R.id.imgRavankhaniBtn);
                imgHefz = (ImageView) modeSelectDialog.findViewById(R.id.imgHefzBtn);
                imgAzHefz = (ImageView) modeSelectDialog.findViewById(R.id.imgAzHefzBtn);

                TextView txtTitle = (TextView) modeSelectDialog.findViewById(R.id.txtTitle);
                txtTitle.setTypeface(G.ANegaar);

                // Each of the four buttons sets G.MODE and voice_id to its own pair, then launches
                // the class with the current Sure.
                imgRookhani.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.MODE = G.ROOKHANI;
                        voice_id = R.raw.d19;
                        startPageActivity(G.currentSure);

                    }
                });

                imgRavankhani.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.MODE = G.RAVANKHANI;
                        voice_id = R.raw.d20;
                        startPageActivity(G.currentSure);

                    }
                });

                imgHefz.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.MODE = G.HEFZ;
                        voice_id = R.raw.d21;
                        startPageActivity(G.currentSure);

                    }
                });

                imgAzHefz.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        G.MODE = G.AZMOON_HEFZ;
                        voice_id = R.raw.d22;
                        startPageActivity(G.currentSure);
                    }
                });

                // now that the dialog is set up, it's time to show it
                modeSelectDialog.show();
            }
        };
    }

    public OnClickListener imgSettingOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HallwayActivity.this, SettingActivity.class);
                intent.putExtra("fromHallway", true);
                startActivityForResult(intent, 1);
                closeMoreMenu();

            }
        };
    }

    public void startPageActivity(Sure current_sure) {

        // Dismisses the dialog stored by btnEnterClassOnClickListener, so this must only run after
        // that dialog was created.
        modeSelectDialog.dismiss();
        // The background player is stopped only if playing. An IllegalStateException is shown as a
        // toast with its message, or with "HallwayStartPageActivity" when the message is null, and
        // the launch goes on.
        try {
            if (G.background_player.player.isPlaying()) G.background_player.player.stop();
        } catch (IllegalStateException e) {
            Toast.makeText(this, e.getMessage()==null?"HallwayStartPageActivity":e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Set before launching so onStop sees it when ClassActivity covers this screen.
        G.isAnimating = true;
        Intent i = new Intent(HallwayActivity.this, ClassActivity.class);

        // Sends Aye -1 and the Sure's first page; the Sure number string is parsed as an int, so
        // "2" becomes 2 and a non-numeric value would throw NumberFormatException.
        i.putExtra("Aye", -1);
        i.putExtra("Page", current_sure.firstPage);
        i.putExtra("Sure", Integer.valueOf(current_sure.NumbOfSure));
        startActivityForResult(i, CLASS);
        overridePendingTransition(R.anim.fade_0to1_du2000, R.anim.fade_in);
    }

    public void openMoreMenu() {
        moreBgLL.setVisibility(View.VISIBLE);
        moreBgLL.startAnimation(AnimationUtils.loadAnimation(HallwayActivity.this, R.anim.up_from_bottom));
        moreIsClosed = false;
        // Opening the menu plays d7 then d8 when help is on for the current user.
        if (G.preferences.getBoolean("playHelp" + G.currentUser.id, true))
            Utills.playHelpVoice(HallwayActivity.this, new int[]{R.raw.d7, R.raw.d8});
    }

    /**
     * Starts the slide-down animation but then hides the view and clears the animation straight
     * away, so the menu is gone and moreIsClosed is true when this returns; flag_stopPlaying
     * decides whether help voices are also stopped.
     */
    public void closeMoreMenu(boolean flag_stopPlaying) {
        Animation a = AnimationUtils.loadAnimation(HallwayActivity.this, R.anim.up_to_down);
        a.setFillAfter(true);
        moreBgLL.startAnimation(a);
        moreBgLL.setVisibility(View.INVISIBLE);
        moreBgLL.clearAnimation();
        moreIsClosed = true;
        if (flag_stopPlaying)
            Utills.stopAllHelpVoices();
    }

    /**
     * The default close also stops every help voice; callers that have just started a voice use
     * the false overload instead.
     */
    public void closeMoreMenu() {
        closeMoreMenu(true);
    }

    public void continueAfterAnimations() {
        // Picks the next step: with no users, AddUserActivity for a first user; with users but no
        // saved selection (id -1), UserSelectionActivity; otherwise the hub's text, counters and
        // picture are filled in.
        int userCount = User.getUserCount();
        if (userCount == 0) {
            // Loads the last assigned user id into G, defaulting to 1000 when none has been saved,
            // before the add-user screen opens.
            G.lastUserIDAdded = G.preferences.getInt("lastUserIDAdded", 1000);
            Intent addUserDialog = new Intent(HallwayActivity.this, AddUserActivity.class);
            startActivityForResult(addUserDialog, ADD_USER_DIALOGE);
        } else if (G.currentUser.id == -1) {
            startActivity(new Intent(HallwayActivity.this, UserSelectionActivity.class));
        } else
            setTextViewsAndUserImage();

        // Runs in every branch and lifts the lock set in onCreate, so taps and Back work from here
        // on.
        Utills.enableDisableView(hallwayActivity, true);

    }

}
