/*
 * Shows the current user's name, their gem and star counts from Utills.calculateStarsOfUser, and
 * the picture of the reciter chosen in G.userVoiceID, in a dialog-styled window. Everything is
 * read from G once in onCreate. Nothing on the screen updates while it stays open.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Reciter;
import ir.drararia.SmartQuranStudent.Utills;

public class UserInfoActivity extends Activity {

    TextView txtUsername;
    TextView txtStarHefz;
    TextView txtStarRookhani;
    ImageView imgStd;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_info);

        // A transparent window background lets only the dialog layout's own shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtUsername = (TextView)findViewById(R.id.txtUsername);
        txtStarHefz = (TextView)findViewById(R.id.txtStarHefz);
        txtStarRookhani = (TextView)findViewById(R.id.txtStarRookhani);
        imgStd = (ImageView)findViewById(R.id.imgStd);

        txtUsername.setText(G.currentUser.name);
        txtUsername.setTypeface(G.ANegaar, Typeface.BOLD);

        // The name is drawn 8 px larger than the two count lines, which use the user_info_font
        // dimension as it is.
        txtUsername.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.user_info_font)+8);

        // stars[1] feeds the gem (hefz) line and stars[0] the reading line. A count of zero shows
        // the not-started string instead of a number; for example stars[0] = 12 shows 12 passed
        // through ReplaceAdad, then the unit string.
        int[] stars = Utills.calculateStarsOfUser(G.currentUser);
        txtStarHefz.setText(getResources().getString(R.string.الماس_حفظ) +
                (stars[1] == 0 ? getResources().getString(R.string.شروع_نکرده_ای) : Utills.ReplaceAdad(String.valueOf(stars[1])) + " " + getResources().getString(R.string.عدد)));
        txtStarHefz.setTypeface(G.ANegaar,Typeface.NORMAL);
        txtStarHefz.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.user_info_font));
        txtStarRookhani.setText(getResources().getString(R.string.ستاره_روانخوانی) +
                (stars[0] == 0 ? getResources().getString(R.string.شروع_نکرده_ای) : Utills.ReplaceAdad(String.valueOf(stars[0])) + " " + getResources().getString(R.string.عدد)));
        txtStarRookhani.setTypeface(G.ANegaar,Typeface.NORMAL);
        txtStarRookhani.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.user_info_font));

        ((TextView)findViewById(R.id.txtTitle)).setTypeface(G.ANegaar);

        // Loads the image of the reciter selected in G.userVoiceID.
        imgStd.setImageBitmap(Reciter.Load(G.userVoiceID).bitmapImage);
    }
}
