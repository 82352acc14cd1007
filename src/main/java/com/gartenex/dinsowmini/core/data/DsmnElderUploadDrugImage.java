/*
 * Links one elder and a drug id to a drug image path, each field @Expose under its @SerializedName
 * key.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderUploadDrugImage {
  /**
   * A key absent from the JSON keeps its field at the initial value, since Gson constructs the
   * object with the implicit no-argument constructor.
   */
  @Expose
  @SerializedName("elder_user_id")
  private String elderUserId = "";

  @Expose
  @SerializedName("drug_id")
  private String drugId = "";

  @Expose
  @SerializedName("drug_image_path")
  private String drugImagePath = "";

  public String getElderUserId() {
    return elderUserId;
  }

  public void setElderUserId(String elderUserId) {
    this.elderUserId = elderUserId;
  }

  public String getDrugId() {
    return drugId;
  }

  public void setDrugId(String drugId) {
    this.drugId = drugId;
  }

  public String getDrugImagePath() {
    return drugImagePath;
  }

  public void setDrugImagePath(String drugImagePath) {
    this.drugImagePath = drugImagePath;
  }

}
