package com.zenvolor.dmn.formulae.v2;

public class DmnHierarchyFormulae extends DmnFormulae {

	private static final long serialVersionUID = -1850408075734865605L;

	@Override
	public Boolean matches(final Object anInputObject, final Object aTestObject) {
		// Either value being null yields null rather than false.
		if (!DmnFormulaeUtil.areNullSafe(anInputObject, aTestObject)) {
			return null;
		}

		// Non-String values throw ClassCastException.
		final String anInputString = (String) anInputObject;
		String aTestString = (String) aTestObject;

		// The input matches if it lies below the test value in the hierarchy (prefix match).
		return anInputString.startsWith(aTestString);
	}

}
