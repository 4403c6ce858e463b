/*
 * Fetches the Google Play Services advertising id by reflection on an AsyncTask background thread,
 * so the SDK compiles without that library. onPostExecute then saves a non-null id into AdsPrefs
 * on the main thread. If the Play Services classes cannot be loaded, the background step throws
 * RuntimeException. If they load but the lookup fails, it yields null and nothing is saved.
 */
package com.ralbetec.ads.device;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralbetec.ads.advertiser.util.AdsPrefs;

import java.lang.reflect.Method;

final class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    /**
     * Used both for the reflective lookup and to initialise AdsPrefs when saving.
     */
    private final Context context;

    AdvertisingIdTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchAdvertisingId();
    }

    private String fetchAdvertisingId() {
        final String infoClass = "com.google.android.gms.ads.identifier.AdvertisingIdClient$Info";
        final String managerClass = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        boolean hasPlayServices = false;

        try {
            // Class.forName throws ClassNotFoundException when the library is absent, which leaves
            // hasPlayServices false for the catch block.
            final Class<?> infoClazz = Class.forName(infoClass);
            final Class<?> managerClazz = Class.forName(managerClass);

            if (infoClazz != null && managerClazz != null)
                hasPlayServices = true;

            final Method getInfoMethod = managerClazz.getMethod("getAdvertisingIdInfo", Context.class);
            final Method getIdMethod = infoClazz.getMethod("getId");
            // getAdvertisingIdInfo is static, so the receiver passed to invoke is null.
            final Object infoObject = getInfoMethod.invoke(null, context);
            final String advertisingId = (String) getIdMethod.invoke(infoClazz.cast(infoObject));
            return advertisingId;
        } catch (Exception e) {
            Log.w("ExampleAds", "There is no Google Play service lib in application. "
                    + "Loaded:" + hasPlayServices
                    + ",message:" + e.getMessage());
            // Absent classes mean a configuration error and throw; any later failure, with the
            // classes loaded, returns null instead.
            if (!hasPlayServices)
                throw new RuntimeException(
                        "Insufficient configuration for ExampleAds. "
                                + "Read more setting up "
                                + "Google Analytics at https://sdk.example/android-sdk .");
            else
                return null;

        }
    }

    @Override
    protected void onPostExecute(String adId) {
        saveAdvertisingId(adId);
    }

    private void saveAdvertisingId(String adId) {
        if (adId != null) {
            // Runs on the main thread; null ids are skipped so a stored id is never cleared.
            AdsPrefs.getInstance().init(context).setAdvertisingId(adId);
        }
    }

}
