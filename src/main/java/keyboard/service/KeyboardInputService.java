/*
 * Runs the system input method. onCreate loads preferences and the font registry and picks the
 * saved label provider. onCreateInputView builds a KeyboardView over the qwerty layout, and
 * onStartInputView refreshes labels and background for each new field. Key presses come back
 * through onKey. Shift and the options key are handled even with no input connection; every other
 * key commits text through the current InputConnection, using the same provider labels shown on
 * the keys.
 */
package keyboard.service;

import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import app.utils.PrefsManager;
import keyboard.fontlabels.LetterLabelProvider;
import keyboard.fontregistry.FontProviderRegistry;
import keyboard.util.KeyboardLayout;
import keyboard.util.PreferenceInitializer;

import com.yourname.pub.camera.R;

/**
 * The app's keyboard, declared in the manifest as an input method. It shows the key layout
 * R.xml.keys_qwerty, labels the letter keys through the selected LetterLabelProvider, types those
 * labels into the field and draws the keyboard background saved by the theme screens
 * ("keyboard_bg" when "KEYBOARD_BG_TRUE_FALSE" is set).
 */
public class KeyboardInputService extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    /**
     * These stay null until onCreateInputView runs, which is why applyLabels and applyBackground
     * check for it.
     */
    public KeyboardView keyboardView;
    public KeyboardLayout keyboard;
    public LetterLabelProvider labelProvider;
    /**
     * The shift state shared by the key labels and the committed text. It toggles on each shift
     * press and is not reset between fields.
     */
    public boolean shifted;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created only for its side effects on preferences, before the registry below reads them.
        new PreferenceInitializer(this);
        FontProviderRegistry.INSTANCE.initialize(this);
        // The registry has to be initialized before the saved provider can be restored.
        labelProvider = FontProviderRegistry.INSTANCE.restoreSelectedProvider();
    }

    @Override
    public View onCreateInputView() {
        keyboardView = new KeyboardView(this, null);
        keyboard = new KeyboardLayout(this, R.xml.keys_qwerty);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(this);
        // Labels and background go on after the keyboard and listener are attached, since both act
        // on keyboardView.
        applyLabels();
        applyBackground();
        return keyboardView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // The font and the background may have been changed in the app since the last field.
        labelProvider = FontProviderRegistry.INSTANCE.restoreSelectedProvider();
        applyLabels();
        applyBackground();
    }

    public void applyLabels() {
        if (keyboard == null) {
            return;
        }
        for (Keyboard.Key key : keyboard.getKeys()) {
            // Each key's first code is the lookup key. A null label leaves the text defined by the
            // layout in place.
            CharSequence label = labelProvider.getLabel(key.codes[0], shifted);
            if (label != null) {
                key.label = label;
            }
        }
        // invalidateAllKeys is needed because changing key.label alone does not redraw the keys.
        keyboard.setShifted(shifted);
        keyboardView.invalidateAllKeys();
    }

    public void applyBackground() {
        PrefsManager prefs = PrefsManager.getInstance(this);
        // The background is applied only when the flag is saved as true. Otherwise the view keeps
        // whatever background it already has.
        if (keyboardView == null || !prefs.getBoolean("KEYBOARD_BG_TRUE_FALSE", false)) {
            return;
        }
        // The stored file path is decoded each time a field starts.
        Drawable background = Drawable.createFromPath(prefs.getString("keyboard_bg", ""));
        if (background != null) {
            // A path that cannot be decoded gives null and leaves the current background alone.
            keyboardView.setBackground(background);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            // Shift works without an input connection, because it only changes the keyboard.
            shifted = !shifted;
            applyLabels();
        } else if (primaryCode == KeyboardLayout.CONSTANTS.getOptionsKeyCode()) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
        } else if (ic == null) {
            // With no connected field, the remaining keys are dropped silently.
            return;
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Deletes one character before the cursor and none after it.
            ic.deleteSurroundingText(1, 0);
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            sendDefaultEditorAction(true);
        } else {
            CharSequence label = labelProvider.getLabel(primaryCode, shifted);
            // Without a provider label the key code is committed as its char, so code 97 types
            // "a". Cursor position 1 puts the cursor after the inserted text.
            ic.commitText(label != null ? label : String.valueOf((char) primaryCode), 1);
        }
    }

    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // Multi-character output from the keyboard is committed as-is; labels are not applied
            // here.
            ic.commitText(text, 1);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
