/*
 * Describes one content menu entry by a level, a string type code, a localized title id, an image
 * id and a plain title text. The constants are the type codes in two groups, and all of them are
 * strings. Each field is set by its own setter, which touches no other field.
 */
package com.gartenex.dinsowmini.activity.data;

public class DsmnElderTabContentMenu {

    /**
     * These codes ("2001" to "2003", "104", "105") do not overlap with the single-digit group
     * below.
     */
    public final static String SAWASDEE_SYSTEM_CONTENT_CATEGORY_HEALTHY = "2001";
    public final static String SAWASDEE_SYSTEM_CONTENT_CATEGORY_FOOD = "2002";
    public final static String SAWASDEE_SYSTEM_CONTENT_CATEGORY_ACTIVITY = "2003";
    public final static String SAWASDEE_SYSTEM_CONTENT_KNOWLEDGE_PATIENTS = "104";
    public final static String SAWASDEE_SYSTEM_CONTENT_PILL_LIST = "105";

    /**
     * Codes "1" to "8" repeat values used by the other menu classes, so the same string can mean
     * different entries depending on which class's constants it is checked against.
     */
    public final static String SYSTEM_CONTENT_CATEGORY_TRAVEL = "1";
    public final static String SYSTEM_CONTENT_CATEGORY_JOKE = "2";
    public final static String SYSTEM_CONTENT_CATEGORY_EXERCISE = "3";
    public final static String SYSTEM_CONTENT_CATEGORY_KARAOKE = "4";
    public final static String SYSTEM_CONTENT_CATEGORY_FAMILY = "5";
    public final static String SYSTEM_CONTENT_CATEGORY_SONG = "6";
    public final static String SYSTEM_CONTENT_CATEGORY_DHAMMA = "7";
    public final static String SYSTEM_CONTENT_CATEGORY_PRAY = "8";

    /**
     * Both start as empty strings, not null, so equals on them works until a setter stores null.
     */
    private String menuLevel = "";
    private String menuType = "";

    /**
     * Stays 0 until set, like imageId below.
     */
    private int titleLocalizedId = 0;

    private int imageId = 0;

    /**
     * Kept apart from titleLocalizedId; setting one does not change the other.
     */
    private String titleText = "";

    public DsmnElderTabContentMenu() {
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

    public String getMenuLevel() {
        return menuLevel;
    }

    public void setMenuLevel(String menuLevel) {
        this.menuLevel = menuLevel;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}
