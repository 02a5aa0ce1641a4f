/*
 * EditText used as a keyboard bridge: it forwards key presses to IridiumLib as iRKey codes and
 * actions instead of letting the view edit its own text. dispatchKeyEvent consumes every event and
 * splits it by action into key-down calls, inserted-text calls and key-up calls.
 * onCreateInputConnection keeps the connection created by super but rewrites the EditorInfo. It
 * turns the static iRKey.mKeyBoardType and mKeyBoardReturnType values into an Android inputType
 * and IME action, and adds the no-fullscreen flag. The onKeyDown, onKeyUp and onKeyMultiple
 * overrides all report the key as not handled.
 */
package workdata;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.mobile.i3_proas.IridiumActivity;

import java.util.List;

public class IridiumTextView extends EditText {
    private final static byte ADD_CHAR = 0;
    private final static byte DELETE_CHAR = 1;
    private final static byte REPLACE_WORD = 2;
    private final static byte CLEAR = 3;
    private final static byte UNDEFINED = -1;
    private static final String TAG = "IridiumTextView";

    /**
     * Has the same signature as TextView.OnEditorActionListener; InputContentType's default
     * instance always returns false.
     */
    public interface OnEditorActionListener {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event);
    }

    private byte mEvent = ADD_CHAR;

    public IridiumTextView(Context context) {
        super(context);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    /**
     * Sends len backspace key-down events to the native side and no key-up events; a len of zero
     * or less sends nothing.
     */
    public void onBackspace(int len) {
        int i;

        for (i = 0; i < len; ++i) {
            IridiumLib.onKeyDown(iRKey.KEY.IVK_BACKSPACE_KEY.ordinal(), '\b', iRKey.ACTION.VKA_SCANCODE.ordinal());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // When the key code is 0 (KEYCODE_UNKNOWN) and the field holds text, len - 1 backspaces
        // are sent first, whatever the action. With "abc" in the field that is 2 backspaces; with
        // one character or an empty field it is none.
        int len = getText().toString().length();
        int bc = 0;
        if (len > 0 && keyCode == 0)
            bc = len - 1;
        else
            bc = 0;
        for (int i = 0 ; i < bc; ++i) {
            IridiumLib.onKeyDown(iRKey.KEY.IVK_BACKSPACE_KEY.ordinal(), '\b', iRKey.ACTION.VKA_SCANCODE.ordinal());
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // getUnicodeChar() returns 0 for keys with no printable character, so unicodeChar can
            // be '\0' for the arrow keys and the back key.
            char unicodeChar = (char) event.getUnicodeChar();

            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    // Enter passes the raw Android key code rather than an iRKey ordinal, then
                    // hides the keyboard; the matching key-up below uses the same raw code.
                    IridiumLib.onKeyDown(keyCode, unicodeChar, iRKey.ACTION.VKA_ENTER.ordinal());
                    iRKey.setKeyboardHide();
                    break;
                case KeyEvent.KEYCODE_DEL:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_BACKSPACE_KEY.ordinal(), unicodeChar, iRKey.ACTION.VKA_SCANCODE.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_UP_KEY.ordinal(), unicodeChar, iRKey.ACTION.VKA_UP.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_DOWN_KEY.ordinal(), unicodeChar, iRKey.ACTION.VKA_DOWN.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_LEFT_KEY.ordinal(), unicodeChar, iRKey.ACTION.VKA_LEFT.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_RIGHT_KEY.ordinal(), unicodeChar, iRKey.ACTION.VKA_RIGHT.ordinal());
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back is acted on at key-down; its key-up is swallowed below, so the press
                    // triggers onBackPressed only once.
                    IridiumActivity.getActivity().onBackPressed();
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            // Multi-character events carry their text in getCharacters(). Each character is sent
            // as both code and character with the insert-text action, and a null string sends
            // nothing.
            String postStr = event.getCharacters();

            for (int i = 0; postStr != null && i < postStr.length(); ++i) {
                IridiumLib.onKeyDown(postStr.charAt(i), postStr.charAt(i), iRKey.ACTION.VKA_INSERT_TEXT.ordinal());
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back and Menu key-ups return true at once; every other path also ends by
                    // returning true.
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    IridiumLib.onKeyUp(keyCode, (char)event.getUnicodeChar(), iRKey.ACTION.VKA_ENTER.ordinal());
                    break;
                case KeyEvent.KEYCODE_DEL:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_BACKSPACE_KEY.ordinal(), (char)event.getUnicodeChar(), iRKey.ACTION.VKA_SCANCODE.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_UP_KEY.ordinal(), (char)event.getUnicodeChar(), iRKey.ACTION.VKA_UP.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_DOWN_KEY.ordinal(), (char)event.getUnicodeChar(), iRKey.ACTION.VKA_DOWN.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_LEFT_KEY.ordinal(), (char)event.getUnicodeChar(), iRKey.ACTION.VKA_LEFT.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_RIGHT_KEY.ordinal(), (char)event.getUnicodeChar(), iRKey.ACTION.VKA_RIGHT.ordinal());
                    break;
            }
        }
        // The event is never passed to super.dispatchKeyEvent, so the EditText's own key handling
        // and the key listener set in the constructor do not run from here.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        try {
            // super fills outAttrs from the view's own attributes first; the switches below then
            // overwrite inputType and imeOptions only for the values they list.
            InputConnection connection = super.onCreateInputConnection(outAttrs);

            // Created lazily on the first call. Its imeOptions starts as IME_NULL (0), so the
            // later OR adds no flags until that field is changed.
            if (mInputContentType == null)
                mInputContentType = new InputContentType();

            String imeId = "";
            InputMethodManager imeManager = (InputMethodManager) IridiumActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> enabledListIME = imeManager.getEnabledInputMethodList();
            // Searches the enabled input methods for the one whose id equals the system default
            // input method setting. The labeled break stops at the first match, and imeId stays ""
            // when none matches.
            toplab:
            {
                for (int i = 0, size = enabledListIME.size(); i < size; ++i) {
                    InputMethodInfo imi = enabledListIME.get(i);
                    if (imi.getId().equals(
                            Settings.Secure.getString(IridiumActivity.getActivity().
                                    getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                        imeId = imi.getId();
                        break toplab;
                    }
                }
            }
            // On API 19 with an IME id containing "LatinIME", mKeyBoardType is forced to 0. The
            // static field keeps that value for later connections, not just this one.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && imeId.contains("LatinIME"))
                iRKey.mKeyBoardType = 0;

            // Values not listed leave inputType as the first super call set it. Several values
            // share a result; for example, 2, 12 and 17 all map to 17.
            switch (iRKey.mKeyBoardType) {
                // Sets only a flag with no input class bits, unlike type 23 which adds the text
                // class (524288 + 1 = 524289).
                case 0: {
                    //TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    outAttrs.inputType = 524288;
                }
                break;

                case 1:
                case 8:
                case 9:
                case 10: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    outAttrs.inputType = 524289;
                }
                break;

                case 2: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI
                    outAttrs.inputType = 17;
                }
                break;

                case 3: {
                    //TYPE_CLASS_NUMBER
                    outAttrs.inputType = 2;
                }
                break;

                case 4: {
                    //TYPE_CLASS_PHONE
                    outAttrs.inputType = 3;
                }
                break;

                case 5:
                case 34: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_AUTO_CORRECT
                    outAttrs.inputType = 32769;
                }
                break;

                case 6: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    outAttrs.inputType = 33;
                }
                break;

                case 7:
                case 11: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS
                    outAttrs.inputType = 8193;
                }
                break;

                case 12:
                case 17: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI
                    outAttrs.inputType = 17;
                }
                break;

                case 13:
                case 14: {
                    //TYPE_CLASS_DATETIME
                    outAttrs.inputType = 4;
                }
                break;

                // Same result as type 6.
                case 15: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    outAttrs.inputType = 33;
                }
                break;

                case 16: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_CHARACTERS
                    outAttrs.inputType = 4097;
                }
                break;

                // Same result as type 16.
                case 18: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_CHARACTERS
                    outAttrs.inputType = 4097;
                }
                break;

                case 19: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_SENTENCES
                    outAttrs.inputType = 16385;
                }
                break;

                // Same result as types 7 and 11.
                case 20: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS
                    outAttrs.inputType = 8193;
                }
                break;

                case 21: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_IME_MULTI_LINE
                    outAttrs.inputType = 262145;
                }
                break;

                case 22: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE
                    outAttrs.inputType = 131073;
                }
                break;

                // Same result as types 1, 8, 9 and 10.
                case 23: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    outAttrs.inputType = 524289;
                }
                break;

                case 24: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_SUBJECT
                    outAttrs.inputType = 49;
                }
                break;

                case 25: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_FILTER
                    outAttrs.inputType = 177;
                }
                break;

                case 26: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_LONG_MESSAGE
                    outAttrs.inputType = 81;
                }
                break;

                case 27: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
                    outAttrs.inputType = 129;
                }
                break;

                case 28:
                case 35: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PHONETIC
                    outAttrs.inputType = 193;
                }
                break;

                case 29: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                    outAttrs.inputType = 113;
                }
                break;

                case 30: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_SHORT_MESSAGE
                    outAttrs.inputType = 65;
                }
                break;
                case 31: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    outAttrs.inputType = 145;
                }
                break;

                case 32: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                    outAttrs.inputType = 209;
                }
                break;

                case 33: {
                    //TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_WEB_PASSWORD
                    outAttrs.inputType = 225;
                }
                break;
            }

            // Chooses the IME action from the return type; values not listed keep the imeOptions
            // set by super. For example, 9 gives DONE (6) and 8 gives SEARCH (3).
            switch (iRKey.mKeyBoardReturnType) {
                case 0:
                case 3:
                case 5:
                case 9:
                case 10:
                case 11:
                case 12: {
                    //IME_ACTION_DONE
                    outAttrs.imeOptions = 6;
                }
                break;

                case 1: {
                    //IME_ACTION_GO
                    outAttrs.imeOptions = 2;
                }
                break;

                case 2:
                case 6:
                case 8: {
                    //IME_ACTION_SEARCH
                    outAttrs.imeOptions = 3;
                }
                break;

                case 4: {
                    //IME_ACTION_NEXT
                    outAttrs.imeOptions = 5;
                }
                break;

                case 7: {
                    //IME_ACTION_SEND
                    outAttrs.imeOptions = 4;
                }
                break;
            }
            // This is OR-ed after the switch, so the stored options can only add bits to the
            // chosen action and never clear it.
            outAttrs.imeOptions |= mInputContentType.imeOptions;
            outAttrs.privateImeOptions = mInputContentType.privateImeOptions;
            outAttrs.actionLabel = mInputContentType.imeActionLabel;
            outAttrs.actionId = mInputContentType.imeActionId;
            outAttrs.extras = mInputContentType.extras;
            //IME_FLAG_NO_FULLSCREEN
            outAttrs.imeOptions |= 268435456;

            // The helper connection is used only to compute the caps mode for the current input
            // type; the method still returns the connection created by super.
            IridiumInputConnection ric = new IridiumInputConnection(this, false);
            // The IME starts from the view's own selection, which stays where this view's text
            // last left it, because keys are forwarded rather than edited in place.
            outAttrs.initialSelStart = getSelectionStart();
            outAttrs.initialSelEnd = getSelectionEnd();
            outAttrs.initialCapsMode = ric.getCursorCapsMode(getInputType());
            return connection;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Holds the extra IME settings that onCreateInputConnection copies into each EditorInfo:
     * options, private options, action label, action id and extras.
     */
    static class InputContentType {
        int imeOptions = EditorInfo.IME_NULL;
        String privateImeOptions;
        CharSequence imeActionLabel;
        int imeActionId;
        Bundle extras;
        OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        };
    }

    private InputContentType mInputContentType;

    /**
     * Clears only the local text; nothing is sent to IridiumLib, so the native side's text is not
     * changed by this call.
     */
    public void clearEditText() {
        setText("");
    }

    /**
     * Reports every key as not handled; dispatchKeyEvent above never calls super, so events it
     * receives do not reach these three handlers through it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
