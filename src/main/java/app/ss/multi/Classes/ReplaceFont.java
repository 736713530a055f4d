package app.ss.multi.Classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Puts the app's font from assets in place of a default typeface and on the text views of a
 * screen.
 */
public class ReplaceFont {

    private static Typeface appFont;

    /**
     * Loads the font asset once and sets it in place of the Typeface constant named by
     * staticTypefaceFieldName (e.g. "SERIF").
     */
    public static void ReplaceDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            if (appFont == null) {
                appFont = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            }
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, appFont);
        } catch (Exception e) {
            // A runtime that keeps the constant final still gets the font through replaceFonts.
            Log.d("ReplaceFont", "default font kept: " + e);
        }
    }

    /** Sets the loaded font on every TextView (buttons and fields too) under the given view. */
    public static void replaceFonts(ViewGroup viewGroup) {
        if (viewGroup == null || appFont == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(appFont);
            }
        }
    }
}
