package com.dorroLor.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Answers for the licence and the points: the licence type from the owned products, the options
 * that the licence or the earned points unlock, and the store of the points.
 */
public class Verifier {

	/** The Pro product's id in the store. */
	static final String PRO_PRODUCT = "speaker_box_pro";

	/** Placeholder for the store's licence key: no real key is kept in this build. */
	static final String BILLING_KEY = "YOUR_BILLING_LICENSE_KEY";

	/** The rating bar shows 5 stars over 10000 points. */
	static final int POINTS_PER_STAR = 2000;

	public List<String> ownedProducts;
	public final Set<String> unlockedFeatures = new CopyOnWriteArraySet<String>();
	public final SharedPreferences featurePrefs;
	public final PointStore pointStore;

	/**
	 * @param ownedProducts the products known to be owned; null keeps those that the verifier it
	 *            replaces knew, until billing tells them anew
	 */
	public Verifier(Context context, SharedPreferences featurePrefs, List<String> ownedProducts) {
		this.featurePrefs = featurePrefs;
		if (ownedProducts == null)
			ownedProducts = BoomServiceX.verifier != null ? BoomServiceX.verifier.ownedProducts : new ArrayList<String>();
		this.ownedProducts = ownedProducts;
		pointStore = new PointStore(context.getSharedPreferences("points", Context.MODE_PRIVATE));
	}

	/** The points earned and the earn-points actions already rewarded. */
	public static class PointStore {

		final SharedPreferences prefs;

		PointStore(SharedPreferences prefs) {
			this.prefs = prefs;
		}

		public boolean getBoolean(String key, boolean defValue) {
			return prefs.getBoolean(key, defValue);
		}

		public void putBoolean(String key, boolean value) {
			prefs.edit().putBoolean(key, value).commit();
		}
	}

	public int getPoint(PointStore store) {
		return store.prefs.getInt("points", 0);
	}

	public void putPoint(PointStore store, int points) {
		store.prefs.edit().putInt("points", points).commit();
	}

	private int stars(PointStore store) {
		return getPoint(store) / POINTS_PER_STAR;
	}

	/** "Professional" when the Pro product is owned, else "Lite"; also updates the unlocked options. */
	public String getLicenseType(Context context) {
		boolean professional = ownedProducts != null && ownedProducts.contains(PRO_PRODUCT);
		int stars = stars(pointStore);
		setUnlocked("allow_extra_viz_controls", professional || stars >= 2);
		setUnlocked("allow_customize_and_themes", professional || stars >= 3);
		setUnlocked("allow_vu_meter", professional || stars >= 5);
		return professional ? "Professional" : "Lite";
	}

	private void setUnlocked(String feature, boolean unlocked) {
		if (unlocked) {
			unlockedFeatures.add(feature);
			featurePrefs.edit().putBoolean(feature, true).commit();
		} else {
			unlockedFeatures.remove(feature);
			featurePrefs.edit().remove(feature).commit();
		}
	}

	/** The congratulation reached: 1 for 5 stars, 2 for 3 stars, 3 for 2 stars. */
	public boolean getAppVersionBool(PointStore store, int reward) {
		int stars = stars(store);
		return (reward == 1 && stars >= 5) || (reward == 2 && stars >= 3) || (reward == 3 && stars >= 2);
	}

	/** Product 1 is Pro. */
	public String getAppVersionString(int product) {
		return product == 1 ? PRO_PRODUCT : null;
	}

	public String getStrings() {
		return BILLING_KEY;
	}

	/** Whether the app with that package name is installed. */
	public boolean a(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Whether the store is out of reach: no app opens its links, so nothing can be bought there
	 * and no app fetched from it.
	 */
	public boolean AppManager(int flags, String query, PackageManager packageManager) {
		Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + query));
		return packageManager.queryIntentActivities(storeIntent, flags).isEmpty();
	}
}
