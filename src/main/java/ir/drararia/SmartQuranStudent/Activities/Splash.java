/*
 * Holds start-up until the app's runtime permissions are settled, then records device and network
 * details into the shared fields of G and opens HallwayActivity. onCreate checks all four
 * permissions. If any is missing, it requests them together and start-up resumes in
 * onRequestPermissionsResult. If all are already granted, it goes on at once. In both paths
 * loadDeviceInfo runs before loading, so G.DeviceID, G.IMSI and G.AdditionalData are set before
 * the next screen is started and this one finishes.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import ir.drararia.SmartQuranStudent.Devices;
import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Utills;

public class Splash extends Activity {

    /**
     * Request code passed to requestPermissions; the result callback does not compare it.
     */
    int PERMISSION_ALL = 1;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] and [1] as storage and phone
     * state. Reordering this array changes which two permissions start-up requires.
     */
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE ,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Runs once the user answers the request made in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first two results, storage and phone state, decide; a refused camera or
        // microphone still lets start-up go on. Either of the two refused, or an interrupted request
        // with no results, shows the access dialog and start-up stops here.
        if (grantResults.length > 1 && !(grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
            loadDeviceInfo();
            loading();
        } else {
            Utills.ShowDialog3(this, getString(R.string.تایید_دسترسی), true);
        }
    }

    /**
     * finish() takes the splash off the back stack, so back from HallwayActivity does not return
     * here.
     */
    public void loading() {
        Intent i = new Intent(Splash.this, HallwayActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Stops at the first permission not granted. A null context, a null array or an empty list all
     * yield true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Any exception ends collection early. Fields assigned before it keep their new values and the
     * rest keep their old ones.
     */
    public void loadDeviceInfo() {
        try {
            TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            G.DeviceID = getUniqueID();
            // Without phone-state permission, only DeviceID is updated, and IMSI and
            // AdditionalData are left as they were.
            if (ActivityCompat.checkSelfPermission(Splash.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            G.IMSI = manager.getSubscriberId();
            String isConnected;
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when there is no active network; every later use checks this and writes the
            // literal "null" instead.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // Turns the state into its name. The default branch covers any state not listed.
                switch (activeNetwork.getState()) {
                    case CONNECTED:
                        isConnected = "CONNECTED";
                        break;
                    case CONNECTING:
                        isConnected = "CONNECTING";
                        break;
                    case DISCONNECTED:
                        isConnected = "DISCONNECTED";
                        break;
                    case DISCONNECTING:
                        isConnected = "DISCONNECTING";
                        break;
                    case SUSPENDED:
                        isConnected = "SUSPENDED";
                        break;
                    case UNKNOWN:
                        isConnected = "UNKNOWN";
                        break;
                    default:
                        isConnected = "Unknown State";
                        break;
                }
            } else
                isConnected = "null";
            if (ActivityCompat.checkSelfPermission(Splash.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return;
            // Joins 21 values with "&" in a fixed order, so a reader of this string finds each
            // value by its position. Null values concatenate as "null". With no network, for
            // example, positions 3 to 7 (roaming, extra info, state, subtype, reason) all read
            // "null".
            G.AdditionalData = G.DeviceID + "&"
                    + G.IMSI + "&"
                    + ((activeNetwork == null) ? "null" : (activeNetwork.isRoaming() ? "true" : "false")) + "&"
                    + ((activeNetwork == null) ? "null" : activeNetwork.getExtraInfo()) + "&"
                    + isConnected + "&"
                    + ((activeNetwork == null) ? "null" : activeNetwork.getSubtypeName()) + "&"
                    + ((activeNetwork == null) ? "null" : activeNetwork.getReason()) + "&"
                    + (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? "phones" : "froyo") + "&"
                    + Build.VERSION.CODENAME + "&"
                    + Build.VERSION.INCREMENTAL + "&"
                    + Build.VERSION.SDK + "&"
                    + Build.VERSION.RELEASE + "&"
                    + Build.PRODUCT + "&"
                    + android.os.Build.MODEL + "&"
                    + System.getProperty("os.version") + "&"
                    + Devices.getDeviceName() + "&"
                    + manager.getNetworkOperatorName() + "&"
                    + manager.getSimSerialNumber() + "&"
                    + manager.getLine1Number() + "&"
                    + manager.getSubscriberId() + "&"
                    + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Prefers the telephony device ID and falls back to Settings.Secure.ANDROID_ID when it is null
     * or empty.
     */
    public String getUniqueID() {
        TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
        return (tManager.getDeviceId() != null && !tManager.getDeviceId().equals("")) ?
                tManager.getDeviceId() : Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Left empty so the back key does nothing while the splash is shown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is asynchronous; its answer continues in onRequestPermissionsResult, not
        // here.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            loadDeviceInfo();
            loading();
        }
    }
}
