/*
 * Holds a string menu code and a localized title id for one health menu entry, and defines the
 * known codes as constants.
 */
package com.gartenex.dinsowmini.activity.data;

public class DsmnElderHealthMenu {

    /**
     * The codes are strings, so compare them with equals; "2" and "3" also appear as values in
     * other menu classes.
     */
    public final static String ELDER_HEALTH_MENU_STROKE = "800";
    public final static String ELDER_HEALTH_MENU_BLOOD_PRESSURE = "3";
    public final static String ELDER_HEALTH_MENU_PULSE = "2";

    private int titleLocalizedId = 0;

    private String menuType = "";

    public DsmnElderHealthMenu() {
    }

    public int getTitleLocalizedId() {
        return titleLocalizedId;
    }

    public void setTitleLocalizedId(int titleLocalizedId) {
        this.titleLocalizedId = titleLocalizedId;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

}
