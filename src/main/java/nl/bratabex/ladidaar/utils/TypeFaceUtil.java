/*
 * Loads the font asset "Fonts/Kenteken.ttf" once and applies it to views. Every method first fills
 * the static _kentekenTypeFace from the given Context's assets if it is still null. So the first
 * call of any method creates the Typeface, and all later calls share it whatever Context they
 * pass. The setKentekenTypeface overloads differ only in the declared view type, and each skips a
 * null view; getKentekenTypeface returns the shared instance.
 */
package nl.bratabex.ladidaar.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class TypeFaceUtil {

    private static String KENTEKEN_FONT = "Fonts/Kenteken.ttf";
    /**
     * Assigned only while null, so it is never replaced once created.
     */
    private static Typeface _kentekenTypeFace;

    public static void setKentekenTypeface(TextView tv, Context context) {
        if (_kentekenTypeFace == null) {
            _kentekenTypeFace = Typeface.createFromAsset(context.getAssets(), KENTEKEN_FONT);
        }
        if (tv != null) {
            tv.setTypeface(_kentekenTypeFace);
        }

    }

    public static void setKentekenTypeface(Button b, Context context) {
        if (_kentekenTypeFace == null) {
            _kentekenTypeFace = Typeface.createFromAsset(context.getAssets(), KENTEKEN_FONT);
        }
        if (b != null) {
            b.setTypeface(_kentekenTypeFace);
        }

    }

    public static Typeface getKentekenTypeface(Context context) {
        if (_kentekenTypeFace == null) {
            _kentekenTypeFace = Typeface.createFromAsset(context.getAssets(), KENTEKEN_FONT);
        }
        return _kentekenTypeFace;


    }

    public static void setKentekenTypeface(CheckBox checkBox, Context context) {
        if (_kentekenTypeFace == null) {
            _kentekenTypeFace = Typeface.createFromAsset(context.getAssets(), KENTEKEN_FONT);
        }
        if (checkBox != null) {
            checkBox.setTypeface(_kentekenTypeFace);
        }

    }

    public static void setKentekenTypeface(EditText edit, Context context) {
        if (_kentekenTypeFace == null) {
            _kentekenTypeFace = Typeface.createFromAsset(context.getAssets(), KENTEKEN_FONT);
        }
        if (edit != null) {
            edit.setTypeface(_kentekenTypeFace);
        }

    }

}
