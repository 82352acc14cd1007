/*
 * Describes one entry of a further menu list by a string type code, a localized title id and an
 * image id. The constants are the known type codes.
 */
package com.gartenex.dinsowmini.activity.data;

public class DsmnElderTabMoreMenu {

    /**
     * Codes run "1" to "9" as strings; compare them with equals, because the same values occur in
     * the other menu classes.
     */
    public final static String SYSTEM_MENU_ELDER_PROFILE = "1";
    public final static String SYSTEM_MENU_ELDER_PILL_REMINDER = "2";
    public final static String SYSTEM_MENU_ELDER_PHONE_BOOK = "3";
    public final static String SYSTEM_MENU_ELDER_GENERAL_REMINDER = "4";
    public final static String SYSTEM_MENU_ELDER_CAREGIVER = "5";
    public final static String SYSTEM_MENU_ELDER_GUESS_WHO_GAME = "6";
    public final static String SYSTEM_MENU_ELDER_HEALTH_INFORMATION = "7";
    public final static String SYSTEM_MENU_ELDER_PRIVACY = "8";
    public final static String SYSTEM_MENU_ELDER_NOTIFY_SETTING = "9";

    private String menuType = "";

    private int titleLocalizedId = 0;

    /**
     * Stays 0 until set, as titleLocalizedId does.
     */
    private int imageId = 0;

    public DsmnElderTabMoreMenu() {
    }

    public int getTitleLocalizedId() {
        return titleLocalizedId;
    }

    public void setTitleLocalizedId(int titleLocalizedId) {
        this.titleLocalizedId = titleLocalizedId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

}
