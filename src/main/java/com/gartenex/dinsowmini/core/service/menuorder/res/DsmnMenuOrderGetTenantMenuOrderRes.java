/*
 * Holds the Gson-mapped reply to a tenant menu order request: a robot serial number, a tenant code
 * and a list of tenant menu entries, read and written through plain getters and setters.
 */
package com.gartenex.dinsowmini.core.service.menuorder.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnMenuOrderGetTenantMenuOrderRes {

    @SerializedName("robot_serial_no")
    @Expose
    private String robotSerialNo;

    @SerializedName("tenant_code")
    @Expose
    private String tenantCode;


    @SerializedName("menu_order")
    @Expose
    private List<DsmnMenuOrderTenantMenu> menuOrder;

    /**
     * Starts every field non-null, with empty strings and an empty list, so a key missing from the
     * JSON keeps these defaults when Gson builds the object with this constructor; an explicit
     * null in the JSON or a setter can still store null.
     */
    public DsmnMenuOrderGetTenantMenuOrderRes(){
        robotSerialNo = "";
        tenantCode = "";
        menuOrder = new ArrayList<DsmnMenuOrderTenantMenu>();
    }


    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public List<DsmnMenuOrderTenantMenu> getMenuOrder() {
        return menuOrder;
    }

    public void setMenuOrder(List<DsmnMenuOrderTenantMenu> menuOrder) {
        this.menuOrder = menuOrder;
    }
}
