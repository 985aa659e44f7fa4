/*
 * Drives a device over BaseComm by forwarding each request to an AaInsSet instruction. The
 * requests cover profile, goals, alarms, activity reminders and clock time, and the sync of
 * activity, real-time, sleep and stage-report data. An F0InsSet wrapping the same protocol object
 * performs firmware upgrade. borrowComm and returnComm switch the shared protocol between the two
 * sets and store the upgrade flag read by isUpgradeState. Some methods convert their input before
 * sending: setUserInfo derives step length and a calorie goal, setAlarmClock packs weekdays into
 * bits, setActivityRemind converts to minutes, and syncRealTime reads the local clock.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.ins.AaInsSet;
import com.ellelor.communication.ins.F0InsSet;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Am3sControl implements DeviceControl, UpDeviceControl {
    private float height;
    private float weight;
    private int age;
    private int gender;
    private int activityLevel;
    private int stepGoal;
    private BaseComm comm;
    private String deviceId;
    private int calorieGoal;
    /**
     * Receives all normal commands, and its protocol is reused by upgradeInsSet.
     */
    private AaInsSet insSet;
    private F0InsSet upgradeInsSet;
    /**
     * Null until setCurrentMac stores a value.
     */
    private String macAddress = null;

    public Am3sControl(BaseComm comm, Context context, String deviceId, String clientId, String secret, BaseCommCallback commCallback, InsCallback insCallback) {
        this.comm = comm;
        this.deviceId = deviceId;
        insSet = new AaInsSet(comm, context, deviceId, clientId, secret, commCallback,insCallback);
        BaseCommProtocol baseCommProtocol = insSet.getBaseCommProtocol();
        // Sharing this protocol lets borrowComm and returnComm swap the active instruction set on
        // one connection.
        upgradeInsSet = new F0InsSet(baseCommProtocol, context, deviceId, clientId, insCallback);
    }

    @Override
    public void init() {
        insSet.identify();
    }

    @Override
    public void setCurrentMac(String mac) {
        this.macAddress = mac;
    }

    @Override
    public String getCurrentMac() {
        return macAddress;
    }

    @Override
    public void disconnect() {
        comm.disconnect(deviceId);
    }

    public void getUserInfo() {
        insSet.b6Ins();
    }

    public void getUserId() {
        insSet.a2Ins();

    }

    public void getAlarmClockNum() {
        insSet.a6Ins();
    }

    public void getAlarmClockDetail(int... position) {
        insSet.a7Ins(position);
    }

    public void getActivityRemind() {
        insSet.b3Ins();
    }

    public void queryAMState() {
        insSet.b4Ins();
    }

    public void getHourMode() {
        insSet.x01Ins();
    }

    public String getIdps() {
        // Taken from the manager singleton for this deviceId rather than queried from the device.
        return iHealthDevicesManager.getInstance().getDevicesIDPS(deviceId);
    }

    public void setUserId(int userId) {
        insSet.a3Ins(userId);
    }

    public void setUserInfo(int age, int height, float weight, int gender, int mode, int stepGoal,
                            int activityLevel) {
        this.weight = weight;
        this.height = height;
        this.age = age;
        this.gender = gender;
        this.activityLevel = activityLevel;
        this.stepGoal = stepGoal;
        // Roughly 0.45 of height, truncated: height 160 gives (160 - 15.24) / 2 = 72.38, which
        // becomes 72.
        int stepLength = (int) ((height - height * 0.6666666666666666 / 7.0) / 2.0);
        if (this.stepGoal == 0) {
            // A zero step goal is replaced by 10000, which is sent as 2500, 5000 and 10000.
            this.stepGoal = 10000;
        }
        double cal = 0;
        //按公式计算所需卡路里
        switch (this.gender) {
            case 0:
                // Gender 0 with weight 60, height 160 and age 40: 803.82 + 767.84 - 227.08 +
                // 88.362 = 1432.94. A gender outside 0 and 1 keeps cal at 0, and that is sent as
                // -2.
                cal = this.weight * 13.397 + this.height * 4.799 - this.age * 5.677 + 88.362;
                break;
            case 1:
                cal = this.weight * 9.247 + this.height * 3.098 - this.age * 4.330 + 447.593;
                break;
        }
        // Level 2 adds 5% and level 3 adds 10%; other levels leave the value as is.
        switch (this.activityLevel) {
            case 2:
                cal = cal * 1.05D;
                break;
            case 3:
                cal = cal * 1.1D;
                break;
        }
        // Flips a negative result, which a high age can produce, to positive.
        if (cal < 0) {
            cal = -cal;
        }
        BigDecimal bigDecimal = new BigDecimal(cal);
        // Half-up rounding to a whole number, for example 1432.94 to 1433.
        cal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        calorieGoal = (int) cal - 2;
        // Sends quarter, half and full step targets and the rounded calories minus 2, for example
        // 1431.
        insSet.setUserInfo(age, stepLength, height, gender, weight, mode, this.stepGoal / 4, this.stepGoal / 2, this.stepGoal, (int) cal - 2);
    }

    public void setAlarmClock(int hour, int min, int position, boolean enable, int[] temp, boolean snooze){

        // Bit i comes from temp[i], so fewer than 7 entries throws. With 0/1 entries,
        // {0,1,0,0,0,0,1} gives 66.
        byte relatedDate = (byte) (temp[0] | temp[1] << 1 | temp[2] << 2 | temp[3] << 3
                | temp[4] << 4 | temp[5] << 5 | temp[6] << 6);

        insSet.a8Ins(position, hour, min, enable, relatedDate, snooze);
    }

    public void deleteAlarmClock(int position) {
        insSet.a9Ins(position);
    }

    public void setActivityRemind(int sHour, int sMin, boolean enable) {
        // Packed as minutes after midnight, so 22:15 becomes 1335.
        int time = sHour * 60 + sMin;

        insSet.aaIns(time, enable);
    }

    public void reset(int role) {
        insSet.a1Ins(role);
    }

    public void syncActivityData() {
        insSet.acIns();
    }

    public void syncRealTime() {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.setTimeZone(tz);
        // Year is relative to 2000, the zero-based Calendar month is shifted to 1 to 12, and the
        // weekday runs from 1 (Sunday) to 7 (Saturday), all in the default time zone.
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        insSet.a4Ins(year, month, day, hour, minute, sec, week);
    }

    public void setHourMode(int mode) {
        insSet.x02Ins(mode);
    }


    public void setUserBmr(int bmr) {
        insSet.b7Ins(bmr);
    }

    public void syncRealData() {
        insSet.bfIns();
    }

    public void syncSleepData() {
        insSet.b0Ins();
    }

    @Override
    public void judgUpgrade() {
        upgradeInsSet.queryInformation();
    }

    @Override
    public void setInformation(List info) {
        upgradeInsSet.setInfo(info);
    }

    @Override
    public void setData(FirmWare firmWare, List dateInfo) {
        upgradeInsSet.setFirmWare(firmWare, dateInfo);
    }

    @Override
    public void startUpgrade() {
        upgradeInsSet.startUpdate();
    }

    @Override
    public void stopUpgrade() {
        upgradeInsSet.stopUpdate();
    }

    @Override
    public void borrowComm() {
        // Routes the shared protocol to the upgrade set and flags the device as upgrading until
        // returnComm.
        insSet.getBaseCommProtocol().setInsSet(upgradeInsSet);
        upgradeInsSet.setCurrentState(deviceId, true);
    }

    @Override
    public void returnComm() {
        // The same protocol object as insSet's, pointed back at insSet, with the flag cleared.
        upgradeInsSet.getBaseCommProtocol().setInsSet(insSet);
        upgradeInsSet.setCurrentState(deviceId, false);
    }

    @Override
    public boolean isUpgradeState() {
        return upgradeInsSet.getCurrentState(deviceId);
    }

    public void sendRandom(){
        // Six random digits, each from 0 to 9, since Math.random() is below 1 and the cast
        // truncates.
        Integer[] temp = new Integer[6];
        for (int i = 0;i<temp.length;i++){
            temp[i] = (int) (Math.random()*10);
        }
        insSet.x09Ins(temp);
    }

    public void syncStageReprotData() {
        insSet.x0aIns();
    }
}
