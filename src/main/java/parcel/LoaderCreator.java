/*
 * ClassLoaderCreator that forwards to a ParcelReader. The one-argument createFromParcel passes
 * null as the loader, and the two-argument form passes the loader the platform supplies.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

class LoaderCreator<T> implements Parcelable.ClassLoaderCreator<T> {
    private final ParcelReader<T> reader;

    public LoaderCreator(ParcelReader<T> reader) {
        this.reader = reader;
    }

    @Override
    public T createFromParcel(Parcel in) {
        return reader.read(in, null);
    }

    @Override
    public T createFromParcel(Parcel in, ClassLoader loader) {
        return reader.read(in, loader);
    }

    @Override
    public T[] newArray(int size) {
        return reader.newArray(size);
    }
}
