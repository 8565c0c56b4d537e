/*
 * Prints an age, a sum and two code checks by calling formula objects directly. DmnFormulae from
 * v2 handles dates and numbers, and DmnHierarchyFormulae from v3 tests whether a dotted code lies
 * below a shorter one, printing true and then false.
 */
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;

import com.zenvolor.dmn.formulae.v2.DmnFormulae;
import com.zenvolor.dmn.formulae.v3.DmnHierarchyFormulae;

/**
 * Calls a few formulae the way a decision's generated code does.
 */
public class FormulaeExample {

    public static void main(String[] args) {
        DmnFormulae formulae = new DmnFormulae();
        LocalDate birthDate = LocalDate.of(1990, 5, 17);
        // yearDiff counts only whole years between the birth date and today, which gives the age.
        System.out.println("age on " + formulae.today() + ": " + formulae.yearDiff(birthDate, formulae.today()));
        System.out.println("sum of 120.50, 80 and 9.25: "
                + formulae.sum(Arrays.asList(new BigDecimal("120.50"), new BigDecimal("80"), new BigDecimal("9.25"))));

        DmnHierarchyFormulae hierarchy = new DmnHierarchyFormulae();
        System.out.println("code 4711.20 lies below 4711: " + hierarchy.matches("4711.20", "4711"));
        System.out.println("code 4800.10 lies below 4711: " + hierarchy.matches("4800.10", "4711"));
    }
}
