/*
 * Checks the validators and formatters behind the app's forms: FieldValidator's error codes,
 * PhoneFormatter both as a TextWatcher on a live EditText and as static helpers, CurrencyUtils,
 * DateUtils, and the Luhn and CardType card checks. Robolectric supplies the Android classes and
 * resources these need. Most cases come in pairs on either side of a limit, so each boundary is
 * pinned down.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.widget.EditText;

import com.mivimex.mobile.android.pacificorp.util.credit_card.CardType;
import com.mivimex.mobile.android.pacificorp.util.credit_card.Luhn;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import static com.mivimex.mobile.android.pacificorp.model.error.FieldErrorType.ERROR_EMPTY_FIELD;
import static com.mivimex.mobile.android.pacificorp.model.error.FieldErrorType.ERROR_INVALID_VALUE;
import static com.mivimex.mobile.android.pacificorp.model.error.FieldErrorType.ERROR_NONE;
import static com.mivimex.mobile.android.pacificorp.model.error.FieldErrorType.ERROR_VALUE_TOO_SHORT;
import static com.mivimex.mobile.android.pacificorp.model.error.FieldErrorType.ERROR_WRONG_FORMAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The formatters and validators the forms rest on: field rules (bounds from R.integer), phone
 * numbers as typed and as shown, amounts, dates, card numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatAndValidateRulesTest {

    @Test
    public void fieldValidatorsReportTheFirstRuleAValueBreaks() {
        // An empty value is reported before any length or character rule.
        assertEquals(ERROR_EMPTY_FIELD, FieldValidator.validateUserId(""));
        // The four characters of "jdoe" are too short, so the minimum length is above 4.
        assertEquals(ERROR_VALUE_TOO_SHORT, FieldValidator.validateUserId("jdoe"));
        assertEquals(ERROR_INVALID_VALUE, FieldValidator.validateUserId("jane doe"));
        assertEquals(ERROR_INVALID_VALUE, FieldValidator.validateUserId("jane@doe"));
        // Dots, underscores, hyphens and digits are allowed; the space and the @ sign above are
        // not.
        assertEquals(ERROR_NONE, FieldValidator.validateUserId("j.doe_01-x"));

        // null counts as empty, not as invalid.
        assertEquals(ERROR_EMPTY_FIELD, FieldValidator.validateFirstName(null));
        // 31 letters fail and 30 pass, so 30 is the longest last name allowed.
        assertEquals(ERROR_INVALID_VALUE, FieldValidator.validateLastName(repeat("a", 31)));
        assertEquals(ERROR_NONE, FieldValidator.validateLastName(repeat("a", 30)));

        // A domain with no dot fails, and so does a space in the local part; a plus tag and a
        // subdomain pass.
        assertEquals(ERROR_INVALID_VALUE, FieldValidator.validateEmail("jane@example"));
        assertEquals(ERROR_INVALID_VALUE, FieldValidator.validateEmail("jane doe@example.com"));
        assertEquals(ERROR_NONE, FieldValidator.validateEmail("jane.doe+bills@mail.example.com"));

        // Seven characters are too short. A 33-character password is reported as an invalid value
        // rather than with a separate too-long code.
        assertEquals(ERROR_VALUE_TOO_SHORT, FieldValidator.validatePassword("abc1234"));
        assertEquals(ERROR_INVALID_VALUE, FieldValidator.validatePassword("a1" + repeat("b", 31)));
        // Letters only or digits only is a format error; a space is an invalid value; symbols are
        // accepted alongside a letter and a digit.
        assertEquals(ERROR_WRONG_FORMAT, FieldValidator.validatePassword("abcdefgh"));
        assertEquals(ERROR_WRONG_FORMAT, FieldValidator.validatePassword("12345678"));
        assertEquals(ERROR_INVALID_VALUE, FieldValidator.validatePassword("abc 1234"));
        assertEquals(ERROR_NONE, FieldValidator.validatePassword("Pa$$w0rd?"));

        // Four characters is the SSN minimum; three are too short.
        assertEquals(ERROR_VALUE_TOO_SHORT, FieldValidator.validateSsn("123"));
        assertEquals(ERROR_NONE, FieldValidator.validateSsn("1234"));
        assertEquals(ERROR_VALUE_TOO_SHORT, FieldValidator.validateTaxId2("123456"));
        // A hyphen makes the licence invalid; letters and digits alone pass.
        assertEquals(ERROR_INVALID_VALUE, FieldValidator.validateDriversLicense("D12-345"));
        assertEquals(ERROR_NONE, FieldValidator.validateDriversLicense("D1234567"));
    }

    @Test
    public void phoneNumbersAreShapedAsTypedAndAsShown() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneFormatter());
        // A leading 0 is dropped, the punctuation comes as the digits do, an 11th digit is refused.
        StringBuilder seen = new StringBuilder();
        // The 12 characters are typed one at a time at the cursor. The leading 0 leaves the field
        // empty, the next ten digits build up "(503) 555-0123", and the final 4 changes nothing,
        // which is why the last two snapshots are the same.
        for (char digit : "050355501234".toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(digit));
            seen.append(field.getText()).append('|');
        }
        assertEquals("|(5|(50|(503|(503) 5|(503) 55|(503) 555|(503) 555-0|(503) 555-01|(503) 555-012|"
                + "(503) 555-0123|(503) 555-0123|", seen.toString());
        // The cursor ends at 14, the length of the full formatted number, after the refused digit.
        assertEquals(14, field.getSelectionEnd());

        // Dots are stripped and the ten digits regrouped. The five digits of "555-01" are too few
        // to group, so only the digits come back.
        assertEquals("(503) 555-0123", PhoneFormatter.formatPhone("503.555.0123"));
        assertEquals("55501", PhoneFormatter.formatPhone("555-01"));
        // The masked form keeps only the last four digits.
        assertEquals("(***) *** - 0123", PhoneFormatter.formatPhoneMasked("5035550123"));
        assertNull(PhoneFormatter.formatPhone(null));
    }

    @Test
    public void amountsAreShownInDollarsWithCreditsMarked() {
        // 1234567.891 is rounded to cents and grouped with commas.
        assertEquals("$1,234,567.89", CurrencyUtils.formatAsCurrency(1234567.891));
        // The minus sign goes in front of the dollar sign.
        assertEquals("-$1,234.50", CurrencyUtils.formatAsCurrency("-1234.5"));
        // Text that can't be parsed and a null BigDecimal both give $0.00, but a null String gives
        // an empty string.
        assertEquals("$0.00", CurrencyUtils.formatAsCurrency("n/a"));
        assertEquals("$0.00", CurrencyUtils.formatAsCurrency((BigDecimal) null));
        assertEquals("", CurrencyUtils.formatAsCurrency((String) null));
        // asDouble ignores the grouping comma.
        assertEquals(1234.5, CurrencyUtils.asDouble("1,234.5"), 0);

        assertEquals("$142.37", CurrencyUtils.getFormattedAmount(new BigDecimal("142.37")));
        // Here a negative amount is shown as positive with a CR suffix, unlike formatAsCurrency's
        // leading minus.
        assertEquals("$12.50 CR", CurrencyUtils.getFormattedAmount(new BigDecimal("-12.5")));
        assertEquals("$0.00", CurrencyUtils.getFormattedAmount(BigDecimal.ZERO));
    }

    @Test
    public void datesParseAndFormatOrFallBack() {
        assertEquals(new LocalDate(1980, 4, 12), DateUtils.parseDateWithFormat("04/12/1980", DateUtils.FORMAT_MMddyyyy));
        // An impossible month and day give null rather than an exception, and so does an empty
        // string.
        assertNull(DateUtils.parseDateWithFormat("13/45/1980", DateUtils.FORMAT_MMddyyyy));
        assertNull(DateUtils.parseDateWithFormat("", DateUtils.FORMAT_MMddyyyy));

        LocalDateTime due = new LocalDateTime(2027, 3, 5, 0, 0);
        // FORMAT_Mdyy drops zero padding and uses a two-digit year.
        assertEquals("3/5/27", DateUtils.formatWithPattern(due, DateUtils.FORMAT_Mdyy));
        assertEquals("2027-03-05 00:00:00", DateUtils.toString(due));
        // GregorianCalendar months count from 0, so 2 is March.
        assertEquals("Mar. 5, 2027", DateUtils.isoDateWithFormat(new GregorianCalendar(2027, 2, 5).getTime(), DateUtils.ALERTS_FORMAT));

        // An expiry date counts for its whole day; what can't be read never expires.
        assertFalse(DateUtils.isDateExpired(DateUtils.toString(LocalDate.now().toLocalDateTime(org.joda.time.LocalTime.MIDNIGHT))));
        // A value of 23:59:59 yesterday has expired, while midnight today has not, so expiry is
        // decided by the date alone.
        assertTrue(DateUtils.isDateExpired(DateUtils.toString(LocalDate.now().minusDays(1).toLocalDateTime(new org.joda.time.LocalTime(23, 59, 59)))));
        assertFalse(DateUtils.isDateExpired("soon"));
    }

    @Test
    public void cardNumbersAreCheckedAndToldApartByNetwork() {
        // The known-valid numbers pass, and changing only their last digit makes each one fail.
        assertTrue(Luhn.check("4111111111111111"));
        assertTrue(Luhn.check("79927398713"));
        assertFalse(Luhn.check("4111111111111112"));
        assertFalse(Luhn.check("79927398710"));

        // Spaces and hyphens inside the number are ignored when the network is found.
        assertEquals(CardType.VISA, CardType.fromCardNumber("4111 1111 1111 1111"));
        assertEquals(CardType.MASTERCARD, CardType.fromCardNumber("5500-0055-5555-5559"));
        // A 2221 prefix is read as Mastercard, but 2721 is not recognised.
        assertEquals(CardType.MASTERCARD, CardType.fromCardNumber("2221000000000009"));
        assertEquals(CardType.UNKNOWN, CardType.fromCardNumber("2721000000000004"));
        assertEquals(CardType.AMEX, CardType.fromCardNumber("378282246310005"));
        assertEquals(CardType.DISCOVER, CardType.fromCardNumber("6011111111111117"));
        // 622126 is read as Discover, while 622125 just below it is unknown.
        assertEquals(CardType.DISCOVER, CardType.fromCardNumber("6221260000000000"));
        assertEquals(CardType.UNKNOWN, CardType.fromCardNumber("6221250000000000"));
        // A 3530 prefix is not recognised as any network here.
        assertEquals(CardType.UNKNOWN, CardType.fromCardNumber("3530111333300000"));
        // Too few digits give UNKNOWN.
        assertEquals(CardType.UNKNOWN, CardType.fromCardNumber("41111"));
        assertEquals("American Express", CardType.AMEX.getDisplayName("Card"));
        // The argument is the label UNKNOWN falls back to; a known type such as AMEX ignores it.
        assertEquals("Card", CardType.UNKNOWN.getDisplayName("Card"));
    }

    /**
     * Joins `times` copies of s; a count of 0 gives an empty string.
     */
    private static String repeat(String s, int times) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < times; i++) {
            b.append(s);
        }
        return b.toString();
    }
}
