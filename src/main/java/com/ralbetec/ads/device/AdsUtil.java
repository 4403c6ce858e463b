/*
 * Static helpers for the ads SDK. They query connectivity, permissions, installed packages and
 * this app's own manifest data, convert between dp and px, and build paths under external storage.
 * They also hash, sign and generate random ids, and give views ids and backgrounds across API
 * levels. Every path starts from appDataDir: per-app files go under appDataDir/<package>, while
 * the stored id file sits directly under appDataDir and is named by computeDeviceId. So
 * hasStoredId, storeId and readStoredId find the same file only while computeDeviceId returns the
 * same value. registerAdvertisingId hands off to AdvertisingIdTask, which saves its result later
 * on the main thread.
 */
package com.ralbetec.ads.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.ralbetec.ads.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdsUtil {
    /**
     * Root of every path built here, computed once when the class loads from the external storage
     * directory.
     */
    private static final String appDataDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/.ralbetec/RalbetecAd";

    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all; isConnected also rules out a network
        // that exists but is still connecting.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();

    }

    // 0 = mobile or other network, 1 = wifi, -1 = no active network
    public static int getNetworkType(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null) {
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return 0;
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                default:
                    return 0;
            }
        }
        return -1;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Callers pass the bare name, e.g. "INTERNET" is checked as android.permission.INTERNET;
        // checkCallingOrSelfPermission also counts permissions this app itself holds.
        if (context.checkCallingOrSelfPermission("android.permission." + permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            // The returned info is discarded; the lookup only tests existence, and
            // NameNotFoundException means the package is not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (final NameNotFoundException e) {
            return false;
        }
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with different defaults.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps negative bytes to 0..255, and the padding keeps two
                // digits per byte, e.g. 0x0a gives "a" then "0a", so the result is always 32 hex
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers must handle null.
        return null;
    }

    /**
     * Reads the package name back through PackageManager and wraps a failed lookup in
     * RuntimeException; fileExists and getAppDir build their paths from it.
     */
    private static String getPackageName(Context context) throws RuntimeException {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return packageInfo.packageName;
    }

    private static int getVersionCode(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return packageInfo.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return packageInfo.versionName;
    }

    /**
     * Reads the "com.ralbetec.apiKey" meta-data entry from the manifest. Never returns null: a
     * missing key or a failed lookup throws RuntimeException.
     */
    public static String getApiKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String apiKey = bundle.getString("com.ralbetec.apiKey");
            if (apiKey == null)
                throw new RuntimeException(
                        "ExampleAds API key not set. Please set it");
            return apiKey;
        } catch (NameNotFoundException e) {
        }

        // Reached when NameNotFoundException was swallowed above, so that failure reports the same
        // missing-key error.
        throw new RuntimeException("ExampleAds API key not set. Please set it");
    }

    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi is scaled against the 160 dpi baseline: at 480 dpi the factor is 3, so 10 dp
        // gives 30 px; pxToDp divides by the same factor.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private static float pxToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static boolean isLargeScreen(Context context) {
        // Size values are ordered, so both large and xlarge screens return true.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 1 = landscape, 0 = anything else
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public static boolean fileExists(Context C, String fname) {
        StringBuffer sb = new StringBuffer();
        sb.append(appDataDir);
        sb.append("/");
        sb.append(getPackageName(C));
        sb.append("/");
        String path = sb.toString();
        // The checked path is appDataDir/<package>/<fname>, with fname appended right after the
        // trailing slash.
        File file = new File(path.concat(fname));
        return file.exists();
    }

    public static File getAppDir(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(appDataDir);
        sb.append("/");
        sb.append(AdsUtil.getPackageName(context));
        String path = sb.toString();
        File dir = new File(path);
        // Creates the directory tree on first use; the mkdirs result is not checked, so the
        // returned File may not exist if creation failed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static InputStream openKeystore(Context context) {
        Resources resources = context.getResources();
        // Opens the raw keystore resource; the caller owns the stream and must close it.
        return resources.openRawResource(R.raw.asvnkeystore);
    }

    private static String readFileContent(File filePath) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            String line;
            // readLine strips line terminators and a '\n' is appended back, so a file holding
            // "abc" without a newline returns "abc\n"; on IOException, including a missing file,
            // whatever was read so far is returned, empty if opening failed.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
        }
        return text.toString();
    }

    /**
     * 62 characters: digits, lowercase, then uppercase letters.
     */
    private static final String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static String randomString(int length) {
        Random rand = new Random();

        StringBuilder sb = new StringBuilder(length);

        // Each character is drawn independently and uniformly from the 62 with java.util.Random,
        // which is not a cryptographic generator.
        for (int i = 0; i < length; i++)
            sb.append(alphabet.charAt(rand.nextInt(alphabet.length())));

        return sb.toString();
    }

    /**
     * Hashed by computeDeviceId; changing it changes every device id and therefore the name of the
     * stored id file.
     */
    public static final String signingSalt = "YOUR_DEVICE_ID_SALT";

    /**
     * Signs the string's default-charset bytes with SHA256withRSA and returns the signature as
     * single-line Base64 (NO_WRAP). A null key is logged and gives "", as does a failed signing.
     */
    public static String signData(String unsignedDataString, PrivateKey privateKey) {
        if (privateKey == null) {
            Log.e("UTIL", "Util:privateKey is NULL");
            return "";
        }
        byte[] signData = null;
        try {
            Signature sha256withRSA = Signature
                    .getInstance("SHA256withRSA");
            sha256withRSA.initSign(privateKey);
            sha256withRSA.update(unsignedDataString.getBytes());

            signData = sha256withRSA.sign();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 on one line; any caught exception leaves signData null and
        // yields "".
        return signData == null ? "" : new String(Base64.encode(signData, Base64.NO_WRAP));
    }

    public static String generateRandomId() {
        String randomPart = AdsUtil.randomString(20);
        // Alphabet characters have codes 48 to 122, so checksum lies between 22 (48+48+48-122)
        // and 318 (122*3-48). The padding keeps the suffix at three digits, e.g. 22 gives "022",
        // so the id is always 23 characters.
        int checksum = randomPart.charAt(0) + randomPart.charAt(1) + randomPart.charAt(6) - randomPart.charAt(5);
        if (checksum < 0)
            return randomPart + "000";
        else if (checksum >= 0 && checksum < 10) {
            return randomPart + "00" + checksum;
        } else if (checksum >= 10 && checksum < 100) {
            return randomPart + "0" + checksum;
        } else
            return randomPart + checksum;
    }

    public static boolean hasStoredId(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(appDataDir);
        sb.append("/");
        // The file name is the computed device id, matching storeId and readStoredId.
        sb.append(computeDeviceId(context));
        File idFile = new File(sb.toString());
        return idFile.exists();
    }

    public static File storeId(Context context, String id) {
        StringBuilder sb = new StringBuilder();
        sb.append(appDataDir);
        sb.append("/");
        sb.append(computeDeviceId(context));
        File idFile = new File(sb.toString());
        try {
            // Parent directories are created first so a fresh install does not fail here;
            // FileWriter truncates, so an existing id is overwritten.
            idFile.getParentFile().mkdirs();
            idFile.createNewFile();
            FileWriter fw = new FileWriter(idFile);
            try {
                fw.write(id);
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            // IO errors are only printed and the File is returned anyway, so callers cannot tell
            // whether the write succeeded.
            e.printStackTrace();
        }
        return idFile;
    }

    private static String readStoredId(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(appDataDir);
        sb.append("/");
        sb.append(computeDeviceId(context));
        File idFile = new File(sb.toString());
        // The content comes back with the trailing newline that readFileContent appends.
        return readFileContent(idFile);
    }

    /**
     * Derives a 40-hex-character id from ANDROID_ID: it hashes the salt with SHA-256, surrounds
     * ANDROID_ID with that hash, and hashes the result with SHA-1.
     */
    public static String computeDeviceId(Context context) {
        String combinedParts = "";
        String androidId = Secure.getString(context.getContentResolver(),
                Secure.ANDROID_ID);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] result = digest.digest(signingSalt.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, e.g.
                // 0x0f becomes "10f" then "0f".
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }
            // SHA-256 yields 64 hex characters; only the first 32 are kept.
            String saltHash = sb.toString().substring(0, 32);
            // Produces saltHash + saltHash + androidId + saltHash.
            combinedParts = saltHash.concat(saltHash.concat(androidId).concat(saltHash));

            MessageDigest digest2 = java.security.MessageDigest
                    .getInstance("SHA-1");
            // SHA-1 gives 20 bytes, hence 40 hex characters in the returned string.
            byte[] result2 = digest2.digest(combinedParts.getBytes("UTF-8"));
            StringBuffer sb2 = new StringBuffer();
            for (int i = 0; i < result2.length; i++) {
                sb2.append(Integer.toString((result2[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }
            return sb2.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when a digest or UTF-8 is unavailable: it returns "" if that happened
        // before combinedParts was built, or the unhashed combination if only SHA-1 failed.
        return combinedParts;
    }

    /**
     * Shared by every call on pre-API-17 devices; starting at 1 means the first id handed out is
     * 1.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static void generateViewId(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                final int result = viewIdCounter.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the
                // range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF)
                    newValue = 1; // Roll over to 1, not 0.
                // compareAndSet fails if another thread moved the counter after the get, so the
                // loop retries and no two callers receive the same value; the view gets the old
                // value while the counter advances.
                if (viewIdCounter.compareAndSet(result, newValue)) {
                    v.setId(result);
                    return;
                }
            }
        } else {
            // API 17 and later use the platform's own generator.
            v.setId(View.generateViewId());
        }
    }

    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void registerAdvertisingId(Context context) {
        // The lookup runs off the calling thread and the task stores the result itself, so nothing
        // is returned here.
        AsyncTask<Void, Void, String> task = new AdvertisingIdTask(context);
        task.execute();
    }
}
