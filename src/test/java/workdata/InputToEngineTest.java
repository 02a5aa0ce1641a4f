/*
 * Drives the activity under Robolectric and checks two directions of keyboard and touch traffic.
 * Touches, committed text, hardware keys and editor actions must reach the engine as calls
 * recorded by ShadowIridiumLib. Engine calls that show or hide the keyboard must set the text
 * view's input type, its IME action and the soft-input state. Each test gets a freshly launched
 * activity, and setup resets iRKey's static input-method manager and keyboard types first.
 * Assertions compare the string form of the recorded call lists, so they depend on that format.
 */
package workdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.welnetra.mobile.i3_proas.IridiumActivity;
import com.welnetra.mobile.i3_proas.LaunchIridium;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputToEngineTest.ServingIme.class)
public class InputToEngineTest {
    /** Robolectric's IMM serves no view; a device's serves the focused editor. */
    @Implements(InputMethodManager.class)
    public static class ServingIme extends ShadowInputMethodManager {
        /**
         * Makes isActive true for whichever view holds focus, so an isActive check made for the
         * focused text view passes here as it would on a device.
         */
        @Implementation
        protected boolean isActive(View view) {
            return view.isFocused();
        }
    }

    /**
     * Recreated in each setup and torn down in each teardown, so no activity outlives its test.
     */
    private ActivityController<IridiumActivity> controller;
    private CustomTextView tv;
    private InputMethodManager imm;

    @Before
    public void start() throws Exception {
        controller = LaunchIridium.start();
        tv = IridiumActivity.getIridiumView().getTextView();
        // The manager comes from the current test's application, which Robolectric creates anew
        // for every test.
        imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // iRKey's statics as a new process has them: imm taken from this test's application
        Field f = iRKey.class.getDeclaredField("imm");
        // getDeclaredField also finds a non-public field, but setting one needs access turned on
        // first.
        f.setAccessible(true);
        // The null target works because the field is static; without this, iRKey would keep the
        // manager of an earlier test's application.
        f.set(null, imm);
        // Type 0 is the hidden-keyboard state (see the last showKeyBoard call below), so every
        // test starts with no keyboard shown.
        iRKey.mKeyBoardType = iRKey.mKeyBoardReturnType = 0;
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * Returns the recorded calls under that name as one string, e.g. "[onInsertText(abc, 3)]", so
     * a whole sequence can be compared at once.
     */
    private static String got(String name) {
        return ShadowIridiumLib.calls(name).toString();
    }

    /**
     * Takes flat x,y pairs, one pair per pointer. Pointer i gets id i*3, so ids 0 and 3 differ
     * from indices 0 and 1 and the assertion can tell which one the engine receives. For example,
     * (110, 210, 310, 410) makes id 0 at (110,210) and id 3 at (310,410).
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i * 3;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, there is no meta or button state, precision is 1 on both axes, and
        // device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachEngineAsMultitouch() {
        IridiumActivity a = controller.get();
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // The index shifted into the action marks pointer index 1, the pointer with id 3, as the
        // one going down.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 300, 400));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 210, 310, 410));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 210, 320, 420));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120, 220));
        // Each entry reads as action, pointer id, x, y, pointer count, with actions DOWN=0, UP=1
        // and MOVE=2. POINTER_DOWN and POINTER_UP come through as 0 and 1 for id 3 only. MOVE
        // yields one call per pointer, and the count stays 2 until the final UP.
        assertEquals("[multitouch(0, 0, 100.0, 200.0, 1), multitouch(0, 3, 300.0, 400.0, 2), "
                + "multitouch(2, 0, 110.0, 210.0, 2), multitouch(2, 3, 310.0, 410.0, 2), "
                + "multitouch(1, 3, 320.0, 420.0, 2), multitouch(1, 0, 120.0, 220.0, 1)]", got("multitouch"));
    }

    /**
     * Fills a fresh EditorInfo through the text view's input connection, so each call shows the
     * view's current input type and IME options.
     */
    private EditorInfo editor() {
        EditorInfo info = new EditorInfo();
        tv.onCreateInputConnection(info);
        return info;
    }

    @Test
    public void engineShowsAndHidesKeyboardRestartingInputOnTypeChange() {
        // The first argument is the keyboard type and the last is the return-key type, as the next
        // two assertions show: type 3 gives a number keyboard and return type 7 gives
        // IME_ACTION_SEND.
        IridiumLib.showKeyBoard(3, 0, 0, 7);
        assertEquals(3, iRKey.mKeyBoardType);
        assertEquals(7, iRKey.mKeyBoardReturnType);
        EditorInfo info = editor();
        assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType);
        assertEquals(EditorInfo.IME_ACTION_SEND, info.imeOptions & EditorInfo.IME_MASK_ACTION);
        assertEquals("[keyboardWillShow(" + IridiumActivity.getKeyboartdHeight() + ")]", got("keyboardWillShow"));
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // A second show with the same type is not applied again: the return type stays 7 and
        // keyboardWillShow is not recorded a second time.
        IridiumLib.showKeyBoard(3, 0, 0, 9);
        assertEquals(7, iRKey.mKeyBoardReturnType);
        assertEquals(1, ShadowIridiumLib.calls("keyboardWillShow").size());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // A new type is applied: 27 gives a password text field with IME_ACTION_DONE, and
        // keyboardWillShow is recorded a second time.
        IridiumLib.showKeyBoard(27, 0, 0, 9);
        info = editor();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, info.inputType);
        assertEquals(EditorInfo.IME_ACTION_DONE, info.imeOptions & EditorInfo.IME_MASK_ACTION);
        assertEquals(2, ShadowIridiumLib.calls("keyboardWillShow").size());

        // Type 0 hides the keyboard: one keyboardWillHide, no further show, and the soft input is
        // no longer visible.
        IridiumLib.showKeyBoard(0, 0, 0, 0);
        assertEquals(0, iRKey.mKeyBoardType);
        assertEquals(2, ShadowIridiumLib.calls("keyboardWillShow").size());
        assertEquals(1, ShadowIridiumLib.calls("keyboardWillHide").size());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Type 2 maps to a URI text field and type 6 to an email-address text field.
        for (int[] type : new int[][]{{2, InputType.TYPE_TEXT_VARIATION_URI}, {6, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS}}) {
            IridiumLib.showKeyBoard(type[0], 0, 0, 0);
            assertEquals(InputType.TYPE_CLASS_TEXT | type[1], editor().inputType);
        }
    }

    @Test
    public void textReachesEngineAndEngineSetsTextAndCursor() {
        IridiumLib.showKeyBoard(1, 0, 0, 0);
        // The engine receives the whole text and a second number, here "abc" and 3.
        tv.onCreateInputConnection(new EditorInfo()).commitText("abc", 1);
        assertEquals("[onInsertText(abc, 3)]", got("onInsertText"));
        // Four characters give 5 as the second value, so that value is not a character count.
        tv.onCreateInputConnection(new EditorInfo()).commitText("\u00e9", 1);
        assertEquals("[onInsertText(abc, 3), onInsertText(abc\u00e9, 5)]", got("onInsertText"));

        IridiumLib.setKeyboardString("hello");
        // Running the main looper executes any work the engine call posted before the view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", tv.getText().toString());
        IridiumLib.setCursorPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tv.getSelectionEnd());
        // Moving the cursor also sends the current text back to the engine with the new position.
        assertTrue(got("onInsertText").endsWith("onInsertText(hello, 2)]"));
    }

    /**
     * Joins the first and third arguments of each recorded call as "key/action ", e.g. "67/0 " for
     * one key.
     */
    private static String keys(String name) {
        StringBuilder b = new StringBuilder();
        for (ShadowIridiumLib.Call c : ShadowIridiumLib.calls(name)) b.append(c.args[0]).append('/').append(c.args[2]).append(' ');
        return b.toString();
    }

    @Test
    public void keysReachEngine() {
        IridiumLib.showKeyBoard(1, 0, 0, 0);
        // Each code is dispatched as a down and then an up, so both onKeyDown and onKeyUp must
        // record the same seven entries.
        int[] codes = {KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER};
        for (int code : codes) {
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Every key but Enter is reported as an iRKey.KEY ordinal paired with an iRKey.ACTION
        // ordinal. Enter is reported with the Android key code itself.
        String want = iRKey.KEY.IVK_BACKSPACE_KEY.ordinal() + "/" + iRKey.ACTION.VKA_SCANCODE.ordinal() + " "
                + iRKey.KEY.IVK_TAB_KEY.ordinal() + "/" + iRKey.ACTION.VKA_NEXT.ordinal() + " "
                + iRKey.KEY.IVK_UP_KEY.ordinal() + "/" + iRKey.ACTION.VKA_UP.ordinal() + " "
                + iRKey.KEY.IVK_DOWN_KEY.ordinal() + "/" + iRKey.ACTION.VKA_DOWN.ordinal() + " "
                + iRKey.KEY.IVK_LEFT_KEY.ordinal() + "/" + iRKey.ACTION.VKA_LEFT.ordinal() + " "
                + iRKey.KEY.IVK_RIGHT_KEY.ordinal() + "/" + iRKey.ACTION.VKA_RIGHT.ordinal() + " "
                + KeyEvent.KEYCODE_ENTER + "/" + iRKey.ACTION.VKA_ENTER.ordinal() + " ";
        assertEquals(want, keys("onKeyDown"));
        assertEquals(want, keys("onKeyUp"));
        // Once the sequence, which ends with Enter, is done, the soft keyboard is hidden.
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void editorDoneSendsEnterAndHidesKeyboard() {
        IridiumLib.showKeyBoard(1, 0, 0, 0);
        tv.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 66 is KeyEvent.KEYCODE_ENTER, so DONE from the editor reaches the engine as an Enter
        // key-down.
        assertEquals("[onKeyDown(66, 0, 2)]", got("onKeyDown"));
        assertEquals(1, ShadowIridiumLib.calls("keyboardWillHide").size());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void backWhileKeyboardShowsTellsEngineItHides() {
        IridiumLib.showKeyBoard(1, 0, 0, 0);
        View decor = controller.get().getWindow().getDecorView();
        // Back is sent through the decor view's pre-IME dispatch, the route Back takes while a
        // soft keyboard is open.
        decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, ShadowIridiumLib.calls("keyboardWillHide").size());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
