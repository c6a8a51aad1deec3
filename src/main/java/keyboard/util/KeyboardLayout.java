/*
 * Loads a soft keyboard's rows and keys from an XML layout resource through the platform Keyboard
 * class, and exposes the key code for the options key.
 */
package keyboard.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

public final class KeyboardLayout extends Keyboard {

    public static final Constants CONSTANTS = new Constants();


    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {

        // Adds no behaviour; each key is built exactly as the base class builds it.
        return super.createKeyFromXml(res, parent, x, y, parser);
    }

    public KeyboardLayout(Context context, int xmlLayoutResId) {

        super(context, xmlLayoutResId);
    }

    public static final class Constants {

        public final int getOptionsKeyCode() {
            return -101;
        }

        public Constants() {
        }

    }
}
