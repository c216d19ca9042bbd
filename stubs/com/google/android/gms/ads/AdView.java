// Stand-in for the Google Mobile Ads SDK (not rebuilt here): the banner view type that About keeps
// a field of; nothing is shown.
package com.google.android.gms.ads;

public class AdView {
}
