package com.gartenex.dinsowmini.core.data;

/**
 * Section header row (row type 1) of the monitor-user list; its data type names the section.
 */
public class DsmnElderMonitorUserSection implements DsmnElderMonitorRow {
    private String sectionTitle = "";
    private int dataType;

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public int getRowType() {
        return 1;
    }
}
