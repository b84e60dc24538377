package com.mivimex.mobile.android.pacificorp.util.credit_card;

/**
 * Card networks, told apart by the leading digits of the card number (its issuer prefix).
 */
public enum CardType {
    VISA("Visa"),
    MASTERCARD("MasterCard"),
    AMEX("American Express"),
    DISCOVER("Discover"),
    UNKNOWN(null);

    private final String displayName;

    CardType(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The network's brand name, e.g. "Visa". UNKNOWN has none and returns unknownName.
     */
    public String getDisplayName(String unknownName) {
        return displayName != null ? displayName : unknownName;
    }

    /**
     * Spaces and dashes are ignored. Visa starts with 4; MasterCard with 51-55 or 2221-2720;
     * American Express with 34 or 37; Discover with 6011, 644-649, 65 or 622126-622925. Anything
     * else, including an empty or non-numeric number, is UNKNOWN.
     */
    public static CardType fromCardNumber(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("[ -]", "");
        if (digits.length() < 6 || !digits.matches("[0-9]+")) {
            return UNKNOWN;
        }

        int two = Integer.parseInt(digits.substring(0, 2));
        int three = Integer.parseInt(digits.substring(0, 3));
        int four = Integer.parseInt(digits.substring(0, 4));
        int six = Integer.parseInt(digits.substring(0, 6));

        if (digits.charAt(0) == '4') {
            return VISA;
        }
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return MASTERCARD;
        }
        if (two == 34 || two == 37) {
            return AMEX;
        }
        if (four == 6011 || two == 65 || (three >= 644 && three <= 649) || (six >= 622126 && six <= 622925)) {
            return DISCOVER;
        }
        return UNKNOWN;
    }
}
