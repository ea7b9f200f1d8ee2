/*
 * Shows the class screen, blocks the back button and plays HallwayActivity.voice_id on start when
 * the user's voice preference allows. A static reference to the latest instance lets
 * goToPageActivity be called without one; it forwards the Aye, Page and Sure extras to
 * PageActivity and finishes.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;

public class ClassActivity extends Activity {

	/**
	 * Set in onCreate; goToPageActivity fails if called before any instance exists.
	 */
	static ClassActivity myClassActivity;

	@Override
	protected void onStop() {
		super.onStop();
		G.isAnimating = false;
	}
	@Override
	public void onBackPressed() {
		// The back button does nothing on this screen.
		return;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(G.preferences.getBoolean("playVoice"+G.currentUser.id, true)){
			try {
				// A failure to play the voice is ignored. The player is released once the voice ends.
				MediaPlayer voice = MediaPlayer.create(this, HallwayActivity.voice_id);
				voice.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				voice.start();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}
	

	public static void goToPageActivity() {
		Bundle params = myClassActivity.getIntent().getExtras();
		Intent intent = new Intent(myClassActivity, PageActivity.class);
		intent.putExtra("Aye", params.getInt("Aye"));
		intent.putExtra("Page", params.getInt("Page"));
		intent.putExtra("Sure", params.getInt("Sure"));
		// NEW_TASK lets the start work through the static reference regardless of the caller.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myClassActivity.startActivity(intent);
		myClassActivity.overridePendingTransition(R.anim.zoomout3, R.anim.zoomin3);
		myClassActivity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_activity);
		myClassActivity = this;
	}
}
