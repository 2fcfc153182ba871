/*
 * Wraps one private SharedPreferences file, opened under a fixed name, with typed getters and
 * setters for account, vendor launch, profile, device, questionnaire and screen-state values. Each
 * setter opens a fresh editor and commits synchronously, so the value is written before the call
 * returns, and most getters fall back to a fixed default when the key is absent. A few methods
 * derive results from stored values: display strings for height, weight and gender, a maximum
 * heart rate from age, and device checks from the stored protocol and version strings. Helpers
 * hold no cached values, so any number of instances share state only through the file.
 */
package com.quadalia.freescan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemConf;
import com.quadalia.freescan.SystemData;

public class PreferenceHelper {
	/**
	 * Log tag, read only by the debug line in getHeightWithUnit.
	 */
	private String TAG = SystemData.TAG;
	/**
	 * Needed both to open the preference file and to resolve the unit strings appended in
	 * getHeightWithUnit and getWeightWithUnit.
	 */
	Context mContext;
	SharedPreferences mSettings = null;
    /**
     * Editor created once in the constructor and used only by clearShareDb; every setter calls
     * mSettings.edit() instead, so pending changes on this editor never mix with setter writes.
     */
    SharedPreferences.Editor editor = null;

    public PreferenceHelper(Context context) {
    	mContext = context;
    	// Every instance opens the same file name in private mode, so writes through one helper
    	// are visible to all others in the app.
    	mSettings = mContext.getSharedPreferences("vitascan_pref", Context.MODE_PRIVATE);
    	editor = mSettings.edit();
    }
    
    /**
     * Builds a new helper on each call rather than reusing one; this stays consistent only because
     * every helper reads the same preference file.
     */
    public static PreferenceHelper getInstance() {
    	return new PreferenceHelper(App.getAppContext());
    }
    
    public void setSentGcmTokenToServer(boolean isSent) {
    	// commit() writes synchronously on the calling thread; its boolean result is discarded
    	// here and in every other setter.
    	mSettings.edit().putBoolean("sent_gcm_token_to_server", isSent).commit();
    }
    
    public boolean getSentGcmTokenToServer() {
    	return mSettings.getBoolean("sent_gcm_token_to_server", false);
    }
    
    public String getVendorId() {
    	return mSettings.getString("vendor_id", "");
    }
    
    public void setVendorId(String id) {
    	mSettings.edit().putString("vendor_id", id).commit();
    }
    
    public boolean getCheckLaunchFromVendor() {
    	return mSettings.getBoolean("check_launch_from_vendor", false);
    }
    
    public void setCheckLaunchFromVendor(boolean isCheckLaunchFromVendor) {
    	mSettings.edit().putBoolean("check_launch_from_vendor", isCheckLaunchFromVendor).commit();
    }
    
    /**
     * Reads the same key as getVendorId: true only for a non-empty vendor id, so an unset key
     * (default "") yields false.
     */
    public boolean isLaunchFromVendor() {
    	String id = mSettings.getString("vendor_id", "");
    	if(id != null && id.length() > 0) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    public String getVendorKey() {
    	return mSettings.getString("vendor_key", "");
    }
    
    public void setVendorKey(String key) {
    	mSettings.edit().putString("vendor_key", key).commit();
    }
    
    public String getVendorUserId() {
    	return mSettings.getString("vendor_user_id", "");
    }
    
    public void setVendorUserId(String userId) {
    	mSettings.edit().putString("vendor_user_id", userId).commit();
    }

    public String getVendorUserAuthId() {
    	return mSettings.getString("vendor_user_auth_id", "");
    }
    
    public void setVendorUserAuthId(String authId) {
    	mSettings.edit().putString("vendor_user_auth_id", authId).commit();
    }

    public String getVendorUserProvider() {
    	return mSettings.getString("vendor_user_provider", "");
    }
    
    public void setVendorUserProvider(String provider) {
    	mSettings.edit().putString("vendor_user_provider", provider).commit();
    }
    
    public String getVendorUserName() {
    	return mSettings.getString("vendor_user_name", "");
    }
    
    public void setVendorUserName(String name) {
    	mSettings.edit().putString("vendor_user_name", name).commit();
    }
    
    public String getVendorUserEmail() {
    	return mSettings.getString("vendor_user_email", "");
    }
    
    public void setVendorUserEmail(String eamil) {
    	mSettings.edit().putString("vendor_user_email", eamil).commit();
    }
    
    public String getVendorUserPassword() {
    	return mSettings.getString("vendor_user_password", "");
    }
    
    public void setVendorUserPassword(String password) {
    	mSettings.edit().putString("vendor_user_password", password).commit();
    }

    public String getVendorServerUrl() {
    	return mSettings.getString("vendor_server_url", "");
    }
    
    public void setVendorServerUrl(String url) {
    	mSettings.edit().putString("vendor_server_url", url).commit();
    }
    
    public String getVendorServerNamespace() {
    	return mSettings.getString("vendor_server_namespace", "");
    }
    
    public void setVendorServerNamespace(String namespace) {
    	mSettings.edit().putString("vendor_server_namespace", namespace).commit();
    }
    
    public void setVendorUserAutoCreate(boolean autoCreate) {
    	mSettings.edit().putBoolean("vendor_user_auto_create", autoCreate).commit();
    }
    
    public boolean isVendorUserAutoCreate() {
    	return mSettings.getBoolean("vendor_user_auto_create", false);
    }
    
    public String getAddress() {
    	return mSettings.getString("pref_address", "");
    }
    
    public void setAddress(String addr) {
    	mSettings.edit().putString("pref_address", addr).commit();
    }
    
    public String getLastLoginName() {
	return mSettings.getString("last_login_name", "");
    }
    
    public void setLastLoginName(String name) {
    	mSettings.edit().putString("last_login_name", name).commit();
    }
    
    public String getLastPassword() {
    	return mSettings.getString("last_password", "");
    }
    
    public void setLastPassword(String passwd) {
    	mSettings.edit().putString("last_password", passwd).commit();
    }
    
    /**
     * Defaults to null rather than "", so callers can tell a never-written value apart from a
     * stored empty string.
     */
    public String getUnSyncedEvents() {
        return mSettings.getString("unsynced_events", null);
    }

    public void setUnSyncedEvents(String unSyncedEvents) {
        mSettings.edit().putString("unsynced_events", unSyncedEvents).commit();
    }
    
    /**
     * Checks the same key that getPassKey returns; an absent key gives "" and therefore false.
     */
    public boolean isPassKeyExist() {
    	String passkey = mSettings.getString("pref_passkey", "");
    	if(passkey == null || passkey.length() == 0)
    		return false;
    	else 
    		return true;
    }
    
    public String getPassKey(){
    	return mSettings.getString("pref_passkey", "");
    }
    
    public void setPassKey(String key) {
    	mSettings.edit().putString("pref_passkey", key).commit();
    }
    
    public void setFreescanUserName(String user){
    	mSettings.edit().putString("pref_freescan_user", user).commit();
    }
    public String getFreescanUserName(){
    	return mSettings.getString("pref_freescan_user", "");
    }
    
    public String getTempPassKey(){
    	return mSettings.getString("pref_temp_passkey", "");
    }
    
    public void setTempPassKey(String key){
    	mSettings.edit().putString("pref_temp_passkey", key).commit();
    }
    
    /**
     * Defaults to true, so a fresh install, or a file wiped by clearShareDb, reports a first start
     * until popCherry writes false.
     */
    public boolean isVirginStart() {
    	return mSettings.getBoolean("pref_is_virgin_start", true);
    }
    
    // Marks that the app has been started before
    public void popCherry() {
    	// Once false is written, isVirginStart keeps returning false unless clearShareDb removes
    	// the key.
    	mSettings.edit().putBoolean("pref_is_virgin_start", false).commit();
    }
    
    public String getUserEvents(){
    	return mSettings.getString("pref_user_events", "");
    }
    
    public void setUserEvents(String eventString){
    	mSettings.edit().putString("pref_user_events", eventString).commit();
    }
    
    public String getName(){
		return mSettings.getString("pref_name", "");
    }

    public void setName(String name){
    	mSettings.edit().putString("pref_name", name).commit();
    }
    
    public String getLastUpdate(){
		return mSettings.getString("pref_last_update", "");
    }
    
    public void setLastUpdate(String last_update){
    	mSettings.edit().putString("pref_last_update", last_update).commit();
    }
    
    public String getBirthday(){
    	
		return mSettings.getString("pref_birthday", "");
    	
    }
    
    public void setBirthday(String date){
    	mSettings.edit().putString("pref_birthday", date).commit();
    }
    
    public String getUserId(){
    	return mSettings.getString("pref_user_id", "");
    }
    
    public void setHeadIcon(String userId){
    	mSettings.edit().putString("pref_head_icon", userId).commit();
    }
    
    public String getHeadIcon(){
    	return mSettings. getString("pref_head_icon", "");
    }
    
    public void setUserId(String userId){
    	mSettings.edit().putString("pref_user_id", userId).commit();;
    }
    
    public String getEmail(){
    	return mSettings.getString("pref_email", "");
    }
    
    public void setEmail(String email){
    	mSettings.edit().putString("pref_email", email).commit();
    }
    
    public int getAge(){
    		// An unset age reads as 20, which feeds straight into getMaxHr.
    		return (int) mSettings.getInt("pref_age", 20);
    }
    
  /**
   * Base from which getMaxHr subtracts the stored age.
   */
  public static final int MAX_HR = 220;
    
    /**
     * Subtracts the age with no bounds check, e.g. age 45 gives 175 and an unset age gives 220 -
     * 20 = 200; an age above 220 would give a negative result.
     */
    public int getMaxHr() {
        return MAX_HR - getAge(); 
    }
    
    public void setAge(int age){
    	mSettings.edit().putInt("pref_age", age).commit();
    }
    
    public float getHeight(){
    		// Defaults to 0, which getHeightWithUnit treats as no height recorded.
    		return  mSettings.getFloat("pref_height", 0);
    }
    
    public void setHeight(float height){
    	mSettings.edit().putFloat("pref_height", height).commit();
    }
    
    public float getWeight(){
    		// Defaults to 0, which getWeightWithUnit treats as no weight recorded.
    		return mSettings.getFloat("pref_weight", 0);
    }
    
    public void setWeight(float weight){
    	mSettings.edit().putFloat("pref_weight", weight).commit();
    }
    
    public int getDataPolicyVersion() {
    	// -1 when no data-policy version has been stored.
    	return mSettings.getInt("pref_data_policy_version", -1);
    }
    
    public void setDataPolicyVersion(int version) {
    	mSettings.edit().putInt("pref_data_policy_version", version).commit();
    }
    
    public boolean isDataPolicyExpired() {
    	return mSettings.getBoolean("pref_data_policy_expired", false); 
    }

    public void setDataPolicyExpired(boolean isExpired) {
    	mSettings.edit().putBoolean("pref_data_policy_expired", isExpired).commit();
    }

    public void setDefaultSharing(int sharing ) {
    	mSettings.edit().putInt("pref_default_sharing", sharing).commit();
    }
    
    public int getDefaultSharing() {
    	return mSettings.getInt("pref_default_sharing", 0);
    }
    
    public boolean isMetric(){
    	// Defaults to true, so unit display is metric until setIsMetric(false) is stored.
    	return mSettings.getBoolean("pref_unit", true);
    }
    public void setIsMetric(boolean b){
    	mSettings.edit().putBoolean("pref_unit", b).commit();
    }
    public boolean isMale(){
    	// Defaults to true, so an unset sex reads as male; getGender hides this until a
    	// last-update string exists.
    	boolean bln = mSettings.getBoolean("pref_sex", true);
        return bln;
    }
    
    public void setCloudRecordCount(int count){
    	mSettings.edit().putInt("pref_cloudcount", count).commit();
    }
    public int getCloudRecordCount(){
    	return mSettings.getInt("pref_cloudcount", 0);
    }
    
    public void setIsMale(boolean b){
    	mSettings.edit().putBoolean("pref_sex", b).commit();
    }
    
    public void setCustomName(String origin, String custom) {
    	// The caller's origin string is used directly as the key, so it shares one namespace with
    	// every fixed key in this file.
    	mSettings.edit().putString(origin, custom).commit();
    }
    
    public String getCustomName(String origin) {
    	// The origin doubles as the default, so a name never customised comes back unchanged.
    	return mSettings.getString(origin, origin);
    }
    
    public void setCustomEventName(int eventId, String customName) {
    	// The key is built by appending the id, e.g. eventId 5 stores under "pref_custom_event_5";
    	// getCustomEventName builds the same key.
    	mSettings.edit().putString("pref_custom_event_"+eventId, customName).commit();
    }
    
    public String getCustomEventName(int eventId, String defaultValue) {
    	return mSettings.getString("pref_custom_event_"+eventId, defaultValue);
    }
    
    public String getGender(){
    	String lastUpdate = getLastUpdate();
    	// Returns "" until some last-update string has been stored, so the male default of isMale
    	// is not shown for a profile never filled in.
    	if(lastUpdate == null || lastUpdate.length() == 0){
    		return "";
    	}
    		return (isMale() ? "Male" : "Female");
    }
    
    public String getHeightWithUnit(){
    	// The stored float is truncated to whole centimetres before any check or conversion.
    	int height = (int) getHeight();
    	// Zero or negative, including the default 0, yields an empty string instead of a unit
    	// label.
    	if(height <= 0)
    		return "";
    	if(isMetric())
    		return height + mContext.getString(R.string.unit_cm);
    	else{
    		// centimetres to inches
    		double fh = height * 39.37 / 100;
    		ADLog.d(TAG, "fh==" + fh);
    		// Rounds to whole inches before splitting, e.g. 175 cm gives 175 * 39.37 / 100 =
    		// 68.8975, rounded to 69.
    		fh = Math.round(fh);
    		// Integer division and remainder split total inches, e.g. 69 becomes 5 feet and 9
    		// inches.
    		int feet = (int)fh / 12;
    		int inch = (int)fh % 12;
    		return feet + mContext.getString(R.string.unit_ft) 
    			+ inch + mContext.getString(R.string.unit_in);
    	}
    }

    public String getWeightWithUnit(){
    	// The stored float is truncated to an int; zero or negative, including the default 0,
    	// yields an empty string.
    	int weight = (int) getWeight();
    	if(weight <= 0 )
    		return "";
    	// Both branches treat the stored value as hundredths of a kilogram and round half up by
    	// adding 0.5 before the int cast, e.g. 7000 gives 70.5 cast to 70 kg, or 7000 / 45.4 =
    	// 154.19 plus 0.5 cast to 154 lbs.
    	if(isMetric())
    		return (int)(weight * 0.01 + 0.5) + mContext.getString(R.string.unit_kg);
    	else 
    		return (int)((weight/45.4) + 0.5) + mContext.getString(R.string.unit_lbs);
    }
    
    /**
     * Clearing then committing the shared editor removes every key in the file, not only profile
     * data, so all getters revert to their defaults afterwards (for example isVirginStart becomes
     * true and getPassKey returns "").
     */
    public void clearShareDb(){
    	editor.clear();
    	editor.commit();
    }
    
    public boolean isPasskeyDeny(){
    	return mSettings.getBoolean("passkey_deny", false);
    }
    
    public void setIsPasskeyDeny(boolean isKeyDeny){
    	mSettings.edit().putBoolean("passkey_deny", isKeyDeny).commit();
    }

    public int getTargetSys(){
        // -1 is returned when no systolic target has been stored.
        return mSettings.getInt("pref_target_sys", -1);
    }

    public void setTargetSys(int systolic){
        mSettings.edit().putInt("pref_target_sys", systolic).commit();
    }

    public int getTargetDia(){
        // -1 is returned when no diastolic target has been stored.
        return mSettings.getInt("pref_target_dia", -1);
    }

    public void setTargetDia(int diastolic){
        mSettings.edit().putInt("pref_target_dia", diastolic).commit();
    }

    public boolean getAutoSync() {
        // Defaults to true, so automatic cloud sync is on until explicitly disabled.
        return mSettings.getBoolean("pref_auto_cloud_sync", true);
    }

    public void setAutoSync(boolean isAutoSync) {
        mSettings.edit().putBoolean("pref_auto_cloud_sync", isAutoSync).commit();
    }

    public String getLatestAppVersion() {
        return mSettings.getString("pref_latest_app_version", "");
    }

    public void setLatestAppVersion(String version) {
        mSettings.edit().putString("pref_latest_app_version", version).commit();
    }

    public boolean getIsThirdPartyLogin() {
        return mSettings.getBoolean("pref_is_third_party_log_in", false);
    }

    public void setIsThirdPartyLogin(boolean IsThirdPartyLogin) {
        mSettings.edit().putBoolean("pref_is_third_party_log_in", IsThirdPartyLogin).commit();
    }

    public void setIsInternationalVersion(boolean isInterNationalVersion) {
        mSettings.edit().putBoolean("pref_is_international_ver", isInterNationalVersion).commit();
    }

    public boolean isInternationalVersion() {
        // Defaults to true when the flag has never been written.
        return mSettings.getBoolean("pref_is_international_ver", true);
    }

    public void setIsLaunchInAlterVer(boolean isLaunchInAlterVer) {
        mSettings.edit().putBoolean("pref_is_alter_ver", isLaunchInAlterVer).commit();
    }

    public boolean isLaunchInAlterVer() {
        return mSettings.getBoolean("pref_is_alter_ver", false);
    }

    public void setChartDurationFilter(int filter) {
        mSettings.edit().putInt("pref_chart_duration_filter", filter).commit();
    }

    public int getChartDurationFilter() {
        // Defaults to 1 when no chart duration filter has been stored.
        return mSettings.getInt("pref_chart_duration_filter", 1);
    }

    public void setQuestionnaireVersion(int version) {
        mSettings.edit().putInt("questionnaire_version", version).commit();
    }

    public int getQuestionnaireVersion() {
        return mSettings.getInt("questionnaire_version", -1);
    }

    public void setQuestionnaireLatestVersion(int version) {
        mSettings.edit().putInt("questionnaire_latest_version", version).commit();
    }

    public int getQuestionnaireLatestVersion() {
        // Returns the constant 2 and never reads the key that setQuestionnaireLatestVersion
        // writes.
        return 2;
    }

    public void setBpAvgFilter(int filter) {
        mSettings.edit().putInt("pref_bp_avg_filter", filter).commit();
    }

    public int getBpAvgFilter() {
        // Defaults to 1 when no averaging filter has been stored.
        return mSettings.getInt("pref_bp_avg_filter", 1);
    }

    public void setFirstTimeLogin(boolean isFirstTimeLogin) {
        mSettings.edit().putBoolean("pref_first_time_login", isFirstTimeLogin).commit();
    }

    public boolean isFirstTimeLogin() {
        return mSettings.getBoolean("pref_first_time_login", false);
    }

    public void setPwvIntroRead(boolean isPwvIntroRead) {
        mSettings.edit().putBoolean("pref_pwv_intro_read", isPwvIntroRead).commit();
    }

    public boolean isPwvIntroRead() {
        return mSettings.getBoolean("pref_pwv_intro_read", false);
    }

    public void setAfibIntroRead(boolean isAfibIntroRead) {
        mSettings.edit().putBoolean("pref_afib_intro_read", isAfibIntroRead).commit();
    }

    public boolean isAfibIntroRead() {
        return mSettings.getBoolean("pref_afib_intro_read", false);
    }

    public void setArrhythmiaIntroRead(boolean isArrhythmiaIntroRead) {
        mSettings.edit().putBoolean("pref_arrhythmia_intro_read", isArrhythmiaIntroRead).commit();
    }

    public boolean isArrhythmiaIntroRead() {
        return mSettings.getBoolean("pref_arrhythmia_intro_read", false);
    }

    public void setAppVersion(int version) {
        mSettings.edit().putInt("pref_app_version", version).commit();
    }

    public int getAppVersion() {
        return mSettings.getInt("pref_app_version", 0);
    }

    public void setFreescanProtocol(String protocol) {
        mSettings.edit().putString("pref_freescan_protocol", protocol).commit();
    }

    public String getFreescanProtocol() {
        // Defaults to null, which isDeviceSupportAutoLinkBack treats as unsupported.
        return mSettings.getString("pref_freescan_protocol", null);
    }

    public void setFreescanVersion(String version) {
        mSettings.edit().putString("pref_freescan_version", version).commit();
    }

    public String getFreescanVersion() {
        return mSettings.getString("pref_freescan_version", null);
    }

    public boolean isDeviceSupportAutoLinkBack() {
        // Needs both the build flag and an exact protocol match, e.g. "1.1" passes while "1.10" or
        // an unset (null) protocol fails; equals is called on the literal, so null cannot throw
        // here.
        return  SystemConf.SUPPORT_AUTO_LINKBACK && "1.1".equals(getFreescanProtocol());
    }

    public long getLatestUpdate() {
        // Stored as a long with 0 meaning never set.
        return mSettings.getLong("pref_latest_update", 0);
    }

    public void setLatestUpdate(long date) {
        mSettings.edit().putLong("pref_latest_update", date).commit();
    }

    public boolean isVIVOVersion() {
        // Reads the same key as getFreescanVersion, with null when no version has been stored.
        String version = mSettings.getString("pref_freescan_version", null);
        // The null check comes first so an unset version returns false; uppercasing lets "g12"
        // match as well as "G12".
        if ((version != null) && version.toUpperCase().startsWith("G")) {
            return true;
        }
        else {
            return false;
        }
    }

    public float getCholesterol() {
        return mSettings.getFloat("pref_questionnaire_cholesterol", 0);
    }
    public void setCholesterol(Float cholesterol) {
        // A null argument is replaced by 0 before putFloat, whose primitive parameter would
        // otherwise unbox null and throw; 0 also matches the getter's default, so a cleared value
        // looks unset.
        if(cholesterol == null){
            cholesterol = 0.0f;
        }
        mSettings.edit().putFloat("pref_questionnaire_cholesterol", cholesterol).commit();
    }
    public float getHdl() {
        return mSettings.getFloat("pref_questionnaire_hdl", 0);
    }
    public void setHdl(Float hdl) {
        // Same null-to-0 substitution as setCholesterol, keeping unboxing from throwing and
        // matching getHdl's default.
        if(hdl == null){
            hdl = 0.0f;
        }
        mSettings.edit().putFloat("pref_questionnaire_hdl", hdl).commit();
    }
    public String getEthnicity() {
        // Defaults to null rather than "" when no ethnicity has been stored.
        return mSettings.getString("pref_questionnaire_ethnicity", null);
    }
    public void setEthnicity(String ethnicity) {
        mSettings.edit().putString("pref_questionnaire_ethnicity", ethnicity).commit();
    }
    public boolean getHypertension() {
        return mSettings.getBoolean("pref_questionnaire_hypertension", false);
    }
    public void setHypertension(boolean hypertension) {
        mSettings.edit().putBoolean("pref_questionnaire_hypertension", hypertension).commit();
    }
    public boolean getSmoke() {
        return mSettings.getBoolean("pref_questionnaire_smoke", false);
    }
    public void setSmoke(boolean smoke) {
        mSettings.edit().putBoolean("pref_questionnaire_smoke", smoke).commit();
    }
    public boolean getDiabete() {
        return mSettings.getBoolean("pref_questionnaire_diabete", false);
    }
    public void setDiabete(boolean diabete) {
        mSettings.edit().putBoolean("pref_questionnaire_diabete", diabete).commit();
    }

    public String getCholesterolUnit(){
        // Defaults to null when no cholesterol unit has been stored.
        return mSettings.getString("pref_questionnaire_cholesterol_unit", null);
    }

    public void setCholesterolUnit(String cholesterolUnit){
        // Logs the unit at verbose level under its own tag before committing.
        Log.v("GGG", "set C Unit"+cholesterolUnit);
        mSettings.edit().putString("pref_questionnaire_cholesterol_unit", cholesterolUnit).commit();
    }

    public String getHdlUnit(){
        // Defaults to null when no HDL unit has been stored.
        return mSettings.getString("pref_questionnaire_hdl_unit", null);
    }

    public void setHdlUnit(String cholesterolUnit){
        Log.v("GGG", "set H Unit"+cholesterolUnit);
        mSettings.edit().putString("pref_questionnaire_hdl_unit", cholesterolUnit).commit();
    }

    public void setQuestionnaireInitial(boolean initial){
        mSettings.edit().putBoolean("questionnaire_initial" , initial).commit();
    }

    public boolean getQuestionnaireInitial(){
        // Defaults to false until setQuestionnaireInitial stores a value.
        return mSettings.getBoolean("questionnaire_initial" , false);
    }
}
