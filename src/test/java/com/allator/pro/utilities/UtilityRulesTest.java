/*
 * Robolectric unit tests that pin the behaviour of Utility's input validators, its number and date
 * formatters and its percentage text watcher against concrete inputs. The field checks also set or
 * clear an EditText error, so the tests look at both the return value and the error. The date
 * expectations are built in the default time zone, while getTime takes its zone from
 * StaticInfo.user.
 */
package com.allator.pro.utilities;

import android.widget.EditText;

import com.allator.pro.apiManager.vo.UserVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of com.allator.pro.utilities that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

    @Test
    public void validators() {
        assertTrue(Utility.isValidMail("dana@example.com"));
        assertFalse(Utility.isValidMail("dana@"));
        assertFalse(Utility.isValidMail(""));
        // A formatted ten-digit number passes the mobile check; seven digits (555-1234) and eleven
        // digits both fail.
        assertTrue(Utility.isValidMobile("(555) 123-4567"));
        assertFalse(Utility.isValidMobile("555-1234"));
        assertFalse(Utility.isValidMobile("12345678901"));
        // A username passes either as an email, even with spaces around it, or as ten digits; nine
        // digits and null both fail.
        assertTrue(Utility.isValidUsername(" dana@example.com "));
        assertTrue(Utility.isValidUsername("5551234567"));
        assertFalse(Utility.isValidUsername("555123456"));
        assertFalse(Utility.isValidUsername(null));
        assertTrue(Utility.isValidString("x"));
        // Whitespace alone does not count as a valid string.
        assertFalse(Utility.isValidString("   "));

        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // hasText returns false for an empty field and sets the given message as the field's
        // error; once the field has text it returns true and clears the error.
        assertFalse(Utility.hasText(field, "Required"));
        assertEquals("Required", field.getError().toString());
        field.setText("Reyes");
        assertTrue(Utility.hasText(field, "Required"));
        assertNull(field.getError());
        // "Reyes" is not a phone number, so isPhoneNumber fails and sets its own message as the
        // error.
        assertFalse(Utility.isPhoneNumber(field, "Bad number"));
        assertEquals("Bad number", field.getError().toString());
    }

    @Test
    public void formatters() {
        // The expected output always has two decimals and no grouping separator: 1234.5 gives
        // 1234.50, and one third gives 0.33.
        assertEquals("1234.50", Utility.getFormattedNumber(1234.5));
        assertEquals("0.33", Utility.getFormattedNumber(1 / 3.0));
        Calendar march = Calendar.getInstance();
        // The Calendar is set in the default zone, so the expected 02:30 PM holds only if getDate
        // formats in that same zone.
        march.set(2024, Calendar.MARCH, 5, 14, 30, 0);
        assertEquals("Mar 05, 2024 02:30 PM", Utility.getDate(march.getTimeInMillis()));
        assertEquals("Mar 05, 2024", Utility.getDateOnly(march.getTimeInMillis()));
        UserVo user = new UserVo();
        user.setTimezone("America/New_York");
        StaticInfo.user = user;
        // Epoch 0 is midnight UTC, and New York is five hours behind at that moment, which gives
        // 07:00 PM.
        assertEquals("07:00 PM", Utility.getTime(0L));
    }

    @Test
    public void checkPercentageKeepsZeroToHundred() {
        EditText percent = new EditText(RuntimeEnvironment.getApplication());
        percent.addTextChangedListener(new Utility.CheckPercentage());
        // CheckPercentage rewrites the text as it changes: 150 becomes 100 and -5 becomes 0, while
        // 12.5 and a lone dot stay as they were typed.
        percent.setText("150");
        assertEquals("100", percent.getText().toString());
        percent.setText("-5");
        assertEquals("0", percent.getText().toString());
        percent.setText("12.5");
        assertEquals("12.5", percent.getText().toString());
        percent.setText(".");
        assertEquals(".", percent.getText().toString());
    }
}
