/*
 * Callback used by both creators: it rebuilds an instance from a Parcel and allocates typed
 * arrays.
 */
package parcel;

import android.os.Parcel;

public interface ParcelReader<T> {
    /**
     * loader can be null, since the one-argument creator paths pass null.
     */
    T read(Parcel in, ClassLoader loader);

    T[] newArray(int size);
}
