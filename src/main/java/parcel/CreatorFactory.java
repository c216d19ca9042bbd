/*
 * Picks a Parcelable.Creator for a ParcelReader by platform level. At HONEYCOMB_MR2 or later it
 * returns a LoaderCreator that passes the platform's class loader through. Below that it returns a
 * ReaderCreator, and both hand reading and array allocation to the reader.
 */
package parcel;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class CreatorFactory {
    public static <T> Parcelable.Creator<T> createFor(ParcelReader<T> reader) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return CreatorCompat.create(reader);
        }
        return new ReaderCreator<T>(reader);
    }

    static class ReaderCreator<T> implements Parcelable.Creator<T> {
        final ParcelReader<T> reader;

        public ReaderCreator(ParcelReader<T> reader) {
            this.reader = reader;
        }

        @Override
        public T createFromParcel(Parcel source) {
            // A plain Creator is given no class loader, so the reader always receives null here.
            return reader.read(source, null);
        }

        @Override
        public T[] newArray(int size) {
            return reader.newArray(size);
        }
    }
}
