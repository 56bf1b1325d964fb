package ph.raltafen.raltaFen.Models.Services;

import android.content.Context;
import android.graphics.Color;

import ph.raltafen.raltaFen.R;

/**
 * Strength of a password, rated from its length and the kinds of characters it mixes. The labels
 * read "Weak", "Medium", "Strong" and "Very Strong"; the password fields compare them with those
 * words to fill the strength bar, and a Weak password needs the user's confirmation.
 */
public enum PasswordStrength {

    WEAK(R.string.TITLE_WEAK, Color.parseColor("#D32F2F")),
    MEDIUM(R.string.TITLE_MEDIUM, Color.parseColor("#FBC02D")),
    STRONG(R.string.TITLE_STRONG, Color.parseColor("#8BC34A")),
    VERY_STRONG(R.string.TITLE_VERY_STRONG, Color.parseColor("#388E3C"));

    /**
     * Passwords shorter than this are always Weak; the password forms ask for at least this many
     * characters.
     */
    private static final int MIN_LENGTH = 6;

    private final int resId;
    private final int color;

    PasswordStrength(int resId, int color) {
        this.resId = resId;
        this.color = color;
    }

    public String getText(Context context) {
        return context.getString(resId);
    }

    /**
     * Bar colour, red for Weak through green for Very Strong.
     */
    public int getColor() {
        return color;
    }

    /**
     * One point each for lowercase letters, uppercase letters, digits and other characters, one
     * for 8 or more characters and one more for 12 or more. Under 6 characters, or up to 2
     * points, is Weak; 3 is Medium, 4 or 5 Strong, and all 6 Very Strong. Null counts as empty.
     */
    public static PasswordStrength calculateStrength(String password) {
        if (password == null || password.length() < MIN_LENGTH) return WEAK;

        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean symbol = false;

        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLowerCase(c)) lower = true;
            else if (Character.isUpperCase(c)) upper = true;
            else if (Character.isDigit(c)) digit = true;
            else if (!Character.isWhitespace(c)) symbol = true;
        }

        int score = 0;
        if (lower) score++;
        if (upper) score++;
        if (digit) score++;
        if (symbol) score++;
        if (password.length() >= 8) score++;
        if (password.length() >= 12) score++;

        if (score <= 2) return WEAK;
        if (score == 3) return MEDIUM;
        if (score <= 5) return STRONG;
        return VERY_STRONG;
    }
}
