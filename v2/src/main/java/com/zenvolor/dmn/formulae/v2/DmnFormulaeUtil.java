package com.zenvolor.dmn.formulae.v2;

/**
 * All tool functions that are used by the formulae.
 */
public class DmnFormulaeUtil {

	/**
	 * Checks that none of the items is null.
	 * 
	 * @param inputList the items to check
	 * @return true if no item is null
	 */
	public static boolean areNullSafe(final Object... inputList) {
		for (final Object input : inputList) {
			if (input == null) {
				return false;
			}
		}

		// An empty argument list has no null item, so it counts as null safe.
		return true;
	}

}
