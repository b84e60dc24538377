/*
 * Formats ten-digit phone numbers, both through static string helpers and as a TextWatcher that
 * rewrites an editable field into (XXX) XXX-XXXX while the user types. beforeTextChanged records
 * whether a single character is being deleted and where. afterTextChanged uses that record to
 * rebuild the text and place the cursor, and isEditing stops the watcher from reacting to its own
 * rewrite.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneFormatter implements TextWatcher {

    /**
     * This is the length of a full formatted number such as (503) 555-1234, and the cursor is
     * never moved past it when the text grows.
     */
    private static final int MAX_LENGTH = 14;

    private boolean isEditing;
    private boolean deleting;
    private int position = -1;

    public static String formatPhone(String phone) {
        if (null == phone) return null;
        // Non-digits are dropped first. With seven or more digits, 5035551234 becomes (503)
        // 555-1234 and any extra digits join the last group; fewer than seven digits come back as
        // bare digits.
        return phone.replaceAll("[^\\d]", "")
            .replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
    }

    public static String formatPhoneMasked(String phone) {
        if (null == phone) return null;
        return phone.replaceAll("[^\\d]", "")
                .replaceFirst("(\\d{3})(\\d{3})(\\d+)", "(***) *** - $3");
    }

    public PhoneFormatter() {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if(!isEditing) {
            // Only a one-character removal counts as deleting, and start is kept so the cursor can
            // return there.
            deleting = after < count && count == 1;
            position = start;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if(!isEditing) {
            isEditing = true;
            String original = s.toString();

            int selectionEnd = Selection.getSelectionEnd(s);
            int wrkLen = original.length();

            // Keeps at most ten digits, then drops any zero that comes before the first digit from
            // 2 to 9. For example 0123 becomes 123, and ones are kept.
            String working = original.replaceAll( "[\\D]", "" );
            if(working.length() > 10){
                working = working.substring(0, 10);
            }
            Pattern p = Pattern.compile("[2-9]");
            Matcher m = p.matcher( working );
            if(m.find()) {
                working = working.substring(0, m.start()).replaceAll("[0]", "") +
                        working.substring(m.start(), working.length());
            } else {
                working = working.replaceAll("[0]", "");
            }

            StringBuilder sb = new StringBuilder(working);
            // Insert offsets count the earlier insertions. For 5035551234, ( at 0, ") " at 4 and -
            // at 9 give (503) 555-1234.
            if(working.length() > 6) {
                sb.insert( 0, "(" );
                sb.insert( 4, ") " );
                sb.insert( 9, "-" );

            } else if (working.length() == 6) {
                sb.insert( 0, "(" );
                sb.insert( 4, ") " );
                // After six digits, a hyphen the user typed is kept, so typing it is not undone.
                if(original.length() > 9 && original.charAt(9) == '-' ) {
                    sb.append("-");
                }
            } else if (working.length() > 3) {
                sb.insert( 0, "(" );
                sb.insert( 4, ") " );
            } else if (working.length() == 3) {
                sb.insert( 0, "(" );

                // In the same way, a typed closing parenthesis after three digits is kept, with or
                // without its space.
                if(original.length() > 5 && original.charAt(5) == ' ' ) {
                    sb.append(") ");
                } else if (original.length() > 4 && original.charAt(4) == ')') {
                    sb.append(")");
                }
            } else if (working.length() > 0) {
                sb.insert( 0, "(" );
            } else if (working.length() == 0 && s.length() > 0
                    && s.charAt(0) == '(') {

                // A lone opening parenthesis with no digits is kept, so typing it is not erased.
                sb.append("(");
            }

            working = sb.toString();

            // Clearing and appending fire the watcher again; isEditing is still true then, so the
            // nested call does nothing.
            s.clear();
            s.append( working );

            int newLen = working.length();

            // When deleting, the cursor returns to where the deletion began. If the text grew it
            // moves to the end, capped at 14; if the length is equal the earlier selection end is
            // kept; if the text shrank the start position is clamped to the new length.
            if (deleting) {
                Selection.setSelection(s, position);
            } else if(newLen > wrkLen) {
                Selection.setSelection( s, Math.min( PhoneFormatter.MAX_LENGTH, newLen ) );
            } else if(newLen >= wrkLen){
                Selection.setSelection( s, Math.min( PhoneFormatter.MAX_LENGTH, selectionEnd ) );
            } else {
                Selection.setSelection( s, Math.min( position, newLen ) );
            }

            isEditing = false;
        }
    }

}
