package com.ralnevo.airports.khmer;

// Reorders Khmer text for renderers without Khmer shaping: pre-base vowels go before their cluster
public class KhUniRender {
	private static final char COENG = '\u17D2', E = '\u17C1';

	/**
	 * One left-to-right pass that keeps each vowel from being handled twice.
	 */
	public String unicodeRender(String text) {
		StringBuilder s = new StringBuilder(text);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean split = c == '\u17BE' || c == '\u17BF' || c == '\u17C0' || c == '\u17C4' || c == '\u17C5';
			if (!split && (c < '\u17C1' || c > '\u17C3'))
				continue;
			int start = clusterStart(s, i);
			// Without a base consonant before it, the vowel stays where it is.
			if (start == i)
				continue;
			if (split) {
				// like HarfBuzz: split vowel = E before the cluster + the vowel's own (right part) glyph
				s.insert(start, E);
				// The insert moved the vowel to i + 1. Stepping past it stops the loop from
				// splitting it again.
				i++;
			} else {
				// The delete and then insert at start <= i keep the length, so i + 1 is the next
				// character not yet seen.
				s.deleteCharAt(i);
				s.insert(start, c);
			}
		}
		return s.toString();
	}

	// index of the base consonant of the cluster ending before i, or i when there is none
	private static int clusterStart(CharSequence s, int i) {
		int j = i;
		while (true) {
			// Steps back over the two listed signs and over coeng + consonant pairs. For "base,
			// coeng, consonant, vowel" with i = 3, j ends at 1 and 0 is returned.
			if (j > 0 && (s.charAt(j - 1) == '\u17C9' || s.charAt(j - 1) == '\u17CA'))
				j--;
			else if (j > 1 && s.charAt(j - 2) == COENG && isConsonant(s.charAt(j - 1)))
				j -= 2;
			else
				break;
		}
		return j > 0 && s.charAt(j - 1) >= '\u1780' && s.charAt(j - 1) <= '\u17B3' ? j - 1 : i;
	}

	private static boolean isConsonant(char c) {
		return c >= '\u1780' && c <= '\u17A2';
	}
}
