/*
 * Each row is inflated fresh rather than reusing convertView. The sure name turns green and a
 * check icon appears only when the stored file count equals the ayah count; any other count shows
 * the download icon. All four text views get G.fontDefault and one text size read from a dimension
 * resource.
 */
package ir.drararia.SmartQuranStudent.Adaptors;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Sure;

import java.util.ArrayList;

/**
 * One row per sure: its number, name, ayah count and downloaded file count.
 */
public class SureListDownloadAdaptor extends ArrayAdapter<Sure> implements Filterable {

	Context contxt;
	public ArrayList<Sure> sureha;

	public SureListDownloadAdaptor(Context context, int textViewResourceId, ArrayList<Sure> sure) {
		// Unlike MahsulatAdaptor, the list is also handed to ArrayAdapter, while getCount and
		// getView still read sureha.
		super(context, textViewResourceId, sure);
		contxt = context;
		this.sureha = sure;
	}

	/**
	 * A null list reports zero rows.
	 */
	public int getCount() {
		if (this.sureha == null)
			return 0;
		else
			return this.sureha.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows reuse the normal row layout.
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(contxt).inflate(R.layout.sure_download_row, parent, false);

		TextView rowsureTxtVuNumber = (TextView) v.findViewById(R.id.rowsureTxtVuNumber);
		TextView rowsureTxtVuName = (TextView) v.findViewById(R.id.rowsureTxtVuName);
		TextView rowsureTxtVuAye = (TextView) v.findViewById(R.id.rowsureTxtVuAye);
		TextView rowsureTxtVuFile = (TextView) v.findViewById(R.id.rowsureTxtVuFile);

		ImageView rowsureImgDownloadStat = (ImageView) v.findViewById(R.id.rowsureImgDownloadStat);
		// A sure counts as fully downloaded when lastPage, which loadSure fills with the number of
		// its aye files already stored, equals TedadAyat. For example, 7 ayat with 7 files shows a
		// check. With 3 files it shows the download icon and "3".
		int ayeCount = sureha.get(position).TedadAyat;
		int downloadedFiles = sureha.get(position).lastPage;

		rowsureTxtVuNumber.setText(sureha.get(position).NumbOfSure);
		rowsureTxtVuNumber.setTypeface(G.fontDefault);
		rowsureTxtVuName.setText(sureha.get(position).NameofSure);
		rowsureTxtVuName.setTypeface(G.fontDefault);
		if (ayeCount == downloadedFiles) {
			rowsureTxtVuName.setTextColor(Color.parseColor("#5cab2c"));
			rowsureImgDownloadStat.setImageResource(R.drawable.check);
		} else {
			rowsureImgDownloadStat.setImageResource(R.drawable.icon_download);
		}

		// Appending "" passes text to setText rather than an int, which would be read as a string
		// resource id.
		rowsureTxtVuAye.setText(ayeCount + "");
		rowsureTxtVuAye.setTypeface(G.fontDefault);
		// No downloaded files shows "-" instead of 0.
		if (downloadedFiles == 0)
			rowsureTxtVuFile.setText("-");
		else
			rowsureTxtVuFile.setText(downloadedFiles + "");
		rowsureTxtVuFile.setTypeface(G.fontDefault);

		// getDimension already returns pixels, so COMPLEX_UNIT_PX applies that size without
		// scaling it a second time.
		float fontSize = contxt.getResources().getDimension(R.dimen.sure_list_download_font);
		rowsureTxtVuNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		rowsureTxtVuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		rowsureTxtVuAye.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		rowsureTxtVuFile.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		return v;
	}

}
