/*
 * Turns numbers into US-dollar text in two styles: formatAsCurrency writes a leading "$" or "-$"
 * with grouping and two decimals, while getFormattedAmount shows negatives as their absolute value
 * followed by " CR". String input is parsed back through the shared US NumberFormat, and a parse
 * failure becomes 0.0 rather than an error.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyUtils {

    private static NumberFormat format = NumberFormat.getInstance(Locale.US);
    private static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);

    public static String formatAsCurrency(Double value) {
       // A null Double becomes the text "null", which fails to parse and so prints "$0.00".
       return formatAsCurrency("" + value);
    }

    public static String formatAsCurrency(String value) {
        if (value == null) {
            return "";
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat format = new DecimalFormat("#,##0.00", symbols);
        String dollarSign = "$";

        // Every minus sign is stripped and moved before the dollar sign: "-1234.5" gives
        // "-$1,234.50".
        if(value .contains("-")){
            value = value.replace("-", "");
            dollarSign = "-$";
        }

        try {
            return dollarSign + format.format(asDouble(value));
        } catch (Exception ex) {
            return dollarSign + value;
        }
    }

    public static String formatAsCurrency(BigDecimal value) {
        if (value != null) {
            return formatAsCurrency(value.doubleValue());
        } else {
            return "$0.00";
        }
    }


    /**
     * Parsing stops at the first character that can't belong to a number; text with no leading
     * number logs and returns 0.0.
     */
    public static Double asDouble(String string) {
        double parsed = 0.0;
        try {
            parsed = format.parse(string).doubleValue();
        }catch(Exception e) {
            Log.d("ifactor","Failed to parse number");
        }
        return parsed;
    }

    public static String getFormattedAmount(BigDecimal amount) {
        // Zero is not a credit, so 0 prints "$0.00" with no suffix, while -12.5 prints "$12.50
        // CR"; amount must not be null.
        boolean isCreditAmount = CurrencyUtils.isCreditAmountOrZero(amount) && amount.compareTo(BigDecimal.ZERO) != 0;
        String amountStr = CurrencyUtils.currencyFormat.format(((isCreditAmount) ? amount.abs() : amount));
        return amountStr + ((isCreditAmount) ? " CR" : "");

    }

    public static boolean isCreditAmountOrZero(BigDecimal value) {
        return value.compareTo(BigDecimal.ZERO) <= 0;
    }

    public static String asString(double value) {
        String parsed = "0.00";
        try {
            parsed = currencyFormat.format(value);
        }catch(Exception e) {
            Log.d("ifactor","Failed to format number as currency");
        }
        return parsed;
    }
}
