/*
 * Persists app settings through the PropertyPreference store behind a process-wide singleton: the
 * employee and last check record as Gson JSON, two theme colors each with a one-step backup, and
 * several boolean flags. init must run before getInstance, and it also starts AppCore, whose gson
 * every JSON getter and setter uses. Getters fall back to fixed defaults when a key is absent.
 * consumeApplicationForcedClosed reads a flag and clears it in one call.
 */
package com.zennera.wheresmystaff.storage;

import android.content.Context;

import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.lib_zennera.core.AppCore;
import com.zennera.wheresmystaff.lib_zennera.androidz.preferences.PropertyPreference;

public class Preferences {

    /**
     * Set once by init and never replaced afterwards; getInstance throws until then.
     */
    private static Preferences instance;

    /**
     * Backup keys hold the color that was current before the last setColor1 or setColor2, with the
     * same defaults as the live colors.
     */
    private void setBackupColor1(String color1) {
        PropertyPreference.getInstance().put("backup1",color1);
    }
    private void setBackupColor2(String color2){
        PropertyPreference.getInstance().put("backup2",color2);
    }
    private String getBackupColor1() {
        return PropertyPreference.getInstance().getString("backup1","FF30807C");
    }

    private String getBackupColor2() {
        return PropertyPreference.getInstance().getString("backup2","FF4EAD68");
    }
    public void setEmployee(Employee employee) {
        PropertyPreference.getInstance().put("user_path", AppCore.get().gson.toJson(employee));
    }

    public void setLastCheckRecord(CheckRecord checkRecord) {
        PropertyPreference.getInstance().put("lastCheckRecord", AppCore.get().gson.toJson(checkRecord));
    }

    public void setAppNeedUpdate(Boolean b){
        PropertyPreference.getInstance().put("isAppNeedUpdate", b);
    }

    public void setColor1(String color) {
        // Saves the outgoing color first so restoreDefaultColors can bring it back; for example,
        // color1 A followed by setColor1(B) leaves backup1 A and color1 B.
        setBackupColor1(getColor1());
        PropertyPreference.getInstance().put("color1", color);
    }

    public void setMockLocation(boolean mockLocation) {
        PropertyPreference.getInstance().put("mock_location", mockLocation);
    }

    public void setTutorialFinished() {
        PropertyPreference.getInstance().put("isTutorialFinished", true);
    }

    public void setColor2(String color) {
        setBackupColor2(getColor2());
        PropertyPreference.getInstance().put("color2", color);
    }

    public void setApplicationForcedClosed(boolean b) {
        PropertyPreference.getInstance().put("isApplicationForcedClosed", b);
    }

    public boolean isMockLocation() {
        return PropertyPreference.getInstance().getBoolean("mock_location", false);
    }

    /**
     * Returns null when no employee has been stored; otherwise the JSON written by setEmployee is
     * parsed back.
     */
    public Employee getEmployee() {
        String employeeJson = PropertyPreference.getInstance().getString("user_path", null);
        if (employeeJson != null) {
            return AppCore.get().gson.fromJson(employeeJson, Employee.class);
        } else
            return null;
    }

    /**
     * Writes the defaults directly, leaving both backups unchanged.
     */
    public void resetColors(){
        PropertyPreference.getInstance().put("color1", "FF30807C");
        PropertyPreference.getInstance().put("color2", "FF4EAD68");
    }

    public String getColor1() {
        return PropertyPreference.getInstance().getString("color1", "FF30807C");
    }

    public String getColor2() {
        return PropertyPreference.getInstance().getString("color2", "FF4EAD68");
    }

    public CheckRecord getLastCheckRecord() {
        String checkRecordString = PropertyPreference.getInstance().getString("lastCheckRecord", null);
        return AppCore.get().gson.fromJson(checkRecordString, CheckRecord.class);
    }

    /**
     * Clears the store through clearAll, then sets isTutorialFinished again so that flag is true
     * after the reset.
     */
    public void resetOnboarding() {
        PropertyPreference.getInstance().clearAll();
        setTutorialFinished();
    }

    /**
     * Because setColor1 and setColor2 back up the current values first, this swaps live and
     * backup: color1 B with backup1 A becomes color1 A with backup1 B, so a second call reverts.
     */
    public void restoreDefaultColors() {
        setColor1(getBackupColor1());
        setColor2(getBackupColor2());
    }

    /**
     * True at most once per setApplicationForcedClosed(true), because the flag is reset to false
     * before the value is returned.
     */
    public boolean consumeApplicationForcedClosed() {
        boolean applicationForcedClosed = PropertyPreference.getInstance().getBoolean("isApplicationForcedClosed", false);
        setApplicationForcedClosed(false);
        return applicationForcedClosed;
    }

    /**
     * Initialises the PropertyPreference store that every accessor reaches through its
     * getInstance.
     */
    public Preferences(Context context) {
        PropertyPreference.init(context);
    }

    /**
     * Throws NullPointerException until init has run.
     */
    public synchronized static Preferences getInstance() {
        if (instance == null)
            throw new NullPointerException("preferences is not initialized yet");
        return instance;
    }

    public synchronized static void init(Context context) {
        // AppCore is started on every call, before the instance is built, so gson is ready for the
        // JSON accessors.
        AppCore.init();
        if (instance == null)
            instance = new Preferences(context);
    }

    public boolean isAppNeedUpdate() {
        return PropertyPreference.getInstance().getBoolean("isAppNeedUpdate", false);
    }
}
