/*
 * Robolectric tests for CSCloudConfig. They check how a stored provider string maps to a provider
 * constant, that a fetched value takes effect only for the next instance, and that getJson gives
 * back a parsed object or null. Values are written straight into the CSCloudConfig shared
 * preferences under the key that class reads.
 */
package de.dornemex.bananabird;

import static de.dornemex.bananabird.CSCloudConfig.INTERSTITAL_PROVIDER_CHARTBOOST;
import static de.dornemex.bananabird.CSCloudConfig.INTERSTITAL_PROVIDER_NONE;
import static de.dornemex.bananabird.CSCloudConfig.INTERSTITAL_PROVIDER_REVMOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class CSCloudConfigTest {

	private Context context = RuntimeEnvironment.getApplication();

	/**
	 * Stores or removes the key and commits at once, then reads the provider from a new config, so
	 * each call reflects the value stored at construction.
	 */
	private int providerFor(String stored) {
		SharedPreferences.Editor editor = context.getSharedPreferences("CSCloudConfig", Context.MODE_PRIVATE).edit();
		String key = "PREFS_KEY_INTERSTITAL_PROVIDER";
		(stored == null ? editor.remove(key) : editor.putString(key, stored)).commit();
		return new CSCloudConfig(context).getCurrentInterstitialProvider();
	}

	@Test
	public void storedValuePicksTheProvider() {
		assertEquals(INTERSTITAL_PROVIDER_REVMOB, providerFor(null));
		assertEquals(INTERSTITAL_PROVIDER_REVMOB, providerFor("revmob"));
		assertEquals(INTERSTITAL_PROVIDER_CHARTBOOST, providerFor("chartboost"));
		// Matching is case-sensitive: "Chartboost" and the empty string map to none, while a
		// missing value maps to RevMob.
		assertEquals(INTERSTITAL_PROVIDER_NONE, providerFor("Chartboost"));
		assertEquals(INTERSTITAL_PROVIDER_NONE, providerFor(""));
		Set<Integer> mixed = new HashSet<Integer>();
		// "mixed" must yield both providers and nothing else across twenty new configs.
		for (int i = 0; i < 20; i++)
			mixed.add(providerFor("mixed"));
		assertEquals(new HashSet<Integer>(Arrays.asList(INTERSTITAL_PROVIDER_REVMOB, INTERSTITAL_PROVIDER_CHARTBOOST)), mixed);
	}

	@Test
	public void fetchedValueIsStoredForTheNextStart() throws Exception {
		providerFor("revmob");
		CSCloudConfig config = new CSCloudConfig(context);
		// Runs onPostExecute directly on the test thread, without the task's background work. A
		// fetched value must not change the running instance's provider.
		config.new LoadTask().onPostExecute(new JSONObject("{\"interstitial_provider\":\"chartboost\"}"));
		assertEquals(INTERSTITAL_PROVIDER_REVMOB, config.getCurrentInterstitialProvider());
		// Neither a null result nor an object without the key erases the stored value, so a new
		// instance still sees the fetched chartboost.
		config.new LoadTask().onPostExecute(null);
		config.new LoadTask().onPostExecute(new JSONObject("{}"));
		assertEquals(INTERSTITAL_PROVIDER_CHARTBOOST, new CSCloudConfig(context).getCurrentInterstitialProvider());
	}

	@Test
	public void getJsonGivesTheObjectOrNull() throws Exception {
		// A local server on a free port answers /conf.json with JSON and every other path with
		// HTML, which getJson must turn into null.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().equals("/conf.json")
					? "{\"interstitial_provider\":\"mixed\"}" : "<html>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("mixed", CSCloudConfig.getJson(url + "/conf.json").getString("interstitial_provider"));
			assertNull(CSCloudConfig.getJson(url + "/other"));
		} finally {
			server.stop(0);
		}
		// Once the server is stopped, the connection fails and getJson must again give null.
		assertNull(CSCloudConfig.getJson(url + "/conf.json"));
	}
}
