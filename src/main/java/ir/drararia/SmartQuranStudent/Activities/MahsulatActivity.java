/*
 * Shows a list of six related apps above five purchase buttons, one per purchase route, and
 * records whether the premium unlock is active. onCreate builds the product list and adds a header
 * that cannot be selected. It then wires each button to start its own purchase activity and sets
 * button visibility from installed packages, per-store flags and the stored "CHILDREN_SMART"
 * preference. The buttons are static so that the static updateUI can hide them. updateUI writes
 * the same preference that onCreate reads, so a later onCreate also starts with the buttons
 * hidden. updateUI relies on onCreate having assigned the buttons first.
 */
package ir.drararia.SmartQuranStudent.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.drararia.Purchase.PurchaseBazaarActivity;
import ir.drararia.Purchase.PurchaseIranAppsActivity;
import ir.drararia.Purchase.PurchaseMyketActivity;
import ir.drararia.Purchase.PurchasePlayActivity;
import ir.drararia.Purchase.PurchaseDrarariaActivity;
import ir.drararia.SmartQuranStudent.Adaptors.MahsulatAdaptor;
import ir.drararia.SmartQuranStudent.G;
import ir.drararia.SmartQuranStudent.Mahsulat;
import ir.drararia.SmartQuranStudent.R;
import ir.drararia.SmartQuranStudent.Utills;

import java.util.ArrayList;

public class MahsulatActivity extends Activity {

    /**
     * Filled once in onCreate and handed to the adapter, so the list shows entries in the order
     * they are added.
     */
    ArrayList<Mahsulat> mahsulatList;
    MahsulatAdaptor mahsulatAdapter;
    public ProgressDialog dialog;

    /**
     * Static so that updateUI, which has no activity instance, can change their visibility; they
     * hold the views assigned by the most recent onCreate.
     */
    static Button btnPurchaseBazaar, btnPurchaseMyket, btnPurchaseIranApps, btnPurchasePlay, btnPurchaseDrararia;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any help audio started in onCreate, so it does not keep playing after this screen
        // leaves the foreground.
        Utills.stopAllHelpVoices();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mahsulat_activity);


        // The key ends with the current user's id, so each user keeps a separate voice setting; if
        // the key has never been written, playback defaults to on.
        if (G.preferences.getBoolean("playVoice" + G.currentUser.id, true)) {

            Utills.playHelpVoice(this, new int[]{R.raw.d46, R.raw.d28});
        }


        // Applies the app's font overrides to the whole content view before the list header and
        // buttons get their own typeface below.
        Utills.overrideFonts(this, findViewById(android.R.id.content));

        mahsulatList = new ArrayList<>();

        // Each entry takes four hard-coded strings in this order: a logo name, a package id, a
        // title and a description whose lines are joined with newline characters.
        mahsulatList.add(new Mahsulat("logo_smartquran", "ir.drararia.SmartQuran2", "قلم هوشمند قرآن(همراه)", "339 دوره قرائت ترتیل با صدای قاریان مطرح جهان (پرهیزکار، منشاوی، عبدالباسط، منصوری، حصری، مشاری العفاسی، شاطری، قحطانی، سدیس، دکتر احمد نعینع و ...)\n" +
                "- 3 دوره تلاوت تحقیق کامل قرآن با صدای استاد عبدالباسط، منشاوی و حصری\n" +
                "- یک دوره کامل تلاوت آموزشی قرآن با صدای استاد حصری\n" +
                "- ترجمه گویای فارسی آیت الله مکارم و ترجمه گویا به زبان انگلیسی\n" +
                "- امکان پخش پیوسته صوت قرآن و ترجمه به صورت آیه به آیه؛ فقط صوت قرآن یا فقط ترجمه \n" +
                "- نمایش قرآن به صورت صفحه ای منطبق با قرآن های متداول\n" +
                "- نمایش همزمان ترجمه آیه (فارسی - انگلیسی)\n" +
                "- امکان دانلود صوت به صورت پس زمینه یا سوره ای\n" +
                "- امکان نمایش متن قرآن با رسم الخط های مختلف قرآنی\n" +
                "- امکان نمایش متن قرآن با قلم فارسی یکان\n" +
                "-  طراحی زیبا و کاربرپسند\n"));

        mahsulatList.add(new Mahsulat("logo_mafatih", "ir.drararia.SmartMafatih", "قلم هوشمند منتخب مفاتیح (همراه)", "صوت منتخب 135 دعا و زیارت از کتاب شریف مفاتیح الجنان\n" +
                " دسترسی به 220 فایل صوتی از 30مداح\n" +
                "- ادعیه ایام هفته، مناجات، زیارت و صلوات اهل بیت علیهم السلام \n" +
                "- ادعیه ماه‌های رمضان، رجب، شعبان و ذی‌الحجه\n" +
                "- بخش ویژه امام زمان (عجل الله تعالی فرجه الشریف)\n" +
                "- امکان پخش پیوسته صوت دعا و ترجمه فراز مشخص شده؛ فقط صوت قرآن یا فقط ترجمه\n" +
                "-نمایش همزمان ترجمه فارسی عبارت\n" +
                "- امکان دانلود مجزای مداح دلخواه و یا دانلود صوت به صورت پس زمینه\n" +
                "- امکان نمایش متن ادعیه با رسم الخط های مختلف\n" +
                "- امکان نمایش متن ادعیه با قلم‌های فارسی ساده و یکان\n" +
                "- طراحی زیبا و کاربرپسند\n"));

        mahsulatList.add(new Mahsulat("logo_salatkid", "ir.drararia.SalatKid", "بیا نماز بخونیم", "«بیا نماز بخونیم» برنامه ایست برای آموزش و تشویق كودكان به نماز خواندن! \n" +
                "در این برنامه امكان انتخاب هر یك از پنج وقت نماز وجود دارد كه با توجه به نماز انتخاب شده متن و ترجمه تك تك مراحل نماز به كودكان نمایش داده می‌شود، همچنین به همراه نمایش متن به صورت همزمان صوت هر مرحله پخش شده و حالت آن نیز به كودك نمایش داده میشود. در واقع شخصیتهای این برنامه یك نماز كامل را از شروع تا پایان به كودك به صورت عملی آموزش می دهند. در هر مرحله می‌توانید با استفاده از دكمه های موجود در پایین صفحه ركعت و نماز و همچنین مرحله ای از نماز كه در حال انجام هست را نیز مشاهده نمود."));

        mahsulatList.add(new Mahsulat("logo_correct", "ir.drararia.correctOnline", "قَلت نخوانیم!", "آیا مطمئن هستید توی نماز کلمه ها را با حروف اشتباه تلفظ نمی کنید و به اصطلاح غلط را با قلت جابجا نمیگید؟\n" +
                "دریافت و گوش كردن به این برنامه حتی برای شما كه مطمئن هستید قرائت نمازتان صحیح است توصیه میكنیم (حداقل قسمت نكات و ظرایف را با دقت گوش كنید) چون حتی یك درصد هم ممكن است انسان چیزی را كه یك عمر فكر میكرده درست انجام میداده اشتباه باشد و شاید وقتی متوجه آن شویم كه جبران آن سخت یا غیرممكن باشد. جلو ضرر را از هرجایی كه بگیرید منفعت است."));

        mahsulatList.add(new Mahsulat("logo_amajoz", "ir.drararia.AmmaJoz", "قلم هوشمند جز سی (کلمه ای)", "در این برنامه كه به نوعی خودآموز روخوانی و روانخوانی جز سی قرآن كریم هم هست با لمس كردن هر كلمه در متن، قرآن با قرائت صحیح پخش میگردد. از این ویژگی میتوانید برای تصحیح قرائت خود استفاده نمایید و خودتان قرآن را تلاوت كنید و هركجا با مشكل مواجه شدید بر روی آن كلمه ضربه بزنید و دیگر نیازی نیست از ابتدا تا انتهای آیه را برای رسیدن به كلمه مورد نظر صبر كنید. این برنامه به صورت هوشمند كلماتی كه الزاما به صورت وصل به كلمات قبلی یا بعدی باید خوانده شوند (ادغام، همزه وصل و ...) و همچنین كلمات بسیار ساده یا كوتاه مانند «و» ، «لا» و ... را به صورت یك عبارت پیوسته قرائت میكند. "));

        mahsulatList.add(new Mahsulat("logo_quran30", "ir.drararia.Quran30", "آشنایی با قرآن (جز سی)", "تا چه اندازه با قرآن و سوره‌های قرآن آشنا هستید؟ آیا مشتاق به دانستن هستید اما در طول روز فرصت مطالعه ندارید؟\n" +
                "ما برای شما مجموعه صوتی آشنایی با سوره‌های قرآن را آماده كرده‌ایم. در این برنامه شما با اختصاص زمان كوتاهی (حدود 10 تا 15 دقیقه برای هر سوره) می‌توانید با محتوای كلی هریك از سوره های جز سی قرآن آشنا شوید."));

        ListView listView = (ListView) findViewById(R.id.listViewMahsulat);
        // Inflated with the list as parent but not attached, so the header gets the ListView's
        // layout params; addHeaderView attaches it on the next line.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.mahsulat_header, listView, false);
        ((TextView) header.findViewById(R.id.txtUser)).setTypeface(G.fontDefault);
        // The false argument makes the header not selectable, but it still takes list position 0,
        // so adapter item n appears at list position n + 1.
        listView.addHeaderView(header, null, false);
        mahsulatAdapter = new MahsulatAdaptor(this, R.id.listViewMahsulat, mahsulatList);
        listView.setAdapter(mahsulatAdapter);

        btnPurchaseBazaar = (Button) findViewById(R.id.btnPurchaseBazaar);
        btnPurchaseMyket = (Button) findViewById(R.id.btnPurchaseMyket);
        btnPurchaseIranApps = (Button) findViewById(R.id.btnPurchaseIranApps);
        btnPurchasePlay = (Button) findViewById(R.id.btnPurchasePlay);
        btnPurchaseDrararia = (Button) findViewById(R.id.btnPurchaseDrararia);


        btnPurchaseBazaar.setTypeface(G.fontDefault);
        btnPurchaseMyket.setTypeface(G.fontDefault);
        btnPurchaseIranApps.setTypeface(G.fontDefault);
        btnPurchasePlay.setTypeface(G.fontDefault);
        btnPurchaseDrararia.setTypeface(G.fontDefault);

        // Each of the five listeners only starts its matching purchase activity with an intent
        // that carries no extras.
        btnPurchaseBazaar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent purchaseIntent = new Intent(MahsulatActivity.this, PurchaseBazaarActivity.class);
                startActivity(purchaseIntent);
            }
        });
        btnPurchaseMyket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent purchaseIntent = new Intent(MahsulatActivity.this, PurchaseMyketActivity.class);
                startActivity(purchaseIntent);
            }
        });

        btnPurchaseIranApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent purchaseIntent = new Intent(MahsulatActivity.this, PurchaseIranAppsActivity.class);
                startActivity(purchaseIntent);
            }
        });
        btnPurchasePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent purchaseIntent = new Intent(MahsulatActivity.this, PurchasePlayActivity.class);
                startActivity(purchaseIntent);
            }
        });
        btnPurchaseDrararia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent purchaseIntent = new Intent(MahsulatActivity.this, PurchaseDrarariaActivity.class);
                startActivity(purchaseIntent);
            }
        });

        // Every button starts hidden and is shown only when its own condition holds. For example,
        // with Bazaar installed and its flag set but Myket absent, only the Bazaar button appears,
        // plus the Drararia button if its flag is set.
        btnPurchaseBazaar.setVisibility(View.GONE);
        btnPurchaseMyket.setVisibility(View.GONE);
        btnPurchaseIranApps.setVisibility(View.GONE);
        btnPurchasePlay.setVisibility(View.GONE);
        btnPurchaseDrararia.setVisibility(View.GONE);
        if (Utills.isPackageInstalled("com.farsitel.bazaar", G.context) && G.ALLOW_ACTIVE_BAZAAR)
            btnPurchaseBazaar.setVisibility(View.VISIBLE);
        if (Utills.isPackageInstalled("ir.mservices.market", G.context) && G.ALLOW_ACTIVE_MYKET)
            btnPurchaseMyket.setVisibility(View.VISIBLE);
        if (Utills.isPackageInstalled("ir.tgbs.android.iranapp", G.context) && G.ALLOW_ACTIVE_IRANAPPS)
            btnPurchaseIranApps.setVisibility(View.VISIBLE);
        // The Play button is gated on the Google Play services package being installed, not on a
        // store app.
        if (Utills.isPackageInstalled("com.google.android.gms", G.context) && G.ALLOW_ACTIVE_PLAY)
            btnPurchasePlay.setVisibility(View.VISIBLE);

        // The Drararia button needs only its flag, with no installed-package check.
        if (G.ALLOW_ACTIVE_DRARARIA)
            btnPurchaseDrararia.setVisibility(View.VISIBLE);

        // Loads the saved unlock state into the shared premium flag, defaulting to false. When it
        // is true, it overrides every check above and hides all five buttons, so a premium user
        // sees no purchase option.
        G.mIsPremium = G.preferences.getBoolean("CHILDREN_SMART", false);
        if (G.mIsPremium) {

            btnPurchaseBazaar.setVisibility(View.GONE);
            btnPurchaseMyket.setVisibility(View.GONE);
            btnPurchaseIranApps.setVisibility(View.GONE);
            btnPurchasePlay.setVisibility(View.GONE);
            btnPurchaseDrararia.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the unlock state passed in. With true, it shows a long toast and hides all five
     * buttons. With false, it shows nothing and leaves the buttons as they are, but still stores
     * false, so the next onCreate shows buttons again according to the store checks. It does not
     * change G.mIsPremium; that is reloaded from the preference in onCreate. Because it touches
     * views, it must run on the UI thread, after onCreate has assigned the static buttons.
     */
    public static void updateUI(Boolean isActive) {

        if (isActive) {

            // Uses G.context because this static method has no activity instance to pass to the
            // toast.
            Toast.makeText(G.context, R.string.برنامه_فعال_شد, Toast.LENGTH_LONG).show();
            btnPurchaseBazaar.setVisibility(View.GONE);
            btnPurchaseMyket.setVisibility(View.GONE);
            btnPurchaseIranApps.setVisibility(View.GONE);
            btnPurchasePlay.setVisibility(View.GONE);
            btnPurchaseDrararia.setVisibility(View.GONE);
        }

        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putBoolean("CHILDREN_SMART", isActive);
        // commit writes synchronously, so the new value is saved before updateUI returns and is
        // seen by the next onCreate.
        editor.commit();
    }
}
