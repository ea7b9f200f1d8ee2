/*
 * Wires six rows of the support screen to outside apps: store rating, a text introduction to
 * share, sharing the installed APK, dialling, email and the website. onCreate attaches a listener
 * from a factory method to each row. The rate, message and share listeners first play a help clip
 * when the current user's "playVoice" preference is on, default true. onActivityResult reloads
 * preferences into G through G.loadPrefrences.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Utills;

import java.io.File;

public class SupportActivity extends Activity {
    /**
     * Contact values read by the dial, mail and web listeners.
     */
    final String tel = "00000000000";
    final String mail = "support@company.example";
    final String url = "http://www.company.example";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_activity);
        Utills.overrideFonts(this, findViewById(android.R.id.content),G.ANegaar);
        findViewById(R.id.rateLL).setOnClickListener(rateLLOnClickListener());
        findViewById(R.id.messageLL).setOnClickListener(messageLLOnClickListener());
        findViewById(R.id.shareLL).setOnClickListener(shareLLOnClickListener());
        findViewById(R.id.telLL).setOnClickListener(telLLOnClickListener());
        findViewById(R.id.mailLL).setOnClickListener(mailLLOnClickListener());
        findViewById(R.id.webLL).setOnClickListener(webLLOnClickListener());
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW for it.
     */
    public View.OnClickListener webLLOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
            }
        };
    }

    public View.OnClickListener mailLLOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that send mail. If none is
                // installed, a toast is shown instead.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[] { mail });
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SupportActivity.this, getResources().getString(R.string.برنامه_ای_نصب_نیست),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public View.OnClickListener telLLOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only fills in the dialer and places no call, so the app needs no
                // call permission.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                startActivity(i);

            }
        };
    }

    public View.OnClickListener shareLLOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The key includes the user id, so each user has their own voice setting.
                    if(G.preferences.getBoolean("playVoice"+G.currentUser.id,true))
                        Utills.playHelpVoice(SupportActivity.this, new int[]{R.raw.d34});
                    // publicSourceDir is the path of the installed APK file, shared as a file URI
                    // with the APK MIME type. Any failure, including this lookup, shows the
                    // unknown-problem toast tagged SHARE.
                    ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(),0);
                    File filePath = new File(app.publicSourceDir);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
                    startActivity(Intent.createChooser(intent, getString(R.string.ارسال_برنامه_با)));
                } catch (Exception e) {
                    Toast.makeText(SupportActivity.this,getResources().getString(R.string.مشکل_نامعلوم)+"\nSHARE", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    public View.OnClickListener messageLLOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(G.preferences.getBoolean("playVoice"+G.currentUser.id,true))
                        Utills.playHelpVoice(SupportActivity.this, new int[]{R.raw.d33});
                    // Shares the introduction text from string resources through a chooser. A
                    // failure shows a toast tagged MESSAGE.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.متن_معرفی_به_دوستان));
                    startActivity(Intent.createChooser(sharingIntent, "معرفی به دوستان از طریق ..."));
                } catch (Exception e) {
                    Toast.makeText(SupportActivity.this,getResources().getString(R.string.مشکل_نامعلوم)+"\nMESSAGE", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    public View.OnClickListener rateLLOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(G.preferences.getBoolean("playVoice"+G.currentUser.id,true))
                    Utills.playHelpVoice(SupportActivity.this,new int[]{R.raw.d35});
                Intent i = new Intent(Intent.ACTION_VIEW);
                // A market: URI opens this package's store listing in a store app. Without one,
                // startActivity throws ActivityNotFoundException, caught below to show a dialog.
                i.setData(Uri.parse("market://details?id="+getPackageName()));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException goToMarket) {
                    Utills.ShowDialog(new Dialog(SupportActivity.this),getResources().getString(R.string.برنامه_ای_نصب_نیست));
                }
            }
        };
    }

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the shared preferences into G after a result comes back.
        G.loadPrefrences(this);
    }
}
