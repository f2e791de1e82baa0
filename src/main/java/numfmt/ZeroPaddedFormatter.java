/*
 * Formats ints as decimal text zero-padded to a minimum width, then adapts the digits to the
 * default locale. `appendPadded` builds the ASCII text in a pooled `StringBuilder`. `zeroDigitFor`
 * caches the zero digit of the last locale it saw. `localizeDigits` shifts the digits whenever
 * that zero is not '0'.
 */
package numfmt;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pool.StringBuilderPool;

public abstract class ZeroPaddedFormatter {
    /**
     * Seeded from the default locale at class load and replaced whenever `zeroDigitFor` sees a
     * different locale.
     */
    private static Locale cachedLocale;
    private static char cachedZeroDigit;

    static {
        Locale localeDefault = Locale.getDefault();
        cachedLocale = localeDefault;
        cachedZeroDigit = new DecimalFormatSymbols(localeDefault).getZeroDigit();
    }

    private static String appendPadded(int places, int num) {
        StringBuilder sb = (StringBuilder) StringBuilderPool.getInstance().acquire();
        // The minus sign takes one of the places, so places=3 and num=−5 give "-05".
        if (num < 0) {
            num = -num;
            places--;
            sb.append('-');
        }
        // Large values are padded by string length, so places=7 and 12345 give "0012345".
        if (num >= 10000) {
            String digits = Integer.toString(num);
            for (int length = digits.length(); length < places; length++) {
                sb.append('0');
            }
            sb.append(digits);
        } else {
            // Below 10000, the digits are counted by comparison instead of by building a string.
            int digitCount = num >= 1000 ? 4 : num >= 100 ? 3 : num >= 10 ? 2 : 1;
            while (digitCount < places) {
                sb.append('0');
                digitCount++;
            }
            sb.append(num);
        }
        String string = sb.toString();
        // The builder goes back to the pool only after `toString`, because the pool reuses it.
        StringBuilderPool.getInstance().release(sb);
        return string;
    }

    public static String formatNumber(int num) {
        // A width of −1 means no padding, since every number has at least one digit.
        return formatWithWidth(-1, num);
    }

    public static String formatWithWidth(int places, int num) {
        char zeroDigit = zeroDigitFor(Locale.getDefault());
        String padded = appendPadded(places, num);
        // For a locale whose zero digit is U+0660, "12" becomes the two digits U+0661 U+0662.
        return zeroDigit != '0' ? localizeDigits(zeroDigit, padded) : padded;
    }

    private static char zeroDigitFor(Locale locale) {
        if (locale == null) {
            throw new NullPointerException("locale == null");
        }
        if (!locale.equals(cachedLocale)) {
            cachedZeroDigit = new DecimalFormatSymbols(locale).getZeroDigit();
            cachedLocale = locale;
        }
        return cachedZeroDigit;
    }

    // Shifts ASCII digits into the digit range starting at zeroDigit
    private static String localizeDigits(char zeroDigit, String number) {
        int length = number.length();
        int delta = zeroDigit - '0';
        StringBuilder sb = (StringBuilder) StringBuilderPool.getInstance().acquire();
        for (int i = 0; i < length; i++) {
            char ch = number.charAt(i);
            if (ch >= '0' && ch <= '9') {
                // Non-digit characters such as '-' are copied unchanged.
                ch = (char) (ch + delta);
            }
            sb.append(ch);
        }
        String string = sb.toString();
        StringBuilderPool.getInstance().release(sb);
        return string;
    }
}
