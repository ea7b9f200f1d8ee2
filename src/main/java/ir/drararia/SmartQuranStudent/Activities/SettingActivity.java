/*
 * Settings screen drawn over a transparent window. Four image buttons open panels for the Quran
 * font and size, the translation font size, the four text colours and the reciter choice, and two
 * toggles flip the per-user voice and help flags. Each change is committed to G.preferences at
 * once. Most keys end with the current user id; the colour keys do not, so colours are shared by
 * all users. getCustomeDialog reloads preferences and builds one shared dialog layout with only
 * the requested section shown, and each panel then wires its own controls and shows the dialog.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Utills;

public class SettingActivity extends Activity {
	ImageView imgQuran;
	ImageView imgTarjome;
	ImageView imgColor;
	ImageView imgVoice;
	ImageView imgBtnHelp;
	ImageView imgBtnVoice;
	LinearLayout mainLL;
	TextView txtHelp;
	TextView txtVoice;
	/**
	 * Stays null when the activity is started without extras; the voice toggle touches the
	 * background player only when this holds "fromHallway" true.
	 */
	Bundle extras=null;
	@Override
	protected void onStart() {
		super.onStart();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting);
		// Must run before the lines below, which read G.currentUser and G.preferences.
		G.loadPrefrences(this);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Utills.overrideFonts(this, findViewById(android.R.id.content));
		imgQuran= (ImageView)findViewById(R.id.imgQuran);
		imgTarjome= (ImageView) findViewById(R.id.imgTarjome);
		imgColor= (ImageView)findViewById(R.id.imgColor);
		imgVoice= (ImageView)findViewById(R.id.imgVoice);
		imgBtnHelp= (ImageView)findViewById(R.id.imgBtnHelp);
		imgBtnVoice= (ImageView)findViewById(R.id.imgBtnVoice);
		txtHelp=(TextView)findViewById(R.id.txtHelp);
		txtVoice=(TextView)findViewById(R.id.txtVoice);
		extras = getIntent().getExtras();
		imgQuran.setOnClickListener(imgArabiOnClickListener());
		imgTarjome.setOnClickListener(imgFarsiOnClickListener());
		imgColor.setOnClickListener(imgColorOnClickListener());
		imgVoice.setOnClickListener(imgVoiceOnClickListener());
		imgBtnHelp.setOnClickListener(imgBtnHelpOnClickListener());
		imgBtnVoice.setOnClickListener(imgBtnVoiceOnClickListener());
		
		// getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		txtHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.setting_font));
		txtVoice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.setting_font));
		// A missing key counts as enabled, so a new user sees both toggles switched on.
		imgBtnHelp.setImageResource((G.preferences.getBoolean("playHelp"+G.currentUser.id, true))?
				R.drawable.setting_btn_help:R.drawable.setting_btn_help_dis);
		imgBtnVoice.setImageResource((G.preferences.getBoolean("playVoice"+G.currentUser.id, true))?
				R.drawable.setting_btn_voice:R.drawable.setting_btn_voice_dis);
		Utills.setImageClickAnimation(this, imgQuran,imgTarjome,imgColor,imgVoice);
		
	}
	
	public OnClickListener imgBtnVoiceOnClickListener(){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored flag (default true) and negates it, so the first tap by a new
				// user stores false.
				boolean playVoice=!(G.preferences.getBoolean("playVoice"+G.currentUser.id, true));
				SharedPreferences.Editor edt=G.preferences.edit();
				edt.putBoolean("playVoice"+G.currentUser.id, playVoice);
				edt.commit();
				imgBtnVoice.setImageResource(playVoice?R.drawable.setting_btn_voice:R.drawable.setting_btn_voice_dis);				
				// Outside the hallway flow only the preference and the icon change; playback is
				// left untouched.
				if(extras!=null&&extras.getBoolean("fromHallway")){
					try{
						if(playVoice){
							Utills.checkAndPlayBackgroundVoice(getApplicationContext());
						}else{
							// Pauses if playing; if pause throws IllegalStateException the player
							// is stopped instead.
							if(G.background_player.player.isPlaying())
								try{
									G.background_player.player.pause();
								}catch (IllegalStateException e) {
									G.background_player.player.stop();
								}
						}
					}catch (Exception e) {
						// On any failure the player is released and recreated as a looping
						// background_sound but not started; the toast falls back to a fixed label
						// when the exception has no message.
						G.background_player.player.release();
						G.background_player.player= MediaPlayer.create(getApplicationContext(), R.raw.background_sound);
						G.background_player.player.setLooping(true);
						Toast.makeText(SettingActivity.this,(e.getMessage()==null)?"SettingonClickimgBtnVoice":e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		};
	}
	public OnClickListener imgBtnHelpOnClickListener(){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle pattern as the voice flag, default true.
				boolean playHelp=!(G.preferences.getBoolean("playHelp"+G.currentUser.id, true));
				SharedPreferences.Editor edt=G.preferences.edit();
				edt.putBoolean("playHelp"+G.currentUser.id, playHelp);
				edt.commit();
				imgBtnHelp.setImageResource(playHelp?R.drawable.setting_btn_help:R.drawable.setting_btn_help_dis);
				// Turning help off stops any help audio at once; turning it on starts nothing.
				if(!playHelp)
					Utills.stopAllHelpVoices();
			}
		};
	}
	
	private OnClickListener imgVoiceOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens RecitationActivity with extras, which puts it in download mode with
				// translated recitations included, and finishes this screen so Back from there
				// does not return here.
				G.loadPrefrences(SettingActivity.this);
				Intent intent=new Intent(SettingActivity.this,RecitationActivity.class);
				intent.putExtra("withMotarjem", true);
				startActivity(intent);
				finish();
			}
		};
	}
	private OnClickListener imgColorOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// d holds the four colour buttons; colorDialog is a separate picker dialog built
				// once per tap and reused by all four buttons.
				Dialog d = getCustomeDialog(R.id.colorLL, R.string.رنگ_متن);

				final Dialog colorDialog= new Dialog(SettingActivity.this);
				colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				colorDialog.setContentView(R.layout.dialog_color_picker);

				final ColorPicker picker = (ColorPicker)colorDialog.findViewById(R.id.picker);
				final SVBar svBar = (SVBar) colorDialog.findViewById(R.id.svbar);
				final OpacityBar opacityBar = (OpacityBar) colorDialog.findViewById(R.id.opacitybar);

				TextView txtTitle=(TextView)colorDialog.findViewById(R.id.txtTitle);
				txtTitle.setTypeface(G.ANegaar);

				// One listener serves all four buttons. The tapped button's current text colour,
				// set below from the stored G value, is the picker's starting colour.
				final OnClickListener colorButtonOnClickListener=new OnClickListener() {
					@Override
					public void onClick(View v) {

						LinearLayout layout=(LinearLayout)colorDialog.findViewById(R.id.color_dialog_layout);
						Utills.overrideFonts(G.context,layout, G.fontDefault);

						final Button b = (Button) v;

						picker.addSVBar(svBar);
						picker.addOpacityBar(opacityBar);
						// New and old centre colours start equal, so the picker shows no change
						// until the user moves it.
						picker.setNewCenterColor(b.getCurrentTextColor());
						picker.setOldCenterColor(b.getCurrentTextColor());
						picker.setColor(b.getCurrentTextColor());
						Button btnOk = (Button) colorDialog.findViewById(R.id.btnOk);
						btnOk.setTypeface(G.ANegaar);
						// The OK listener is replaced on every open, so it always writes the
						// colour for the button tapped last.
						btnOk.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								b.setTextColor(picker.getColor());

								SharedPreferences.Editor edt=G.preferences.edit();
								// The button id picks which G field and preference key receive the
								// colour. An unknown id recolours only the button, and the commit
								// below then writes nothing.
								switch (b.getId()) {
								case R.id.btnSetTextColor://تنظیم رنگ متن
									G.TextColor=picker.getColor();
									edt.putInt("TextColor", G.TextColor);
									break;
								case R.id.btnSetHighlightTextColor://تنظيم رنگ هايلايت متن
									G.HighLightTextColor=picker.getColor();
									edt.putInt("HighLightTextColor", G.HighLightTextColor);
									break;
								case R.id.btnSetRecordedTextColor://تنظيم رنگ صوت
									G.RecordedTextColor=picker.getColor();
									edt.putInt("RecordedTextColor", G.RecordedTextColor);
									break;
								case R.id.btnSetRecordingTextColor://تنظیم رنگ ضبط
									G.RecordingTextColor=picker.getColor();
									edt.putInt("RecordingTextColor", G.RecordingTextColor);
									break;
								default:
									break;
								}
								// A single commit after the switch covers whichever key was set.
								edt.commit();
								colorDialog.dismiss();
							}
						});
						Button btnCancel=(Button) colorDialog.findViewById(R.id.btnCancel);
						btnCancel.setTypeface(G.ANegaar);
						btnCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								colorDialog.dismiss();
							}
						});
						Utills.setImageClickAnimation(SettingActivity.this, btnOk,btnCancel);
						colorDialog.show();
					}
				};
				final Button btnTextColor = (Button) d.findViewById(R.id.btnSetTextColor);
				final Button btnHighlightTextColor = (Button) d.findViewById(R.id.btnSetHighlightTextColor);
				final Button btnRecordedTextColor = (Button) d.findViewById(R.id.btnSetRecordedTextColor);
				final Button btnRecordingTextColor = (Button) d.findViewById(R.id.btnSetRecordingTextColor);
				btnTextColor.setOnClickListener(colorButtonOnClickListener);
				btnTextColor.setTextColor(G.TextColor);
				btnTextColor.setTypeface(G.ANegaar);
				
				btnHighlightTextColor.setOnClickListener(colorButtonOnClickListener);
				btnHighlightTextColor.setTextColor(G.HighLightTextColor);
				btnHighlightTextColor.setTypeface(G.ANegaar);
				
				btnRecordedTextColor.setOnClickListener(colorButtonOnClickListener);
				btnRecordedTextColor.setTextColor(G.RecordedTextColor);
				btnRecordedTextColor.setTypeface(G.ANegaar);
				
				btnRecordingTextColor.setOnClickListener(colorButtonOnClickListener);
				btnRecordingTextColor.setTextColor(G.RecordingTextColor);
				btnRecordingTextColor.setTypeface(G.ANegaar);
				
				Utills.setImageClickAnimation(SettingActivity.this,btnTextColor,btnHighlightTextColor,btnRecordedTextColor,btnRecordingTextColor);
				d.show();
			}
		};
	}
	private OnClickListener imgFarsiOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog d = getCustomeDialog(R.id.farsiLL, R.string.قلم_ترجمه);
				final TextView txtFarsiSample = (TextView) d.findViewById(R.id.txtFarsiSample);
				SeekBar sKBar = (SeekBar) d.findViewById(R.id.seekBarfontTarjome);
				// The stored size excludes G.FontOffset, which is added only for display: progress
				// 10 shows the sample at 10 + G.FontOffset.
				txtFarsiSample.setTextSize(G.fontSizeTarjome+G.FontOffset);
				sKBar.setProgress(G.fontSizeTarjome);
				sKBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}				
					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						SharedPreferences.Editor edt=G.preferences.edit();
						// Stored as a String, not an int, and committed on every progress change,
						// so a drag writes many times.
						edt.putString("fontTarjome"+G.currentUser.id, String.valueOf(progress));
						edt.commit();
						txtFarsiSample.setTextSize(progress+G.FontOffset);
					}
				});
				d.show();
			}
		};
	}
	
	private OnClickListener imgArabiOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog d = getCustomeDialog(R.id.arabiLL, R.string.قلم_قرآن);
				final TextView txtArabiSample = (TextView) d.findViewById(R.id.txtArabiSample);
				final Spinner spinfontName = (Spinner) d.findViewById(R.id.spinFontName);
				String[] fontTitles=getResources().getStringArray(R.array.FontTitles);
				final String[] fontNames=getResources().getStringArray(R.array.FontNames);
				// Stored "fontID" (default 0) indexes FontNames, and the asset path is "fonts/"
				// plus that name; FontTitles and FontNames are read as parallel arrays.
				txtArabiSample.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/"+getResources().getStringArray(R.array.FontNames)[G.preferences.getInt("fontID"+G.currentUser.id, 0)]));
				txtArabiSample.setTextSize(G.fontSize+G.FontOffset);
				spinfontName.setAdapter(new ArrayAdapter<String>(SettingActivity.this, android.R.layout.simple_spinner_item,fontTitles){
					@Override
					public View getView(int position, View convertView,ViewGroup parent) {
						TextView tv =(TextView)super.getView(position, convertView, parent);
						tv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontNames[position]));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.setting_font));
						return tv;
					}
					@Override
					public View getDropDownView(int position, View convertView,ViewGroup parent) {
						TextView tv =(TextView)super.getView(position, convertView, parent);
						tv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fontNames[position]));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.setting_font));
						return tv;
					}
				});

				spinfontName.setSelection(G.FontNameID);
				spinfontName.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						// Reads the spinner's selected position rather than the position argument,
						// and loads the asset through G.context.
						txtArabiSample.setTypeface(Typeface.createFromAsset(G.context.getAssets(),
								"fonts/"+getResources().getStringArray(R.array.FontNames)[spinfontName.getSelectedItemPosition()]));
						SharedPreferences.Editor edt=G.preferences.edit();
						// The font choice is saved as an int index, unlike the two sizes, which
						// are saved as strings.
						edt.putInt("fontID"+G.currentUser.id, spinfontName.getSelectedItemPosition());
						edt.commit();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {						
					}
				});


				SeekBar sKBar = (SeekBar) d.findViewById(R.id.seekBarfont);
				sKBar.setProgress(G.fontSize);
				sKBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						SharedPreferences.Editor edt=G.preferences.edit();
						// Uses the same string format as the translation size, under "font" plus
						// the user id.
						edt.putString("font"+G.currentUser.id, String.valueOf(progress));
						edt.commit();
						txtArabiSample.setTextSize(progress+G.FontOffset);
					}
				});

				d.show();
			}
		};
	}
	/**
	 * Reloads preferences so the callers' reads of G fields see current values. It inflates
	 * dialog_setting_enter, sets the title from the string resource id, makes the section with the
	 * given view id visible, and returns the dialog unshown so the caller can wire that section
	 * first.
	 */
	public Dialog  getCustomeDialog(int id, int title){
		G.loadPrefrences(this);
		Dialog d=new Dialog(SettingActivity.this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		d.setContentView(R.layout.dialog_setting_enter);

		Utills.overrideFonts(this,d.findViewById(android.R.id.content));

		TextView txtTitle =(TextView) d.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		LinearLayout ly = (LinearLayout)d.findViewById(id);
		ly.setVisibility(View.VISIBLE);
		return d;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs the setup again with a null bundle: the content view is reset, preferences are
		// reloaded and the toggle icons and listeners are rebound from stored values.
		onCreate(null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu both close the screen with the push-up transition and consume the key;
		// other keys go to the default handling.
		if((keyCode==KeyEvent.KEYCODE_BACK)||(keyCode==KeyEvent.KEYCODE_MENU)){
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
