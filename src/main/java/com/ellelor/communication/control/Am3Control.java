/*
 * Controls one device that takes user profile, step and calorie goals, alarms, reminders and clock
 * time, and syncs activity, real-time and sleep data. Each request is forwarded over the BaseComm
 * link as an instruction call on an AaInsSet. Firmware upgrade goes through an F0InsSet that wraps
 * the same protocol object. Most methods pass their arguments straight through, while setUserInfo,
 * setAlarmClock, setActivityRemind and syncTime first convert their inputs. borrowComm and
 * returnComm switch which instruction set the shared protocol uses, and record that as the
 * device's upgrade state.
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

public class Am3Control implements DeviceControl,UpDeviceControl
{
    /**
     * Handles every non-upgrade command; its protocol object is shared with upgradeInsSet.
     */
    private AaInsSet insSet;
    private F0InsSet upgradeInsSet;
    private String deviceId;
    private BaseComm comm;
    private float height;
    private float weight;
    private int age;
    private int gender;
    private int activityLevel;
    private int stepGoal;
    private int calorieGoal;
    /**
     * Stays null until setCurrentMac is called.
     */
    private String macAddress = null;

    public Am3Control(BaseComm comm, Context context, String deviceId, String clientId, String secret, BaseCommCallback commCallback, InsCallback insCallback)
    {
        this.comm = comm;
        this.deviceId = deviceId;
        insSet = new AaInsSet(comm, context, deviceId, clientId, secret, commCallback, insCallback);
        BaseCommProtocol baseCommProtocol = insSet.getBaseCommProtocol();
        // Built on insSet's own protocol object, so the borrow and return methods can redirect
        // that one protocol without opening a new connection.
        upgradeInsSet = new F0InsSet(baseCommProtocol, context, deviceId, clientId, insCallback);
    }

    @Override
    public void init()
    {
        insSet.identify();
    }

    @Override
    public void setCurrentMac(String mac)
    {
        this.macAddress = mac;
    }

    @Override
    public String getCurrentMac()
    {
        return macAddress;
    }

    @Override
    public void disconnect()
    {
        comm.disconnect(deviceId);
    }

    public void getUserInfo()
    {
        insSet.b6Ins();
    }

    public void getUserId()
    {
        insSet.a2Ins();
    }

    public void getAlarmClockNum()
    {
        insSet.a6Ins();
    }

    public void getAlarmClockDetail(int... position)
    {
        insSet.a7Ins(position);
    }

    public void getActivityRemind()
    {
        insSet.b3Ins();
    }

    public void queryAMState()
    {
        insSet.b4Ins();
    }

    public void getHourMode()
    {
        insSet.x01Ins();
    }

    public String getIdps()
    {
        // Read from the manager singleton by deviceId; this call sends nothing to the device.
        return iHealthDevicesManager.getInstance().getDevicesIDPS(deviceId);
    }

    public void setUserId(int userId)
    {
        insSet.a3Ins(userId);
    }

    public void setUserInfo(int age, int height, float weight, int gender, int mode, int stepGoal,
                            int activityLevel)
    {
        this.weight = weight;
        this.height = height;
        this.age = age;
        this.gender = gender;
        this.activityLevel = activityLevel;
        this.stepGoal = stepGoal;
        // Step length is about 0.45 of the height, truncated; for example, height 170 gives (170 -
        // 16.19) / 2 = 76.9, which becomes 76.
        int stepLength = (int) ((height - height * 0.6666666666666666 / 7.0) / 2.0);
        if (this.stepGoal == 0)
        {
            // A step goal of 0 means none was given, so 10000 is used, which the device then
            // receives as 2500, 5000 and 10000.
            this.stepGoal = 10000;
        }
        double cal = 0;
        //按公式计算所需卡路里
        switch (this.gender)
        {
            case 0:
                // Example for gender 0 with weight 70, height 170 and age 30: 937.79 + 815.83 -
                // 170.31 + 88.362 = 1671.67. Any gender other than 0 or 1 leaves cal at 0.
                cal = this.weight * 13.397 + this.height * 4.799 - this.age * 5.677 + 88.362;
                break;
            case 1:
                cal = this.weight * 9.247 + this.height * 3.098 - this.age * 4.330 + 447.593;
                break;
        }
        // Only levels 2 and 3 scale the value, by 5% and 10%; any other level keeps it unchanged.
        // Level 2 turns 1671.67 into 1755.26.
        switch (this.activityLevel)
        {
            case 2:
                cal = cal * 1.05D;
                break;
            case 3:
                cal = cal * 1.1D;
                break;
        }
        // A large age can drive the formula below zero, and the sign is flipped so the goal stays
        // positive.
        if (cal < 0)
        {
            cal = -cal;
        }
        BigDecimal bigDecimal = new BigDecimal(cal);
        // Rounds half up to a whole number, for example 1755.26 to 1755.
        cal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        calorieGoal = (int) cal - 2;
        // The device receives three step targets (a quarter, a half and the full goal) and the
        // calorie figure minus 2, for example 1753.
        insSet.setUserInfo(age, stepLength, height, gender, weight, mode, this.stepGoal / 4, this.stepGoal / 2, this.stepGoal, (int) cal - 2);
    }

    public void setAlarmClock(int hour, int min, int position, boolean enable, int[] temp, boolean snooze) {

        // Entry i of temp is ORed into bit i, so temp must hold at least 7 entries.
        // {1,0,1,0,0,0,0} gives 5, and any value above 1 spills into higher bits.
        byte relatedDate = (byte) (temp[0] | temp[1] << 1 | temp[2] << 2 | temp[3] << 3
                | temp[4] << 4 | temp[5] << 5 | temp[6] << 6);

        insSet.a8Ins(position, hour, min, enable, relatedDate, snooze);
    }

    public void deleteAlarmClock(int position)
    {
        insSet.a9Ins(position);
    }

    public void setActivityRemind(int sHour, int sMin, boolean enable)
    {
        // Reminder time is sent as minutes since midnight; 8:30 gives 510.
        int time = sHour * 60 + sMin;

        insSet.aaIns(time, enable);
    }

    public void reset(int role)
    {
        insSet.a1Ins(role);
    }

    public void syncActivityData()
    {
        insSet.acIns();
    }

    public void syncTime()
    {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz       = TimeZone.getDefault();
        calendar.setTimeZone(tz);
        // Year is sent as an offset from 2000. Month gets 1 added because Calendar months start at
        // 0, and the weekday is Calendar's 1 (Sunday) to 7 (Saturday).
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        insSet.a4Ins(year, month, day, hour, minute, sec, week);
    }

    public void setHourMode(int mode)
    {
        insSet.x02Ins(mode);
    }

    public void setMode(int mode)
    {
        insSet.b5Ins(mode);
    }

    public void setUserBmr(int bmr)
    {
        insSet.b7Ins(bmr);
    }

    public void syncRealData()
    {
        insSet.bfIns();
    }

    public void syncSleepData()
    {
        insSet.b0Ins();
    }

    @Override
    public void judgUpgrade()
    {
        upgradeInsSet.queryInformation();
    }

    @Override
    public void setInformation(List info)
    {
        upgradeInsSet.setInfo(info);
    }

    @Override
    public void setData(FirmWare firmWare, List dateInfo)
    {
        upgradeInsSet.setFirmWare(firmWare, dateInfo);
    }

    @Override
    public void startUpgrade()
    {
        upgradeInsSet.startUpdate();
    }

    @Override
    public void stopUpgrade()
    {
        upgradeInsSet.stopUpdate();
    }

    @Override
    public void borrowComm()
    {
        // Until returnComm runs, traffic on the shared protocol goes to the upgrade set, and
        // isUpgradeState reports true.
        insSet.getBaseCommProtocol().setInsSet(upgradeInsSet);
        upgradeInsSet.setCurrentState(deviceId, true);
    }

    @Override
    public void returnComm()
    {
        // The upgrade set's protocol is the same object as insSet's, so this undoes borrowComm.
        upgradeInsSet.getBaseCommProtocol().setInsSet(insSet);
        upgradeInsSet.setCurrentState(deviceId, false);
    }

    @Override
    public boolean isUpgradeState()
    {
        return upgradeInsSet.getCurrentState(deviceId);
    }

}
