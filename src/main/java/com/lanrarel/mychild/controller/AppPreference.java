package com.lanrarel.mychild.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "myChildPreference" SharedPreferences file. Every setter uses commit, so the
 * write finishes before the setter returns.
 */
public class AppPreference {

    private static final String SIGNEDIN = "signedIn";
    private static final String FBACCESSTOKEN = "fbaccesstoken";
    private static final String SCREENHEIGHT = "SCREENHEIGHT";
    private static final String GCM_TOKEN = "gcmtoken";
    private static final String UNANSWEREDCOUNT = "unansweredCount";
    private static final String BASE_URL = "baseUrl";
    private static final String ONBOARD = "onboard";
    private static final String FORCE_UPDATE = "forceUpdate";

    private SharedPreferences mChildAppPreference;
    private SharedPreferences.Editor mChildAppPreferenceEditor;


    public AppPreference(Context context) {

        mChildAppPreference = context.getSharedPreferences("myChildPreference",
                Context.MODE_PRIVATE);

    }

    public void setSignedin(boolean stats) {
        // A fresh editor per call; the field only holds the latest one and carries no state
        // between calls.
        mChildAppPreferenceEditor = mChildAppPreference.edit();
        mChildAppPreferenceEditor.putBoolean(SIGNEDIN, stats);
        mChildAppPreferenceEditor.commit();
    }

    public boolean getSignedin() {

        return mChildAppPreference.getBoolean(SIGNEDIN, false);
    }

    public void setFbAccessToken(String accessToken) {
        mChildAppPreferenceEditor = mChildAppPreference.edit();
        mChildAppPreferenceEditor.putString(FBACCESSTOKEN, accessToken);
        mChildAppPreferenceEditor.commit();
    }

    /**
     * Returns an empty string when no token has been stored.
     */
    private String getFbaccesstoken() {
        return mChildAppPreference.getString(FBACCESSTOKEN, "");
    }

    public int getScreenHeight() {
        // Returns 0 until setScreenHeight has stored a value.
        return mChildAppPreference.getInt(SCREENHEIGHT, 0);
    }

    public void setScreenHeight(final int screenHeight) {
        mChildAppPreferenceEditor = mChildAppPreference.edit();
        mChildAppPreferenceEditor.putInt(SCREENHEIGHT, screenHeight);
        mChildAppPreferenceEditor.commit();
    }


    public String getGcmToken() {

        // Returns "no" when no token has been stored, so callers compare against that text rather
        // than an empty string.
        return mChildAppPreference.getString(GCM_TOKEN, "no");
    }

    public void setGcmToken(String token) {
        mChildAppPreferenceEditor = mChildAppPreference.edit();
        mChildAppPreferenceEditor.putString(GCM_TOKEN, token);
        mChildAppPreferenceEditor.commit();
    }

    /**
     * Reads the stored count of unanswered questions.
     * @param key The preference key the count is stored under.
     * @return  The stored count, -1 if none is stored, 0 on error.
     */
    public int getUnAnsweredQuestionCount(String key) {
        // Stays 0 only if getInt throws, for example when the key holds a value of a different
        // type; a missing key gives -1.
        int count = 0;
        try{
            count = mChildAppPreference.getInt(key, -1);
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;

    }

    /**
     * Stores the count of unanswered questions.
     * @param unAnsweredQuestionCount  The count to store.
     * @param key The preference key to store it under.
     */
    public void setUnAnsweredQuestionCount(int unAnsweredQuestionCount, String key) {
        mChildAppPreferenceEditor = mChildAppPreference.edit();
        mChildAppPreferenceEditor.putInt(key, unAnsweredQuestionCount);
        mChildAppPreferenceEditor.commit();
    }

    /**
     * Reads the stored server base url.
     * @return The server base url, empty if none is stored.
     * @param key The preference key the url is stored under.
     */
    public String getBaseUrl(String key) {
        String url = "";
        try{
            // If getString throws, for example because the key holds a non-string value, the empty
            // default is returned.
            url = mChildAppPreference.getString(key,"");
        }catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Stores the server base url.
     *
     * @param baseUrl String indicating the server URL.
     * @param key The preference key to store it under.
     */
    public void setBaseUrl(String baseUrl, String key) {

        mChildAppPreferenceEditor = mChildAppPreference.edit();
        mChildAppPreferenceEditor.putString(key, baseUrl);
        mChildAppPreferenceEditor.commit();
    }
    public void setOnboardComplete(boolean stats){

        mChildAppPreferenceEditor = mChildAppPreference.edit();
        mChildAppPreferenceEditor.putBoolean(ONBOARD, stats);
        mChildAppPreferenceEditor.commit();
    }

    /**
     * @return Whether USer has attended the onboarding or not.
     */

    public boolean getOnboardComplete(){
        return mChildAppPreference.getBoolean(ONBOARD, false);
    }

    /**
     * @return Whether the GCM token has been sent to the server or not.
     */

    public boolean getGCMTokenBooleanStatus(){

        // Stored under the literal key "sentTokenToServer" rather than a constant; the setter must
        // use the same text.
        return mChildAppPreference.getBoolean("sentTokenToServer",false);

    }

    /**
     * Will indicate us if we had send the token to server or not.
     * @param status Boolean indicating true or false.
     */
    public void setGCMTokenBooleanStatus(boolean status){
        mChildAppPreferenceEditor = mChildAppPreference.edit();
        mChildAppPreferenceEditor.putBoolean("sentTokenToServer",status);
        mChildAppPreferenceEditor.commit();
    }
    public void setForceupdate(boolean status){
        mChildAppPreferenceEditor = mChildAppPreference.edit();
        mChildAppPreferenceEditor.putBoolean(FORCE_UPDATE, status);
        mChildAppPreferenceEditor.commit();
    }
    /**
     * @return Whether a forced update is required or not.
     */
    public boolean getForceupdate() {
        return mChildAppPreference.getBoolean(FORCE_UPDATE, false);
    }

}
