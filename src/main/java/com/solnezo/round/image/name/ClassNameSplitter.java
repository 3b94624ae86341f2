/*
 * Splits a file name at its last dot into a base name and an extension, and returns null for null
 * input. For example, "a.b.png" gives ["a.b", "png"], "photo" gives ["photo", ""], and "photo."
 * gives ["photo", ""].
 */
package com.solnezo.round.image.name;

public final class ClassNameSplitter
{
	public static String[] splitClassName(String name)
	{
		String path = null;
		String extension = null;

		String[] words = null;

		if (name == null)
			return words;
		else
		{
			// The -1 limit keeps trailing empty strings, so a trailing dot yields an empty
			// extension instead of being dropped.
			words = name.split("\\.", -1);
		}

		if (words == null)
			return words;
		else
		{
			if (words.length == 1)
				return new String[] { name, "" };
		}

		extension = words[words.length - 1];

		path = words[0];
		for(int i = 1; i < words.length - 1; i++)
		{
			path = path + "." + words[i];
		}

		words = new String[2];
		words[0] = path;
		words[1] = extension;

		return words;
	}
}
