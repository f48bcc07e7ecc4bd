/*
 * Static text helpers for screens: the trimmed text of an input, and a label joined to a value and
 * shown in a TextView.
 */
package util;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Small text helpers shared by the screens: reading a field and writing a labelled value.
 */
public class TextHelper {

    // The field's text without surrounding spaces, never null.
    public static String textOf(EditText input) {
        return input.getText().toString().trim();
    }

    // Appends the value to its label and shows the result, e.g. "Stall: " + "Stall 1".
    public static void setLabeledText(StringBuilder label, String value, TextView view) {
        // append changes the caller's builder, so reusing one label for a second call repeats the
        // earlier value, e.g. "Stall: Stall 1Stall 2".
        view.setText(label.append(value).toString());
    }
}
