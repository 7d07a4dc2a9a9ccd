/*
 * Carries a reference to the chosen row, so a subscriber sees later changes to it. type is 0 when
 * never set.
 */
package com.meltatec.ibms.bean;

/**
 * EventBus event: a device row was chosen. Type 2 comes from the search screen; 0 from the list.
 */
public class DeviceInfoEvent {

    private ApplistBeanForList.RowsData data;
    private int type;

    public ApplistBeanForList.RowsData getData() {
        return data;
    }

    public void setData(ApplistBeanForList.RowsData data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
