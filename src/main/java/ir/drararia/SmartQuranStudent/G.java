/*
 * Keeps app-wide state in static fields of the Application subclass: preferences, fonts, colors,
 * playback objects, the current user, sura and reciter, and storage paths. onCreate runs first at
 * process start and sets context and preferences, which every static method here and in Reciter
 * reads. It then loads the locale, fonts and storage root. loadPrefrences must run after onCreate
 * and after currentUser is set, because it reads keys that end in currentUser.id. It then calls
 * loadSDCards to choose a writable storage root, which is saved per user.
 */
package ir.drararia.SmartQuranStudent;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class G extends Application {

	/**
	 * Null until onCreate assigns it, so any static method that reads it before then throws.
	 */
	public static SharedPreferences preferences;
	public static Context context;

	public static int DB_VER = 2;
	public static int DB_USER_VER = 1;
	public static Typeface fontMoshaf;
	public static Typeface fontYekan;
	public static Typeface fontDroid;
	public static Typeface fontNum;
	public static Typeface ANegaar;
	public static Typeface fontDefault;
	public static Typeface fontKamjo;
	public static SDCards sdCard;

	/**
	 * onCreate ANDs the Bazaar, Play and Iranapps flags with whether the matching billing
	 * permission is granted. A flag set to true here can be turned off but never turned on; the
	 * Myket and Drararia flags are left unchanged.
	 */
	public static Boolean ALLOW_ACTIVE_MYKET=false;
	public static Boolean ALLOW_ACTIVE_BAZAAR=true;
	public static Boolean ALLOW_ACTIVE_PLAY=false;
	public static Boolean ALLOW_ACTIVE_IRANAPPS=false;
	public static Boolean ALLOW_ACTIVE_DRARARIA=true;

	/**
	 * Restored in onCreate from the boolean stored under ACTIVE_KEY, false when absent.
	 */
	public static Boolean mIsPremium=false;
	public static Boolean isAnimating=false;
	public static final String ACTIVE_KEY="CHILDREN_SMART";
	// Colors
	public static int TextColor = Color.BLACK;
	/**
	 * These color defaults are replaced in loadPrefrences by values under global keys, not
	 * per-user keys.
	 */
	public static int HighLightTextColor = Color.rgb(215, 0, 0);
	public static int RecordedTextColor = Color.rgb(0, 215, 0);
	public static int RecordingTextColor = Color.rgb(192, 24, 192);

	// Prefrences
	public static String Language = "FA";
	/**
	 * Instance fields created in onCreate, so they are reachable only through the Application
	 * object, not statically.
	 */
	public dbHelper myData;
	public dbHelperUser myDataUser;
	private static Locale myLocale;
	public static String AdditionalData;
	/**
	 * Null until set elsewhere. loadPrefrences handles null, but Reciter.getRecitersList with
	 * isTarjome false calls MODE.equals and throws on null.
	 */
	public static String MODE;
	public static String ROOKHANI = "ROOKHANI";
	public static String RAVANKHANI = "RAVANKHANI";
	public static String HEFZ = "HEFZ";
	public static String AZMOON_HEFZ = "AZMOON_HEFZ";
	/**
	 * Defaults used only until loadPrefrences runs, whose own defaults differ: font size 14
	 * instead of 16, repeat 1 instead of 2.
	 */
	public static int PlayModeID = 2;
	public static int FontNameID = 1;
	public static int FontOffset = 10;
	public static int fontSize = 16;
	public static int fontSizeTarjome = 12;

	public static int LastReadPage = 0;
	public static int LastReadSure = 0;
	public static int LastReadAye = 0;
	public static int repeat = 2;
	public static int userVoiceID = 188; // reciter id used for the user's own recorded voice
	public static int TARJOME_DOWNLOAD_ID = -5;
	public static int BESMELLAH_DOWNLOAD_ID = -6;
	public static double downloadCompletedSize = 0;
	public static double downloadTotalSize = 0;

	/**
	 * Paths start with a slash and are appended to SDCARD_PATH, e.g. "/storage/sdcard0" +
	 * "/SmartQuranStudent/".
	 */
	public static String userAudioPath = "/SmartQuranStudent/UserAudio/";
	public static String userPhotoPath = "/SmartQuranStudent/UserPhoto";
	public static String userPhotoPathInDataFolder;
	public static String CHILDREN_SMARTQURAN_PATH = "/SmartQuranStudent/";
	public static String SDCARD_PATH = "/storage/sdcard0";
	public static String IMSI;
	public static String DeviceID;
	public static Boolean ShowTarjome;
	public static Boolean StudentAfterReciterInRavankhaniMode;
	public static Boolean OddByReciter;

	public static User currentUser = new User("", -2, 0);
	public static Sure currentSure = new Sure("", "", -2, -2, -2);
	public static Reciter CurrentReciter = null;
	public static Reciter CurrentFullTranslator=null;
	public static int lastUserIDAdded=0;
    /**
     * Created once when the class loads and shared by the whole process.
     */
    public static MediaPlayer player =new MediaPlayer();
    public static MyMediaPlayer background_player=new MyMediaPlayer(new MediaPlayer(),1);
	public static Queue<MediaPlayer> help_queue=new LinkedList<MediaPlayer>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, because the other steps and all the static helpers read it.
		context = getApplicationContext();
		// Gives e.g. "/data/data/<package>/UserPhoto"; GetReciterBitmap reads custom user photos
		// from this folder.
		userPhotoPathInDataFolder = Environment.getDataDirectory() + "/data/"+ context.getPackageName() + "/UserPhoto";

		myDataUser = new dbHelperUser(context);
		myData = new dbHelper(context);

		// checkCallingOrSelfPermission returns 0 (PERMISSION_GRANTED) only when the permission is
		// held.
		ALLOW_ACTIVE_BAZAAR=ALLOW_ACTIVE_BAZAAR && (context.checkCallingOrSelfPermission("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR") == 0);
		ALLOW_ACTIVE_PLAY=ALLOW_ACTIVE_PLAY && (context.checkCallingOrSelfPermission("com.android.vending.BILLING") == 0);
		ALLOW_ACTIVE_IRANAPPS=ALLOW_ACTIVE_IRANAPPS && (context.checkCallingOrSelfPermission("ir.tgbs.iranapps.permission.BILLING") == 0);

		// Must be set before loadLocale and loadSDCards, which both read it.
		G.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		mIsPremium = G.preferences.getBoolean(ACTIVE_KEY, false);
		loadLocale();
		fontMoshaf = Typeface.createFromAsset(context.getAssets(),
				"fonts/QuranFont.ttf");
		fontYekan = Typeface.createFromAsset(context.getAssets(),
				"fonts/BYekan.ttf");
		fontDroid = Typeface.createFromAsset(context.getAssets(),
				"fonts/DroidSans.ttf");
	    fontKamjo=Typeface.createFromAsset(context.getAssets(),
	            "fonts/kamjo.ttf");
	    fontNum=Typeface.createFromAsset(context.getAssets(),
	            "fonts/BSML.ttf");
		ANegaar=Typeface.createFromAsset(context.getAssets(),
	            "fonts/ANegaar.ttf");
		fontDefault=Typeface.createFromAsset(context.getAssets(),
	            "fonts/ANegaar.ttf");		
		// Runs while currentUser still has its placeholder id, so it uses that id's "SDCardPath"
		// key. With the application context no dialog is shown.
		loadSDCards(context);
	}

	/**
	 * An empty code returns early. Otherwise it sets the JVM default locale and the resources
	 * locale, so later getString calls resolve in that language.
	 */
	public static void changeLang(String lang) {
		Log.d("lang", lang);
		if (lang.equalsIgnoreCase(""))
			return;
		myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		context.getResources().updateConfiguration(config, context
				.getResources().getDisplayMetrics());

	}

	/**
	 * Only a stored LanguageID of 0 sets "FA". Any other value leaves Language as it is, which
	 * starts as "FA".
	 */
	public static void loadLocale() {
		int LanguageID = preferences.getInt("LanguageID", 0);
		Log.d("LanguageID", LanguageID + "");
		if (LanguageID == 0)
			Language = "FA";
		changeLang(Language);
	}

	/**
	 * Reads per-user keys. With currentUser.id 3, font size comes from the string under "font3"
	 * and is parsed; a non-numeric stored value throws NumberFormatException.
	 */
	public static void loadPrefrences(Context con) {
		fontSize = Integer.parseInt(preferences.getString("font" + currentUser.id, "14"));
		fontSizeTarjome = Integer.parseInt(preferences.getString("fontTarjome" + currentUser.id, "10"));
		FontNameID = preferences.getInt("fontID" + currentUser.id, 1);
		PlayModeID = preferences.getInt("PlayModeID" + currentUser.id, 2);
		repeat = preferences.getInt("repeatNumber" + currentUser.id, 1);
		if (MODE != null) {
			if (MODE.equals(ROOKHANI)) {
				// Each mode has its own key, e.g. "RecitationID3ROOKHANI", defaulting to 101. The
				// stored id needs a row in the audio table, since the folder creation below reads
				// CurrentReciter.folder.
				CurrentReciter = Reciter.Load(preferences.getInt("RecitationID" + currentUser.id + ROOKHANI, 101));
			} else if (MODE.equals(RAVANKHANI))  {
				CurrentReciter = Reciter.Load(preferences.getInt("RecitationID" + currentUser.id + RAVANKHANI, 101));
			}else if (MODE.equals(HEFZ))  {
				CurrentReciter = Reciter.Load(preferences.getInt("RecitationID" + currentUser.id + HEFZ, 101));
			} else {
				CurrentReciter = Reciter.Load(101);
			}
		} else {
			CurrentReciter = Reciter.Load(101);
		}
		// The full translator is fixed to audio id 202 whatever the mode.
		CurrentFullTranslator=Reciter.Load(202);
		ShowTarjome = preferences.getBoolean("ShowTarjome" + currentUser.id,
				true);
		StudentAfterReciterInRavankhaniMode = preferences.getBoolean("StudentAfterReciter" + currentUser.id, false);
		OddByReciter = preferences.getBoolean("OddByReciter" + currentUser.id, true);
		LastReadPage = preferences.getInt("LastReadPage" + currentUser.id, 0);
		TextColor = G.preferences.getInt("TextColor", TextColor);
		HighLightTextColor = G.preferences.getInt("HighLightTextColor",	HighLightTextColor);
		RecordedTextColor = G.preferences.getInt("RecordedTextColor",RecordedTextColor);
		RecordingTextColor = G.preferences.getInt("RecordingTextColor",	RecordingTextColor);
		// Runs before the folders are made, so they are created under the newly chosen storage
		// root.
		loadSDCards(con);

		// Make folders after loading preferences
		Utills.makeFolder(SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + G.CurrentReciter.folder);
		Utills.makeFolder(SDCARD_PATH + G.userAudioPath);
	}

	/**
	 * Takes the saved path only if it is writable and already holds the app folder. Otherwise it
	 * picks the first volume in list order whose app folder exists and is writable. If none has
	 * it, it takes the first listed volume, or the data directory. Any exception is swallowed,
	 * leaving SDCARD_PATH at whatever value it had reached.
	 */
	public static void loadSDCards(Context con) {

		try {
			sdCard = new SDCards();
			SDCARD_PATH = G.preferences.getString("SDCardPath" + currentUser.id, "NO_DEFAULT_VALUE");

			// When the key is absent, getString returns the default object itself, so this
			// reference check finds the same literal and skips the write test.
			if (SDCARD_PATH != "NO_DEFAULT_VALUE"
					&& !Utills.checkWriteAbility(SDCARD_PATH))
				SDCARD_PATH = "NO_DEFAULT_VALUE";
			// Kept so the dialog below fires only when the chosen root differs from the saved one.
			String lastPath = SDCARD_PATH;
			String tmpPath = "-1";
			// A writable saved path without the app folder still leads to the scan below.
			if (!SDCARD_PATH.equals("NO_DEFAULT_VALUE")
					&& (new File(SDCARD_PATH + CHILDREN_SMARTQURAN_PATH)).exists()) {
				tmpPath = SDCARD_PATH;
			}
			if (tmpPath.equals("-1")) {
				boolean firstTime = SDCARD_PATH.equals("NO_DEFAULT_VALUE");

				for (String sd : sdCard.sdListWriteAbleSortedBySize) {
					if ((new File(sd + CHILDREN_SMARTQURAN_PATH)).exists()) {
						if (Utills.checkWriteAbility(sd + CHILDREN_SMARTQURAN_PATH)) {
							tmpPath = sd;
							break;
						}
					}
				}
				if (!tmpPath.equals("-1"))
					SDCARD_PATH = tmpPath;
				else {
					// If no volume has the folder, fall back to the first writable volume, or to
					// the data directory when the list is null or empty.
					if (sdCard.sdListWriteAbleSortedBySize == null || sdCard.sdListWriteAbleSortedBySize.length == 0)
						SDCARD_PATH = Environment.getDataDirectory() + "";
					else
						SDCARD_PATH = sdCard.sdListWriteAbleSortedBySize[0];
				}
				// Warns only when an earlier saved path was replaced, not on first run, and only
				// on an activity: the application context can show no dialog.
				if (!firstTime
						&& !lastPath.equalsIgnoreCase(SDCARD_PATH) && con instanceof Activity)
					Utills.ShowDialog(new Dialog(con), String.format(con
									.getString(R.string.مسیر_اتوماتیک_تغییر_کرد),
									SDCARD_PATH + CHILDREN_SMARTQURAN_PATH));

				// Reached only when the root was chosen again, so the next run reuses it. commit
				// writes synchronously.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("SDCardPath" + currentUser.id, SDCARD_PATH);
				editor.commit();
			}

		} catch (Exception e) {
		}
	}
}
