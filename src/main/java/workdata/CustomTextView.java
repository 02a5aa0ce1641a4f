/*
 * Wraps an EditText so that the soft keyboard's layout and return action follow the shared values
 * iRKey.mKeyBoardType and iRKey.mKeyBoardReturnType, and so that every key press and release is
 * mirrored into IridiumLib as a translated key code plus an iRKey.ACTION ordinal. Each time an IME
 * attaches, onCreateInputConnection reads the two iRKey fields, so changing them has no effect
 * until the next connection is created. Back, Enter and Escape call iRKey.setKeyboardHide.
 * setSelection moves the cursor, tells the IME and reports mText with the new cursor end to
 * IridiumLib.onInsertText. The String setText is checked against mText.
 */
package workdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.Selection;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welnetra.mobile.i3_proas.IridiumActivity;

import java.util.List;

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends EditText {
    private static final String TAG = "EditText";

    /**
     * Text held by this view for its checks: setText compares against it and setSelection reports
     * it to IridiumLib instead of the view's live content. It starts as "" so the equals call in
     * setText cannot throw on a fresh view.
     */
    public  String            mText  = "";

    public CustomTextView(Context context) {
        super(context);
    }

    private EditorInfo               mAttrs = null;
    /**
     * Built in a field initializer, which runs after the EditText constructor, so getContext is
     * already set here; setSelection uses it to push click and cursor updates to the IME.
     */
    @NonNull
    private final   InputMethodManager mImm   = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);


    /**
     * The framework calls this when an IME binds to the view. The input type and IME options are
     * set first because the base implementation copies the view's current input type and IME
     * options into outAttrs, so the values chosen below are what the keyboard sees.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputMethodManager imeManager = (InputMethodManager) IridiumActivity.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Finds the enabled IME whose id equals the system default IME id from Settings.Secure. If
        // none matches, or the setting is null, str stays "" and the LatinIME test below is false.
        List<InputMethodInfo> a = imeManager.getEnabledInputMethodList();
        String              str = "";
        for (int            i   = 0; i < a.size(); ++i) {
            InputMethodInfo tmp = a.get(i);
            if (tmp.getId().equals(
                    Settings.Secure.getString(IridiumActivity.getActivity().getContentResolver(),
                                              Settings.Secure.DEFAULT_INPUT_METHOD))) {
                str = tmp.getId();
                break;
            }
        }

        // Only on API 19, and only when the default IME id contains "LatinIME". The write goes to
        // the shared iRKey.mKeyBoardType, so KEYBRD_TEXT_NO_SUGGESTIONS stays for later calls.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            if(str.contains("LatinIME")){
                iRKey.mKeyBoardType = iRKey.KEYBRD_TEXT_NO_SUGGESTIONS;
            }
        }


        // Both start at 0: a keyboard type with no case leaves input type 0 (TYPE_NULL), and a
        // return type outside 0–12 leaves action 0 (IME_ACTION_UNSPECIFIED).
        int keyboardtype   = 0;
        int ireturnkeytype = 0;

        // Maps the shared numeric keyboard code to an InputType class plus one flag or variation;
        // for example 3 gives a plain numeric pad and 16 a signed number pad. Several codes share
        // a layout, such as 1, 8, 9, 10 and 23 all giving text without suggestions.
        switch (iRKey.mKeyBoardType) {
            case 0:
                break;
            case 1:
            case 8:
            case 9:
            case 10:
            case 23:
                keyboardtype = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT;
                break;
            case 2:
            case 17:
            case 12:
                keyboardtype = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
                break;
            case 3:
                keyboardtype = InputType.TYPE_CLASS_NUMBER;
                break;
            case 4:
                keyboardtype = InputType.TYPE_CLASS_PHONE;
                break;
            case 5:
            case (34):
                keyboardtype = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_CLASS_TEXT;
                break;
            case 6:
            case (15):
                keyboardtype = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
                break;
            case 7:
            case (11):
                keyboardtype = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
                break;
            case (13):
            case (14):
                keyboardtype = InputType.TYPE_CLASS_DATETIME;
                break;
            case (16):
            keyboardtype =InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_CLASS_NUMBER;
            break;
            case (18):
            keyboardtype =InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_CLASS_TEXT;
            break;
            case(19):
            keyboardtype =InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_CLASS_TEXT;
            break;
            case(20):
            keyboardtype =InputType.TYPE_TEXT_FLAG_CAP_WORDS|InputType.TYPE_CLASS_TEXT;
            break;
            case(21):
            keyboardtype =InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE|InputType.TYPE_CLASS_TEXT;
            break;
            case(22):
            keyboardtype =InputType.TYPE_TEXT_FLAG_MULTI_LINE |InputType.TYPE_CLASS_TEXT;
            break;
            case(24):
            keyboardtype=InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT|InputType.TYPE_CLASS_TEXT;
            break;
            case(25):
            keyboardtype=InputType.TYPE_TEXT_VARIATION_FILTER|InputType.TYPE_CLASS_TEXT;
            break;
            case(26):
            keyboardtype =InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE|InputType.TYPE_CLASS_TEXT;
            break;
            case(27):
            keyboardtype=InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT;
            break;
            case(28):
            case (35):
            keyboardtype =InputType.TYPE_TEXT_VARIATION_PHONETIC|InputType.TYPE_CLASS_TEXT;
            break;

            case(29):
            keyboardtype =InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS|InputType.TYPE_CLASS_TEXT;
            break;
            case(30):
            keyboardtype = InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE|InputType.TYPE_CLASS_TEXT;
            break;
            case(31):
            keyboardtype =InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT;
            break;
            case(32):
            keyboardtype =InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS|InputType.TYPE_CLASS_TEXT;
            break;
            case(33):
            keyboardtype =InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD|InputType.TYPE_CLASS_TEXT;
            break;

        }

        // Maps the shared return-key code to the IME action shown on the Enter key. Codes 0, 3, 5,
        // 9, 10, 11 and 12 all end on DONE, and 2, 6 and 8 on SEARCH.
        switch (iRKey.mKeyBoardReturnType) {
            case 0:
                ireturnkeytype = EditorInfo.IME_ACTION_DONE;
                break;
            case 1:
                ireturnkeytype = EditorInfo.IME_ACTION_GO;
                break;
            case 2:
                ireturnkeytype = EditorInfo.IME_ACTION_SEARCH;
                break;
            case 3:
                ireturnkeytype = EditorInfo.IME_ACTION_DONE;
                break;
            case 4:
                ireturnkeytype = EditorInfo.IME_ACTION_NEXT;
                break;
            case 5:
                ireturnkeytype = EditorInfo.IME_ACTION_DONE;
                break;
            case 6:
                ireturnkeytype = EditorInfo.IME_ACTION_SEARCH;
                break;
            case 7:
                ireturnkeytype = EditorInfo.IME_ACTION_SEND;
                break;
            case 8:
                ireturnkeytype = EditorInfo.IME_ACTION_SEARCH;
                break;
            case 9:
                ireturnkeytype = EditorInfo.IME_ACTION_DONE;
                break;
            case 10:
                ireturnkeytype = EditorInfo.IME_ACTION_DONE;
                break;
            case 11:
                ireturnkeytype = EditorInfo.IME_ACTION_DONE;
            case 12:
                ireturnkeytype = EditorInfo.IME_ACTION_DONE;
            default:
                break;
        }

        // IME_FLAG_NO_EXTRACT_UI stops the IME from switching to its full-screen extract editor,
        // for example in landscape, so the text stays in this view.
        setImeOptions(ireturnkeytype | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // setRawInputType changes only the content type and not the key listener or transformation
        // method, so code 27 (password) tells the IME about a password field but does not mask the
        // view's own text.
        setRawInputType(keyboardtype);

        return super.onCreateInputConnection(outAttrs);
    }

    /**
     * Sends i backspace key-downs to IridiumLib, each with '\b' and the VKA_SCANCODE action. No
     * matching key-ups are sent, and the loop sends nothing when i is 0 or negative.
     */
    public void onBackspace(int i) {

        for (int j = 0; j < i; j++) {
            IridiumLib.onKeyDown(iRKey.KEY.IVK_BACKSPACE_KEY.ordinal(), '\b', iRKey.ACTION.VKA_SCANCODE.ordinal());
        }
    }

    /**
     * Back reaches this method before the IME consumes it, which makes it the place to notice the
     * user dismissing the soft keyboard. Only the release calls setKeyboardHide, so a
     * press-and-release gives one call, and the event still goes to super so normal IME handling
     * continues.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {//To know when keyboard disappeared
            if (event.getAction() == KeyEvent.ACTION_UP) {
                iRKey.setKeyboardHide();
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Each key event is mirrored into IridiumLib and then always handed to the base class, so the
     * EditText still edits its own text as well.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // getUnicodeChar returns 0 for keys with no printable character, such as the D-pad, so
            // those send '\0'.
            char c = (char) event.getUnicodeChar();

            switch (keyCode) {
                // Enter sends the Android key code unchanged, while Tab, Delete and the D-pad are
                // translated to iRKey.KEY ordinals.
                case KeyEvent.KEYCODE_ENTER:
                    IridiumLib.onKeyDown(keyCode, c, iRKey.ACTION.VKA_ENTER.ordinal());
                    iRKey.setKeyboardHide();
                    break;
                case KeyEvent.KEYCODE_TAB:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_TAB_KEY.ordinal(), c, iRKey.ACTION.VKA_NEXT.ordinal());
                    break;
                case KeyEvent.KEYCODE_DEL:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_BACKSPACE_KEY.ordinal(), c, iRKey.ACTION.VKA_SCANCODE.ordinal());
                    break;
                // These keys send nothing on press. On release only Menu and Back are skipped, so
                // the volume keys' release events reach the default branch of the release switch.
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    break;
                case KeyEvent.KEYCODE_ESCAPE:
                    iRKey.setKeyboardHide();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_UP_KEY.ordinal(), c, iRKey.ACTION.VKA_UP.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_DOWN_KEY.ordinal(), c, iRKey.ACTION.VKA_DOWN.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_LEFT_KEY.ordinal(), c, iRKey.ACTION.VKA_LEFT.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    IridiumLib.onKeyDown(iRKey.KEY.IVK_RIGHT_KEY.ordinal(), c, iRKey.ACTION.VKA_RIGHT.ordinal());
                    break;
                // Any other key, letters included, goes out with its raw Android key code and the
                // VKA_INSERT_TEXT action.
                default:
                    IridiumLib.onKeyDown(keyCode, c, iRKey.ACTION.VKA_INSERT_TEXT.ordinal());
                    break;
            }

        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // Releases use the same mapping as presses but go to onKeyUp. Events with any other
            // action, such as ACTION_MULTIPLE, are not forwarded at all.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    IridiumLib.onKeyUp(keyCode, (char) event.getUnicodeChar(), iRKey.ACTION.VKA_ENTER.ordinal());
                    // Enter calls setKeyboardHide on both press and release, so one Enter press
                    // calls it twice.
                    iRKey.setKeyboardHide();
                    break;
                case KeyEvent.KEYCODE_TAB:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_TAB_KEY.ordinal(), (char) event.getUnicodeChar(),
                            iRKey.ACTION.VKA_NEXT.ordinal());
                    break;
                case KeyEvent.KEYCODE_DEL:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_BACKSPACE_KEY.ordinal(), (char) event.getUnicodeChar(),
                            iRKey.ACTION.VKA_SCANCODE.ordinal());
                    break;
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                    break;
                case KeyEvent.KEYCODE_ESCAPE:
                    iRKey.setKeyboardHide();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_UP_KEY.ordinal(), (char) event.getUnicodeChar(),
                            iRKey.ACTION.VKA_UP.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_DOWN_KEY.ordinal(), (char) event.getUnicodeChar(),
                            iRKey.ACTION.VKA_DOWN.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_LEFT_KEY.ordinal(), (char) event.getUnicodeChar(),
                            iRKey.ACTION.VKA_LEFT.ordinal());
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    IridiumLib.onKeyUp(iRKey.KEY.IVK_RIGHT_KEY.ordinal(), (char) event.getUnicodeChar(),
                            iRKey.ACTION.VKA_RIGHT.ordinal());
                    break;
                default:
                    IridiumLib.onKeyUp(keyCode, (char) event.getUnicodeChar(), iRKey.ACTION.VKA_INSERT_TEXT.ordinal());
                    break;
            }
        }

         return super.dispatchKeyEvent(event);
    }

    /**
     * Overrides EditText.setSelection(int). It marks the view as clicked for the IME and sends two
     * selection updates, the first with the composing region at param and the second with -1, -1,
     * which means no composing region. It then moves the real cursor and reports the result. If
     * param lies outside the text, Selection.setSelection throws IndexOutOfBoundsException; the
     * catch only prints it, so onInsertText is not called.
     */
    @Override
    public void setSelection(final int param){

        try {
            mImm.viewClicked(this);
            mImm.updateSelection(this, param, param, param, param);
            mImm.updateSelection(this, param, param, -1, -1);
            Selection.setSelection(getText(),param);

            // Sends mText rather than getText(), together with the cursor end; after a successful
            // move getSelectionEnd equals param.
            IridiumLib.onInsertText(mText, getSelectionEnd());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This is an overload, not an override, because TextView.setText(CharSequence) is final. Only
     * calls whose argument is typed String reach this check; a CharSequence argument goes straight
     * to the base method. When text equals mText nothing happens, even if the view currently shows
     * something else.
     */
    public void setText(String text){
        if(!mText.equals(text)){
            if(getText().length() > 0 && mText.length() < 0){
                TextKeyListener.clear(getText());
            } else {
                super.setText(text);
            }
        }
    }


}
