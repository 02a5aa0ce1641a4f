package workdata;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.welnetra.mobile.i3_proas.IridiumActivity;

/**
 * Static holder of soft-keyboard settings and controls, all working through one InputMethodManager
 * shared by the whole process.
 */
public class iRKey {

	private static final String TAG = "IrKey";
	/**
	 * Ordinals follow declaration order, so inserting or moving an entry shifts the ordinal of
	 * every entry after it.
	 */
	public enum KEY {
	    IVK_NONE, // No-Key is connected to the code     
	    IVK_ESCAPE_KEY, // Escape-Key    
	    IVK_1_KEY, // '1'-Key; useful for World Wide only    
	    IVK_2_KEY, // '2'-Key; useful for World Wide only   
	    IVK_3_KEY, // '3'-Key; useful for World Wide only    
	    IVK_4_KEY, // '4'-Key; useful for World Wide only    
	    IVK_5_KEY, // '5'-Key; useful for World Wide only    
	    IVK_6_KEY, // '6'-Key; useful for World Wide only    
	    IVK_7_KEY, // '7'-Key; useful for World Wide only    
	    IVK_8_KEY, // '8'-Key; useful for World Wide only    
	    IVK_9_KEY, // '9'-Key; useful for World Wide only   
	    IVK_0_KEY, // '0'-Key; useful for World Wide only   
	    IVK_MINUS_KEY, // '-'-Key; hyphen; useful for World Wide only    
	    IVK_EQUAL_KEY, // '='-Key; useful for World Wide only   
	    IVK_BACKSPACE_KEY, // Backspace-Key
	    IVK_TAB_KEY, // Tab-Key  
	    IVK_Q_KEY, // 'Q'-Key; useful for World Wide only  
	    IVK_W_KEY, // 'W'-Key; useful for World Wide only   
	    IVK_E_KEY, // 'E'-Key; useful for World Wide only  
	    IVK_R_KEY, // 'R'-Key; useful for World Wide only  
	    IVK_T_KEY, // 'T'-Key; useful for World Wide only   
	    IVK_Y_KEY, // 'Y'-Key; useful for World Wide only  
	    IVK_U_KEY, // 'U'-Key; useful for World Wide only   
	    IVK_I_KEY, // 'I'-Key; useful for World Wide only  
	    IVK_O_KEY, // 'O'-Key; useful for World Wide only  
	    IVK_P_KEY, // 'P'-Key; useful for World Wide only  
	    IVK_BRACKET_LEFT_KEY, // Left-Bracket-Key; useful for World Wide only  
	    IVK_BRACKET_RIGHT_KEY, // Right-Bracket-Key; useful for World Wide only     
	    IVK_RETURN_KEY, // Enter-Key; return-key   
	    IVK_CONTROL_LEFT_KEY, // Left-Control-Key 
	    IVK_A_KEY, // 'A'-Key    
	    IVK_S_KEY, // 'S'-Key  
	    IVK_D_KEY, // 'D'-Key;  
	    IVK_F_KEY, // 'F'-Key  
	    IVK_G_KEY, // 'G'-Key  
	    IVK_H_KEY, // 'H'-Key  
	    IVK_J_KEY, // 'J'-Key  
	    IVK_K_KEY, // 'K'-Key  
	    IVK_L_KEY, // 'L'-Key;  
	    IVK_SEMICOLON_KEY, // ';'-Key; useful for World Wide only  
	    IVK_APOSTROPHE_KEY, // '\''-Key; apostrophe;     
	    IVK_GRAVE_KEY, // Grave-Key;  
	    IVK_SHIFT_LEFT_KEY, // Left-Shift-Key  
	    IVK_BACKSLASH_KEY, // '\\'-Key; useful for World Wide only   
	    IVK_Z_KEY, // 'Z'-Key; useful for World Wide only  
	    IVK_X_KEY, // 'X'-Key; useful for World Wide only  
	    IVK_C_KEY, // 'C'-Key; useful for World Wide only  
	    IVK_V_KEY, // 'V-Key; useful for World Wide only  
	    IVK_B_KEY, // 'B-Key; useful for World Wide only   
	    IVK_N_KEY, // 'N-Key; useful for World Wide only  
	    IVK_M_KEY, // 'M-Key; useful for World Wide only   
	    IVK_COMMA_KEY, // ','-Key; Comma; useful for World Wide only   
	    IVK_PERIOD_KEY, // '.'-Key; useful for World Wide only   
	    IVK_SLASH_KEY, // '/'-Key; useful for World Wide only   
	    IVK_SHIFT_RIGHT_KEY, // Right-Shift-Key  
	    IVK_KEYPAD_MULTIPLY_KEY, // '*'-Key; multiply; useful for Keypad only     
	    IVK_ALT_LEFT_KEY, // Left-Alt-Key;  
	    IVK_SPACE_KEY, // Space-Key   
	    IVK_CAPS_LOCK_KEY, // 'Caps-Lock'-Key key   
	    IVK_F1_KEY, // Function-1-Key  
	    IVK_F2_KEY, // Function-2-Key  
	    IVK_F3_KEY, // Function-3-Key   
	    IVK_F4_KEY, // Function-4-Key  
	    IVK_F5_KEY, // Function-5-Key   
	    IVK_F6_KEY, // Function-6-Key   
	    IVK_F7_KEY, // Function-7-Key   
	    IVK_F8_KEY, // Function-8-Key  
	    IVK_F9_KEY, // Function-9-Key  
	    IVK_F10_KEY, // Function-10-Key  
	    IVK_KEYPAD_NUM_LOCK_KEY, // 'Num-Lock'-Key; useful for KeyPad only  
	    IVK_SCOLL_LOCK_KEY, // 'Scroll-Lock'-Key; useful for World Wide only    
	    IVK_KEYPAD_7_KEY, // '7'-Key; useful for KeyPad only  
	    IVK_KEYPAD_8_KEY, // '8'-Key; useful for KeyPad only  
	    IVK_KEYPAD_9_KEY, // '9'-Key; useful for KeyPad only  
	    IVK_KEYPAD_SUBTRACT_KEY, // '-'-Key; subtract; useful for KeyPad only   
	    IVK_KEYPAD_4_KEY, // '4'-Key; useful for KeyPad only  
	    IVK_KEYPAD_5_KEY, // '5'-Key; useful for KeyPad only  
	    IVK_KEYPAD_6_KEY, // '6'-Key; useful for KeyPad only    
	    IVK_KEYPAD_ADD_KEY, // '+'-Key; useful for KeyPad only    
	    IVK_KEYPAD_1_KEY, // '1'-Key; useful for KeyPad only   
	    IVK_KEYPAD_2_KEY, // '2'-Key; useful for KeyPad only    
	    IVK_KEYPAD_3_KEY, // '3'-Key; useful for KeyPad only   
	    IVK_KEYPAD_0_KEY, // '0'-Key; useful for KeyPad only    
	    IVK_KEYPAD_PERIOD_KEY, // '.'-Key; useful for KeyPad only    
	    IVK_F11_KEY, // Function-11-Key    
	    IVK_F12_KEY, // Function-12-Key   
	    IVK_KEYPAD_ENTER_KEY, // 'Enter'-Key; useful for KeyPad only    
	    IVK_CONTROL_RIGHT_KEY, // Right-Control-Key;    
	    IVK_KEYPAD_DIVIDE_KEY, // '/'-Key; devide; useful for KeyPad only  
	    IVK_PRINT_SCREEN_KEY, // 'Print-Screen'-Key; useful for World Wide only     
	    IVK_ALT_RIGHT_KEY, // Right-Alt-Key   
	    IVK_HOME_KEY, // 'Home'-Key  
	    IVK_UP_KEY, // Up-Cursor-Key  
	    IVK_PAGE_UP_KEY, // 'Pg-Up'-Key  
	    IVK_LEFT_KEY, // Left-Cursor-Key   
	    IVK_RIGHT_KEY, // Right-Cursor-Key   
	    IVK_END_KEY, // 'End'-Key   
	    IVK_DOWN_KEY, // Down-Cursor-Key   
	    IVK_PAGE_DOWN_KEY, // 'Pg-Dn'-Key;   
	    IVK_INSERT_KEY, // 'Ins'-Key;  
	    IVK_DELETE_KEY, // 'Del'-Key; called 'Forward-Delete-Key'; ISO: useful for World Wide    
	    IVK_PAUSE_KEY, // 'Pause'-Key; 'Clear'-Key; useful for NumLock Keypad only;    
	    IVK_WINDOWS_LEFT_KEY, // Left-MS-Windows-Key;    
	    IVK_WINDOWS_RIGHT_KEY // Right-MS-Windows-Key; 
	}	
	public enum ACTION {
	    /** No action. */
	    VKA_NONE,    
	    /** Insert text. */
	    VKA_INSERT_TEXT,    
	    /** Enter key. */
	    VKA_ENTER,   
	    /** Up Cursor key. */
	    VKA_UP,   
	    /** Down Cursor key. */
	    VKA_DOWN,  
	    /** Left Cursor key. */
	    VKA_LEFT,   
	    /** Right Cursor key. */
	    VKA_RIGHT,  
	    /** Delete key. */
	    VKA_DELETE,  
	    /** Clear key. */
	    VKA_CLEAR,  
	    /** Abort key. */
	    VKA_ABORT,  
	    /** Exit key. */
	    VKA_EXIT,
	    /** Next key. */
	    VKA_NEXT,   
	    /** Previous key. */
	    VKA_PREVIOUS,   
	    /** Home key. */
	    VKA_HOME,   
	    /** End key. */
	    VKA_END,  
	    /** Insert key. */
	    VKA_INSERT,  
	    /** Action Bank 1 Locking Select key. */
	    VKA_BANK_1_LOCKING_SELECT,  
	    /** Action Bank 2 Locking Select key. */
	    VKA_BANK_2_LOCKING_SELECT,  
	    /** Action Bank 3 Locking Select key. */
	    VKA_BANK_3_LOCKING_SELECT,  
	    /** Action Bank 4 Locking Select key. */
	    VKA_BANK_4_LOCKING_SELECT,  
	    /** Action Bank 5 Locking Select key. */
	    VKA_BANK_5_LOCKING_SELECT,
	    
	    /** Action Bank 1 Momentary Select key. */
	    VKA_BANK_1_MOMENTARY_SELECT,  
	    /** Action Bank 2 Momentary Select key. */
	    VKA_BANK_2_MOMENTARY_SELECT,  
	    /** Action Bank 3 Momentary Select key. */
	    VKA_BANK_3_MOMENTARY_SELECT,  
	    /** Action Bank 4 Momentary Select key. */
	    VKA_BANK_4_MOMENTARY_SELECT,  
	    /** Action Bank 5 Momentary Select key. */
	    VKA_BANK_5_MOMENTARY_SELECT,    
	    /** Page-up key. */
	    VKA_PAGE_UP,    
	    /** Page-down key. */
	    VKA_PAGE_DOWN,   
	    /** Function key. */
	    VKA_FUNCTION,  
	    /** Control key. */
	    VKA_CTRL,   
	    /** Alt key. */
	    VKA_ALT,

	    VKA_SCANCODE
	}  
	 public static final int SHOW_KEYBRD = 1;

	// iOS keyboard style values
	
	public static final int IOS_KEYBOARD_ASCII = 8;
	public static final int IOS_KEYBOARD_NUMERIC = 11;    
	public static final int IOS_KEYBOARD_SECURE = 12;
	public static final int IOS_KEYBOARD_TWITTER = 9;
	public static final int IOS_KEYBOARD_WEBSEARCH = 10;
	
	/**
	 * Zero, so restartInput with this type skips the keyboardWillShow notification.
	 */
	public static final int KEYBOARD_NONE = 0;							
	public static final int KEYBOARD_SMART = 0x22;					
	public static final int KEYBOARD_VOICE = 0x23;
	
	public static final int KEYBRD_TEXT = 1;
	public static final int KEYBRD_TEXT_URI = 2;
	public static final int KEYBRD_NUMBER = 3;
	public static final int KEYBRD_PHONE = 4;
	public static final int KEYBRD_TEXT_AUTO_CORRECT = 5;
	public static final int KEYBRD_TEXT_EMAIL_ADDRESS = 6;
	public static final int KEYBRD_NUMBER_DECIMAL = 7;
	
	
	/**
	 * Same value 5 as KEYBRD_TEXT_AUTO_CORRECT, so a comparison by value treats the two alike.
	 */
	public static final int KEYBRD_TEXT_PERSON_NAME = 5;
	/**
	 * Same value 32 as KEYBRD_TEXT_WEB_EMAIL_ADDRESS.
	 */
	public static final int KEYBRD_TEXT_WEB_EDIT_TEXT = 32;
	public static final int KEYBRD_TEXT_WEB_EMAIL_ADDRESS = 32;
	public static final int KEYBRD_TEXT_WEB_PASSWORD = 33;
	public static final int KEYBRD_DATE = 13;
	public static final int KEYBRD_DATETIME = 14;
	public static final int KEYBRD_TIME = 15;
	// Style
	public static final int KEYBRD_NUMBER_SIGNED = 16;
	public static final int KEYBRD_NUMBER_PASSWORD = 17;
	public static final int KEYBRD_TEXT_CAP_CHARACTERS = 18;
	public static final int KEYBRD_TEXT_CAP_SENTENCES = 19;
	public static final int KEYBRD_TEXT_CAP_WORDS = 20;
	
	
	public static final int KEYBRD_TEXT_IME_MULTILINE = 21;
	public static final int KEYBRD_TEXT_MULTILINE = 22;
	public static final int KEYBRD_TEXT_NO_SUGGESTIONS = 23;
	
	public static final int KEYBRD_TEXT_EMAIL_SUBJECT = 24;
	public static final int KEYBRD_TEXT_FILTER = 25;
	public static final int KEYBRD_TEXT_LONG_MESSAGE = 26;
	public static final int KEYBRD_TEXT_PASSWORD = 27;
	public static final int KEYBRD_TEXT_PHONETIC = 28;
	public static final int KEYBRD_TEXT_POSTAL_ADDRESS = 29;
	public static final int KEYBRD_TEXT_SHORT_MESSAGE = 30;
	public static final int KEYBRD_TEXT_VISIBLE_PASSWORD = 31;
	
	/**
	 * Entry order fixes the ordinals: NONE is 0, WORD 1, SENTECES 2, ALL_CHARECTERS 3.
	 */
	public enum AUTOCAPITALIZATION {
		 AUTOCAPITALIZATION_NONE,       
		 AUTOCAPITALIZATION_WORD,      
		 AUTOCAPITALIZATION_SENTECES,      
		 AUTOCAPITALIZATION_ALL_CHARECTERS,
		 /**
		  * Ordinal 4, one past the last real mode, so it equals the number of real modes.
		  */
		 AUTOCAPITALIZATION_COUNT
	}
	 
		public enum APPERANCE {
			;
		}
		
		
	/**
	 * Process-wide state: only restartInput assigns these, and the last call wins.
	 */
	public 	static  int  mKeyBoardType= KEYBOARD_NONE;					
	/**
	 * Starts at 0 by Java default, the same value as RETURNKEY_DEFAULT.
	 */
	public 	static  int  mKeyBoardReturnType;						
	public 	static  int  mKeyBoardCapitalization;					
	public 	static  int  mKeyBoardAppearance= 0;
	
	/**
	 * Stays null if the service lookup returns null; every method checks it before use.
	 */
	private static InputMethodManager imm=null;
	
	static {
		// Runs once, when the class is first loaded, so the application context must be ready
		// before any use of iRKey.
		imm =(InputMethodManager)
				iRidiumApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}
	
	/**
	 * The keybdType argument does not affect what this method does.
	 */
	public static void toggleKeyboardForced(int keybdType){
		
								
		if(imm!=null){
			// showSoftInput returns false when the request is not handled, for example if the text
			// view is not the current input target. The forced toggle below is the fallback.
			boolean shown=imm.showSoftInput(IridiumActivity.getIridiumView().getTextView(), 0);
			if(!shown){
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		else {
			 
			Log.e(TAG, "Miss InputMethodManager");
		}
		
	}
	
	public static final int RETURNKEY_DEFAULT  	= 0;	/// Default text for return key
	public static final int RETURNKEY_GO   		= 1;	/// Set return key title to 'Go'
	public static final int RETURNKEY_GOOGLE   	= 2;	/// Set return key title to 'Google'
	public static final int RETURNKEY_JOIN  	= 3;	/// Set return key title to 'Join'
	public static final int RETURNKEY_NEXT    	= 4;	/// Set return key title to 'Next'
	public static final int RETURNKEY_ROUTE  	= 5;	/// Set return key title to 'Route'
	public static final int RETURNKEY_SEARCH   	= 6;	/// Set return key title to 'Search'
	public static final int RETURNKEY_SEND    	= 7;	/// Set return key title to 'Send'
	public static final int RETURNKEY_YAHOO    	= 8;	/// Set return key title to 'Yahoo'
	public static final int RETURNKEY_DONE    	= 9;	/// Set return key title to 'Done'
	public static final int RETURNKEY_EMERGENCYCALL  = 10;	/// Set return key title to 'EmergencyCall'
	public static final int RETURNKEY_CONTINUE    = 11;	/// Set return key title to 'Continue'
	/**
	 * Twelve types, valued 0 to 11, so this is one past RETURNKEY_CONTINUE.
	 */
	public static final int RETURNKEY_COUNT		  = 12;	/// Number of return key types
	
	/**
	 * The AUTOCAPITALIZATION parameter is an int, and in expressions here its name hides the enum
	 * of the same name.
	 */
	public static void restartInput(int keybType,int returnkeyType,int AUTOCAPITALIZATION,int appereance)
	{
		// The settings are stored first, even when imm is null, so code that reads them while the
		// input is rebuilt sees the new values.
		mKeyBoardType=keybType;
		mKeyBoardReturnType=returnkeyType;
		mKeyBoardCapitalization=AUTOCAPITALIZATION;
		mKeyBoardAppearance=appereance;
		
		if(imm!=null){
			 imm.restartInput(IridiumActivity.getIridiumView().getTextView());
			 // Only a positive type sends the keyboard height onward; KEYBOARD_NONE and negative
			 // values skip it.
			 if(keybType>0){
				 IridiumLib.keyboardWillShow(IridiumActivity.getKeyboartdHeight());
			 }
		}
	}
	/**
	 * Returns false and logs a warning when no InputMethodManager was obtained.
	 */
	public static boolean  ViewIsActive(){
		if(imm!=null){
			return imm.isActive( IridiumActivity.getIridiumView().getTextView() );
		}
		else {
			Log.w(TAG, "InputMethodManager is not declared");
			return false;
		}
		
		
	}
	/**
	 * Does nothing at all when imm is null, and then the navigation bar and keyboardWillHide calls
	 * are skipped as well.
	 */
	public static void setKeyboardHide() {//Hide keyboard
		if(imm!=null){
			// The navigation bar is restored and the hide notified before the keyboard is hidden.
			IridiumLib.SetNavigationBar(IridiumLib.m_bShowNavigationBar);
			IridiumLib.keyboardWillHide();
			imm.hideSoftInputFromWindow(IridiumActivity.getIridiumView().getTextView().getWindowToken(), 0);
		}
	}

}
