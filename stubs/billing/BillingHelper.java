// Stand-in for the in-app billing library (not rebuilt here). It answers unpaid: it owns nothing
// and knows no product until a test's own call to addOwnedProduct or addProductDetails, and a
// purchase buys nothing.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {

	public interface Listener {
		void onProductPurchased(String productId, PurchaseInfo details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	private static final List<String> ownedProducts = new ArrayList<String>();
	private static final Map<String, ProductDetails> productDetails = new HashMap<String, ProductDetails>();

	/** For tests only: the store now says the user owns this product. */
	public static synchronized void addOwnedProduct(String productId) {
		ownedProducts.add(productId);
	}

	/** For tests only: the store now lists this product. */
	public static synchronized void addProductDetails(ProductDetails details) {
		productDetails.put(details.sku, details);
	}

	public BillingHelper(Context context, String licenseKey, final Listener listener) {
		listener.onBillingInitialized();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseHistoryRestored();
			}
		});
	}

	public List<String> listOwnedProducts() {
		synchronized (BillingHelper.class) {
			return new ArrayList<String>(ownedProducts);
		}
	}

	public boolean isOwned(String productId) {
		synchronized (BillingHelper.class) {
			return ownedProducts.contains(productId);
		}
	}

	public ProductDetails getProductDetails(String productId) {
		synchronized (BillingHelper.class) {
			return productDetails.get(productId);
		}
	}

	public boolean consumePurchase(String productId) {
		synchronized (BillingHelper.class) {
			return ownedProducts.remove(productId);
		}
	}

	/** Nothing can be bought here: no purchase flow starts and nothing is reported. */
	public boolean launchPurchase(Activity activity, String productId) {
		return false;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void release() {
	}
}
