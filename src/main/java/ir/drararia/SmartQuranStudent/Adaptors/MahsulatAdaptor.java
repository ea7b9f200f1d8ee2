package ir.drararia.SmartQuranStudent.Adaptors;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.Mahsulat;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Sure;
import ir.drararia.SmartQuranStudent.Utills;

import java.util.ArrayList;

public class MahsulatAdaptor extends ArrayAdapter<Sure> implements Filterable {

	Context contxt;
	public ArrayList<Mahsulat> Mahsulat;

	public MahsulatAdaptor(Context context, int textViewResourceId, ArrayList<Mahsulat> Mahsulat) {
		// No list is handed to ArrayAdapter here, so its own storage stays empty. getCount and
		// getView read the Mahsulat field instead.
		super(context, textViewResourceId);
		contxt = context;
		this.Mahsulat = Mahsulat;

	}

	/**
	 * A null list reports zero rows.
	 */
	public int getCount() {
		if (this.Mahsulat == null)
			return 0;
		else
			return this.Mahsulat.size();
	}

	/**
	 * Drop-down rows use the same layout and bindings as normal rows.
	 */
	public View getDropDownView(int postion, View convertView, ViewGroup parent){
		return getView(postion, convertView, parent);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is never reused.
		View v = LayoutInflater.from(contxt).inflate(R.layout.mahsulat_row, parent, false);

		Button btnBring = (Button) v.findViewById(R.id.buttonGotPage);
		TextView txtTitr = (TextView) v.findViewById(R.id.textViewEsm);
		TextView TextViewMatn = (TextView) v.findViewById(R.id.textViewMatn);
		ImageView img = (ImageView) v.findViewById(R.id.imageViewAxMahsul);

		// AxEsm is a drawable name resolved at run time against this app's package.
		img.setImageResource(contxt.getResources().getIdentifier(Mahsulat.get(position).AxEsm, "drawable", contxt.getPackageName()));
		TextViewMatn.setText(Mahsulat.get(position).Matn);
		TextViewMatn.setTypeface(G.fontDefault);
		btnBring.setTypeface(G.fontDefault);
		txtTitr.setText(Mahsulat.get(position).Titr);
		txtTitr.setTypeface(G.fontDefault);
		btnBring.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Mahsulat.get(position).URL));
					// NEW_TASK lets the market activity start even when contxt is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					contxt.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Dialog d = new Dialog(contxt);
					Utills.ShowDialog(d,contxt.getResources().getString(R.string.برنامه_ای_نصب_نیست));

				} catch (Exception e) {
					Dialog dialog = new Dialog(contxt);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Utills.stopAllHelpVoices();
						}
					});
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							// The voice setting is stored per user as "playVoice" plus the user
							// id. When it is absent, the voice plays.
							if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true))
								Utills.playHelpVoice(contxt, new int[]{R.raw.d37});
						}
					});
					Utills.ShowDialog(dialog, contxt.getResources().getString(R.string.مشکل_نامعلوم) + "\n" + "MARKET");
				}

			}
		});

		return v;
	}
}
