/*
 * Immutable holder for a claim's welcome and farewell texts and its two alarm switches. Its
 * compact constructor cleans all four text fields. Every instance is therefore already clipped,
 * including the copies made by the with* methods.
 */
package io.github.ixvofen.claims.core;

/**
 * The owner-editable presentation settings of a claim and the visitor alarm.
 *
 * <p>Everything is raw, owner-supplied text, so it is sanitised on the way in (see
 * {@link #clip}). All fields are allowed to be empty; emptiness simply means
 * "nothing to show".</p>
 */
public record ClaimSettings(String welcomeTitle, String welcome,
                            String farewellTitle, String farewell,
                            boolean alarmOwner, boolean alarmMembers) {

    /** Maximum length of a title line. */
    public static final int MAX_TITLE = 64;

    /** Maximum length of a farewell/welcome text. */
    public static final int MAX_TEXT = 256;

    /**
     * All texts are empty and both alarms are off; isDefault compares against this instance.
     */
    public static final ClaimSettings DEFAULT = new ClaimSettings("", "", "", "", false, false);

    /**
     * Runs on every construction, so the with* methods also sanitise any new text they are given.
     */
    public ClaimSettings {
        welcomeTitle = clip(welcomeTitle, MAX_TITLE);
        welcome = clip(welcome, MAX_TEXT);
        farewellTitle = clip(farewellTitle, MAX_TITLE);
        farewell = clip(farewell, MAX_TEXT);
    }

    /** Removes section signs and control characters, trims whitespace, then bounds the length. */
    public static String clip(String s, int max) {
        // null becomes an empty string, so the text fields are never null.
        String c = (s == null ? "" : s)
                .replaceAll("[\\p{Cntrl}\u00a7]", "")
                .strip();
        // The second strip removes whitespace left at the cut. Example: with max 5, "abcd ef" is
        // cut to "abcd " and returned as "abcd".
        return c.length() > max ? c.substring(0, max).strip() : c;
    }

    public boolean isDefault() {
        // Record equality compares all six fields, so any non-empty text or any alarm turned on
        // makes this false.
        return equals(DEFAULT);
    }

    public boolean hasWelcome() {
        // Only the text counts: a title with an empty text is not treated as a welcome.
        return !welcome.isEmpty();
    }

    public boolean hasFarewell() {
        return !farewell.isEmpty();
    }

    public boolean alarms() {
        return alarmOwner || alarmMembers;
    }

    public ClaimSettings withWelcome(String title, String text) {
        return new ClaimSettings(title, text, farewellTitle, farewell, alarmOwner, alarmMembers);
    }

    public ClaimSettings withFarewell(String title, String text) {
        return new ClaimSettings(welcomeTitle, welcome, title, text, alarmOwner, alarmMembers);
    }

    public ClaimSettings withAlarms(boolean owner, boolean members) {
        return new ClaimSettings(welcomeTitle, welcome, farewellTitle, farewell, owner, members);
    }
}
