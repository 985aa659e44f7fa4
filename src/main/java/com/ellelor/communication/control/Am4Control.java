/*
 * Drives one device over a BaseComm link through two instruction sets that share a single protocol
 * object. Ordinary commands go to the AaInsSet and firmware-upgrade calls go to the F0InsSet.
 * borrowComm points the protocol at the upgrade set and marks upgrade mode for deviceMac;
 * returnComm points it back and clears the mark, which isUpgradeState reads. Most public methods
 * forward to one instruction-set call, while syncRealTime, setAlarmClock and setUserInfo first
 * turn their inputs into device values.
 */
package com.ellelor.communication.control;

import android.content.Context;
import android.util.Log;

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

public class Am4Control implements DeviceControl,UpDeviceControl{

    /**
     * Set and returned as is through setCurrentMac and getCurrentMac; it is independent of
     * deviceMac, which the commands use.
     */
    private String currentMac = null;

    private BaseComm comm;
    private String deviceMac;
    private AaInsSet normalInsSet;
    private F0InsSet upgradeInsSet;
    /**
     * The profile fields below are filled by setUserInfo; stepGoal holds the goal after 0 is
     * replaced by 10000, and calories holds the value last sent.
     */
    private float weight;//重量
    private int height;//身高
    private int gender;//性别
    private float age;//年龄
    //运动强度
    private int activityLevel;
    private int stepGoal;//每日步数目标
    private int calories;

    /**
     * The upgrade set is built on the protocol taken from the normal set, so the normal set must
     * exist first and both share one protocol whose handler is switched later with setInsSet.
     */
    public Am4Control(BaseComm comm,Context mContext, String deviceMac, String name,String category, BaseCommCallback mComBack, InsCallback mInsBack) {
        this.comm = comm;
        this.deviceMac = deviceMac;
        normalInsSet = new AaInsSet(comm,mContext,deviceMac,name,category,mComBack,mInsBack);
        BaseCommProtocol protocol = normalInsSet.getBaseCommProtocol();
        upgradeInsSet = new F0InsSet(protocol,mContext,deviceMac,name,mInsBack);
    }

    @Override
    public void init() {
        normalInsSet.identify();
    }


    @Override
    public void disconnect() {
        comm.disconnect(deviceMac);
    }

    @Override
    public void borrowComm() {
        // Hands the shared protocol's traffic to the upgrade set; the flag set below is what
        // isUpgradeState reports for deviceMac.
        BaseCommProtocol protocol = normalInsSet.getBaseCommProtocol();
        protocol.setInsSet(upgradeInsSet);
        Log.i("Am4Control","当前为自升级模式");
        upgradeInsSet.setCurrentState(deviceMac,true);
    }

    @Override
    public void returnComm() {
        // The same protocol object as in borrowComm, reached through the upgrade set and handed
        // back to the normal set.
        BaseCommProtocol protocol = upgradeInsSet.getBaseCommProtocol();
        protocol.setInsSet(normalInsSet);
        Log.i("Am4Control","当前为正常使用模式");
        upgradeInsSet.setCurrentState(deviceMac,false);
    }

    @Override
    public boolean isUpgradeState() {
        return upgradeInsSet.getCurrentState(deviceMac);
    }

    @Override
    public void setCurrentMac(String currentMac) {
        this.currentMac = currentMac;
    }

    @Override
    public String getCurrentMac() {
        return currentMac;
    }

    @Override
    public void judgUpgrade() {
        upgradeInsSet.queryInformation();
    }

    @Override
    public void setData(FirmWare fm, List data) {
        upgradeInsSet.setFirmWare(fm,data);
    }

    @Override
    public void setInformation(List data) {
        upgradeInsSet.setInfo(data);
    }

    @Override
    public void startUpgrade() {
        upgradeInsSet.startUpdate();
    }

    @Override
    public void stopUpgrade() {
        upgradeInsSet.stopUpdate();
    }


    /**
     * 获取设备的IDPS信息
     * @return
     */
    public String getIdps(){
        // Looked up by deviceMac in the iHealthDevicesManager singleton; nothing is sent to the
        // device here.
        String mInfo = iHealthDevicesManager.getInstance().getDevicesIDPS(deviceMac);
        return mInfo;
    }

    public void reset(int  type){
        normalInsSet.a1Ins(type);
    }

    public void syncRealTime(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // Local time in the default zone. The year goes as an offset from 2000, and Calendar's
        // zero-based month is shifted to 1-12, so January (0) is sent as 1. DAY_OF_WEEK goes as
        // Calendar gives it, Sunday 1 to Saturday 7, and is the last argument to a4Ins.
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int mins = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        normalInsSet.a4Ins(year,month,day,hour,mins,second,week);

    }

    public void getUserId(){
        normalInsSet.a2Ins();
    }

    public void setUserId(int userId){
        normalInsSet.a3Ins(userId);
    }

    public void getAlarmClockNum(){
        normalInsSet.a6Ins();
    }

    public void getAlarmClockDetail(int... num){
        normalInsSet.a7Ins(num);
    }

    public void deleteAlarmClock(int index){
        normalInsSet.a9Ins(index);
    }

    /**
     *
     * @param index 闹钟序号
     * @param hour
     * @param min
     * @param triggerOnce
     * @param day 日期一周重复模式 1为开启  0为关闭
     *            bit0: day[0]
     *            bit1: day[1]
     *            bit2: day[2]
     *            bit3: day[3]
     *            bit4: day[4]
     *            bit5: day[5]
     *            bit6: day[6]
     * @param enable 该闹钟是否生效
     */
    public void setAlarmClock(int index,int hour,int min,boolean triggerOnce,int[] day,boolean enable){

        // Packs day[0]..day[6] into bits 0..6, so day needs at least seven entries, each 0 or 1,
        // because a larger value would spill into neighbouring bits. For example, day
        // {1,0,1,0,0,0,1} gives 1 + 4 + 64 = 69.
        int tmp = 0;
        tmp |= day[6] << 6;
        tmp |= day[5] << 5;
        tmp |= day[4] << 4;
        tmp |= day[3] << 3;
        tmp |= day[2] << 2;
        tmp |= day[1] << 1;
        tmp |= day[0];
        byte dayInfo = (byte)tmp;
        normalInsSet.a8Ins(index,hour,min,triggerOnce,dayInfo,enable);
    }

    /**
     * @param height //	身高
     * @param age	// 用户年龄
     * @param weight // 重量
     * @param gender // 性别
     * @param hourMode //小时模式
     * @param stepGoal //每日步数目标, 0 时使用 10000
     * @param activityLevel // 运动强度, 2 时 BMR * 1.05, 3 时 BMR * 1.1
     */
    public void setUserInfo(int height, int age, float weight, int gender, int hourMode, int stepGoal, int activityLevel) {
        this.weight = weight;
        this.age = age;
        this.height = height;
        this.gender = gender;
        this.activityLevel = activityLevel;
        this.stepGoal = stepGoal;
        double tmpHeight = (double) height;
        // Step length comes from height. Height 175 gives (175 - 2/3*175/7)/2 = 79.17, truncated to 79.
        int stepLength = (int) ((tmpHeight - 2.0 / 3.0 * tmpHeight / 7.0) / 2.0);
        // Only the goal is defaulted, after stepLength is already computed; the field, not the
        // parameter, is used below, so a goal of 0 sends 10000, 2500 and 5000.
        if (stepGoal == 0) {
            this.stepGoal = 10000;
        }

        double BMR = 0;
        // Only gender 0 and 1 have a formula; any other value leaves BMR at 0, so the device gets
        // -2 calories.
        switch (gender) {
            case 0:
                BMR = (13.397 * weight) + (4.799 * height) - (5.677 * age) + 88.362;
                break;
            case 1:
                BMR = (9.247 * weight) + (3.098 * height) - (4.330 * age) + 447.593;
                break;
        }
        // Activity levels other than 2 and 3 leave BMR unchanged.
        switch (activityLevel) {
            case 2:
                BMR = BMR * 1.05;
                break;
            case 3:
                BMR = BMR * 1.10;
                break;
        }
        // BMR turns negative when the age term outweighs the others; it is made positive here, not
        // clamped.
        if (BMR < 0) {
            BMR = -BMR;
        }
        // Example: gender 0, 70 kg, age 30, 175 cm gives BMR 1695.667. It rounds half-up to 1696,
        // and 1694 is sent.
        BigDecimal bigBMR = new BigDecimal(BMR);
        bigBMR = bigBMR.setScale(0, BigDecimal.ROUND_HALF_UP);

        calories = bigBMR.intValue();
        calories = calories - 2;
        // Integer division: a goal of 10000 sends 2500 and 5000, and a goal of 7 sends 1 and 3.
        int stepGoalQuarter = this.stepGoal / 4;
        int stepGoalHalf = this.stepGoal / 2;
        normalInsSet.setUserInfo(age,stepLength,height,gender,weight,hourMode,stepGoalQuarter,stepGoalHalf,this.stepGoal,calories);
    }

    /**
     * 单独设置用户bmr
     * @param bmr
     */
    public void setUserBmr(int bmr){
        // Sent as given, without the activity factor or the minus-2 step that setUserInfo applies.
        normalInsSet.b7Ins(bmr);
    }

    public void getUserInfo(){
        normalInsSet.b6Ins();
    }

    public void syncRealData(){
        normalInsSet.bfIns();
    }

    public void syncActivityData(){
        normalInsSet.acIns();
    }

    public void syncSleepData(){
        normalInsSet.b0Ins();
    }

    public void syncStageReprotData(){
        normalInsSet.x0aIns();
    }

    public void setActivityRemind(int hour,int min,boolean enable){
        // Sent as minutes after midnight, so 1:30 becomes 90; hour and min are not range-checked.
        int minutes = hour * 60 + min;
        normalInsSet.aaIns(minutes,enable);
    }

    public void setSwimPara(boolean enable,int act,int rest,int period,int turn){
        // Each count is cast to byte and keeps its low 8 bits, so 200 is sent as -56 and 300 as
        // 44.
        normalInsSet.setSwimPara(enable,(byte)act,(byte)rest,(byte)period,(byte)turn);
    }

    public void checkSwimPara(){
        normalInsSet.checkSwimPara();
    }

    public void setHourMode(int mode){
        normalInsSet.x02Ins(mode);
    }

    public void getHourMode(){
        normalInsSet.x01Ins();
    }

    public void getActivityRemind(){
        normalInsSet.b3Ins();
    }

    public void queryAMState(){
        normalInsSet.b4Ins();
    }


    public void sendRandom(){
        Integer[] data = new Integer[6];
        for(int i = 0;i < 6;i++){
            // Each value is 0 to 9, because Math.random() is below 1 and the int cast truncates.
            data[i] = (int)(Math.random()*10);
        }
        normalInsSet.x09Ins(data);
    }


}
