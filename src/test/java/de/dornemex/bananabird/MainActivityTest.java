/*
 * Robolectric tests of MainActivity. Each test first stores an interstitial provider name in
 * shared preferences through start, then builds a fully set-up activity. The tests then check the
 * banner layout, the rate and share intents, and interstitial readiness. The stub ad classes make
 * ads ready at once, so no network is involved.
 */
package de.dornemex.bananabird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start(String provider) {
		// commit writes the preference synchronously, so the provider is stored before the
		// activity is built on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("CSCloudConfig", Context.MODE_PRIVATE).edit()
				.putString("PREFS_KEY_INTERSTITAL_PROVIDER", provider).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startsWithTheGameAndBothBanners() {
		MainActivity activity = start("revmob");
		ViewGroup layout = (ViewGroup) activity.bannerTop.getParent();
		assertSame(layout, activity.bannerBottom.getParent());
		assertSame(layout.getParent(), activity.findViewById(android.R.id.content));
		// Both banners plus one more view, so exactly three children.
		assertEquals(3, layout.getChildCount());
		assertEquals("AD", activity.bannerTop.getText().toString());
		activity.hideBannerTopAd();
		assertEquals(View.GONE, activity.bannerTop.getVisibility());
	}

	@Test
	public void rateOpensTheStorePage() {
		MainActivity activity = start("revmob");
		activity.openRateIntent();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=de.dornemex.bananabird", intent.getDataString());
	}

	@Test
	public void shareSendsTheMessageAsText() {
		MainActivity activity = start("revmob");
		activity.openShareIntent("I scored 3 points");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The real share intent sits inside the chooser as its EXTRA_INTENT, so its action, type
		// and text are checked there.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("I scored 3 points", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void interstitialFollowsTheStoredProvider() {
		for (String provider : new String[] { "revmob", "chartboost" }) {
			MainActivity activity = start(provider);
			assertTrue(provider, activity.hasInterstitalAd());
			activity.showInterstitalAd();
			// Runs any work queued on the main looper, so the check below sees the ad already used
			// up.
			shadowOf(activity.getMainLooper()).idle();
			assertFalse(provider, activity.hasInterstitalAd());
			activity.loadInterstitalAd();
			assertTrue(provider, activity.hasInterstitalAd());
		}
		// A provider that is neither "revmob" nor "chartboost" must leave no interstitial ready
		// even after a load.
		MainActivity activity = start("none");
		activity.loadInterstitalAd();
		assertFalse(activity.hasInterstitalAd());
	}
}
