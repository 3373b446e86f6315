/*
 * Chooses which interstitial ad provider to use from a string kept in private SharedPreferences,
 * and refreshes that string from a remote JSON file in the background. The constructor reads the
 * stored string or the default, draws a random provider for the mixed mode, and starts LoadTask.
 * LoadTask fetches the file through getJson and writes its interstitial_provider field back to
 * preferences. getCurrentInterstitialProvider maps the string the constructor read to an int
 * constant, so a fetched value only applies to instances created afterwards.
 */
package de.dornemex.bananabird;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CSCloudConfig {

	private static final String PREFS_KEY_INTERSTITAL_PROVIDER = "PREFS_KEY_INTERSTITAL_PROVIDER";

	private static final String CONFIG_URL = "https://config.example/app/bananaconf_1.json";
	
	private static final String CONFIG_PARAM_INTERSTITAL_PROVIDER_DEFAULT_VALUE = "revmob";
	public static final int INTERSTITAL_PROVIDER_REVMOB = 0;
	public static final int INTERSTITAL_PROVIDER_CHARTBOOST = 1;
	public static final int INTERSTITAL_PROVIDER_NONE = 2;

	private String configParamInterstitalProvider;
	private Context context;
	
	private int mixedInterstitalType = INTERSTITAL_PROVIDER_REVMOB;

	public CSCloudConfig(Context ctx) {

		this.context = ctx;
		SharedPreferences prefs = context.getSharedPreferences(CSCloudConfig.class.getSimpleName(), Context.MODE_PRIVATE);
		if (prefs.contains(PREFS_KEY_INTERSTITAL_PROVIDER)) {
			configParamInterstitalProvider = prefs.getString(PREFS_KEY_INTERSTITAL_PROVIDER, CONFIG_PARAM_INTERSTITAL_PROVIDER_DEFAULT_VALUE);
		} else {
			configParamInterstitalProvider = CONFIG_PARAM_INTERSTITAL_PROVIDER_DEFAULT_VALUE;
		}
		
		// yay for mixed value
		switch (new Random().nextInt(2)) {
			case 0: mixedInterstitalType = CSCloudConfig.INTERSTITAL_PROVIDER_REVMOB; break;
			case 1: mixedInterstitalType = CSCloudConfig.INTERSTITAL_PROVIDER_CHARTBOOST; break;
		}

		new LoadTask().execute();
	}

	public int getCurrentInterstitialProvider() {
		
		// Matches exact, case-sensitive strings; any other value, such as an upper-case variant,
		// maps to INTERSTITAL_PROVIDER_NONE.
		return configParamInterstitalProvider.equals("revmob")
			? CSCloudConfig.INTERSTITAL_PROVIDER_REVMOB
			: configParamInterstitalProvider.equals("chartboost")
				? CSCloudConfig.INTERSTITAL_PROVIDER_CHARTBOOST
				: configParamInterstitalProvider.equals("mixed")
					? mixedInterstitalType
					: CSCloudConfig.INTERSTITAL_PROVIDER_NONE;
		
	}

	/**
	 * Performs a blocking HTTP GET and returns the body parsed as a JSONObject, or null when the
	 * request, the read or the parse fails; LoadTask calls it from its background method.
	 */
	public static JSONObject getJson(String url) {
		InputStream is = null;
		// try to get the stream
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			return null;
		}

		// json
		String json = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line breaks, so they are put back to keep the text as received.
				sb.append(line + "\n");
			}
			json = sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		// try to parse
		JSONObject jsonObject = null;
		try {
			// A parse failure is swallowed and leaves jsonObject null, which is what the caller
			// then sees.
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	class LoadTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			return CSCloudConfig.getJson(CONFIG_URL);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A failed fetch or a missing field leaves the stored preference unchanged.
			if (result != null && result.has("interstitial_provider")) {
				try {
					String value = result.getString("interstitial_provider");
					SharedPreferences prefs = context.getSharedPreferences(CSCloudConfig.class.getSimpleName(), Context.MODE_PRIVATE);
					// commit writes synchronously, but only the next constructor call reads the
					// new value; this instance keeps the one it loaded.
					prefs.edit().putString(PREFS_KEY_INTERSTITAL_PROVIDER, value).commit();
				} catch (Exception e) {

				}
			}
		}
	}
}
