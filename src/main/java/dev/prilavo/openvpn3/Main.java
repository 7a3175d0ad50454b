/*
 * Drives the main screen of a VPN client: the user enters credentials, picks a server and either a
 * payload or a user-made custom network, and a connect tap turns that choice into a config text
 * held by the ConfigBuilder singleton before InjectorService is started. When the service reports
 * through onInjectorStarted, the config is parsed into a Profile and handed to LaunchVPN;
 * VpnStatus state and byte-count callbacks then drive the status text, the progress ring and a
 * traffic chart redrawn once a second by the durationInfo runnable on Handler h. Server and
 * payload lists come from a config file in app storage that is kept encoded, decoded by
 * DataDecoder on each read, replaced by a remote fetch only when its version is newer, or imported
 * from a picked file. Custom networks live in a second JSON file changed by the add, edit and
 * delete dialogs. onCreate must run first: it sets prefs, the request queue, the views and h, all
 * of which onResume and the callbacks read.
 */
package dev.prilavo.openvpn3;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.onesignal.OneSignal;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.TrafficHistory;
import de.blinkt.openvpn.core.VpnStatus;

import dev.mawa.friends.vpn.pro.R;
import dev.prilavo.openvpn3.activities.ConfigConverter;
import dev.prilavo.openvpn3.activities.LogWindow;
import dev.prilavo.openvpn3.views.CircleProgressBar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInitializer;
import unnamed.AppUpdater;
import unnamed.BaseActivity;
import unnamed.ConfigBuilder;
import unnamed.ConnectionLevel;
import unnamed.CrashHandler;
import unnamed.CustomNetworkAdapter;
import unnamed.DataDecoder;
import unnamed.PayloadAdapter;
import unnamed.PayloadGenerator;
import unnamed.Profile;
import unnamed.ProfileStore;
import unnamed.ServerAdapter;
import unnamed.SpinnerItem;
import unnamed.SpinnerItemAdapter;
import unnamed.StringDecoder;
import unnamed.StyledDialog;

public class Main extends BaseActivity implements View.OnClickListener, VpnStatus.StateListener, VpnStatus.ByteCountListener, InjectorService.Listener {
    public static final String TAG = StringDecoder.decode(8646742923237431159L);
    public static final String PREFS_NAME = StringDecoder.decode(8646742631179655031L);
    public static final String PREFS_KEY = StringDecoder.decode(8646742571050112887L);
    /**
     * Holds the ad loaded by loadInterstitialAd until showInterstitialAd uses it; null means no ad
     * is ready, and showInterstitialAd sets it back to null after showing so the same ad object is
     * not shown twice.
     */
    public InterstitialAd interstitialAd;
    /**
     * Set by loadRewardedAd's callback and read by showRewardedAd, which updateState calls; after
     * the user earns a reward a fresh ad is loaded into this field.
     */
    public RewardedAd rewardedAd;
    /**
     * Ad unit ids passed to InterstitialAd.load and RewardedAd.load; they are plain instance
     * fields, so a change only takes effect on the next load call.
     */
    public String interstitialAdUnitId = StringDecoder.decode(8646658990986532727L);
    public String rewardedAdUnitId = StringDecoder.decode(8646659145605355383L);
    /**
     * Request code matched in onActivityResult: a result with code 92 carries a profile id that is
     * loaded, saved again and followed by a rebuild of the spinners.
     */
    public int profileRequestCode = 92;
    public EditText unameET, passET;
    public Spinner serverSpinner, payloadSpinner;
    /**
     * Backing list for sAdapter and the server spinner; reloadServerList puts a synthetic entry at
     * index 0 before the servers from the config file, and both connection methods treat spinner
     * position 0 as "pick a random server".
     */
    public ArrayList<JSONObject> serverList;
    public ServerAdapter sAdapter;
    /**
     * Backing list for pAdapter; reloadPayloadList fills it with saved payloads, then default
     * ones, then sorts the whole list with createSortComparator.
     */
    public ArrayList<JSONObject> payloadList;
    public PayloadAdapter pAdapter;
    public Button connect, disconnect;
    public TextView durationTV;
    public TextView lineStatus;

    public ListView graphListView;
    public GraphAdapter graphAdapter;

    public Spinner customnetworks;
    /**
     * Backing list for cAdapter and the customnetworks spinner; refreshCustomNetworks clears and
     * refills it in place, so the adapter keeps pointing at the same list object.
     */
    public List<JSONObject> CNetList;
    public CustomNetworkAdapter cAdapter;
    /**
     * Reassigned each time the add or edit dialog inflates its layout, so the PayloadGenerator
     * callback in whichever dialog is open writes into that dialog's own text field.
     */
    public EditText customtweakedt;
    public Switch n_customtweaks;
    public ImageView custom_add_tweaks, custom_edit_tweaks, custom_delete_tweaks;
    /**
     * Persisted with getPreferences and restored in initGraphViews; toggling the checkbox stores
     * the new value and asks the graph adapter to redraw.
     */
    public boolean useLogScale;

    /**
     * Created in initGraphViews; onResume, updateByteCount and onDestroy post or remove
     * durationInfo on it, so initGraphViews must run in onCreate before onResume touches this
     * field.
     */
    public Handler h;

    public int accentColor, dataOutColor, dataInColor;
    /**
     * Set to true after a connect tap passes the credential check and to false on a disconnect
     * tap; it is a boxed Boolean that starts as false.
     */
    public Boolean connected = false;
    /**
     * Set to true by updateState when certain status messages arrive, just before the UI is
     * returned to its disconnected state.
     */
    public boolean rewardEarned = false;
    /**
     * Redraws the traffic chart and reposts itself 1000 ms later, so once posted it keeps running
     * once per second until removed; updateByteCount removes pending copies before posting again
     * so the next redraw is a second after the latest byte count.
     */
    public Runnable durationInfo = new Runnable() {
        @Override
        public void run() {
            graphAdapter.notifyDataSetChanged();
            h.postDelayed(durationInfo, 1000);
        }
    };

    public ArrayAdapter<Profile> profileAdapter;
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    public AppUpdateManager appUpdateManager;
    public AdView adView;
    public ReviewManager reviewManager;
    public ReviewInfo reviewInfo;

    /**
     * Binder interface to OpenVPNService, set by vpnConnection once the bind from onCreate
     * completes and cleared when the service disconnects; the disconnect branch of onClick checks
     * for null before calling stopVPN.
     */
    public de.blinkt.openvpn.core.IOpenVPNServiceInternal vpn;
    /**
     * Local InjectorService instance set by injectorConnection; stopVpnService and unbindInjector
     * rely on it being null whenever the service is not bound.
     */
    public InjectorService mService;
    /**
     * Last clean log message from VpnStatus, refreshed at the start of every updateState run and
     * then matched against several decoded marker strings.
     */
    public String statusTextValue;
    /**
     * Shared Volley queue created in onCreate and stopped in onDestroy; cacheRemoteText and
     * fetchServerConfig use it, while checkAccountStatus creates a queue of its own for each call.
     */
    public RequestQueue requestQueue;

    /**
     * Hashes the bytes of message (platform default charset) with a MessageDigest whose algorithm
     * name comes from a decoded string, and renders the digest as hex text; it returns null when
     * that algorithm is not available.
     */
    public static final String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(8646765793938282359L));
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255 before formatting: byte -1
                // becomes 255 and prints as "ff", while byte 10 prints as the single character
                // "a".
                String part = Integer.toHexString(b & 0xff);
                // Single-character parts such as "a" are prefixed with a decoded padding string
                // until they reach two characters, so every byte takes a fixed width in the
                // output.
                while (part.length() < 2) {
                    part = StringDecoder.decode(8646765742398674807L) + part;
                }
                hex.append(part);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Builds a device fingerprint string and returns its hash in upper case, or null when md5Hex
     * fails; the same device fields always give the same id, and checkAccountStatus sends it to
     * the account server.
     */
    public static String getDeviceIdHex() {
        // Because Build.SERIAL is a String, each following int is appended as decimal text: a
        // BOARD of length 7 adds "2", a BRAND of length 5 adds "0", and so on for six fields, with
        // HARDWARE appended unchanged at the end.
        String hex = md5Hex(Build.SERIAL + Build.BOARD.length() % 5 +
                Build.BRAND.length() % 5 + Build.DEVICE.length() % 5 +
                Build.MANUFACTURER.length() % 5 + Build.MODEL.length() % 5 +
                Build.PRODUCT.length() % 5 + Build.HARDWARE);
        return hex == null ? null : hex.toUpperCase(Locale.getDefault());
    }

    /**
     * Positive-button action of the warning dialog: clears both credential fields with decoded
     * values and persists them at once, so the next launch does not restore the old login.
     */
    private void reset(View v) {
        unameET.setText(StringDecoder.decode(8646742845928019831L));
        passET.setText(StringDecoder.decode(8646742850222987127L));
        saveCredentials();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        // Code 92 does not return here, so execution falls into the code checks below; 92 matches
        // none of 43, 231 or 392 and ends at the early return.
        if (requestCode == profileRequestCode) {
            Profile profile = ProfileStore.getProfile(this, data.getStringExtra(StringDecoder.decode(8646637576279594871L)));
            getProfileStore();
            ProfileStore.saveProfile(this, profile);
            initServerSpinners();
            refreshProfileCount();
        }
        Uri uri;
        // Code 43 carries a path string rather than a Uri, so a Uri is assembled from that path
        // with a decoded scheme before it reaches the converter.
        if (requestCode == 43) {
            String config = data.getStringExtra(StringDecoder.decode(8646637773848090487L));
            uri = new Uri.Builder().path(config).scheme(StringDecoder.decode(8646637687948744567L)).build();
        } else {
            // Code 231 is the result of openConConfigConverter's own startActivityForResult; the
            // new profile is added to profileAdapter and the spinners are rebuilt, and the method
            // returns so the converter is not opened again.
            if (requestCode == 231) {
                String profileUUID = data.getStringExtra(StringDecoder.decode(8646637709423581047L));
                profileAdapter.add(ProfileStore.getProfile(this, profileUUID));
                initServerSpinners();
                return;
            }
            // data was already checked for null at the top, so only the request code decides here:
            // anything other than 392 is ignored.
            if (requestCode != 392 || data == null)
                return;
            uri = data.getData();
        }
        // Reached only for codes 43 and 392, each with a Uri built above.
        this.openConfigConverter(uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);

        // OneSignal logs verbosely to logcat and shows no visual alerts; it is initialised with
        // this context before the app id is set.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(StringDecoder.decode(8646657586532226935L));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A second editor on the same default preferences, kept as a field for the spinner
        // listeners and initDefaultPrefs, which commit synchronously through it.
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        requestQueue = Volley.newRequestQueue(this);

        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // only the main thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        initDefaultPrefs();
        // Binding lets injectorConnection register this activity as the service listener, which is
        // how onInjectorStarted is reached after a connect.
        bindInjectorService();
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(StringDecoder.decode(8646657401848633207L));
        // The intent action makes OpenVPNService return the binder that vpnConnection wraps with
        // IOpenVPNServiceInternal.Stub.asInterface; BIND_AUTO_CREATE starts the service if it is
        // not running.
        bindService(intent, this.vpnConnection, BIND_AUTO_CREATE);
        // initMainViews restores credentials and builds all spinners, which needs prefs from
        // above; initGraphViews then creates the chart adapter and Handler h.
        initMainViews();
        initGraphViews();
        refreshProfileCount();
        requestInAppReview();
        checkForAppUpdate();
        clearTempFiles();
        setupMenuButtons();

        loadBannerAd();
        loadInterstitialAd();

        // The listener shows showFatalErrorDialog with the text AppUpdater supplies when an update
        // is reported; that dialog cannot be cancelled and its only button ends the process.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setListener((isUpdateAvailable, update) -> {
            if (isUpdateAvailable) {
                showFatalErrorDialog(update);
            }
        });

        // Any exception from check is swallowed so a failed update check never stops startup.
        try {
            appUpdater.check();
        } catch (Exception ignored) {
        }

        AppInitializer.initialize(this);

        // The startup dialog appears on each launch until its positive button calls
        // disableStartupPrompt, which stores false under this key; the default is true.
        boolean showStartup = prefs.getBoolean(StringDecoder.decode(8646742785798477687L), true);
        if (showStartup) {
            showStartupDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView tv = findViewById(R.id.servertextVersion);
        tv.setText(getServerVersion());

        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // Only an immediate update that was already in progress is resumed here; new
                    // updates are started by checkForAppUpdate in onCreate, and both use request
                    // code 65.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        AppUpdateType.IMMEDIATE,
                                        Main.this,
                                        65);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        cacheRemoteText();
        checkAccountStatus();
        // The same key showHideTweaksDialog writes; setCustomTweaksVisible is called on every
        // resume and reattaches all of its listeners each time.
        boolean isCustomTweaks = prefs.getBoolean(StringDecoder.decode(8646647785416857463L), false);
        setCustomTweaksVisible(isCustomTweaks);
        // Silent mode keeps the progress dialog hidden and suppresses the "no newer version"
        // toast, so this background check is invisible unless the config actually changes.
        fetchServerConfig(true);

        // Both listeners are added on every resume; onDestroy removes the state listener.
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        h.postDelayed(durationInfo, 1000);
        clearTempFiles();
    }

    public final void refreshProfileCount() {
        getProfileStore().getProfiles().size();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reports every menu item as handled, so no selection falls through to the superclass.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.connect) {
            String username = unameET.getText().toString();
            String password = passET.getText().toString();
            boolean userPass = !username.isEmpty();
            boolean passPass = !password.isEmpty();

            // Both fields must be non-empty; with either empty only a toast appears and nothing is
            // started or locked.
            if (userPass && passPass) {
                // This is the flag the custom-tweaks switch writes, so the switch position decides
                // whether the config comes from the selected custom network or from the selected
                // payload.
                boolean isCustomTweaks = prefs.getBoolean(StringDecoder.decode(8646662212212004727L), false);
                if (isCustomTweaks) {
                    startConnectionFromCustomNetwork();
                } else {
                    startConnectionFromServer();
                }
                // Both start methods catch their own exceptions and show a toast, so the steps
                // below still run, and the UI is locked, even when building the config failed.
                saveCredentials();
                lockForConnection();
                checkAccountStatus();
                loadInterstitialAd();
                // Both ad types are requested now so they may be ready when disconnect or
                // updateState wants to show them.
                loadRewardedAd();
                connected = true;
            } else {
                Toast.makeText(this, StringDecoder.decode(8646658110518237047L), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.disconnect) {
            // The injector is stopped before the VPN binder call, and vpn may still be null if the
            // bind from onCreate has not completed.
            stopVpnService();
            showInterstitialAd();
            if (vpn != null) {
                try {
                    vpn.stopVPN(true);
                } catch (RemoteException ignored) {
                }
            }
            connected = false;
            // Also calls stopVpnService again, which is harmless because stopService on a stopped
            // service does nothing.
            restoreDisconnectedUi();
        }
    }

    @Override
    public void updateState(String state, String logmessage, int ressourceId, ConnectionLevel level, Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusTextValue = VpnStatus.getLastCleanLogMessage(Main.this);
                TextView statusTextView = Main.this.findViewById(R.id.status);
                // The decoded name is the same one importProfileBytes gives every profile it
                // creates, so only connections started from this screen update the status views.
                if (Main.this.getProfileStore().getProfileByName(StringDecoder.decode(8646657934424577911L)) != null) {
                    if (Main.this.getProfileStore().getProfileByName(StringDecoder.decode(8646657934424577911L)).getUuidString().
                            equals(VpnStatus.getLastConnectedVPNProfile())) {
                        // When the message contains this marker the status turns the connected
                        // colour and a rewarded ad is requested; this runs again on each update
                        // whose message still contains the marker.
                        if (Main.this.statusTextValue.contains(StringDecoder.decode(8646650100404230007L))) {
                            {
                                Main.this.showRewardedAd();
                                statusTextView.setText(StringDecoder.decode(8646650074634426231L));
                                TextView vpnstatus = findViewById(R.id.vpnstatus);
                                vpnstatus.setText(StringDecoder.decode(8646649705267238775L));
                                vpnstatus.setTextColor(getResources().getColor(R.color.connects));
                                statusTextView.setTextColor(getResources().getColor(R.color.connects));
                            }
                        } else {
                            TextView vpnstatus = findViewById(R.id.vpnstatus);
                            vpnstatus.setText(StringDecoder.decode(8646649679497434999L));
                            vpnstatus.setTextColor(getResources().getColor(R.color.red));
                            statusTextView.setTextColor(getResources().getColor(R.color.red));
                            // Three known markers are mapped to fixed texts, checked in order, so
                            // a message containing several markers gets the text of the first
                            // match; any other message is shown unchanged.
                            if (Main.this.statusTextValue.contains(StringDecoder.decode(8646649658022598519L))) {
                                statusTextView.setText(StringDecoder.decode(8646649632252794743L));
                            } else if (Main.this.statusTextValue.contains(StringDecoder.decode(8646649782576650103L))) {
                                statusTextView.setText(StringDecoder.decode(8646649756806846327L));
                            } else if (Main.this.statusTextValue.contains(StringDecoder.decode(8646650426821744503L))) {
                                statusTextView.setText(StringDecoder.decode(8646650667339913079L));
                            } else {
                                statusTextView.setText(Main.this.statusTextValue);
                            }
                        }

                        // Each connection stage maps to a fixed ring value: wait 30, auth 50, get
                        // config 70, assign IP 80, add routes 90, connected 100. Only the
                        // connected stage passes true, which switches the ring to the connected
                        // colour; for example state_auth draws 50% in red.
                        if (ressourceId == R.string.state_wait) {
                            Main.this.updateProgressBar(30, false);
                        }
                        if (ressourceId == R.string.state_auth) {
                            Main.this.updateProgressBar(50, false);
                        }
                        if (ressourceId == R.string.state_get_config) {
                            Main.this.updateProgressBar(70, false);
                        }
                        if (ressourceId == R.string.state_assign_ip) {
                            Main.this.updateProgressBar(80, false);
                        }
                        if (ressourceId == R.string.state_add_routes) {
                            Main.this.updateProgressBar(90, false);
                        }
                        // On reaching the connected state the config is rechecked silently and the
                        // account is checked again, so an account flagged while connecting is
                        // disconnected right away.
                        if (ressourceId == R.string.state_connected) {
                            Main.this.updateProgressBar(100, true);
                            Main.this.fetchServerConfig(true);
                            Main.this.checkAccountStatus();
                            Toast.makeText(Main.this, StringDecoder.decode(8646650628685207415L), Toast.LENGTH_SHORT).show();
                        }
                        // Simulates a tap on disconnect, which runs the disconnect branch of
                        // onClick and therefore stops both services and restores the idle UI.
                        if (Main.this.statusTextValue.contains(StringDecoder.decode(8646650263612987255L))) {
                            Main.this.updateProgressBar(0, false);
                            Toast.makeText(Main.this, StringDecoder.decode(8646650173418674039L), Toast.LENGTH_SHORT).show();
                            Main.this.disconnect.callOnClick();
                        }
                        if (Main.this.statusTextValue.contains(StringDecoder.decode(8646650289382791031L))) {
                            Main.this.updateProgressBar(0, false);
                            rewardEarned = true;
                            Main.this.disconnect.callOnClick();
                        }
                        // For these three markers the UI returns to idle without calling
                        // disconnect; any other message re-locks the UI, so controls stay disabled
                        // during ordinary progress updates.
                        if (Main.this.statusTextValue.contains(StringDecoder.decode(8646648859158681463L)) ||
                                Main.this.statusTextValue.contains(StringDecoder.decode(8646648837683844983L)) ||
                                Main.this.statusTextValue.contains(StringDecoder.decode(8646648988007700343L))) {
                            {
                                rewardEarned = true;
                                Main.this.updateProgressBar(0, false);
                                restoreDisconnectedUi();
                                statusTextView.setText(StringDecoder.decode(8646648614345545591L));
                            }
                        } else {
                            lockForConnection();
                        }
                    } else {
                        // A different profile is active, so the ring is reset to 0 and a fixed
                        // text replaces the status.
                        Main.this.updateProgressBar(0, false);
                        statusTextView.setText(StringDecoder.decode(8646648601460643703L));
                    }
                }
            }
        });
    }

    /**
     * Returns the controls to the idle state set by lockForConnection; the three custom-tweak
     * buttons are re-enabled only when the switch is on, which matches the rule its change
     * listener keeps. It also calls stopVpnService, so every caller stops the injector too.
     */
    public final void restoreDisconnectedUi() {

        if (n_customtweaks != null) {
            if (n_customtweaks.isChecked()) {
                if (custom_edit_tweaks != null) {
                    custom_edit_tweaks.setEnabled(true);
                }
                if (custom_add_tweaks != null) {
                    custom_add_tweaks.setEnabled(true);
                }
                if (custom_delete_tweaks != null) {
                    custom_delete_tweaks.setEnabled(true);
                }
            }
            n_customtweaks.setEnabled(true);
        }

        LinearLayout linegraphView = findViewById(R.id.linegraphView);
        customnetworks.setEnabled(true);
        ListView graphListView = findViewById(R.id.graph_listview);
        ImageView banner = findViewById(R.id.banner);
        // Hiding the chart list means durationInfo's redraws are not visible while idle;
        // buildLineData also clears its data whenever the connect button is shown.
        graphListView.setVisibility(View.GONE);
        unameET.setEnabled(true);
        passET.setEnabled(true);
        disconnect.setVisibility(View.GONE);
        connect.setVisibility(View.VISIBLE);
        serverSpinner.setEnabled(true);
        payloadSpinner.setEnabled(true);
        stopVpnService();
    }


    /**
     * Builds fresh lists and adapters for the server and payload spinners and the custom network
     * spinner on every call, so calling it after the config file changes reloads all three; saved
     * positions are restored only when still in range.
     */
    public final void initServerSpinners() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        final SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, spinnerItems);
        serverSpinner = findViewById(R.id.server_spin);
        serverList = new ArrayList<>();
        sAdapter = new ServerAdapter(Main.this, serverList);
        serverSpinner.setAdapter(sAdapter);
        // Must run after setAdapter: reloadServerList adds to serverList, which sAdapter already
        // wraps, so the spinner sees the new entries when notified.
        reloadServerList();

        payloadSpinner = findViewById(R.id.payload_spin);
        payloadList = new ArrayList<>();
        pAdapter = new PayloadAdapter(Main.this, payloadList);
        payloadSpinner.setAdapter(pAdapter);
        reloadPayloadList();

        initCustomNetworks();

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // commit writes synchronously; setSelection below also fires this listener, which
                // writes the same index back.
                prefsEditor.putInt(StringDecoder.decode(8646658720403593079L), position).commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        payloadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                prefsEditor.putInt(StringDecoder.decode(8646658926562023287L), position).commit();
                try {
                    // Each check reads an integer field of the selected payload and maps values 0
                    // to 5 to a label; a missing field throws JSONException, which skips every
                    // later check and leaves the label as it was.
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringDecoder.decode(8646658862137513847L)) == 0) {
                        TextView selected_tunnel = findViewById(R.id.selected_tunnel);
                        selected_tunnel.setText(StringDecoder.decode(8646658840662677367L));
                    }

                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringDecoder.decode(8646658527130064759L)) == 1) {
                        TextView selected_tunnel = findViewById(R.id.selected_tunnel);
                        selected_tunnel.setText(StringDecoder.decode(8646658436935751543L));
                    }

                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringDecoder.decode(8646658638799214455L)) == 2) {
                        TextView selected_tunnel = findViewById(R.id.selected_tunnel);
                        selected_tunnel.setText(StringDecoder.decode(8646658617324377975L));
                    }

                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringDecoder.decode(8646658578669672311L)) == 3) {
                        TextView selected_tunnel = findViewById(R.id.selected_tunnel);
                        selected_tunnel.setText(StringDecoder.decode(8646658557194835831L));
                    }

                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringDecoder.decode(8646659347468818295L)) == 4) {
                        TextView selected_tunnel = findViewById(R.id.selected_tunnel);
                        selected_tunnel.setText(StringDecoder.decode(8646659257274505079L));
                    }

                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringDecoder.decode(8646659222914766711L)) == 5) {
                        TextView selected_tunnel = findViewById(R.id.selected_tunnel);
                        selected_tunnel.setText(StringDecoder.decode(8646659476317837175L));
                    }
                } catch (JSONException ignored) {
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        // A saved index is applied only if it is below the current count: with 3 servers, a saved
        // 5 is ignored and the spinner keeps its default first entry.
        if (prefs.getInt(StringDecoder.decode(8646658720403593079L), 0) < serverSpinner.getAdapter().getCount()) {
            serverSpinner.setSelection(prefs.getInt(StringDecoder.decode(8646658720403593079L), 0));
        }

        if (prefs.getInt(StringDecoder.decode(8646658926562023287L), 0) < payloadSpinner.getAdapter().getCount()) {
            payloadSpinner.setSelection(prefs.getInt(StringDecoder.decode(8646658926562023287L), 0));
        }
    }

    /**
     * Persists both fields with separate asynchronous apply calls; initMainViews reads the same
     * two keys on the next launch.
     */
    public final void saveCredentials() {
        String prefUsername = unameET.getText().toString();
        String prefPass = passET.getText().toString();
        prefs.edit().putString(StringDecoder.decode(8646638284949198711L), prefUsername).apply();
        prefs.edit().putString(StringDecoder.decode(8646638194754885495L), prefPass).apply();
    }

    /**
     * Reads the whole stream as text in 1024-char chunks using the platform default charset; the
     * loop stops when read returns -1 at the end. Any exception is swallowed, so a failing stream
     * yields whatever was read so far, or an empty string.
     */
    public String readStreamToString(InputStream in) {
        StringBuilder sb = new StringBuilder();
        try {
            Reader r = new BufferedReader(new InputStreamReader(in));
            char[] buffer = new char[1024];
            int read;
            while ((read = r.read(buffer, 0, buffer.length)) > 0) {
                sb.append(buffer, 0, read);
            }
            r.close();
        } catch (Exception ignored) {
        }
        return sb.toString();
    }

    /**
     * Copies an asset byte by byte into memory and decodes it with the platform default charset; a
     * missing asset prints the stack trace and yields an empty string instead of throwing.
     */
    public final String readAssetText(String assetName) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            InputStream istream = getAssets().open(assetName);
            int intVal;
            while ((intVal = istream.read()) != -1) {
                byteArrayOutputStream.write(intVal);
            }
            istream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    public final void startConnectionFromCustomNetwork()
    {
        try {
            ConfigBuilder profile_builder = ConfigBuilder.getInstance(this);

            Random random = new Random();

            // Drawn before the selection is known; with an empty list nextInt(0) throws
            // IllegalArgumentException, and a null list throws NullPointerException, both ending
            // the method in the catch below.
            int server_index = random.nextInt(loadServerList().length());

            // the first spinner entry stands for a random server
            JSONObject selectedserver;
            if (serverSpinner.getSelectedItemPosition() == 0) {
                selectedserver = loadServerList().getJSONObject(server_index);
            } else {
                // findSelectedServer returns null when no config entry has the selected name, and
                // the getString calls below then throw into the catch.
                selectedserver = findSelectedServer();
            }

            String remoteip = selectedserver.getString(StringDecoder.decode(8646645418889877367L));
            String remoteport = selectedserver.getString(StringDecoder.decode(8646645440364713847L));
            String remoteudp = selectedserver.getString(StringDecoder.decode(8646645358760335223L));

            profile_builder.setServerHost(remoteip);
            profile_builder.setServerPort(remoteport);

            profile_builder.setServerName(selectedserver.getString(StringDecoder.decode(8646646067429939063L)));
            profile_builder.setRequestHost(selectedserver.getString(StringDecoder.decode(8646646269293401975L)));

            String str_connect = StringDecoder.decode(8646646264998434679L) + remoteport + StringDecoder.decode(8646646230638696311L) + selectedserver.getString(StringDecoder.decode(8646646170509154167L));
            String str_remotes = String.format(StringDecoder.decode(8646645822616803191L), StringDecoder.decode(8646644405277595511L));

            // The custom network entry supplies the tunnel type, optional auth pair, proxy, path
            // and payload text, while server fields come from selectedserver.
            JSONObject selectedpayload = (JSONObject) customnetworks.getSelectedItem();

            int selected_tunnel = selectedpayload.getInt(StringDecoder.decode(8646644607141058423L));

            // When manual tunnel mode is on, its stored mode overrides the entry's type: mode 0
            // gives type 2, mode 1 gives type 3, mode 2 gives type 0, and any other stored value
            // keeps the entry's own type.
            boolean manual_tunnel = prefs.getBoolean(StringDecoder.decode(8646644516946745207L), false);
            if (manual_tunnel) {
                int manual_tunnel_mode = prefs.getInt(StringDecoder.decode(8646644177644328823L), 0);
                if (manual_tunnel_mode == 0)
                    selected_tunnel = 2;
                if (manual_tunnel_mode == 1)
                    selected_tunnel = 3;
                if (manual_tunnel_mode == 2)
                    selected_tunnel = 0;
            }

            profile_builder.setTunnelType(selected_tunnel);

            profile_builder.setPayloadName(selectedpayload.getString(StringDecoder.decode(8646644130399688567L)));

            // Auth is enabled only when both auth fields exist and at least one is non-empty; with
            // a non-empty user the password becomes a fixed decoded value, and with only a
            // password the user name does.
            if (!selectedpayload.has(StringDecoder.decode(8646644358032955255L)) || !selectedpayload.has(StringDecoder.decode(8646644336558118775L))) {
                profile_builder.setAuthEnabled(false);
            } else {
                String user = selectedpayload.getString(StringDecoder.decode(8646644242068838263L));
                String pass = selectedpayload.getString(StringDecoder.decode(8646645045227722615L));

                if (!user.isEmpty() || !pass.isEmpty()) {
                    if (!user.isEmpty()) {
                        profile_builder.setAuthEnabled(true);
                        profile_builder.setAuthUsername(user);
                        profile_builder.setAuthPassword(StringDecoder.decode(8646645019457918839L));

                    } else if (!pass.isEmpty()) {
                        profile_builder.setAuthEnabled(true);
                        profile_builder.setAuthPassword(pass);
                        profile_builder.setAuthUsername(StringDecoder.decode(8646645023752886135L));

                    }
                } else {
                    profile_builder.setAuthEnabled(false);
                }

            }

            // Types 2 and 5 use a proxy: the entry's own proxy object when present, where an empty
            // host or one containing the decoded marker is replaced by a value from the server
            // entry; without a proxy object a server field and a decoded port are used.
            if (selected_tunnel == 2 || selected_tunnel == 5) {
                if (selectedpayload.has(StringDecoder.decode(8646645028047853431L))) {
                    JSONObject proxyobj = selectedpayload.getJSONObject(StringDecoder.decode(8646645028047853431L));
                    String server = proxyobj.getString(StringDecoder.decode(8646645148306937719L));
                    profile_builder.setProxyPort(proxyobj.getString(StringDecoder.decode(8646645105357264759L)));
                    String ensure_ip = StringDecoder.decode(8646645126832101239L);
                    if (server.contains(ensure_ip) || server.isEmpty()) {
                        profile_builder.setProxyHost(remoteport);
                    } else {
                        profile_builder.setProxyHost(server);
                    }

                } else {
                    profile_builder.setProxyHost(selectedserver.getString(StringDecoder.decode(8646645092472362871L)));
                    profile_builder.setProxyPort(StringDecoder.decode(8646644735990077303L));
                }
            }
            // Types 3 and 4 each rebuild the connect line from remoteport and a server field,
            // using their own decoded prefix and separator strings.
            if (selected_tunnel == 3) {
                str_connect = StringDecoder.decode(8646644688745437047L) + remoteport + StringDecoder.decode(8646644654385698679L)
                        + selectedserver.getString(StringDecoder.decode(8646644662975633271L));
            }
            if (selected_tunnel == 4) {
                str_connect = StringDecoder.decode(8646644864839096183L) + remoteport + StringDecoder.decode(8646644830479357815L)
                        + selectedserver.getString(StringDecoder.decode(8646644839069292407L));
            }

            // Type 5 can take a path from the entry: a non-empty path turns path mode on only if
            // another field is present, and takes both the request host and the connect line's
            // last part from the entry instead of the server.
            if (selected_tunnel == 5) {
                str_connect = StringDecoder.decode(8646643391665313655L) + remoteport + StringDecoder.decode(8646643357305575287L)
                        + selectedserver.getString(StringDecoder.decode(8646643365895509879L));
                if (selectedpayload.has(StringDecoder.decode(8646643292881065847L))) {
                    String path = selectedpayload.getString(StringDecoder.decode(8646643490449561463L));
                    if (!path.isEmpty()) {
                        profile_builder.setPathEnabled(selectedpayload.has(StringDecoder.decode(8646643481859626871L)));
                        profile_builder.setRequestHost(selectedpayload.getString(StringDecoder.decode(8646643129672308599L)));
                        str_connect = StringDecoder.decode(8646643052362897271L) + remoteport + StringDecoder.decode(8646643018003158903L)
                                + selectedpayload.getString(StringDecoder.decode(8646643026593093495L));
                    } else {
                        profile_builder.setPathEnabled(false);
                        profile_builder.setRequestHost(selectedserver.getString(StringDecoder.decode(8646643224161589111L)));
                    }
                } else {
                    profile_builder.setRequestHost(selectedserver.getString(StringDecoder.decode(8646643151147145079L)));
                }
            } else {
                profile_builder.setPathEnabled(false);
            }

            // With the stored-payload flag on, both payload texts come from preferences and the
            // entry's own payload fields are ignored; note the second stored value goes to
            // setPayload and the first to setExtraPayload.
            if (prefs.getBoolean(StringDecoder.decode(8646643902766421879L), false)) {
                String payload_data = prefs.getString(StringDecoder.decode(8646643838341912439L), StringDecoder.decode(8646644035910408055L));
                String bc_payload_data = prefs.getString(StringDecoder.decode(8646644040205375351L), StringDecoder.decode(8646644018730538871L));
                profile_builder.setPayload(bc_payload_data);
                profile_builder.setExtraPayload(payload_data);

            } else {
                if (selectedpayload.has(StringDecoder.decode(8646644023025506167L))) {
                    // Decoded tokens in the payload text are replaced with remoteport and
                    // remoteudp, and the extra payload gets only the remoteudp replacement.
                    String payload_data = selectedpayload
                            .getString(StringDecoder.decode(8646644023025506167L)).
                            replace(StringDecoder.decode(8646643679428122487L), remoteport).replace(StringDecoder.decode(8646643640773416823L), remoteudp);
                    profile_builder.setPayload(payload_data);
                }
                if (selectedpayload.has(StringDecoder.decode(8646643606413678455L))) {
                    String payload_data = selectedpayload.getString(StringDecoder.decode(8646643572053940087L)).
                            replace(StringDecoder.decode(8646643812572108663L), remoteudp);
                    profile_builder.setExtraPayload(payload_data);
                }
            }

            // Type 0 replaces both the connect line and the remotes line with its own decoded
            // forms, overriding any line set above.
            if (selected_tunnel == 0) {
                str_connect = StringDecoder.decode(8646643778212370295L) + remoteport + StringDecoder.decode(8646643743852631927L)
                        + selectedserver.getString(StringDecoder.decode(8646643752442566519L));
                str_remotes = StringDecoder.decode(8646642305038587767L);
            }

            // The config ends with asset text after two token replacements; the pieces are joined
            // with a decoded separator in a fixed order: connect line, remotes line, one decoded
            // line, then the asset text.
            String custom_extra_options = readAssetText(StringDecoder.decode(8646642313628522359L));
            custom_extra_options = custom_extra_options.replace(StringDecoder.decode(8646642219139241847L), StringDecoder.decode(8646642184779503479L)).
                    replace(StringDecoder.decode(8646642429592639351L), StringDecoder.decode(8646642356578195319L));
            String nlChar = StringDecoder.decode(8646642008685844343L);
            String configpayload = str_connect + nlChar + str_remotes + nlChar + StringDecoder.decode(8646642017275778935L) + nlChar + custom_extra_options;

            // Must happen before startService, because onInjectorStarted reads this config back
            // from the same ConfigBuilder singleton.
            profile_builder.setConfig(configpayload);

            VpnStatus.addStateListener(this);

            Intent i = new Intent(this, InjectorService.class);
            i.setAction(StringDecoder.decode(8646642025865713527L));
            // Clearing temp files happens right after the service start request, before the
            // service has necessarily begun running.
            startService(i);

            clearTempFiles();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public final void startConnectionFromServer()
    {
        try {
            ConfigBuilder profile_builder = ConfigBuilder.getInstance(this);
            Random random = new Random();
            int server_index = random.nextInt(loadServerList().length());

            // the first spinner entry stands for a random server
            JSONObject selectedserver;
            if (serverSpinner.getSelectedItemPosition() == 0) {
                selectedserver = loadServerList().getJSONObject(server_index);
            } else {
                selectedserver = findSelectedServer();
            }

            String remoteip = selectedserver.getString(StringDecoder.decode(8646636687221364599L));
            String remoteport = selectedserver.getString(StringDecoder.decode(8646636708696201079L));
            String remoteudp = selectedserver.getString(StringDecoder.decode(8646636901969729399L));

            profile_builder.setServerHost(remoteip);
            profile_builder.setServerPort(remoteport);

            profile_builder.setServerName(selectedserver.getString(StringDecoder.decode(8646636511127705463L)));
            profile_builder.setRequestHost(selectedserver.getString(StringDecoder.decode(8646636506832738167L)));

            String str_connect = StringDecoder.decode(8646636433818294135L) + remoteport + StringDecoder.decode(8646636674336462711L) + selectedserver.getString(StringDecoder.decode(8646636614206920567L));
            String str_remotes = String.format(StringDecoder.decode(8646636609911953271L), StringDecoder.decode(8646637047998617463L));

            JSONObject selectedpayload = (JSONObject) payloadSpinner.getSelectedItem();

            // The tunnel type from the payload entry can be overridden by manual tunnel mode
            // below, mapping stored modes 0, 1 and 2 to types 2, 3 and 0.
            int selected_tunnel = selectedpayload.getInt(StringDecoder.decode(8646636974984173431L));

            boolean manual_tunnel = prefs.getBoolean(StringDecoder.decode(8646637228387243895L), false);
            if (manual_tunnel) {
                int manual_tunnel_mode = prefs.getInt(StringDecoder.decode(8646637095243257719L), 0);
                if (manual_tunnel_mode == 0)
                    selected_tunnel = 2;
                if (manual_tunnel_mode == 1)
                    selected_tunnel = 3;
                if (manual_tunnel_mode == 2)
                    selected_tunnel = 0;
            }

            profile_builder.setTunnelType(selected_tunnel);

            profile_builder.setPayloadName(selectedpayload.getString(StringDecoder.decode(8646635673609082743L)));

            if (!selectedpayload.has(StringDecoder.decode(8646635626364442487L)) || !selectedpayload.has(StringDecoder.decode(8646635604889606007L))) {
                profile_builder.setAuthEnabled(false);
            } else {
                String user = selectedpayload.getString(StringDecoder.decode(8646635853997709175L));
                String pass = selectedpayload.getString(StringDecoder.decode(8646635763803395959L));

                if (!user.isEmpty() || !pass.isEmpty()) {
                    if (!user.isEmpty()) {
                        profile_builder.setAuthEnabled(true);
                        profile_builder.setAuthUsername(user);
                        profile_builder.setAuthPassword(StringDecoder.decode(8646635738033592183L));

                    } else if (!pass.isEmpty()) {
                        profile_builder.setAuthEnabled(true);
                        profile_builder.setAuthPassword(pass);
                        profile_builder.setAuthUsername(StringDecoder.decode(8646635742328559479L));

                    }
                } else {
                    profile_builder.setAuthEnabled(false);
                }
            }

            if (selected_tunnel == 2 || selected_tunnel == 5) {
                // For type 2, a payload field chosen from three decoded values selects the port:
                // remoteport, remoteudp, or an optional third server field; when that third field
                // is absent or empty the choice falls back to remoteport.
                if (selected_tunnel == 2 && selectedpayload.has(StringDecoder.decode(8646635746623526775L))) {
                    if (selectedpayload.getString(StringDecoder.decode(8646635394436208503L)).equals(StringDecoder.decode(8646635317126797175L))) {
                        str_connect = StringDecoder.decode(8646635330011699063L) + remoteport + StringDecoder.decode(8646635570529867639L) + selectedserver.getString(StringDecoder.decode(8646635579119802231L));
                        profile_builder.setServerPort(remoteport);
                    } else if (selectedpayload.getString(StringDecoder.decode(8646635506105358199L)).equals(StringDecoder.decode(8646636253429667703L))) {
                        str_connect = StringDecoder.decode(8646636266314569591L) + remoteudp + StringDecoder.decode(8646636231954831223L) + selectedserver.getString(StringDecoder.decode(8646636171825289079L));
                        profile_builder.setServerPort(remoteudp);
                    } else if (selectedpayload.getString(StringDecoder.decode(8646636373688751991L)).equals(StringDecoder.decode(8646636365098817399L))) {

                        if (!selectedserver.has(StringDecoder.decode(8646636317854177143L))) {
                            str_connect = StringDecoder.decode(8646634728716277623L) + remoteport + StringDecoder.decode(8646634694356539255L) + selectedserver.getString(StringDecoder.decode(8646634702946473847L));
                            profile_builder.setServerPort(remoteport);
                        } else {
                            // A non-empty third field sets both the server port and the first part
                            // of the connect line, replacing remoteport in both places.
                            if (!selectedserver.getString(StringDecoder.decode(8646635969961826167L)).isEmpty()) {
                                profile_builder.setServerPort(selectedserver.getString(StringDecoder.decode(8646635896947382135L)));
                                str_connect = StringDecoder.decode(8646636098810845047L) + selectedserver.getString(StringDecoder.decode(8646636064451106679L))
                                        + StringDecoder.decode(8646636060156139383L) + selectedserver.getString(StringDecoder.decode(8646636000026597239L));
                            } else {
                                str_connect = StringDecoder.decode(8646634552622618487L) + remoteport + StringDecoder.decode(8646634518262880119L)
                                        + selectedserver.getString(StringDecoder.decode(8646634526852814711L));
                                profile_builder.setServerPort(remoteport);
                            }
                        }
                    }
                }

                // Type 5 makes the same three-way port choice as type 2, each with its own decoded
                // connect-line pieces.
                if (selected_tunnel == 5 && selectedpayload.has(StringDecoder.decode(8646634629932029815L))) {
                    if (selectedpayload.getString(StringDecoder.decode(8646634277744711543L)).equals(StringDecoder.decode(8646634269154776951L))) {
                        str_connect = StringDecoder.decode(8646634213320202103L) + remoteport + StringDecoder.decode(8646634453838370679L) + selectedserver.getString(StringDecoder.decode(8646634462428305271L));
                        profile_builder.setServerPort(remoteport);
                    } else if (selectedpayload.getString(StringDecoder.decode(8646634389413861239L)).equals(StringDecoder.decode(8646635136738170743L))) {
                        str_connect = StringDecoder.decode(8646635149623072631L) + remoteudp + StringDecoder.decode(8646635115263334263L) + selectedserver.getString(StringDecoder.decode(8646635123853268855L));
                        profile_builder.setServerPort(remoteudp);
                    } else if (selectedpayload.getString(StringDecoder.decode(8646635050838824823L)).equals(StringDecoder.decode(8646635248407320439L))) {
                        if (!selectedserver.has(StringDecoder.decode(8646635269882156919L))) {
                            str_connect = StringDecoder.decode(8646633405866350455L) + remoteport + StringDecoder.decode(8646633646384519031L) + selectedserver.getString(StringDecoder.decode(8646633654974453623L));
                            profile_builder.setServerPort(remoteport);
                        } else {
                            if (!selectedserver.getString(StringDecoder.decode(8646635196867712887L)).isEmpty()) {
                                profile_builder.setServerPort(selectedserver.getString(StringDecoder.decode(8646634848975361911L)));
                                str_connect = StringDecoder.decode(8646634775960917879L) + selectedserver.getString(StringDecoder.decode(8646635016479086455L)) + StringDecoder.decode(8646634943464642423L)
                                        + selectedserver.getString(StringDecoder.decode(8646634952054577015L));
                            } else {
                                str_connect = StringDecoder.decode(8646633504650598263L) + remoteport + StringDecoder.decode(8646633470290859895L) + selectedserver.getString(StringDecoder.decode(8646633478880794487L));
                                profile_builder.setServerPort(remoteport);
                            }
                        }
                    }
                }

                // Without a proxy object the proxy comes from a server field and a decoded port;
                // with one, the host is first passed through DataDecoder.
                if (!selectedpayload.has(StringDecoder.decode(8646633581960009591L))) {
                    profile_builder.setProxyHost(selectedserver.getString(StringDecoder.decode(8646633826773145463L)));
                    profile_builder.setProxyPort(StringDecoder.decode(8646632370779232119L));
                } else {
                    JSONObject proxyobj = selectedpayload.getJSONObject(StringDecoder.decode(8646633229772691319L));
                    String server = DataDecoder.decode(proxyobj.getString(StringDecoder.decode(8646633152463279991L)));
                    profile_builder.setProxyPort(proxyobj.getString(StringDecoder.decode(8646633109513607031L)));
                    String ensure_ip = StringDecoder.decode(8646633130988443511L);

                    // An empty host or one containing the decoded marker is replaced using a
                    // payload field: one value takes a non-empty server field, another takes
                    // remoteudp when a server field is non-empty, a third takes remoteport, and
                    // any other fallback uses remoteport. Without that payload field the host
                    // becomes remoteport.
                    if (server.contains(ensure_ip) || server.isEmpty()) {
                        if (!selectedpayload.has(StringDecoder.decode(8646633371506612087L))) {
                            profile_builder.setProxyHost(remoteport);
                        } else {
                            if (selectedpayload.getString(StringDecoder.decode(8646633294197200759L)).equals(StringDecoder.decode(8646634041521510263L))) {
                                if (selectedserver.has(StringDecoder.decode(8646634062996346743L)) && !selectedserver.getString(StringDecoder.decode(8646633989981902711L)).isEmpty()) {
                                    server = selectedserver.getString(StringDecoder.decode(8646634191845365623L));
                                    profile_builder.setProxyHost(server);
                                } else {
                                    server = remoteport;
                                    profile_builder.setProxyHost(server);
                                }
                            }

                            if (selectedpayload.getString(StringDecoder.decode(8646634118830921591L)).equals(StringDecoder.decode(8646633766643603319L))) {
                                if (selectedserver.has(StringDecoder.decode(8646633779528505207L)) && !selectedserver.getString(StringDecoder.decode(8646633663564388215L)).isEmpty()) {
                                    server = remoteudp;
                                    profile_builder.setProxyHost(server);
                                } else {
                                    server = remoteport;
                                    profile_builder.setProxyHost(server);
                                }
                            }

                            if (selectedpayload.getString(StringDecoder.decode(8646633891197654903L)).equals(StringDecoder.decode(8646633813888243575L))) {
                                server = remoteport;
                                profile_builder.setProxyHost(server);
                            }
                        }
                    } else {
                        profile_builder.setProxyHost(server);
                    }

                }
            }
            // Types 3 and 4 repeat the three-way port choice of type 2 with their own connect-line
            // pieces; without the selecting payload field the default connect line from above is
            // kept.
            if (selected_tunnel == 3 && selectedpayload.has(StringDecoder.decode(8646632323534591863L))) {
                if (selectedpayload.getString(StringDecoder.decode(8646632314944657271L)).equals(StringDecoder.decode(8646632512513152887L))) {
                    str_connect = StringDecoder.decode(8646632456678578039L) + remoteport + StringDecoder.decode(8646632422318839671L) + selectedserver.getString(StringDecoder.decode(8646632430908774263L));
                    profile_builder.setServerPort(remoteport);
                } else if (selectedpayload.getString(StringDecoder.decode(8646632083016423287L)).equals(StringDecoder.decode(8646632074426488695L))) {
                    str_connect = StringDecoder.decode(8646632018591913847L) + remoteudp + StringDecoder.decode(8646632259110082423L) + selectedserver.getString(StringDecoder.decode(8646632267700017015L));
                    profile_builder.setServerPort(remoteudp);
                } else if (selectedpayload.getString(StringDecoder.decode(8646632194685572983L)).equals(StringDecoder.decode(8646632942009882487L))) {
                    if (!selectedserver.has(StringDecoder.decode(8646632963484718967L))) {
                        str_connect = StringDecoder.decode(8646632748736354167L) + remoteport + StringDecoder.decode(8646632714376615799L) + selectedserver.getString(StringDecoder.decode(8646632722966550391L));
                        profile_builder.setServerPort(remoteport);
                    } else {
                        if (!selectedserver.getString(StringDecoder.decode(8646632890470274935L)).isEmpty()) {
                            profile_builder.setServerPort(selectedserver.getString(StringDecoder.decode(8646633092333737847L)));
                            str_connect = StringDecoder.decode(8646633019319293815L) + selectedserver.getString(StringDecoder.decode(8646632984959555447L))
                                    + StringDecoder.decode(8646632637067204471L) + selectedserver.getString(StringDecoder.decode(8646632645657139063L));
                        } else {
                            str_connect = StringDecoder.decode(8646632572642695031L) + remoteport + StringDecoder.decode(8646632813160863607L)
                                    + selectedserver.getString(StringDecoder.decode(8646632821750798199L));
                            profile_builder.setServerPort(remoteport);
                        }
                    }
                }
            }
            if (selected_tunnel == 4 && selectedpayload.has(StringDecoder.decode(8646631275562571639L))) {
                if (selectedpayload.getString(StringDecoder.decode(8646631198253160311L)).equals(StringDecoder.decode(8646631395821655927L))) {
                    str_connect = StringDecoder.decode(8646631408706557815L) + remoteport + StringDecoder.decode(8646631374346819447L) + selectedserver.getString(StringDecoder.decode(8646631382936754039L));
                    profile_builder.setServerPort(remoteport);
                } else if (selectedpayload.getString(StringDecoder.decode(8646631035044403063L)).equals(StringDecoder.decode(8646630957734991735L))) {
                    str_connect = StringDecoder.decode(8646630970619893623L) + remoteudp + StringDecoder.decode(8646630936260155255L) + selectedserver.getString(StringDecoder.decode(8646631151008520055L));
                    profile_builder.setServerPort(remoteudp);
                } else if (selectedpayload.getString(StringDecoder.decode(8646631146713552759L)).equals(StringDecoder.decode(8646631069404141431L))) {
                    if (!selectedserver.has(StringDecoder.decode(8646631846793222007L))) {
                        str_connect = StringDecoder.decode(8646631632044857207L) + remoteport + StringDecoder.decode(8646631597685118839L) + selectedserver.getString(StringDecoder.decode(8646631606275053431L));
                        profile_builder.setServerPort(remoteport);
                    } else {
                        if (!selectedserver.getString(StringDecoder.decode(8646631773778777975L)).isEmpty()) {
                            profile_builder.setServerPort(selectedserver.getString(StringDecoder.decode(8646631975642240887L)));
                            str_connect = StringDecoder.decode(8646631971347273591L) + selectedserver.getString(StringDecoder.decode(8646631936987535223L))
                                    + StringDecoder.decode(8646631589095184247L) + selectedserver.getString(StringDecoder.decode(8646631528965642103L));
                        } else {
                            str_connect = StringDecoder.decode(8646631524670674807L) + remoteport + StringDecoder.decode(8646631490310936439L)
                                    + selectedserver.getString(StringDecoder.decode(8646631705059301239L));
                            profile_builder.setServerPort(remoteport);
                        }
                    }
                }
            }
            // Type 5 path handling matches the custom network version; every other type turns path
            // mode off explicitly so a previous setting in the singleton builder does not carry
            // over.
            if (selected_tunnel == 5) {
                if (selectedpayload.has(StringDecoder.decode(8646630158871074679L))) {
                    String path = selectedpayload.getString(StringDecoder.decode(8646630150281140087L));
                    if (!path.isEmpty()) {
                        profile_builder.setPathEnabled(selectedpayload.has(StringDecoder.decode(8646630347849635703L)));
                        profile_builder.setRequestHost(selectedpayload.getString(StringDecoder.decode(8646630270540224375L)));
                        str_connect = StringDecoder.decode(8646629918352906103L) + remoteport + StringDecoder.decode(8646629883993167735L)
                                + selectedpayload.getString(StringDecoder.decode(8646629892583102327L));
                    } else {
                        profile_builder.setPathEnabled(false);
                        profile_builder.setRequestHost(selectedserver.getString(StringDecoder.decode(8646629815273690999L)));
                    }
                } else {
                    profile_builder.setRequestHost(selectedserver.getString(StringDecoder.decode(8646630017137153911L)));
                }
            } else {
                profile_builder.setPathEnabled(false);
            }

            // With the stored-payload flag on, both texts come from preferences, as in the custom
            // network version.
            if (prefs.getBoolean(StringDecoder.decode(8646630012842186615L), false)) {
                String payload_data = prefs.getString(StringDecoder.decode(8646630704331921271L), StringDecoder.decode(8646630695741986679L));
                String bc_payload_data = prefs.getString(StringDecoder.decode(8646630700036953975L), StringDecoder.decode(8646630884720547703L));
                profile_builder.setPayload(bc_payload_data);
                profile_builder.setExtraPayload(payload_data);
            } else {
                if (selectedpayload.has(StringDecoder.decode(8646630889015514999L))) {
                    // A non-empty value in this field means the payload is stored
                    // DataDecoder-encoded; it is decoded first and then a token is replaced with a
                    // server field, remoteudp or remoteport depending on another payload field and
                    // on which server fields are present.
                    if (!selectedpayload.getString(StringDecoder.decode(8646630854655776631L)).isEmpty()) {
                        if (selectedpayload.has(StringDecoder.decode(8646630820296038263L))) {
                            if (selectedpayload.getString(StringDecoder.decode(8646630468108719991L)).equals(StringDecoder.decode(8646630459518785399L))) {
                                String payload_data;
                                if (selectedserver.has(StringDecoder.decode(8646630412274145143L))) {
                                    if (!selectedserver.getString(StringDecoder.decode(8646630614137608055L)).isEmpty()) {
                                        payload_data = DataDecoder.decode(selectedpayload
                                                .getString(StringDecoder.decode(8646630541123164023L))).
                                                replace(StringDecoder.decode(8646630506763425655L),
                                                        selectedserver.getString(StringDecoder.decode(8646646685905229687L)));
                                    } else {
                                        payload_data = DataDecoder.decode(selectedpayload
                                                .getString(StringDecoder.decode(8646646612890785655L))).
                                                replace(StringDecoder.decode(8646646578531047287L), remoteport);
                                    }
                                } else {
                                    payload_data = DataDecoder.decode(selectedpayload
                                            .getString(StringDecoder.decode(8646646608595818359L))).
                                            replace(StringDecoder.decode(8646646849113986935L), remoteport);
                                }

                                profile_builder.setPayload(payload_data);
                            }
                            if (selectedpayload.getString(StringDecoder.decode(8646646810459281271L)).equals(StringDecoder.decode(8646646733149869943L))) {
                                String payload_data;
                                if (selectedserver.has(StringDecoder.decode(8646646746034771831L))) {
                                    if (!selectedserver.getString(StringDecoder.decode(8646646355192747895L)).isEmpty()) {
                                        payload_data = DataDecoder.decode(selectedpayload
                                                .getString(StringDecoder.decode(8646646514106537847L))).
                                                replace(StringDecoder.decode(8646646479746799479L), remoteudp);
                                    } else {
                                        payload_data = DataDecoder.decode(selectedpayload
                                                .getString(StringDecoder.decode(8646646441092093815L))).
                                                replace(StringDecoder.decode(8646647231366076279L), remoteport);
                                    }
                                } else {
                                    payload_data = DataDecoder.decode(selectedpayload
                                            .getString(StringDecoder.decode(8646647261430847351L))).
                                            replace(StringDecoder.decode(8646647227071108983L), remoteport);
                                }

                                profile_builder.setPayload(payload_data);
                            }
                            if (selectedpayload.getString(StringDecoder.decode(8646647188416403319L)).equals(StringDecoder.decode(8646647385984898935L))) {
                                String payload_data = DataDecoder.decode(selectedpayload
                                        .getString(StringDecoder.decode(8646647398869800823L))).
                                        replace(StringDecoder.decode(8646647364510062455L), remoteport);
                                profile_builder.setPayload(payload_data);
                            }
                        } else {
                            // Without the mode field the decoded payload gets only the remoteport
                            // replacement.
                            String payload_data = DataDecoder.decode(selectedpayload
                                    .getString(StringDecoder.decode(8646647325855356791L))).
                                    replace(StringDecoder.decode(8646647291495618423L), remoteport);
                            profile_builder.setPayload(payload_data);
                        }
                    } else {
                        // An empty value in the encoding field means the payload is used as
                        // stored, with both the remoteport and remoteudp tokens replaced.
                        String payload_data = selectedpayload
                                .getString(StringDecoder.decode(8646646977963005815L))
                                .replace(StringDecoder.decode(8646646943603267447L), remoteport)
                                .replace(StringDecoder.decode(8646646904948561783L), remoteudp);
                        profile_builder.setPayload(payload_data);
                    }
                }
                if (selectedpayload.has(StringDecoder.decode(8646646870588823415L))) {
                    String payload_data;
                    // The extra payload is used as stored when this field is empty and passed
                    // through DataDecoder otherwise; either way only the remoteudp token is
                    // replaced.
                    if (selectedpayload.getString(StringDecoder.decode(8646647111106991991L)).isEmpty()) {
                        payload_data = selectedpayload.getString(StringDecoder.decode(8646647076747253623L)).
                                replace(StringDecoder.decode(8646647042387515255L), remoteudp);
                    } else {
                        payload_data = DataDecoder.decode(selectedpayload
                                .getString(StringDecoder.decode(8646647008027776887L))).
                                replace(StringDecoder.decode(8646645599278503799L), remoteudp);
                    }
                    profile_builder.setExtraPayload(payload_data);
                }
            }

            // Type 0 overrides the connect and remotes lines as in the custom network version.
            if (selected_tunnel == 0) {
                str_connect = StringDecoder.decode(8646645564918765431L) + remoteport + StringDecoder.decode(8646645530559027063L)
                        + selectedserver.getString(StringDecoder.decode(8646645539148961655L));
                str_remotes = StringDecoder.decode(8646645741012424567L);
            }

            String custom_extra_options = readAssetText(StringDecoder.decode(8646645749602359159L));
            custom_extra_options = custom_extra_options.replace(StringDecoder.decode(8646645655113078647L), StringDecoder.decode(8646645620753340279L)).
                    replace(StringDecoder.decode(8646645315810662263L), StringDecoder.decode(8646645242796218231L));
            String nlChar = StringDecoder.decode(8646645444659681143L);
            String configpayload = str_connect + nlChar + str_remotes + nlChar + StringDecoder.decode(8646645453249615735L) + nlChar + custom_extra_options;

            // Stored before the service starts, because onInjectorStarted reads it from the same
            // singleton.
            profile_builder.setConfig(configpayload);

            VpnStatus.addStateListener(this);

            Intent i = new Intent(this, InjectorService.class);
            i.setAction(StringDecoder.decode(8646645461839550327L));
            startService(i);

            clearTempFiles();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the custom-tweak controls and keeps three things in step with the switch: the stored
     * flag, which of the two spinners is visible, and whether the add, edit and delete buttons are
     * enabled. When visible is false the switch is forced off and the whole section is hidden.
     */
    public void setCustomTweaksVisible(boolean visible) {
        LinearLayout customNetworkLayout = findViewById(R.id.custom_network_layout);
        if (visible) {
            customNetworkLayout.setVisibility(View.VISIBLE);
        }
        n_customtweaks = findViewById(R.id.n_customtweaks);

        custom_add_tweaks = findViewById(R.id.custom_add_tweaks);
        custom_edit_tweaks = findViewById(R.id.custom_edit_tweaks);
        custom_delete_tweaks = findViewById(R.id.custom_delete_tweaks);

        // Each button checks the switch at tap time and only shows a toast when it is off, so the
        // dialogs open only in custom-network mode.
        custom_add_tweaks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (n_customtweaks.isChecked()) {
                    showAddTweakDialog();
                } else {
                    showToast(StringDecoder.decode(8646663023960823671L));
                }
            }
        });

        custom_edit_tweaks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (n_customtweaks.isChecked()) {
                        showEditTweakDialog();
                    } else {
                        showToast(StringDecoder.decode(8646663681090819959L));
                    }

                } catch (JSONException e) {
                    showToast(e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        custom_delete_tweaks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (n_customtweaks.isChecked()) {
                    AlertDialog.Builder adbuilder = new AlertDialog.Builder(Main.this);
                    adbuilder.setMessage(StringDecoder.decode(8646663788465002359L));
                    adbuilder.setPositiveButton(StringDecoder.decode(8646663517882062711L), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                deleteSelectedTweak();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    adbuilder.setNegativeButton(StringDecoder.decode(8646663535061931895L), null);

                    adbuilder.show();
                } else {
                    showToast(StringDecoder.decode(8646663547946833783L));
                }
            }
        });

        // The listener is attached before setChecked below so restoring the saved state also
        // updates spinner visibility and buttons; CompoundButton only notifies on an actual
        // change, so if the switch already holds the saved value the listener does not run.
        n_customtweaks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean(StringDecoder.decode(8646662212212004727L), true).apply();
                    customnetworks.setVisibility(View.VISIBLE);
                    payloadSpinner.setVisibility(View.GONE);
                } else {
                    editor.putBoolean(StringDecoder.decode(8646662212212004727L), false).apply();
                    payloadSpinner.setVisibility(View.VISIBLE);
                    customnetworks.setVisibility(View.GONE);
                }

                if (custom_edit_tweaks != null) {
                    custom_edit_tweaks.setEnabled(isChecked);
                }

                if (custom_add_tweaks != null) {
                    custom_add_tweaks.setEnabled(isChecked);
                }

                if (custom_delete_tweaks != null) {
                    custom_delete_tweaks.setEnabled(isChecked);
                }
            }
        });

        boolean savedstate = prefs.getBoolean(StringDecoder.decode(8646662212212004727L), false);
        n_customtweaks.setChecked(savedstate);

        // Unchecking here fires the listener when the switch was on, which stores false, so hiding
        // the section also turns custom-network connections off.
        if (!visible) {
            n_customtweaks.setChecked(false);
            customNetworkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every entry whose name matches the selected custom network from both arrays of the
     * custom payload file and rewrites the file; when no file exists yet, loadCustomPayloads
     * returns the bundled defaults, so the first deletion writes those defaults minus the removed
     * entry.
     */
    public final void deleteSelectedTweak() throws JSONException {
        JSONObject payloadsobj = loadCustomPayloads();

        JSONObject selected_tweak = (JSONObject) customnetworks.getSelectedItem();
        JSONArray custom_payloads = payloadsobj.getJSONArray(StringDecoder.decode(8646769788257867639L));
        for (int i = 0; i < custom_payloads.length(); i++) {
            if (custom_payloads.getJSONObject(i).getString(StringDecoder.decode(8646644130399688567L)).equals(
                    selected_tweak.getString(StringDecoder.decode(8646644130399688567L)))) {
                // Decrementing i after remove keeps the loop on the element that shifted into this
                // slot: with names [A, B, B, C] and B selected, i=1 removes B, becomes 0, then i=1
                // finds the second B and removes it too.
                custom_payloads.remove(i--);
            }
        }

        JSONArray save_tweaks = payloadsobj.getJSONArray(StringDecoder.decode(8646769818322638711L));
        for (int i = 0; i < save_tweaks.length(); i++) {
            if (save_tweaks.getJSONObject(i).getString(StringDecoder.decode(8646644130399688567L)).equals(
                    selected_tweak.getString(StringDecoder.decode(8646644130399688567L)))) {
                save_tweaks.remove(i--);
            }
        }

        try {
            OutputStream configOutputStream = new FileOutputStream(new File(getFilesDir(), StringDecoder.decode(8646753656360703863L)));

            // toString(2) writes indented JSON; the FileOutputStream overwrites the whole file,
            // and refreshCustomNetworks then reloads the list from it.
            byte[] var_savedata = payloadsobj.toString(2).getBytes();

            configOutputStream.write(var_savedata);
            configOutputStream.flush();
            configOutputStream.close();

            refreshCustomNetworks();
            showToast(StringDecoder.decode(8646762164690917239L));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes entries named like the selected custom network from both arrays in memory without
     * saving; the edit dialog calls it before appending the updated entry, so saving an edit
     * replaces the old entry by name.
     */
    public final void stripSelectedNetwork(JSONObject payloadsobj) throws JSONException {
        JSONObject selected_tweak = (JSONObject) customnetworks.getSelectedItem();

        JSONArray save_tweaks = payloadsobj.getJSONArray(StringDecoder.decode(8646769818322638711L));
        for (int i = 0; i < save_tweaks.length(); i++) {
            if (save_tweaks.getJSONObject(i).getString(StringDecoder.decode(8646644130399688567L)).equals(
                    selected_tweak.getString(StringDecoder.decode(8646644130399688567L)))) {
                save_tweaks.remove(i--);
            }
        }

        JSONArray save_custom_payloads = payloadsobj.getJSONArray(StringDecoder.decode(8646769788257867639L));
        for (int i = 0; i < save_custom_payloads.length(); i++) {
            if (save_custom_payloads.getJSONObject(i).getString(StringDecoder.decode(8646644130399688567L)).equals(
                    selected_tweak.getString(StringDecoder.decode(8646644130399688567L)))) {
                save_custom_payloads.remove(i--);
            }
        }

    }

    /**
     * Fetches a text notice and stores it under the key showNotifDialog reads; clearing the queue
     * cache after success or failure makes the next call fetch from the network again.
     */
    public final void cacheRemoteText() {
        String url = StringDecoder.decode(8646768306494150519L);
        final RequestQueue queue = requestQueue;
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseData) {
                        prefs.edit().
                                putString(StringDecoder.decode(8646648708834826103L), responseData).apply();
                        queue.getCache().clear();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.getCache().clear();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Shows the dialog for creating a custom network: the mode spinner decides which fields are
     * visible and which tunnel type is saved, and a save appends the new entry to the saved array
     * of the custom payload file.
     */
    public final void showAddTweakDialog() {
        final View view = getLayoutInflater().inflate(R.layout.custom_tweak_dialog, null);

        final EditText tweak_name = view.findViewById(R.id.custom_tweak_name);
        final Spinner tweak_mode = view.findViewById(R.id.custom_tweak_mode);
        customtweakedt = view.findViewById(R.id.custom_tweak_edit);
        final LinearLayout proxy_layout = view.findViewById(R.id.custom_tweak_proxy_layout);
        final EditText sni = view.findViewById(R.id.custom_tweak_sni);
        final EditText info = view.findViewById(R.id.custom_tweak_info);
        final EditText frontq = view.findViewById(R.id.custom_tweak_frontq);
        final EditText backq = view.findViewById(R.id.custom_tweak_backq);
        final EditText proxy = view.findViewById(R.id.custom_tweak_proxy);
        final EditText proxy_port = view.findViewById(R.id.custom_tweak_proxy_port);
        final Switch default_proxy = view.findViewById(R.id.custom_tweak_default_proxy);
        final ImageView generate = view.findViewById(R.id.custom_tweak_generate);

        // The switch starts checked, so the proxy fields begin with decoded defaults and the host
        // field disabled.
        default_proxy.setChecked(true);
        if (default_proxy.isChecked()) {
            proxy.setText(StringDecoder.decode(8646761769553926007L));
            proxy.setEnabled(false);
            proxy_port.setText(StringDecoder.decode(8646762018662029175L));
        } else {
            proxy.setEnabled(true);
            proxy.setText(StringDecoder.decode(8646761971417388919L));
            proxy_port.setText(StringDecoder.decode(8646761975712356215L));
        }
        sni.setVisibility(View.GONE);
        generate.setVisibility(View.GONE);
        customtweakedt.setVisibility(View.GONE);
        // Five mode positions map to saved tunnel types as 0→0, 1→3, 2→2, 3→4, 4→5;
        // showEditTweakDialog uses the inverse mapping to preselect a mode.
        String[] items = new String[]{StringDecoder.decode(8646761980007323511L),
                StringDecoder.decode(8646761919877781367L),
                StringDecoder.decode(8646762671497058167L),
                StringDecoder.decode(8646762581302744951L),
                StringDecoder.decode(8646762787461175159L)};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, items);
        tweak_mode.setAdapter(adapter);
        tweak_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                if (position == 0) {
                    sni.setVisibility(View.GONE);
                    generate.setVisibility(View.GONE);
                    customtweakedt.setVisibility(View.GONE);
                    proxy_layout.setVisibility(View.GONE);
                }

                if (position == 1) {
                    sni.setVisibility(View.VISIBLE);
                    generate.setVisibility(View.GONE);
                    customtweakedt.setVisibility(View.GONE);
                    proxy_layout.setVisibility(View.GONE);
                }

                if (position == 2) {
                    sni.setVisibility(View.GONE);
                    generate.setVisibility(View.VISIBLE);
                    customtweakedt.setVisibility(View.VISIBLE);
                    proxy_layout.setVisibility(View.VISIBLE);
                }
                if (position == 3) {
                    sni.setVisibility(View.VISIBLE);
                    generate.setVisibility(View.VISIBLE);
                    customtweakedt.setVisibility(View.VISIBLE);
                    proxy_layout.setVisibility(View.VISIBLE);
                }

                if (position == 4) {
                    sni.setVisibility(View.VISIBLE);
                    generate.setVisibility(View.VISIBLE);
                    customtweakedt.setVisibility(View.VISIBLE);
                    proxy_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // Position 0 is selected without animation; the listener still runs once the spinner lays
        // out, hiding the SNI, generator, payload and proxy views.
        tweak_mode.setSelection(0, false);

        default_proxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    if (isChecked) {
                        proxy.setText(StringDecoder.decode(8646662152082462583L));
                        proxy.setEnabled(false);
                        proxy_port.setText(StringDecoder.decode(8646662126312658807L));
                    } else {
                        proxy.setEnabled(true);
                        proxy.setText(StringDecoder.decode(8646661804190111607L));
                        proxy_port.setText(StringDecoder.decode(8646661808485078903L));
                    }
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
            }
        });

        final Button save_data = view.findViewById(R.id.custok_tweak_save);

        final AlertDialog.Builder adbuilder = new AlertDialog.Builder(this);
        final AlertDialog dialog = adbuilder.create();
        dialog.setTitle(StringDecoder.decode(8646762409504053111L));
        dialog.setView(view);

        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayloadGenerator generator = new PayloadGenerator(Main.this);
                generator.setListener(new PayloadGenerator.Listener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onGenerated(String generatedKey) {
                        customtweakedt.setText(generatedKey);
                    }
                });
                generator.start();
            }
        });

        // Validates per mode and writes the new entry: positions 0 and 2 need payload, proxy host
        // and port, except that position 0 saves even with some of them empty; positions 1, 3 and
        // 4 need an SNI. An empty name only shows a toast.
        save_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tweak_namex = tweak_name.getText().toString();

                if (!tweak_namex.isEmpty()) {

                    // The single | evaluates both sides, which gives the same result as || here
                    // because neither side has side effects.
                    if ((tweak_mode.getSelectedItemPosition() == 0) |
                            (tweak_mode.getSelectedItemPosition() == 2)) {
                        String getpayload = customtweakedt.getText().toString();
                        String my_proxy = proxy.getText().toString();
                        String proxy_portx = proxy_port.getText().toString();

                        if (!getpayload.isEmpty() && !my_proxy.isEmpty() && !proxy_portx.isEmpty()) {
                            JSONObject custom_tweaks = new JSONObject();
                            try {
                                custom_tweaks.put(StringDecoder.decode(8646644130399688567L), tweak_namex);
                                custom_tweaks.put(StringDecoder.decode(8646644023025506167L), getpayload);
                                custom_tweaks.put(StringDecoder.decode(8646764565577635703L), info.getText().toString());

                                if (tweak_mode.getSelectedItemPosition() == 0) {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 0);
                                } else {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 2);
                                }

                                String frontQuery = frontq.getText().toString();
                                String backQuery = backq.getText().toString();

                                if (!frontQuery.isEmpty())
                                    custom_tweaks.put(StringDecoder.decode(8646763259907577719L), frontQuery);

                                if (!backQuery.isEmpty())
                                    custom_tweaks.put(StringDecoder.decode(8646763148238428023L), backQuery);

                                JSONObject create_proxy = new JSONObject();
                                create_proxy.put(StringDecoder.decode(8646645148306937719L), my_proxy);
                                create_proxy.put(StringDecoder.decode(8646645105357264759L), proxy_portx);

                                custom_tweaks.put(StringDecoder.decode(8646645028047853431L), create_proxy);

                                // The entry is appended without checking names, so two entries
                                // with the same name can exist; later deletion and editing match
                                // by name and affect all of them.
                                JSONObject payloadsobj = loadCustomPayloads();

                                JSONArray save_tweaks_entry = payloadsobj.getJSONArray(StringDecoder.decode(8646769818322638711L));
                                save_tweaks_entry.put(custom_tweaks);

                                OutputStream configOutputStream = new FileOutputStream(new File(getFilesDir(), StringDecoder.decode(8646753656360703863L)));

                                byte[] var_savedata = payloadsobj.toString(2).getBytes();

                                configOutputStream.write(var_savedata);
                                configOutputStream.flush();
                                configOutputStream.close();

                                showToast(StringDecoder.decode(8646661490657498999L));

                                dialog.dismiss();

                                refreshCustomNetworks();
                                // The loop does not stop at the first match, so the last entry
                                // with the new name in the sorted list becomes the selection.
                                for (int i = 0; i < CNetList.size(); i++) {
                                    if (tweak_namex.equals(CNetList.get(i).getString(StringDecoder.decode(8646644130399688567L)))) {
                                        customnetworks.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                showToast(StringDecoder.decode(8646661692520961911L) + e.getMessage());
                            }

                        } else {
                            // Only position 0 reaches here with missing fields and is saved
                            // anyway; position 2 with any field empty gets a toast and nothing is
                            // written.
                            if (tweak_mode.getSelectedItemPosition() == 0) {
                                JSONObject custom_tweaks = new JSONObject();
                                try {
                                    custom_tweaks.put(StringDecoder.decode(8646644130399688567L), tweak_namex);
                                    custom_tweaks.put(StringDecoder.decode(8646644023025506167L), getpayload);
                                    custom_tweaks.put(StringDecoder.decode(8646764565577635703L), info.getText().toString());

                                    if (tweak_mode.getSelectedItemPosition() == 0) {
                                        custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 0);
                                    } else {
                                        custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 2);
                                    }

                                    String frontQuery = frontq.getText().toString();
                                    String backQuery = backq.getText().toString();

                                    if (!frontQuery.isEmpty())
                                        custom_tweaks.put(StringDecoder.decode(8646763259907577719L), frontQuery);

                                    if (!backQuery.isEmpty())
                                        custom_tweaks.put(StringDecoder.decode(8646763148238428023L), backQuery);

                                    JSONObject create_proxy = new JSONObject();
                                    create_proxy.put(StringDecoder.decode(8646645148306937719L), my_proxy);
                                    create_proxy.put(StringDecoder.decode(8646645105357264759L), proxy_portx);

                                    custom_tweaks.put(StringDecoder.decode(8646645028047853431L), create_proxy);

                                    JSONObject payloadsobj = loadCustomPayloads();

                                    JSONArray save_tweaks_entry = payloadsobj.getJSONArray(StringDecoder.decode(8646769818322638711L));
                                    save_tweaks_entry.put(custom_tweaks);

                                    OutputStream configOutputStream = new FileOutputStream(new File(getFilesDir(), StringDecoder.decode(8646753656360703863L)));

                                    byte[] var_savedata = payloadsobj.toString(2).getBytes();

                                    configOutputStream.write(var_savedata);
                                    configOutputStream.flush();
                                    configOutputStream.close();

                                    showToast(StringDecoder.decode(8646662319586187127L));

                                    dialog.dismiss();

                                    refreshCustomNetworks();
                                    for (int i = 0; i < CNetList.size(); i++) {
                                        if (tweak_namex.equals(CNetList.get(i).getString(StringDecoder.decode(8646644130399688567L)))) {
                                            customnetworks.setSelection(i);
                                        }
                                    }

                                } catch (Exception e) {
                                    showToast(StringDecoder.decode(8646662452730173303L) + e.getMessage());
                                }
                            } else {
                                showToast(StringDecoder.decode(8646662392600631159L));
                            }
                        }

                    } else {
                        // Positions 1, 3 and 4 store the SNI, the generator text under its own
                        // key, and a proxy object read from the current fields.
                        String sni_hist = sni.getText().toString();
                        String host = customtweakedt.getText().toString();

                        if (!tweak_namex.isEmpty() && !sni_hist.isEmpty()) {
                            try {
                                JSONObject custom_tweaks = new JSONObject();
                                custom_tweaks.put(StringDecoder.decode(8646644130399688567L), tweak_namex);
                                custom_tweaks.put(StringDecoder.decode(8646764703016589175L), sni_hist);
                                custom_tweaks.put(StringDecoder.decode(8646764565577635703L), info.getText().toString());
                                custom_tweaks.put(StringDecoder.decode(8646661417643054967L), host);

                                String frontQuery = frontq.getText().toString();
                                String backQuery = backq.getText().toString();

                                if (!frontQuery.isEmpty())
                                    custom_tweaks.put(StringDecoder.decode(8646763259907577719L), frontQuery);

                                if (!backQuery.isEmpty())
                                    custom_tweaks.put(StringDecoder.decode(8646763148238428023L), backQuery);

                                if (tweak_mode.getSelectedItemPosition() == 1) {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 3);
                                }

                                if (tweak_mode.getSelectedItemPosition() == 3) {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 4);
                                }

                                if (tweak_mode.getSelectedItemPosition() == 4) {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 5);
                                }

                                String my_proxy = proxy.getText().toString();
                                String proxy_portx = proxy_port.getText().toString();

                                JSONObject create_proxy = new JSONObject();
                                create_proxy.put(StringDecoder.decode(8646645148306937719L), my_proxy);
                                create_proxy.put(StringDecoder.decode(8646645105357264759L), proxy_portx);

                                custom_tweaks.put(StringDecoder.decode(8646645028047853431L), create_proxy);

                                JSONObject payloadsobj = loadCustomPayloads();

                                JSONArray save_tweaks_entry = payloadsobj.getJSONArray(StringDecoder.decode(8646769818322638711L));
                                save_tweaks_entry.put(custom_tweaks);

                                OutputStream configOutputStream = new FileOutputStream(new File(getFilesDir(), StringDecoder.decode(8646753656360703863L)));

                                byte[] var_savedata = payloadsobj.toString(2).getBytes();

                                configOutputStream.write(var_savedata);
                                configOutputStream.flush();
                                configOutputStream.close();

                                showToast(StringDecoder.decode(8646659519267510135L));

                                dialog.dismiss();

                                refreshCustomNetworks();
                                for (int i = 0; i < CNetList.size(); i++) {
                                    if (tweak_namex.equals(CNetList.get(i).getString(StringDecoder.decode(8646644130399688567L)))) {
                                        customnetworks.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                showToast(StringDecoder.decode(8646659652411496311L) + e.getMessage());
                            }

                        } else {
                            showToast(StringDecoder.decode(8646661563671943031L));
                        }
                    }
                } else {
                    showToast(StringDecoder.decode(8646661812780046199L));
                }
            }
        });

        dialog.show();
    }

    /**
     * Sets up the traffic chart list with a single item, restores the log-scale checkbox, reads
     * chart colours and creates Handler h, which onResume, updateByteCount and onDestroy need.
     */
    public final void initGraphViews() {
        graphListView = findViewById(R.id.graph_listview);
        lineStatus = findViewById(R.id.speedStatus);

        final CheckBox checkbox = findViewById(R.id.useLogScale);
        this.useLogScale = getPreferences(Context.MODE_PRIVATE).getBoolean(StringDecoder.decode(8646648519856265079L), false);
        checkbox.setChecked(this.useLogScale);
        // A one-element list makes the ListView show a single chart, and its position 0 gets the
        // last-five-minutes label in getView.
        List<Integer> list = new LinkedList<>();
        list.add(0);

        graphAdapter = new GraphAdapter(this, list);
        graphListView.setAdapter(graphAdapter);
        graphListView.setItemsCanFocus(false);
        graphListView.setEnabled(false);

        accentColor = getResources().getColor(R.color.accent);
        dataOutColor = getResources().getColor(R.color.dataOut);
        dataInColor = getResources().getColor(R.color.dataIn);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                useLogScale = isChecked;
                graphAdapter.notifyDataSetChanged();
                getPreferences(Context.MODE_PRIVATE).edit().putBoolean(StringDecoder.decode(8646648519856265079L), isChecked).apply();

            }
        });
        h = new Handler();
    }

    /**
     * Wires the notice and log icons; called from initMainViews, so those views must exist in
     * main_drawer.
     */
    public void setupMenuListeners() {
        ImageView menu_notif = findViewById(R.id.menu_notif);
        menu_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotifDialog();
            }
        });

        ImageView menu_logs = findViewById(R.id.menu_logs);
        menu_logs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLogWindow();
            }
        });
    }

    /**
     * Sends the credentials, device id and model to the account server and reacts to its JSON
     * reply: one field value disables the account, another shows the warning dialog, otherwise the
     * expiry field is displayed. Nothing is sent when either credential is empty.
     */
    public final void checkAccountStatus() {
        String url = StringDecoder.decode(8646765879837628279L);
        String username = unameET.getText().toString();
        String password = passET.getText().toString();
        if (!username.isEmpty() && !password.isEmpty()) {
            String model = Build.MODEL;
            // String.format fills the decoded URL template in this order: username, password,
            // device id, model; the template decides how many of them are used.
            String formattedUrl = String.format(url, username, password, getDeviceIdHex(), model);
            StringRequest stringRequest = new StringRequest(formattedUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject main_obj = new JSONObject(response);
                                if (main_obj.getString(StringDecoder.decode(8646649494813841271L)).equals(StringDecoder.decode(8646649138331555703L))) {
                                    onAccountDisabled(StringDecoder.decode(8646649091086915447L));
                                    return;
                                }
                                if (main_obj.getString(StringDecoder.decode(8646649323015149431L)).equals(StringDecoder.decode(8646649241410770807L))) {
                                    showWarningDialog();
                                    return;
                                }
                                // Any parse error in the reply, including missing fields or an
                                // expiry in an unexpected form, is swallowed and the expiry views
                                // keep their old text.
                                showExpiry(main_obj.getString(StringDecoder.decode(8646649198461097847L)));
                            } catch (Exception e) {
                            }
                            clearTempFiles();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    clearTempFiles();
                }
            });

            // Uses a new queue per call rather than the shared requestQueue, so onDestroy's stop
            // does not affect these requests.
            Volley.newRequestQueue(this).add(stringRequest);
        }
    }

    /**
     * Disconnects before showing the dialog, so the warning always appears with the connection
     * already stopped; its positive button clears the stored credentials through reset.
     */
    public void showWarningDialog() {
        disconnect.callOnClick();

        new StyledDialog.Animated(this)
                .animation(R.raw.warn)
                .title(StringDecoder.decode(8646765750988609399L))
                .cancelable(true)
                .titleColor(R.color.red)
                .messageColor(R.color.red)
                .message(StringDecoder.decode(8646764346534303607L))
                .positiveButton(StringDecoder.decode(8646764067361429367L), this::reset)
                .negativeButton(StringDecoder.decode(8646764024411756407L), Main::onWarnDismiss)
                .show();
    }

    /**
     * Fills three views from one expiry string: the remaining-days text, the reformatted date and
     * the time part.
     */
    public void showExpiry(String expiryDate) {
        ((TextView) findViewById(R.id.textExpiry)).setText(StringDecoder.decode(8646763985757050743L) + daysUntil(expiryDate));
        ((TextView) findViewById(R.id.showExpiryDate)).setText(formatExpiryDate(expiryDate));
        ((TextView) findViewById(R.id.time_text)).setText(formatTimeOnly(expiryDate));
    }

    /**
     * Disconnecting through the button runs the full disconnect path; the toast uses a fixed
     * decoded text.
     */
    public void onAccountDisabled(String message) {
        disconnect.callOnClick();
        Toast.makeText(this, StringDecoder.decode(8646764913469986679L), Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the input with one decoded pattern and formats it with another; on a parse failure it
     * returns a decoded default, and both formats use the default locale.
     */
    public String formatExpiryDate(String inputDate) {
        String originalFormat = StringDecoder.decode(8646764118901036919L);
        String targetFormat = StringDecoder.decode(8646764823275673463L);

        SimpleDateFormat originalDate = new SimpleDateFormat(originalFormat);
        SimpleDateFormat targetDate = new SimpleDateFormat(targetFormat);

        String formattedDate = StringDecoder.decode(8646764806095804279L);

        try {
            // Both ParseException types are caught: the android.net one is unchecked, while the
            // java.text one is what SimpleDateFormat.parse declares.
            formattedDate = targetDate.format(originalDate.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Takes the second whitespace-separated token of the input as the time and reformats it; a
     * parse failure returns a decoded default, while an input with fewer than two tokens throws
     * NoSuchElementException to the caller.
     */
    public String formatTimeOnly(String originalDateTime) {

        String time = StringDecoder.decode(8646763955692279671L);

        StringTokenizer tokens = new StringTokenizer(originalDateTime);
        tokens.nextToken();
        String timePart = tokens.nextToken();
        SimpleDateFormat date_format = new SimpleDateFormat(StringDecoder.decode(8646763981462083447L));
        SimpleDateFormat date_format2 = new SimpleDateFormat(StringDecoder.decode(8646764157555742583L));
        try {
            Date datetime = date_format.parse(timePart);
            time = date_format2.format(datetime);
            System.out.println(StringDecoder.decode(8646764123196004215L) + date_format2.format(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Returns the days from now until the date part of the expiry string, formatted with a decoded
     * pattern; non-numeric parts throw NumberFormatException and fewer than three parts throw
     * ArrayIndexOutOfBoundsException.
     */
    public final String daysUntil(String expiryDate) {
        String datePart = expiryDate.split(StringDecoder.decode(8646765046613972855L))[0];
        String[] dateComponents = datePart.split(StringDecoder.decode(8646764986484430711L));

        Calendar myCalendar = Calendar.getInstance();
        // Calendar months are zero-based, so a month part of 12 becomes 11; set keeps the current
        // time of day, so the target is that date at the present clock time.
        myCalendar.set(Integer.valueOf(dateComponents[0]),
                Integer.valueOf(dateComponents[1]) - 1,
                Integer.valueOf(dateComponents[2]));

        // 24*60*60*1000 = 86,400,000 ms fits in an int; the long division truncates toward zero,
        // so 36 hours ahead gives 1 and 12 hours past gives 0.
        long myTime = (myCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / (24 * 60 * 60 * 1000);

        return String.format(StringDecoder.decode(8646764995074365303L), myTime);
    }

    /**
     * Requests review info asynchronously and caches it in reviewInfo on success.
     */
    public void requestInAppReview() {
        reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewInfoLoaded(task));
    }

    private void onReviewInfoLoaded(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
        }
    }

    /**
     * Creates the update manager that onResume later reuses and starts an immediate update when
     * one is available and that type is allowed; request code 65 matches onResume.
     */
    public void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    Main.this,
                                    65);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Deletes two directories recursively: one path has a decoded token replaced with the external
     * storage root, the other is built from decoded text around the package name; failures are
     * ignored. It runs on create, resume, pause, stop and after each network reply.
     */
    public void clearTempFiles() {
        File sharedResDir = new File(StringDecoder.decode(8646762310719805303L).replace(StringDecoder.decode(8646762529763137399L),
                Environment.getExternalStorageDirectory().getPath()));

        File cacheDir = new File(StringDecoder.decode(8646762499698366327L) + getPackageName() + StringDecoder.decode(8646743447223441271L));

        deleteRecursively(sharedResDir);
        deleteRecursively(cacheDir);
    }

    /**
     * Downloads the encoded server config, and when its version is newer than the stored one, or
     * nothing is stored, writes the raw reply to the config file and rebuilds the spinners.
     * silent=false shows a progress dialog and the "already current" toast.
     */
    public final void fetchServerConfig(final boolean silent) {

        // The dialog is built on every call but shown only when not silent; both reply paths
        // cancel it, which has no effect when it was never shown.
        StyledDialog.Animated adb = new StyledDialog.Animated(this)
                .animation(R.raw.anim3)
                .title(StringDecoder.decode(8646765373031487351L))
                .cancelable(true)
                .message(StringDecoder.decode(8646765570599982967L))
                .positiveButton(StringDecoder.decode(8646765480405669751L), Main::onFetchPositive)
                .negativeButton(StringDecoder.decode(8646765158283122551L), Main::onFetchNegative);
        if (!silent) {
            adb.show();
        }

        String url = StringDecoder.decode(8646765119628416887L);
        final RequestQueue queue = requestQueue;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null)
                            return;
                        if (!response.isEmpty()) {
                            try {
                                File configFile = new File(getFilesDir(), StringDecoder.decode(8646642498312116087L));
                                // The reply is decoded only to read its version; the file below
                                // receives the undecoded reply, because loadConfigJson decodes the
                                // file on every read.
                                String encryption = DataDecoder.decode(response);
                                JSONObject serverResponse = new JSONObject(encryption);

                                String onlineversion = serverResponse.getString(StringDecoder.decode(8646648648705283959L));

                                // With no config file yet, loadConfigJson decodes a bundled
                                // fallback, so the comparison runs against that fallback's version
                                // rather than treating the config as missing.
                                JSONObject existing = loadConfigJson();

                                String existingversion = existing == null ? null : existing.getString(StringDecoder.decode(8646649438979266423L));

                                // isVersionNewer(online, existing) is true only when the online
                                // version is greater; equal versions keep the current file.
                                if (existingversion == null || isVersionNewer(onlineversion, existingversion)) {
                                    OutputStream configOutputStream = new FileOutputStream(configFile);

                                    byte[] var_responseData = response.getBytes();

                                    configOutputStream.write(var_responseData);
                                    configOutputStream.flush();
                                    configOutputStream.close();

                                    showToast(StringDecoder.decode(8646649404619528055L));

                                    TextView tv = findViewById(R.id.servertextVersion);
                                    tv.setText(getServerVersion());

                                    initServerSpinners();
                                } else {
                                    if (!silent)
                                        showToast(StringDecoder.decode(8646649348784953207L));
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (adb != null) {
                            adb.cancel();
                        }
                        clearTempFiles();
                        // Clearing the cache on both outcomes keeps Volley from serving a cached
                        // reply on the next fetch.
                        queue.getCache().clear();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (adb != null) {
                    adb.cancel();
                }
                clearTempFiles();
                queue.getCache().clear();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Back-press and about dialog: positive disconnects and ends the process with exit code 1,
     * neutral only closes the dialog, negative starts launchIntentActivity.
     */
    public final void showExitDialog() {
        final AlertDialog.Builder adb = new AlertDialog.Builder(
                this, R.style.blinkt_alertDialog);
        adb.setCancelable(true);
        adb.setMessage(StringDecoder.decode(8646657290179483511L));
        adb.setPositiveButton(StringDecoder.decode(8646656817733080951L),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The disconnect tap runs first so services are stopped before System.exit
                        // ends the process.
                        disconnect.callOnClick();
                        System.exit(1);
                    }
                });
        adb.setNeutralButton(StringDecoder.decode(8646656839207917431L), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        adb.setNegativeButton(StringDecoder.decode(8646656800553211767L), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                launchIntentActivity();
            }
        });
        adb.show();
    }

    /**
     * Cannot be cancelled; its only button kills the process, so the user cannot continue past it.
     */
    public void showFatalErrorDialog(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(StringDecoder.decode(8646657522107717495L))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(StringDecoder.decode(8646657496337913719L),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                                Main.this.finish();

                            }
                        })
                .show();
    }

    /**
     * Clears mService explicitly because Android does not call onServiceDisconnected for an
     * explicit unbind.
     */
    public final void unbindInjector() {
        if (this.injectorConnection != null) {
            unbindService(this.injectorConnection);
            this.mService = null;
        }
    }

    /**
     * Returns the parsed config: the stored file decoded with DataDecoder when it exists,
     * otherwise a decoded bundled string. Any failure returns null, which the list loaders and
     * getServerVersion handle through their catch blocks.
     */
    public JSONObject loadConfigJson() {
        File configFile = new File(getFilesDir(), StringDecoder.decode(8646642498312116087L));
        try {

            if (configFile.exists()) {
                InputStream input = new FileInputStream(configFile);
                String data = readStreamToString(input);
                String encryption = DataDecoder.decode(data);
                JSONObject serverResponse = new JSONObject(encryption);
                return serverResponse;

            } else {
                String session = StringDecoder.decode(8646642476837279607L);
                String decryption = DataDecoder.decode(session);
                JSONObject serverResponseData = new JSONObject(decryption);
                return serverResponseData;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted, returning false; a
     * path that does not exist is not a directory and its delete returns false.
     */
    public boolean deleteRecursively(File in) {
        if (in.isDirectory()) {
            String[] children = in.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(in, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return in.delete();
    }

    /**
     * Sets the ring value and colour: the connected colour only when connect is true, red
     * otherwise.
     */
    public void updateProgressBar(float progress, boolean connect) {

        CircleProgressBar customProgress = findViewById(R.id.custom_progressBar);
        customProgress.setProgress(progress);
        if (connect) {
            customProgress.setColor(getResources().getColor(R.color.connects));
        } else {
            customProgress.setColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Falls back to a decoded default when the config is missing (null from loadConfigJson) or has
     * no version field.
     */
    public String getServerVersion() {
        try {
            return loadConfigJson().getString(StringDecoder.decode(8646765974326908791L));
        } catch (JSONException | NullPointerException e) {
            return StringDecoder.decode(8646765939967170423L);
        }
    }

    /**
     * The cast to LocalBinder works only because InjectorService runs in this process; registering
     * this activity as listener is what routes onInjectorStarted and onInjectorError here.
     */
    public ServiceConnection injectorConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            InjectorService.LocalBinder binder = (InjectorService.LocalBinder) service;
            mService = binder.getService();
            mService.setListener(Main.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;

        }

    };

    /**
     * Wraps the remote binder in the AIDL proxy used by the disconnect branch of onClick.
     */
    public ServiceConnection vpnConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            vpn = de.blinkt.openvpn.core.IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            vpn = null;
        }

    };

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of finishing the activity.
        this.showExitDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearTempFiles();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearTempFiles();
    }

    @Override
    public void onDestroy() {
        // Unbinds both services before stopping the queue; durationInfo is removed so the handler
        // no longer redraws a chart whose activity is gone.
        unbindInjector();
        unbindService(vpnConnection);
        requestQueue.stop();
        super.onDestroy();
        h.removeCallbacks(durationInfo);
        VpnStatus.removeStateListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    public void showToast(String message) {
        Toast.makeText(Main.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds CNetList in place: saved entries first, then the defaults from the same file, then
     * sorted; a null array from a loader throws here and its message is shown as a toast, leaving
     * the list partly filled.
     */
    public void refreshCustomNetworks() {
        try {
            if (CNetList.size() > 0) {
                CNetList.clear();
            }

            JSONArray custom_payloads = loadCustomNetworks();
            for (int i = 0; i < custom_payloads.length(); i++) {
                CNetList.add(custom_payloads.getJSONObject(i));
            }

            JSONArray default_custom_payloads = loadCustomNetworkDefaults();
            for (int i = 0; i < default_custom_payloads.length(); i++) {
                CNetList.add(default_custom_payloads.getJSONObject(i));
            }

            Collections.sort(CNetList, createSortComparator());

            cAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Rebuilds payloadList from the saved and default arrays of the config and sorts it; errors
     * are swallowed, so a missing saved array leaves the list empty without adding the defaults
     * either.
     */
    public void reloadPayloadList() {
        try {
            if (payloadList.size() > 0) {
                payloadList.clear();
            }
            JSONArray payloads = loadSavedPayloads();
            for (int i = 0; i < payloads.length(); i++) {
                payloadList.add(payloads.getJSONObject(i));
            }

            JSONArray default_payloads = loadDefaultPayloads();
            for (int i = 0; i < default_payloads.length(); i++) {
                payloadList.add(default_payloads.getJSONObject(i));
            }
            Collections.sort(payloadList, createSortComparator());
            pAdapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

    /**
     * Adds a synthetic first entry built from eight decoded key/value pairs and then every server
     * from the config; the connection methods treat this first position as a random choice. The
     * list is not cleared here, which is fine because initServerSpinners creates a new list before
     * each call.
     */
    public void reloadServerList() {
        try {
            JSONObject def = new JSONObject();
            def.put(StringDecoder.decode(8646636511127705463L), StringDecoder.decode(8646642004390877047L));
            def.put(StringDecoder.decode(8646642154714732407L), StringDecoder.decode(8646642176189568887L));
            def.put(StringDecoder.decode(8646642137534863223L), StringDecoder.decode(8646642055930484599L));
            def.put(StringDecoder.decode(8646642060225451895L), StringDecoder.decode(8646642768895055735L));

            def.put(StringDecoder.decode(8646642773190023031L), StringDecoder.decode(8646642975053485943L));
            def.put(StringDecoder.decode(8646642979348453239L), StringDecoder.decode(8646642949283682167L));

            def.put(StringDecoder.decode(8646642910628976503L), StringDecoder.decode(8646642562736625527L));
            def.put(StringDecoder.decode(8646642567031592823L), StringDecoder.decode(8646642494017148791L));

            serverList.add(def);

            JSONArray servers = loadServerList();
            for (int i = 0; i < servers.length(); i++) {
                serverList.add(servers.getJSONObject(i));
                sAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Stores the custom-tweak visibility flag that onResume reads and applies it right away
     * through setCustomTweaksVisible, then closes the dialog.
     */
    public void showHideTweaksDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.blinkt_alertDialog);
        View v = getLayoutInflater().inflate(R.layout.showhide_layout, null);
        final Button show_btn = v.findViewById(R.id.show_btn);
        final Button hide_btn = v.findViewById(R.id.hide_btn);

        adb.setView(v);

        final AlertDialog dialog = adb.create();

        show_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean(StringDecoder.decode(8646647785416857463L), true).apply();
                setCustomTweaksVisible(true);
                dialog.cancel();
            }
        });

        hide_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean(StringDecoder.decode(8646647785416857463L), false).apply();
                setCustomTweaksVisible(false);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shows the notice cached by an earlier cacheRemoteText call, or a decoded default before the
     * first fetch, then starts a new fetch, so a changed notice appears on the next opening.
     */
    public void showNotifDialog() {
        String notifData = prefs.getString(StringDecoder.decode(8646648708834826103L), StringDecoder.decode(8646769659408848759L));

        StyledDialog.Animated adb = new StyledDialog.Animated(this)
                .animation(R.raw.notif)
                .title(StringDecoder.decode(8646770350898583415L))
                .cancelable(true)
                .message(notifData)
                .positiveButton(StringDecoder.decode(8646770273589172087L), Main::onNotifPositive)
                .negativeButton(StringDecoder.decode(8646770295064008567L), Main::onNotifNegative);
        adb.show();
        cacheRemoteText();
    }

    /**
     * Sorts by an integer field in descending order of its decimal text, not of its numeric value:
     * "9" sorts before "10" because '9' > '1'. Entries missing the field compare as equal to
     * anything.
     */
    public final Comparator<JSONObject> createSortComparator() {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject s1, JSONObject s2) {
                try {
                    return (String.valueOf(s2.getInt(StringDecoder.decode(8646659441958098807L))).
                            compareTo(String.valueOf(s1.getInt(StringDecoder.decode(8646659411893327735L)))));
                } catch (JSONException e) {
                }
                return 0;
            }
        };
    }

    /**
     * Reads one array from the config; a missing config or field returns null, which
     * reloadPayloadList catches.
     */
    public JSONArray loadDefaultPayloads() {
        try {
            JSONObject configobj = loadConfigJson();
            JSONArray dp = configobj.getJSONArray(StringDecoder.decode(8646753742260049783L));
            return dp;
        } catch (Exception e) {

        }
        return null;
    }

    public JSONArray loadSavedPayloads() {
        try {
            JSONObject configobj = loadConfigJson();
            JSONArray dp = configobj.getJSONArray(StringDecoder.decode(8646753772324820855L));
            return dp;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Reads the saved custom payload file when it exists, otherwise the bundled raw resource; any
     * failure returns null.
     */
    public JSONObject loadCustomPayloads() {
        try {
            File save_network_file = new File(getFilesDir(), StringDecoder.decode(8646753656360703863L));
            if (save_network_file.exists()) {
                InputStream input = new FileInputStream(save_network_file);
                String data = readStreamToString(input);
                return new JSONObject(data);
            } else {
                Resources resources = getResources();
                InputStream input = resources.openRawResource(R.raw.custom_payloads);
                String data = readStreamToString(input);
                return new JSONObject(data);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public JSONArray loadServerList() {
        try {
            JSONObject configobj = loadConfigJson();
            JSONArray serve = configobj.getJSONArray(StringDecoder.decode(8646753531806652279L));
            return serve;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The saved-entries array, to which the add and edit dialogs append.
     */
    public JSONArray loadCustomNetworks() {
        try {
            JSONObject configobj = loadCustomPayloads();
            JSONArray serve = configobj.getJSONArray(StringDecoder.decode(8646769818322638711L));
            return serve;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The second array of the same file; deleteSelectedTweak removes from it too, so a bundled
     * entry can be removed from the saved file copy.
     */
    public JSONArray loadCustomNetworkDefaults() {
        try {
            JSONObject configobj = loadCustomPayloads();
            JSONArray serve = configobj.getJSONArray(StringDecoder.decode(8646769788257867639L));
            return serve;
        } catch (Exception e) {
        }
        return null;
    }

    public final void bindInjectorService() {
        Intent i = new Intent(this, InjectorService.class);
        this.bindService(i, this.injectorConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onInjectorError(String message) {
    }

    /**
     * REORDER_TO_FRONT brings an existing LogWindow forward instead of stacking a second copy.
     */
    public void openLogWindow() {
        Intent i = new Intent(this, LogWindow.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    /**
     * The update item opens showActionDialog, the tweaks item toggles custom-network visibility,
     * and the about item opens the exit dialog.
     */
    public void setupMenuButtons() {
        LinearLayout b_update = findViewById(R.id.b_update);
        LinearLayout b_tweaks = findViewById(R.id.b_tweaks);
        LinearLayout b_about = findViewById(R.id.b_about);

        b_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog();
            }
        });

        b_tweaks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideTweaksDialog();
            }
        });

        b_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    public void loadBannerAd() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Loads asynchronously; until the callback runs, interstitialAd keeps its previous value, and
     * a failed load sets it to null.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
            }
        });
    }

    /**
     * Each ad object is shown once and dropped; when none is ready a load starts so a later
     * disconnect can show one.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd = null;
        } else {
            loadInterstitialAd();
            Log.d(StringDecoder.decode(8646742184503056247L), StringDecoder.decode(8646742132963448695L));
        }
    }

    public void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, rewardedAdUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
            }
        });
    }

    /**
     * The ad is not cleared after showing; a new one is loaded only after the user earns the
     * reward, or when none was ready.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    loadRewardedAd();
                }
            });
        } else {
            loadRewardedAd();
        }
    }

    /**
     * Opens the file picker at once when the checked permission is already granted; otherwise
     * permission is requested with code 99 and onRequestPermissionsResult opens the picker on
     * success.
     */
    public final void requestStorageAndPickFile() {
        boolean var_denied = ContextCompat.checkSelfPermission(getApplicationContext(), StringDecoder.decode(8646743765051021175L)) != PackageManager.PERMISSION_GRANTED;
        if (!var_denied) {
            showFilePicker();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{StringDecoder.decode(8646742498035668855L)}, 99);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        // Each granted entry opens the picker and each denied one shows a toast; with one
        // permission requested this means at most one picker.
        switch (requestCode) {
            case 99: {
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            showFilePicker();
                        } else {
                            showToast(StringDecoder.decode(8646656456955828087L));
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the config entry whose name field equals that of the selected spinner entry and
     * returns null when none matches; the loaded list is read from the file on each call.
     */
    public final JSONObject findSelectedServer() throws JSONException {
        JSONArray server_list = loadServerList();
        for (int i = 0; i < server_list.length(); i++) {
            JSONObject server = server_list.getJSONObject(i);
            JSONObject selectedserver = (JSONObject) serverSpinner.getSelectedItem();
            if (server.getString(StringDecoder.decode(8646636781710645111L)).equals(selectedserver.getString(StringDecoder.decode(8646636734466004855L)))) {
                return server;
            }
        }
        return null;
    }

    /**
     * Lets the user pick one file under external storage; only names ending with a decoded suffix
     * are accepted and their content replaces the config file as is.
     */
    public final void showFilePicker() {
        DialogProperties var_properties = new DialogProperties();
        var_properties.selection_mode = DialogConfigs.SINGLE_MODE;
        var_properties.selection_type = DialogConfigs.FILE_SELECT;
        var_properties.root = Environment.getExternalStorageDirectory();

        FilePickerDialog var_dialog = new FilePickerDialog(Main.this, var_properties);
        var_dialog.setTitle(StringDecoder.decode(8646742055654037367L));
        var_dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                for (String var_file : files) {
                    if (var_file.endsWith(StringDecoder.decode(8646660494225086327L))) {
                        try {
                            File selectedfile = new File(var_file);
                            try {
                                InputStream input = new FileInputStream(selectedfile);
                                String fileData = readStreamToString(input);

                                // The file is copied without checking it, so it must already be in
                                // the DataDecoder-encoded form loadConfigJson expects; otherwise
                                // later reads return null and the lists load empty.
                                OutputStream configOutputStream = new FileOutputStream(new File(getFilesDir(), StringDecoder.decode(8646642498312116087L)));
                                byte[] var_responseData = fileData.getBytes();
                                configOutputStream.write(var_responseData);
                                configOutputStream.flush();
                                configOutputStream.close();

                                initServerSpinners();

                                TextView tv = findViewById(R.id.servertextVersion);
                                tv.setText(getServerVersion());

                            } catch (Exception e) {
                                showToast(String.format(StringDecoder.decode(8646660489930119031L), e.getClass().getName(), e.getMessage()));
                            }
                        } catch (Exception e) {
                            showToast(StringDecoder.decode(8646660103383062391L));
                        }
                    } else {
                        showToast(StringDecoder.decode(8646660279476721527L));
                    }
                }
            }
        });

        var_dialog.setPositiveBtnName(StringDecoder.decode(8646741986934560631L));
        var_dialog.setNegativeBtnName(StringDecoder.decode(8646742223157761911L));

        var_dialog.show();
    }

    /**
     * Asks the bound injector to stop, when bound, and then stops the service itself; it can be
     * called repeatedly.
     */
    public final void stopVpnService() {
        if (mService != null) {
            mService.stopInjector();

        }
        Intent i = new Intent(this, InjectorService.class);
        stopService(i);
    }

    /**
     * One dialog with three actions: positive runs a visible config fetch, negative imports a
     * config file, neutral offers to clear all app data.
     */
    public void showActionDialog() {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        fetchServerConfig(false);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        requestStorageAndPickFile();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        showClearDataDialog();
                        break;
                }
            }
        };

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.blinkt_alertDialog).create();
        alertDialog.setTitle(StringDecoder.decode(8646743404273768311L));
        alertDialog.setMessage(StringDecoder.decode(8646743399978801015L));
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, StringDecoder.decode(8646744143008143223L), buttonListener);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, StringDecoder.decode(8646744121533306743L), buttonListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decode(8646744082878601079L), buttonListener);
        alertDialog.show();
    }

    public final void showClearDataDialog() {
        AlertDialog.Builder var_builder = new AlertDialog.Builder(this);
        var_builder.setTitle(StringDecoder.decode(8646744048518862711L));
        var_builder.setMessage(StringDecoder.decode(8646743683446642551L));
        var_builder.setPositiveButton(StringDecoder.decode(8646743790820824951L),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // clearApplicationUserData wipes this app's data and the system then stops
                        // the app; any exception prints a trace and nothing else.
                        try {
                            ((ActivityManager) getSystemService(StringDecoder.decode(8646660343901230967L)))
                                    .clearApplicationUserData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(StringDecoder.decode(8646743803705726839L), null)
                .show();
    }

    /**
     * Each pair is written only if its key is missing, so later edits by the app are never
     * overwritten; commit makes the write finish before initMainViews runs.
     */
    public final void initDefaultPrefs() {
        if (!prefs.contains(StringDecoder.decode(8646638190459918199L))) {
            prefsEditor.putString(StringDecoder.decode(8646638091675670391L), StringDecoder.decode(8646638061610899319L)).commit();
        }

        if (!prefs.contains(StringDecoder.decode(8646638065905866615L))) {
            prefsEditor.putString(StringDecoder.decode(8646638310719002487L), StringDecoder.decode(8646638280654231415L)).commit();
        }
    }

    /**
     * Returns true only when the first argument is greater; both are split with the same decoded
     * separator, the shared leading parts are skipped, and the first differing part is compared as
     * an integer.
     */
    public final boolean isVersionNewer(String currentVersion, String newVersion) {
        String[] currentVersionSplit = currentVersion.split(StringDecoder.decode(8646765948557105015L));
        String[] newVersionSplit = newVersion.split(StringDecoder.decode(8646765961442006903L));

        int minLen = Integer.min(currentVersionSplit.length, newVersionSplit.length);

        // skip the leading parts both versions share
        int i;
        for (i = 0; i < minLen; i++) {
            if (!currentVersionSplit[i].equals(newVersionSplit[i])) {
                break;
            }
        }

        // Parts [1, 10] against [1, 9] differ at index 1 and give true because 10 > 9; a part that
        // is not a number throws NumberFormatException.
        if (i < currentVersionSplit.length && i < newVersionSplit.length) {
            return Integer.signum(Integer.valueOf(currentVersionSplit[i]).compareTo
                    (Integer.valueOf(newVersionSplit[i]))) > 0;
        } else {
            // When one version is a prefix of the other, the longer one wins: [2, 0] against [2]
            // is true, and equal versions give signum(0) and therefore false.
            return Integer.signum(currentVersionSplit.length - newVersionSplit.length) > 0;
        }
    }

    public void showStartupDialog() {
        new StyledDialog.WithIcon(this)
                .icon(R.mipmap.ic_launcher)
                .title(StringDecoder.decode(8646769977236428663L))
                .cancelable(true)
                .message(StringDecoder.decode(8646769947171657591L))
                .positiveButton(StringDecoder.decode(8646769509084993399L), this::disableStartupPrompt)
                .negativeButton(StringDecoder.decode(8646769461840353143L), Main::onStartupDismiss)
                .show();
    }

    /**
     * Stores false under the key onCreate checks, so the startup dialog no longer appears.
     */
    private void disableStartupPrompt(View view) {
        prefs.edit().putBoolean(StringDecoder.decode(8646742785798477687L), false).apply();
    }

    /**
     * Starts whatever activity answers a decoded action and category, in a new task.
     */
    public void launchIntentActivity() {
        Intent var_intent = new Intent(StringDecoder.decode(8646656770488440695L));
        var_intent.addCategory(StringDecoder.decode(8646656886452557687L));
        var_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(var_intent);
    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        Resources res = this.getResources();
        // The in and out totals are formatted as bytes and the two diffs with the per-second flag
        // set to true.
        final String tot = String.format(getString(R.string.statusline_bytecount),
                OpenVPNService.humanReadableByteCount(in, false, res),
                OpenVPNService.humanReadableByteCount(diffIn, true, res),
                OpenVPNService.humanReadableByteCount(out, false, res),
                OpenVPNService.humanReadableByteCount(diffOut, true, res));
        final String in1 = String.format(getString(R.string.statusline_single_bytecount), OpenVPNService.humanReadableByteCount(in, false,
                res));
        final String out1 = String.format(getString(R.string.statusline_single_bytecount), OpenVPNService.humanReadableByteCount(out, false,
                res));
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView bytes_in = findViewById(R.id.bytes_in);
                bytes_in.setText(in1);
                TextView bytes_out = findViewById(R.id.bytes_out);
                bytes_out.setText(out1);
                durationTV.setText(OpenVPNService.getTimeConnected());
                // Removing before posting keeps a single pending durationInfo, so each byte update
                // pushes the next timed redraw a full second later.
                h.removeCallbacks(durationInfo);
                lineStatus.setText(tot);
                graphAdapter.notifyDataSetChanged();
                h.postDelayed(durationInfo, 1000);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public final ProfileStore getProfileStore() {
        return ProfileStore.getInstance(this);
    }

    /**
     * Binds the buttons and credential fields, restores stored credentials and builds the
     * spinners; disconnect starts hidden so the idle state is shown first.
     */
    public final void initMainViews() {
        this.durationTV = this.findViewById(R.id.duration);
        this.connect = this.findViewById(R.id.connect);
        this.disconnect = this.findViewById(R.id.disconnect);

        this.connect.setOnClickListener(this);
        this.disconnect.setOnClickListener(this);

        this.disconnect.setVisibility(View.GONE);

        this.unameET = findViewById(R.id.vpn_username);
        this.passET = findViewById(R.id.vpn_password);
        unameET.setText(prefs.getString(StringDecoder.decode(8646638284949198711L), StringDecoder.decode(8646656529970272119L)));
        passET.setText(prefs.getString(StringDecoder.decode(8646638194754885495L), StringDecoder.decode(8646656718948833143L)));
        initServerSpinners();
        setupMenuListeners();
    }

    /**
     * Creates the custom network list and adapter, fills them and restores the saved position; an
     * index at or beyond the list size falls back to 0.
     */
    public void initCustomNetworks() {
        CNetList = new ArrayList<>();
        customnetworks = findViewById(R.id.custom_networks);
        cAdapter = new CustomNetworkAdapter(Main.this, CNetList);
        customnetworks.setAdapter(cAdapter);

        refreshCustomNetworks();

        customnetworks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                prefs.edit().putInt(StringDecoder.decode(8646660416915674999L), position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        int spinnerpreference = prefs.getInt(StringDecoder.decode(8646660416915674999L), 0);

        if (spinnerpreference < CNetList.size()) {
            customnetworks.setSelection(spinnerpreference);
        } else {
            customnetworks.setSelection(0);
        }
    }

    /**
     * Opens the same dialog layout as add, filled from the selected entry; missing name, info or
     * mode fields throw JSONException to the edit button's listener, which shows its message.
     * Saving removes entries named like the selected one before appending, so a rename replaces
     * the old entry.
     */
    public final void showEditTweakDialog() throws JSONException {

        JSONObject selected_tweak = (JSONObject) customnetworks.getSelectedItem();

        final String name = selected_tweak.getString(StringDecoder.decode(8646644130399688567L));
        final String infoText = selected_tweak.getString(StringDecoder.decode(8646764565577635703L));
        int mode = selected_tweak.getInt(StringDecoder.decode(8646644607141058423L));

        final View view = getLayoutInflater().inflate(R.layout.custom_tweak_dialog, null);
        final EditText tweak_name = view.findViewById(R.id.custom_tweak_name);
        tweak_name.setText(name);
        final Spinner tweak_mode = view.findViewById(R.id.custom_tweak_mode);
        customtweakedt = view.findViewById(R.id.custom_tweak_edit);
        if (selected_tweak.has(StringDecoder.decode(8646644023025506167L)))
            customtweakedt.setText(selected_tweak.getString(StringDecoder.decode(8646644023025506167L)));
        final LinearLayout proxy_layout = view.findViewById(R.id.custom_tweak_proxy_layout);
        final EditText sni = view.findViewById(R.id.custom_tweak_sni);

        if (selected_tweak.has(StringDecoder.decode(8646764703016589175L)))
            sni.setText(selected_tweak.getString(StringDecoder.decode(8646764703016589175L)));
        final EditText info = view.findViewById(R.id.custom_tweak_info);
        info.setText(infoText);
        final EditText frontq = view.findViewById(R.id.custom_tweak_frontq);
        final EditText backq = view.findViewById(R.id.custom_tweak_backq);

        if (selected_tweak.has(StringDecoder.decode(8646763259907577719L)))
            frontq.setText(selected_tweak.getString(StringDecoder.decode(8646763259907577719L)));

        if (selected_tweak.has(StringDecoder.decode(8646763148238428023L)))
            backq.setText(selected_tweak.getString(StringDecoder.decode(8646763148238428023L)));
        final EditText proxy = view.findViewById(R.id.custom_tweak_proxy);
        final EditText proxy_port = view.findViewById(R.id.custom_tweak_proxy_port);
        final Switch default_proxy = view.findViewById(R.id.custom_tweak_default_proxy);
        final ImageView generate = view.findViewById(R.id.custom_tweak_generate);

        if (selected_tweak.has(StringDecoder.decode(8646645028047853431L))) {
            final JSONObject prox1 = selected_tweak.getJSONObject(StringDecoder.decode(8646645028047853431L));
            String my_prox = prox1.getString(StringDecoder.decode(8646645148306937719L));
            String port = prox1.getString(StringDecoder.decode(8646645105357264759L));
            proxy.setText(my_prox);
            proxy_port.setText(port);
            // The default-proxy switch starts checked only when the stored host contains the
            // decoded marker; in that case the host text is replaced with a decoded default.
            if (!my_prox.contains(StringDecoder.decode(8646762851885684599L))) {
                default_proxy.setChecked(false);
            } else {
                proxy.setText(StringDecoder.decode(8646763092403853175L));
                default_proxy.setChecked(true);
            }
        } else {
            proxy.setText(StringDecoder.decode(8646763066634049399L));
            default_proxy.setChecked(true);

        }
        sni.setVisibility(View.GONE);
        generate.setVisibility(View.GONE);
        customtweakedt.setVisibility(View.GONE);
        String[] items = new String[]{StringDecoder.decode(8646763040864245623L),
                StringDecoder.decode(8646763805368424311L),
                StringDecoder.decode(8646763732353980279L),
                StringDecoder.decode(8646763917037574007L),
                StringDecoder.decode(8646763848318097271L),
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, items);
        tweak_mode.setAdapter(adapter);
        tweak_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position == 0) {
                    sni.setVisibility(View.GONE);
                    generate.setVisibility(View.GONE);
                    customtweakedt.setVisibility(View.GONE);
                    proxy_layout.setVisibility(View.GONE);
                }

                if (position == 1) {
                    sni.setVisibility(View.VISIBLE);
                    generate.setVisibility(View.GONE);
                    customtweakedt.setVisibility(View.GONE);
                    proxy_layout.setVisibility(View.GONE);
                }

                if (position == 2) {
                    sni.setVisibility(View.GONE);
                    generate.setVisibility(View.VISIBLE);
                    customtweakedt.setVisibility(View.VISIBLE);
                    proxy_layout.setVisibility(View.VISIBLE);
                }
                if (position == 3) {
                    sni.setVisibility(View.VISIBLE);
                    generate.setVisibility(View.VISIBLE);
                    customtweakedt.setVisibility(View.VISIBLE);
                    proxy_layout.setVisibility(View.VISIBLE);
                }

                if (position == 4) {
                    sni.setVisibility(View.VISIBLE);
                    generate.setVisibility(View.VISIBLE);
                    customtweakedt.setVisibility(View.VISIBLE);
                    proxy_layout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        // Maps saved types back to spinner positions: 0→0, 2→2, 3→1, 4→3, 5→4, the inverse of the
        // save mapping; other types leave position 0.
        if (mode == 0) {
            tweak_mode.setSelection(0, false);
        }
        if (mode == 2) {
            tweak_mode.setSelection(2, false);
        }
        if (mode == 3) {
            tweak_mode.setSelection(1, false);
        }
        if (mode == 4) {
            tweak_mode.setSelection(3, false);
        }
        if (mode == 5) {
            tweak_mode.setSelection(4, false);
        }

        // Unlike the add dialog, unchecking only re-enables the host field and keeps its text and
        // port.
        default_proxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    if (isChecked) {
                        proxy.setText(StringDecoder.decode(8646647742467184503L));
                        proxy.setEnabled(false);

                    } else {

                        proxy.setEnabled(true);
                    }
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
            }
        });

        final Button save_data = view.findViewById(R.id.custok_tweak_save);

        final AlertDialog.Builder adbuilder = new AlertDialog.Builder(this);
        final AlertDialog dialog = adbuilder.create();
        dialog.setTitle(StringDecoder.decode(8646763470360975223L));
        dialog.setView(view);

        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayloadGenerator generator = new PayloadGenerator(Main.this);
                generator.setListener(new PayloadGenerator.Listener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onGenerated(String generatedKey) {
                        customtweakedt.setText(generatedKey);
                    }
                });
                generator.start();
            }
        });

        save_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tweak_namex = tweak_name.getText().toString();

                if (!tweak_namex.isEmpty()) {

                    if ((tweak_mode.getSelectedItemPosition() == 0) |
                            (tweak_mode.getSelectedItemPosition() == 2)) {
                        String getpayload = customtweakedt.getText().toString();
                        String my_proxy = proxy.getText().toString();
                        String proxy_portx = proxy_port.getText().toString();

                        if (!getpayload.isEmpty() && !my_proxy.isEmpty() && !proxy_portx.isEmpty()) {
                            JSONObject custom_tweaks = new JSONObject();
                            try {
                                custom_tweaks.put(StringDecoder.decode(8646644130399688567L), tweak_namex);
                                custom_tweaks.put(StringDecoder.decode(8646644023025506167L), getpayload);
                                custom_tweaks.put(StringDecoder.decode(8646764565577635703L), info.getText().toString());

                                if (tweak_mode.getSelectedItemPosition() == 0) {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 0);
                                } else {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 2);
                                }

                                String frontQuery = frontq.getText().toString();
                                String backQuery = backq.getText().toString();

                                if (!frontQuery.isEmpty())
                                    custom_tweaks.put(StringDecoder.decode(8646763259907577719L), frontQuery);

                                if (!backQuery.isEmpty())
                                    custom_tweaks.put(StringDecoder.decode(8646763148238428023L), backQuery);

                                JSONObject create_proxy = new JSONObject();
                                create_proxy.put(StringDecoder.decode(8646645148306937719L), my_proxy);
                                create_proxy.put(StringDecoder.decode(8646645105357264759L), proxy_portx);

                                custom_tweaks.put(StringDecoder.decode(8646645028047853431L), create_proxy);

                                JSONObject payloadsobj = loadCustomPayloads();
                                // Removal is keyed on the entry still selected in the spinner, so
                                // the old entry is dropped even when the name was changed in the
                                // dialog.
                                stripSelectedNetwork(payloadsobj);
                                JSONArray save_tweaks_entry = payloadsobj.getJSONArray(StringDecoder.decode(8646769818322638711L));
                                save_tweaks_entry.put(custom_tweaks);

                                OutputStream configOutputStream = new FileOutputStream(new File(getFilesDir(), StringDecoder.decode(8646753656360703863L)));

                                byte[] var_savedata = payloadsobj.toString(2).getBytes();

                                configOutputStream.write(var_savedata);
                                configOutputStream.flush();
                                configOutputStream.close();

                                showToast(StringDecoder.decode(8646664162127157111L));

                                dialog.dismiss();

                                refreshCustomNetworks();
                                for (int i = 0; i < CNetList.size(); i++) {
                                    if (tweak_namex.equals(CNetList.get(i).getString(StringDecoder.decode(8646644130399688567L)))) {
                                        customnetworks.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                showToast(StringDecoder.decode(8646664840731989879L) + e.getMessage());
                            }

                        } else {
                            if (tweak_mode.getSelectedItemPosition() == 0) {
                                JSONObject custom_tweaks = new JSONObject();
                                try {
                                    custom_tweaks.put(StringDecoder.decode(8646644130399688567L), tweak_namex);
                                    custom_tweaks.put(StringDecoder.decode(8646644023025506167L), getpayload);
                                    custom_tweaks.put(StringDecoder.decode(8646764565577635703L), info.getText().toString());

                                    if (tweak_mode.getSelectedItemPosition() == 0) {
                                        custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 0);
                                    } else {
                                        custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 2);
                                    }

                                    String frontQuery = frontq.getText().toString();
                                    String backQuery = backq.getText().toString();

                                    if (!frontQuery.isEmpty())
                                        custom_tweaks.put(StringDecoder.decode(8646763259907577719L), frontQuery);

                                    if (!backQuery.isEmpty())
                                        custom_tweaks.put(StringDecoder.decode(8646763148238428023L), backQuery);

                                    JSONObject create_proxy = new JSONObject();
                                    create_proxy.put(StringDecoder.decode(8646645148306937719L), my_proxy);
                                    create_proxy.put(StringDecoder.decode(8646645105357264759L), proxy_portx);

                                    custom_tweaks.put(StringDecoder.decode(8646645028047853431L), create_proxy);

                                    JSONObject payloadsobj = loadCustomPayloads();
                                    stripSelectedNetwork(payloadsobj);
                                    JSONArray save_tweaks_entry = payloadsobj.getJSONArray(StringDecoder.decode(8646769818322638711L));
                                    save_tweaks_entry.put(custom_tweaks);

                                    OutputStream configOutputStream = new FileOutputStream(new File(getFilesDir(), StringDecoder.decode(8646753656360703863L)));

                                    byte[] var_savedata = payloadsobj.toString(2).getBytes();

                                    configOutputStream.write(var_savedata);
                                    configOutputStream.flush();
                                    configOutputStream.close();

                                    showToast(StringDecoder.decode(8646648498381428599L));

                                    dialog.dismiss();

                                    refreshCustomNetworks();
                                    for (int i = 0; i < CNetList.size(); i++) {
                                        if (tweak_namex.equals(CNetList.get(i).getString(StringDecoder.decode(8646644130399688567L)))) {
                                            customnetworks.setSelection(i);
                                        }
                                    }

                                } catch (Exception e) {
                                    showToast(StringDecoder.decode(8646648081769600887L) + e.getMessage());
                                }
                            } else {
                                showToast(StringDecoder.decode(8646647952920582007L));
                            }
                        }

                    } else {
                        String sni_hist = sni.getText().toString();
                        String host = customtweakedt.getText().toString();

                        if (!tweak_namex.isEmpty() && !sni_hist.isEmpty()) {
                            try {
                                JSONObject custom_tweaks = new JSONObject();
                                custom_tweaks.put(StringDecoder.decode(8646644130399688567L), tweak_namex);
                                custom_tweaks.put(StringDecoder.decode(8646764703016589175L), sni_hist);
                                custom_tweaks.put(StringDecoder.decode(8646764565577635703L), info.getText().toString());
                                custom_tweaks.put(StringDecoder.decode(8646661417643054967L), host);

                                String frontQuery = frontq.getText().toString();
                                String backQuery = backq.getText().toString();

                                String my_proxy = proxy.getText().toString();
                                String proxy_portx = proxy_port.getText().toString();

                                if (!frontQuery.isEmpty())
                                    custom_tweaks.put(StringDecoder.decode(8646763259907577719L), frontQuery);

                                if (!backQuery.isEmpty())
                                    custom_tweaks.put(StringDecoder.decode(8646763148238428023L), backQuery);
                                // Position 1 replaces whatever port was typed with a decoded fixed
                                // value before the proxy object is built.
                                if (tweak_mode.getSelectedItemPosition() == 1) {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 3);
                                    proxy_portx = StringDecoder.decode(8646664673228265335L);
                                }

                                if (tweak_mode.getSelectedItemPosition() == 3) {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 4);
                                }

                                if (tweak_mode.getSelectedItemPosition() == 4) {
                                    custom_tweaks.put(StringDecoder.decode(8646644607141058423L), 5);
                                }

                                JSONObject create_proxy = new JSONObject();
                                create_proxy.put(StringDecoder.decode(8646645148306937719L), my_proxy);
                                create_proxy.put(StringDecoder.decode(8646645105357264759L), proxy_portx);

                                custom_tweaks.put(StringDecoder.decode(8646645028047853431L), create_proxy);

                                JSONObject payloadsobj = loadCustomPayloads();

                                stripSelectedNetwork(payloadsobj);

                                JSONArray save_tweaks_entry = payloadsobj.getJSONArray(StringDecoder.decode(8646769818322638711L));
                                save_tweaks_entry.put(custom_tweaks);

                                OutputStream configOutputStream = new FileOutputStream(new File(getFilesDir(), StringDecoder.decode(8646753656360703863L)));

                                byte[] var_savedata = payloadsobj.toString(2).getBytes();

                                configOutputStream.write(var_savedata);
                                configOutputStream.flush();
                                configOutputStream.close();

                                showToast(StringDecoder.decode(8646663225824286583L));

                                dialog.dismiss();

                                refreshCustomNetworks();
                                for (int i = 0; i < CNetList.size(); i++) {
                                    if (tweak_namex.equals(CNetList.get(i).getString(StringDecoder.decode(8646644130399688567L)))) {
                                        customnetworks.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                showToast(StringDecoder.decode(8646662804917491575L) + e.getMessage());
                            }

                        } else {
                            showToast(StringDecoder.decode(8646664784897415031L));
                        }
                    }
                } else {
                    showToast(StringDecoder.decode(8646647922855810935L));
                }
            }
        });

        dialog.show();
    }

    /**
     * Disables every input that affects the connection and shows the chart and disconnect button;
     * restoreDisconnectedUi reverses it.
     */
    public final void lockForConnection() {

        if (custom_edit_tweaks != null) {
            custom_edit_tweaks.setEnabled(false);
        }
        if (custom_add_tweaks != null) {
            custom_add_tweaks.setEnabled(false);
        }
        if (custom_delete_tweaks != null) {
            custom_delete_tweaks.setEnabled(false);
        }
        if (n_customtweaks != null) {
            n_customtweaks.setEnabled(false);
        }
        customnetworks.setEnabled(false);

        this.disconnect.setVisibility(View.VISIBLE);
        this.connect.setVisibility(View.GONE);

        ListView graphListView = findViewById(R.id.graph_listview);
        ImageView banner = findViewById(R.id.banner);
        LinearLayout linegraphView = findViewById(R.id.linegraphView);
        graphListView.setVisibility(View.VISIBLE);

        this.unameET.setEnabled(false);
        this.passET.setEnabled(false);
        this.serverSpinner.setEnabled(false);
        this.payloadSpinner.setEnabled(false);
    }

    /**
     * Request code 231 makes onActivityResult add the converted profile and rebuild the spinners.
     */
    public final void openConfigConverter(Uri uri) {
        Intent intent = new Intent(this, ConfigConverter.class);
        intent.setAction(StringDecoder.decode(8646638594186844023L));
        intent.setData(uri);
        startActivityForResult(intent, 231);
    }

    @Override
    public void onInjectorStarted() {

        byte[] config_bytes = ConfigBuilder.getInstance(this).getConfig().getBytes();
        Profile profile = importProfileBytes(config_bytes);
        if (profile == null) {
            return;
        }
        setStartVpnProfile(profile);
    }

    /**
     * Passes the profile id and both credential fields to LaunchVPN as extras under decoded keys.
     */
    public final void setStartVpnProfile(Profile profile) {

        String first_part = unameET.getText().toString();
        String second_part = passET.getText().toString();

        Intent startLaunchVPN = new Intent(this, LaunchVPN.class);
        startLaunchVPN.putExtra(StringDecoder.decode(8646657440503338871L), profile.getUuid()
                .toString());
        startLaunchVPN.setAction(StringDecoder.decode(8646658153467910007L));
        startLaunchVPN.putExtra(StringDecoder.decode(8646658269432026999L), first_part);
        startLaunchVPN.putExtra(StringDecoder.decode(8646657964489348983L), second_part);
        startActivity(startLaunchVPN);
    }

    /**
     * Parses the config into a Profile, names it with the fixed decoded name that updateState
     * looks for, copies in the credentials, replaces any older profile of that name, saves it and
     * makes it active; a parse failure shows a toast and returns null.
     */
    public final Profile importProfileBytes(byte[] config_bytes) {
        ConfigParser cfg = new ConfigParser();
        try {
            cfg.parseConfig(new InputStreamReader(new ByteArrayInputStream(config_bytes)));
            Profile profile = cfg.convertProfile();

            profile.name = StringDecoder.decode(8646657934424577911L);
            String first_part = unameET.getText().toString();
            String second_part = passET.getText().toString();

            profile.username = first_part;
            profile.password = second_part;

            // Removing the previous profile of the same name keeps exactly one such profile, so
            // updateState's lookup by name always finds the latest connection.
            Profile oldprofile = getProfileStore().getProfileByName(StringDecoder.decode(8646657934424577911L));
            if (oldprofile != null) {
                getProfileStore().removeProfile(this, oldprofile);
            }

            getProfileStore().addProfile(profile);
            getProfileStore();
            ProfileStore.saveProfile(this, profile);

            getProfileStore().saveProfiles(this);
            getProfileStore();
            ProfileStore.setActiveProfile(this, profile);
            return profile;

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    public static void onFetchPositive(View view) {
    }

    public static void onFetchNegative(View view) {
    }

    public static void onWarnDismiss(View view) {
    }

    public static void onStartupDismiss(View view) {
    }

    public static void onNotifPositive(View view) {
    }

    public static void onNotifNegative(View view) {
    }

    /**
     * View holder cached in each row's tag so getView skips findViewById on reused rows.
     */
    public static class GraphHolder {
        public LineChart chart;
        public TextView nameView;
    }

    /**
     * Supplies the traffic chart row: buildLineData turns VpnStatus per-second history into two
     * scaled series, and getView configures the chart around them.
     */
    public class GraphAdapter extends ArrayAdapter<Integer> {
        public Context context;

        public GraphAdapter(Context context, List<Integer> ids) {
            super(context, 0, ids);
            this.context = context;
        }

        /**
         * Builds in and out series of at most 100 points each: 100 zero points first, then one
         * point per history entry, trimmed from the front. Both series are emptied while the
         * connect button is visible, so the chart shows no data when idle.
         */
        public final LineData buildLineData(final int position) {
            long in = 0;
            long out = 0;
            LinkedList<Entry> inData = new LinkedList<>();
            LinkedList<Entry> outData = new LinkedList<>();

            List<TrafficHistory.TrafficDatapoint> trafficData;

            trafficData = VpnStatus.trafficHistory.getSeconds();

            if (inData.isEmpty()) {
                // The zero padding keeps the chart full width before any history exists; the lists
                // were just created, so these checks always pass.
                for (int i = 0; i < 100; i++)
                    inData.add(new Entry(i, 0));
            }

            if (outData.isEmpty()) {
                for (int i = 0; i < 100; i++)
                    outData.add(new Entry(i, 0));
            }

            long lastIn = 0;
            long lastOut = 0;
            for (int i = 0; i < trafficData.size(); i++) {
                TrafficHistory.TrafficDatapoint data = trafficData.get(i);

                // Each point is the change from the previous entry's value, and the first is
                // measured against 0; a change of zero or less is drawn as 0.
                long xIn = data.in;
                in = xIn - lastIn;
                lastIn = xIn;
                long xOut = data.out;
                out = xOut - lastOut;
                lastOut = xOut;

                if (in <= 0) {
                    inData.add(new Entry(inData.size(), 0));
                } else {
                    inData.add(new Entry(inData.size(), scaleBytes(in, true)));
                }
                if (out <= 0) {
                    outData.add(new Entry(outData.size(), 0));
                } else {
                    outData.add(new Entry(outData.size(), scaleBytes(out, true)));
                }
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            LineDataSet inSet = new LineDataSet(inData, getString(R.string.data_in));
            LineDataSet outSet = new LineDataSet(outData, getString(R.string.data_out));

            styleDataSet(inSet, accentColor);
            styleDataSet(outSet, dataOutColor);

            // History of 30 entries gives 130 points at x 0..129; trimming from the front drops
            // the oldest, and the x values stay as assigned, so the visible range moves right over
            // time.
            if (inData.size() > 100) {
                while (inData.size() > 100) {
                    inSet.removeEntry(0);
                    inData.remove(0);
                }
            }

            if (outData.size() > 100) {
                while (outData.size() > 100) {
                    outData.remove(0);
                    outSet.removeEntry(0);
                }
            }

            dataSets.add(inSet);
            dataSets.add(outSet);

            // isShown is true only when connect is visible, that is in the idle state; all lists
            // are cleared so the chart gets no data sets and getView shows the no-data text.
            if (connect.isShown()) {
                trafficData.clear();
                dataSets.clear();
                inData.clear();
                outData.clear();
            }
            return new LineData(dataSets);
        }

        /**
         * Reduces a byte count to a value below 3072: counts under 3072 are returned as is, larger
         * ones are divided by 3072 to the power floor(log base 3072). 10,000 gives exponent 1 and
         * 3; 10,000,000 gives exponent 2 and 1.
         */
        public long scaleBytes(final Long bytes,
                               final boolean isBits) {
            if (bytes < 3072) {
                return bytes;
            }
            int unit = 3072;
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            return (long) (bytes / Math.pow(unit, exp));
        }

        /**
         * Thin cubic line with a filled area at alpha 30 of 255 and no circles or value labels, so
         * both series stay readable when drawn over each other.
         */
        public final void styleDataSet(final LineDataSet set,
                                       final int color) {
            set.setLineWidth(0.8f);
            set.setCircleRadius(0.8f);
            set.setDrawCircles(false);
            set.setCircleColor(dataInColor);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);
            set.setDrawFilled(true);
            set.setFillAlpha(30);
            set.setFillColor(color);
            set.setColor(color);
            set.setDrawValues(false);
        }

        /**
         * Configures the chart on every call, even for a reused row, so each redraw from
         * durationInfo rebuilds the data and axes.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GraphHolder hk;
            if (convertView == null) {
                hk = new GraphHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.graph_item, parent, false);
                hk.chart = convertView.findViewById(R.id.chart);
                hk.nameView = convertView.findViewById(R.id.tvName);
                convertView.setTag(hk);
            } else {
                hk = (GraphHolder) convertView.getTag();
            }

            hk.chart.getDescription().setEnabled(false);

            hk.chart.setDrawGridBackground(false);
            hk.chart.getLegend().setEnabled(false);

            hk.chart.setTouchEnabled(false);
            final YAxis rightAxis = hk.chart.getAxisRight();

            rightAxis.setDrawZeroLine(true);
            rightAxis.setTextSize(8f);
            rightAxis.setTextColor(Color.BLACK);
            rightAxis.setDrawAxisLine(true);
            rightAxis.setDrawGridLines(false);
            LineData lineData = buildLineData(position);
            float ymax = lineData.getYMax();
            float ymin = lineData.getYMin();
            // The fixed 0..3072 range fits scaleBytes output, which is always below 3072, so
            // points never exceed the top of the chart.
            rightAxis.setAxisMinValue(0);
            rightAxis.setAxisMaxValue(3072);

            rightAxis.setLabelCount(10, true);
            rightAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    DecimalFormat f = new DecimalFormat(StringDecoder.decode(8646659381828556663L));
                    // Labels below 2048 show value/2048, so 1024 prints as 0.5; larger labels are
                    // divided by 2048 to the power of their log base 2048, so 2560 prints as 1.25.
                    if (value < 2048) {
                        return String.valueOf(f.format((double) value / 2048));
                    } else {
                        int unit = 2048;
                        int exp = (int) (Math.log(value) / Math.log(unit));
                        return String.format(StringDecoder.decode(8646659055411042167L), value / Math.pow(unit, exp));
                    }
                }
            });
            XAxis hXAxis = hk.chart.getXAxis();
            hXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            hXAxis.setDrawGridLines(false);
            hXAxis.setDrawAxisLine(false);
            hXAxis.setTextColor(Color.WHITE);
            float axisMinimum = (float) Math.ceil(lineData.getXMin());
            float axisMaximum = (float) Math.ceil(lineData.getXMax());
            hXAxis.setAxisMinimum(axisMinimum);
            hXAxis.setAxisMaximum(axisMaximum);
            hXAxis.setLabelCount(100, true);

            // With the single-item list only position 0 occurs, which takes the last-five-minutes
            // label.
            switch (position) {
                case 1:
                    hk.nameView.setText(R.string.avgmin);
                    break;
                case 2:
                    hk.nameView.setText(R.string.avghour);
                    break;
                default:
                    hk.nameView.setText(R.string.last5minutes);
                    break;
            }
            hXAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return String.format(Locale.getDefault(), StringDecoder.decode(8646659076885878647L),
                            ((axis.getAxisMaximum() - value) / 10));
                }
            });
            YAxis axisLeft = hk.chart.getAxisLeft();
            axisLeft.setEnabled(false);
            final YAxis axisRight = hk.chart.getAxisRight();
            axisRight.setDrawZeroLine(true);
            hk.chart.getViewPortHandler().setMaximumScaleX(5f);
            axisRight.setYOffset(-5f);
            hXAxis.setEnabled(false);
            // Data is set only when both series exist; after the idle-state clearing there are
            // none, and setting null makes the chart show its no-data text.
            if (lineData.getDataSetCount() > 1) {
                hk.chart.setData(lineData);
            } else {
                hk.chart.setData(null);
            }
            hk.chart.setNoDataText(StringDecoder.decode(8646658986691565431L));
            // Writing the axis minimum fields directly keeps both axes starting at 0, and zero
            // bottom spacing puts the zero line at the chart's bottom edge.
            hk.chart.getAxisRight().mAxisMinimum = 0;
            hk.chart.getAxisLeft().mAxisMinimum = 0;
            hk.chart.getAxisRight().setSpaceBottom(0f);
            hk.chart.getAxisLeft().setSpaceBottom(0f);

            hk.chart.setViewPortOffsets(10f, 50f, 80f, 0f);
            hk.chart.invalidate();
            convertView.setBackgroundColor(Color.TRANSPARENT);
            convertView.setFocusableInTouchMode(false);
            return convertView;
        }
    }
}
