/*
 * Gson-mapped elder profile holding contact data, body measures, alert thresholds and free-text
 * medical history, all as @Expose fields with snake_case keys. Strings default to empty and
 * numbers to zero, so parsing a reply that omits a key still yields usable values. copyValues
 * overwrites every field from another instance in place, which keeps this object's identity, so
 * any reference to it, such as DsmnElder's userDetail, sees the new values.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderDetail {

    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("profile_image_path")
    private String profileImagePath = "";

    @Expose
    @SerializedName("sex")
    private String sex = "";

    /**
     * The birth date is kept as the raw string from JSON; no format is parsed or checked here.
     */
    @Expose
    @SerializedName("birth_date")
    private String birthDate = "";

    @Expose
    @SerializedName("address")
    private String address = "";

    @Expose
    @SerializedName("home_phone")
    private String homePhone = "";

    @Expose
    @SerializedName("mobile_phone")
    private String mobilePhone = "";

    /**
     * The map coordinate is one string rather than separate numbers, so any split into parts
     * happens outside this class.
     */
    @Expose
    @SerializedName("map_coordinate")
    private String mapCoordinate = "";

    /**
     * The blood pressure and heart rate thresholds are ints and the temperature threshold is a
     * float. Zero is both the default and what an absent key leaves. Nothing here checks that a
     * low limit sits below its matching height limit. The JSON keys drop "blood", so the
     * low_pressure_to_alert key maps to lowBloodPressureToAlert.
     */
    @Expose
    @SerializedName("low_pressure_to_alert")
    private int lowBloodPressureToAlert = 0;

    @Expose
    @SerializedName("height_pressure_to_alert")
    private int heightBloodPressureToAlert = 0;

    @Expose
    @SerializedName("height_temperature_to_alert")
    private float heightTemperatureToAlert = 0.0f;

    @Expose
    @SerializedName("low_heart_rate_to_alert")
    private int lowHeartRateToAlert = 0;

    @Expose
    @SerializedName("height_heart_rate_to_alert")
    private int heightHeartRateToAlert = 0;

    @Expose
    @SerializedName("medication_problem")
    private String medicationProblem = "";

    @Expose
    @SerializedName("medication_allergy")
    private String medicationAllergy = "";

    /**
     * Weight and height are floats with no unit or range enforced; 0.0f is also what an absent key
     * leaves.
     */
    @Expose
    @SerializedName("weight")
    private float weight = 0.0f;

    @Expose
    @SerializedName("height")
    private float height = 0.0f;

    /**
     * Blood group, drug frequency, surgery history, other allergy, smoking and drinking are free
     * strings; no set of allowed values limits them.
     */
    @Expose
    @SerializedName("blood_group")
    private String bloodGroup = "";

    @Expose
    @SerializedName("frequency_used_drug")
    private String frequencyUsedDrug = "";

    @Expose
    @SerializedName("surgery_history")
    private String surgeryHistory = "";

    @Expose
    @SerializedName("other_allergy")
    private String otherAllergy = "";

    @Expose
    @SerializedName("smoking")
    private String smoking = "";

    @Expose
    @SerializedName("drinking")
    private String drinking = "";

    /**
     * countryCode, hospitalPhone and hn are declared last and their accessors sit after
     * copyValues, but copyValues still copies them.
     */
    @Expose
    @SerializedName("country_code")
    private String countryCode = "";

    @Expose
    @SerializedName("hospital_phone")
    private String hospitalPhone = "";

    @Expose
    @SerializedName("hn")
    private String hn = "";



    /**
     * Field initializers run in this constructor, which Gson calls before filling keys, so absent
     * keys keep the defaults above.
     */
    public DsmnElderDetail() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getMapCoordinate() {
        return mapCoordinate;
    }

    public void setMapCoordinate(String mapCoordinate) {
        this.mapCoordinate = mapCoordinate;
    }

    /**
     * Getters and setters in this class pass values straight through with no validation.
     */
    public int getLowBloodPressureToAlert() {
        return lowBloodPressureToAlert;
    }

    public void setLowBloodPressureToAlert(int lowBloodPressureToAlert) {
        this.lowBloodPressureToAlert = lowBloodPressureToAlert;
    }

    public int getHeightBloodPressureToAlert() {
        return heightBloodPressureToAlert;
    }

    public void setHeightBloodPressureToAlert(int heightBloodPressureToAlert) {
        this.heightBloodPressureToAlert = heightBloodPressureToAlert;
    }

    public float getHeightTemperatureToAlert() {
        return heightTemperatureToAlert;
    }

    public void setHeightTemperatureToAlert(float heightTemperatureToAlert) {
        this.heightTemperatureToAlert = heightTemperatureToAlert;
    }

    public int getLowHeartRateToAlert() {
        return lowHeartRateToAlert;
    }

    public void setLowHeartRateToAlert(int lowHeartRateToAlert) {
        this.lowHeartRateToAlert = lowHeartRateToAlert;
    }

    public int getHeightHeartRateToAlert() {
        return heightHeartRateToAlert;
    }

    public void setHeightHeartRateToAlert(int heightHeartRateToAlert) {
        this.heightHeartRateToAlert = heightHeartRateToAlert;
    }

    public String getMedicationProblem() {
        return medicationProblem;
    }

    public void setMedicationProblem(String medicationProblem) {
        this.medicationProblem = medicationProblem;
    }

    public String getMedicationAllergy() {
        return medicationAllergy;
    }

    public void setMedicationAllergy(String medicationAllergy) {
        this.medicationAllergy = medicationAllergy;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getFrequencyUsedDrug() {
        return frequencyUsedDrug;
    }

    public void setFrequencyUsedDrug(String frequencyUsedDrug) {
        this.frequencyUsedDrug = frequencyUsedDrug;
    }

    public String getSurgeryHistory() {
        return surgeryHistory;
    }

    public void setSurgeryHistory(String surgeryHistory) {
        this.surgeryHistory = surgeryHistory;
    }

    public String getOtherAllergy() {
        return otherAllergy;
    }

    public void setOtherAllergy(String otherAllergy) {
        this.otherAllergy = otherAllergy;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    /**
     * Overwrites all 26 fields with the values from detail, one field at a time, and keeps this
     * object's identity. Strings are shared by reference, which is harmless because String is
     * immutable, and numbers are copied. A null detail throws NullPointerException at the first
     * getter. Null strings inside detail are copied as null. A field added to the class must also
     * be added here, or copies would keep stale data for it. Example: a target with weight 70.5
     * that copies a source with weight 0.0 ends with 0.0, because zeros are copied like any other
     * value.
     */
    public void copyValues(DsmnElderDetail detail) {
        this.name = detail.getName();
        this.profileImagePath = detail.getProfileImagePath();
        this.sex = detail.getSex();
        this.birthDate = detail.getBirthDate();
        this.address = detail.getAddress();
        this.homePhone = detail.getHomePhone();
        this.mobilePhone = detail.getMobilePhone();
        this.mapCoordinate = detail.getMapCoordinate();
        this.lowBloodPressureToAlert = detail.getLowBloodPressureToAlert();
        this.heightBloodPressureToAlert = detail.getHeightBloodPressureToAlert();
        this.heightTemperatureToAlert = detail.getHeightTemperatureToAlert();
        this.lowHeartRateToAlert = detail.getLowHeartRateToAlert();
        this.heightHeartRateToAlert = detail.getHeightHeartRateToAlert();
        this.medicationProblem = detail.getMedicationProblem();
        this.medicationAllergy = detail.getMedicationAllergy();
        this.weight = detail.getWeight();
        this.height = detail.getHeight();
        this.bloodGroup = detail.getBloodGroup();
        this.frequencyUsedDrug = detail.getFrequencyUsedDrug();
        this.surgeryHistory= detail.getSurgeryHistory();
        this.otherAllergy = detail.getOtherAllergy();
        this.smoking = detail.getSmoking();
        this.drinking = detail.getDrinking();
        this.countryCode = detail.getCountryCode();
        this.hospitalPhone = detail.getHospitalPhone();
        this.hn = detail.getHn();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getHospitalPhone() {
        return hospitalPhone;
    }

    public void setHospitalPhone(String hospitalPhone) {
        this.hospitalPhone = hospitalPhone;
    }

    public String getHn() {
        return hn;
    }

    public void setHn(String hn) {
        this.hn = hn;
    }
}
