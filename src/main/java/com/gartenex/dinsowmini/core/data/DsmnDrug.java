/*
 * Describes one drug as Gson-mapped JSON: name, image path, quantities, start date and meal, unit
 * id, a meal-usage code and six slot flags. DsmnDrugUsage.calculateDrugUsageSummary reads the slot
 * flags and mealUsage of each drug in its list to count drugs per slot; it reads no other field
 * here. downloadImage has no @Expose and starts false.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnDrug {
    @Expose
    @SerializedName("drug_id")
    private String drugId = "";

    @Expose
    @SerializedName("drug_name")
    private String drugName = "";

    @Expose
    @SerializedName("drug_image_path")
    private String drugImagePath = "";

    /**
     * Quantities are floats, so fractional amounts such as 0.5 fit; nothing here checks that
     * takeQuantity stays at or below totalQuantity.
     */
    @Expose
    @SerializedName("total_quantity")
    private float totalQuantity = 0.0f;

    @Expose
    @SerializedName("take_quantity")
    private float takeQuantity = 0.0f;

    /**
     * takeStartDate is kept as the raw JSON string and never parsed here, so its format is
     * whatever the sender used.
     */
    @Expose
    @SerializedName("take_start_date")
    private String takeStartDate = "";

    /**
     * Unlike mealUsage, takeStartMeal is not read by the usage summary in DsmnDrugUsage.
     */
    @Expose
    @SerializedName("take_start_meal")
    private int takeStartMeal = 0;

    @Expose
    @SerializedName("drug_unit_id")
    private String drugUnitId = "";

    // 1 = before meal, 2 = with meal, 3 = after meal
    @Expose
    @SerializedName("meal_usage")
    private int mealUsage = 0;

    /**
     * Each slot flag is an int, and the summary in DsmnDrugUsage counts a slot only when it is
     * exactly 1, so 0, 2 or any other value leaves the drug uncounted for that slot. A drug that
     * sets several flags is counted once in each of them.
     */
    @Expose
    @SerializedName("breakfast")
    private int breakfast = 0;

    @Expose
    @SerializedName("lunch")
    private int lunch = 0;

    @Expose
    @SerializedName("dinner")
    private int dinner = 0;

    @Expose
    @SerializedName("before_sleep")
    private int beforeSleep = 0;

    /**
     * The every_4hours and every_6hours flags, like before_sleep, are counted with no split by
     * mealUsage.
     */
    @Expose
    @SerializedName("every_4hours")
    private int every4Hours = 0;

    @Expose
    @SerializedName("every_6hours")
    private int every6Hours = 0;

    private boolean downloadImage = false;

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugImagePath() {
        return drugImagePath;
    }

    public void setDrugImagePath(String drugImagePath) {
        this.drugImagePath = drugImagePath;
    }

    public float getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(float totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public float getTakeQuantity() {
        return takeQuantity;
    }

    public void setTakeQuantity(float takeQuantity) {
        this.takeQuantity = takeQuantity;
    }

    public String getTakeStartDate() {
        return takeStartDate;
    }

    public void setTakeStartDate(String takeStartDate) {
        this.takeStartDate = takeStartDate;
    }

    public int getTakeStartMeal() {
        return takeStartMeal;
    }

    public void setTakeStartMeal(int takeStartMeal) {
        this.takeStartMeal = takeStartMeal;
    }

    public String getDrugUnitId() {
        return drugUnitId;
    }

    public void setDrugUnitId(String drugUnitId) {
        this.drugUnitId = drugUnitId;
    }

    public int getMealUsage() {
        return mealUsage;
    }

    public void setMealUsage(int mealUsage) {
        this.mealUsage = mealUsage;
    }

    public int getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(int breakfast) {
        this.breakfast = breakfast;
    }

    public int getLunch() {
        return lunch;
    }

    public void setLunch(int lunch) {
        this.lunch = lunch;
    }

    public int getDinner() {
        return dinner;
    }

    public void setDinner(int dinner) {
        this.dinner = dinner;
    }

    public int getBeforeSleep() {
        return beforeSleep;
    }

    public void setBeforeSleep(int beforeSleep) {
        this.beforeSleep = beforeSleep;
    }

    public int getEvery4Hours() {
        return every4Hours;
    }

    public void setEvery4Hours(int every4Hours) {
        this.every4Hours = every4Hours;
    }

    public int getEvery6Hours() {
        return every6Hours;
    }

    public void setEvery6Hours(int every6Hours) {
        this.every6Hours = every6Hours;
    }

    public boolean isDownloadImage() {
        return downloadImage;
    }

    public void setDownloadImage(boolean downloadImage) {
        this.downloadImage = downloadImage;
    }
}
