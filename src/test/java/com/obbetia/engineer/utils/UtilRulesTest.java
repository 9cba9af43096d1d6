/*
 * Pins down the results RegexUtils gives for ID numbers and email addresses, and the day words
 * DateUtil builds; every date case passes its own "now", so none depends on the real clock.
 */
package com.obbetia.engineer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** The ID number and email checks, and the day words the order screens show. */
public class UtilRulesTest {

    @Test
    public void idNumberNeedsLengthBirthDateAndCheckDigit() {
        // A lowercase x is accepted as the final check character.
        assertTrue(RegexUtils.checkIDCard("11010519491231002x"));
        assertFalse("wrong check digit", RegexUtils.checkIDCard("110105194912310021"));
        assertFalse("no 13th month", RegexUtils.checkIDCard("110105194913310027"));
        assertFalse("born in the future", RegexUtils.checkIDCard("110105209912310025"));
        assertFalse("too short", RegexUtils.checkIDCard("11010519491231002"));
    }

    @Test
    public void ordinaryEmailAddressesPass() {
        assertTrue(RegexUtils.checkEmail("li.na_01@mail.example.org"));
        assertFalse(RegexUtils.checkEmail("lina@mail"));
    }

    @Test
    public void bookingDaysAreNamedRelativeToTheServersDay() {
        // "now" is late in the day, so the words follow calendar dates rather than 24-hour spans:
        // 08:00 next day is only 8.5 hours away yet still gives 明天.
        String now = "2024-02-28 23:30:00";
        assertEquals("今天", DateUtil.dateFormat("2024-02-28 08:00:00", now));
        assertEquals("明天", DateUtil.dateFormat("2024-02-29 08:00:00", now));
        assertEquals("后天", DateUtil.dateFormat("2024-03-01 08:00:00", now));
        assertEquals("2024-03-02", DateUtil.dateFormat("2024-03-02 08:00:00", now));
        // 2024 is a leap year, so February has 29 days.
        assertEquals(29, DateUtil.getDay(2024, 2));
        // Two days after 28 February 2024 passes the 29th and lands on 1 March.
        assertEquals("2024-03-01", DateUtil.getDateStr(DateUtil.getNextDay(now, 2)));
    }
}
