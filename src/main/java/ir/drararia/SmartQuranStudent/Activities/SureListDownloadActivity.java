/*
 * Lists the sures with the count of the chosen reciter's ayah audio files already on storage, and
 * downloads the missing files one file per AsyncTask. Clicking a row chains DownloadFileFromURL
 * tasks over ayahs 1..N of that sure. The download-all icon chains DownloadFileFromURLAll tasks
 * over a sure/ayah counter pair. Each task's onPostExecute advances its counters and calls
 * resDownload or resDownloadAll again, which builds the next URL from the reciter's base URL and
 * the two counters. The shared flags downloadStarted and downloadCanceled coordinate the UI thread
 * with the background read loop, and after a cancel, failure or finish the list is rebuilt by
 * rescanning storage.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Adaptors.SureListDownloadAdaptor;
import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Reciter;
import ir.drararia.SmartQuranStudent.Sure;
import ir.drararia.SmartQuranStudent.Utills;
import ir.drararia.SmartQuranStudent.dbHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class SureListDownloadActivity extends Activity {
    /**
     * Dialog ids passed to showDialog and dismissDialog; onCreateDialog builds pDialog for 0 and
     * pDialogAll for 1.
     */
    public static final int progress_bar_type = 0, progress_bar_type_All = 1;
    /**
     * Static so that loadSure and both download tasks read the same reciter; it supplies the
     * storage folder name and the base URL that file names are appended to.
     */
    public static Reciter mReciter;
    /**
     * downloadStarted is set inside doInBackground and cleared in onPostExecute, so while it is
     * true the res* methods only reshow the progress dialog. downloadCanceled is written by the
     * Cancel buttons and the catch blocks, and the background read loop polls it before each byte.
     */
    public Boolean downloadStarted = false, downloadCanceled = false;
    /**
     * Size of the current file in KB, rounded to one decimal; the background loop writes it and
     * onProgressUpdate shows it.
     */
    public double downloadCompletedSize = 0, downloadTotalSize = 0;
    ListView p1lstvu;
    ArrayList<Sure> sureha;
    SureListDownloadAdaptor adapter;
    ImageView imgDownloadAll;
    TextView txtBookmark, txtHelp, txtLastRead, txtTotalSize;
    /**
     * Cursor for one sure (sure number, ayah, ayah count) and cursor for download-all; between
     * tasks DownloadSoreAll holds either 1 or a value 76 above its list position.
     */
    int DownloadAye, DownloadSore, DownloadAyeAll, DownloadSoreAll, DownloadTotal = 0, DownloadTotalAll = 0;
    /**
     * Each is created once by onCreateDialog and then reused by later tasks through the Activity's
     * managed dialogs.
     */
    private ProgressDialog pDialog, pDialogAll;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sure_download_activity);
        // Keeps the screen on while the activity is visible, so a long chain of downloads is not
        // interrupted by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //change the fonts
        Utills.overrideFonts(this, findViewById(android.R.id.content));

        Bundle b = getIntent().getExtras();
        // Defaults to reciter 1 when the intent has no extras; if extras exist but lack the key,
        // Bundle.getInt returns 0.
        int Rid = 1;
        if (b != null) {
            Rid = b.getInt("RecitationID");
        }
        // Must run before loadSure, which builds every file path from mReciter.folder.
        mReciter = Reciter.Load(Rid);

        sureha = new ArrayList<>();
        // Fills the list before the adapter is created, so the first layout already shows the file
        // counts.
        loadSure(sureha);


        imgDownloadAll = (ImageView) findViewById(R.id.imgDownloadAll);
        imgDownloadAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Download-all is premium-only. It starts at sure 1, ayah 1, and uses 114 as the
                // upper bound that onPostExecute compares the sure counter against.
                if (!G.mIsPremium) {
                    Utills.ShowDialog(new Dialog(SureListDownloadActivity.this), SureListDownloadActivity.this.getString(R.string.محدودیت_دانلود));
                    return;
                }
                DownloadAyeAll = 1;
                DownloadSoreAll = 1;
                DownloadTotalAll = 114;
                resDownloadAll();
            }
        });
        txtTotalSize = (TextView) findViewById(R.id.txtTotalSize);
        TextView txtCurrentRecitation = (TextView) findViewById(R.id.txtCurrentRecitation);
        Reciter.loadReciterInfos((ImageView) findViewById(R.id.imgCurrentRecitation), txtCurrentRecitation, txtTotalSize, mReciter);

        p1lstvu = (ListView) findViewById(R.id.p1lstvu);

        adapter = new SureListDownloadAdaptor(getApplicationContext(), R.id.p1lstvu, sureha);
        p1lstvu.setAdapter(adapter);
        // Any relayout of the list dismisses RecitationActivity's static dialog; the exception is
        // swallowed, so a null or already closed dialog is ignored.
        p1lstvu.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                try {
                    RecitationActivity.dialog.dismiss();
                } catch (Exception e) { }
            }
        });
        p1lstvu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without premium, only the first four rows (positions 0 to 3) can start a
                // download.
                if (position > 3 && !G.mIsPremium) {
                    Utills.ShowDialog(new Dialog(SureListDownloadActivity.this), SureListDownloadActivity.this.getString(R.string.محدودیت_دانلود));
                    return;
                }
                // When lastPage equals the ayah count, an information dialog replaces the
                // download. Its help voice plays only when the per-user playVoice preference is
                // true (the default), and dismissing the dialog stops it.
                if (sureha.get(position).lastPage == sureha.get(position).TedadAyat) {
                    Dialog d1 = new Dialog(SureListDownloadActivity.this);
                    d1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Utills.stopAllHelpVoices();
                        }
                    });
                    d1.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true)) {
                                Utills.playHelpVoice(SureListDownloadActivity.this, new int[] {R.raw.d29});
                            }
                        }
                    });
                    Utills.ShowDialog(d1, SureListDownloadActivity.this.getString(R.string.تمام_فایل_ها_هست));

                } else {
                    // Always starts at ayah 1; files already on storage are skipped one at a time
                    // inside doInBackground, not here. For example, a 7-ayah sure runs seven
                    // chained tasks.
                    DownloadAye = 1;
                    DownloadSore = Integer.valueOf(sureha.get(position).NumbOfSure);
                    DownloadTotal = sureha.get(position).TedadAyat;

                    resDownload();
                }
            }
        });
    }

    /**
     * Rebuilds the given list in place from the soore table ordered by firstPage, so each list
     * position follows page order. For every sure it counts how many ayah files of mReciter
     * already exist and stores that count in the Sure entry.
     */
    public void loadSure(ArrayList<Sure> fillableSureHa) throws Error {
        Cursor c = dbHelper.myDataBase.rawQuery("select * from soore order by firstPage", null);
        // Cleared first so that repeated rescans after each download do not append duplicate rows.
        fillableSureHa.clear();
        if (c.getCount() > 0) {

            while (c.moveToNext()) {
                int ayeCount = c.getInt(c.getColumnIndex("TedadAye"));

                // count the aye files of this sure that are already on the storage
                int countFiles = 0;
                // One existence check for every ayah of every sure, so a full scan costs as many
                // lookups as there are ayahs.
                for (int j = 1; j <= ayeCount; j++) {
                    // The name is zerroPad3 of the sure number in column 0, then zerroPad3 of the
                    // ayah index, then .mp3. This is the same pattern resDownload appends to the
                    // reciter URL, so downloaded files are counted here.
                    if (Utills.fileExist(G.sdCard.getList(), G.CHILDREN_SMARTQURAN_PATH + mReciter.folder, Utills.zerroPad3(c.getInt(0)) + Utills.zerroPad3(j) + ".mp3") != null) {
                        countFiles++;
                    }
                }

                fillableSureHa.add(new Sure(c.getString(c.getColumnIndex("name" + G.Language)), c.getString(c.getColumnIndex("number")), c.getInt(c.getColumnIndex("firstPage")), countFiles, c.getInt(c.getColumnIndex("TedadAye"))));
            }
        }
        // Closed on both paths, including when the query returned no rows.
        c.close();

    }

    /**
     * Swaps in a new adapter over the same list and then restores the scroll position. For
     * example, first visible row 10 with its top at -25 px is put back at -25 px, so a partly
     * scrolled row stays in place.
     */
    public void reloadSure(ArrayList<Sure> sureha) {
        // recreate the list view, keeping the scroll position
        adapter = new SureListDownloadAdaptor(getApplicationContext(), R.id.p1lstvu, sureha);
        int i = p1lstvu.getFirstVisiblePosition();
        View v = p1lstvu.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        p1lstvu.setAdapter(adapter);
        p1lstvu.setSelectionFromTop(i, top);
    }

    /**
     * Starts one task for the file at DownloadSoreAll/DownloadAyeAll, using CurrentUrl plus
     * zerroPad3 of both counters and .mp3. If a task is already running, it only reshows the
     * dialog. When offline, an error dialog with help voice d27 is shown and the chain stops.
     */
    public void resDownloadAll() {//this function downloads all files of all sures
        if (Utills.isConnectingToInternet(SureListDownloadActivity.this.getApplicationContext())) {
            if (!downloadStarted) {
                // Reset so that a cancel left over from an earlier run does not stop the new task
                // at its first byte.
                downloadCanceled = false;
                new DownloadFileFromURLAll().execute(mReciter.CurrentUrl + Utills.zerroPad3(DownloadSoreAll) + Utills.zerroPad3(DownloadAyeAll) + ".mp3");
            } else {
                pDialogAll.show();
            }
        } else {
            final Dialog d1 = new Dialog(SureListDownloadActivity.this);
            d1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utills.stopAllHelpVoices();
                }
            });
            d1.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true)) {
                        Utills.playHelpVoice(SureListDownloadActivity.this, new int[] {R.raw.d27});
                    }
                }
            });
            Utills.ShowDialog(d1, getString(R.string.خطای_اینترنت));
        }

    }

    /**
     * Same pattern as resDownloadAll, using the single-sure counters; the offline dialog here has
     * no help voice.
     */
    public void resDownload() {//this function downloads the files of one sure

        if (Utills.isConnectingToInternet(SureListDownloadActivity.this.getApplicationContext())) {
            if (!downloadStarted) {
                downloadCanceled = false;
                new DownloadFileFromURL().execute(mReciter.CurrentUrl + Utills.zerroPad3(DownloadSore) + Utills.zerroPad3(DownloadAye) + ".mp3");
            } else {
                pDialog.show();
            }
        } else {
            Dialog d1 = new Dialog(SureListDownloadActivity.this);
            Utills.ShowDialog(d1, getString(R.string.خطای_اینترنت));
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(R.string.درحال_دانلود));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgress(0);
                pDialog.setCancelable(false);
                // Cancel only sets the flag. The background loop sees it before its next byte and
                // drops the partial data, and onPostExecute then rescans storage.
                pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadCanceled = true;
                        pDialog.setProgress(0);
                        dialog.dismiss();
                    }
                });
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            case progress_bar_type_All:
                pDialogAll = new ProgressDialog(this);
                pDialogAll.setMessage(getString(R.string.درحال_دانلود));
                pDialogAll.setIndeterminate(false);
                pDialogAll.setMax(100);
                pDialogAll.setProgress(0);
                pDialogAll.setCancelable(false);
                pDialogAll.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadCanceled = true;
                        pDialogAll.setProgress(0);
                        dialog.dismiss();
                    }
                });
                pDialogAll.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialogAll.setCancelable(false);
                pDialogAll.show();
                return pDialogAll;
            default:
                return null;
        }
    }

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds pDialog on first use; later runs redisplay the same dialog.
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Holds the last published percentage, so progress is sent only when the whole-number
            // percent changes.
            int percent = 0;
            // Set on the background thread rather than in resDownload, and it stays true until
            // onPostExecute.
            downloadStarted = true;
            String hasteshname = "";
            try {

                String path = G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + mReciter.folder;
                Log.d("RCVDadress", path + f_url[0]);
                // Makes sure the reciter folder exists before the output file is opened.
                Utills.makeFolder(path);

                String origExt = MimeTypeMap.getFileExtensionFromUrl(f_url[0]);

                // The local name is derived from the URL, so it follows the same sure/ayah pattern
                // that loadSure checks.
                hasteshname = URLUtil.guessFileName(f_url[0], null, origExt);
                URL url = new URL(f_url[0]);
                File dFile = new File(path, hasteshname);
                // An existing file is not fetched again. Because downloadStarted is already true,
                // resDownload here only reshows the dialog; returning lets onPostExecute advance
                // to the next ayah.
                if (dFile.exists()) {
                    Log.d("hastesh", "file " + DownloadAye + " DarHafezeHAset");
                    resDownload();
                    return null;
                }
                URLConnection conection = url.openConnection();
                // Both timeouts are 60 s, so a stalled server ends in the catch block instead of
                // holding the chain.
                conection.setReadTimeout(60000);
                conection.setConnectTimeout(60000);
                InputStream is = conection.getInputStream();

                // getting file length
                int lenghtOfFile = conection.getContentLength();

                BufferedInputStream bis = new BufferedInputStream(is);
                // The whole file stays in memory and is written only after the last byte, so a
                // cancelled or failed download leaves no file for loadSure to count.
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);

                int current = 0;
                // Reads one byte per call through the buffer and checks the cancel flag before
                // each append.
                while ((current = bis.read()) != -1) {
                    if (downloadCanceled) {
                        break;
                    }
                    baf.append((byte) current);

                    downloadCompletedSize = Utills.round((baf.length() / 1024.0d), 1);
                    downloadTotalSize = Utills.round((lenghtOfFile / 1024.0d), 1);
                    // Example: a 2048-byte file gives a total of 2.0 KB; after 1024 bytes,
                    // completed is 1.0 KB and the percent is 50.
                    int percentNew = (int) ((downloadCompletedSize * 100) / downloadTotalSize);
                    if (percent != percentNew) {
                        percent = percentNew;
                        publishProgress("" + percent);
                    }
                }
                bis.close();

                // Cancelled, so nothing is written; onPostExecute sees the flag, clears it and
                // rescans.
                if (downloadCanceled) {
                    return null;

                }

                FileOutputStream fos = new FileOutputStream(dFile);
                fos.write(baf.toByteArray());
                fos.flush();
                fos.close();
                int pos = hasteshname.lastIndexOf('.');
                if (pos >= 0)
                    hasteshname = hasteshname.substring(0, pos);
            } catch (final Exception e) {
                // A failure is turned into a stop: onPostExecute clears the flag, does not advance
                // DownloadAye, and rebuilds the list from storage. The error dialog with help
                // voice d30 is posted to the UI thread.
                downloadCanceled = true;
                pDialog.setProgress(0);
                pDialog.dismiss();
                SureListDownloadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog d1 = new Dialog(SureListDownloadActivity.this);
                        d1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Utills.stopAllHelpVoices();
                            }
                        });
                        d1.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true)) {
                                    Utills.playHelpVoice(SureListDownloadActivity.this, new int[] {R.raw.d30});
                                }
                            }
                        });
                        Utills.ShowDialog(d1, getResources().getString(R.string.عدم_امکان_دانلود_فایل) + "\n" + getResources().getString(R.string.با_پشتیبانی_تماس_بگیرید));
                    }
                });
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread. The message combines string resources with DownloadAye,
            // DownloadTotal and the KB done and total.
            pDialog.setProgress(Integer.parseInt(progress[0]));
            pDialog.setMessage(getString(R.string.درحال_دانلود_آیه_از) + DownloadAye + getString(R.string.از) + DownloadTotal + " (" + downloadCompletedSize + "/" + downloadTotalSize + "KB)");
        }

        /**
         * After completing background task
         * go on with the next file or dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String file_url) {
            // Cleared first so that the resDownload call below starts a new task instead of only
            // reshowing the dialog.
            downloadStarted = false;
            pDialog.setProgress(0);
            // After a cancel or failure, the flag is reset for the next run and the list is
            // rescanned to show the files finished so far.
            if (downloadCanceled) {
                downloadCanceled = false;
                loadSure(sureha);
                reloadSure(sureha);
                return;
            }
            // Chains the next ayah, one task per file. For example, with DownloadTotal 7, tasks
            // run for ayahs 1 to 7, and the seventh falls to the else branch.
            if (DownloadAye < DownloadTotal) {
                DownloadAye++;
                Log.d("dow", "Raftim badi" + DownloadAye);
                resDownload();
            } else {
                // Last ayah: closes the progress dialog, shows success with help voice d31, and
                // rescans so the row shows the new count.
                dismissDialog(progress_bar_type);
                Dialog d1 = new Dialog(SureListDownloadActivity.this);
                d1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Utills.stopAllHelpVoices();
                    }
                });
                d1.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true)) {
                            Utills.playHelpVoice(SureListDownloadActivity.this, new int[] {R.raw.d31});
                        }
                    }
                });
                Utills.ShowDialog(d1, getString(R.string.دانلود_موفق));
                loadSure(sureha);
                reloadSure(sureha);
            }
        }
    }

    /**
     * Download all files one after another
     */
    class DownloadFileFromURLAll extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds pDialogAll on first use; later runs redisplay the same dialog.
            showDialog(progress_bar_type_All);
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Last published percentage, used as in the single-sure task.
            int prevPrecent = 0;
            // Set here and cleared in onPostExecute, so resDownloadAll cannot start a second task
            // in parallel.
            downloadStarted = true;
            String hasteshname = "";
            try {

                String path = G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + mReciter.folder;
                Log.d("RCVDadress", path + f_url[0]);
                Utills.makeFolder(path);
                String origExt = MimeTypeMap.getFileExtensionFromUrl(f_url[0]);

                hasteshname = URLUtil.guessFileName(f_url[0], null, origExt);
                URL url = new URL(f_url[0]);
                File dFile = new File(path, hasteshname);
                // Same skip as in the single-sure task: an existing file is not fetched again, and
                // onPostExecute advances the counters.
                if (dFile.exists()) {
                    Log.d("hastesh", "file " + DownloadAyeAll + " DarHafezeHAset");
                    resDownloadAll();
                    return null;
                }
                URLConnection conection = url.openConnection();
                conection.setReadTimeout(60000);
                conection.setConnectTimeout(60000);
                InputStream is = conection.getInputStream();

                // getting file length
                int lenghtOfFile = conection.getContentLength();

                BufferedInputStream bis = new BufferedInputStream(is);
                // The whole file is buffered in memory, so only complete files reach storage.
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);

                int current = 0;
                while ((current = bis.read()) != -1) {
                    if (downloadCanceled) {
                        break;
                    }
                    baf.append((byte) current);

                    downloadCompletedSize = Utills.round((baf.length() / 1024.0d), 1);
                    downloadTotalSize = Utills.round((lenghtOfFile / 1024.0d), 1);
                    // Percent of the current file only, not of the whole download-all run.
                    int percentNew = (int) ((downloadCompletedSize * 100) / downloadTotalSize);
                    if (prevPrecent != percentNew) {
                        prevPrecent = percentNew;
                        publishProgress("" + prevPrecent);
                    }
                }
                bis.close();

                // Cancelled mid-file: no file is written, and onPostExecute resets the flag and
                // rescans.
                if (downloadCanceled) {
                    return null;
                }

                FileOutputStream fos = new FileOutputStream(dFile);
                fos.write(baf.toByteArray());
                fos.flush();
                fos.close();
                int pos = hasteshname.lastIndexOf('.');
                if (pos >= 0)
                    hasteshname = hasteshname.substring(0, pos);
            } catch (Exception e) {
                // As in the single-sure task, a failed file sets the cancel flag, so onPostExecute
                // stops the chain and rescans storage; the error dialog is posted to the UI thread.
                downloadCanceled = true;
                pDialogAll.setProgress(0);
                pDialogAll.dismiss();
                SureListDownloadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utills.ShowDialog(new Dialog(SureListDownloadActivity.this), getResources().getString(R.string.عدم_امکان_دانلود_فایل) + "\n" + getResources().getString(R.string.با_پشتیبانی_تماس_بگیرید));
                    }
                });
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            pDialogAll.setProgress(Integer.parseInt(progress[0]));
            DownloadSoreAll = (DownloadSoreAll != 1) ? DownloadSoreAll - 76 : DownloadSoreAll;
            String sName = sureha.get(DownloadSoreAll - 1).NameofSure;
            pDialogAll.setMessage(getString(R.string.درحال_دانلود_آیه_از) + DownloadAyeAll + getString(R.string.از) + getString(R.string.سوره) + " " + sName + " " + "(" + downloadCompletedSize + "/" + downloadTotalSize + "KB)");
            DownloadSoreAll = (DownloadSoreAll != 1) ? DownloadSoreAll + 76 : DownloadSoreAll;
        }

        /**
         * After completing background task
         * go on with the next file or dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String file_url) {
            // Cleared before the next resDownloadAll call so that call starts a new task.
            downloadStarted = false;
            pDialogAll.setProgress(0);
            // After a cancel or failure, the flag is reset and the list is rebuilt from storage.
            if (downloadCanceled) {
                downloadCanceled = false;
                loadSure(sureha);
                reloadSure(sureha);
                return;
            }
            // Converts the stored value to a list position: stored 1 stays 1, and stored 78
            // becomes 2.
            DownloadSoreAll = DownloadSoreAll != 1 ? DownloadSoreAll - 76 : DownloadSoreAll;
            if (DownloadSoreAll <= DownloadTotalAll) {
                // A sure whose lastPage equals its ayah count is skipped whole: the ayah resets to
                // 1 and the counter moves to the next sure with the offset re-added.
                if (sureha.get(DownloadSoreAll - 1).lastPage == sureha.get(DownloadSoreAll - 1).TedadAyat) {
                    Log.d("dow", "1");
                    DownloadAyeAll = 1;
                    DownloadSoreAll++;
                    DownloadSoreAll += 76;
                } else if (DownloadAyeAll < sureha.get(DownloadSoreAll - 1).TedadAyat) {
                    // Steps to the next ayah of the same sure; this branch leaves the offset off,
                    // and the check below restores it.
                    DownloadAyeAll++;
                    Log.d("dow", "2");
                } else {
                    Log.d("dow", "3");
                    // Last ayah of this sure is done, so it moves to the next sure at ayah 1. For
                    // example, position 1 finished gives 2 + 76 = 78.
                    DownloadAyeAll = 1;
                    DownloadSoreAll++;
                    DownloadSoreAll += 76;
                }

                // Restores the offset after the ayah-step branch; 1 is kept as is. For example,
                // position 2 becomes 78 again.
                if (DownloadSoreAll < 76 && DownloadSoreAll != 1) {
                    DownloadSoreAll = DownloadSoreAll + 76;
                }
                Log.d("dow", "Raftim badi" + DownloadSoreAll + ":" + DownloadAyeAll);
                // The next URL is built from the stored value, so after sure 1 the chain requests
                // zerroPad3(78). The run ends once the stored value passes DownloadTotalAll:
                // stored 114 is position 38, and finishing it gives 115.
                if (DownloadSoreAll <= DownloadTotalAll) {
                    resDownloadAll();
                } else {
                    Log.d("dow", "tamoom shod all");
                    // Shows success, closes the progress dialog and rescans so every row shows its
                    // new file count.
                    Utills.ShowDialog(new Dialog(SureListDownloadActivity.this), getString(R.string.دانلود_موفق));
                    dismissDialog(progress_bar_type_All);
                    loadSure(sureha);
                    reloadSure(sureha);
                }
            }
        }

    }

}
