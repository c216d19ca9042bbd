/*
 * Checks that TextDirection.getDirection returns 1 for Hebrew and Arabic locales, and 0 for
 * English and for TextDirection.emptyLocale, running under Robolectric so that Android classes are
 * available.
 */
package locale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextDirectionTest {

	@Test
	public void hebrewAndArabicAreRightToLeftOthersLeftToRight() {
		assertEquals(1, TextDirection.getDirection(new Locale("he")));
		// Arabic with a country code still yields 1.
		assertEquals(1, TextDirection.getDirection(new Locale("ar", "EG")));
		assertEquals(0, TextDirection.getDirection(Locale.ENGLISH));
		assertEquals(0, TextDirection.getDirection(TextDirection.emptyLocale));
	}
}
