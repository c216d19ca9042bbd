// Stand-in for the in-app billing library (not rebuilt here): a product's id and its price.
package billing;

public class ProductDetails {

	public final String sku;
	public final String price;

	public ProductDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}
}
