/*
 * Builds a class-loader-aware creator by wrapping the given reader in a LoaderCreator.
 */
package parcel;

import android.os.Parcelable;

class CreatorCompat {
    static <T> Parcelable.Creator<T> create(ParcelReader<T> reader) {
        return new LoaderCreator<T>(reader);
    }
}
