/*
 * Shows the reciter list in one of two modes, chosen by whether the launching intent carried
 * extras. Without extras, tapping a row saves that reciter as the current user's choice for the
 * current mode, reloads preferences and closes the screen. With extras, the list may include
 * translated recitations ("withMotarjem"), and tapping a row shows a progress dialog and opens
 * SureListDownloadActivity for that reciter. On destroy the sample player held by
 * RecitationAdaptor is stopped and released.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import ir.drararia.SmartQuranStudent.Adaptors.RecitationAdaptor;
import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Reciter;

import java.util.ArrayList;

public class RecitationActivity extends Activity  {
	
	/**progress dialog*/
	public static ProgressDialog dialog;
	/**
	 * Replaced on every onCreate, so it refers to the adapter of the most recently created
	 * instance.
	 */
	public static RecitationAdaptor adapter;
	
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
		setContentView(R.layout.recitations_activity);
		final ArrayList<Reciter> Recitations ;
		final Bundle extras = getIntent().getExtras();
		if(extras == null){
			// No extras means selection mode, and the last adapter argument is true; in download
			// mode it is false.
			Recitations= Reciter.getRecitersList(false, false);
			adapter=new RecitationAdaptor(this, R.id.lstvuRecitation, Recitations, true);	
		}else{
			// getBoolean returns false when the key is absent, so the extras alone do not turn on
			// translated recitations.
			Recitations=Reciter.getRecitersList(false, extras.getBoolean("withMotarjem"));
			adapter=new RecitationAdaptor(this, R.id.lstvuRecitation, Recitations, false);	
		}

		final ListView lstvw = (ListView)findViewById(R.id.lstvuRecitation);
		lstvw.setAdapter(adapter);
		lstvw.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(extras==null){
					// Selection mode takes the reciter from the tapped row's view tag, while
					// download mode indexes Recitations by position.
					int i=((Reciter)view.getTag()).id;
					SharedPreferences.Editor edt=G.preferences.edit();
					// The key joins "RecitationID", the user id and G.MODE, so each user and mode
					// keeps its own choice; for user 7 the key starts with "RecitationID7".
					edt.putInt("RecitationID"+G.currentUser.id+G.MODE, i);
					edt.commit();
					// Reloads before finishing so G already holds the new choice when the previous
					// screen resumes.
					G.loadPrefrences(RecitationActivity.this);
					finish();
				}else{
					try{
						dialog = ProgressDialog.show(RecitationActivity.this, "", getResources().getString(R.string.در_حال_بارگذاری),true);
						dialog.show();
					} catch (Exception e) {
					}
					Intent intent=new Intent(RecitationActivity.this,SureListDownloadActivity.class);
					intent.putExtra("RecitationID", Recitations.get(position).id);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is handed to the adapter first, then the list is redrawn to show any state
		// the adapter changed.
		adapter.onActivityResult(requestCode, resultCode, data);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		// mpSample is static and outlives this activity. It is stopped only if it is playing, then
		// released and nulled so no later code reuses a released player.
		if(RecitationAdaptor.mpSample!=null){
			if(RecitationAdaptor.mpSample.isPlaying())
				RecitationAdaptor.mpSample.stop();
			RecitationAdaptor.mpSample.release();
			RecitationAdaptor.mpSample=null;
		}		
		super.onDestroy();
	}
}
