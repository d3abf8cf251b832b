/*
 * Pins down PhoneNumberUtil's rules with fixed examples. Eleven digits, optionally after a +86
 * prefix, count as a mobile number, while a number starting 12 or only ten digits long does not. A
 * country code is split from the number and the separators are dropped. The display form puts
 * spaces after the third and seventh digits.
 */
package im.yixin.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class PhoneNumberUtilTest {

    @Test
    public void mobileNumbersAreElevenDigitsFrom13To19WithAnOptionalCountryCode() {
        assertTrue(PhoneNumberUtil.isMobileNumber("13812345678"));
        assertTrue(PhoneNumberUtil.isMobileNumber("+86 13812345678"));
        // A second digit of 2 is rejected, and the next case has only ten digits.
        assertFalse(PhoneNumberUtil.isMobileNumber("12812345678"));
        assertFalse(PhoneNumberUtil.isMobileNumber("1381234567"));
        assertFalse(PhoneNumberUtil.isMobileNumber(""));
    }

    @Test
    public void aCountryCodeIsSplitOffItsSeparators() {
        // Spaces, hyphens and the plus sign are all dropped from the parts.
        assertArrayEquals(new String[]{"86", "13812345678"}, PhoneNumberUtil.splitPrefixAndNumber("+86 138-1234-5678"));
        // With a prefix the result joins prefix and number with a hyphen; without one, only the
        // digits remain.
        assertEquals("+86-13812345678", PhoneNumberUtil.formatNumber("+86 13812345678"));
        assertEquals("13812345678", PhoneNumberUtil.formatNumber("138 1234 5678"));
    }

    @Test
    public void spacesGoAfterTheThirdAndSeventhDigit() {
        assertEquals("138 1234 5678", PhoneNumberUtil.formatWithSpaces("13812345678"));
        assertTrue(PhoneNumberUtil.isFormattedNumber("138 1234 5678"));
    }
}
