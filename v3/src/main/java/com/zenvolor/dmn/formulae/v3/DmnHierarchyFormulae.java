package com.zenvolor.dmn.formulae.v3;

import com.zenvolor.dmn.formulae.v2.DmnFormulae;

/**
 * Overrides only matches. All other functions are inherited.
 */
public class DmnHierarchyFormulae extends DmnFormulae {
    private static final long serialVersionUID = -1850408075734865605L;
    
    /**
     * Matches if the input string starts with the test string. Returns null if either argument is null.
     */
    @Override
    public Boolean matches(Object anInputObject, Object aTestObject) {
        
        // A null on either side gives null.
        if (!DmnFormulaeUtil.areNullSafe(anInputObject, aTestObject)) {
            return null;
        }
        
        // Non-string arguments fail here with a ClassCastException.
        String anInputString = (String) anInputObject;
        String aTestString = (String) aTestObject;
        
        // "4711.20" matches "4711", but the reverse does not.
        return anInputString.startsWith(aTestString);
    }
}
