/*
 * Tests DmnFormulae one area per method, with expected results written as small worked values. One
 * shared instance serves every test. The helpers build BigDecimal inputs and compare numbers by
 * value, so a scale difference such as 2 against 2.00 never fails an assertion. Throughout,
 * invalid input is expected to give null rather than an exception: an impossible date, a zero
 * divisor, a bad pattern, a null operand or a null list element. The one expected exception in
 * these tests is a list of strings passed to sum.
 */
package com.zenvolor.dmn.formulae.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DmnFormulaeTest {

    private final DmnFormulae formulae = new DmnFormulae();

    private static BigDecimal decimal(String value) {
        return new BigDecimal(value);
    }

    /**
     * Null entries stay null so tests can build lists with missing values; the result comes from
     * Arrays.asList and is therefore fixed-size.
     */
    private static List<BigDecimal> decimals(String... values) {
        BigDecimal[] numbers = new BigDecimal[values.length];
        for (int i = 0; i < values.length; i++) {
            numbers[i] = values[i] == null ? null : decimal(values[i]);
        }
        return Arrays.asList(numbers);
    }

    /**
     * Uses compareTo rather than equals, so "2.5" matches 2.50 whatever scale the result carries;
     * a null result fails at once.
     */
    private static void assertNumber(String expected, BigDecimal actual) {
        assertNotNull(actual);
        assertEquals(0, decimal(expected).compareTo(actual), () -> "expected " + expected + " but was " + actual);
    }

    /**
     * Passes when before <= actual <= after in the type's natural order, with both bounds
     * inclusive.
     */
    private static <T extends Comparable<? super T>> void assertBetween(T before, T actual, T after) {
        assertTrue(before.compareTo(actual) <= 0 && actual.compareTo(after) <= 0, () -> actual + " not in [" + before + ", " + after + "]");
    }

    @Test
    void dateAndTimeParts() {
        // 2024-02-29 is a Thursday and weekday gives 4, while the Monday below gives 1, so days
        // are numbered in ISO order with Monday as 1.
        LocalDate leapDay = LocalDate.of(2024, 2, 29);
        OffsetDateTime monday = OffsetDateTime.of(2024, 3, 4, 13, 45, 0, 0, ZoneOffset.ofHours(2));
        OffsetTime morning = OffsetTime.of(7, 5, 0, 0, ZoneOffset.UTC);
        assertNumber("29", formulae.day(leapDay));
        assertNumber("2", formulae.month(leapDay));
        assertNumber("2024", formulae.year(leapDay));
        assertNumber("4", formulae.weekday(leapDay));
        assertNumber("4", formulae.day(monday));
        assertNumber("3", formulae.month(monday));
        assertNumber("2024", formulae.year(monday));
        assertNumber("1", formulae.weekday(monday));
        // The hour comes from the value's own +02:00 local time, so it is 13, not the UTC 11.
        assertNumber("13", formulae.hour(monday));
        assertNumber("45", formulae.minute(monday));
        assertNumber("7", formulae.hour(morning));
        assertNumber("5", formulae.minute(morning));
        // The cast selects the LocalDate overload; a null date gives null.
        assertNull(formulae.weekday((LocalDate) null));
    }

    @Test
    void currentDateAndTime() {
        // Java evaluates arguments left to right, so the bounds are clock readings taken just
        // before and just after the call.
        assertBetween(LocalDate.now(), formulae.today(), LocalDate.now());
        assertBetween(LocalDate.now(), formulae.todayAsLocalDate(), LocalDate.now());
        assertBetween(OffsetDateTime.now(), formulae.now(), OffsetDateTime.now());
        assertBetween(LocalDateTime.now(), formulae.nowAsLocalDateTime(), LocalDateTime.now());
    }

    @Test
    void dateArithmetic() {
        LocalDate endOfJanuary = LocalDate.of(2023, 1, 31);
        OffsetDateTime firstOfMarch = OffsetDateTime.of(2024, 3, 1, 8, 0, 0, 0, ZoneOffset.UTC);
        assertNumber("10", formulae.dayDiff(endOfJanuary, LocalDate.of(2023, 2, 10)));
        // 2023-01-31 to 2024-03-01 is 365 days to the next January 31, plus 29 through leap
        // February, plus 1, giving 395; a LocalDate may be mixed with an OffsetDateTime.
        assertNumber("395", formulae.dayDiff(endOfJanuary, firstOfMarch));
        assertNumber("3", formulae.monthDiff(firstOfMarch, LocalDate.of(2024, 6, 1)));
        assertNumber("1", formulae.yearDiff(endOfJanuary, firstOfMarch));
        // 2024-03-01 plus 364 days is 2025-02-28, one day short of a whole year, so yearDiff gives
        // 0.
        assertNumber("0", formulae.yearDiff(firstOfMarch, firstOfMarch.plusDays(364)));
        assertEquals(LocalDate.of(2023, 2, 10), formulae.dayAdd(endOfJanuary, decimal("10")));
        assertEquals(firstOfMarch.minusDays(1), formulae.dayAdd(firstOfMarch, decimal("-1")));
        // January 31 plus one month clamps to the last day of February, the 29th in a leap year;
        // yearAdd below clamps 2024-02-29 to 2025-02-28 the same way.
        assertEquals(LocalDate.of(2024, 2, 29), formulae.monthAdd(LocalDate.of(2024, 1, 31), decimal("1")));
        // A string in ISO offset date-time form is parsed and an OffsetDateTime comes back; the
        // dotted day-first form on the next line cannot be parsed and gives null.
        assertEquals(OffsetDateTime.of(2024, 2, 29, 8, 0, 0, 0, ZoneOffset.UTC), formulae.monthAdd("2024-01-31T08:00:00Z", decimal("1")));
        assertNull(formulae.monthAdd("31.01.2024", decimal("1")));
        assertEquals(LocalDate.of(2025, 2, 28), formulae.yearAdd(LocalDate.of(2024, 2, 29), decimal("1")));
        OffsetDateTime halfPastTenInParis = OffsetDateTime.of(2024, 3, 1, 10, 30, 0, 0, ZoneOffset.ofHours(1));
        // 10:30 at +01:00 is 09:30 UTC, 90 minutes after 08:00 UTC; hourDiff keeps only the whole
        // hour, giving 1, while minutesDiff gives 90.
        assertNumber("1", formulae.hourDiff(firstOfMarch, halfPastTenInParis));
        assertNumber("90", formulae.minutesDiff(firstOfMarch, halfPastTenInParis));
    }

    @Test
    void buildingDates() {
        // Arguments run day, month, year; 30 February cannot exist and gives null.
        assertEquals(LocalDate.of(2024, 2, 29), formulae.date(decimal("29"), decimal("2"), decimal("2024")));
        assertNull(formulae.date(decimal("30"), decimal("2"), decimal("2024")));
        // With no offset argument the result is in UTC; the seventh argument sets the offset in
        // hours, here -3, and an hour of 25 gives null.
        assertEquals(OffsetDateTime.of(2024, 2, 1, 13, 45, 30, 0, ZoneOffset.UTC),
                formulae.dateTime(decimal("1"), decimal("2"), decimal("2024"), decimal("13"), decimal("45"), decimal("30")));
        assertEquals(OffsetDateTime.of(2024, 2, 1, 13, 45, 30, 0, ZoneOffset.ofHours(-3)),
                formulae.dateTime(decimal("1"), decimal("2"), decimal("2024"), decimal("13"), decimal("45"), decimal("30"), decimal("-3")));
        assertNull(formulae.dateTime(decimal("1"), decimal("2"), decimal("2024"), decimal("25"), decimal("0"), decimal("0")));
    }

    @Test
    void comparingDatesAndTimes() {
        LocalDate newYear = LocalDate.of(2024, 1, 1);
        assertTrue(formulae.isBefore(newYear, newYear.plusDays(1)));
        assertFalse(formulae.isAfter(newYear, newYear.plusDays(1)));
        // isEqual compares instants: 12:00 at +02:00 and 10:00 UTC are the same moment, and 10:00
        // at +01:00 is 09:00 UTC, so 10:00 UTC is after it.
        assertTrue(formulae.isEqual(OffsetDateTime.of(2024, 1, 1, 12, 0, 0, 0, ZoneOffset.ofHours(2)),
                OffsetDateTime.of(2024, 1, 1, 10, 0, 0, 0, ZoneOffset.UTC)));
        assertTrue(formulae.isAfter(OffsetTime.of(10, 0, 0, 0, ZoneOffset.UTC), OffsetTime.of(10, 0, 0, 0, ZoneOffset.ofHours(1))));
        // A LocalDate compared with an OffsetDateTime gives null, although dayDiff accepts that
        // mix.
        assertNull(formulae.isBefore(newYear, OffsetDateTime.of(2024, 1, 2, 0, 0, 0, 0, ZoneOffset.UTC)));
    }

    @Test
    void numberFunctions() {
        assertNumber("2.5", formulae.abs(decimal("-2.5")));
        // 2.345 rounds to 2.34, not 2.35, so a tie is not rounded upward here; for these positive
        // values roundUp raises any remainder and roundDown drops it.
        assertNumber("2.34", formulae.round(decimal("2.345"), decimal("2")));
        assertNumber("2.35", formulae.roundUp(decimal("2.341"), decimal("2")));
        assertNumber("2.34", formulae.roundDown(decimal("2.349"), decimal("2")));
        // Both directed roundings answer a negative digit count with null.
        assertNull(formulae.roundUp(decimal("2.3"), decimal("-1")));
        assertNull(formulae.roundDown(decimal("2.3"), decimal("-1")));
        assertNumber("3", formulae.ceiling(decimal("2.1")));
        assertNumber("-3", formulae.floor(decimal("-2.1")));
        // integer truncates toward zero, so -2.7 becomes -2 while floor of -2.1 is -3; the next
        // value lies beyond the int range and must come back whole.
        assertNumber("-2", formulae.integer(decimal("-2.7")));
        assertNumber("3000000000", formulae.integer(decimal("3000000000.5")));
        assertNumber("1", formulae.modulo(decimal("7"), decimal("3")));
        // A zero divisor gives null, as does zero raised to a negative power.
        assertNull(formulae.modulo(decimal("7"), decimal("0")));
        assertNumber("1024", formulae.power(decimal("2"), decimal("10")));
        assertNumber("0.25", formulae.power(decimal("2"), decimal("-2")));
        assertNull(formulae.power(decimal("0"), decimal("-1")));
        assertNumber("0.25", formulae.percent(decimal("25")));
        assertNumber("-5", formulae.negated(decimal("5")));
    }

    @Test
    void arithmeticAndComparisonOperators() {
        assertNumber("3.5", formulae.plus(decimal("1.5"), decimal("2")));
        assertNumber("-1.5", formulae.minus(decimal("1"), decimal("2.5")));
        assertNumber("6", formulae.multiply(decimal("1.5"), decimal("4")));
        assertNumber("0.25", formulae.divide(decimal("1"), decimal("4")));
        // Division by zero and a null operand both give null; comparisons go by numeric value, so
        // 2 equals 2.0.
        assertNull(formulae.divide(decimal("1"), decimal("0")));
        assertNull(formulae.plus(null, decimal("1")));
        assertTrue(formulae.greaterThan(decimal("3"), decimal("2")));
        assertTrue(formulae.greaterThanOrEqualTo(decimal("2"), decimal("2.0")));
        assertFalse(formulae.lessThan(decimal("2"), decimal("2.0")));
        assertTrue(formulae.lessThanOrEqualTo(decimal("2.0"), decimal("2")));
    }

    @Test
    void aggregatesOfANumberList() {
        // For 2, 7, 4, 2 the product is 2*7*4*2 = 112 and the average is 15/4 = 3.75. The median
        // of the sorted 2, 2, 4, 7 is the mean of the middle pair, (2+4)/2 = 3, while an
        // odd-length list takes its middle value, 4.
        List<BigDecimal> numbers = decimals("2", "7", "4", "2");
        assertNumber("4", formulae.count(numbers));
        assertNumber("15", formulae.sum(numbers));
        assertNumber("112", formulae.product(numbers));
        assertNumber("3.75", formulae.avg(numbers));
        assertNumber("2", formulae.min(numbers));
        assertNumber("7", formulae.max(numbers));
        assertNumber("3", formulae.median(numbers));
        assertNumber("4", formulae.median(decimals("7", "4", "2")));
        // 2 occurs twice, so it is the mode.
        assertNumber("2", formulae.mode(numbers));
        // An empty list and a list holding null give null; a list of strings raises
        // IllegalArgumentException instead.
        assertNull(formulae.sum(Collections.emptyList()));
        assertNull(formulae.avg(decimals("1", null)));
        assertThrows(IllegalArgumentException.class, () -> formulae.sum(Arrays.asList("1")));
    }

    @Test
    void stringFunctions() {
        assertNumber("3", formulae.len("abc"));
        assertEquals("abc", formulae.lower("AbC"));
        assertEquals(Arrays.asList("a", "b"), formulae.lower(Arrays.asList("A", "B")));
        assertEquals("ABC", formulae.upper("abc"));
        // trim drops the outer spaces and also collapses the inner run to a single space.
        assertEquals("a b", formulae.trim("  a   b  "));
        assertEquals("ab", formulae.concat(Arrays.asList("a", "b")));
        assertTrue(formulae.startsWith("abc", "ab"));
        assertTrue(formulae.endsWith("abc", "bc"));
        assertFalse(formulae.contains("abc", "d"));
        // mid takes a zero-based start and a length, so three characters from index 1 of abcdef
        // give bcd. A left count past the end returns the whole string, while a negative start, a
        // start past the end or a negative count gives null.
        assertEquals("bcd", formulae.mid("abcdef", decimal("1"), decimal("3")));
        assertEquals("abc", formulae.left("abc", decimal("5")));
        assertEquals("ef", formulae.right("abcdef", decimal("2")));
        assertNull(formulae.mid("abc", decimal("-1"), decimal("2")));
        assertNull(formulae.mid("abc", decimal("5"), decimal("2")));
        assertNull(formulae.left("abc", decimal("-1")));
        assertTrue(formulae.isAlpha("abC"));
        assertFalse(formulae.isAlpha("ab1"));
        assertTrue(formulae.isAlphanumeric("ab1"));
        assertFalse(formulae.isNumeric("12a"));
        assertTrue(formulae.isSpaces("  "));
    }

    @Test
    void conversions() {
        assertNumber("12.5", formulae.number("12.5"));
        assertNull(formulae.number("x"));
        assertNumber("7", formulae.number("x", decimal("7")));
        // The pattern is DecimalFormat-style, with grouping and two fixed decimals; a malformed
        // pattern gives null.
        assertEquals("1,234.50", formulae.text(decimal("1234.5"), "#,##0.00"));
        assertNull(formulae.text(decimal("1"), "#.#.#"));
        // The first argument is a regular expression: "a." matches ab, ac and ad in abacad, giving
        // 3, and an unclosed "(" gives null.
        assertNumber("3", formulae.textOccurrences("a.", "abacad"));
        assertNull(formulae.textOccurrences("(", "x"));
    }

    @Test
    void listChecks() {
        List<BigDecimal> withNull = decimals("1", null);
        assertTrue(formulae.isEmpty(Collections.emptyList()));
        assertTrue(formulae.isNotEmpty(decimals("1")));
        // A list with a null element gives null from isEmpty, and isInvalid counts both a null
        // list and a null element as invalid.
        assertNull(formulae.isEmpty(withNull));
        assertTrue(formulae.isValid(decimals("1")));
        assertTrue(formulae.isInvalid(null));
        assertTrue(formulae.isInvalid(withNull));
        assertNull(formulae.validOrNull(withNull));
        List<BigDecimal> valid = decimals("1");
        // A valid list comes back as the same instance.
        assertSame(valid, formulae.validOrNull(valid));
    }

    @Test
    void listMembershipAndEquality() {
        List<BigDecimal> oneTwo = decimals("1", "2");
        // Membership compares numbers by value, so 2.0 is found in [1, 2].
        assertTrue(formulae.containsAll(oneTwo, decimals("2.0")));
        assertFalse(formulae.containsAll(oneTwo, decimals("3")));
        // containsOnly holds when every element of the first list appears in the second; 4 is
        // absent from [1, 2], so the next check fails.
        assertTrue(formulae.containsOnly(oneTwo, decimals("1", "2", "3")));
        assertFalse(formulae.containsOnly(decimals("1", "4"), oneTwo));
        assertTrue(formulae.notContainsAny(oneTwo, decimals("3")));
        assertFalse(formulae.notContainsAny(oneTwo, decimals("2.0")));
        assertTrue(formulae.areElementsOf(decimals("2.0"), oneTwo));
        assertFalse(formulae.elementOf(decimals("3"), oneTwo));
        // List equality compares date-times as instants, so 12:00 at +02:00 equals 10:00 UTC;
        // lists of different length are unequal, and a null list gives null.
        assertTrue(formulae.equals(Arrays.asList(OffsetDateTime.of(2024, 1, 1, 12, 0, 0, 0, ZoneOffset.ofHours(2))),
                Arrays.asList(OffsetDateTime.of(2024, 1, 1, 10, 0, 0, 0, ZoneOffset.UTC))));
        assertFalse(formulae.equals(decimals("1"), oneTwo));
        assertNull(formulae.containsAll(null, oneTwo));
    }

    /**
     * Public static, with public setters named after the properties passed to zip below.
     */
    public static class Item {
        String name;
        BigDecimal amount;

        public void setName(String name) {
            this.name = name;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }
    }

    @Test
    void buildingListsAndObjects() {
        assertEquals(decimals("1", "2"), formulae.append(decimals("1"), decimal("2")));
        assertEquals(decimals("1", "2", "3"), formulae.appendAll(decimals("1"), decimals("2", "3")));
        assertEquals(decimals("3", "2", "1"), formulae.reversed(decimals("1", "2", "3")));
        // internalRange(n) yields the Integers 0 to n-1, and a negative n gives null.
        assertEquals(Arrays.asList(0, 1, 2), formulae.internalRange(decimal("3")));
        assertNull(formulae.internalRange(decimal("-1")));
        // zip pairs each name with a column and builds one Item per row. The result is as long as
        // the longer column, so the second amount stays null. A name count that differs from the
        // column count gives null.
        List<Item> items = formulae.zip(Arrays.asList("name", "amount"),
                Arrays.asList(Arrays.asList("a", "b"), decimals("1")), Item.class);
        assertEquals(2, items.size());
        assertEquals("a", items.get(0).name);
        assertNumber("1", items.get(0).amount);
        assertEquals("b", items.get(1).name);
        assertNull(items.get(1).amount);
        assertNull(formulae.zip(Arrays.asList("name"), Arrays.asList(Arrays.asList("a"), decimals("1")), Item.class));
    }

    @Test
    void threeValuedLogic() {
        // false decides an and, and true decides an or, even beside null; otherwise null
        // propagates, allTrue of an empty list is null, and nullSafeEval turns null into false.
        assertTrue(formulae.and(true, true));
        assertNull(formulae.and(true, null));
        assertFalse(formulae.and(false, null));
        assertTrue(formulae.or(true, null));
        assertNull(formulae.or(false, null));
        assertFalse(formulae.or(false, false));
        assertFalse(formulae.not(true));
        assertTrue(formulae.allTrue(Arrays.asList(true, true)));
        assertFalse(formulae.allFalse(Arrays.asList(false, true)));
        assertTrue(formulae.anyTrue(Arrays.asList(false, true)));
        assertNull(formulae.allTrue(Collections.emptyList()));
        assertFalse(formulae.nullSafeEval(null));
        assertTrue(formulae.nullSafeEval(true));
    }

    @Test
    void valueEqualityAndMatching() {
        // equals compares BigDecimals by value and gives null when a side is null, whereas matches
        // gives false for a null pattern and matches two OffsetTimes at one instant.
        assertTrue(formulae.equals((Object) decimal("2"), (Object) decimal("2.00")));
        assertTrue(formulae.equals((Object) LocalDate.of(2024, 1, 1), (Object) LocalDate.of(2024, 1, 1)));
        assertFalse(formulae.equals("a", "b"));
        assertNull(formulae.equals("a", null));
        assertTrue(formulae.matches(OffsetTime.of(10, 0, 0, 0, ZoneOffset.ofHours(1)), OffsetTime.of(9, 0, 0, 0, ZoneOffset.UTC)));
        assertFalse(formulae.matches("a", null));
    }

    /**
     * No getters, so resolve must reach these fields by name.
     */
    static class Node {
        String name;
        Node child;

        Node(String name, Node child) {
            this.name = name;
            this.child = child;
        }
    }

    @Test
    void propertyPaths() {
        Node root = new Node("root", new Node("leaf", null));
        // Each step reads the named field of the current object. A missing name, or a step past a
        // null child, gives null, and an empty or null path returns the root itself.
        assertEquals("leaf", formulae.resolve(root, new String[] {"child", "name"}));
        assertNull(formulae.resolve(root, new String[] {"missing"}));
        assertNull(formulae.resolve(root, new String[] {"child", "child", "name"}));
        assertSame(root, formulae.resolve(root, new String[] {}));
        assertSame(root, formulae.resolve(root, null));
    }

    @Test
    void annotations() {
        // The separator is the default locale's; createAnnotation writes 1E+3 plainly as 1000,
        // 0.125 with that separator, and null as the text null.
        char separator = DmnFormulae.getDecimalSeperator();
        assertEquals(DecimalFormatSymbols.getInstance().getDecimalSeparator(), separator);
        assertEquals("total 1000 of 0" + separator + "125null",
                formulae.createAnnotation(new Object[] {"total ", decimal("1E+3"), " of ", decimal("0.125"), null}));
    }
}
