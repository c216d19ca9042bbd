/*
 * Checks that splitting "Artist feat. Guest" with TextConfig.featureSuffixRegex yields the two
 * names.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TextConfigTest {

	@Test
	public void artistsSplitAtTheirFeaturingMarker() {
		assertArrayEquals(new String[] { "Artist", "Guest" },
				"Artist feat. Guest".split(TextConfig.featureSuffixRegex));
	}
}
