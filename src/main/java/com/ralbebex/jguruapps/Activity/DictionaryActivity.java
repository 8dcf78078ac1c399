/*
 * Runs the dictionary's main screen. At launch it reads preferences and the last segment of the
 * package name to choose fonts, text direction, a script formatter, the background and the theme.
 * It then builds the word database on an AsyncTask and only afterwards adds the four tabs. Each
 * tab's content is driven by an AbstractTabRootManager that is created the first time the tab is
 * shown and kept in tabRootManagers. The activity forwards broadcast messages, preference changes,
 * back presses and activity results to those managers and to registered view controllers. Speech
 * output works only after an engine data check has returned and onInit has picked locales, and
 * closeAll releases the database, listener, speech engine and managers when the activity ends.
 */
package com.ralbebex.jguruapps.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralbebex.jguruapps.R;
import com.ralbebex.jguruapps.bappi.adapters.ShareCopyAdapter;
import com.ralbebex.jguruapps.bappi.db.DatabaseAccessor;
import com.ralbebex.jguruapps.bappi.db.DatabaseHelper;
import com.ralbebex.jguruapps.bappi.languagehandlers.ArabicFarsiUrduGlyphUtils;
import com.ralbebex.jguruapps.bappi.languagehandlers.ArabicHandler;
import com.ralbebex.jguruapps.bappi.languagehandlers.BanglaHandler;
import com.ralbebex.jguruapps.bappi.languagehandlers.GujratiHandler;
import com.ralbebex.jguruapps.bappi.languagehandlers.HebrewHandler;
import com.ralbebex.jguruapps.bappi.languagehandlers.HindiHandler;
import com.ralbebex.jguruapps.bappi.languagehandlers.MarathiHandler;
import com.ralbebex.jguruapps.bappi.languagehandlers.StringHandler;
import com.ralbebex.jguruapps.bappi.languagehandlers.TamilHandler;
import com.ralbebex.jguruapps.bappi.utils.Constants;
import com.ralbebex.jguruapps.bappi.utils.FontsOverride;
import com.ralbebex.jguruapps.bappi.utils.LogUtils;
import com.ralbebex.jguruapps.bappi.utils.Utils;
import com.ralbebex.jguruapps.bappi.viewcontroller.TabRootManager;
import com.ralbebex.jguruapps.tab.AbstractTabActivity;
import com.ralbebex.jguruapps.tab.AbstractTabRootManager;
import com.ralbebex.jguruapps.tab.AbstractViewController;
import com.ralbebex.jguruapps.utils.CopyScannerService;
import com.ralbebex.jguruapps.utils.DictionaryApp;
import com.ralbebex.jguruapps.utils.FloatingViewAndClipboardService;
import com.ralbebex.jguruapps.utils.Mob;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the preference listener, the speech-engine init callback and the drawer menu
 * listener, so all three kinds of callback arrive in this one instance and share its fields.
 */
public class DictionaryActivity extends AbstractTabActivity implements SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnInitListener,NavigationView.OnNavigationItemSelectedListener {

    /**
     * This request code is skipped by the view-controller routing at the end of onActivityResult,
     * so results carrying it reach neither a controller nor the superclass.
     */
    private static final int REQUEST_CODE_RESOLUTION_RESTORE=2241;

    /**
     * Preference key holding how many times onCreate has run, counting the current launch.
     */
    private static final String KEY_APP_START_COUNTER = "KEY_APP_START_COUNTER";
    /**
     * Both speech data checks use this code: the automatic one after database setup and the one
     * the user starts through checkTTSEngine. onActivityResult tells them apart only through
     * isTTSRequested.
     */
    private static final int CHECK_TTS = 2125;
    /**
     * Result code for the overlay-permission settings screen; onActivityResult re-checks the
     * permission 500 ms after it returns.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2254;
    public static final String KEY_FINISH_MAIN_APP = "KEY_FINISH_MAIN_APP";
    private int appStartCount;
    private InterstitialAd mInterstitialAd;
    /**
     * Script-specific formatter chosen in onCreate from the package suffix. It stays null when the
     * default font is used or no handler matches, and getFormattedString, formatInput and
     * reversreInput then return their input unchanged.
     */
    private StringHandler stringHandler;
    /**
     * Text after the last dot of the package name; used for speech locale matching and returned by
     * getLanguageCode.
     */
    private String languageCode;
    private boolean isCharsetSimilarToEnglish;
    private boolean enableLinks;
    private boolean useDefaultFontForOtherLanguage;
    private int backgroundType;
    private int backgroundIndex;
    private View tabHeaderContainer;
    private float engFontSize;
    private float otherFontSize;
    private LinearLayout adContainer;
    private boolean isFromLanguageTTSAvailable;
    private boolean isToLanguageTTSAvailable;
    /**
     * Set by showHome and cleared only through celarDontPopupKeyboardRequest; it is exposed
     * through isDontPopupKeyboardRequestPending.
     */
    private boolean isDontPopupKeyboardRequestPending;
    /**
     * Four times the key_height dimension in pixels; subtracted in getMaxDrowdownHeight.
     */
    private int keyboardHeight;
    private ViewAnimator tabContentConatiner;
    private Typeface condensedTypeface;
    public static final String BACKGROUND_FILE_NAME = "bg.png";

    public ViewAnimator mainViewAnimator;
    public TextView progressMessageView;
    public boolean isOCREnabled;
    public boolean isFloatingIconEnabled;
    /**
     * Read from KEY_MAX_NUMBER_OF_HISTORY_ENTRY with 1000 as the default;
     * setMaximimNumberOfHistoryEntries writes it back.
     */
    private int maximimNumberOfHistoryEntries;
    private View ocrButton;
    private AdView mAdView;
    public SharedPreferences sharedPreferences;
    private int gravity;
    public DatabaseAccessor databaseAccessor;
    /**
     * One of four lookup collections filled together by DatabaseAccessor.initTypeMapping during
     * database setup or reset. If IDSToPS is still empty when setup finishes, resetDatabase
     * rebuilds the database.
     */
    public final SparseArray<String> IDSToPS = new SparseArray<>();
    public final Map<String, Integer> PSToIDS = new HashMap<>();
    public final List<Integer> PS_IDS = new ArrayList<>();
    /**
     * Maps a request code to the view controller that started the activity, so onActivityResult
     * can hand the result back to it. A later request with the same code replaces the earlier
     * entry.
     */
    private final SparseArray<AbstractViewController> avcs = new SparseArray<>();
    private int numberOfWordsInSuggestion;
    private boolean isHistoryChanged;

    /**
     * Stays false until database setup or reset finishes. While it is false the finish override
     * returns at once, so back presses and finish calls do nothing.
     */
    private boolean isExitingOk;
    /**
     * Holds one manager per tab index, created lazily in showTabContent. Only tabs that have been
     * shown at least once have an entry, so only those receive broadcasts and preference changes.
     */
    public SparseArray<AbstractTabRootManager> tabRootManagers = new SparseArray<>();

    private Typeface toTypeface;
    /**
     * Picked in onInit: toLocale matches the app's language code and fromLocale an English locale.
     * speak shows the engine alert while the one it needs is null.
     */
    private Locale toLocale, fromLocale;
    public final List<String> PS_VALUES = new ArrayList<>();
    /**
     * Storage permissions checked at launch and by checkAndRequestGeneralPermissions.
     */
    private static final String[] GENERAL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE

    };
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    /**
     * Results for these two codes are handled in onRequestPermissionsResult by running the
     * matching check again.
     */
    public static final int REQUEST_ID_GENERAL_PERMISSIONS = 10002;
    public static final int REQUEST_ID_CAMERA_PERMISSIONS = 10003;
    private boolean showPhoneticsSymbol;
    private boolean showAntonyms;
    private boolean showExample;
    private int correnctDrawbleColor;
    private int wrongDrawbleColor;

    private int correnctSignColor;
    private int wrongSignColor;
    private boolean isBuiltInKeyboardAvailble = false;
    private boolean showBuiltinKeyboardPopup;
    private int selectedKeyboardIndex;

    /**
     * Kept parallel to BACKGROUND_RESOURCES, with eleven entries each. A stored
     * KEY_BACKGROUND_INDEX_NEW value must lie in 0 to 10 to index them.
     */
    public static final String[] BACKGROUND_NAMES = {"BG1", "BG2", "BG3", "BG4", "BG5", "BG6", "BG7", "BG8", "BG9", "BG10", "BG11"
    };
    public static final int[] BACKGROUND_RESOURCES = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4,
            R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11};

    private boolean showDef;

    private boolean isWordAdded;
    private boolean showAddedWordInWordSuggestion;

    private boolean keepScreenOn;

    private boolean isOnlineTTSEnabled;

    /**
     * Stays -1 until onTabTapped runs for the first time. finish looks up the current tab's
     * manager with it, and a missing manager leads to forceFinish.
     */
    private int currentSelectedTab = -1;
    /**
     * False for the automatic speech check and true once the user asks through checkTTSEngine.
     * installTTSData opens the installer or the offline alert only while it is true.
     */
    private boolean isTTSRequested=false;
    private LayoutInflater layoutInflater;
    private boolean isOtherLanguageSupportedByDevice;
    private int screenWidth;
    private String packageName;
    private int screenHeight;
    private boolean isWordSearched;
    private DrawerLayout drawer=null;
    private NavigationView navigationView =null;
    private int themeStyle=0;

    /**
     * Tab order used everywhere: index 0 is home, 1 favorites, 2 history and 3 settings.
     * onTabTapped, addTabs and onNavigationItemSelected all rely on this order.
     */
    public static final int[] TITLE_IDS = {
            R.string.home,
            R.string.favorites,
            R.string.history,
            R.string.settings
    };

    /**
     * ViewAnimator children created by addTabs; cleared in closeAll.
     */
    private final List<ViewAnimator> tabContents = new ArrayList<ViewAnimator>();

    /**
     * Created in onActivityResult after a passing data check; onInit receives its status. It is
     * shut down and nulled in closeAll.
     */
    private TextToSpeech sTts = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

        // Ads are requested before any preference is read. The interstitial cycle started here
        // runs independently of the rest of setup.
        loadAds();
         // The boolean result is ignored. Missing storage permissions are requested with code 100,
         // and onRequestPermissionsResult has no case for that code.
         checkPermissions();
        // Blocks exit until initilizeDatabase's post-execute step sets this to true.
        isExitingOk = false;
        isHistoryChanged = false;
        isDontPopupKeyboardRequestPending=false;
        isWordSearched=false;
        packageName = getPackageName();
        // For a package ending in ".bn" this yields "bn". With no dot, lastIndexOf gives -1, the
        // start becomes 0 and the whole name is used.
        languageCode = packageName.substring(packageName.lastIndexOf(".") + 1);
        isOtherLanguageSupportedByDevice = Utils.isLanguageSupportedByDevice(languageCode);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and unregistered in closeAll; onSharedPreferenceChanged receives every
        // change in between.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        numberOfWordsInSuggestion = sharedPreferences.getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 5);
        keepScreenOn = sharedPreferences.getBoolean("KEY_KEEP_SCREEN_ON", true);
        isFloatingIconEnabled = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS",
                Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
        // Example: a stored count of 3 becomes 4, is saved and is kept in appStartCount.
        appStartCount = sharedPreferences.getInt(KEY_APP_START_COUNTER, 0);
        appStartCount = appStartCount + 1;
        sharedPreferences.edit().putInt(KEY_APP_START_COUNTER, appStartCount).apply();
        showPhoneticsSymbol = sharedPreferences.getBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", false);
        showAntonyms = sharedPreferences.getBoolean("KEY_ANTONYM_ON_OFF", true);
        showExample = sharedPreferences.getBoolean("KEY_EXAMPLE_ON_OFF", true);
        showBuiltinKeyboardPopup=sharedPreferences.getBoolean("KEY_SHOW_BUILTIN_KEYBOARD", true);
        selectedKeyboardIndex=sharedPreferences.getInt("KEY_SELECTED_KEYBOARD_INDEX", 2);
        showDef=sharedPreferences.getBoolean("KEY_DEF_ON_OFF", true);
        isWordAdded=sharedPreferences.getBoolean("KEY_IS_WORD_ADDED", false);

        // When the key has never been written, the default follows isWordAdded, so the setting is
        // on by default only after a word has been added.
        showAddedWordInWordSuggestion=sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION",
                isWordAdded);
        enableLinks=sharedPreferences.getBoolean("KEY_ENABLE_LINKS", true);
        // When no explicit choice is stored, the default font is used exactly when the device
        // supports the language.
        useDefaultFontForOtherLanguage=sharedPreferences.getBoolean("KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE",
                isOtherLanguageSupportedByDevice);
        backgroundType=sharedPreferences.getInt("KEY_BACKGROUND_TYPE", 0);
        backgroundIndex = sharedPreferences.getInt("KEY_BACKGROUND_INDEX_NEW", 0);
        isOCREnabled=sharedPreferences.getBoolean("KEY_ENABLE_OCR", true);
        isOnlineTTSEnabled=sharedPreferences.getBoolean("KEY_ENABLE_ONLINE_TTS", false);
        condensedTypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");


        // Stored value 1 selects the system default, 0 the bundled Century Gothic asset, and any
        // other value, including the default 2, the condensed Roboto asset. The choice replaces
        // the MONOSPACE default font.
        int appFont = sharedPreferences.getInt("KEY_APP_FONT", 2);
        if (appFont == 1) {
            FontsOverride.setDefaultFont(this, "MONOSPACE", Typeface.DEFAULT);
        } else if (appFont == 0) {
            FontsOverride.setDefaultFont(this, "MONOSPACE", Typeface.createFromAsset(getAssets(), "century_gothic.ttf"));
        } else {
            FontsOverride.setDefaultFont(this, "MONOSPACE", condensedTypeface);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle is subclassed so the soft keyboard is hidden as soon as the drawer starts
        // settling open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {


            @Override
            public void onDrawerStateChanged(int newState) {

                if (newState == DrawerLayout.STATE_SETTLING) {
                    Utils.hideKeyboard(DictionaryActivity.this);
                }
            }
        };
        toggle.getDrawerArrowDrawable().setColor(Color.WHITE);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setTheme(getThemeResource());

        try {
            // Display size is read once here and again in onConfigurationChanged;
            // getMaxDrowdownHeight uses the stored height.
            keyboardHeight =  getResources().getDimensionPixelSize(R.dimen.key_height)*4;
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            maximimNumberOfHistoryEntries = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY",
                    1000);

            // The field starts null, so this branch always runs in onCreate.
            if (toTypeface == null) {
                // With the default font chosen, no stringHandler is assigned below, so text is
                // shown and entered without script formatting.
                if(useDefaultFontForOtherLanguage){
                    toTypeface = Typeface.DEFAULT;
                }else{
                    // Packages with these suffixes load the bundled typeface.ttf asset; every
                    // other package uses the system default typeface.
                    if (packageName.endsWith(".ar") || packageName.endsWith(".ps") || packageName.endsWith(".fa") || packageName.endsWith(".he") ||
                            packageName.endsWith(".bn") || packageName.endsWith(".gu") || packageName.endsWith(".ta") || packageName.endsWith(".te") ||
                            packageName.endsWith(".kn") || packageName.endsWith(".ur") || packageName.endsWith(".ka") || packageName.endsWith(".th") ||
                            packageName.endsWith(".ne") || packageName.endsWith(".pa") || packageName.endsWith(".km") || packageName.endsWith(".lo") ||
                            packageName.endsWith(".my") || packageName.endsWith(".ml") || packageName.endsWith(".hy") || packageName.endsWith(".mr") ||
                            packageName.endsWith(".hi")) {
                        toTypeface = Typeface.createFromAsset(getAssets(), "typeface.ttf");
                    } else {
                        toTypeface = Typeface.DEFAULT;
                    }
                    // Only some suffixes from the font list get a handler. For example ".te" or
                    // ".th" gets the bundled font but leaves stringHandler null. Both ".ar" and
                    // ".ps" use ArabicHandler, and both ".ur" and ".fa" use
                    // ArabicFarsiUrduGlyphUtils.
                    if (packageName.endsWith(".ar")) {
                        stringHandler = new ArabicHandler();
                    } else if (packageName.endsWith(".ps")) {
                        stringHandler = new ArabicHandler();
                    } else if (packageName.endsWith(".he")) {
                        stringHandler = new HebrewHandler();
                    } else if (packageName.endsWith(".bn")) {
                        stringHandler = new BanglaHandler();
                    } else if (packageName.endsWith(".hi")) {
                        stringHandler = new HindiHandler();
                    } else if (packageName.endsWith(".mr")) {
                        stringHandler = new MarathiHandler();
                    } else if (packageName.endsWith(".ur")) {
                        stringHandler = new ArabicFarsiUrduGlyphUtils();
                    } else if (packageName.endsWith(".gu")) {
                        stringHandler = new GujratiHandler();
                    } else if (packageName.endsWith(".ta")) {
                        stringHandler = new TamilHandler();
                    } else if (packageName.endsWith(".fa")) {
                        stringHandler = new ArabicFarsiUrduGlyphUtils();
                    }
                }
            }

            // Right-to-left scripts (".ar", ".ps", ".fa", ".he", ".ur") align right; all others
            // align left. Callers read the result through getGravity.
            if (packageName.endsWith(".ar") || packageName.endsWith(".ps")|| packageName.endsWith(".fa") || packageName.endsWith(".he")|| packageName.endsWith(".ur")  ) {
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            }else{
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }

            // Stops at the first suffix found in the constant list. With no match the flag keeps
            // its false default.
            for(int i=0;i<Constants.ENGLISH_LIKE_CHAR_SET.length;i++){
                if(packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])){
                    isCharsetSimilarToEnglish=true;
                    break;
                }
            }

            // Same suffix test for the built-in keyboard flag; without a match
            // isBuiltInKeyboardAvailble stays false.
            for(int i=0;i<Constants.BUILT_IN_KEYBOARD.length;i++){
                if(packageName.endsWith(Constants.BUILT_IN_KEYBOARD[i])){
                    isBuiltInKeyboardAvailble=true;
                    break;
                }
            }

            // Both size initializers need packageName and sharedPreferences, which are set above.
            initOtherFontSize();
            initEngFontSize();



            mainViewAnimator = findViewById(R.id.main_view_flipper);
            progressMessageView = findViewById(R.id.progress_message_view);
            layoutInflater = LayoutInflater.from(this);
            tabHeaderContainer = findViewById(R.id.tab_header_container);
            tabContentConatiner = findViewById(R.id.tab_content);
            adContainer = findViewById(R.id.linearLayout);
            // Type 0 uses the bundled drawable at backgroundIndex. Type 1 uses the PNG that
            // setBackgroundImage saved. For type 1 with no saved file, the background from the
            // layout is left unchanged.
            if(backgroundType==0) {
                mainViewAnimator.setBackgroundResource(BACKGROUND_RESOURCES[backgroundIndex]);
            }else if(backgroundType==1){
                // getDatabasePath is overridden below to use the application's database directory,
                // which is where setBackgroundImage writes this file.
                File file = getDatabasePath(BACKGROUND_FILE_NAME);
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    setMainViewAnimatorBg(bitmap);
                }
            }

            if (keepScreenOn) {
                keepScreenOn(keepScreenOn);
            }
            // Database setup runs last. An exception at any earlier step in this try block skips
            // everything after it, including this call, and is only logged.
            initilizeDatabase();
        } catch (Exception e) {
            LogUtils.log(this, e);
        }

    }

    /**
     * Initializes the ads SDK, requests a banner for the adView in the layout, and then starts the
     * interstitial cycle.
     */
    private void loadAds(){

        MobileAds.initialize(this);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
        loadInterstitial();
    }


    /**
     * Loads an interstitial and, once it loads, shows it 90 seconds later. Dismissing it loads the
     * next one, which repeats the 90-second cycle; a load failure ends the cycle.
     */
    private void loadInterstitial(){
        // load interstitial ad
        InterstitialAd.load(this, getResources().getString(R.string.interstial_ad_unit_id),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Kept in a field because the delayed runnable and the callback
                        // registration below both read it.
                        mInterstitialAd = interstitialAd;

                        // Handler() binds to the calling thread's looper. 90000 ms is 90 seconds
                        // after the load.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInterstitialAd.show(DictionaryActivity.this);
                            }
                        }, 90000);

                        // Set right after the show is scheduled, so it is in place well before the
                        // 90-second delay ends.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                loadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.

                                super.onAdFailedToShowFullScreenContent(adError);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Cleared on failure; no retry is scheduled from here.
                        mInterstitialAd = null;

                    }


                });
    }

    /**
     * Sets the four drawable fields through setColors and then maps backgroundIndex to a style
     * number with getThemeStyle. The result is stored in themeStyle and returned for onCreate's
     * setTheme call.
     */
    public int getThemeResource(){
        setColors(backgroundIndex);
        themeStyle=getThemeStyle(backgroundIndex);
        return themeStyle;
    }

    /**
     * Fills the border and sign drawable fields returned by the getters near the end of the class.
     * Every branch, the default included, assigns the same four resources.
     */
    public void setColors(int backgroundIndex){
        switch (backgroundIndex) {
            case 0:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;

                 correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 2:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;

                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;

            case 4:

                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;

                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 5:

                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;

                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;

            case 6:

                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;

                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 7:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;

                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            default:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;

                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;

        }
    }

    /**
     * Collects storage permissions that are not yet granted and requests them all at once. Returns
     * true only when nothing is missing.
     */
    private boolean checkPermissions() {

        List<String> permissions = new ArrayList<>();

        for (String perm : GENERAL_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(perm);
            }
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 100);
            return false;
        }

        return true;
    }




    /**
     * Returns a one-element list when the camera permission is missing, otherwise an empty list.
     */
    private List<String> getListCameraPermissionsNeeded() {
        ArrayList<String> permissions = new ArrayList<>();

        if (isPermissionNotGranted(CAMERA_PERMISSION)) {
            permissions.add(CAMERA_PERMISSION);
        }

        return permissions;
    }



    /**
     * Any exception from the permission check is printed and treated as granted, since the flag
     * keeps its false default.
     */
    private boolean isPermissionNotGranted(String permission) {
        boolean permissionIsNotGranted = false;
        try {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionIsNotGranted = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionIsNotGranted;
    }

    /**
     * Builds the rationale text for the requested permissions. Storage and camera permissions each
     * map to one string resource, and permissions that need no rationale are skipped.
     */
    private List<String> getPermissionExplanations(List<String> permissionsNeeded) {


        ArrayList<String> permissionExplanations = new ArrayList<String>();

        try {
            for (int i = 0; i < permissionsNeeded.size(); i++) {
                String permission = permissionsNeeded.get(i);
                if (isExplanationRequired(permission)) {
                    String explanation = null;
                    if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)||Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)){

                        explanation = getString(R.string.accessing_storage);

                    }else if(CAMERA_PERMISSION.equals(permission)){
                        explanation = getString(R.string.accessing_camera);
                    }
                    // The break ends the loop after the first explanation is added, so the
                    // returned list holds at most one entry.
                    if (explanation != null && !permissionExplanations.contains(explanation)) {
                        permissionExplanations.add(explanation);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionExplanations;
    }

    /**
     * True only when the permission is still missing and the system says a rationale should be
     * shown; any exception yields false.
     */
    private boolean isExplanationRequired(String permission) {
        boolean val = false;
        try {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    val = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * When the camera permission is granted, the OCR screen starts straight away. Otherwise it is
     * requested, and if the system asks for a rationale the request waits behind an alert that the
     * user must confirm.
     */
    public void checkAndRequestCameraPermission() {

        try {
            List<String> permissionsNeeded  = getListCameraPermissionsNeeded();
            if (!permissionsNeeded.isEmpty()) {
                List<String> permissionExplanations = getPermissionExplanations(permissionsNeeded);
                if (permissionExplanations.isEmpty()) {
                    ActivityCompat.requestPermissions(this, permissionsNeeded.toArray
                            (new String[permissionsNeeded.size()]), REQUEST_ID_CAMERA_PERMISSIONS);
                } else {
                    StringBuilder explanations = new StringBuilder();
                    for (int i = 0; i < permissionExplanations.size(); i++) {
                        explanations.append(permissionExplanations.get(i));
                        explanations.append(System.getProperty("line.separator"));
                        explanations.append(System.getProperty("line.separator"));
                    }
                    explanations.append(getString(R.string.we_never_collect_your_data));
                    Utils.showAlertMessage(this, getString(R.string.permissions)
                            , explanations.toString()
                            , getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    ActivityCompat.requestPermissions(DictionaryActivity.this, permissionsNeeded.toArray
                                            (new String[permissionsNeeded.size()]), REQUEST_ID_CAMERA_PERMISSIONS);
                                }
                            }
                            , getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }else{
                // ACTION_SEND is set on the intent for the OCR activity.
                Intent intent=new Intent(this, OCRDepActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Activity's default back handling calls finish(), so a back press ends up in the finish
     * override below, where the drawer, the tab manager and isExitingOk decide what happens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Lists missing storage permissions in GENERAL_PERMISSIONS order and stops after the first one
     * that needs a rationale. Example: if write access is missing and needs a rationale, the list
     * is just that permission and read access is not checked in this pass.
     */
    private List<String> getListGeneralPermissionsNeeded() {
        ArrayList<String> permissions = new ArrayList<>();

        for (int i = 0; i < GENERAL_PERMISSIONS.length; i++) {

            if (isPermissionNotGranted(GENERAL_PERMISSIONS[i])) {
                permissions.add(GENERAL_PERMISSIONS[i]);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, GENERAL_PERMISSIONS[i])) {

                    break;
                }
            }
        }
        return permissions;
    }

    /**
     * Runs again after every general permission result. Once nothing is missing it starts database
     * setup; cancelling the rationale dialog calls finish().
     */
    public void checkAndRequestGeneralPermissions() {

        try {
            List<String> permissionsNeeded = getListGeneralPermissionsNeeded();
            if (!permissionsNeeded.isEmpty()) {
                List<String> permissionExplanations = getPermissionExplanations(permissionsNeeded);
                if (permissionExplanations.isEmpty()) {
                    ActivityCompat.requestPermissions(this, permissionsNeeded.toArray
                            (new String[permissionsNeeded.size()]), REQUEST_ID_GENERAL_PERMISSIONS);
                } else {
                    StringBuilder explanations = new StringBuilder();
                    for (int i = 0; i < permissionExplanations.size(); i++) {
                        explanations.append(permissionExplanations.get(i));
                        explanations.append(System.getProperty("line.separator"));
                        explanations.append(System.getProperty("line.separator"));
                    }
                    explanations.append(getString(R.string.we_never_collect_your_data));
                    Utils.showAlertMessage(this, getString(R.string.permissions)
                            , explanations.toString()
                            , getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    ActivityCompat.requestPermissions(DictionaryActivity.this, permissionsNeeded.toArray
                                            (new String[permissionsNeeded.size()]), REQUEST_ID_GENERAL_PERMISSIONS);
                                }
                            }
                            , getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // This goes through the finish override, which returns without
                                    // doing anything while isExitingOk is still false.
                                    finish();
                                }
                            });
                }
            }else{
                // Calls the no-argument initilizeDatabase, which can also be reached from
                // onCreate, so setup may start more than once.
                initilizeDatabase();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each result simply re-runs the matching check. A grant moves on to the next step, and a
     * refusal can lead to another prompt or rationale dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_GENERAL_PERMISSIONS:
                checkAndRequestGeneralPermissions();

                break;

            case REQUEST_ID_CAMERA_PERMISSIONS:
                try {
                    checkAndRequestCameraPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;


        }
    }


    public int getNumberOfWordsInSuggestion() {
        return numberOfWordsInSuggestion;
    }

    public void setNumberOfWordsInSuggestion(int numberOfWordsInSuggestion) {
        this.numberOfWordsInSuggestion = numberOfWordsInSuggestion;
    }


    /**
     * screenWidth and screenHeight are first set in onCreate and set again here on each
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideOCR() {
        showHideOCR(false);
    }

    public void showOCR() {
        showHideOCR(true);
    }

    /**
     * The button is shown only when OCR is enabled in settings, the text recognizer reports it is
     * operational and the caller asks for it. Before setOcrButton is called the field is null; the
     * exception is caught and printed and nothing changes.
     */
    public void showHideOCR(boolean forcibiyShow) {
        try {
            if (isOCREnabled&&Utils.isTextRecognizerOperational(this) && forcibiyShow) {
                ocrButton.setVisibility(View.VISIBLE);
            } else {
                ocrButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOcrButton(View ocrButton) {
       this.ocrButton = ocrButton;
    }

    public boolean isOCREnabled() {
        return isOCREnabled;
    }

    /**
     * Re-evaluates visibility at once, so turning OCR off hides the button without another call.
     */
    public void setOCREnabled(boolean isOCREnabled) {
        this.isOCREnabled = isOCREnabled;
        showHideOCR(true);
    }

    /**
     * Example: screen height 1920, tab header 100 (scaled to 175), ad container 150 and keyboard
     * height 480 give 1920 - 805 = 1115 pixels. The cast truncates the whole subtracted sum. A
     * hidden tab header reports height 0.
     */
    public int getMaxDrowdownHeight() {

        return screenHeight - (int) ((tabHeaderContainer.getHeight() * 1.75f) + adContainer.getHeight() + keyboardHeight);
    }


    public int getMaximimNumberOfHistoryEntries() {
        return maximimNumberOfHistoryEntries;
    }

    /**
     * Updates the field and persists it under the same key onCreate reads.
     */
    public void setMaximimNumberOfHistoryEntries(int maximimNumberOfHistoryEntries) {
        try {
            this.maximimNumberOfHistoryEntries = maximimNumberOfHistoryEntries;
            sharedPreferences.edit().putInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", this.maximimNumberOfHistoryEntries).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getThemeStyle() {
        return themeStyle;
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    /**
     * Stores the index and switches the background type back to bundled drawables, in two separate
     * apply calls. The view changes only when renew is true. Theme and colors are not recomputed
     * here.
     */
    public void setBackgroundIndex(int backgroundIndex, boolean renew) {
        try {

            this.backgroundIndex = backgroundIndex;
            sharedPreferences.edit().putInt("KEY_BACKGROUND_INDEX_NEW", this.backgroundIndex).apply();
            sharedPreferences.edit().putInt("KEY_BACKGROUND_TYPE", 0).apply();
            if(renew) {
                mainViewAnimator.setBackgroundResource(BACKGROUND_RESOURCES[backgroundIndex]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap over bg.png in the application's database directory, creating the
     * directory first if needed, then marks the background type as custom and shows it.
     */
    public void setBackgroundImage(Bitmap bitmap) {

        try {
            File file = getDatabasePath(BACKGROUND_FILE_NAME);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // false opens the file for overwrite, so each call replaces the previous image.
            FileOutputStream outputStream = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();

            // The type is saved only after the file is written; if writing throws, the type and
            // the view stay as they were.
            sharedPreferences.edit().putInt("KEY_BACKGROUND_TYPE", 1).apply();
            setMainViewAnimatorBg(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the bitmap in a drawable with this activity's resources so density scaling applies.
     */
    private void setMainViewAnimatorBg(Bitmap bitmap){
        try {
            mainViewAnimator.setBackground(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFromLanguageTTSAvailable() {
        return isFromLanguageTTSAvailable;
    }

    public boolean isToLanguageTTSAvailable() {
        return isToLanguageTTSAvailable;
    }

    public boolean isCharsetSimilarToEnglish() {
        return isCharsetSimilarToEnglish;
    }

    public boolean isUseDefaultFontForOtherLanguage() {
        return useDefaultFontForOtherLanguage;
    }

    /**
     * Decides, in order: while setup is unfinished, do nothing; if the drawer is open, close it;
     * otherwise let the current tab's manager consume the request, and close the activity only
     * when there is no manager or the manager returns false.
     */
    @Override
    public void finish() {
        try {
            // False until database setup or reset completes, so nothing can close the activity
            // while the database task runs.
            if (!isExitingOk) {
                return;
            }if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }else {
                AbstractTabRootManager manager = tabRootManagers.get(getCurrentTab());
                if (manager == null) {
                    forceFinish();
                } else {
                    // A manager that returns true has handled the request itself, for example by
                    // going back inside its own view stack, and the activity stays open.
                    if (!manager.onBackPressed()) {
                        Log.e("DictionaryActivity", "finish: "+!manager.onBackPressed());
                        forceFinish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases resources and then calls the superclass finish directly, which bypasses the checks
     * in the override above.
     */
    public void forceFinish() {
        try {
            closeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    public int getCurrentTab() {
        return currentSelectedTab;
    }

    /**
     * Ignores indices outside 0 to 3, the range of TITLE_IDS.
     */
    public void setCurrentTab(int tab) {
        if (tab >= 0 && tab < TITLE_IDS.length) {
            onTabTapped(tab);

        }
    }

    public void hideTabWidget() {
        try {
            tabHeaderContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTabWidget() {
        try {
            tabHeaderContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All database-path lookups from this activity, including bg.png and backup.txt, resolve
     * through the application context.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    public int getMainContainerWidth() {
        return mainViewAnimator.getWidth();
    }

    public int getMainContainerHeight() {
        return mainViewAnimator.getHeight();
    }

    /**
     * Records the index before the manager is created or resumed, then shows the matching child
     * and sets the title from TITLE_IDS.
     */
    private void onTabTapped(int index) {
        if (index < TITLE_IDS.length) {
            currentSelectedTab = index;
            // The child exists only after addTabs has run. Before that it is null, the instanceof
            // test fails and only the displayed index and title change.
            View c = tabContentConatiner.getChildAt(index);
            if (c instanceof ViewAnimator) {
                showTabContent(index, (ViewAnimator) c);
            }
            tabContentConatiner.setDisplayedChild(index);
            setTitle(TITLE_IDS[index]);
        }
    }

    private void showTabContent(int index, ViewAnimator chaild) {

        try {
            AbstractTabRootManager tabRoot = tabRootManagers.get(index);
            // The manager for a tab is created the first time that tab is shown and reused
            // afterwards.
            if (tabRoot == null) {
                tabRoot = new TabRootManager(this, layoutInflater, chaild, index);
                tabRootManagers.put(index, tabRoot);
            }
            // Called each time the tab is shown, including right after creation.
            tabRoot.onResume();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one full-size ViewAnimator per entry, in order, and then opens tab 0. A failure stops
     * at once and returns without opening any tab.
     */
    public void addTabs(int resIds[]) {
        for (int i = 0; i < resIds.length; i++) {
            try {
                ViewAnimator tempViewAnimator = new ViewAnimator(this);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                tabContents.add(tempViewAnimator);
                tabContentConatiner.addView(tempViewAnimator, lp);

            } catch (Exception e) {
                LogUtils.log(this, e);
                return;
            }
        }
        if (TITLE_IDS.length > 0) {
            onTabTapped(0);
        }
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Resources are released before the superclass teardown. closeAll tolerates a second call,
     * because forceFinish may already have run it.
     */
    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    /**
     * Synchronized, and each resource is nulled or cleared after release, so a second call from
     * onDestroy after forceFinish skips what is already gone. Afterwards sharedPreferences,
     * databaseAccessor and sTts are null, and code running later must not rely on them.
     */
    private synchronized void closeAll() {
        try {

            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }



            if (sharedPreferences != null) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                sharedPreferences = null;
            }

            if (sTts != null) {
                sTts.shutdown();
                sTts = null;
            }
            // Managers are destroyed before the map is cleared, so each one gets onDestroy exactly
            // once.
            tabContents.clear();
            for (int i = 0; i < tabRootManagers.size(); i++) {
                tabRootManagers.valueAt(i).onDestroy();
            }
            tabRootManagers.clear();

            // The window flag is cleared only if onCreate or setKeepScreenOn left keepScreenOn
            // true.
            if (keepScreenOn) {
                keepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the on-disk database version with DatabaseHelper.DATABASE_VERSION. A match opens
     * the database as is. An older file of version 17 or above lets the user choose whether to
     * import user data; anything else is deleted before setup.
     */
    public void initilizeDatabase( ) {
        try {
            DictionaryApp dApp= (DictionaryApp) getApplication();
            dApp.managePreviousDatabaseFile();

            // Example: a file at version 12 differs from the current version and is below 17, so
            // it is deleted without asking.
            final int existingDatabaseFileVersion = DatabaseHelper.getExistingDatabaseFileVersion(this);
            if(existingDatabaseFileVersion==DatabaseHelper.DATABASE_VERSION){
                initilizeDatabase(existingDatabaseFileVersion, false);
            }else if(existingDatabaseFileVersion>=17){

                // Setup waits here until the user answers. Yes keeps the old file for import; No
                // deletes it and continues without import.
                Utils.showAlertMessage(this, getString(R.string.do_you_want_to_import_user_data_new), getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initilizeDatabase(existingDatabaseFileVersion, true);
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper.deleteDatabaseFile(DictionaryActivity.this, existingDatabaseFileVersion);
                        initilizeDatabase(existingDatabaseFileVersion, false);
                    }
                });
            }else{
                DatabaseHelper.deleteDatabaseFile(this, existingDatabaseFileVersion);
                initilizeDatabase(existingDatabaseFileVersion, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs the upgrade and open steps on AsyncTask's worker thread. onPreExecute and onPostExecute
     * run on the UI thread, and the latter finishes building the screen.
     */
    public void initilizeDatabase(final int existingDatabaseFileVersion, final boolean importUserData) {

        new AsyncTask<String, String, String>() {

            @Override
            public void onPreExecute() {
                try {
                    // The progress message appears only for a version change, where copying or
                    // importing may take longer.
                    if(existingDatabaseFileVersion==DatabaseHelper.DATABASE_VERSION){
                        progressMessageView.setVisibility(View.GONE);
                    }else{
                        progressMessageView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public String doInBackground(String... params) {
                DictionaryApp dApp= (DictionaryApp) getApplication();
                // The database is always placed in internal storage.
                dApp.setOnSdCard(false);
                DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                try {

                    if (importUserData) {
                        // The old version's user data is backed up between the two manageDatabase
                        // calls, before the accessor opens the current database.
                        DatabaseHelper.backupInFile(DictionaryActivity.this, existingDatabaseFileVersion);
                    }

                    DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    databaseAccessor.createTablesAndPorcess();
                    // Fills the four public lookup collections. An exception anywhere in this
                    // block is printed and the task still returns, so databaseAccessor may be null
                    // or only partly set up.
                    databaseAccessor.initTypeMapping(IDSToPS, PSToIDS, PS_VALUES, PS_IDS);

                    if (importUserData) {
                        // restoreFile reads backup.txt from the database directory returned by the
                        // override above.
                        databaseAccessor.loadWordFromFile(DictionaryActivity.this);
                        final File f = getDatabasePath("backup.txt");
                        databaseAccessor.restoreFile(DictionaryActivity.this, f);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(String str) {
                try {
                    // Switches to child 1 for the main content; resetDatabase switches back to
                    // child 0 while it rebuilds.
                    mainViewAnimator.setDisplayedChild(1);
                    addTabs(TITLE_IDS);
                    // Until the info dialog's OK button stores 5, every launch writes 4 and shows
                    // the dialog again.
                    int lastPopupShownMessageId = sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 0);
                    if (lastPopupShownMessageId != 5) {
                        sharedPreferences.edit().putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 4).commit();
                        showInitialMessage(false);
                    }
                    // Handles text shared into the app at launch. addTabs has already run, so tab
                    // 0 exists when the search broadcast is sent.
                    showSharedText(getIntent());
                    Utils.createShortCut(DictionaryActivity.this, DictionaryActivity.class);
                    showOverlayPermissionPopupIfRequired();
                    // The notification is shown by default and cancelled only when the user has
                    // turned it off.
                    if (getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true)) {
                        Utils.showNotification(DictionaryActivity.this);
                    } else {
                        Utils.cancelNotification(DictionaryActivity.this);
                    }
                    // The clipboard scanner service is started or stopped to match
                    // COPY_SCANNER_ON_OFF, which defaults to off here, and nothing is done if it
                    // is already in the wanted state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        if (getSharedPreferences().getBoolean("COPY_SCANNER_ON_OFF", false)) {

                            if (!Utils.isServiceRunning(DictionaryActivity.this,
                                    CopyScannerService.class)) {
                                startService(new Intent(DictionaryActivity.this, CopyScannerService.class));
                            }
                        } else {
                            if (Utils.isServiceRunning(DictionaryActivity.this,
                                    CopyScannerService.class)) {
                                stopService(new Intent(DictionaryActivity.this, CopyScannerService.class));
                            }
                        }
                    }
                    try {
                        // Marks this as the automatic check, so a failing check or missing data
                        // does not open the installer on its own.
                        isTTSRequested = false;
                        Intent checkIntent = new Intent();
                        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        startActivityForResult(checkIntent, CHECK_TTS);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // A missing activity for any of these intents is not logged; other failures
                    // are.
                    if (!(e instanceof ActivityNotFoundException)) {
                        LogUtils.log(DictionaryActivity.this, e);
                    }

                }
                // Set after all steps, even if one threw, so the activity can always be closed
                // once setup ends.
                isExitingOk = true;
                // An empty mapping means the tables did not load, so the database is deleted and
                // rebuilt.
                if (IDSToPS.size() == 0) {
                    resetDatabase();
                }
            }
        }.execute();
    }

    /**
     * Handles both the launch intent and later intents. Shared text runs a search on the home tab,
     * and any other intent asks the tabs to resync their keyboard.
     */
    public void showSharedText(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();

            // A word-of-the-day notification passes its id, and the notification is removed once
            // the app opens from it. A value of -1 means no id was passed.
            int id=intent.getIntExtra("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID", -1);
            if(id!=-1){
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(id);
            }


            if (!Intent.ACTION_SEND.equals(action)) {
                sendBroadcastMessage("SYNC_KEYBOARD", null);

                // update keyboard
            } else {

                // For a SEND intent without extras, bundle is null; the exception is caught and
                // nothing is searched.
                if (bundle.containsKey(Intent.EXTRA_TEXT)) {
                    String text = bundle.getString(Intent.EXTRA_TEXT);
                    // Switching to tab 0 first creates its manager if needed, because
                    // sendBroadcastMessage reaches only managers that already exist.
                    if (getCurrentTab() != 0) {
                        setCurrentTab(0);
                    }
                    sendBroadcastMessage("BROADCAST_SEARCH_KEY", text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {

        // Whatever key changed, only the floating icon flag is re-read, and every manager is told
        // the change was to KEY_SHOW_ICON_ON_OTHER_APPS. The work is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    isFloatingIconEnabled = DictionaryActivity.this.sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS",
                            Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);

                    for (int i = 0; i < tabRootManagers.size(); i++) {
                        tabRootManagers.valueAt(i).onSharedPreferenceChanged(DictionaryActivity.this.sharedPreferences, "KEY_SHOW_ICON_ON_OTHER_APPS");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delivers to existing managers in ascending tab index order. The first manager that throws
     * stops delivery to the managers after it.
     */
    @Override
    public void sendBroadcastMessage(String key, String message) {
        for (int i = 0; i < tabRootManagers.size(); i++) {
            try {
                tabRootManagers.valueAt(i).broadcastMessageReceived(key, message);
            } catch (Exception e) {
                LogUtils.log(this, e);
                break;
            }
        }
    }

    /**
     * Lets text shared while the activity is already running go through the same handling as at
     * launch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSharedText(intent);
    }

    /**
     * The OK button starts a user-requested engine data check.
     */
    public void showCheckTTSEngineAlert() {
        Utils.showAlertMessage(this, getString(R.string.message_install_tts_engine), getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              checkTTSEngine();

            }
        });
    }

    /**
     * Unlike the automatic check, this marks the request as coming from the user, so a failing
     * result can open the installer. A device with no activity for the check gets the
     * not-supported alert.
     */
    public void checkTTSEngine() {
        try {


            isTTSRequested = true;
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, CHECK_TTS);

        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                Utils.showAlertMessage(this, null, getString(R.string.pronounce_not_supported));
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * from chooses fromLocale, the English locale, and otherwise toLocale for the app's language.
     * A missing engine or locale, or missing voice data, shows the install prompt. Other
     * unsupported results do nothing.
     */
    public void speak(String text, boolean from) {

        try {


            TextToSpeech tts = getTextToSpeech();
            Locale l = from? fromLocale:toLocale;
            if(tts==null||l==null){
                showCheckTTSEngineAlert();

            }else {

                int result = tts.isLanguageAvailable(l);

                if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE) {
                    tts.setLanguage(l);
                    // Raises music volume to half of its maximum when it is lower. Example: a
                    // maximum of 15 gives 7 through integer division, so a volume of 4 becomes 7
                    // and a volume of 9 is left as is.
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int value = streamMaxVolume / 2;
                    if (streamVolume < value) {
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
                    }
                    // QUEUE_FLUSH drops anything still queued, so a new word cuts off the previous
                    // one.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                    showCheckTTSEngineAlert();
                }
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Opens the system wireless settings; a failure is logged.
     */
    private void openWirelessSettings() {
        try {
            startActivity(new Intent(
                    Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    public TextToSpeech getTextToSpeech() {
        return sTts;

    }

    /**
     * Scans every locale known to the runtime for one matching the app's language and one that is
     * English, and keeps the last matches the engine supports. A failed init goes straight to
     * installTTSData, which acts only for user-requested checks.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                Locale defaultLocale = Locale.getDefault();
                Locale[] locales = Locale.getAvailableLocales();
                String language = languageCode;
                // Nepali is looked up as Hindi, so a ".ne" app speaks with a Hindi voice.
                if("ne".equals(language)){
                    language="hi";
                }
                boolean to = true, from = true;
                boolean needToInstallTTSDataFrom = false;
                boolean needToInstallTTSDataTo = false;
                // Scanning continues past supported matches, and later ones overwrite the earlier
                // locale. The to and from flags stop updates only after a locale that reports
                // country and variant support and also equals the device default.
                for (int i = 0; i < locales.length; i++) {

                    if (language.equalsIgnoreCase(locales[i].getLanguage()) && to) {

                        // The target-language lookup has no inner try, so an exception here ends
                        // the whole scan and the availability flags below are not updated.
                        int result = sTts.isLanguageAvailable(locales[i]);

                        if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE) {
                            toLocale = locales[i];
                            if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)  {
                                if(defaultLocale.equals(locales[i])) {
                                    to = false;
                                }
                            }

                        } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                            needToInstallTTSDataTo = true;
                        }
                    }
                    if ("en".equalsIgnoreCase(locales[i].getLanguage()) && from) {
                        try {
                            int result = sTts.isLanguageAvailable(locales[i]);

                            if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE) {
                                fromLocale = locales[i];
                                if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                    if(defaultLocale.equals(locales[i])) {
                                        from = false;
                                    }
                                }
                            } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                                needToInstallTTSDataFrom = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (needToInstallTTSDataFrom || needToInstallTTSDataTo) {
                    installTTSData();
                }

                // Counts as available when a supported locale was found or when voice data only
                // needs installing. Example: missing data and no supported locale makes this true
                // while toLocale stays null, and speak then shows the install alert.
                isToLanguageTTSAvailable = needToInstallTTSDataTo || toLocale != null;
                isFromLanguageTTSAvailable = needToInstallTTSDataFrom || fromLocale != null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            installTTSData();
        }
    }

    /**
     * Does nothing unless the user started the check. Online, it opens the system voice-data
     * installer; offline, it asks to open wireless settings.
     */
    public void installTTSData() {
        try {
            if (!isTTSRequested) {
                return;
            }
            if (Utils.isDeviceOnline(DictionaryActivity.this)) {

                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } else {
               showOfflineAlert();

            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Records which view controller started the request, so its result can be routed back to it in
     * onActivityResult.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, AbstractViewController avc) {

        avcs.put(requestCode, avc);
        super.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A passing check replaces any existing engine, releasing the old one first; onInit then
        // chooses locales. Any other result leads to installTTSData.
        if (requestCode == CHECK_TTS) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                try {
                    // An engine from an earlier check is released before it is replaced.
                    if (sTts != null) {
                        sTts.shutdown();
                    }
                    sTts = new TextToSpeech(this, this);
                } catch (Exception e) {
                    LogUtils.log(this, e);
                    return;
                }
            } else {
                installTTSData();
            }
        }
        // CHECK_TTS results also continue past this block into the controller routing below, since
        // CHECK_TTS is neither this code nor the restore code.
        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
            // Waits 500 ms before re-checking the overlay permission after returning from the
            // settings screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this)) {

                            Utils.showAlertMessage(DictionaryActivity.this, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? getString(R.string.request_draw_on_other_app_oreo) : getString(R.string.request_draw_on_other_app),
                                    getString(R.string.ok), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            showOverlayPermissionPopupIfRequired();
                                        }
                                    }, getString(R.string.settings), new DialogInterface.OnClickListener() {

                                        // The button labelled with the settings string reopens the
                                        // info dialog in cancelable mode, while OK sends the user
                                        // back to the permission screen.
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            showInitialMessage(true);
                                        }
                                    });
                        } else if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
                            // After the permission is granted, devices whose manufacturer matches
                            // this check also get the popup that leads to app details settings.
                            showPopupCopyToSearchAndFloatingIcon();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }, 500);


        } else if (requestCode != REQUEST_CODE_RESOLUTION_RESTORE) {
            // Results for requests started through the three-argument startActivityForResult go to
            // the stored controller; all others go to the superclass.
            AbstractViewController avc = avcs.get(requestCode);
            if (avc != null) {
                avc.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }
    }



    /**
     * Saves the three choices from the info dialog with commit, so
     * Utils.manageClipboardAndNotificationbar reads them at once. It then schedules
     * word-of-the-day when chosen and, when needed, opens the overlay permission screen or the
     * manufacturer popup.
     */
    public void saveInitaiSettings(boolean enableNotitificationBarIcon, boolean notitifyWordOfTheDay, boolean enableOverIcon, boolean fromSettings) {
        try {

            getSharedPreferences()
                    .edit()
                    .putBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF",
                            enableNotitificationBarIcon)
                    .putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS",
                            enableOverIcon)
                    .putBoolean("KEY_SHOW_WORD_OF_THE_DAY",
                            notitifyWordOfTheDay)
                    .commit();

            // Runs after the synchronous commit so it sees the values just written.
            Utils.manageClipboardAndNotificationbar(this);

            if(notitifyWordOfTheDay){
                Utils.scheduleWordOfTheDay(this, getSharedPreferences());
            }if(!showOverlayPermissionPopupIfRequired()) {
                // Reached only when the overlay screen was not opened: on API 28 and below, with
                // copy scanning enabled (defaulting to on here), devices matching the manufacturer
                // check get the settings popup.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && getSharedPreferences().getBoolean("COPY_SCANNER_ON_OFF", true)) {
                    if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                        showPopupCopyToSearchAndFloatingIcon();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system screen for drawing over other apps only after the info dialog has been
     * confirmed (message id 5), the floating icon is enabled and the permission is still missing.
     * Returns whether the screen was opened.
     */
    public boolean showOverlayPermissionPopupIfRequired() {
        try {
            boolean isShown=false;
            Log.e("DictionaryActivity", "showOverlayPermissionPopupIfRequired");
            int lastPopupShownMessageId = sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 0);
            if (lastPopupShownMessageId == 5 && Utils.isFloatingIconEnabled(getSharedPreferences())&&Utils.shouldStartOverlayPermissionActivity(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                isShown=true;
            }
            return isShown;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    /**
     * Adds or clears the window flag; setKeepScreenOn changes only the stored field, not the
     * window.
     */
    public void keepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }



    /**
     * Builds a custom dialog whose positive button opens this app's system details screen and
     * whose negative button only dismisses it.
     */
    public void showPopupCopyToSearchAndFloatingIcon() {
        try {

            final View view = Utils.getView(this, R.layout.layout_popup_settings);
            final Dialog dialog = Utils.getTransparentDialog(this, view);
            Button btnOk = view.findViewById(R.id.button_positive);
            Button btnCancel = view.findViewById(R.id.button_negative);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        DictionaryActivity.this.openAppDetailsSettings();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            dialog.show();
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }


    public void openAppDetailsSettings() {
        try {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(i);
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

    public Typeface getToTypeface() {
        return toTypeface;
    }

    public Typeface getCondensedTypeface() {
        return condensedTypeface;
    }

    public float getEnglishFontSize() {
        return engFontSize;
    }

    public float getOtherFontSize() {
        return otherFontSize;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Passes text through the script formatter when one was chosen in onCreate; with none, the
     * same string is returned.
     */
    public String getFormattedString(String str) {

        if (stringHandler != null) {
            str = stringHandler.formatToDisplay(str);
        }

        return str;
    }

    /**
     * Same pass-through rule as getFormattedString, using the formatter's input conversion.
     */
    public String formatInput(String str) {
        if (stringHandler != null) {
            str = stringHandler.formatInput(str);
        }

        return str;
    }

    /**
     * Same pass-through rule, using the formatter's reverse conversion.
     */
    public String reversreInput(String str) {
        if (stringHandler != null) {
            str = stringHandler.reversreInput(str);
        }

        return str;
    }

    /**
     * Starts from text_size_2, uses text_size_4 for ".bn" and ".ur" and text_size_3 for ".hi",
     * ".ar" and ".ps", then multiplies by the saved factor. Example: a 48-pixel text_size_3 with
     * factor 1.25 gives 60.
     */
    public void initOtherFontSize() {
        try {
            otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
            if (packageName.endsWith(".bn")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_4);
            } else if (packageName.endsWith(".ur")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_4);
            } else if (packageName.endsWith(".hi")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ar")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ps")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            }

            // The factor key is used for every non-English script, not only Bengali.
            otherFontSize =otherFontSize* getSharedPreferences().getFloat("KEY_FONT_FACTOR_BENGALI", 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The English size is text_size_2 times KEY_FONT_FACTOR_ENGLISH, with 1.0 as the default
     * factor.
     */
    public void initEngFontSize() {
        try {
            engFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2)
                    * getSharedPreferences().getFloat("KEY_FONT_FACTOR_ENGLISH", 1.0f);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DatabaseAccessor getDatabaseAccessor() {
        return databaseAccessor;
    }

    /**
     * Shows the setup dialog with notification, floating icon and word-of-the-day choices, filled
     * from saved preferences. With cancelable false, turning options off may trigger a warning
     * before saveInitaiSettings runs; with cancelable true the warnings are skipped.
     */
    public void showInitialMessage(final boolean cancelable) {
        try {
            final View view = Utils.getView(DictionaryActivity.this, R.layout.layout_info_message);
            final Dialog dialog = Utils.getTransparentDialog(DictionaryActivity.this, view);


            final Button btnOk = view.findViewById(R.id.button_positive);
            final CheckBox ckNotificationBar = view.findViewById(R.id.check_box_show_icon_on_notification_bar);
            final CheckBox ckOveridIcon = view.findViewById(R.id.check_box_show_icon_on_other_apps);
            final TextView tvOveridIcon = view.findViewById(R.id.text_view_show_icon_on_other_apps);
            final CheckBox ckWordOfTheDay = view.findViewById(R.id.check_box_notify_word_of_the_day);

            // The floating icon row is visible only when the constant default enables that
            // feature.
            ckOveridIcon.setVisibility(Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS ? View.VISIBLE : View.GONE);
            tvOveridIcon.setVisibility(Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS ? View.VISIBLE : View.GONE);

            ckNotificationBar.setVisibility(View.VISIBLE);

            ckNotificationBar.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true));
            ckOveridIcon.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS));
            ckWordOfTheDay.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));


            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        dialog.dismiss();
                        // Storing 5 stops the dialog from reappearing at launch and allows
                        // showOverlayPermissionPopupIfRequired to act.
                        sharedPreferences.edit().putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 5).apply();

                        final boolean enableNotitificationBarIcon = ckNotificationBar.isChecked();
                        final boolean notitifyWordOfTheDay = ckWordOfTheDay.isChecked();
                        final boolean enableOverIcon = ckOveridIcon.isChecked();

                        // On API 29 and above, unchecking the floating icon during first setup
                        // prompts a warning. Yes turns copy scanning off and keeps the choices; No
                        // saves them with the floating icon forced on.
                        if (!enableOverIcon && Build.VERSION.SDK_INT > Build.VERSION_CODES.P&&!cancelable) {
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.copy_to_search_will_not_work_10),
                                    getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                getSharedPreferences()
                                                        .edit()
                                                        .putBoolean("COPY_SCANNER_ON_OFF",
                                                                false).apply();
                                                saveInitaiSettings(enableNotitificationBarIcon, notitifyWordOfTheDay, enableOverIcon, cancelable);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                saveInitaiSettings(enableNotitificationBarIcon, notitifyWordOfTheDay, true, cancelable);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                        } else if (!enableNotitificationBarIcon && !enableOverIcon && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1&&!cancelable) {
                            // On API 26 and above, when both the notification icon and the
                            // floating icon are unchecked, No saves with the notification icon
                            // forced on instead.
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.copy_to_search_will_not_work),
                                    getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                getSharedPreferences()
                                                        .edit()
                                                        .putBoolean("COPY_SCANNER_ON_OFF",
                                                                false).commit();
                                                saveInitaiSettings(enableNotitificationBarIcon, notitifyWordOfTheDay, enableOverIcon, cancelable);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                saveInitaiSettings(true, notitifyWordOfTheDay, enableOverIcon, cancelable);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        } else {
                            // No warning applies, so the choices are saved exactly as checked.
                            saveInitaiSettings(enableNotitificationBarIcon, notitifyWordOfTheDay, enableOverIcon, cancelable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getAllPS_VALUES() {
        return PS_VALUES;
    }


    /**
     * Returns null for an id with no entry in the mapping.
     */
    public String getForwordMappingValue(int key) {
        return IDSToPS.get(key);
    }

    /**
     * The key must be present in PSToIDS, because the Integer from the map is unboxed into the int
     * result.
     */
    public int getReverseMappingValue(String key) {
        return PSToIDS.get(key);
    }

    public boolean isHistoryChanged() {
        return isHistoryChanged;
    }

    public void setHistoryChanged(boolean isHistoryChanged) {
        this.isHistoryChanged = isHistoryChanged;
    }

    public boolean isEnableLinks() {
        return enableLinks;
    }

    public void setEnableLinks(boolean enableLinks) {
        this.enableLinks = enableLinks;
    }

    /**
     * Closes this activity through forceFinish and then starts the package's launch intent with
     * CLEAR_TOP.
     */
    public void restartApp() {
        try{
            Intent i=null;
            forceFinish();
            i=getBaseContext().getPackageManager().getLaunchIntentForPackage( packageName );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the database from scratch on a worker thread while child 0 is shown. Afterwards it
     * shows the content again, tells the tabs their data changed and allows exit.
     */
    public void resetDatabase() {
        new AsyncTask<String, String, String>() {
            @Override
            public void onPreExecute() {
                try {

                    // The progress message is made invisible rather than gone, so it still takes
                    // up layout space during the rebuild.
                    mainViewAnimator.setDisplayedChild(0);
                    progressMessageView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public String doInBackground(String... params) {
                try {

                    if (databaseAccessor != null) {
                        databaseAccessor.closeDB();
                        databaseAccessor = null;
                    }

                    // The accessor is closed before its file is deleted, and the field is nulled
                    // so other code sees no open accessor during the rebuild.
                    DatabaseHelper.deleteDatabaseFile(DictionaryActivity.this);
                    DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    databaseAccessor.createTablesAndPorcess();
                    databaseAccessor.initTypeMapping(IDSToPS, PSToIDS, PS_VALUES, PS_IDS);
                    // Flags history as changed, so screens that check isHistoryChanged reload
                    // after the reset.
                    setHistoryChanged(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(String str) {
                try {
                    mainViewAnimator.setDisplayedChild(1);

                    // Sends a null message under this key to every existing tab manager.
                    DictionaryActivity.this.sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                    DictionaryActivity.this.isExitingOk = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    public boolean isBuiltInKeyboardAvailble() {
        return isBuiltInKeyboardAvailble;
    }



    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        try {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Handles the four toolbar actions. The offline toast for the first two items is only a
     * warning, and the intent is still started. Rating opens the store page only when online.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.mi_more:
                    if (!Mob.isOnline(DictionaryActivity.this)) {
                        Toast toast = Toast.makeText(DictionaryActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    Intent newintent = null;
                    try {
                        newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(Mob.acc_link));
                        startActivity(newintent);
                    } catch (ActivityNotFoundException activityNotFound) {
                        Toast.makeText(DictionaryActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                    return true;

                case R.id.mi_privacy:
                    if (!Mob.isOnline(DictionaryActivity.this)) {
                        Toast toast = Toast.makeText(DictionaryActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
                    return true;
                case R.id.mi_rate:

                    if (Mob.isOnline(this)) {
                        try {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                            Intent in = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(in);
                        } catch (ActivityNotFoundException e) {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                            Intent in = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(in);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Available", Toast.LENGTH_SHORT).show();
                    }
                    return true;

                // Shares a fixed promotional text with this package's store link through a
                // chooser.
                case R.id.mi_share:
                    Intent sIntent = new Intent(Intent.ACTION_SEND);
                    sIntent.setType("text/*");
                    sIntent.putExtra(Intent.EXTRA_TEXT, "Perfect your english using DIctionary Application   . So Download now  https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(sIntent, "Share App"));
                    return true;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Wraps the text in a plain-text SEND intent shown through a chooser titled with the share
     * string.
     */
    public void shareText(String text) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * LAST_COPY_TIME is written before the clip is set, so anything reading that preference sees
     * the time of this app's own copy.
     */
    public void copyText(String text) {
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).apply();
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard
                = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText("", text);

// Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
    }


    /**
     * The adapter's six rows map by position: 0 to 2 share both texts joined by a colon, only the
     * second, or only the first; 3 to 5 copy in the same order. Example: "cat" and its translation
     * give "cat:" followed by the translation.
     */
    public void showShareOrCopyOption(final String first, final String second) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new ShareCopyAdapter(this, first, second), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {

                        switch (index) {

                            case 0:
                                try {
                                    shareText(first + ":" + second);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 1:
                                try {
                                    shareText(second);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 2:
                                try {
                                    shareText(first);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 3:
                                try {
                                    copyText(first + ":" + second);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 4:
                                try {
                                    copyText(second);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 5:
                                try {
                                    copyText(first);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        final ListView listView = dialog.getListView();
        // Disables choice highlighting, so tapping a row acts like a button.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        dialog.show();
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Yes opens wireless settings; No just dismisses the dialog.
     */
    public void showOfflineAlert() {
        Utils.showAlertMessage(this, getString(R.string.go_online_request), getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }


    public boolean isOnlineTTSEnabled() {
        return isOnlineTTSEnabled;
    }

    public boolean isShowAntonyms() {
        return showAntonyms;
    }

    public void setShowAntonyms(boolean showAnyonyms) {
        this.showAntonyms = showAnyonyms;
    }

    public boolean isShowExample() {
        return showExample;
    }

    public void setShowExample(boolean showExample) {
        this.showExample = showExample;
    }

    public void setShowDef(boolean showDef) {
        this.showDef = showDef;
    }


    public boolean isWordAdded() {
        return isWordAdded;
    }

    /**
     * Persists the flag and then re-reads the suggestion setting. If that setting was never
     * written, it now follows the new flag value.
     */
    public void setWordAdded(boolean wordAdded) {

        try {
            isWordAdded = wordAdded;
            sharedPreferences.edit().putBoolean("KEY_IS_WORD_ADDED", wordAdded).apply();
            showAddedWordInWordSuggestion = sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION",
                    isWordAdded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowAddedWordInWordSuggestion() {
        return showAddedWordInWordSuggestion;
    }

    public void setShowAddedWordInWordSuggestion(boolean showAddedWordInWordSuggestion) {
        this.showAddedWordInWordSuggestion = showAddedWordInWordSuggestion;
    }


    public boolean isShowPhoneticsSymbol() {
        return showPhoneticsSymbol;
    }

    public int getWrongDrawbleColor() {
        return wrongDrawbleColor;
    }

    public int getCorrenctDrawbleColor() {
        return correnctDrawbleColor;
    }

    public int getWrongSignColor() {
        return wrongSignColor;
    }

    public int getCorrenctSignColor() {
        return correnctSignColor;
    }

    public boolean isShowBuiltinKeyboardPopup() {
        return showBuiltinKeyboardPopup;
    }

    public void setShowBuiltinKeyboardPopup(boolean showBuiltinKeyboardPopup) {
        try {
            this.showBuiltinKeyboardPopup = showBuiltinKeyboardPopup;
            sharedPreferences.edit().putBoolean("KEY_SHOW_BUILTIN_KEYBOARD", showBuiltinKeyboardPopup).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedKeyboardIndex() {
        return selectedKeyboardIndex;
    }

    public void setSelectedKeyboardIndex(int selectedKeyboardIndex) {
        try {
            this.selectedKeyboardIndex = selectedKeyboardIndex;
            sharedPreferences.edit().putInt("KEY_SELECTED_KEYBOARD_INDEX", selectedKeyboardIndex).apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public boolean isShowDef() {
        return false;
    }

    /**
     * Menu items map to TITLE_IDS indices 0 to 3. The drawer is closed after every selection,
     * including unknown items.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        try{
            int id = item.getItemId();

            if (id == R.id.nav_home) {
                onTabTapped(0);
            } else if (id == R.id.nav_favorite) {
                onTabTapped(1);
            } else if (id == R.id.nav_history) {
                onTabTapped(2);

            } else if (id == R.id.nav_settings) {
                onTabTapped(3);
            }

            drawer.closeDrawer(GravityCompat.START);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * While the activity is in the background the floating icon service runs, provided the feature
     * is on and the overlay permission is already granted.
     */
    @Override
    public void onPause() {
        try {
            if (isFloatingIconEnabled) {
                if(!Utils.shouldStartOverlayPermissionActivity(this)){
                    if(!Utils.isServiceRunning(this,
                            FloatingViewAndClipboardService.class)) {
                        Intent intent = new Intent(this, FloatingViewAndClipboardService.class);
                        startService(intent);
                    }
                }
            }
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onPause: on return to the foreground the floating icon service is stopped under the
     * same two conditions.
     */
    @Override
    public void onResume() {
        try {
            if (isFloatingIconEnabled) {
                if(!Utils.shouldStartOverlayPermissionActivity(this)) {
                    if (Utils.isServiceRunning(this,
                            FloatingViewAndClipboardService.class)) {
                        stopService(new Intent(this, FloatingViewAndClipboardService.class));
                    }
                }
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a background index to a theme style number: 0 gives 1, 4 gives 8, 5 gives 0, 6 gives 7,
     * and any other index, such as 2, gives 4.
     */
    public static int getThemeStyle(int backgroundIndex) {
        switch (backgroundIndex)
        {
            case 0:
                return 1;

            case 4:
                return 8;

            case 5:
                return 0;

            case 6:
                return 7;

            default:
                return 4;
        }
    }

    /**
     * Switches to tab 0 and checks the matching drawer item. It also records a pending request not
     * to pop up the keyboard.
     */
    public void showHome() {
        try{
            // Stays true until celarDontPopupKeyboardRequest clears it.
            isDontPopupKeyboardRequestPending=true;
            onTabTapped(0);
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean isDontPopupKeyboardRequestPending() {
        return isDontPopupKeyboardRequestPending;
    }

    public void celarDontPopupKeyboardRequest() {
        isDontPopupKeyboardRequestPending=false;
    }
}
