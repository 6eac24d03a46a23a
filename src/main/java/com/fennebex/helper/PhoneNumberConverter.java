/*
 * Converts phone number strings between a display form with a leading + and a dialing form that
 * uses 1 or the 011 prefix, and trims them for dialing, texting and lookups. The query helpers
 * chain these steps: convertToActual, then stripControlChars, then formatMessageNumber. Each
 * result is wrapped in PhoneNumber, and its getInnerId supplies the string passed on. Only
 * convertToActual and formatMessageNumber check their input through StringUtils; the other string
 * methods call methods on their argument directly, so it must not be null.
 */
package com.fennebex.helper;

import com.fennebex.id.PhoneNumber;
import com.fennebex.utils.StringUtils;

import java.util.regex.Pattern;

public class PhoneNumberConverter {
    //phone number conversion functions//
    public static String convertToDisplay(String _actual) {
        String _display = new String(_actual);
        // Only a leading 011 is replaced, and only once, so 01144207 becomes +44207; other numbers
        // are returned as they are.
        if (_actual.startsWith("011")) {
            Pattern intlNumberPattern = Pattern.compile("011");
            _display = intlNumberPattern.matcher(_actual).replaceFirst("+");
        }
        return _display;
    }

    /**
     * A number starting with +1 just loses the +, so +15551234567 gives 15551234567. Any other
     * leading run of + becomes 011, so +44207 gives 01144207 and ++44 also gives 01144. Null or
     * blank input gives the empty string.
     */
    public static String convertToActual(String _display) {
        if (StringUtils.isNullBlankOrEmpty(_display))
            _display = "";
        String _actual = new String(_display);
        if (_display.startsWith("+1")) {
            Pattern intlNumberPattern = Pattern.compile("[+]");
            _actual = intlNumberPattern.matcher(_display).replaceFirst("");
        } else if (_display.startsWith("+")) {
            Pattern intlNumberPattern = Pattern.compile("[+]+");
            _actual = intlNumberPattern.matcher(_display).replaceFirst("011");
        }

        return _actual;
    }

    //Use bare minimum number strip, remove everything after the comma.
    public static String stripControlChars(String _phoneNumber) {
        // Everything from the first comma on is dropped, so 5551234,,99 gives 5551234; without a
        // comma the input is returned unchanged.
        String result = _phoneNumber;
        int firstComma = _phoneNumber.indexOf(",");
        if (firstComma >= 0)
            result = _phoneNumber.substring(0, firstComma);
        return result;
    }

    public static String removeNonNumberPadCharacters(String _numberString) {
        // Keeps only digits, +, * and #, in their original order, so (555) 123-4567 gives
        // 5551234567.
        StringBuilder dialableNumber = new StringBuilder();
        for (int i = 0; i < _numberString.length(); ++i) {
            char c = _numberString.charAt(i);
            if (canBeInputByPhonePad(c))
                dialableNumber.append(c);
        }
        return dialableNumber.toString();
    }

    public static String removeNonTextingCharacters(String _phoneNumber) {
        // Only # and * are removed; all other characters, including + and spaces, stay.
        return _phoneNumber.replace("#", "").replace("*", "");
    }

    public static boolean canBeInputByPhonePad(char c) {
        return (c == '+' /* we use + for international prefixes*/ ||
                c == '*' || c == '#' ||
                (c >= '0' && c <= '9'));
    }

    public static String formatMessageNumber(String _originalNumber) {
        String _formattedNumber = "";
        // A number whose first character is 2 through 9 gets a leading 1, so 5551234567 gives
        // 15551234567. Numbers starting with 0, 1, + or anything else are left as they are.
        if (StringUtils.isNullBlankOrEmpty(_originalNumber))
            _formattedNumber = "";
        else if ("23456789".contains(_originalNumber.substring(0, 1)))
            _formattedNumber = "1" + _originalNumber;
        else
            _formattedNumber = _originalNumber;

        return _formattedNumber;
    }

    public static String formatNumberForQuery(PhoneNumber _phoneNumber) {
        // Passes the number's toString form through convertToActual and then formatMessageNumber,
        // so +15551234567 stays 15551234567 and 5551234567 becomes 15551234567. The result is
        // wrapped in a new PhoneNumber whose getInnerId is returned.
        String formattedPhoneNumberStr = formatMessageNumber(convertToActual(_phoneNumber.toString()));
        PhoneNumber phoneNumber = new PhoneNumber(formattedPhoneNumberStr);
        String finalNumber = phoneNumber.getInnerId();
        return finalNumber;
    }

    public static PhoneNumber cleanPhoneNumberForFennebexNumberMatch(PhoneNumber _unParsedNumber) {

        // Starts from getInnerId rather than toString. The + prefix is converted before the comma
        // cut, and the result then passes through formatNumberForQuery.
        PhoneNumber unparsedNumber = new PhoneNumber(stripControlChars(convertToActual(_unParsedNumber.getInnerId())));
        PhoneNumber fennebexNumber;

        fennebexNumber = new PhoneNumber(formatNumberForQuery(unparsedNumber));

        return fennebexNumber;
    }

    public static PhoneNumber formatNumberForCallRateQuery(PhoneNumber _phoneNumber) {
        // Splits on #, * or a comma and looks up only the part before the first of them; for
        // example 5551234#22 gives 5551234, which is then cleaned to 15551234. A number made only
        // of separators, such as ##, splits to an empty array because split drops trailing empty
        // strings, and yields PhoneNumber.EMPTY. A leading separator instead gives an empty first
        // part.
        String[] extensions = _phoneNumber.getInnerId().split("#|\\*|,");
        //extensions may follow the number after #, * or a comma,
        //so the call rate is looked up with the part before them

        PhoneNumber rateLookupNumber = null;

        if (extensions.length > 0) {
            //get the number before the # 
            String phoneNumberWithNoStarsOrPoundsOrCommas = extensions[0];

            rateLookupNumber = cleanPhoneNumberForFennebexNumberMatch(new PhoneNumber(phoneNumberWithNoStarsOrPoundsOrCommas));
        } else
            rateLookupNumber = PhoneNumber.EMPTY;

        return rateLookupNumber;
    }
}
