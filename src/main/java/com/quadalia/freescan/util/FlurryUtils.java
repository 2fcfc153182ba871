/*
 * Holds the string keys used as Flurry analytics event names and parameter values, plus two static
 * helpers that turn app-side identifiers into logged events. logLoginEvent maps a sign-in provider
 * id to a "mode" parameter on the LOGIN event, and logTabEvent maps a tab id to one of the TAB_
 * event names. Neither helper keeps any state; each calls FlurryAgent directly.
 */
package com.quadalia.freescan.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtils {

	/**
	 * Every constant here is a public static final String, so Java copies its value into each
	 * class that reads it, and callers must be recompiled after a value changes. Any event logged
	 * with a changed value then shows up under the new name. Within this class, only LOGIN and the
	 * four TAB_ constants from TAB_MYDATA to TAB_SETTINGS are read.
	 */
	public static final String BP_PULSE = "BP/Pulse";
	public static final String RPWV = "rPWV";
	public static final String AFIB = "afib";
	public static final String ARRHYTHMIA = "arrhythmia";
	public static final String HISTORY = "History";
	
	//Event
	public static final String EVENT_ID = "event_id";
	/**
	 * The TAB_ values are the event names that logTabEvent logs. TAB_SYNC and TAB_UNPAIR have no
	 * mapping there, so that method never logs them.
	 */
	public static final String TAB_MYDATA = "tab_mydata";
	public static final String TAB_FRIEND = "tab_friend";
	public static final String TAB_MESSAGES = "tab_messages";
	/**
	 * The logged text is "tab_setting", in the singular, so reports must be searched by that value
	 * and not by the constant name.
	 */
	public static final String TAB_SETTINGS = "tab_setting";
	public static final String TAB_SYNC = "tab_sync";
	public static final String TAB_UNPAIR = "tab_unpair";
	public static final String SET_AVATAR = "set_avatar";
	public static final String SET_USERNAME = "set_userName";
	public static final String SET_USERID = "set_userId";
	public static final String EDIT_NOTE = "edit_note";
	public static final String DETAIL_EDIT = "detail_edit";
	public static final String DETAIL_DELETE = "detail_delete";
	public static final String DETAIL_DELETE_CANCEL = "detail_delete_cancel";
	public static final String DETAIL_DELETE_CONFIRM = "detail_delete_confirm";
	public static final String LIST_EDIT = "list_edit";
	public static final String LIST_DELETE = "list_delete";
	public static final String LIST_DELETE_CANCEL = "list_delete_cancel";
	public static final String LIST_DELETE_CONFIRM = "list_delete_confirm";
	public static final String CREATE_ACCOUNT = "create_account";
	public static final String SIGNUP = "signup";
	public static final String LOGIN_PAGE = "login_page";
	public static final String LOGIN = "login";
	public static final String LOGOUT = "logout";
	public static final String BLUETOOTH_SETTING = "bluetooth_setting";
	public static final String SWITCH_SERVER = "switch_server";
	public static final String EVENT_FILTER = "event_filter";
	public static final String EVENT_FILTER_SELECT = "event_filter_select";
	public static final String EVENT_FILTER_CONFIRM = "event_filter_confirm";
	public static final String FEEDBACK = "feedback";
	public static final String FEEDBACK_NO_EMAIL = "feedback_no_email";
	public static final String CRITICAL_UPDATE = "critical_update";
	public static final String UPDATE_DONT_SHOW = "update_dont_show";
	public static final String EDIT_EVENT = "edit_event";
	public static final String EDIT_CANCEL = "edit_cancel";
	public static final String EDIT_CONFIRM = "edit_confirm";
	public static final String EDIT_DELETE = "edit_delete";
	public static final String ADD_FRIEND_TAPPED = "add_friend_tapped";
	public static final String ADD_FIREND_SEARCH = "add_friend_search";
	public static final String DID_SELECT_DEVICE = "did_select_device";
	public static final String DID_CONFIRM_PASSKEY = "did_confirm_passkey";
	public static final String BP_AVERAGE_CHART = "bp_average_chart";
	public static final String BP_AVERAGE_VALUE = "bp_average_value";
	public static final String RPWV_AVERAGE_CHART = "rpwv_average_chart";
	public static final String RPWV_AVERAGE_VALUE = "rpwv_average_value";
	
	public static final String BT_TUTORIAL = "bt_tutorial";
	public static final String BT_FAQ = "bt_faq";
	public static final String BT_INTRODUCTION = "bt_introduction";
	public static final String BT_START_PAIR = "bt_start_pair";
	public static final String BT_CANCEL_PAIR = "bt_cancel_pair";
	
	public static final String RESTRICTION = "restriction";
	public static final String RPWV_FAQ = "rpwv_faq";
	public static final String ARTERIAL_AGE = "arterial_age";
	public static final String ARTERIAL_AGE_START = "arterial_age_start";
	public static final String ARTERIAL_AGE_EDIT = "arterial_age_edit";
	public static final String ARTERIAL_AGE_FAQ = "arterial_age_faq";
	public static final String AFIB_FAQ = "afib_faq";
	public static final String ARRHYTHMIA_FAQ = "arrhythmia_faq";
	
	public static final String CLICK_DATA_POLICY = "click_data_policy";
	public static final String DATA_POLICY = "data_policy";
	
	public static final String SHARING_LIST = "sharing_list";
	public static final String FOLLOWING_LIST = "following_list";
	public static final String SHARING_CTA = "sharing_cta";
	public static final String FOLLOWING_CTA = "following_cta";
	
	public static final String FRIEND_HISTORY = "friend_history";
	public static final String FRIEND_ANALYTIC = "friend_analytic";

	public static final String FRIEND_SHARE_DELETE = "friend_share_delete";
	public static final String FRIEND_FOLLOWING_DELETE = "friend_following_delete";
	
	public static final String FORGOT_PASSWORD = "forgot_password";
	public static final String LOGIN_FAQ= "login_faq";
	public static final String FAQ= "faq";
	
	
	public static final String USER_PROFILE= "user_profile";
	public static final String EVENT_SETTING_SELECT= "event_setting_select";
	public static final String EVENT_SETTING_UPDATE= "event_setting_update";
	public static final String EVENT_SETTING_CLEAR= "event_setting_clear";
	
	public static final String ABOUT_US= "about_us";
	public static final String BT_EVENT_SETTING = "bt_event_setting";
	
	public static final String REMINDER = "reminder";
	public static final String REMINDER_ADD = "reminder_add";
	public static final String REMINDER_DETAIL = "reminder_detail";
	public static final String REMINDER_DETAIL_EDIT = "reminder_detail_edit";
	public static final String REMINDER_DETAIL_DELETE = "reminder_detail_delete";
	public static final String REMINDER_STATUS = "reminder_status";
	public static final String REMINDER_ESTABLISH = "reminder_establish";
	public static final String REMINDER_DELETE = "reminder_delete";

	/**
	 * This maps a provider id to the "mode" parameter of the login event. "fb" and "weChat" pass
	 * through unchanged, and "quadalia" is reported as "email". Any other id logs nothing, and a
	 * null id throws NullPointerException.
	 */
	public static void logLoginEvent(String sConnectProviderID)
	{
		// sCause stays null for any id that is not recognised, and the check below uses that null
		// to skip logging.
		String sCause = null;
		// The comparisons are exact and case-sensitive, so "FB" or "Quadalia" match no branch and
		// nothing is logged.
		if ( sConnectProviderID.equals("fb") ) 
			sCause = "fb";
		else
		if ( sConnectProviderID.equals("weChat") ) 
			sCause = "weChat";
		else
		if ( sConnectProviderID.equals("quadalia") ) 
			sCause = "email";
			
		if(sCause != null){
			// A new single-entry map is built on each call. For "quadalia" it holds mode=email and
			// is sent with the event name "login".
			Map<String,String> articleParams = new HashMap<String,String>();
			articleParams.put("mode", sCause);
				
			// The two-argument logEvent overload attaches the map to the event as its parameters.
			FlurryAgent.logEvent(LOGIN, articleParams); 
		}		
	}
	
	/**
	 * Logs one TAB_ event for a known tab id: "MEASUREMENT" gives tab_mydata, "MY_GROUP" gives
	 * tab_friend, "MY_PLAN" gives tab_messages and "SETTINGS" gives tab_setting. Matching is exact
	 * and case-sensitive, any other id logs nothing, and a null id throws NullPointerException at
	 * the first equals call. Unlike logLoginEvent, this method attaches no parameters.
	 */
	public static void logTabEvent(String sTab)
	{		
		// The chain stops at the first match, so a call logs at most one event.
		if ( sTab.equals("MEASUREMENT") ) 
			FlurryAgent.logEvent(FlurryUtils.TAB_MYDATA);
		else
		if ( sTab.equals("MY_GROUP") ) 
			FlurryAgent.logEvent(FlurryUtils.TAB_FRIEND);
		else
		if ( sTab.equals("MY_PLAN") ) 
			FlurryAgent.logEvent(FlurryUtils.TAB_MESSAGES);
		else
		if ( sTab.equals("SETTINGS") ) 
			FlurryAgent.logEvent(FlurryUtils.TAB_SETTINGS);
	}
}
