/*
 * Lets the user create a new profile, or edit or delete an existing one, with a name, a gender and
 * an optional photo. onCreate reads the "user" extra: null means add mode, otherwise the fields
 * are filled from shared preferences keyed by that user's id. Tapping the photo offers camera or
 * gallery; the chosen image goes to a crop activity, and the returned bitmap is rounded and held
 * in circularPhoto until save. Saving checks the name, writes any photo as a PNG, stores name,
 * gender and photo name in preferences, mirrors them into the Users table, then navigates
 * according to the intent extras.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Reciter;
import ir.drararia.SmartQuranStudent.User;
import ir.drararia.SmartQuranStudent.Utills;
import ir.drararia.SmartQuranStudent.dbHelperUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddUserActivity extends Activity {
	LinearLayout maleFemaleLL;
	TextView txtBoy , txtGirl , txtTitle , txtErrText;
	EditText edtUsername;
	ImageView imgUserphoto, btnSave , imgDeleteUser;
	/**
	 * Rounded crop result; it stays null unless a crop succeeded, and save uses that to decide
	 * whether a photo file is written and whether the photo name changes.
	 */
	Bitmap circularPhoto = null;
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart;
	 * they must stay distinct.
	 */
	int REQUEST_CAMERA = 10;
	int SELECT_FILE = 11;
	int CROP_PIC = 12;
	/**
	 * 0 means girl and 1 means boy, set by the two gender listeners and stored per user on save.
	 */
	int gender;
	/**
	 * User from the "user" extra; null selects add mode, and the delete and update paths both rely
	 * on it being set.
	 */
	public User u;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any help voice so it does not keep playing after the screen leaves the foreground.
		Utills.stopAllHelpVoices();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_user_edit);
		
		// Help voices play unless the current user's "playVoice<id>" preference is false; a
		// missing key counts as true.
		if(G.preferences.getBoolean("playVoice"+G.currentUser.id, true)){
			Utills.playHelpVoice(this, new int[]{R.raw.d3});
		}
		
		// A transparent window background, so only the layout is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		maleFemaleLL = (LinearLayout) findViewById(R.id.maleFemaleLL);
		txtBoy = (TextView) findViewById(R.id.txtBoy);
		txtGirl = (TextView) findViewById(R.id.txtGirl);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtErrText = (TextView) findViewById(R.id.txtErrText);
		edtUsername = (EditText) findViewById(R.id.edtUsername);
		imgUserphoto = (ImageView) findViewById(R.id.imgUserphoto);
		btnSave = (ImageView) findViewById(R.id.imgSave);
		imgDeleteUser = (ImageView) findViewById(R.id.imgDeleteUser);
		Utills.overrideFonts(AddUserActivity.this, findViewById(android.R.id.content));

		u = (User) getIntent().getSerializableExtra("user");

		if (u == null) {
			// Adding new user
			imgDeleteUser.setVisibility(View.GONE);
			txtTitle.setText(getResources().getString(R.string.کاربر_جدید));
			gender = 0; // Default gender is girl
			maleFemaleLL.setBackgroundResource(R.drawable.edit_user_gender_female);
			imgUserphoto.setImageResource(R.drawable.userphoto);
			edtUsername.setHint(getResources().getString(R.string.اسم_خودت_را_وارد_کن));
		} else {
			// Updating user
			txtTitle.setText(getResources().getString(R.string.مشخصات_من));
			imgDeleteUser.setVisibility(View.VISIBLE);
			imgDeleteUser.setOnClickListener(imgDeleteUserOnClickListener());
			
			// A missing gender key falls back to 0, so the girl background is shown.
			gender = G.preferences.getInt("UserGender" + u.id, 0);
			maleFemaleLL.setBackgroundResource(gender == 1 ? R.drawable.edit_user_gender_male : R.drawable.edit_user_gender_female);
			
			// The stored value is a photo name without extension, such as "user5", or the default
			// "userphoto"; Reciter.GetReciterBitmap turns it into the bitmap shown.
			String userphotoUriStr = G.preferences.getString("UserPhoto" + u.id, "userphoto");
			imgUserphoto.setImageBitmap(Reciter.GetReciterBitmap(userphotoUriStr,G.userVoiceID));
			
			String userNameTxt = G.preferences.getString("UserName" + u.id, "");
			
			if (userNameTxt == "") {
				edtUsername.setHint(getResources().getString(R.string.اسم_خودت_را_وارد_کن));
			} else {
				edtUsername.setText(userNameTxt);
			}
		}

		Utills.setImageClickAnimation(AddUserActivity.this, imgUserphoto);
		imgUserphoto.setOnClickListener(imgUserphotoOnClickListener());
		txtBoy.setOnClickListener(txtBoyOnClickListener());
		txtGirl.setOnClickListener(txtGirlOnClickListener());
		edtUsername.setOnClickListener(edtUsernameOnClickListener());
		btnSave.setOnClickListener(btnSaveOnClickListener());
	}

	public View.OnClickListener edtUsernameOnClickListener() {
		return new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if(G.preferences.getBoolean("playVoice"+G.currentUser.id, true)){
					Utills.playHelpVoice(AddUserActivity.this, new int[]{R.raw.d23});
				}
			}
		};
	}
	
	@SuppressWarnings("deprecation")
	public View.OnClickListener imgDeleteUserOnClickListener() {
		return new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				final Dialog d = new Dialog(AddUserActivity.this);
				
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Utills.stopAllHelpVoices();
					}
				});
				
				Utills.ShowDialog(d, getResources().getString(R.string.تایید_حذف_کاربر),
						new View.OnClickListener() { // first button click listener
							@Override
							public void onClick(View v) {
								// Removes this user's per-id keys and the shared "currentSureNumb"
								// key, commits, then deletes the row; a database failure only
								// shows a toast and navigation still goes ahead.
								SharedPreferences.Editor editor = G.preferences.edit();
								editor.remove("UserPhoto" + u.id);
								editor.remove("UserName" + u.id);
								editor.remove("UserGender" + u.id);
								editor.remove("lastUserIDAdded" + u.id);
								editor.remove("currentSureNumb");
								editor.commit();
								
								try {
									dbHelperUser.myDataBase.delete("Users", "id = " + u.id, null);
								} catch (Exception e) {
									Toast.makeText(
											AddUserActivity.this,
											getResources().getString(R.string.مشکل_نامعلوم) + "\nDELETE_USER",
											Toast.LENGTH_LONG).show();
								}
								d.cancel();
								
								// After deletion the user picks a profile again in
								// UserSelectionActivity, and this screen is finished so it is not
								// returned to.
								Intent intent = new Intent(AddUserActivity.this, UserSelectionActivity.class);
								startActivity(intent);
								finish();
							}
						}, getResources().getString(R.string.تایید), 1,
						// ---------------------------------------------------------------------------
						// second button click listener
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								d.cancel();
							}
						}, getResources().getString(R.string.انصراف), 1);
				// The voice starts after the dialog is shown; the dismiss listener set above stops
				// it when the dialog closes.
				if(G.preferences.getBoolean("playVoice"+G.currentUser.id, true)){
					Utills.playHelpVoice(AddUserActivity.this, new int[]{R.raw.d24});
				}
			}
		};
	}

	public View.OnClickListener btnSaveOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name saves nothing: the field shakes and the hint is shown again.
				if (edtUsername.getText().toString().equals("")) {
					edtUsername.startAnimation(AnimationUtils.loadAnimation(
							AddUserActivity.this, R.anim.click_button));
					edtUsername.setHint(getResources().getString(R.string.اسم_خودت_را_وارد_کن));
					
				} else {
					String userNameTxt = edtUsername.getText().toString();
					
					// Any one of the listed characters, including the two Arabic-script
					// punctuation marks, rejects the name before anything is written.
					if(userNameTxt.contains("\\")
							|| userNameTxt.contains("/")
							|| userNameTxt.contains(":")
							|| userNameTxt.contains("*")
							|| userNameTxt.contains("?")
							|| userNameTxt.contains("\"")
							|| userNameTxt.contains("<")
							|| userNameTxt.contains(">")
							|| userNameTxt.contains("|")
							|| userNameTxt.contains("؟")
							|| userNameTxt.contains("؛")){
						txtErrText.setText(getResources().getString(R.string.نام_غیر_معتبر));
						txtErrText.setVisibility(View.VISIBLE);
						// Hides the error text after 6000 ms; any exception while doing so is
						// swallowed.
						new Handler().postDelayed(new Runnable(){
				            @Override
				            public void run() {
				    			try {
				    				txtErrText.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									// Do nothing
								}
				            }
				        }, 6000);
					}else{
						SharedPreferences.Editor editor = G.preferences.edit();
						
						if (u == null) {
							// The counter is raised before use, so if it holds 4 the new user gets
							// id 5, photo file user5.png and keys such as "UserName5".
							G.lastUserIDAdded++;
							// Without a cropped photo no file is written, and the default picture is kept.
							if (circularPhoto != null) {
								FileOutputStream out = null;
								try {
									// The photo folder is created on first use, before the stream
									// is opened.
									if(!new File(G.userPhotoPathInDataFolder).exists()){
										Utills.makeFolder(G.userPhotoPathInDataFolder);
									}
									out = new FileOutputStream(G.userPhotoPathInDataFolder + "/user" + G.lastUserIDAdded + ".png");
									// Bitmap.compress ignores the quality value for lossless PNG,
									// so 100 has no effect here.
									circularPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);

								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// Closing in finally releases the stream even when compress or
									// the open throws.
									try {
										if (out != null) {
											out.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							// In add mode the camera and crop working folder is deleted whether or
							// not a photo was saved.
							Utills.DeleteRecursive(new File(G.SDCARD_PATH + G.userPhotoPath)); // Deleting cropped photo and temp.jpg
							
							// The new user becomes the current user at once, and its id is
							// persisted under "currentUser.id" for later launches.
							G.currentUser.id = G.lastUserIDAdded;
							G.currentUser.name = userNameTxt;
							
							editor.remove("currentSureNumb");
							editor.putInt("currentUser.id" , G.currentUser.id);
							// The photo name is stored without its extension ("user5"), while the
							// file on disk is user5.png; with no photo it is the default "userphoto".
							editor.putString("UserPhoto" + G.lastUserIDAdded, circularPhoto != null ? "user" + G.lastUserIDAdded : "userphoto");
							editor.putString("UserName" + G.lastUserIDAdded, userNameTxt);
							editor.putInt("UserGender" + G.lastUserIDAdded, gender);
							editor.putInt("lastUserIDAdded", G.lastUserIDAdded);
							editor.commit();
							
							// Preferences are already committed at this point, so a failed insert
							// leaves the user in preferences but not in the Users table, with only
							// a toast shown.
							ContentValues values = new ContentValues();
							values.put("id", G.lastUserIDAdded);
							values.put("username", userNameTxt);
							values.put("gender", gender);
							
							try {
								dbHelperUser.myDataBase.insert("Users" , null, values);
							} catch (Exception e) {
								Toast.makeText(
										AddUserActivity.this,
										getResources().getString(R.string.مشکل_نامعلوم) + "\nADD_USER",
										Toast.LENGTH_LONG).show();
							}
						} else {
							// Edit mode writes over user<id>.png; here the working folder is
							// deleted only if compress returned without throwing.
							if (circularPhoto != null) {
								FileOutputStream out = null;
								try {
									if(!new File(G.userPhotoPathInDataFolder).exists()){
										Utills.makeFolder(G.userPhotoPathInDataFolder);
									}
									out = new FileOutputStream(G.userPhotoPathInDataFolder + "/user" + u.id + ".png");
									circularPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
									Utills.DeleteRecursive(new File(G.SDCARD_PATH + G.userPhotoPath)); // Deleting cropped photo and temp.jpg

								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									try {
										if (out != null) {
											out.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							
							// Without a new crop the stored photo name is left as it was, so an
							// existing photo is kept.
							if (circularPhoto != null)
								editor.putString("UserPhoto" + u.id, "user" + u.id);
							editor.putString("UserName" + u.id, userNameTxt);
							editor.putInt("UserGender" + u.id, gender);
							// The counter never goes back, so a later add does not reuse an existing id.
							editor.putInt("lastUserIDAdded", Math.max(u.id, G.preferences.getInt("lastUserIDAdded", u.id)));
							editor.commit();
							
							ContentValues values = new ContentValues();
							values.put("id", u.id);
							values.put("username", userNameTxt);
							values.put("gender", gender);
							
							try {
								// Updates the row matched by id with the same values as
								// preferences; failure only shows a toast.
								dbHelperUser.myDataBase.update("Users" , values, "id=" + u.id, null);
							} catch (Exception e) {
								Toast.makeText(
										AddUserActivity.this,
										getResources().getString(R.string.مشکل_نامعلوم) + "\nUPDATE_USER",
										Toast.LENGTH_LONG).show();
							}
						}
						setResult(RESULT_OK);
						
						// Coming from add-user, the hallway is opened with CLEAR_TOP, which
						// removes activities above an existing hallway instance, and "playSalam"
						// is added when User.getUserCount() is not zero; other callers just get
						// the activity finished.
						if (getIntent().hasExtra("fromAddUser")) {
							Intent intent = new Intent(AddUserActivity.this, HallwayActivity.class);
							if(User.getUserCount() != 0){
								intent.putExtra("playSalam" , true);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else if (getIntent().hasExtra("fromEditUser")) {
							setResult(RESULT_OK);
							finish();
						} else {
							finish();
						}
					}
				}
			}
		};
	}

	public View.OnClickListener txtGirlOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maleFemaleLL.setBackgroundResource(R.drawable.edit_user_gender_female);
				gender = 0;
			}
		};
	}

	public View.OnClickListener txtBoyOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maleFemaleLL.setBackgroundResource(R.drawable.edit_user_gender_male);
				gender = 1;
			}
		};
	}

	public View.OnClickListener imgUserphotoOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage();
			}
		};
	}

	// ------------------------------------------------------------------------------------------
	// Choosing the source of the user photo: camera or gallery
	private void selectImage() {
		// onClick tells the choices apart by comparing these exact labels, so the array and the
		// comparisons below must stay identical.
		final CharSequence[] items = {
				"گرفتن عکس",
				"انتخاب از گالری"
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("انتخاب عکس...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("گرفتن عکس")) {
					// TAKE_PHOTO
					File directory = new File(G.SDCARD_PATH + G.userPhotoPath);
					// Maybe not created yet, we will try to do that
					if (!directory.exists()) {
						// If the folder cannot be created, a toast is shown and the camera is not
						// started.
						if(!directory.mkdirs()){
							// Folder could not be created
							Toast.makeText(
									AddUserActivity.this,
									getResources().getString(R.string.مشکل_نامعلوم) + "\nPIC_TAKING",
									Toast.LENGTH_LONG).show();
							return;
						}
					}
					File tempPath = new File(directory , "/temp.jpg");

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes into temp.jpg through a FileProvider URI whose authority
					// is the package name plus ".provider"; onActivityResult reads that same path
					// back.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddUserActivity.this, getApplicationContext().getPackageName() + ".provider", tempPath));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivityForResult(intent, REQUEST_CAMERA);
				} else if (items[item].equals("انتخاب از گالری")) {
					// Choose photo from gallery
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
				}
			}
		});
		builder.show();
	}

	// ------------------------------------------------------------------------------------------
	// Getting the images from gallery or camera
	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving circularPhoto and the shown image
		// unchanged.
		if (resultCode == RESULT_OK) {
			String photoPath = null;
			if (requestCode == REQUEST_CAMERA) {
				photoPath = G.SDCARD_PATH + G.userPhotoPath + "/temp.jpg";
			} else if (requestCode == SELECT_FILE) {
				// Utills.getPath turns the gallery's content URI into a file path for the crop
				// step.
				photoPath = Utills.getPath(data.getData(), this);
			} else if (requestCode == CROP_PIC) {
				try {
					// get the cropped bitmap from the returned data
					Bitmap croppedPhoto = data.getExtras().getParcelable("data");
					circularPhoto = Utills.getRoundedRectBitmap(croppedPhoto, 100);
					// display the returned cropped image
					imgUserphoto.setImageBitmap(circularPhoto);

				} catch (Exception e) {
					Toast.makeText(
							AddUserActivity.this,
							getResources().getString(R.string.مشکل_نامعلوم) + "\nCROP_PIC",
							Toast.LENGTH_LONG).show();
				}
				// Returning here keeps a crop result from being sent back to the crop activity.
				return;
			}
            // Camera and gallery results both go to the crop action: square aspect, 300x300
            // output, no face detection, result returned as bitmap data and handled by the
            // CROP_PIC branch.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            File f = new File(photoPath);
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //indicate image type and Uri
            cropIntent.setDataAndType(contentUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 300);
            cropIntent.putExtra("outputY", 300);
            cropIntent.putExtra("noFaceDetection", true);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, CROP_PIC);
		}
	}
}
