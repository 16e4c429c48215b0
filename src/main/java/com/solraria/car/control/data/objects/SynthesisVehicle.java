package com.solraria.car.control.data.objects;

import android.database.Cursor;

import com.solraria.car.control.data.objects.exceptions.BadLRCException;

import java.io.Serializable;

/**
 * Database Entity - User synthesis from vehicle's nfc tag
 */
public class SynthesisVehicle implements Serializable {

    private static final long serialVersionUID = -6468431383654916136L;
    public static final String LOG_TAG = "Synthesis";
    private String operationCode;
    private String operationState;
    private Integer mileageStart;
    private Integer mileageCurrent;
    private boolean isEngineRunning;
    private boolean isDoorsLocked;
    private boolean isConnectedToLoader;
    private Integer batteryStart;
    private Integer batteryCurrent;
    private Integer batteryReload;
    private Integer batteryToEmpty;
    private Integer nextMaintenanceRange;
    private boolean malfunctionIndicatorLamp;
    private boolean checkEngineLamp;

    /**
     * Constructor
     */
    public SynthesisVehicle(){
        this.mileageStart=0;
        this.mileageCurrent=0;
        this.isEngineRunning=false;
        this.isDoorsLocked=true;
        this.isConnectedToLoader=false;
        this.batteryStart=0;
        this.batteryCurrent=0;
        this.batteryReload=0;
        this.batteryToEmpty=0;
        this.nextMaintenanceRange=0;
        this.malfunctionIndicatorLamp=false;
        this.checkEngineLamp=false;

    }

    /**
     * Constructor
     * <p>Set synthesis data</p>
     * @param synthesis Synthesis
     * @throws BadLRCException BadLRCException
     */
    public SynthesisVehicle(String synthesis) throws BadLRCException  {
        if(!setFullSynthesis(synthesis)){
            throw new BadLRCException("Bad LRC in synthesis");
        }
    }

    /**
     * Constructor
     *
     * @param cursor Cursor
     */
    public SynthesisVehicle(Cursor cursor){
        // A null cursor gives the same zero defaults as the no-argument constructor, except that
        // engine and lock state keep the boolean default false.
        if(cursor!=null) {
            // getColumnIndex returns -1 for a missing column, and getInt then fails on that index.
            this.mileageStart = cursor.getInt(cursor.getColumnIndex("synthesis_mileageStart"));
            this.mileageCurrent = cursor.getInt(cursor.getColumnIndex("synthesis_mileageCurrent"));
            // Loader and lamp flags are always reset here instead of being read from the cursor.
            this.isConnectedToLoader= false;
            this.batteryStart = cursor.getInt(cursor.getColumnIndex("synthesis_batteryStart"));
            this.batteryCurrent = cursor.getInt(cursor.getColumnIndex("synthesis_batteryCurrent"));
            this.batteryReload = cursor.getInt(cursor.getColumnIndex("synthesis_batteryReload"));
            this.nextMaintenanceRange = cursor.getInt(cursor.getColumnIndex("synthesis_nextMaintenanceRange"));
            this.malfunctionIndicatorLamp = false;
            this.checkEngineLamp = false;
        }
        else{
            this.mileageStart=0;
            this.mileageCurrent=0;
            this.isConnectedToLoader=false;
            this.batteryStart=0;
            this.batteryCurrent=0;
            this.batteryReload=0;
            this.batteryToEmpty=0;
            this.nextMaintenanceRange=0;
            this.malfunctionIndicatorLamp=false;
            this.checkEngineLamp=false;
        }
    }

    /**
     * Set synthesis data
     * @param synthesis Synthesis
     * @return true if LRC is ok
     */
    public boolean setFullSynthesis(String synthesis){
        Integer lrc=0;
        // The XOR skips the two-character LRC at the start; the running value is an Integer, so it
        // is masked to its low byte before the compare.
        for(int i = 2; i < synthesis.length(); i+=2){
            lrc = lrc ^ Integer.valueOf(synthesis.substring(i,i+2),16);//lrc
        }
        // The check compares numbers, not strings, so "AB" and "ab" both pass, unlike the string
        // match in ProfileUser.
        if(Integer.valueOf((lrc&0x00FF)).equals(Integer.valueOf(synthesis.substring(0, 2),16))){
            // Offsets are in hex characters: mileage current 2-8, battery current 8-10, mileage
            // start 10-16, battery start 16-18, reload 18-20, maintenance range 20-26, state byte
            // 26-28, battery to empty 36-40; input shorter than 40 characters throws.
            this.mileageCurrent=Integer.valueOf(synthesis.substring(2, 8),16);
            // Only the low seven bits of each battery byte are kept, e.g. 0xE4 gives 0x64, which
            // is 100.
            this.batteryCurrent=(Integer.valueOf(synthesis.substring(8, 10),16)&0x7F);
            this.mileageStart=Integer.valueOf(synthesis.substring(10, 16),16);
            this.batteryStart=(Integer.valueOf(synthesis.substring(16, 18),16)&0x7F);
            this.batteryReload=(Integer.valueOf(synthesis.substring(18, 20),16)&0x7F);
            this.batteryToEmpty=Integer.valueOf(synthesis.substring(36, 40),16);
            // State byte bits: 0x01 malfunction lamp, 0x02 check engine, 0x04 loader connected,
            // 0x08 engine running, 0x10 doors locked; e.g. 0x1A gives check engine, engine running
            // and doors locked.
            this.isEngineRunning=((Integer.valueOf(synthesis.substring(26, 28),16).byteValue()&0x08)>>3)==1;
            this.isDoorsLocked=((Integer.valueOf(synthesis.substring(26, 28),16).byteValue()&0x10)>>4)==1;
            this.nextMaintenanceRange=Integer.valueOf(synthesis.substring(20, 26),16);
            Integer state=Integer.valueOf(synthesis.substring(26, 28),16);
            this.malfunctionIndicatorLamp=((state&0x01)!=0);
            this.checkEngineLamp=((state&0x02)!=0);
            this.isConnectedToLoader=(((state&0x04)!=0)?true:false);
           return true;
        }

        return false;
    }

    /**
     * Get mileage of start of the vehicle
     * @return Mileage of start of the vehicle
     */

    public Integer getMileageStart() {
        return mileageStart;
    }

    /**
     * Set mileage of start of the vehicle
     *
     * @param mileageStart Mileage of start of the vehicle
     */
    public void setMileageStart(Integer mileageStart) {
        this.mileageStart = mileageStart;
    }

    /**
     * Get current mileage of the vehicle
     *
     * @return Current mileage of the vehicle
     */
    public Integer getMileageCurrent() {
        return mileageCurrent;
    }

    /**
     * Set current mileage of the vehicle
     *
     * @param mileageCurrent Current mileage of the vehicle
     */
    public void setMileageCurrent(Integer mileageCurrent) {
        this.mileageCurrent = mileageCurrent;
    }

    /**
     * Get connection of the vehicle to battery loader
     *
     * @return true if car is connected to battery loader
     */
    public boolean isConnectedToLoader() {
        return isConnectedToLoader;
    }

    /**
     * Set connection of the vehicle to battery loader
     *
     * @param isConnectedToLoader if car is connected to battery loader
     */
    public void setConnectedToLoader(boolean isConnectedToLoader) {
        this.isConnectedToLoader = isConnectedToLoader;
    }

    /**
     * Get battery start percentage
     * @return Battery start percentage
     */

    public Integer getBatteryStart() {
        return batteryStart;
    }

    /**
     * Set battery start percentage
     *
     * @param batteryStart Battery start percentage
     */
    public void setBatteryStart(Integer batteryStart) {
        this.batteryStart = batteryStart;
    }

    /**
     * Get battery current percentage
     *
     * @return Battery current percentage
     */
    public Integer getBatteryCurrent() {
        return batteryCurrent;
    }

    /**
     * Set battery current percentage
     *
     * @param batteryCurrent Battery current percentage
     */
    public void setBatteryCurrent(Integer batteryCurrent) {
        this.batteryCurrent = batteryCurrent;
    }

    /**
     * Get mileage before next maintenance
     *
     * @return Mileage before next maintenance
     */
    public Integer getNextMaintenanceRange() {
        return nextMaintenanceRange;
    }

    /**
     * Set mileage before next maintenance
     *
     * @param nextMaintenanceRange Mileage before next maintenance
     */
    public void setNextMaintenanceRange(Integer nextMaintenanceRange) {
        this.nextMaintenanceRange = nextMaintenanceRange;
    }

    /**
     * Get if MIL (Malfunction Indicator Lamp) is on
     *
     * @return true if MIL (Malfunction Indicator Lamp) is on
     */
    public boolean isMalfunctionIndicatorLamp() {
        return malfunctionIndicatorLamp;
    }

    /**
     * Set if MIL (Malfunction Indicator Lamp) is on
     *
     * @param malfunctionIndicatorLamp MIL (Malfunction Indicator Lamp) is on
     */
    public void setMalfunctionIndicatorLamp(boolean malfunctionIndicatorLamp) {
        this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
    }

    /**
     * Get if Check Engine is needed
     *
     * @return true if Check Engine is needed
     */
    public boolean isCheckEngineLamp() {
        return checkEngineLamp;
    }

    /**
     * Set if Check Engine is needed
     *
     * @param checkEngineLamp if Check Engine is needed
     */
    public void setCheckEngineLamp(boolean checkEngineLamp) {
        this.checkEngineLamp = checkEngineLamp;
    }

    /**
     * Get battery reload percentage
     *
     * @return Battery reload percentage
     */
    public Integer getBatteryReload() {
        return batteryReload;
    }

    /**
     * Set battery reload percentage
     *
     * @param batteryReload Battery reload percentage
     */
    public void setBatteryReload(Integer batteryReload) {
        this.batteryReload = batteryReload;
    }

    /**
     * Get mileage before end of battery charge
     *
     * @return Mileage before end of battery charge
     */
    public Integer getBatteryToEmpty() {
        return batteryToEmpty;
    }

    /**
     * Set mileage before end of battery charge
     *
     * @param batteryToEmpty Mileage before end of battery charge
     */
    public void setBatteryToEmpty(Integer batteryToEmpty) {
        this.batteryToEmpty = batteryToEmpty;
    }

    /**
     * Get if Engine is running
     *
     * @return true if Engine is running
     */
    public boolean isEngineRunning() {
        return isEngineRunning;
    }

    /**
     * Set if Engine is running
     *
     * @param engineRunning if Engine is running
     */
    public void setEngineRunning(boolean engineRunning) {
        isEngineRunning = engineRunning;
    }

    /**
     * Get if Car is locked
     *
     * @return true if Car is locked
     */
    public boolean isDoorsLocked() {
        return isDoorsLocked;
    }

    /**
     * Set if Car is locked
     *
     * @param doorsLocked if Car is locked
     */
    public void setDoorsLocked(boolean doorsLocked) {
        isDoorsLocked = doorsLocked;
    }

    /**
     * Get code of synthesis operation
     *
     * @return Code of synthesis operation
     */
    public String getOperationCode() {
        return operationCode;
    }

    /**
     * Set code of synthesis operation
     *
     * @param operationCode Code of synthesis operation
     */
    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    /**
     * Get state of synthesis operation
     *
     * @return State of synthesis operation
     */
    public String getOperationState() {
        return operationState;
    }

    /**
     * Set state of synthesis operation
     *
     * @param operationState State of synthesis operation
     */
    public void setOperationState(String operationState) {
        this.operationState = operationState;
    }
}
