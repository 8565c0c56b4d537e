package com.zenvolor.dmn.formulae.v3;

/**
 * This class groups a number of utility functions needed in the evaluation.
 */
public class DmnFormulaeUtil {

    /**
     * True only if no argument is null; an empty argument list gives true.
     */
    public static boolean areNullSafe(Object... inputList) {
        for (Object input : inputList) {
            if (input == null) {
                return false;
            }
        }
        return true;
    }
}
