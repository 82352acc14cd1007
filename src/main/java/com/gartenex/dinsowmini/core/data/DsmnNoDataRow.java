package com.gartenex.dinsowmini.core.data;

/**
 * The "no data" row (row type 2) of the monitor-user list.
 */
public class DsmnNoDataRow implements DsmnElderMonitorRow {
    private int dataType;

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
        return 2;
    }
}
