/*
 * Collects a buyer's details and a 15-digit serial, gathers device and network identifiers, and
 * runs a SOAP activation exchange with a remote web service. When the service confirms activation,
 * it marks the app premium. onCreate builds AdditionalData and DeviceID, then starts PreCheckWS,
 * which calls ReActive to check whether this device is already activated. Submitting a complete
 * serial starts AsyncCallWS, which calls requestActive, verifyActive and submitActive in that
 * order and reuses the ProcessID from the first reply. Results come back through static fields
 * that the background thread writes and onPostExecute reads on the UI thread.
 */
package ir.drararia.Purchase;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.MahsulatActivity;
import ir.drararia.SmartQuranStudent.Devices;
import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Utills;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The SOAP helpers never throw to their callers: success returns the service's reply text and
 * failure returns exception text, so callers must tell the two apart by the reply's content or
 * length.
 */
public class PurchaseDrarariaActivity extends Activity {
    EditText edtName, edtMobile, edtEmail, edtSerial;
    Button btnSubmit;
    TextView txtMessage;

    /**
     * These statics carry state between the click handler, the two AsyncTasks and showResult;
     * doInBackground reads them off the UI thread, so they must be set before a task is executed.
     */
    private static String Name;
    private static String Mobile;
    private static String Email;
    private static String Serial;
    /**
     * Sent as ProdCode on every call to the service, so every request names the same product.
     */
    private static int ProdID = 1004;
    private static String DeviceID;
    /**
     * Built once in onCreate and reused for the pre-check and every activation call, so it
     * reflects the device and network state at screen creation, not at submit time.
     */
    private static String AdditionalData;
    /**
     * Taken from the third comma-separated field of the RequestActive reply and passed to both
     * VerifyActive and SubmitActive, tying the three calls together.
     */
    private static String ProcessID;
    /**
     * Result holds the user-facing message and ResultCode holds whether activation succeeded; both
     * are written in doInBackground and read in onPostExecute.
     */
    private static String Result;
    private static boolean ResultCode;


    // ***** NameSpace پروژه کلاینت  ******/
    private final String NAMESPACE = "http://activation.example/";
    // ***** آدرس url وب سرویس پروژه سرور ******/
    private final String URL = "http://license.example/webservice.asmx";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchase_drararia_activity);
        // Fonts are overridden after setContentView because the content view must already be
        // inflated for the override to reach its children.
        Utills.overrideFonts(PurchaseDrarariaActivity.this, findViewById(android.R.id.content));

        edtName = (EditText) findViewById(R.id.edtName);
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        // The phone input type gives the serial field a numeric keypad while still allowing the
        // dashes that the TextWatcher inserts.
        edtMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtSerial = (EditText) findViewById(R.id.edtSerial);
        edtSerial.setInputType(InputType.TYPE_CLASS_PHONE);
        // The watcher is attached before any text is entered, so every keystroke is reformatted
        // into the dashed, underscore-padded layout.
        edtSerial.addTextChangedListener(tw);
        edtName.requestFocus();
        txtMessage = (TextView) findViewById(R.id.txtResult);

        try {
            final TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            String tmDevice, tmSerial;

            // Prefixing with the empty string makes a null ID become the text "null" instead of
            // breaking the concatenation below.
            tmDevice = "" + getUniqueID();

            tmSerial = "" + tm.getSubscriberId();

            int naRequirment = Build.VERSION.SDK_INT;


            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // These default to the text "null" so that AdditionalData keeps all its '&'-separated
            // positions even when no network is active and the block below is skipped.
            String networkSubtypeName = "null";
            String networkState = "null";
            String networkReason = "null";
            String isNaRoaming = "null";
            String networkExtraInfo = "null";

            // Only records whether the SDK level is at least FROYO, as one of two fixed labels.
            String networkApi = naRequirment >= android.os.Build.VERSION_CODES.FROYO ? "froyo" : "phones";

            // getActiveNetworkInfo returns null when no network is active, so every networkInfo
            // access stays inside this check.
            if (networkInfo != null) {
                switch (networkInfo.getState()) {
                    case CONNECTED:
                        networkState = "CONNECTED";
                        break;
                    case CONNECTING:
                        networkState = "CONNECTING";
                        break;
                    case DISCONNECTED:
                        networkState = "DISCONNECTED";
                        break;
                    case DISCONNECTING:
                        networkState = "DISCONNECTING";
                        break;
                    case SUSPENDED:
                        networkState = "SUSPENDED";
                        break;
                    case UNKNOWN:
                        networkState = "UNKNOWN";
                        break;
                    default:
                        networkState = "Unknown State";
                        break;
                }

                networkReason = networkInfo.getReason();
                networkSubtypeName = networkInfo.getSubtypeName();
                networkExtraInfo = networkInfo.getExtraInfo();
                // isRoaming is turned into literal "true" or "false" so it joins the '&' string
                // like the other text fields.
                isNaRoaming = networkInfo.isRoaming() == true ? "true" : "false";

            }

            // The fields are joined in a fixed order with '&' as separator. Any null getter
            // result, such as a missing line number or SIM serial, appears as the text "null"
            // through string concatenation, so the position count never changes.
            AdditionalData = tmDevice + "&" + tmSerial + "&" + isNaRoaming + "&" + networkExtraInfo + "&" + networkState + "&" + networkSubtypeName + "&" + networkReason + "&" + networkApi +
                    "&" + Build.VERSION.CODENAME + "&" + Build.VERSION.INCREMENTAL +
                    "&" + Build.VERSION.SDK + "&" + Build.VERSION.RELEASE + "&" + Build.PRODUCT + "&" + Build.MODEL + "&" + System.getProperty("os.version") + "&"
                    + Devices.getDeviceName()
                    + "&" + tm.getNetworkOperatorName() + "&" + tm.getSimSerialNumber() + "&" + tm.getLine1Number() + "&" + tm.getSubscriberId() + "&" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            final TelephonyManager tm2 = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Must be set before PreCheckWS starts, because its doInBackground reads DeviceID.
            DeviceID = getUniqueID();

            // The pre-check runs on a background thread because the SOAP call blocks on the
            // network; its result is applied in onPostExecute.
            new PreCheckWS().execute();


        } catch (Exception exception) {
            // Any failure while collecting identifiers or starting the pre-check is shown to the
            // user as the exception message, and the rest of onCreate still wires up the buttons.
            txtMessage.setText(exception.getMessage());

        }

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // Captures the form into the static fields first, because AsyncCallWS reads them on its
        // own thread rather than from the views.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Name = edtName.getText().toString();
                    Mobile = edtMobile.getText().toString();
                    Email = edtEmail.getText().toString();
                    // The watcher pads with underscores and inserts dashes, so stripping both
                    // leaves only the digits the user typed; for "12345-67___-_____" this gives
                    // "1234567".
                    Serial = edtSerial.getText().toString().replaceAll("_", "").replaceAll("-", "");
                    // Exactly 15 digits means all three 5-digit groups are filled; a partial or
                    // empty serial never reaches the network and gets one of the two messages
                    // below instead.
                    if (Serial.length() == 15) {
                        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        DeviceID = getUniqueID();

                        new AsyncCallWS().execute();
                    } else {
                        if (Serial.length() == 0) {
                            txtMessage.setText("شماره سریال وارد نشده است");

                        } else {
                            txtMessage.setText("شماره سریال کامل وارد نشده است");
                        }

                    }

                } catch (Exception e) {

                }

            }
        });

        // Cancel only closes the screen; it does not stop an AsyncTask that is already running.
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 finish();
            }
        });
    }

    /**
     * Acts only when the premium flag is already set, so callers set G.mIsPremium before calling;
     * it pushes the flag to MahsulatActivity and then closes this screen.
     */
    public void updateUi(){
        if (G.mIsPremium == true) {
            MahsulatActivity.updateUI(G.mIsPremium);
            finish();
        }
    }

    // Formats the serial as XXXXX-XXXXX-XXXXX, padding missing digits with underscores
    TextWatcher tw = new TextWatcher() {
        // current remembers the text this watcher last wrote, which lets it recognise its own
        // setText call and skip it.
        private String current = "";
        // A template of 15 underscores used as padding; a serial with n digits takes the template
        // from position n onward to reach 15 characters.
        private String ddmmyyyy = "_______________";
        private String empty = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // edtSerial.setText below fires this callback again; once current matches, the
            // comparison stops the recursion.
            if (!s.toString().equals(current)) {
                // Keeps only digits and dots, so existing dashes and underscores drop out and the
                // digits can be regrouped.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");
                int cl = clean.length();

                // The cursor goes after the last digit, plus one for each dash before it. For 7
                // digits the loop runs once at i=5, so sel=8, after "12345-67". For 15 digits it
                // runs at i=5 and i=10, so sel=17. The i<12 bound stops a third increment.
                int sel = cl;
                for (int i = 5; i <= cl && i < 12; i += 5) {
                    sel++;
                }
                // Step the cursor back when only a separator was deleted
                if (clean.equals(cleanC)) sel--;

                // Padding to 15 lets the three fixed substrings below work for any length up to
                // 15; more than 15 digits are cut to the first 15 by those substrings.
                if (clean.length() < 15) {
                    clean = clean + ddmmyyyy.substring(clean.length());
                }
                // The groups are characters 0–4, 5–9 and 10–14, printed as XXXXX-XXXXX-XXXXX, 17
                // characters in all.
                String day = clean.substring(0, 5);

                String mon = clean.substring(5, 10);
                String year = clean.substring(10, 15);

                // Keeps the cursor at zero or above after the separator-only step back.
                sel = sel < 0 ? 0 : sel;

                // With no digits the field is left empty rather than showing a template of only
                // dashes and underscores.
                current = cl == 0 ? empty : String.format("%s-%s-%s", day, mon, year);

                edtSerial.setText(current);

                // Clamps the cursor to the text length so setSelection does not go out of range.
                // With 16 digits sel would be 18 and is clamped to 17.
                sel = sel >= current.length() ? current.length() : sel;
                edtSerial.setSelection(sel);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Sends ProdCode, DeviceID and AdditionalData to the ReActive operation and returns the reply
     * as text. A transport or parse failure returns the exception text instead, so the caller
     * compares the whole string against the expected reply.
     */
    public String ReActive(int ProdCode, String DeviceID, String AdditionalData) {
        try {
            String METHOD_NAME = "ReActive";
            String SOAP_ACTION = "http://activation.example/ReActive";
            // SOAP_ACTION is the namespace followed by the method name, matching the operation
            // this object names.
            SoapObject chkRequest = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo chkReq;
            PropertyInfo chkReqCode;
            PropertyInfo chkReqMobile;

            chkReq = new PropertyInfo();
            chkReqCode = new PropertyInfo();
            chkReqMobile = new PropertyInfo();


            chkReq.setName("ProdCode");
            chkReq.setValue(ProdCode);
            chkReq.setType(int.class);
            chkRequest.addProperty(chkReq);

            chkReqCode.setName("DeviceID");
            chkReqCode.setValue(DeviceID);
            chkReqCode.setType(String.class);
            chkRequest.addProperty(chkReqCode);

            chkReqMobile.setName("AdditionalData");
            chkReqMobile.setValue(AdditionalData);
            chkReqMobile.setType(String.class);
            chkRequest.addProperty(chkReqMobile);



            // ***** ثبت  درخواست سرویس ******/

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet=true makes ksoap2 serialise the request in the form that ASP.NET .asmx
            // services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(chkRequest);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            // ***** بازگشت پاسخ درخواست ******/
            try {
                // This is a blocking network call, so the method must run off the UI thread; every
                // caller runs it inside doInBackground.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                return resultsRequestSOAP.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }

        } catch (Exception exception) {
            // This outer catch covers failures while building the request; it is logged and
            // returned as text, like the inner catch.
            Log.d("tag-notconnect", "" + exception.toString());
            return exception.toString();

        }
    }


    /**
     * First step of activation: sends the serial with the product, device and buyer data.
     * AsyncCallWS expects a comma-separated reply whose third field is the ProcessID used by the
     * next two calls.
     */
    public String requestActive(int ProdCode, String Serial, String DeviceID, String AdditionalData) {
        try {
            String METHOD_NAME = "RequestActive";
            String SOAP_ACTION = "http://activation.example/RequestActive";
            SoapObject chkRequest = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo chkReq;
            PropertyInfo chkReqCode;
            PropertyInfo chkReqMobile;
            PropertyInfo chkReqcompanyName;

            chkReq = new PropertyInfo();
            chkReqCode = new PropertyInfo();
            chkReqMobile = new PropertyInfo();
            chkReqcompanyName = new PropertyInfo();


            chkReq.setName("ProdCode");
            chkReq.setValue(ProdCode);
            chkReq.setType(int.class);
            chkRequest.addProperty(chkReq);

            chkReqCode.setName("Serial");
            chkReqCode.setValue(Serial);
            chkReqCode.setType(String.class);
            chkRequest.addProperty(chkReqCode);

            chkReqMobile.setName("DeviceID");
            chkReqMobile.setValue(DeviceID);
            chkReqMobile.setType(String.class);
            chkRequest.addProperty(chkReqMobile);

            chkReqcompanyName.setName("AdditionalData");
            chkReqcompanyName.setValue(AdditionalData);
            chkReqcompanyName.setType(String.class);
            chkRequest.addProperty(chkReqcompanyName);


            // ***** ثبت  درخواست سرویس ******/

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(chkRequest);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            // ***** بازگشت پاسخ درخواست ******/
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                return resultsRequestSOAP.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }

        } catch (Exception exception) {
            Log.d("tag-notconnect", "" + exception.toString());
            return exception.toString();

        }
    }

    /**
     * Second step of activation, called only after requestActive's second field is 10 or 11. It
     * repeats the request data and adds the ProcessID; failures return exception text through
     * toString.
     */
    public String verifyActive(int ProdCode, String Serial, String DeviceID, String AdditionalData, String ProcessID) {
        try {
            String METHOD_NAME = "VerifyActive";
            String SOAP_ACTION = "http://activation.example/VerifyActive";
            SoapObject chkRequest = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo chkReq6;
            PropertyInfo chkReq;
            PropertyInfo chkReqCode;
            PropertyInfo chkReqMobile;
            PropertyInfo chkReqcompanyName;

            chkReq6 = new PropertyInfo();
            chkReq = new PropertyInfo();
            chkReqCode = new PropertyInfo();
            chkReqMobile = new PropertyInfo();
            chkReqcompanyName = new PropertyInfo();

            // ProcessID is added first, so it is the first child element of the request, ahead of
            // ProdCode.
            chkReq6.setName("ProcessID");
            chkReq6.setValue(ProcessID);
            chkReq6.setType(String.class);
            chkRequest.addProperty(chkReq6);

            chkReq.setName("ProdCode");
            chkReq.setValue(ProdCode);
            chkReq.setType(int.class);
            chkRequest.addProperty(chkReq);

            chkReqCode.setName("Serial");
            chkReqCode.setValue(Serial);
            chkReqCode.setType(String.class);
            chkRequest.addProperty(chkReqCode);

            chkReqMobile.setName("DeviceID");
            chkReqMobile.setValue(DeviceID);
            chkReqMobile.setType(String.class);
            chkRequest.addProperty(chkReqMobile);


            chkReqcompanyName.setName("AdditionalData");
            chkReqcompanyName.setValue(AdditionalData);
            chkReqcompanyName.setType(String.class);
            chkRequest.addProperty(chkReqcompanyName);


            // ***** ثبت  درخواست سرویس ******/

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(chkRequest);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            // ***** بازگشت پاسخ درخواست ******/
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                return resultsRequestSOAP.toString();
            } catch (Exception e) {
                Log.d("mytag", e.toString());
                e.printStackTrace();
                return e.toString();
            }

        } catch (Exception exception) {
            Log.d("tag-notconnect", "" + exception.toString());
            return exception.toString();

        }
    }

    /**
     * Final step of activation, with the same parameters and element order as verifyActive but
     * calling SubmitActive. AsyncCallWS always passes its reply to showResult.
     */
    public String submitActive(int ProdCode, String Serial, String DeviceID, String AdditionalData, String ProcessID) {
        try {
            String METHOD_NAME = "SubmitActive";
            String SOAP_ACTION = "http://activation.example/SubmitActive";
            SoapObject chkRequest = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo chkReq6;
            PropertyInfo chkReq;
            PropertyInfo chkReqCode;
            PropertyInfo chkReqMobile;
            PropertyInfo chkReqcompanyName;

            chkReq6 = new PropertyInfo();
            chkReq = new PropertyInfo();
            chkReqCode = new PropertyInfo();
            chkReqMobile = new PropertyInfo();
            chkReqcompanyName = new PropertyInfo();

            chkReq6.setName("ProcessID");
            chkReq6.setValue(ProcessID);
            chkReq6.setType(String.class);
            chkRequest.addProperty(chkReq6);

            chkReq.setName("ProdCode");
            chkReq.setValue(ProdCode);
            chkReq.setType(int.class);
            chkRequest.addProperty(chkReq);

            chkReqCode.setName("Serial");
            chkReqCode.setValue(Serial);
            chkReqCode.setType(String.class);
            chkRequest.addProperty(chkReqCode);

            chkReqMobile.setName("DeviceID");
            chkReqMobile.setValue(DeviceID);
            chkReqMobile.setType(String.class);
            chkRequest.addProperty(chkReqMobile);


            chkReqcompanyName.setName("AdditionalData");
            chkReqcompanyName.setValue(AdditionalData);
            chkReqcompanyName.setType(String.class);
            chkRequest.addProperty(chkReqcompanyName);


            // ***** ثبت  درخواست سرویس ******/

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(chkRequest);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            // ***** بازگشت پاسخ درخواست ******/
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                return resultsRequestSOAP.toString();
            } catch (Exception e) {
                Log.d("mytag", e.toString());
                e.printStackTrace();
                return e.toString();
            }

        } catch (Exception exception) {
            Log.d("tag-notconnect", "" + exception.toString());
            return exception.toString();

        }
    }


    /**
     * Parses a "first,second" reply into the user message (Result) and the success flag
     * (ResultCode). Any parse failure, such as a non-numeric field or a missing comma, is
     * swallowed, and both fields keep their previous values.
     */
    private void showResult(String ReturnedCode) {
        try {
            String result = "";
            boolean rsltCode = false;
            // Both fields are parsed as integers. "92,10,abc" gives ret0=92 and ret1=10; any
            // fields after the second are ignored.
            int ret0 = Integer.parseInt(ReturnedCode.split(",")[0]);
            int ret1 = Integer.parseInt(ReturnedCode.split(",")[1]);
            // The message depends only on the second field. An unlisted value falls to default,
            // which shows the generic string followed by the number.
            switch (ret1) {
                case 10:
                    result += getString(R.string.Saba_active_code10);
                    break;

                case 11:
                    result += getString(R.string.Saba_active_code11);
                    break;

                case 20:
                    result += getString(R.string.Saba_active_code20);
                    break;
                case 60:
                    result += getString(R.string.Saba_active_code60);
                    break;
                case 61:
                    result += getString(R.string.Saba_active_code61);
                    break;
                case 62:
                    result += getString(R.string.Saba_active_code62);
                    break;
                case 63:
                    result += getString(R.string.Saba_active_code63);
                    break;
                case 64:
                    result += getString(R.string.Saba_active_code64);
                    break;
                case 65:
                    result += getString(R.string.Saba_active_code65);
                    break;
                case 66:
                    result += getString(R.string.Saba_active_code66);
                    break;
                case 67:
                    result += getString(R.string.Saba_active_code67);
                    break;

                case 70:
                    result += getString(R.string.Saba_active_code70);
                    break;
                case 73:
                    result += getString(R.string.Saba_active_code73);
                    break;
                case 80:
                    result += getString(R.string.Saba_active_code80);
                    break;
                case 83:
                    result += getString(R.string.Saba_active_code83);
                    break;

                default:
                    // Uses plain assignment where the other cases append; since result starts
                    // empty, both give the same text.
                    result = getString(R.string.Saba_active_code100) + ret1;
                    break;
            }
            Result = result;
            // Success needs both fields to match: "92,10" or "92,11" sets ResultCode true, while
            // "90,10" or "92,20" set it false.
            if ((ret1 == 10 || ret1 == 11) && ret0 == 92) {
                rsltCode = true;
            } else {
                rsltCode = false;
            }
           ResultCode = rsltCode;
        } catch (Exception e) {
        }
    }


    /**
     * Returns the telephony device ID and falls back to ANDROID_ID when that ID is null or empty,
     * so the result is never the empty device ID.
     */
    public String getUniqueID() {
        final TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String imei = null;
        // getDeviceId is called again in each branch instead of being stored, so each branch reads
        // the value afresh.
        if (tm.getDeviceId() != null) {
            if (tm.getDeviceId().equals("")) {
                imei = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            } else {
                imei = tm.getDeviceId();
            }
        } else {
            imei = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        }

        return imei;
    }

    /**
     * Runs the three-step activation off the UI thread and stops at the first reply whose second
     * field is not 10 or 11. showResult records the outcome, which onPostExecute displays.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... arg0) {
            // Buyer fields go before AdditionalData, joined with the same '&' separator, so the
            // device fields keep their relative order after the prefix.
            String dt = Name + "&" + Mobile + "&" + Email + "&" + AdditionalData;
            String ReturnedCode = requestActive(ProdID, Serial, DeviceID, dt);
            // Replies longer than 50 characters are treated as exception text, not a service code,
            // and mapped to a fixed reply whose second field is 20, so the user sees that message.
            if (ReturnedCode.length() > 50) {
                showResult("90,20,");
                return null;
            }
            Log.d("Myerror", ReturnedCode);
            // Continues only when the second field is 10 or 11; otherwise the reply is shown as is
            // and verify and submit are never called.
            if (!ReturnedCode.split(",")[1].equals("10") && !ReturnedCode.split(",")[1].equals("11")) {
                showResult(ReturnedCode);
                return null;
            }
            // The third field becomes ProcessID. A reply "92,10,777" gives ProcessID "777" for
            // both later calls.
            ProcessID = ReturnedCode.split(",")[2];
            // Uses the same dt string as the first call, so all three requests carry identical
            // buyer and device data.
            String ReturnedCode2 = verifyActive(ProdID, Serial, DeviceID, dt, ProcessID);
            if (!ReturnedCode2.split(",")[1].equals("10") && !ReturnedCode2.split(",")[1].equals("11")) {
                showResult(ReturnedCode2);
                return null;
            }
            // Submit runs only after both earlier replies passed the 10/11 check; its reply alone
            // decides the final message and success flag.
            String ReturnedCode3 = submitActive(ProdID, Serial, DeviceID, dt, ProcessID);
            showResult(ReturnedCode3);
            return null;
        }


        @Override
        protected void onPreExecute() {
            // Shows the waiting message on the UI thread before the background work starts.
            txtMessage.setText(R.string.صبر_کنید);
        }


        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, so it sees the Result and ResultCode
            // that showResult wrote.
            txtMessage.setText(Result);
            if (ResultCode == true) {
                G.mIsPremium = true;
                updateUi();
            }

        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Checks on screen creation whether this device is already activated. It runs before any form
     * data is entered and calls only ReActive.
     */
    private class PreCheckWS extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... arg0) {
            String dt = Name + "&" + Mobile + "&" + Email + "&" + AdditionalData;
            // Name, Mobile and Email have not been set by the form yet at this point, so their
            // current values go into dt as they stand.
            String ReturnedCode = ReActive(ProdID, DeviceID, dt);

            // Only the exact reply "93,10" counts as already activated; any other text, including
            // exception text, leaves ResultCode false.
            ResultCode = ReturnedCode.equals("93,10");
            return null;
        }


        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onPostExecute(Void result) {

            // This task does not call showResult, so Result is whatever an earlier showResult
            // left; the premium path below depends only on ResultCode.
            txtMessage.setText(Result);

            if (ResultCode == true) {
                G.mIsPremium = true;
                updateUi();
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
