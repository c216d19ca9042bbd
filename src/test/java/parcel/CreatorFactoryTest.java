/*
 * Checks that the creator from CreatorFactory.createFor hands each read to the given ParcelReader:
 * the plain createFromParcel passes a null class loader, the ClassLoaderCreator form passes its
 * loader through, and newArray gets the requested size.
 */
package parcel;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreatorFactoryTest {

	/**
	 * Set by the reader on each read, so the test can see which loader reached it.
	 */
	ClassLoader seen;

	@Test
	public void creatorReadsThroughTheReaderWithAndWithoutAClassLoader() {
		Parcelable.Creator<String> creator = CreatorFactory.createFor(new ParcelReader<String>() {
			@Override
			public String read(Parcel in, ClassLoader loader) {
				seen = loader;
				return in.readString();
			}

			@Override
			public String[] newArray(int size) {
				return new String[size];
			}
		});
		Parcel parcel = Parcel.obtain();
		parcel.writeString("first");
		parcel.writeString("second");
		// Rewinds after writing, so the two reads return the strings in write order.
		parcel.setDataPosition(0);

		assertEquals("first", creator.createFromParcel(parcel));
		assertNull(seen);
		ClassLoader loader = getClass().getClassLoader();
		assertEquals("second", ((Parcelable.ClassLoaderCreator<String>) creator).createFromParcel(parcel, loader));
		assertSame(loader, seen);
		assertEquals(3, creator.newArray(3).length);
	}
}
