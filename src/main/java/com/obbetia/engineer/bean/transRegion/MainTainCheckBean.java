/*
 * Carries a set of string fields, from cModel and cChip through board, glass and power ids, as a
 * serializable bean. It does no validation or conversion. Each field holds exactly what a caller
 * sets, so any parsing or checks fall to the code that fills or reads it.
 */
package com.obbetia.engineer.bean.transRegion;

import java.io.Serializable;

public class MainTainCheckBean implements Serializable {
    private static long serialVersionUID = 1L;

    private String cModel;
    private String cChip;
    private String mAC;
    private String cBarcode;
    private String cScreenSize;
    private String resolution;
    private String cDeviceType;
    private String cDevOwn;
    private String cSystemStatus;
    private String cSoftwareID;

    private String cDevice;
    private String workOrder;
    private String cEMMCID;

    private String newBoardID;
    private String sn;
    private String boardID;
    private String PModule;
    private String GlassID;
    private String PowerID;

    /**
     * The explicit no-argument constructor leaves every field null; fields get values only through
     * the setters.
     */
    public MainTainCheckBean() {

    }

    public String getPowerID() {
        return PowerID;
    }

    /**
     * The field PowerID starts with a capital letter while the parameter powerID does not. Java
     * names are case-sensitive, so the bare assignment writes the field without needing this.
     */
    public void setPowerID(String powerID) {
        PowerID = powerID;
    }

    public String getWorkOrder() {
        return workOrder;
    }

    public void setWorkOrder(String workOrder) {
        this.workOrder = workOrder;
    }

    public String getNewBoardID() {
        return newBoardID;
    }

    public void setNewBoardID(String newBoardID) {
        this.newBoardID = newBoardID;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getBoardID() {
        return boardID;
    }

    public void setBoardID(String boardID) {
        this.boardID = boardID;
    }

    public String getPModule() {
        return PModule;
    }

    /**
     * Here the parameter has the same name as the field, so this is needed; without it the
     * assignment would only set the parameter.
     */
    public void setPModule(String PModule) {
        this.PModule = PModule;
    }

    public String getGlassID() {
        return GlassID;
    }

    /**
     * Same case split as setPowerID: GlassID is the field and glassID the parameter, so the
     * assignment reaches the field.
     */
    public void setGlassID(String glassID) {
        GlassID = glassID;
    }

    /**
     * Accessor names copy the field spelling after get or set and keep the lowercase lead letter,
     * as in getcEMMCID, getcModel and getmAC. Callers and any name-based mapping must use these
     * exact forms.
     */
    public String getcEMMCID() {
        return cEMMCID;
    }

    public void setcEMMCID(String cEMMCID) {
        this.cEMMCID = cEMMCID;
    }

    public String getcModel() {
        return cModel;
    }

    public void setcModel(String cModel) {
        this.cModel = cModel;
    }

    public String getcChip() {
        return cChip;
    }

    public void setcChip(String cChip) {
        this.cChip = cChip;
    }

    public String getmAC() {
        return mAC;
    }

    public void setmAC(String mAC) {
        this.mAC = mAC;
    }

    public String getcBarcode() {
        return cBarcode;
    }

    public void setcBarcode(String cBarcode) {
        this.cBarcode = cBarcode;
    }

    public String getcScreenSize() {
        return cScreenSize;
    }

    public void setcScreenSize(String cScreenSize) {
        this.cScreenSize = cScreenSize;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getcDeviceType() {
        return cDeviceType;
    }

    public void setcDeviceType(String cDeviceType) {
        this.cDeviceType = cDeviceType;
    }

    public String getcDevOwn() {
        return cDevOwn;
    }

    public void setcDevOwn(String cDevOwn) {
        this.cDevOwn = cDevOwn;
    }

    public String getcSystemStatus() {
        return cSystemStatus;
    }

    public void setcSystemStatus(String cSystemStatus) {
        this.cSystemStatus = cSystemStatus;
    }

    public String getcSoftwareID() {
        return cSoftwareID;
    }

    public void setcSoftwareID(String cSoftwareID) {
        this.cSoftwareID = cSoftwareID;
    }

    public String getcDevice() {
        return cDevice;
    }

    public void setcDevice(String cDevice) {
        this.cDevice = cDevice;
    }

}
