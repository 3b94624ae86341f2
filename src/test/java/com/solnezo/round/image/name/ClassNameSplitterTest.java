/*
 * Tests splitClassName: null gives null, and a name without a dot gets an empty second part.
 */
package com.solnezo.round.image.name;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ClassNameSplitterTest
{
	@Test
	public void splitsAtTheLastDot()
	{
		assertNull(ClassNameSplitter.splitClassName(null));
		assertArrayEquals(new String[] { "photo", "" }, ClassNameSplitter.splitClassName("photo"));
		// Earlier dots stay in the first part; only the last one splits.
		assertArrayEquals(new String[] { "my.photo.v2", "png" }, ClassNameSplitter.splitClassName("my.photo.v2.png"));
	}
}
