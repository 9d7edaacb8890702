/*
 * Loads a font from the app's assets and writes it into a static Typeface field chosen by name, so
 * code that reads that default typeface gets the new font. overrideDefaultFont builds the Typeface
 * and passes it to replaceFont, which sets the field through reflection.
 */
package com.sollemex.puzzlegame.utils

import android.content.Context
import android.graphics.Typeface
import java.lang.reflect.Field

class FontChanger {

    companion object {
        fun overrideDefaultFont(context: Context, staticTypefaceFieldName: String, fontAssetName: String) {
            val regular: Typeface = Typeface.createFromAsset(context.assets, fontAssetName)
            replaceFont(staticTypefaceFieldName, regular)
        }

        // Replaces a static default Typeface field via reflection
        private fun replaceFont(staticTypefaceFieldName: String, newTypeface: Typeface) {
            try {
                val staticField: Field = Typeface::class.java.getDeclaredField(staticTypefaceFieldName)
                staticField.run {
                    // The field may not be public, so access is enabled first; set takes null as
                    // its receiver because the field is static.
                    isAccessible = true
                    set(null, newTypeface)
                }

            } catch (e: NoSuchFieldException) {
                // A wrong field name or blocked access is only printed, and the typeface that was
                // there before stays in place.
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        }
    }

}
