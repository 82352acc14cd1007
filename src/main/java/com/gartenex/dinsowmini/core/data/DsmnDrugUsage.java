/*
 * Holds a drug schedule: six slots each with an enabled int and a time string, a list of DsmnDrug,
 * and a derived DsmnDrugUsageSummary. The slot fields and drug list map to JSON through Gson,
 * while the summary has no @Expose and no setter and is changed only by calculateDrugUsageSummary.
 * The summary therefore matches the drug list only after that method runs, and goes stale after
 * setDrugList or edits to the list until it is called again.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnDrugUsage {
    /**
     * The enabled fields are ints and the time fields raw strings; calculateDrugUsageSummary reads
     * neither, so a slot disabled here still gets counted from the drugs' own flags.
     */
    @Expose
    @SerializedName("breakfast_enabled")
    private int breakfastEnabled = 0;

    @Expose
    @SerializedName("breakfast_time")
    private String breakfastTime = "";

    @Expose
    @SerializedName("lunch_enabled")
    private int lunchEnabled = 0;

    @Expose
    @SerializedName("lunch_time")
    private String lunchTime = "";

    @Expose
    @SerializedName("dinner_enabled")
    private int dinnerEnabled = 0;

    @Expose
    @SerializedName("dinner_time")
    private String dinnerTime = "";

    @Expose
    @SerializedName("before_sleep_enabled")
    private int beforeSleepEnabled = 0;

    @Expose
    @SerializedName("before_sleep_time")
    private String beforeSleepTime = "";

    @Expose
    @SerializedName("every_4hours_enabled")
    private int every4HoursEnabled = 0;

    @Expose
    @SerializedName("every_4hours_time")
    private String every4HoursTime = "";

    @Expose
    @SerializedName("every_6hours_enabled")
    private int every6HoursEnabled = 0;

    @Expose
    @SerializedName("every_6hours_time")
    private String every6HoursTime = "";

    @Expose
    @SerializedName("drug_list")
    private List<DsmnDrug> drugList = new ArrayList<>();

    /**
     * Created once with the object and kept for its whole life; getDrugUsageSummary hands back
     * this same instance, so callers holding it see later recalculations.
     */
    private DsmnDrugUsageSummary drugUsageSummary = new DsmnDrugUsageSummary();

    public int getBreakfastEnabled() {
        return breakfastEnabled;
    }

    public void setBreakfastEnabled(int breakfastEnabled) {
        this.breakfastEnabled = breakfastEnabled;
    }

    public String getBreakfastTime() {
        return breakfastTime;
    }

    public void setBreakfastTime(String breakfastTime) {
        this.breakfastTime = breakfastTime;
    }

    public int getLunchEnabled() {
        return lunchEnabled;
    }

    public void setLunchEnabled(int lunchEnabled) {
        this.lunchEnabled = lunchEnabled;
    }

    public String getLunchTime() {
        return lunchTime;
    }

    public void setLunchTime(String lunchTime) {
        this.lunchTime = lunchTime;
    }

    public int getDinnerEnabled() {
        return dinnerEnabled;
    }

    public void setDinnerEnabled(int dinnerEnabled) {
        this.dinnerEnabled = dinnerEnabled;
    }

    public String getDinnerTime() {
        return dinnerTime;
    }

    public void setDinnerTime(String dinnerTime) {
        this.dinnerTime = dinnerTime;
    }

    public int getBeforeSleepEnabled() {
        return beforeSleepEnabled;
    }

    public void setBeforeSleepEnabled(int beforeSleepEnabled) {
        this.beforeSleepEnabled = beforeSleepEnabled;
    }

    public String getBeforeSleepTime() {
        return beforeSleepTime;
    }

    public void setBeforeSleepTime(String beforeSleepTime) {
        this.beforeSleepTime = beforeSleepTime;
    }

    public int getEvery4HoursEnabled() {
        return every4HoursEnabled;
    }

    public void setEvery4HoursEnabled(int every4HoursEnabled) {
        this.every4HoursEnabled = every4HoursEnabled;
    }

    public String getEvery4HoursTime() {
        return every4HoursTime;
    }

    public void setEvery4HoursTime(String every4HoursTime) {
        this.every4HoursTime = every4HoursTime;
    }

    public int getEvery6HoursEnabled() {
        return every6HoursEnabled;
    }

    public void setEvery6HoursEnabled(int every6HoursEnabled) {
        this.every6HoursEnabled = every6HoursEnabled;
    }

    public String getEvery6HoursTime() {
        return every6HoursTime;
    }

    public void setEvery6HoursTime(String every6HoursTime) {
        this.every6HoursTime = every6HoursTime;
    }

    public List<DsmnDrug> getDrugList() {
        return drugList;
    }

    /**
     * The list is stored by reference and the summary is not updated here; call
     * calculateDrugUsageSummary afterward to bring the counts in line.
     */
    public void setDrugList(List<DsmnDrug> drugList) {
        this.drugList = drugList;
    }

    public DsmnDrugUsageSummary getDrugUsageSummary() {
        return drugUsageSummary;
    }

    /**
     * Counts, for each slot, how many drugs in drugList set that slot's flag to exactly 1, and for
     * breakfast, lunch and dinner also splits the count by mealUsage. Each counter rises by one
     * through its getter and setter, so totals match the current list only if reset() leaves them
     * at zero. Example: drug A with breakfast=1, mealUsage=1 and drug B with breakfast=1,
     * dinner=1, mealUsage=3 give totalBreakfast 2, totalBreakfastBeforeMeal 1,
     * totalBreakfastAfterMeal 1, totalDinner 1 and totalDinnerAfterMeal 1.
     */
    public void calculateDrugUsageSummary() {
        drugUsageSummary.reset();

        // An empty list leaves the summary as reset() left it; a null list, as setDrugList(null)
        // can store, throws NullPointerException at this loop.
        for (DsmnDrug drug: drugList) {
            if (drug.getBreakfast() == 1) {
                drugUsageSummary.setTotalBreakfast(drugUsageSummary.getTotalBreakfast() + 1);
                // A mealUsage outside 1 to 3, including the default 0, matches no case, so the
                // drug adds to totalBreakfast but to none of the three split counts, which can
                // then sum to less than the total.
                switch (drug.getMealUsage()) {
                    case 1: // Before meal
                        drugUsageSummary.setTotalBreakfastBeforeMeal(drugUsageSummary.getTotalBreakfastBeforeMeal() + 1);
                        break;
                    case 2: // With meal
                        drugUsageSummary.setTotalBreakfastWithMeal(drugUsageSummary.getTotalBreakfastWithMeal() + 1);
                        break;
                    case 3: // After meal
                        drugUsageSummary.setTotalBreakfastAfterMeal(drugUsageSummary.getTotalBreakfastAfterMeal() + 1);
                        break;
                }
            }

            // Lunch follows the same rule as breakfast but is checked on its own, so one drug can
            // add to several slots in a single pass.
            if (drug.getLunch() == 1) {
                drugUsageSummary.setTotalLunch(drugUsageSummary.getTotalLunch() + 1);
                switch (drug.getMealUsage()) {
                    case 1: // Before meal
                        drugUsageSummary.setTotalLunchBeforeMeal(drugUsageSummary.getTotalLunchBeforeMeal() + 1);
                        break;
                    case 2: // With meal
                        drugUsageSummary.setTotalLunchWithMeal(drugUsageSummary.getTotalLunchWithMeal() + 1);
                        break;
                    case 3: // After meal
                        drugUsageSummary.setTotalLunchAfterMeal(drugUsageSummary.getTotalLunchAfterMeal() + 1);
                        break;
                }
            }

            if (drug.getDinner() == 1) {
                drugUsageSummary.setTotalDinner(drugUsageSummary.getTotalDinner() + 1);
                switch (drug.getMealUsage()) {
                    case 1: // Before meal
                        drugUsageSummary.setTotalDinnerBeforeMeal(drugUsageSummary.getTotalDinnerBeforeMeal() + 1);
                        break;
                    case 2: // With meal
                        drugUsageSummary.setTotalDinnerWithMeal(drugUsageSummary.getTotalDinnerWithMeal() + 1);
                        break;
                    case 3: // After meal
                        drugUsageSummary.setTotalDinnerAfterMeal(drugUsageSummary.getTotalDinnerAfterMeal() + 1);
                        break;
                }
            }

            // Before-sleep and the two interval slots keep only a total, and mealUsage is not
            // consulted for them.
            if (drug.getBeforeSleep() == 1) {
                drugUsageSummary.setTotalBeforeSleep(drugUsageSummary.getTotalBeforeSleep() + 1);
            }

            if (drug.getEvery4Hours() == 1) {
                drugUsageSummary.setTotalEvery4Hours(drugUsageSummary.getTotalEvery4Hours() + 1);
            }

            if (drug.getEvery6Hours() == 1) {
                drugUsageSummary.setTotalEvery6Hours(drugUsageSummary.getTotalEvery6Hours() + 1);
            }
        }
    }
}
