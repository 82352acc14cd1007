package com.gartenex.dinsowmini.core.service.menuorder.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One menu of a tenant's menu order. The level is "system" (a built-in menu id) or "tenant" (the
 * description is shown). The index is the menu's place in the order, set by the app.
 */
public class DsmnMenuOrderTenantMenu {
    @Expose @SerializedName("menu_type")
    private String menuType = "";
    @Expose @SerializedName("menu_level")
    private String menuLevel = "";
    @Expose @SerializedName("menu_id")
    private String menuId = "";
    @Expose @SerializedName("menu_desc")
    private String menuDesc = "";
    @Expose @SerializedName("menu_bgcolor")
    private String menuBgColor = "";
    private int menuIndex;

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getMenuLevel() {
        return menuLevel;
    }

    public void setMenuLevel(String menuLevel) {
        this.menuLevel = menuLevel;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuDesc() {
        return menuDesc;
    }

    public void setMenuDesc(String menuDesc) {
        this.menuDesc = menuDesc;
    }

    public String getMenuBgColor() {
        return menuBgColor;
    }

    public void setMenuBgColor(String menuBgColor) {
        this.menuBgColor = menuBgColor;
    }

    public int getMenuIndex() {
        return menuIndex;
    }

    public void setMenuIndex(int menuIndex) {
        this.menuIndex = menuIndex;
    }
}
