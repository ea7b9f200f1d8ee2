/*
 * Shows a push notification's title and body, read from the JSON string in the intent's
 * "com.parse.Data" extra. A missing "title" hides the title, a missing "alert" shows a
 * placeholder, and web links, email addresses and phone numbers in the body become tappable.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Utills;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity {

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
		setContentView(R.layout.notification);
		Utills.overrideFonts(PushActivity.this, findViewById(R.id.push_main_RL));

		TextView txtTitle=(TextView) findViewById(R.id.txtTitle);
		TextView txtMainText=(TextView) findViewById(R.id.main_text);
		Intent in = getIntent();
		JSONObject json;
		try{
			json=new JSONObject(in.getStringExtra("com.parse.Data"));
			if(json.has("title"))
				txtTitle.setText(json.getString("title"));
			else {
				txtTitle.setText("no title");
				txtTitle.setVisibility(View.GONE);
				// Without a title, the body text is enlarged to 20 sp.
				txtMainText.setTextSize(20);
			}
			if(json.has("alert"))
				txtMainText.setText(json.getString("alert"));
			else
				txtMainText.setText("no body");
			Linkify.addLinks(txtMainText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		}
		catch(JSONException jsex){
			// With a malformed JSON payload, the views are left unfilled and the unknown-problem
			// string is shown, tagged PUSH_ACTIVITY.
			Toast.makeText(this, getResources().getString(R.string.مشکل_نامعلوم)+"\nPUSH_ACTIVITY", Toast.LENGTH_LONG).show();
		}
		
	}

}
