/*
 * Holds fifteen independent int counters, one for each dose slot named by its fields, which
 * callers fill through setters and read back through getters. reset() zeroes all fifteen so one
 * instance can be reused for another tally. There are no Gson annotations and no logic linking the
 * counters, so each value is exactly the last one set.
 */
package com.gartenex.dinsowmini.core.data;

public class DsmnDrugUsageSummary {

    /**
     * The breakfast total is stored apart from the before, with and after meal counts below.
     * Nothing keeps it equal to their sum, so a caller that changes the parts must update it too
     * if the two should agree; lunch and dinner work the same way.
     */
    private int totalBreakfast = 0;
    private int totalBreakfastBeforeMeal = 0;
    private int totalBreakfastWithMeal = 0;
    private int totalBreakfastAfterMeal = 0;
    private int totalLunch = 0;
    private int totalLunchBeforeMeal = 0;
    private int totalLunchWithMeal = 0;
    private int totalLunchAfterMeal = 0;
    private int totalDinner = 0;
    private int totalDinnerBeforeMeal = 0;
    private int totalDinnerWithMeal = 0;
    private int totalDinnerAfterMeal = 0;
    /**
     * The before-sleep, every-4-hours and every-6-hours counters have no before/with/after split.
     */
    private int totalBeforeSleep = 0;
    private int totalEvery4Hours = 0;
    private int totalEvery6Hours = 0;

    /**
     * Every counter already starts at zero from its initializer, so a new instance matches one
     * that has just been reset.
     */
    public DsmnDrugUsageSummary() {

    }

    /**
     * Assigns zero to all fifteen counters in place. Any new counter field must be added here too,
     * or it would carry its old value into the next tally. Example: after setTotalLunch(3) then
     * reset(), getTotalLunch() returns 0.
     */
    public void reset() {
        totalBreakfast = 0;
        totalBreakfastBeforeMeal = 0;
        totalBreakfastWithMeal = 0;
        totalBreakfastAfterMeal = 0;
        totalLunch = 0;
        totalLunchBeforeMeal = 0;
        totalLunchWithMeal = 0;
        totalLunchAfterMeal = 0;
        totalDinner = 0;
        totalDinnerBeforeMeal = 0;
        totalDinnerWithMeal = 0;
        totalDinnerAfterMeal = 0;
        totalBeforeSleep = 0;
        totalEvery4Hours = 0;
        totalEvery6Hours = 0;
    }

    public int getTotalBreakfast() {
        return totalBreakfast;
    }

    /**
     * Stores the value as given with no range check, so negative counts are kept; every setter in
     * this class behaves the same way.
     */
    public void setTotalBreakfast(int totalBreakfast) {
        this.totalBreakfast = totalBreakfast;
    }

    public int getTotalBreakfastBeforeMeal() {
        return totalBreakfastBeforeMeal;
    }

    public void setTotalBreakfastBeforeMeal(int totalBreakfastBeforeMeal) {
        this.totalBreakfastBeforeMeal = totalBreakfastBeforeMeal;
    }

    public int getTotalBreakfastWithMeal() {
        return totalBreakfastWithMeal;
    }

    public void setTotalBreakfastWithMeal(int totalBreakfastWithMeal) {
        this.totalBreakfastWithMeal = totalBreakfastWithMeal;
    }

    public int getTotalBreakfastAfterMeal() {
        return totalBreakfastAfterMeal;
    }

    public void setTotalBreakfastAfterMeal(int totalBreakfastAfterMeal) {
        this.totalBreakfastAfterMeal = totalBreakfastAfterMeal;
    }

    public int getTotalLunch() {
        return totalLunch;
    }

    public void setTotalLunch(int totalLunch) {
        this.totalLunch = totalLunch;
    }

    public int getTotalLunchBeforeMeal() {
        return totalLunchBeforeMeal;
    }

    public void setTotalLunchBeforeMeal(int totalLunchBeforeMeal) {
        this.totalLunchBeforeMeal = totalLunchBeforeMeal;
    }

    public int getTotalLunchWithMeal() {
        return totalLunchWithMeal;
    }

    public void setTotalLunchWithMeal(int totalLunchWithMeal) {
        this.totalLunchWithMeal = totalLunchWithMeal;
    }

    public int getTotalLunchAfterMeal() {
        return totalLunchAfterMeal;
    }

    public void setTotalLunchAfterMeal(int totalLunchAfterMeal) {
        this.totalLunchAfterMeal = totalLunchAfterMeal;
    }

    public int getTotalDinner() {
        return totalDinner;
    }

    public void setTotalDinner(int totalDinner) {
        this.totalDinner = totalDinner;
    }

    public int getTotalDinnerBeforeMeal() {
        return totalDinnerBeforeMeal;
    }

    public void setTotalDinnerBeforeMeal(int totalDinnerBeforeMeal) {
        this.totalDinnerBeforeMeal = totalDinnerBeforeMeal;
    }

    public int getTotalDinnerWithMeal() {
        return totalDinnerWithMeal;
    }

    public void setTotalDinnerWithMeal(int totalDinnerWithMeal) {
        this.totalDinnerWithMeal = totalDinnerWithMeal;
    }

    public int getTotalDinnerAfterMeal() {
        return totalDinnerAfterMeal;
    }

    public void setTotalDinnerAfterMeal(int totalDinnerAfterMeal) {
        this.totalDinnerAfterMeal = totalDinnerAfterMeal;
    }

    public int getTotalBeforeSleep() {
        return totalBeforeSleep;
    }

    public void setTotalBeforeSleep(int totalBeforeSleep) {
        this.totalBeforeSleep = totalBeforeSleep;
    }

    public int getTotalEvery4Hours() {
        return totalEvery4Hours;
    }

    public void setTotalEvery4Hours(int totalEvery4Hours) {
        this.totalEvery4Hours = totalEvery4Hours;
    }

    public int getTotalEvery6Hours() {
        return totalEvery6Hours;
    }

    public void setTotalEvery6Hours(int totalEvery6Hours) {
        this.totalEvery6Hours = totalEvery6Hours;
    }
}
