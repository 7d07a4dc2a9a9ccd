/*
 * Plain data holder for a device-info reply. Three status strings (message, code, result) wrap a
 * nested DeviceInfoData record, and every field in that record is kept as a String, including
 * coordinate, voltage and charge values. Instances are filled through setters or by a reflective
 * mapper and then read through getters, and no method here validates or converts anything.
 * DeviceInfoData is a non-static inner class, so building one in code needs an enclosing
 * DeviceInfoBean instance.
 */
package com.meltatec.ibms.bean;

public class DeviceInfoBean {

    /**
     * message, code and result are stored as text exactly as received; no method here interprets
     * the code.
     */
    private String message;
    private String code;
    private String result;
    /**
     * Null until setData is called, so callers reading device fields must check it first.
     */
    private DeviceInfoData data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public DeviceInfoData getData() {
        return data;
    }

    public void setData(DeviceInfoData data) {
        this.data = data;
    }

    /**
     * This is an inner class rather than a static nested one, so constructing it directly takes
     * the form outerBean.new DeviceInfoData(), and each instance keeps a reference to that outer
     * bean.
     */
    public class DeviceInfoData {

        private String id;
        private String name;
        private String number;
        private String rssi;
        /**
         * locatetime, active_time and exit_time are plain strings; this class does no date
         * parsing.
         */
        private String locatetime;
        private String active_time;
        private String exit_time;
        private String imei;
        private String expire;
        private String live;
        private String gnss;
        private String deviceType;
        /**
         * lat and lng are stored as text, so a caller needing numbers must parse them and handle
         * null or non-numeric values itself.
         */
        private String lat;
        private String lng;
        private String theftState;
        private String accState;
        private String model;
        private String area;
        private String iccid;
        /**
         * volt is text too; its units and format are not checked here.
         */
        private String volt;
        private String locateType;
        private String status_title;
        private String is_soft;

        /**
         * The five fields from dChCur through app_show_soc have getters only. Nothing in this
         * class assigns them, so they hold null unless a reflective mapper writes them.
         */
        private String dChCur;
        private String chCur;
        private String workState;
        private String soc;
        private String app_show_soc;

        /**
         * Returns the value stored by setAcc; there is no setter named setAccState.
         */
        public String getAccState() {
            return accState;
        }

        /**
         * Stores into accState, so the setter and the getter have different names but share one
         * field.
         */
        public void setAcc(String acc) {
            this.accState = acc;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return this.number;
        }

        public void setRssi(String rssi) {
            this.rssi = rssi;
        }

        public String getRssi() {
            return this.rssi;
        }

        public void setLocatetime(String locatetime) {
            this.locatetime = locatetime;
        }

        public String getLocatetime() {
            return this.locatetime;
        }

        public void setGnss(String gnss) {
            this.gnss = gnss;
        }

        public String getGnss() {
            return this.gnss;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getImei() {
            return this.imei;
        }

        public void setExpire(String expire) {
            this.expire = expire;
        }

        public String getExpire() {
            return this.expire;
        }

        public void setActive_time(String active_time) {
            this.active_time = active_time;
        }

        public String getActive_time() {
            return this.active_time;
        }

        public void setExit_time(String exit_time) {
            this.exit_time = exit_time;
        }

        public String getExit_time() {
            return this.exit_time;
        }

        public void setLive(String live) {
            this.live = live;
        }

        public String getLive() {
            return this.live;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLat() {
            return this.lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getLng() {
            return this.lng;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceType() {
            return this.deviceType;
        }

        public void setTheftState(String theftState) {
            this.theftState = theftState;
        }

        public String getTheftState() {
            return this.theftState;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getModel() {
            return this.model;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getArea() {
            return this.area;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public String getIccid() {
            return this.iccid;
        }

        public void setVolt(String volt) {
            this.volt = volt;
        }

        public String getVolt() {
            return this.volt;
        }

        public void setLocateType(String locateType) {
            this.locateType = locateType;
        }

        public String getLocateType() {
            return this.locateType;
        }

        public void setStatus_title(String status_title) {
            this.status_title = status_title;
        }

        public String getStatus_title() {
            return this.status_title;
        }


        /**
         * A raw string, not a boolean; interpreting it is left to the caller.
         */
        public String getIs_soft() {
            return is_soft;
        }

        public String getChCur() {
            return chCur;
        }

        /**
         * The lowercase d after get mirrors the field dChCur, which is a different field from the
         * chCur read by getChCur.
         */
        public String getdChCur() {
            return dChCur;
        }

        public String getWorkState() {
            return workState;
        }

        public String getSoc() {
            return soc;
        }

        /**
         * Kept separate from soc; both are returned as stored, and nothing here chooses between
         * them.
         */
        public String getApp_show_soc() {
            return app_show_soc;
        }
    }

}
