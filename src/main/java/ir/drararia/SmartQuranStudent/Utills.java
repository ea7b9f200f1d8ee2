/*
 * Collects static helpers that the activities share, working through the global state in G and the
 * static database fields. Dialogs are built in code by fillDialog and shown by the ShowDialog
 * overloads, which all narrow down to the eight-argument form. Help clips run as a chain through
 * G.help_queue: each clip's completion calls playHelpQueue to release it and start the next, and
 * stopAllHelpVoices empties the chain before a new one begins. Star and gem counts read per-user
 * flags from G.preferences, keyed by sure and lesson numbers that come from the soore table and
 * are padded by zerroPad3.
 */
package ir.drararia.SmartQuranStudent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static helpers shared by the activities: dialogs, help voices, fonts, progress counts, numbers
 * and files.
 */
public class Utills {

	/**
	 * A message with one button that closes the dialog.
	 */
	public static void ShowDialog(final Dialog d, String message) {
		// Passes a null second listener, so addDialogButton leaves that button out. With weight 1
		// the only button spans the whole row.
		ShowDialog(d, message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		}, d.getContext().getString(R.string.تایید), 1, null, null, 0);
	}

	/**
	 * Both weights are 1, so each button gets half of the row.
	 */
	public static void ShowDialog(Dialog d, String message, View.OnClickListener firstListener, String firstText,
			View.OnClickListener secondListener, String secondText) {
		ShowDialog(d, message, firstListener, firstText, 1, secondListener, secondText, 1);
	}

	/**
	 * A message with up to two buttons; each int is its button's share of the row's width. A null
	 * listener leaves its button out.
	 */
	public static void ShowDialog(Dialog d, String message, View.OnClickListener firstListener, String firstText,
			int firstWeight, View.OnClickListener secondListener, String secondText, int secondWeight) {
		// Filling comes before show because the no-title feature must be requested before any
		// content is set.
		fillDialog(d, message, firstListener, firstText, firstWeight, secondListener, secondText, secondWeight);
		d.show();
	}

	/**
	 * Builds the content in code: a vertical layout holds the centred message and, below it, a
	 * horizontal row for the buttons.
	 */
	private static void fillDialog(Dialog d, String message, View.OnClickListener firstListener, String firstText,
			int firstWeight, View.OnClickListener secondListener, String secondText, int secondWeight) {
		Context c = d.getContext();
		// Must precede setContentView below; Android rejects a feature request once content has
		// been added.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only root's cream fill visible, without the
		// default dialog frame around it.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(255, 248, 225));
		// 12 dp through convertDpToPixel; at densityDpi 320 this is 24 px on every side.
		int pad = (int) convertDpToPixel(12, c);
		root.setPadding(pad, pad, pad, pad);
		TextView txt = new TextView(c);
		txt.setText(message);
		txt.setTextColor(Color.BLACK);
		txt.setTextSize(18);
		txt.setGravity(Gravity.CENTER);
		root.addView(txt);
		LinearLayout buttons = new LinearLayout(c);
		root.addView(buttons);
		addDialogButton(buttons, firstListener, firstText, firstWeight);
		addDialogButton(buttons, secondListener, secondText, secondWeight);
		// Applied after the buttons are added, since overrideFonts reaches only the children that
		// exist at that moment; Buttons are TextViews, so they get the font too.
		overrideFonts(c, root, G.ANegaar);
		d.setContentView(root);
	}

	private static void addDialogButton(LinearLayout row, View.OnClickListener listener, String text, int weight) {
		// A null listener means no button, which is how the one-button dialogs are made.
		if (listener == null)
			return;
		Button b = new Button(row.getContext());
		b.setText(text);
		b.setOnClickListener(listener);
		// A width of 0 with a weight splits the row in proportion to the weights; weights 1 and 2
		// give one third and two thirds.
		row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
	}

	/**
	 * A message whose closing, with finishActivity true, also finishes the activity.
	 */
	public static void ShowDialog3(final Activity a, String message, final boolean finishActivity) {
		Dialog d = new Dialog(a);
		// Fires on every dismissal, the button's d.dismiss and a back-press cancel alike, so the
		// activity finishes however the message is closed.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (finishActivity)
					a.finish();
			}
		});
		ShowDialog(d, message);
	}

	/**
	 * Asks before closing the app; the caller shows the returned dialog.
	 */
	public static Dialog makeCloseDialog(final Activity a) {
		// Filled but not shown; the caller decides when to call show.
		final Dialog d = new Dialog(a);
		fillDialog(d, "از برنامه خارج می‌شوی؟", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before finishAffinity so the dialog window is not left attached to an
				// activity that is finishing.
				d.dismiss();
				// Finishes this activity and the ones below it in the task that share its
				// affinity.
				a.finishAffinity();
			}
		}, a.getString(R.string.بله), 1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		}, a.getString(R.string.خیر), 1);
		return d;
	}

	/**
	 * Every clip, the last one too, goes on with the queue when it ends.
	 */
	public static void playHelpVoice(Context c, int[] voiceIds) {
		// MediaPlayer.create can return null for a clip it cannot load; the other overload skips
		// null entries.
		MediaPlayer[] players = new MediaPlayer[voiceIds.length];
		for (int i = 0; i < voiceIds.length; i++)
			players[i] = MediaPlayer.create(c, voiceIds[i]);
		// The last clip gets the queue-advancing listener too, so it is polled and released when
		// it ends. For ids {a, b}, a gets its listener in the other overload and b gets it here.
		MediaPlayer last = players.length == 0 ? null : players[players.length - 1];
		if (last != null)
			last.setOnCompletionListener(helpCompletion());
		playHelpVoice(c, players);
	}

	/**
	 * Plays the clips one after another through G.help_queue, whose head is the clip playing. The
	 * last clip keeps its own completion listener; the others go on with the queue.
	 */
	public static void playHelpVoice(Context c, MediaPlayer[] players) {
		// A new call interrupts any sequence still playing: its players are released and the queue
		// is emptied first.
		stopAllHelpVoices();
		for (int i = 0; i < players.length; i++) {
			if (players[i] == null)
				continue;
			if (i < players.length - 1)
				players[i].setOnCompletionListener(helpCompletion());
			// Queue order is play order; null players never enter the queue.
			G.help_queue.add(players[i]);
		}
		// Only the head starts here; every later clip is started by playHelpQueue when the one
		// before it completes.
		if (!G.help_queue.isEmpty())
			G.help_queue.peek().start();
	}

	/**
	 * Every clip gets its own listener, and each one simply advances the shared queue.
	 */
	private static MediaPlayer.OnCompletionListener helpCompletion() {
		return new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playHelpQueue();
			}
		};
	}

	/**
	 * Releases the clip that has just ended and starts the next one still queued.
	 */
	public static void playHelpQueue() {
		// The head is always the clip that was playing, so poll removes exactly the one that
		// ended. An empty queue gives null and nothing is released.
		MediaPlayer done = G.help_queue.poll();
		if (done != null)
			done.release();
		// peek, not poll: the next clip stays at the head while it plays, so its own completion
		// removes it. With nothing left, the chain stops.
		MediaPlayer next = G.help_queue.peek();
		if (next != null)
			next.start();
	}

	public static void stopAllHelpVoices() {
		// Covers the whole queue, including clips not yet started, so every queued player is
		// released.
		for (MediaPlayer mp : G.help_queue) {
			// isPlaying and stop throw IllegalStateException on a player in an error or released
			// state; that is caught so the loop still reaches the other players.
			try {
				if (mp.isPlaying())
					mp.stop();
				mp.release();
			} catch (IllegalStateException ignored) {
			}
		}
		// Emptied so the next sequence starts from a clean queue and no released player is polled
		// again.
		G.help_queue.clear();
	}

	/**
	 * Plays background_sound looping while the current user's "playVoice" setting is on, and
	 * stops it when the setting is off.
	 */
	public static void checkAndPlayBackgroundVoice(Context c) {
		// G.background_player is one shared wrapper; its player field is replaced below, so
		// callers must always go through the wrapper.
		MyMediaPlayer bg = G.background_player;
		// The key is per user, and the default is true, so a user who has never changed the
		// setting hears the music.
		if (!G.preferences.getBoolean("playVoice" + G.currentUser.id, true)) {
			// Only stopped, not released; the next call with the setting on releases this player
			// and creates a fresh one, since a stopped player cannot start again without being
			// prepared.
			if (bg.player.isPlaying())
				bg.player.stop();
			return;
		}
		// Already playing: the tune is left running rather than restarted from the beginning.
		if (bg.player.isPlaying())
			return;
		// The old player's resources are freed before its replacement is created.
		bg.player.release();
		bg.player = MediaPlayer.create(c, R.raw.background_sound);
		bg.player.setLooping(true);
		// Full volume is set through the wrapper, the same call that setVolumeWithFade makes for
		// each step.
		bg.setVolume(1f, 1f);
		bg.player.start();
	}

	/**
	 * Moves the volume to the given value in ten steps over half a second.
	 */
	public static void setVolumeWithFade(final MyMediaPlayer mp, final float volume) {
		// Posting to the main looper runs every step on the UI thread, whatever thread the caller
		// is on.
		Handler h = new Handler(Looper.getMainLooper());
		// The start is read once, so the fade begins at the volume the player had at the moment of
		// the call.
		final float start = mp.currentVolume;
		for (int i = 1; i <= 10; i++) {
			// A linear step. From 1.0 to 0.2: step 1 gives 0.92, step 5 gives 0.6, and step 10
			// lands exactly on 0.2.
			final float v = start + (volume - start) * i / 10;
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The player may have been released or replaced before a step runs; that step
					// is then skipped.
					try {
						mp.setVolume(v, v);
					} catch (IllegalStateException ignored) {
					}
				}
			}, i * 50L);
		}
	}

	public static void overrideFonts(Context c, View v) {
		overrideFonts(c, v, G.fontDefault);
	}

	public static void overrideFonts(Context c, View v, Typeface font) {
		// Groups are checked first and walked recursively; any TextView leaf, Buttons included,
		// gets the font, and other views are left alone.
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++)
				overrideFonts(c, vg.getChildAt(i), font);
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(font);
		}
	}

	/**
	 * Plays click_button on touch; returning false leaves the views' click listeners to run.
	 */
	public static void setImageClickAnimation(final Context c, View... views) {
		for (View view : views) {
			// Replaces any touch listener already set on the view.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN plays the animation, so it runs once per touch rather than
					// on every move.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						v.startAnimation(AnimationUtils.loadAnimation(c, R.anim.click_button));
					return false;
				}
			});
		}
	}

	public static void enableDisableView(View v, boolean enabled) {
		// The group itself is set too, not only its descendants.
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++)
				enableDisableView(vg.getChildAt(i), enabled);
		}
	}

	/**
	 * Returns {stars, gems}: the lessons whose RAVANKHANI and AZMOON_HEFZ flags the user has set,
	 * keyed like SureListActivity and PageActivity by zerroPad3(sure) + zerroPad3(lesson in sure).
	 */
	public static int[] calculateStarsOfUser(User u) {
		// Index 0 counts stars (RAVANKHANI flags) and index 1 counts gems (AZMOON_HEFZ flags).
		int[] result = {0, 0};
		Cursor c = dbHelper.myDataBase.rawQuery("select number, firstPage, lastPage from soore", null);
		while (c.moveToNext()) {
			// A sure's lessons are numbered 1 to lastPage − firstPage + 1; pages 3 to 5 give
			// lessons 1, 2 and 3.
			for (int i = 1; i <= c.getInt(2) - c.getInt(1) + 1; i++) {
				// Sure 1, lesson 1 gives "001001"; ClassModesTest reads the same key as RAVANKHANI
				// + 1001 + "001001".
				String code = zerroPad3(c.getInt(0)) + zerroPad3(i);
				// The key is flag prefix + user id + code, and a missing key counts as not earned.
				if (G.preferences.getBoolean(G.RAVANKHANI + u.id + code, false))
					result[0]++;
				if (G.preferences.getBoolean(G.AZMOON_HEFZ + u.id + code, false))
					result[1]++;
			}
		}
		c.close();
		return result;
	}

	/**
	 * The number of lessons, one star and one gem each.
	 */
	public static int calculateNumberOfStars() {
		// The same lesson count that calculateStarsOfUser walks row by row, done here as one
		// aggregate query, so a user's counts cannot exceed it.
		Cursor c = dbHelper.myDataBase.rawQuery("select sum(lastPage - firstPage + 1) from soore", null);
		// An aggregate query always returns one row, so the result of moveToFirst is not checked.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	public static String ReplaceAdad(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			if (chars[i] >= '0' && chars[i] <= '9')
				chars[i] = (char) ('\u06F0' + chars[i] - '0');
		return new String(chars);
	}

	/**
	 * Latin digits whatever the default locale, since the result is part of file names and keys.
	 */
	public static String zerroPad3(int n) {
		String s = String.valueOf(n);
		// 7 gives "007" and 42 gives "042"; a number with three or more digits is returned
		// unchanged.
		while (s.length() < 3)
			s = "0" + s;
		return s;
	}

	public static double round(double value, int places) {
		// BigDecimal takes the double's exact binary value, and HALF_UP rounds that value;
		// round(1.23456, 3) gives 1.235.
		return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	public static void makeFolder(String path) {
		// Missing parent folders are created as well; an existing folder is left as it is.
		new File(path).mkdirs();
	}

	public static void DeleteRecursive(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children are deleted first because delete removes only empty folders.
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				DeleteRecursive(child);
		f.delete();
	}

	public static boolean checkWriteAbility(String path) {
		File dir = new File(path);
		// A missing path or a plain file is reported as not writable without any attempt to write.
		if (!dir.isDirectory())
			return false;
		try {
			// Writability is tested by really creating an empty file in the folder; true only when
			// both the creation and the delete succeed.
			File probe = File.createTempFile("write", ".tmp", dir);
			return probe.delete();
		} catch (IOException | SecurityException e) {
			return false;
		}
	}

	/**
	 * Returns the first volume under which folder + file exists, or null.
	 */
	public static String fileExist(String[] volumes, String folder, String file) {
		// Volumes are checked in array order and null entries are skipped. The path is plain
		// concatenation, so the separators must come with the arguments: "/storage/X" + "/a/" +
		// "b.mp3".
		for (String volume : volumes)
			if (volume != null && new File(volume + folder + file).exists())
				return volume;
		return null;
	}

	/**
	 * The file path of a picked gallery photo.
	 */
	public static String getPath(Uri uri, Activity a) {
		// The DATA column holds the file-system path of a media store image.
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor c = a.getContentResolver().query(uri, projection, null, null, null);
		// A null cursor, or a cursor with no row below, falls back to the URI's own path.
		if (c == null)
			return uri.getPath();
		String path = c.moveToFirst() ? c.getString(0) : uri.getPath();
		c.close();
		return path;
	}

	public static Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels) {
		// Same size as the input, with an alpha channel so the cut corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Draws the mask first: a rounded rectangle with a radius of pixels on both axes.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the photo only where the mask is already drawn, so the corners outside it
		// stay transparent; the mask must be drawn before this mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static boolean isConnectingToInternet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when no network is active, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isPackageInstalled(String packageName, Context c) {
		try {
			// Any installed package returns info; an unknown name throws, which is read as not
			// installed.
			c.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static float convertDpToPixel(float dp, Context c) {
		// 160 dpi is the baseline where 1 dp equals 1 px; 12 dp at 480 dpi gives 36 px.
		return dp * c.getResources().getDisplayMetrics().densityDpi / 160f;
	}
}
