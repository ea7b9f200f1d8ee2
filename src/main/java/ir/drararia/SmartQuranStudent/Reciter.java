/*
 * Models one row of the audio table: a name, an image and three download variants, each with a
 * url, quality and size, plus the selected variant. Load builds one reciter by id, and
 * getRecitersList builds a filtered list ordered by the ord column. Both read the same columns and
 * the same per-user selection key "R<id>_Sel<userId>". For G.userVoiceID the name and image come
 * from preferences instead of the table. Everything here needs dbHelper.myDataBase open and
 * G.preferences and G.context set, so it must run after G.onCreate.
 */
package ir.drararia.SmartQuranStudent;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Reciter {
	public String Name, CurrentUrl, folder, img;
	/**
	 * The three arrays run in parallel: index 0 to 2 is one download variant, and the Current
	 * fields copy the selected index.
	 */
	public String[] Urls = new String[3];
	public int id, CurrentQuality, CurrentSize, BitRateMode, AyaWithBesm, type;
	public int[] Qualitys = new int[3];
	public int[] Sizes = new int[3];
	public Bitmap bitmapImage;

	/**
	 * mode must be 0, 1 or 2, or the array access throws; BitRateMode records which index was
	 * applied.
	 */
	public void setCurrent(int mode) {
		CurrentUrl = Urls[mode];
		CurrentQuality = Qualitys[mode];
		CurrentSize = Sizes[mode];
		BitRateMode = mode;
	}

	public Reciter(int id, String Name, String[] Urls, int[] Qualitys,
			int[] Sizes, String CurrentUrl, int CurrentQuality,
			int CurrentSize, int BitRateMode, int AyaWithBesm, int type,
			String Folder, Bitmap bitmapImage) {
		this.id = id;
		this.Name = Name;
		this.Urls = Urls;
		this.Qualitys = Qualitys;
		this.Sizes = Sizes;
		this.CurrentUrl = CurrentUrl;
		this.CurrentQuality = CurrentQuality;
		this.CurrentSize = CurrentSize;
		this.BitRateMode = BitRateMode;
		this.AyaWithBesm = AyaWithBesm;
		this.type = type;
		this.bitmapImage = bitmapImage;
		this.folder = Folder;
	}

	/**
	 * Returns null when no row has this id. If several rows match, the last one wins, because each
	 * pass replaces readed.
	 */
	public static Reciter Load(int iAudioId) {
		Reciter readed = null;
		Cursor cr = dbHelper.myDataBase.rawQuery(
				"SELECT * FROM [audio] where id=" + iAudioId, null);
		if (cr.getCount() > 0) {
			while (cr.moveToNext()) {
				// Audio..
				String Name, CurrentUrl, folder, img;
				String[] Urls = new String[3];

				int id, CurrentQuality, CurrentSize, BitRateMode, AyaWithBesm, type;
				int[] Qualitys = new int[3];
				int[] Sizes = new int[3];
				Bitmap bitmapImage;
				id = cr.getInt(cr.getColumnIndex("id"));

				if (id == G.userVoiceID) {
					Name = G.preferences.getString(
							"UserName" + G.currentUser.id, "");
					img = G.preferences.getString(
							"UserPhoto" + G.currentUser.id, "userphoto");
				} else {
					// The column is picked by language, e.g. "nameFA" when G.Language is "FA".
					Name = cr.getString(cr.getColumnIndex("name" + G.Language));
					img = cr.getString(cr.getColumnIndex("img"));
				}
				Urls[0] = cr.getString(cr.getColumnIndex("url1"));
				Urls[1] = cr.getString(cr.getColumnIndex("url2"));
				Urls[2] = cr.getString(cr.getColumnIndex("url3"));
				Qualitys[0] = cr.getInt(cr.getColumnIndex("quality1"));
				Qualitys[1] = cr.getInt(cr.getColumnIndex("quality2"));
				Qualitys[2] = cr.getInt(cr.getColumnIndex("quality3"));
				Sizes[0] = cr.getInt(cr.getColumnIndex("size1"));
				Sizes[1] = cr.getInt(cr.getColumnIndex("size2"));
				Sizes[2] = cr.getInt(cr.getColumnIndex("size3"));
				// The choice is stored per reciter and user, e.g. "R101_Sel3". An unset choice is
				// 0 here, in getRecitersList and in loadReciterInfos alike. A value outside 0 to 2
				// throws.
				int Selected_Button = G.preferences.getInt("R" + iAudioId + "_Sel"
						+ G.currentUser.id, 0);
				CurrentUrl = Urls[Selected_Button];
				CurrentQuality = Qualitys[Selected_Button];
				CurrentSize = Sizes[Selected_Button];
				BitRateMode = Selected_Button;
				AyaWithBesm = cr.getInt(cr.getColumnIndex("Aya_with_Besm"));
				type = cr.getInt(cr.getColumnIndex("type"));
				// A trailing slash is added so that SDCARD_PATH + CHILDREN_SMARTQURAN_PATH +
				// folder names a directory, e.g. ".../SmartQuranStudent/<folder>/".
				folder = cr.getString(cr.getColumnIndex("folder")) + "/";
				bitmapImage = GetReciterBitmap(img, id);
				readed = new Reciter(id, Name, Urls, Qualitys, Sizes,
						CurrentUrl, CurrentQuality, CurrentSize, BitRateMode,
						AyaWithBesm, type, folder, bitmapImage);
			}
		}
		cr.close();
		return readed;
	}

	public static ArrayList<Reciter> getRecitersList() {
		return getRecitersList(true, false);
	}

	/**
	 * isTarjome is checked first and adds 202 to the list. If MODE matches none of the three
	 * modes, the list stays empty and no id filter applies. G.userVoiceID (188) is in no list, so
	 * with_user only matters when the list is empty.
	 */
	public static ArrayList<Reciter> getRecitersList(boolean with_user,
			boolean isTarjome) {
		ArrayList<Integer> myIncludedList = new ArrayList<Integer>();
		if (isTarjome) {
			myIncludedList.add(202);
			myIncludedList.add(1);
			myIncludedList.add(36);
			myIncludedList.add(101);
			myIncludedList.add(102);
			myIncludedList.add(103);
			myIncludedList.add(104);
			myIncludedList.add(105);
			myIncludedList.add(106);
		} else if (G.MODE.equals(G.ROOKHANI)) {
			myIncludedList.add(1);
			myIncludedList.add(36);
			myIncludedList.add(101);
			myIncludedList.add(102);
			myIncludedList.add(103);
			myIncludedList.add(104);
			myIncludedList.add(105);
			myIncludedList.add(106);
		} else if (G.MODE.equals(G.RAVANKHANI)) {
			myIncludedList.add(1);
			myIncludedList.add(36);
			myIncludedList.add(101);
			myIncludedList.add(102);
			myIncludedList.add(103);
			myIncludedList.add(106);
		} else if (G.MODE.equals(G.HEFZ)) {
			myIncludedList.add(36);
			myIncludedList.add(101);
			myIncludedList.add(102);
			myIncludedList.add(103);
			myIncludedList.add(106);
		}

		ArrayList<Reciter> list = new ArrayList<Reciter>();

		Cursor cr = dbHelper.myDataBase.rawQuery(
				"SELECT * FROM [audio]  order by ord", null);
		if (cr.getCount() > 0) {
			while (cr.moveToNext()) {
				String Name, CurrentUrl, folder, img;
				String[] Urls = new String[3];

				int id, CurrentQuality, CurrentSize, BitRateMode, AyaWithBesm, type;
				int[] Qualitys = new int[3];
				int[] Sizes = new int[3];
				Bitmap bitmapImage;

				id = cr.getInt(cr.getColumnIndex("id"));
				if (id == G.userVoiceID && !with_user)
					continue;
				if (myIncludedList.size() > 0 && !myIncludedList.contains(id))
					continue;
				Urls[0] = cr.getString(cr.getColumnIndex("url1"));
				Urls[1] = cr.getString(cr.getColumnIndex("url2"));
				Urls[2] = cr.getString(cr.getColumnIndex("url3"));
				Qualitys[0] = cr.getInt(cr.getColumnIndex("quality1"));
				Qualitys[1] = cr.getInt(cr.getColumnIndex("quality2"));
				Qualitys[2] = cr.getInt(cr.getColumnIndex("quality3"));
				Sizes[0] = cr.getInt(cr.getColumnIndex("size1"));
				Sizes[1] = cr.getInt(cr.getColumnIndex("size2"));
				Sizes[2] = cr.getInt(cr.getColumnIndex("size3"));
				// Same per-user selection key as Load, so both build reciters with the same
				// current variant.
				int Selected_Button = G.preferences.getInt("R"
						+ cr.getInt(cr.getColumnIndex("id")) + "_Sel"
						+ G.currentUser.id, 0);
				CurrentUrl = Urls[Selected_Button];
				CurrentQuality = Qualitys[Selected_Button];
				CurrentSize = Sizes[Selected_Button];
				BitRateMode = Selected_Button;
				if (id == G.userVoiceID) {

					Name = G.preferences.getString(
							"UserName" + G.currentUser.id, "");
					img = G.preferences.getString(
							"UserPhoto" + G.currentUser.id, "userphoto");
				} else {
					Name = cr.getString(cr.getColumnIndex("name" + G.Language));
					img = cr.getString(cr.getColumnIndex("img"));
				}
				AyaWithBesm = cr.getInt(cr.getColumnIndex("Aya_with_Besm"));
				type = cr.getInt(cr.getColumnIndex("type"));
				folder = cr.getString(cr.getColumnIndex("folder")) + "/";
				bitmapImage = GetReciterBitmap(img, id);
				Reciter r = new Reciter(id, Name, Urls, Qualitys, Sizes,
						CurrentUrl, CurrentQuality, CurrentSize, BitRateMode,
						AyaWithBesm, type, folder, bitmapImage);
				list.add(r);
			}
		}
		cr.close();

		return list;
	}

	/**
	 * Reads the stored selection again and applies it with setCurrent, so the views show the
	 * latest choice even for a Reciter built earlier. A size of 0 leaves the size text blank.
	 * Otherwise it shows the label, a space, the size and the unit string with no space, e.g. size
	 * 120 gives "<label> 120<unit>".
	 */
	public static void loadReciterInfos(ImageView image, TextView Name,
			TextView Size, Reciter r) {
		int selected = G.preferences.getInt("R" + r.id + "_Sel" + G.currentUser.id, 0);
		
		r.setCurrent(selected);
		if (r.CurrentSize == 0)
			Size.setText("");
		else
			Size.setText(G.context.getString(R.string.حجم_تقریبی_تمام_آیات)
					+ " " + r.CurrentSize
					+ G.context.getString(R.string.مگابایت));
		image.setImageBitmap(r.bitmapImage);
		
		Name.setText(r.Name);
	}

	/**
	 * For the user's voice with a custom photo name, it decodes
	 * "<userPhotoPathInDataFolder>/<name>.png" from disk. The default "userphoto" and every other
	 * reciter load "reciter/<name>.png" from assets. A missing or undecodable image yields null,
	 * because decodeFile and decodeStream return null in that case.
	 */
	public static Bitmap GetReciterBitmap(String bmp, int ID) {

		InputStream ims = null;
		if (ID == G.userVoiceID && !bmp.equals("userphoto")) {
			File imgFile = new File(G.userPhotoPathInDataFolder + "/" + bmp
					+ ".png");
			return BitmapFactory.decodeFile(imgFile.getAbsolutePath(),
					new BitmapFactory.Options());
		} else {
			try {
				ims = G.context.getResources().getAssets()
						.open("reciter/" + bmp + ".png");
			} catch (IOException ex) {

			}
			Bitmap bmImg = BitmapFactory.decodeStream(ims);
			try {
				if (ims != null)
					ims.close();
			} catch (IOException ex) {
			}
			return bmImg;
		}
	}
}
