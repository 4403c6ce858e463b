/*
 * Activity that receives deep links for the host app and passes them on to its launch activity.
 * onCreate handles a link when the intent carries data, otherwise it just starts the launch
 * activity, and it finishes either way. onNewIntent handles a link sent to an existing instance.
 * handleIntent accepts only the scheme "ralbetec" followed by the manifest client id; for a VIEW
 * action it copies the pid query parameter into the launch intent as extra "p", which
 * RalbetecAdvertiserSDK.configure reads.
 */
package com.ralbetec.ads.advertiser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class RalbetecURIHandler extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Intent runningIntent = getIntent();
        
        // Handle the link data if there is any, else just launch the app
        if (runningIntent.getData() != null) {
        	handleIntent(runningIntent);
        } else {
        	startActivity(launchIntent);
        }
        // Finishes right after handing off, so this activity does not stay on the back stack.
        finish();
    }
	
	/*
	 * Called while app already run, get data from intent
	 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // App was already opened, so we need to check new intent data
        handleIntent(intent);
    }
	
	private void handleIntent(Intent intent) {
		PackageManager manager = getPackageManager();
		Intent launchIntent = manager.getLaunchIntentForPackage(getPackageName());
        
        if (intent.getData() != null) {
        	// Stays empty when the metadata lookup fails, so the scheme must then equal "ralbetec"
        	// exactly.
        	String clientId = "";
			try {
				ApplicationInfo ai = manager.getApplicationInfo(getPackageName(),
	                    PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				clientId = bundle.getString("com.ralbetec.clientId");
			} catch (NameNotFoundException | NullPointerException e) {
				Log.e("RalbetecURIHandler", "Adnet client key not set.");
			}
        	Uri data = intent.getData();
        	if (data.getScheme().equals("ralbetec" + clientId)) {
        		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        			Uri uri = intent.getData();
        			String pid = uri.getQueryParameter("pid");
        			String source = uri.getQueryParameter("source");
        			String r = uri.getQueryParameter("r");
        			String h = uri.getQueryParameter("h");
        			Log.e("RalbetecURIHandler",
        					"pid:" + pid + ",source:" + source + ",r:" + r + ",h:" + h);
        			// The pid is passed on only when pid, r and h are all present; source is only
        			// logged.
        			if (!(pid == null || r == null || h == null)) {
        				launchIntent.putExtra("p", pid);
        			}
        		}
        		// A matching scheme with a non-VIEW action still starts the app, just without the
        		// extra.
        		startActivity(launchIntent);
        	} else {
        		Log.e("RalbetecURIHandler", "Insufficience data so do nothing.");
        	}
        }
	}
	
	/**
	 * Returns "" when the lookup throws, and whatever getString gives when the key is absent.
	 */
	private String getApiKey() {
		String apiKey = "";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            apiKey = bundle.getString("com.ralbetec.apiKey");
		} catch (NameNotFoundException | NullPointerException e) { }
		return apiKey;
	}
}
