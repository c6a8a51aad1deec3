/*
 * Supplies lower-case labels and upper-case alternates for the 26 letter keys, leaving bold, scale
 * and per-key label choice to DefaultLabels.
 */
package com.fontstyle.app.keyboard.core.fontlabels;

import keyboard.fontlabels.LetterLabelProvider;

/**
 * The plain font: letter keys show a to z, and A to Z while shifted.
 */
public final class BasicLabelProvider implements LetterLabelProvider {

    public static final CharSequence[] LABELS = letters('a');
    public static final CharSequence[] ALT_LABELS = letters('A');

    public static CharSequence[] letters(char first) {
        CharSequence[] labels = new CharSequence[26];
        for (int i = 0; i < 26; i++) {
            // Each label is the first character shifted by the index: letters('a') gives a, b, c
            // and so on up to z.
            labels[i] = String.valueOf((char) (first + i));
        }
        return labels;
    }

    @Override
    public CharSequence[] getLabels() {
        // Returns the shared static array itself, so a change made by one caller shows in every
        // later call.
        return LABELS;
    }

    @Override
    public boolean isBoldEnabled() {
        return DefaultLabels.isDefaultBold(this);
    }

    @Override
    public float getScale() {
        return DefaultLabels.getDefaultScale(this);
    }

    @Override
    public CharSequence getLabel(int keyCode, boolean shifted) {
        return DefaultLabels.getDefaultLabel(this, keyCode, shifted);
    }

    @Override
    public CharSequence[] getAltLabels() {
        return ALT_LABELS;
    }
}
