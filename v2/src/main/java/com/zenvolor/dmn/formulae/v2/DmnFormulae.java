/*
 * Implements a library of formula functions over decimals, dates and times, strings, lists and
 * three-valued booleans, plus reflective helpers that build beans from parallel value lists and
 * read nested properties. Most public functions first pass their arguments to areNullSafe and
 * return null rather than throwing, and unparseable or out-of-range input usually ends in null
 * too. Equality follows one path: the list tests call matches, which calls equals(Object, Object),
 * which recurses into lists and compares numbers and offset times by value. The only shared state
 * is static: lookup maps for temporal comparison and AND/OR, and a number formatter that the
 * constructor configures for createAnnotation.
 */
package com.zenvolor.dmn.formulae.v2;

import static com.zenvolor.dmn.formulae.v2.DmnFormulaeUtil.areNullSafe;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Instances hold no fields of their own, so calls do not depend on each other except through the
 * static formatter that every constructor call reconfigures.
 */
public class DmnFormulae implements Serializable {


    private static final long serialVersionUID = -2897526455708599010L;
    /**
     * DECIMAL128 gives 34 significant digits with HALF_EVEN rounding; it bounds results that may
     * not terminate, as in divide, avg, modulo and negative powers, so 1 / 3 becomes 0.333… cut at
     * 34 digits.
     */
    private static final MathContext DEFAULT_MATH_CONTEXT = MathContext.DECIMAL128;
    
    /**
     * Returns null instead of throwing when areNullSafe rejects the argument; the day of month is
     * 1 to 31 and is read at the value's own offset, without converting to UTC.
     */
    public BigDecimal day(OffsetDateTime dateTime) {
        if (!areNullSafe(dateTime)) {
            return null;
        }
        return new BigDecimal(dateTime.getDayOfMonth());
    }
    
    public BigDecimal day(LocalDate date) {
        if (!areNullSafe(date)) {
            return null;
        }
        return new BigDecimal(date.getDayOfMonth());
    }
    
    public BigDecimal month(OffsetDateTime dateTime) {
        if (!areNullSafe(dateTime)) {
            return null;
        }
        return new BigDecimal(dateTime.getMonth().getValue());
    }

    public BigDecimal month(LocalDate dateTime) {
        if (!areNullSafe(dateTime)) {
            return null;
        }
        return new BigDecimal(dateTime.getMonth().getValue());
    }
    
    public BigDecimal year(OffsetDateTime dateTime) {
        if (!areNullSafe(dateTime)) {
            return null;
        }
        return new BigDecimal(dateTime.getYear());
    }

    public BigDecimal year(LocalDate date) {
        if (!areNullSafe(date)) {
            return null;
        }
        return new BigDecimal(date.getYear());
    }
    
    /**
     * Weekday uses java.time numbering, Monday = 1 through Sunday = 7, so a Sunday yields 7.
     */
    public BigDecimal weekday(OffsetDateTime dateTime) {
        if (!areNullSafe(dateTime)) {
            return null;
        }
        return new BigDecimal(dateTime.getDayOfWeek().getValue());
    }
    
    public BigDecimal weekday(LocalDate date) {
        if (!areNullSafe(date)) {
            return null;
        }
        return new BigDecimal(date.getDayOfWeek().getValue());
    }
    
    /**
     * The hour is 0 to 23 as stored at the value's own offset, so 23:30+02:00 gives 23, not the
     * UTC hour 21.
     */
    public BigDecimal hour(OffsetDateTime dateTime) {
        if (!areNullSafe(dateTime)) {
            return null;
        }
        return new BigDecimal(dateTime.getHour());
    }
    
    public BigDecimal hour(OffsetTime time) {
        if (!areNullSafe(time)) {
            return null;
        }
        return new BigDecimal(time.getHour());
    }
    
    public BigDecimal minute(OffsetDateTime dateTime) {
        if (!areNullSafe(dateTime)) {
            return null;
        }
        return new BigDecimal(dateTime.getMinute());
    }

    public BigDecimal minute(OffsetTime dateTime) {
        if (!areNullSafe(dateTime)) {
            return null;
        }
        return new BigDecimal(dateTime.getMinute());
    }
    
    /**
     * Both today variants read the system clock in the JVM default time zone and return the same
     * kind of value; now() also carries that zone's current offset.
     */
    public LocalDate today() {
        return LocalDate.now();
    }
    
    public LocalDate todayAsLocalDate() {
          return LocalDate.now();
    }

    public OffsetDateTime now() {
        return OffsetDateTime.now();
    }
    
    public LocalDateTime nowAsLocalDateTime() {
          return LocalDateTime.now();
    }
    
    /**
     * Counts whole days from earlier to later; the result is negative when later comes first, so
     * 2024-03-10 to 2024-03-01 gives -9.
     */
    public BigDecimal dayDiff(LocalDate earlier, LocalDate later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return new BigDecimal(ChronoUnit.DAYS.between(earlier, later));
    }
    
    /**
     * The mixed overloads drop the time and keep the calendar date at each value's own offset, so
     * two values for the same instant in different offsets can land on different dates.
     */
    public BigDecimal dayDiff(OffsetDateTime earlier, LocalDate later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return dayDiff(earlier.toLocalDate(), later);
    }
    
    public BigDecimal dayDiff(LocalDate earlier, OffsetDateTime later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return dayDiff(earlier, later.toLocalDate());
    }

    public BigDecimal dayDiff(OffsetDateTime earlier, OffsetDateTime later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return dayDiff(earlier.toLocalDate(), later.toLocalDate());
    }
    
    /**
     * intValue truncates the fraction toward zero, so 1.9 adds one day and -1.9 subtracts one.
     */
    public OffsetDateTime dayAdd(OffsetDateTime dateTime, BigDecimal daysToAdd) {
        if(!areNullSafe(dateTime, daysToAdd)) {
            return null;
        }
        return dateTime.plusDays(daysToAdd.intValue());
    }
    
    public LocalDate dayAdd(LocalDate date, BigDecimal daysToAdd) {
        if(!areNullSafe(date, daysToAdd)) {
            return null;
        }
        return date.plusDays(daysToAdd.intValue());
    }
    
    /**
     * ChronoUnit.MONTHS counts complete months only: 2024-01-31 to 2024-02-29 gives 0, and
     * 2024-01-31 to 2024-03-01 gives 1.
     */
    public BigDecimal monthDiff(LocalDate earlier, LocalDate later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return new BigDecimal(ChronoUnit.MONTHS.between(earlier, later));
    }
    
    public BigDecimal monthDiff(OffsetDateTime earlier, LocalDate later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return monthDiff(earlier.toLocalDate(), later);
    }
    
    public BigDecimal monthDiff(LocalDate earlier, OffsetDateTime later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return monthDiff(earlier, later.toLocalDate());
    }

    public BigDecimal monthDiff(OffsetDateTime earlier, OffsetDateTime later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return monthDiff(earlier.toLocalDate(), later.toLocalDate());
    }
    
    /**
     * plusMonths clamps to the last valid day, so 2023-01-31 plus 1 month gives 2023-02-28; the
     * month count is truncated to an int as in dayAdd.
     */
    public OffsetDateTime monthAdd(OffsetDateTime dateTime, BigDecimal monthsToAdd) {
        if(!areNullSafe(dateTime, monthsToAdd)) {
            return null;
        }
        return dateTime.plusMonths(monthsToAdd.intValue());
    }
    
    public LocalDate monthAdd(LocalDate date, BigDecimal monthsToAdd) {
        if(!areNullSafe(date, monthsToAdd)) {
            return null;
        }
        return date.plusMonths(monthsToAdd.intValue());
    }

    /**
     * Parses ISO-8601 text that includes an offset, such as 2024-01-31T10:00+01:00; text that does
     * not parse yields null instead of an exception.
     */
    public OffsetDateTime monthAdd(String dateTime, BigDecimal monthsToAdd) {
        if(!areNullSafe(dateTime, monthsToAdd)) {
            return null;
        }
        try {
            OffsetDateTime date = OffsetDateTime.parse(dateTime);
            return monthAdd(date, monthsToAdd);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
    
    /**
     * Counts complete years: 2000-02-29 to 2001-02-28 gives 0, and to 2001-03-01 gives 1.
     */
    public BigDecimal yearDiff(LocalDate earlier, LocalDate later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return new BigDecimal(ChronoUnit.YEARS.between(earlier, later));
    }
    
    public BigDecimal yearDiff(OffsetDateTime earlier, LocalDate later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return yearDiff(earlier.toLocalDate(), later);
   }
    
    public BigDecimal yearDiff(LocalDate earlier, OffsetDateTime later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return yearDiff(earlier, later.toLocalDate());
   }

    public BigDecimal yearDiff(OffsetDateTime earlier, OffsetDateTime later) {
        if(!areNullSafe(earlier, later)) {
            return null;
        }
        return yearDiff(earlier.toLocalDate(), later.toLocalDate());
   }
    
    /**
     * plusYears moves 29 February to 28 February when the target year is not a leap year; the year
     * count is truncated to an int.
     */
    public OffsetDateTime yearAdd(OffsetDateTime dateTime, BigDecimal yearsToAdd) {
        if(!areNullSafe(dateTime, yearsToAdd)) {
            return null;
        }
        return dateTime.plusYears(yearsToAdd.intValue());
    }
    
    public LocalDate yearAdd(LocalDate date, BigDecimal yearsToAdd) {
        if(!areNullSafe(date, yearsToAdd)) {
            return null;
        }
        return date.plusYears(yearsToAdd.intValue());
    }
    
    /**
     * Duration.between needs both values to support seconds, so a LocalDate throws rather than
     * returning null; whole hours truncate toward zero, so 90 minutes gives 1 and -90 minutes
     * gives -1.
     */
    public BigDecimal hourDiff(Temporal earlier, Temporal later) {
        if (!areNullSafe(earlier, later)) {
            return null;
        }
        return new BigDecimal(Duration.between(earlier, later).toHours());
    }
    
    /**
     * Same rules as hourDiff at minute precision, so a gap of 59 seconds gives 0.
     */
    public BigDecimal minutesDiff(Temporal earlier, Temporal later) {
        if (!areNullSafe(earlier, later)) {
            return null;
        }
        return new BigDecimal(Duration.between(earlier, later).toMinutes());
    }
    
    /**
     * Arguments come as day, month, year but LocalDate.of takes them reversed; fractions are
     * truncated, and impossible dates such as 31, 2, 2023 give null through the caught
     * DateTimeException.
     */
    public LocalDate date(BigDecimal day, BigDecimal month, BigDecimal year) {
        if (!areNullSafe(day, month, year)) {
            return null;
        }
        try {
            return LocalDate.of(year.intValue(), month.intValue(), day.intValue());
        } catch (DateTimeException e) {
            return null;
        }
    }
    
    /**
     * Without an offset argument the value is built in UTC; out-of-range fields such as hour 24
     * give null.
     */
    public OffsetDateTime dateTime(BigDecimal day, BigDecimal month, BigDecimal year, BigDecimal hour, BigDecimal minute, BigDecimal second) {
        if (!areNullSafe(day, month, year, hour, minute, second)) {
            return null;
        }
        try {
            return dateTime(day, month, year, hour, minute, second, ZoneOffset.UTC);
        } catch(DateTimeException e) {
            return null;
        }
    }

    /**
     * hourOffset is truncated to whole hours, so 5.5 becomes +05:00; ZoneOffset.ofHours rejects
     * values outside -18 to 18 with DateTimeException, which also becomes null.
     */
    public OffsetDateTime dateTime(BigDecimal day, BigDecimal month, BigDecimal year, BigDecimal hour, BigDecimal minute, BigDecimal second, BigDecimal hourOffset) {
        if (!areNullSafe(day, month, year, hour, minute, second, hourOffset)) {
            return null;
        }
        try {
            ZoneOffset offset = ZoneOffset.ofHours(hourOffset.intValue());
            return dateTime(day, month, year, hour, minute, second, offset);
        } catch(DateTimeException e) {
            return null;
        }
    }
    
    /**
     * Shared builder for both public dateTime overloads; it fixes nanoseconds at 0 and lets
     * DateTimeException escape, so each caller must catch it.
     */
    private OffsetDateTime dateTime(BigDecimal day, BigDecimal month, BigDecimal year, BigDecimal hour, BigDecimal minute, BigDecimal second, ZoneOffset offset) {
        return OffsetDateTime.of(
            year.intValue(),
            month.intValue(),
            day.intValue(),
            hour.intValue(),
            minute.intValue(),
            second.intValue(),
            0,
           offset
        );
    }
    
    public BigDecimal abs(BigDecimal number) {
        if (!areNullSafe(number)) {
            return null;
        }
        return number.abs();
    }
    
    /**
     * Counts every entry, null ones included, so [1, null] gives 2.
     */
    public BigDecimal count(List<?> numbers) {
        if (!areNullSafe(numbers)) {
            return null;
        }
        return new BigDecimal(numbers.size());
    }
    
    /**
     * HALF_EVEN sends ties to the even neighbour: 2.5 with 0 digits gives 2 and 3.5 gives 4;
     * negative digits round left of the point, so 125 with -1 gives 1.2E+2.
     */
    public BigDecimal round(BigDecimal number, BigDecimal digits) {
        if (!areNullSafe(number, digits)) {
            return null;
        }
        return number.setScale(digits.intValue(), RoundingMode.HALF_EVEN);
    }

    /**
     * CEILING rounds toward positive infinity: -1.5 becomes -1 and 1.2 becomes 2.
     */
    public BigDecimal ceiling(BigDecimal number) {
        if (!areNullSafe(number)) {
            return null;
        }
        return number.setScale(0, RoundingMode.CEILING);
    }

    /**
     * FLOOR rounds toward negative infinity: -1.5 becomes -2 and 1.8 becomes 1.
     */
    public BigDecimal floor(BigDecimal number) {
        if (!areNullSafe(number)) {
            return null;
        }
        return number.setScale(0, RoundingMode.FLOOR);
    }

    /**
     * toBigInteger drops the fraction toward zero, so -3.7 gives -3, where floor would give -4.
     */
    public BigDecimal integer(BigDecimal number) {
        if (!areNullSafe(number)) {
            return null;
        }
        return new BigDecimal(number.toBigInteger());
    }

    /**
     * A zero divisor gives null before any division; the remainder takes the dividend's sign, so
     * -7 modulo 3 gives -1 and 7 modulo -3 gives 1.
     */
    public BigDecimal modulo(BigDecimal dividend, BigDecimal divisor) {
        if (!areNullSafe(dividend, divisor) || divisor.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        return dividend.remainder(divisor, DEFAULT_MATH_CONTEXT);
    }
    
    /**
     * The exponent is truncated to an int, and a zero base with a negative exponent would divide
     * by zero, so it gives null. BigDecimal.pow rejects negative exponents under
     * MathContext.UNLIMITED, so those use DECIMAL128: 2 to the -2 gives 0.25, while 2 to the 3
     * stays exact at 8.
     */
    public BigDecimal power(BigDecimal baseNumber, BigDecimal exponent) {
        if (!areNullSafe(baseNumber, exponent) || (exponent.intValue() < 0 && baseNumber.signum() == 0)) {
            return null;
        }
        return baseNumber.pow(exponent.intValue(), exponent.intValue() < 0 ? DEFAULT_MATH_CONTEXT : MathContext.UNLIMITED);
    }

    /**
     * Division by 100 always terminates, so the unbounded divide is exact: 25 gives 0.25 and 0.5
     * gives 0.005.
     */
    public BigDecimal percent(BigDecimal number) {
        if (!areNullSafe(number)) {
            return null;
        }
        return number.divide(new BigDecimal(100));
    }

    /**
     * An empty list yields 1, where sum yields null; null entries give null, and a non-number
     * entry makes asBigDecimals throw IllegalArgumentException. [2, 3, 0.5] gives 3.0.
     */
    public BigDecimal product(List<?> numbers) {
        if (!areNullSafe(numbers) || numbers.contains(null)) {
            return null;
        }
        BigDecimal result = BigDecimal.ONE;
        for (BigDecimal factor : asBigDecimals(numbers)) {
            result = result.multiply(factor);
        }
        return result;
    }

    /**
     * DOWN truncates toward zero and UP moves away from zero: -2.71 to 1 digit gives -2.7 and -2.8
     * respectively; unlike round, a negative digit count gives null.
     */
    public BigDecimal roundDown(BigDecimal number, BigDecimal digits) {
        if (!areNullSafe(number, digits) || digits.intValue() < 0) {
            return null;
        }
        return number.setScale(digits.intValue(), RoundingMode.DOWN);
    }

    
    public BigDecimal roundUp(BigDecimal number, BigDecimal digits) {
        if (!areNullSafe(number, digits) || digits.intValue() < 0) {
            return null;
        }
        return number.setScale(digits.intValue(), RoundingMode.UP);
    }

    /**
     * Empty or null-containing lists give null through verifyValidityOfListArgument; the total
     * keeps the largest scale among the summands, so [1, 2.50] gives 3.50.
     */
    public BigDecimal sum(List<?> numbers){
        if (!verifyValidityOfListArgument(numbers)) {
            return null;
        }
        BigDecimal result = BigDecimal.ZERO;
        for (BigDecimal summand : asBigDecimals(numbers)) {
            result = result.add(summand);
        }
        return result;
    }
    
    /**
     * Returns the same list instance, not a copy, when it is non-null and holds no null entry.
     */
    public List<?> validOrNull(List<?> items) {
        return (items == null || items.contains(null)) ? null : items;
    }
    
    /**
     * Any null entry makes the whole result null; an empty list gives the empty string, and a
     * non-String entry throws IllegalArgumentException from asStrings.
     */
    public String concat(List<?> strings) {
        if (!areNullSafe(strings) || strings.contains(null)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String string : asStrings(strings)) {
            sb.append(string);
        }
        return sb.toString();
    }
    
    /**
     * String.matches must cover the whole text and + needs at least one character, so the empty
     * string gives false; only ASCII letters count, so accented letters also give false.
     */
    public Boolean isAlpha(String string) {
        if (!areNullSafe(string)) {
            return null;
        }
        return string.matches("[a-zA-Z]+");
    }
    
    public Boolean isAlphanumeric(String string) {
        if (!areNullSafe(string)) {
            return null;
        }
        return string.matches("[a-zA-Z0-9]+"); 
    }
    
    /**
     * Only the digits 0 to 9 count, so a sign or decimal point fails and both -1 and 1.5 give
     * false.
     */
    public Boolean isNumeric(String string) {
        if (!areNullSafe(string)) {
            return null;
        }
        return string.matches("[0-9]+"); 
    }
    
    /**
     * Only the space character counts, so tabs or an empty string give false.
     */
    public Boolean isSpaces(String string) {
        if (!areNullSafe(string)) {
            return null;
        }
        return string.matches(" +");
    }
    
    /**
     * The length counts UTF-16 code units, so a character outside the Basic Multilingual Plane
     * counts as 2.
     */
    public BigDecimal len(String string) {
        return string == null ? null : new BigDecimal(string.length());
    }
    
    /**
     * Case conversion uses the JVM default locale, so results for some letters depend on where the
     * program runs.
     */
    public String lower(String string) {
        return string == null ? null : string.toLowerCase();
    }

    /**
     * Builds a new list in which null entries stay null through lower(String); a null list gives
     * null.
     */
    public List<String> lower(List<String> strings) {
        if(strings == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (String string : strings) {
            result.add(lower(string));
        }
        return result;
    }

    
    public String upper(String string) {
        return string == null ? null : string.toUpperCase();
    }
    
    /**
     * String.trim strips leading and trailing spaces and control characters, then each run of
     * inner spaces collapses to one: "  a   b " becomes "a b"; inner tabs are kept.
     */
    public String trim(String string) {
        if (!areNullSafe(string)) {
            return null;
        }
        return string.trim().replaceAll(" +", " ");
    }
    
    /**
     * BigDecimal's string constructor accepts forms such as -1.5 or 1e3 but not surrounding
     * spaces, so " 1" gives null.
     */
    public BigDecimal number(String number) {
        if (!areNullSafe(number)) {
            return null;
        }
        try {
            return new BigDecimal(number);
        } catch (NumberFormatException e) {
            return null;
        }
    }
    
    /**
     * Null or unparseable text yields defaultValue, which may itself be null.
     */
    public BigDecimal number(String number, BigDecimal defaultValue) {
        if (!areNullSafe(number)) {
            return defaultValue;
        }
        try {
            return new BigDecimal(number);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    public Boolean startsWith(String aString, String prefix) {
        if (!areNullSafe(aString, prefix)) {
            return null;
        }
        return aString.startsWith(prefix);
    }
    
    public Boolean endsWith(String aString, String suffix) {
        if (!areNullSafe(aString, suffix)) {
            return null;
        }
        return aString.endsWith(suffix);
    }
    
    public Boolean contains(String aString, String substring) {
        if (!areNullSafe(aString, substring)) {
            return null;
        }
        return aString.contains(substring);
    }
    
    /**
     * Null and null-containing lists count as invalid and give null, so [null] is neither empty
     * nor non-empty.
     */
    public Boolean isEmpty(List<?> items) {
        return isInvalid(items) ? null : items.isEmpty();
    }

    public Boolean isNotEmpty(List<?> items) {
        return isInvalid(items) ? null : !items.isEmpty();
    }

    /**
     * Unlike the other list tests, this never returns null: a null list is simply invalid.
     */
    public Boolean isValid(List<?> items) {
        return !isInvalid(items);
    }

    public Boolean isInvalid(List<?> items) {
        return items == null || items.contains(null);
    }
    
    /**
     * True when every element of objectsToTest matches some element of inputObjects under matches,
     * so numbers compare by value and 1 matches 1.00; an empty objectsToTest gives true.
     */
    public Boolean containsAll(List<?> inputObjects, List<?> objectsToTest) {
        if (!areNullSafe(inputObjects, objectsToTest)) {
            return null;
        }
        for (Object objToTest : objectsToTest) {
            if (!isAnyMatchedBy(inputObjects, objToTest)) {
                return false;
            }
        }
        return true;    
    }
    
    /**
     * True when every input element matches one of elementsToTest, so an empty input gives true;
     * areElementsOf runs the same check.
     */
    public Boolean containsOnly(List<?> inputObjects, List<?> elementsToTest) {
        if (!areNullSafe(inputObjects, elementsToTest)) {
            return null;
        }
        for (Object inputObject : inputObjects) {
            if(!matchesAnyOf(inputObject, elementsToTest)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Stops at the first container element that matches any test element; an empty container gives
     * true.
     */
    public Boolean notContainsAny(List<?> containerList, List<?> elementsToTest) {
        if (!areNullSafe(containerList, elementsToTest)) {
            return null;
        }
        for (Object inputObject : containerList) {
            if(matchesAnyOf(inputObject, elementsToTest)) {
                return false;
            }
        }
        return true;
    }
    
    
    
    public Boolean areElementsOf(List<?> inputObjects, List<?> objectsToTest) {
        if (!areNullSafe(inputObjects, objectsToTest)) {
            return null;
        }
        for (Object inputObj : inputObjects) {
           if (!matchesAnyOf(inputObj, objectsToTest)) { 
               return false;
           }
        }
        return true;
    }

    /**
     * The identity check comes first, so two null lists give true while exactly one null gives
     * null. Elements are compared in order with matches, which recurses into nested lists, so [1,
     * [2]] equals [1.0, [2.00]].
     */
    public Boolean equals(List<?> inputObjects, List<?> objectsToTests) {
        if (inputObjects == objectsToTests) {
            return true;
        }
        if (!areNullSafe(inputObjects, objectsToTests)) {
            return null;
        }
        if(inputObjects.size() != objectsToTests.size()) {
            return false;
        }
        for (int index=0; index<inputObjects.size(); index++) {
            Object inputObject = inputObjects.get(index);
            Object objectToTest = objectsToTests.get(index);
            if(!matches(inputObject, objectToTest)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * A null element matches only another null, since equals gives true for two identical
     * references and null when one side is null, which matches turns into false.
     */
    private Boolean matchesAnyOf(Object inputObject, List<?> objectsToTests) {
        for (Object objToTest : objectsToTests) {
            if(matches(inputObject, objToTest)) {
                return true;
            }
        }
        return false;
    }

    private Boolean isAnyMatchedBy(List<?> inputObjects, Object objToTest) {
        for (Object inputObj : inputObjects) {
            if (matches(inputObj, objToTest)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the same result as areElementsOf with the same argument order; the null check here
     * repeats the one made there.
     */
    public Boolean elementOf(List<?> elementsToTest, List<?> containerList) {
        if(!areNullSafe(elementsToTest, containerList)) {
            return null;
        }
        return areElementsOf(elementsToTest, containerList);
    }
    
    /**
     * start is a zero-based index allowed up to the text length, and the end is clipped: "abcdef"
     * with start 2 and length 3 gives "cde", with length 10 gives "cdef", and start 6 gives "".
     */
    public String mid(String text, BigDecimal start, BigDecimal length) {
        if (!areNullSafe(text, start, length) || start.intValue() < 0 || start.intValue() > text.length() || length.intValue() < 0) {
            return null;
        }
        int s = start.intValue();
        int end = s + length.intValue();
        if (end > text.length()) {
            end = text.length(); 
        }
        return text.substring(s, end);
    }
    
    /**
     * Lengths past the end are clipped, so "abc" with 5 gives "abc".
     */
    public String left(String text, BigDecimal length) {
        if (!areNullSafe(text, length) || length.intValue() < 0) {
            return null;
        }
        int intLength = length.intValue();
        if (intLength > text.length()) {
            intLength = text.length();
        }
        return text.substring(0, intLength);
    }
    
    /**
     * Takes the last characters: "abcdef" with 2 gives "ef"; a length beyond the text returns the
     * whole text.
     */
    public String right(String text, BigDecimal length) {
        if (!areNullSafe(text, length) || length.intValue() < 0) {
            return null;
        }
        int intLength = length.intValue();
        if (intLength > text.length()) {
            intLength = text.length();
        }
        return text.substring(text.length() - intLength, text.length());
    }
    
    /**
     * Fixed US symbols make "." the decimal and "," the grouping separator whatever the default
     * locale, so 1234.5 with "#,##0.00" gives "1,234.50"; an invalid pattern gives null.
     */
    public String text(BigDecimal value, String formatString) {
        if (!areNullSafe(value, formatString)) {
            return null;
        }
        try {
            DecimalFormat format = new DecimalFormat(formatString, new DecimalFormatSymbols(Locale.US));
            return format.format(value);
        } catch(IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * textToFind is compiled as a regular expression, not literal text, so "." matches any
     * character. find counts non-overlapping matches: "aa" in "aaaa" gives 2, and an empty pattern
     * matches at every position, giving 4 for "abc". A bad pattern gives null.
     */
    public BigDecimal textOccurrences(String textToFind, String textToSearchIn) {
        if (!areNullSafe(textToFind, textToSearchIn)) {
            return null;
        }
        try {
            Pattern pattern = Pattern.compile(textToFind);
            Matcher matcher = pattern.matcher(textToSearchIn);
            int count = 0;
            while(matcher.find()) {
                count++;
            }
            return new BigDecimal(count);
        } catch(PatternSyntaxException e) {
            return null;
        }
    }
    
    /**
     * Rejects null, empty and null-containing lists, which lets the aggregates below read the
     * first element and divide by the size without further checks.
     */
    private <T> Boolean verifyValidityOfListArgument(List<T> list) {
        if (!areNullSafe(list)) {
            return false;
        }
        return !(list.isEmpty() || list.contains(null));
    }
    
    /**
     * sum repeats the same validation; division uses DECIMAL128, so [1, 2] gives 1.5 and [1, 1, 2]
     * gives 1.333… to 34 digits.
     */
    public BigDecimal avg(List<?> values) {
        if (!verifyValidityOfListArgument(values)) {
            return null;
        }
        return sum(values).divide(new BigDecimal(values.size()), DEFAULT_MATH_CONTEXT);
    }

    /**
     * Only a strictly greater value replaces the current maximum, so among values that compare
     * equal the first is kept: [2, 2.00] gives 2.
     */
    public BigDecimal max(List<?> values) {
        if (!verifyValidityOfListArgument(values)) {
            return null;
        }
        List<BigDecimal> valuesAsBD = asBigDecimals(values);
        BigDecimal maximum = valuesAsBD.get(0);
        for (BigDecimal number : valuesAsBD) {
            if (number.compareTo(maximum) > 0) {
                maximum = number;
            }
        }
        return maximum;
    }    
    
    /**
     * Tests the lowest bit; list sizes are never negative, so this is plain odd parity.
     */
    private boolean isOdd(int number) {
        return (number & 1) == 1;
    }

    /**
     * asBigDecimals builds a new list, so sorting it leaves the caller's list in its original
     * order.
     */
    public BigDecimal median(List<?> values) {
        if (!verifyValidityOfListArgument(values)) {
            return null;
        }
        List<BigDecimal> numbers = asBigDecimals(values);
                
        if (numbers.size() == 1) {
            return numbers.get(0);
        }

        Collections.sort(numbers);

        // Odd sizes take the middle element, so [3, 1, 2] sorts to [1, 2, 3] and gives 2; even
        // sizes average the two middle elements, and halving always terminates, so [4, 1, 3, 2]
        // gives 2.5.
        if (isOdd(numbers.size())) {
            return numbers.get(numbers.size() / 2);
        } else {
            int index = numbers.size() / 2;
            BigDecimal lowerMedian = numbers.get(index - 1);
            BigDecimal upperMedian = numbers.get(index);
            return lowerMedian.add(upperMedian).divide(new BigDecimal(2));
        }
    }
    
    /**
     * Mirrors max: among equal smallest values the first one is kept.
     */
    public BigDecimal min(List<?> values) {
        if (!verifyValidityOfListArgument(values)) {
            return null;
        }
        List<BigDecimal> valuesAsBD = asBigDecimals(values);        
        BigDecimal minimum = valuesAsBD.get(0);
        for (BigDecimal number : valuesAsBD) {
            if (number.compareTo(minimum) < 0) {
                minimum = number;
            }
        }
        return minimum;
    }
    
    /**
     * Counts occurrences in a HashMap keyed by BigDecimal.equals, so 2 and 2.0 are counted apart.
     * A value replaces returnValue only when its count strictly exceeds the best so far, so on a
     * tie the value that first reached that count wins: [1, 2, 2, 1] gives 2.
     */
    public BigDecimal mode(List<?> values) {
        if (!verifyValidityOfListArgument(values)) {
            return null;
        }
        HashMap<BigDecimal, Integer> occurrences = new HashMap<>();
        Integer count, top = -1;
        List<BigDecimal> numbers = asBigDecimals(values);
        BigDecimal returnValue = numbers.get(0);
        
        int currentCount;
        for (BigDecimal value : numbers) {
            count = occurrences.get(value);
            currentCount = count == null ? 1 : count + 1;
            occurrences.put(value, currentCount);
            if(currentCount > top) {
                top = currentCount;
                returnValue = value;
            }
        }
        return returnValue;
    }
    
    /**
     * An empty list gives null rather than true, and a non-Boolean entry throws
     * IllegalArgumentException from asBooleans.
     */
    public Boolean allTrue(List<?> values) {
        if (!verifyValidityOfListArgument(values)) {
            return null;
        }
        for (Boolean value : asBooleans(values)) {
            if (!value) {
                return false;
            }
        }
        return true;
    }
    
    public Boolean allFalse(List<?> values) {
        if (!verifyValidityOfListArgument(values)) {
            return null;
        }
        for (Boolean value : asBooleans(values)) {
            if (value) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * The check here ensures allFalse returns a non-null Boolean, so the negation never unboxes
     * null; [false, true] gives true.
     */
    public Boolean anyTrue(List<?> values) {
        if (!verifyValidityOfListArgument(values)) {
            return null;
        }
        return !allFalse(values);
    }
    
  
     /**
      * Copies into a new ArrayList so the input list is not changed; the appended element may be
      * null.
      */
     public <T> List<T> append(List<T> list, T element) {
        if (!areNullSafe(list)) {
            return null;
        }
        List<T> result = new ArrayList<>(list);
        result.add(element);
        return result;
    }

    /**
     * The result holds listA's elements followed by listB's, in a new list.
     */
    public <T> List<T> appendAll(List<T> listA, List<T> listB) {
        if (!areNullSafe(listA, listB)) {
            return null;
        }
        List<T> result = new ArrayList<>(listA);
        result.addAll(listB);
        return result;
    }
    
    /**
     * both input lists must be valid, otherwise the function will evaluate to null.
     * This function will expect attributes to be a list of strings and values to be a list of list of objects,
     * but it cannot check these types so that it might raise a ClassCastException at runtime.
     * @param attributes - list of attribute names, in order of the value lists.
     * @param values - The values (list of lists) in the same sequence as the attributes.
     * @param clazz - the class of the object that will be generated. attributes are expected to map to correct setter in this class.
     * @return the list of instances of the class described in the clazz parameter.
     */ 
    public <T> List<T> zip(List<?> attributes, List<?> values, Class<T> clazz) {
        if (!areNullSafe(attributes, values, clazz)) {
            return null;
        }
        // Needs the same number of names and value lists, every name a String and every value a
        // List; otherwise the result is null.
        if (!validFieldNamesAndValueLists(attributes, values)) {
            return null;
        }
        // Shorter value lists are padded with null up to the longest: names [a, b] with values
        // [[1, 2, 3], [x]] give three instances, the second and third receiving null for b.
        List<List<?>> concreteLists = copyLists(values);
        int nrOfNewInstances = adjustValueListsAndGetNrOfNewInstances(concreteLists);

        // The unchecked cast holds because every name was checked to be a String above.
        List<String> verifiedAttributes = (List<String>) attributes;
        List<T> result = new ArrayList<>();
        T instance;
        for (int i=0;i<nrOfNewInstances;i++) {
            // A class that cannot be instantiated yields null, and that null is still added, so
            // the result keeps one entry per index.
            instance = createNewInstance(clazz);
            if(areNullSafe(instance)) {
                setValuesInNewInstance(i, instance, verifiedAttributes, concreteLists);
            }
            result.add(instance);
        }
        return result;
    }

    /**
     * Every value is a List by the earlier check; the copies are what adjustValueLists pads, which
     * leaves the caller's lists unchanged.
     */
    private List<List<?>> copyLists(List<?> values) {
        List<List<?>> concreteLists = new ArrayList<>();
        for (List<?> value : (List<List<?>>) values) {
            concreteLists.add(new ArrayList<>(value)); // must copy, since cleared/adjusted to same length
        }
        return concreteLists;
    }


    /**
     * Pairs the j-th attribute with the j-th value list and takes that list's entry at
     * instanceNumber; attributes without a public one-argument setter are skipped.
     */
    private <T> void setValuesInNewInstance(int instanceNumber, T instance, List<String> verifiedAttributes, List<?> values) {
        for (int j=0;j<verifiedAttributes.size();j++) {
            Method setter = findSetterMethod(instance.getClass(), verifiedAttributes.get(j));
            if (setter != null) {
                List<?> valueList = asList(values.get(j));
                Object valueToSet = valueList.get(instanceNumber);
                invokeSetterOnInstance(instance, setter, valueToSet);
            }
        }
    }


    private boolean validFieldNamesAndValueLists(List<?> attributes, List<?> values) {
        if (attributes.size() != values.size()) {
            return false;
        }
        for (Object attr : attributes) {
            if (attr instanceof String) {
                continue;
            } else {
                return false;
            }
        }
        for (Object value : values) {
            if (isList(value)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * For a primitive parameter a null is skipped so the field keeps its default, and reflection
     * unboxes a non-null wrapper; a wrong wrapper type raises IllegalArgumentException, which is
     * swallowed. For a reference parameter, Class.cast throws ClassCastException on a mismatched
     * value, and this catch does not include it.
     */
    private <T> void invokeSetterOnInstance(T instance, Method setter, Object value) {
        try {
            if (setter.getParameterTypes()[0].isPrimitive()) {
                if (value != null) { // just skip null, let the instance have default values for primitives
                    setter.invoke(instance, value);
                }
            } else {
                setter.invoke(instance, setter.getParameterTypes()[0].cast(value));
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // can't continue on this one, move on to the next one
            // fail silently
        }
    }


    /**
     * getMethods returns public methods, inherited ones included, in no set order, so when several
     * one-argument overloads share the name, which one is picked is not fixed.
     */
    private Method findSetterMethod(Class<?> clazz, String attribute) {
        String setterName = buildSetterName(attribute);
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(setterName) && m.getParameterTypes().length == 1) {
                return m;
            }
        }
        return null; // no method found
    }


    private String buildSetterName(String attribute) {
        return "set" + capitalize(attribute);
    }


    /**
     * Only the first character is upper-cased, so "firstName" becomes "setFirstName"; an empty
     * name makes substring throw StringIndexOutOfBoundsException.
     */
    private String capitalize(String attribute) {
        return attribute.substring(0,1).toUpperCase() + attribute.substring(1);
    }


    /**
     * Class.newInstance needs an accessible no-argument constructor; failures to instantiate or
     * access turn into null.
     */
    private <T> T createNewInstance(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }


    /**
     * findLongestList gives -1 when there are no value lists and 0 when all are empty; either way
     * no instances are built and nothing is padded.
     */
    private int adjustValueListsAndGetNrOfNewInstances(List<?> values) {
        int longestListSize = findLongestList(values);
        if (longestListSize <= 0) {
            return 0;
        }
        adjustValueLists(values, longestListSize);
        return longestListSize;
    }


    /**
     * Appends nulls to each list until it reaches longestListSize, writing into the lists it is
     * given, which is why zip passes copies.
     */
    private void adjustValueLists(List<?> values, int longestListSize) {
        for (Object value : values) {
            int nullsToAdd = longestListSize - asList(value).size();
            for (int i=0;i<nullsToAdd;i++) {
                asList(value).add(null);
            }
        }
    }


    private List<?> asList(Object value) {
        return (List) value;
    }

    private boolean isList(Object value) {
        return value instanceof List;
    }
    
    
    /**
     * Starting at -1 tells an empty outer list apart from value lists that are all empty.
     */
    private int findLongestList(List<?> values) {
        int size = -1;
        for (Object object : values) {
            List<?> list = asList(object);
            size = Math.max(size, list.size());
        }
        return size;
    }

    /**
     * Builds a new typed list and throws IllegalArgumentException at the first entry that is not a
     * BigDecimal, null included; callers reject null entries before this.
     */
    private List<BigDecimal> asBigDecimals(List<?> objects) {
        List<BigDecimal> result = new ArrayList<>();
        for (Object obj : objects) {
            if (!(obj instanceof BigDecimal)) {
                throw new IllegalArgumentException("expected list of numbers");
            }
            result.add((BigDecimal) obj);
        }
        return result;
    }

    /**
     * Same pattern as asBigDecimals, for Boolean entries.
     */
    private List<Boolean> asBooleans(List<?> objects) {
        List<Boolean> result = new ArrayList<>();
        for (Object obj : objects) {
            if (!(obj instanceof Boolean)) {
                throw new IllegalArgumentException("expected list of booleans");
            }
            result.add((Boolean) obj);
        }
        return result;
    }

    /**
     * Same pattern as asBigDecimals, for String entries.
     */
    private List<String> asStrings(List<?> objects) {
        List<String> result = new ArrayList<>();
        for (Object obj : objects) {
            if (!(obj instanceof String)) {
                throw new IllegalArgumentException("expected list of strings");
            }
            result.add((String) obj);
        }
        return result;
    }

    /**
     * Builds a new list in reverse index order; null entries are kept.
     */
    public List<?> reversed(List<?> list) {
        if (!areNullSafe(list)) {
            return null;
        }
        int length = list.size();
        List<Object> result = new ArrayList<>(length);
        for (int i = length - 1; i >= 0; i--) {
            result.add(list.get(i));
        }
        return result;
    }
    
 
    /**
     * Three-valued equality: the same reference, two nulls included, gives true, and one null
     * gives null. BigDecimals compare by compareTo so 2.0 equals 2, OffsetDateTime and OffsetTime
     * compare by instant so 10:00+01:00 equals 09:00Z, and lists compare element by element. Any
     * other pair, mixed types included, uses Object.equals, so a BigDecimal against a Long gives
     * false.
     */
    public Boolean equals(Object object1, Object object2) {
        if (object1 == object2) {
            return true;
        } else if (object1 == null || object2 == null) {
            return null;
        } else {
            if (object1 instanceof List && object2 instanceof List) {
                return handleLists(object1, object2);
            } else if (object1 instanceof BigDecimal && object2 instanceof BigDecimal) {
                return handleBigDecimals(object1, object2);
            } else if (object1 instanceof OffsetDateTime && object2 instanceof OffsetDateTime) {
                return handleDateTimes(object1, object2);
            } else if (object1 instanceof OffsetTime && object2 instanceof OffsetTime) {
                return handleTimes(object1, object2);
            } else if (object1 instanceof LocalDate && object2 instanceof LocalDate) {
                return handleDates(object1, object2);
            } else {
                return object1.equals(object2);
            }
        }
    }
 
    private boolean handleDates(Object object1, Object object2) {
        LocalDate anInputDate = (LocalDate) object1;
        LocalDate aTestDate = (LocalDate) object2;
        return anInputDate.isEqual(aTestDate);
    }
    
    private boolean handleTimes(Object object1, Object object2) {
        OffsetTime anInputOffsetTime = (OffsetTime) object1;
        OffsetTime aTestOffsetTime = (OffsetTime) object2;
        return anInputOffsetTime.isEqual(aTestOffsetTime);
    }
    
    private boolean handleDateTimes(Object object1, Object object2) {
        OffsetDateTime anInputOffsetDateTime = (OffsetDateTime) object1;
        OffsetDateTime aTestOffsetDateTime = (OffsetDateTime) object2;
        return anInputOffsetDateTime.isEqual(aTestOffsetDateTime);
    }
    
    private boolean handleBigDecimals(Object object1, Object object2) {
        return 0 == ((BigDecimal) object1).compareTo((BigDecimal) object2);
    }
    
    /**
     * The static type List selects the list overload of equals, so nested lists recurse through
     * the same element-wise check.
     */
    private boolean handleLists(Object object1, Object object2) {
        List<?> list1 = (List<?>) object1;
        List<?> list2 = (List<?>) object2;
        return equals(list1, list2);
    }

    
    /**
     * Turns the null from equals into false, so a comparison with exactly one null side never
     * matches.
     */
    public Boolean matches(Object anInputObject, Object aTestObject) {
        return nullSafeEval(equals(anInputObject, aTestObject));
    }
    
    /**
     * Addition, subtraction and multiplication are exact with no MathContext, so 1.5 plus 2.25
     * gives 3.75.
     */
    public BigDecimal plus(BigDecimal leftOperator, BigDecimal rightOperator) {
        if(!areNullSafe(leftOperator, rightOperator)) {
            return null;
        }
        return leftOperator.add(rightOperator);
    }
    
    public BigDecimal minus(BigDecimal leftOperator, BigDecimal rightOperator) {
        if(!areNullSafe(leftOperator, rightOperator)) {
            return null;
        }
        return leftOperator.subtract(rightOperator);
    }
    
    public BigDecimal multiply(BigDecimal leftOperator, BigDecimal rightOperator) {
        if(!areNullSafe(leftOperator, rightOperator)) {
            return null;
        }
        return leftOperator.multiply(rightOperator);
    }
    
    /**
     * A zero divisor gives null; other quotients are rounded to DECIMAL128, so 1 / 3 gives 34
     * threes while 1 / 4 stays exact at 0.25.
     */
    public BigDecimal divide(BigDecimal leftOperator, BigDecimal rightOperator) {
        if (!areNullSafe(leftOperator, rightOperator) || rightOperator.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        return leftOperator.divide(rightOperator, DEFAULT_MATH_CONTEXT);
    }
    
    /**
     * compareTo ignores scale, so 2.0 and 2 count as equal in all four comparisons.
     */
    public Boolean greaterThan(BigDecimal leftOperator, BigDecimal rightOperator) {
        if(!areNullSafe(leftOperator, rightOperator)) {
            return null;
        }
        return (0 < leftOperator.compareTo(rightOperator));
    }

    public Boolean greaterThanOrEqualTo(BigDecimal leftOperator, BigDecimal rightOperator) {
        if (!areNullSafe(leftOperator, rightOperator)) {
            return null;
        }
        return (0 <= leftOperator.compareTo(rightOperator));
    }

    public Boolean lessThan(BigDecimal leftOperator, BigDecimal rightOperator) {
        if (!areNullSafe(leftOperator, rightOperator)) {
            return null;
        }
        return (0 > leftOperator.compareTo(rightOperator));
    }

    public Boolean lessThanOrEqualTo(BigDecimal leftOperator, BigDecimal rightOperator) {
        if (!areNullSafe(leftOperator, rightOperator)) {
            return null;
        }
        return (0 >= leftOperator.compareTo(rightOperator));
    }

    /**
     * Returns false if input is null.
     * @param input
     * @return The input if not null else false.
     */
    public boolean nullSafeEval(Boolean input) {
        if (input == null) {
            return false;
        }
        return input;
    }

    
    /**
     * A null fieldNames is read as an empty path, which returns root itself.
     */
    public Object resolve(Object root, String[] fieldNames) {
        if (root == null) {
            return null;
        }
        return getValueOrNull(root, fieldNames == null ? new String[]{} : fieldNames);
    }
    
    /**
     * Each name reads a property from the previous result through PropertyUtils.getProperty; the
     * walk stops with null at the first null link, so the path a, b, c gives null when b is null.
     */
    private Object getValueOrNull(Object root, String[] fieldNames) {
        Object bean = root;
        for (String fieldName : fieldNames) {
            bean = PropertyUtils.getProperty(bean, fieldName);
            if (bean == null) {
                return null;
            }
        }
        return bean;
    }
    
    /**
     * Indexes are looked up by the exact runtime class from getClass; the anonymous HashMap
     * subclass fills the map in its initializer block.
     */
    private static Map<Class<? extends Temporal>, Integer> TEMPORAL_TYPE_TO_INT = new HashMap<Class<? extends Temporal>, Integer>() {
        private static final long serialVersionUID = -6747196529783495435L;
        {
            put(LocalDate.class, 0);
            put(OffsetDateTime.class, 1);
            put(OffsetTime.class, 2);
        }
    };

    /**
     * checkParameters gives -1 for null operands or differing types, which falls to default and
     * returns null, so a LocalDate against an OffsetDateTime gives null; OffsetDateTime and
     * OffsetTime compare by instant.
     */
    public  Boolean isBefore (Temporal leftOperand, Temporal rightOperand) {
        Integer leftIndex = checkParameters(leftOperand, rightOperand);
        switch (leftIndex) {
            case (0) :
                return ((LocalDate) leftOperand).isBefore( (LocalDate) rightOperand);
            case (1) : 
                return ((OffsetDateTime) leftOperand).isBefore( (OffsetDateTime) rightOperand );
            case (2) : 
                return ((OffsetTime) leftOperand).isBefore( (OffsetTime) rightOperand );
            default : return null;
        }
    }

    /**
     * Same dispatch as isBefore, calling isAfter on the matching type.
     */
    public Boolean isAfter (Temporal leftOperand, Temporal rightOperand) {
        Integer leftIndex = checkParameters(leftOperand, rightOperand);
        switch (leftIndex) {
            case (0) :
                return ((LocalDate) leftOperand).isAfter( (LocalDate) rightOperand );
            case (1) : 
                return ((OffsetDateTime) leftOperand).isAfter( (OffsetDateTime) rightOperand );
            case (2) : 
                return ((OffsetTime) leftOperand).isAfter( (OffsetTime) rightOperand);
            default : return null;
        }       
    }

    /**
     * Never returns null, so the switch statements that unbox the result cannot throw; -1 stands
     * for unusable operands.
     */
    private Integer checkParameters(Temporal leftOperand, Temporal rightOperand) {
        if (!areNullSafe(leftOperand, rightOperand)) return -1;
        Integer leftIndex = getCorrectClassIndex(leftOperand, rightOperand);
        if (leftIndex == null) return -1;
        return leftIndex;
    }
    
    /**
     * Same dispatch; OffsetDateTime values with different offsets can be equal here, such as
     * 10:00+01:00 and 09:00Z.
     */
    public Boolean isEqual (Temporal leftOperand, Temporal rightOperand) {
        Integer leftIndex = checkParameters(leftOperand, rightOperand);
        switch (leftIndex) {
            case (0) :
                return ((LocalDate) leftOperand).isEqual( (LocalDate) rightOperand );
            case (1) : 
                return ((OffsetDateTime) leftOperand).isEqual( (OffsetDateTime) rightOperand );
            case (2) : 
                return ((OffsetTime) leftOperand).isEqual( (OffsetTime) rightOperand);
            default : return null;
        }
    }

    /**
     * Gets the common type index of both operands.
     * @param leftOperand
     * @param rightOperand
     * @return null if leftOperand and rightOperand are not both instances
     * of LocalDate, OffsetDateTime, or OffsetTime.
     */
    private Integer getCorrectClassIndex(Temporal leftOperand,
            Temporal rightOperand) {
        // The mapped indexes are small autoboxed values taken from Integer's cache, so != finds
        // equal indexes identical; two unmapped classes both give null, pass the check and still
        // return null.
        Integer leftIndex = TEMPORAL_TYPE_TO_INT.get(leftOperand.getClass());
        Integer rightIndex = TEMPORAL_TYPE_TO_INT.get(rightOperand.getClass());
        if (leftIndex != rightIndex){
            return null;
        }
        return leftIndex;
    }
    
    
    
        
    /**
     * A null input stays null, giving three-valued negation.
     */
    public Boolean not(Boolean input) {
        if (!areNullSafe(input)) {
            return null;
        }
        return !input;
    }
    
    /**
     * Encodes false as -1, unknown as 0 and true as 1, so three-valued AND is the minimum and OR
     * the maximum of the two codes.
     */
    private static Map<Integer, Boolean> INT_TO_BOOL = new HashMap<Integer, Boolean>() {
        private static final long serialVersionUID = 4613046179801379322L;
        {
            put(-1, Boolean.FALSE);
            put(1, Boolean.TRUE);
            put(0, null);
        }
    };
    
   /**
    * -- AND --
       True   AND True   = True
       True   AND False  = False
       True   AND NULL   = NULL
       False  AND False  = False
       False  AND NULL   = False
       NULL   AND NULL   = NULL
    * @param leftOperand
    * @param rightOperand
    * @return true if both true, false if either is false, unless both not null. 
    * Null if not both Boolean or if one is null and the other is true.
    */
    public Boolean and(Object leftOperand, Object rightOperand) {
        // Anything that is not a Boolean, null or a number alike, counts as unknown: true AND null
        // gives min(1, 0) = 0, so null, while false AND null gives min(-1, 0) = -1, so false.
        int left = getIntForValue(leftOperand);
        int right = getIntForValue(rightOperand);
        return INT_TO_BOOL.get(Math.min(left, right));
    }
    
    private int getIntForValue(Object operand) {
        if(!(operand instanceof Boolean)) {
            return 0;
        }
        return ((Boolean) operand).booleanValue() ? 1 : -1;
    }


    /**
     * -- OR --
        True   OR True   = True
        True   OR False  = True
        True   OR NULL   = True
        False  OR False  = False
        False  OR NULL   = NULL
        NULL   OR NULL   = NULL
     * @param leftOperand
     * @param rightOperand
     * @return True if either is true, False if both are not null and one is false.
     * NULL if not both Boolean or if one is not true and the other is null.
     */
    public Boolean or(Object leftOperand, Object rightOperand) {
        // true OR null gives max(1, 0) = 1, so true; false OR null gives max(-1, 0) = 0, so null;
        // true OR a string is true because the string counts as unknown.
        int left = getIntForValue(leftOperand);
        int right = getIntForValue(rightOperand);
        return INT_TO_BOOL.get(Math.max(left, right));
    }
    
    public BigDecimal negated(BigDecimal number) {
        if (!areNullSafe(number)) {
            return null;
        }
        return number.negate();
    }

    /**
     * Produces zero-based Integers up to end exclusive, with end truncated: 3 gives [0, 1, 2], 2.9
     * gives [0, 1], 0 gives an empty list, and negatives give null.
     */
    public List<Integer> internalRange(BigDecimal end) {
        if (!areNullSafe(end) || end.intValue() < 0) {
            return null;
        }
        List<Integer> result = new ArrayList<>();
        for(int i=0; i<end.intValue(); i++) {
            result.add(i);
        }
        return result;
    }
    
    
    /**
     * One formatter is shared by all instances; the pattern has no grouping, and its symbols come
     * from the JVM default locale when the class loads, so the decimal separator may be a comma.
     */
    private static final DecimalFormat NUMBER_FORMATTER = new DecimalFormat("#0");
    /**
     * Each construction writes the same two settings onto the static formatter; before the first
     * instance exists it keeps the pattern's own settings, which allow no fraction digits.
     */
    public DmnFormulae(){
        NUMBER_FORMATTER.setMaximumFractionDigits(20);
        NUMBER_FORMATTER.setRoundingMode(RoundingMode.HALF_EVEN);
    }

    /**
     * BigDecimals are written in plain notation with up to 20 fraction digits, rounded HALF_EVEN
     * and without trailing zeros, so 1E+3 gives "1000" and 2.50 gives "2.5"; other values go
     * through StringBuilder.append(Object), so null becomes "null".
     */
    public String createAnnotation(Object[] expressions) {
        if(expressions == null) {
            return null;
        }
        StringBuilder messageBuilder = new StringBuilder();
        for (int i=0; i<expressions.length; i++) {
            Object exprValue = expressions[i];
            if(exprValue instanceof BigDecimal){
                messageBuilder.append(NUMBER_FORMATTER.format(exprValue));
            } else{
                // HINT: When a function introduces additional types, they must be handled here.
                messageBuilder.append(exprValue); // including null, making it deeply null safe.
            }
        }
        return messageBuilder.toString();
    }
    
    
    
    /**
     * Reports the separator the shared formatter uses, which follows the default locale's symbols
     * rather than the fixed US symbols used by text().
     */
    public static char getDecimalSeperator() {
        return NUMBER_FORMATTER.getDecimalFormatSymbols().getDecimalSeparator();
    }

}
