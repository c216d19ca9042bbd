// Stand-in for the in-app billing library (not rebuilt here): the record of a purchase, which this
// stand-in never makes.
package billing;

public class PurchaseInfo {
}
