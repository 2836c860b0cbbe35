package com.zenlatia;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.commons.TrackWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import unnamed.AnalyticsLogger;
import unnamed.ConnectionException;

/**
 * App-wide helpers: device and network state, the app's internal files, the session id of API
 * responses, keys and hex, and small UI jobs.
 */
public class AppUtils {

    /** Session id header of the backend: sent with each request, given back by the login responses. */
    public static final String SESSION_HEADER = "X-ZENLATIA-SESSION";

    /** Id of the TrackWorker job: scheduling it again replaces the pending one. */
    private static final int TRACK_JOB_ID = 1;

    /** One thread, so file writes and deletes run in the order they were asked for. */
    private static final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();

    private static Context context() {
        return MainApp.getInstance().getApplicationContext();
    }

    public static boolean isTablet() {
        return MainApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void requireNetwork() throws ConnectionException {
        if (!isNetworkConnected()) {
            throw new ConnectionException("No network connection");
        }
    }

    /**
     * The body (or error body) as JSON, an empty object when it is not JSON. A session id sent back
     * in the session header is kept for the visit and in the "sessionId" file, which the offline
     * replay reads.
     */
    public static JSONObject parseSessionResponse(Response<ResponseBody> response) {
        String sessionId = response.headers().get(SESSION_HEADER);
        if (sessionId != null && sessionId.length() > 0) {
            if (MainApp.getUser().getVisit() != null) {
                MainApp.getUser().getVisit().setSessionId(sessionId);
            }
            writeFileAsync("sessionId", sessionId);
        }
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        try {
            return body == null ? new JSONObject() : new JSONObject(body.string());
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    /** The text of an internal file, "" when it does not exist or cannot be read; waits for the writes and deletes asked for before. */
    public static String readInternalFile(String name) {
        try {
            fileExecutor.submit(() -> { }).get();
        } catch (Exception e) {
            // read what is on disk now
        }
        File file = new File(context().getFilesDir(), name);
        if (!file.exists()) return "";
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeFileAsync(final String name, final String text) {
        final File dir = context().getFilesDir();
        fileExecutor.execute(() -> {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public static void deleteFileAsync(final String name) {
        final File file = new File(context().getFilesDir(), name);
        fileExecutor.execute(file::delete);
    }

    /** Downloaded documents: the .pdf files in the app's files folder and in the folder above it. */
    public static void deletePdfFiles() {
        File filesDir = context().getFilesDir();
        for (File dir : new File[]{filesDir, filesDir.getParentFile()}) {
            File[] pdfs = dir == null ? null : dir.listFiles((d, n) -> n.endsWith(".pdf"));
            if (pdfs != null) for (File pdf : pdfs) pdf.delete();
        }
    }

    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /** Removes every key this app keeps in the Android key store. */
    public static void clearKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            for (String alias : Collections.list(keyStore.aliases())) {
                keyStore.deleteEntry(alias);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Forgets the current stay: its key, cached login, session and map, documents and cookies. */
    public static void clearUserData(Context context) {
        for (String name : new String[]{"key", "siteLogin", "sessionId", "mapData"}) {
            deleteFileAsync(name);
        }
        if (MainApp.getUser().getVisit() != null) {
            MainApp.getUser().getVisit().setSessionId("");
        }
        deletePdfFiles();
        clearCookies();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Phones stay in portrait; tablets turn with the device. */
    public static void setOrientationForDevice(Activity activity) {
        activity.setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static int getMaxScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getMinScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** The title and subtitle of the toolbar are its TextView children. */
    public static void applyToolbarTypeface(Toolbar toolbar, Typeface typeface) {
        if (toolbar == null) return;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i)).setTypeface(typeface);
            }
        }
    }

    public static void reportDeviceInfo() {
        Configuration conf = MainApp.getInstance().getResources().getConfiguration();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("Device", Build.MANUFACTURER + " " + Build.MODEL);
        crashlytics.setCustomKey("SDK", String.valueOf(Build.VERSION.SDK_INT));
        crashlytics.setCustomKey("Tablet", isTablet());
        crashlytics.setCustomKey("Screen", conf.screenWidthDp + "x" + conf.screenHeightDp + "dp");
    }

    public static void trackScreenView(Activity activity, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        bundle.putString("screen_class", activity.getClass().getSimpleName());
        AnalyticsLogger.logEvent("screen_view", bundle);
        // Also kept as a line "event:json" in the trackdata folder, which TrackWorker uploads once online.
        File folder = new File(context().getFilesDir(), "trackdata");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "track"), true)) {
            JSONObject json = new JSONObject().put("screen_name", screenName).put("screen_class", activity.getClass().getSimpleName());
            out.write(("screen_view:" + json + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        JobScheduler scheduler = (JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(TRACK_JOB_ID, new ComponentName(context(), TrackWorker.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    /** PBKDF2 (HMAC-SHA1, 1000 rounds, random salt) of the text: a 16-byte (AES-128) key. */
    public static byte[] pbkdf2Hash(String text) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), generateRandomBytes(), 1000, 128);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    /** 16 random bytes, the size of an AES block (an IV). */
    public static byte[] generateRandomBytes() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return sb.toString();
    }

    public static byte[] hexToBytes(char[] hex) {
        byte[] bytes = new byte[hex.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex[2 * i], 16) << 4) | Character.digit(hex[2 * i + 1], 16));
        }
        return bytes;
    }

    /** The image URL asking the image server for the width it is shown at (the screen's without a view). */
    public static String resizeImageUrl(String url, ImageView view) {
        if (url == null || url.isEmpty()) return url;
        int width = view != null && view.getWidth() > 0 ? view.getWidth()
                : MainApp.getInstance().getResources().getDisplayMetrics().widthPixels;
        return url + (url.contains("?") ? "&" : "?") + "w=" + width;
    }

    /** The hotel of the current stay, kept for the screens shown outside the portal. */
    public static void saveHotelInfo(Context context, String name, String address, String image) {
        context.getSharedPreferences("hotelInfo", Context.MODE_PRIVATE).edit()
                .putString("name", name).putString("address", address).putString("image", image).apply();
    }

    /** Pairs the items of two string arrays: keys[i] maps to values[i]. */
    public static HashMap<String, String> buildStringMap(Context context, int keysId, int valuesId) {
        String[] keys = context.getResources().getStringArray(keysId);
        String[] values = context.getResources().getStringArray(valuesId);
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < Math.min(keys.length, values.length); i++) map.put(keys[i], values[i]);
        return map;
    }

    public static void clearFragmentBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** A client builder whose TLS trusts the platform's certificate authorities only. */
    public static OkHttpClient.Builder buildSslClientBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) trustManager = (X509TrustManager) tm;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /** Gives a list inside a scroll view the height of all its rows. */
    public static void fixListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
