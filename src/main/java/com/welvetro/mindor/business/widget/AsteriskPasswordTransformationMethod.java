/*
 * The returned sequence stays live over source: length is read from source on every call, so
 * typing or deleting changes the mask at once, while every character reads as '*'.
 */
package com.welvetro.mindor.business.widget;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Password masking that shows '*' for every character, with no flash of the last one typed.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Slices come from the all-star string, so copying a range out of the field also
                // yields stars; for example, 0 to 2 of "ab12" gives "**".
                return toString().subSequence(start, end);
            }

            @Override
            public String toString() {
                char[] stars = new char[length()];
                java.util.Arrays.fill(stars, '*');
                return new String(stars);
            }
        };
    }
}
