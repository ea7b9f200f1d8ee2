/*
 * Builds one row per Reciter, showing name and image and, when showImgDownloadBatch is set,
 * highlighting the current reciter and showing a download button. Each row can play a sample clip
 * named "k" plus the reciter id from raw resources. One static MediaPlayer is shared by every
 * instance. playingPos holds the playing row, or -1 for none. Each tap or clip completion calls
 * notifyDataSetChanged so rows redraw with the right play or stop icon. Background music is
 * lowered to 0.1 while a sample plays and restored to 1 when it stops or ends. The download button
 * requires contxt to be a RecitationActivity.
 */
package ir.drararia.SmartQuranStudent.Adaptors;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.RecitationActivity;
import ir.drararia.SmartQuranStudent.Activities.SureListDownloadActivity;
import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Reciter;
import ir.drararia.SmartQuranStudent.Utills;

import java.util.ArrayList;

// adapter for showing list of recitations in RecitationActivity

public class RecitationAdaptor extends ArrayAdapter<Reciter> implements Filterable {
    Context contxt;
    public ArrayList<Reciter> Recitations;
    boolean showImgDownloadBatch;
    int REQUEST_CAMERA = 10;
    /**
     * Used as the request code when starting SureListDownloadActivity for a result.
     */
    int SELECT_FILE = 11;
    /**
     * Row index of the sample now playing; -1 means none.
     */
    private int playingPos = -1;

    /**
     * Static, so a sample started from one adapter can be stopped or released by another.
     */
    public static MediaPlayer mpSample;

    public RecitationAdaptor(Context context, int textViewResourceId, ArrayList<Reciter> recitations,
                             boolean showImgDownloadBatch) {
        super(context, textViewResourceId, recitations);
        contxt = context;
        this.Recitations = recitations;
        this.showImgDownloadBatch = showImgDownloadBatch;
    }

    @Override
    public int getCount() {
        if (Recitations == null)
            return 0;
        else
            return Recitations.size();
    }

    public View getDropDownView(int postion, View convertView, ViewGroup parent) {
        return getView(postion, convertView, parent);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(contxt).inflate(R.layout.recitations_row, parent, false);
        v.setTag(Recitations.get(pos));
        // Only the current reciter's row is tinted, and only when download buttons are shown.
        if (G.CurrentReciter.id == Recitations.get(pos).id && showImgDownloadBatch)
            v.setBackgroundColor(Color.parseColor("#fff8bc"));

        ImageView imgRecitation = (ImageView) v.findViewById(R.id.imgRecitation);
        TextView txtRecitation = (TextView) v.findViewById(R.id.txtRecitation);
        txtRecitation.setText(Recitations.get(pos).Name);
        imgRecitation.setImageBitmap(Recitations.get(pos).bitmapImage);
        txtRecitation.setTypeface(G.fontDefault);

        ImageView imgDownloadBatch = (ImageView) v.findViewById(R.id.imgDownloadBatch);
        final ImageView imgPlaySample = (ImageView) v.findViewById(R.id.imgPlaySample);
        if (!showImgDownloadBatch)
            imgDownloadBatch.setVisibility(View.GONE);

        // The reciter with id 202 gets no sample button.
        if (Recitations.get(pos).id == 202) {
            imgPlaySample.setVisibility(View.GONE);
        }

        // Rows are rebuilt on each notifyDataSetChanged, so this check moves the stop icon to the
        // playing row.
        if (playingPos == pos)
            imgPlaySample.setImageResource(R.drawable.class_btn_stop);


        imgPlaySample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the playing row stops its sample and restores background volume.
                if (playingPos == pos) {
                    mpSample.stop();
                    playingPos = -1;

                    if (G.background_player.player.isPlaying())
                        Utills.setVolumeWithFade(G.background_player, 1f);
                } else {
                    playingPos = pos;
                    // The clip name is "k" plus the reciter id; for id 5 it is "k5".
                    int resID = G.context.getResources().getIdentifier("k" + Recitations.get(playingPos).id, "raw", G.context.getPackageName());

                    // The previous player is stopped and released before a new one replaces it.
                    if (mpSample != null) {
                        mpSample.stop();
                        mpSample.release();
                    }
                    mpSample = MediaPlayer.create(G.context, resID);
                    // On natural completion, playingPos resets and the list redraws so the stop
                    // icon turns back.
                    mpSample.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playingPos = -1;
                            if (G.background_player.player.isPlaying())
                                Utills.setVolumeWithFade(G.background_player, 1f);
                            notifyDataSetChanged();
                        }
                    });

                    // lower background music while the sample plays
                    if (G.background_player.player.isPlaying())
                        Utills.setVolumeWithFade(G.background_player, 0.1f);

                    mpSample.start();

                }
                notifyDataSetChanged();
            }
        });

        imgDownloadBatch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Any error while showing the loading dialog is ignored, and the download screen
                // is still started.
                try {
                    RecitationActivity.dialog = ProgressDialog.show(contxt, "", contxt.getResources()
                            .getString(R.string.در_حال_بارگذاری), true);
                    RecitationActivity.dialog.show();
                } catch (Exception e) {
                }

                // The chosen reciter's id goes to SureListDownloadActivity as "RecitationID".
                Intent intent = new Intent(contxt, SureListDownloadActivity.class);
                intent.putExtra("RecitationID", Recitations.get(pos).id);
                ((RecitationActivity) contxt).startActivityForResult(intent, SELECT_FILE);
            }
        });
        return v;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
