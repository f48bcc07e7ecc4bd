/*
 * Static helpers that share no state: names and end checks for integer token codes, small
 * arithmetic and string-joining shortcuts, a protobuf tag builder, null checks that throw, and
 * mail header and property wrappers.
 */
package com.example.marketplace;

import android.os.Parcelable;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.sun.mail.util.PropUtil;

import java.util.List;
import java.util.Properties;

import javax.mail.internet.InternetHeaders;

public abstract class GeneralUtils extends InternetHeaders {
    /**
     * Returns false for codes 1 to 3 and true for 4 and 5.
     */
    public static boolean isEndToken(int token) {
        switch (token) {
            case 1: 
            case 2: 
            case 3: {
                return false;
            }
            case 4: 
            case 5: {
                return true;
            }
        }
        // Any other code, including 0, reaches this line; throwing null raises a
        // NullPointerException.
        throw null;
    }

    /**
     * Example: value 2, factor 3, target 10 and scale 0.5 give (10 - 6) * 0.5 = 2.
     */
    public static float scaleDelta(float value, float factor, float target, float scale) {
        return (target - value * factor) * scale;
    }

    /**
     * Multiplies before dividing, so truncation happens once: 7 * 3 / 2 + 1 = 10 + 1 = 11. The
     * product can overflow int.
     */
    public static int scaledOffset(int value, int multiplier, int divisor, int offset) {
        return value * multiplier / divisor + offset;
    }

    public static FieldDescriptor withTag(int tag, FieldDescriptor.Builder builder) {
        return builder.withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }

    /**
     * Removes start characters from the front and endTrim from the back, so "abcdef" with start 1
     * and endTrim 2 gives "bcd"; a negative or reversed range throws
     * StringIndexOutOfBoundsException.
     */
    public static String trimString(int endTrim, int start, String text) {
        return text.substring(start, text.length() - endTrim);
    }

    public static String concatInt(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatIntStrings(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String concatFiveStrings(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString();
    }

    public static StringBuilder buildStringBuilder(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /**
     * Returns quietly only for null; any other argument raises ClassCastException.
     */
    public static void checkNullParcelable(Parcelable parcelable) {
        if (parcelable != null) {
            throw new ClassCastException();
        }
    }

    public static void checkNullObject(Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }

    public static void addHeader(String name, String value, List list) {
        list.add(new InternetHeaders.InternetHeader(name, value));
    }

    /**
     * The key joins prefix, middle and suffix in that order, and defaultValue is passed to
     * PropUtil as the fallback.
     */
    public static boolean getBooleanProp(String prefix, String middle, String suffix, Properties properties, boolean defaultValue) {
        return PropUtil.getBooleanProperty(properties, new StringBuilder(prefix).append(middle).append(suffix).toString(), defaultValue);
    }

    public static String tokenTypeName(int token) {
        switch (token) {
            case 1: {
                return "BEGIN_ARRAY";
            }
            case 2: {
                return "END_ARRAY";
            }
            case 3: {
                return "BEGIN_OBJECT";
            }
            case 4: {
                return "END_OBJECT";
            }
            case 5: {
                return "NAME";
            }
            case 6: {
                return "STRING";
            }
            case 7: {
                return "NUMBER";
            }
            case 8: {
                return "BOOLEAN";
            }
            case 9: {
                return "NULL";
            }
            case 10: {
                return "END_DOCUMENT";
            }
        }
        // Codes outside 1 to 10 give the text "null", not a null reference.
        return "null";
    }
}
