/*
 * One class serves several drug commands, chosen by the cmd given at construction:
 * ELDER_DRUG_ADDED, ELDER_DRUG_UPDATED, and any other value, which process handles as a deletion.
 * process marks the push as processed and acts only when the payload's elder has a local record.
 * For add and update it asks the elder service for the drug detail, stores it, may download the
 * drug image, and broadcasts from inside the service callbacks. For delete it removes the drug row
 * and its image file and broadcasts directly. For add and update the broadcast comes from the
 * callbacks rather than from process itself, and a DsmnException raised in a callback is logged
 * there, not by process's outer catch blocks.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnDrug;
import com.gartenex.dinsowmini.core.data.DsmnDrugBriefData;
import com.gartenex.dinsowmini.core.data.DsmnDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugDownloadDrugImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDrugGetDrugCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderDrugData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderDrug extends Push implements IProcessablePush {
	private static final String CLASSNAME = "PushElderDrug";
	
	/**
	 * Serialized by Gson under "data"; holds the elder user id, the drug id, the image path and
	 * the image-changed flag that process reads, and the image path that it sets.
	 */
	@Expose
	@SerializedName("data")
	private PushElderDrugData data;
	
	/**
	 * cmd is not checked here; any value other than ELDER_DRUG_ADDED or ELDER_DRUG_UPDATED later
	 * takes the delete branch of process.
	 */
	public PushElderDrug(int cmd) {
		super();
		data = new PushElderDrugData();
		setCmd(cmd);
	}
	
	public PushElderDrugData getData() {
		return data;
	}

	public void setData(PushElderDrugData data) {
		this.data = data;
	}
	
	/**
	 * The caller picks the command; null is returned when the payload JSON does not produce a data
	 * object.
	 */
	public static PushElderDrug create(int cmd, PushSender pushSender, JSONObject jData, String pushId, String robotSerialNo, String elderUserId, String userId) {
		PushElderDrug ret = null;
		
		PushElderDrugData data = PushElderDrugData.create(jData.toString());
		if (data != null) {
			ret = new PushElderDrug(cmd);
			ret.setPushId(pushId);
			ret.getSender().copyData(pushSender);
			ret.setDataElderUserId(elderUserId);
			ret.setDataUserId(userId);
			ret.setDataRobotSerialNo(robotSerialNo);
			ret.setData(data);
		}
		
		return ret;
	}

	@Override
	public void log(String step) {
		super.log(step);
		// Adds the command to the log because this one class covers several commands.
		Logger.d(String.format("%s cmd: %d", step, getCmd()));
		this.data.log(step);
	}

	@Override
	public void process(Context context) {
		String logStep = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
		
		try {
			log(logStep);
			
			// update the processed flag in database
			DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());
			
			// user and server are captured by the callbacks below to build both service requests,
			// including the image download made from inside a callback.
			DsmnUser user = DsmnDbDataAccess.getUser(context);
			// An elder with no local rows ends processing after the processed flag is set, with no
			// service call and no broadcast.
			if (DsmnDbDataAccess.getElder(context, this.data.getElderUserId()).size() > 0) {
				DsmnCountryInfo countryInfo = DsmnCountryInfo.create(context);
				// The service server is chosen by the device's country code and timezone offset.
				DsmnServer server = DsmnDbDataAccess.getServer(context, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
	
				if (getCmd() == PushCmds.ELDER_DRUG_ADDED) {
					// new drug
					DsmnDrugUsage drugUsage = DsmnDbDataAccess.getDrugUsage(context, data.getElderUserId());
					boolean canProcess = false;
					// The service is called only when the elder already has at least one local
					// drug; with zero drugs the push is broadcast as received by the else branch,
					// without fetching or storing the new drug.
					if (drugUsage.getDrugList().size() != 0) {
						canProcess = true;
					}
					
					if (canProcess) {
						Logger.d(CLASSNAME, "process", "get elder's drug from service.");
						// Keeps a reference to the push so the anonymous callbacks broadcast it
						// and not themselves.
						final PushElderDrug me = this;
						DsmnEldersServiceDataAccess.getDrug(new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_GET_DRUG_DETAIL,
																		"3.1.6",
																		user.getCurrentExtUserId(),
																		user.getUserDetail().getCurrentUserTokenType(),
																		server.getServiceServer()),
							new DsmnServiceApiErrorCallback() {
	
								@Override
								public void onCallServiceFail(int requestCode, String errorCode,
										String errorDesc, String errorSource,
										String errorTrace, int httpStatusCode,
										DsmnServiceError error) {
									// On a failed fetch this callback only logs, so no broadcast
									// is sent for the push.
									Logger.e(CLASSNAME, "process", "get elder's drug from service fail.");
									Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
									Logger.e(CLASSNAME, "process", "error-desc=" + errorDesc);
									Logger.e(CLASSNAME, "process", "error-source=" + errorSource);
									Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
									Logger.e(CLASSNAME, "process", "http-status-code=" + httpStatusCode);
									Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(error));
								}
								
							},
							new DsmnDrugGetDrugCallback() {
	
								@Override
								public void onGetDrug(int requestCode,
										DsmnElderDrugUsage elderDrugUsage) {
									Logger.d(CLASSNAME, "process", "get elder's drug from service success.");
									// An empty drug list from the service ends the callback
									// without storing anything or broadcasting.
									if (elderDrugUsage.getDrugUsage().getDrugList().size() == 0) {
										Logger.e(CLASSNAME, "process", "get elder's drug from service returned no drug.");
										return;
									}
									// Only the first drug in the returned list is used.
									DsmnDrug drug = elderDrugUsage.getDrugUsage().getDrugList().get(0);
									Logger.d(CLASSNAME, "process", "drug-name: " + drug.getDrugName());
									try {
										// addDrug stores the fetched drug; the update branch calls
										// the same method.
										DsmnDbDataAccess.addDrug(context, data.getElderUserId(), drug);
										if (drug.getDrugImagePath().length() > 0) {
											// The extension-less image name is written into the
											// payload before the download, so both the download
											// request and the broadcast push carry that name.
											data.setDrugImagePath(DsmnUtility.getFileNameNoExt(drug.getDrugImagePath()));
											Logger.d(CLASSNAME, "process", "download drug image from service.");
											DsmnEldersServiceDataAccess.downloadDrugImage(new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_DOWNLOAD_DRUG_IMAGE,
																							"3.1.6",
																							user.getCurrentExtUserId(),
																							user.getUserDetail().getCurrentUserTokenType(),
																							server.getServiceServer()),
												new DsmnServiceApiErrorCallback() {
	
													@Override
													public void onCallServiceFail(
															int requestCode,
															String errorCode,
															String errorDesc,
															String errorSource,
															String errorTrace,
															int httpStatusCode,
															DsmnServiceError error) {
														Logger.e(CLASSNAME, "process", "download elder's drug image from service fail.");
														Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
														Logger.e(CLASSNAME, "process", "error-desc=" + errorDesc);
														Logger.e(CLASSNAME, "process", "error-source=" + errorSource);
														Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
														Logger.e(CLASSNAME, "process", "http-status-code=" + httpStatusCode);
														Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(error));
														// The push is broadcast even when the image download
														// fails, because the drug row was already stored.
														LocalBroadcastUtils.broadcastPushObject(me);
													}
												},
												new DsmnDrugDownloadDrugImageCallback() {
	
													@Override
													public void onDownloadDrugImage(
															int requestCode,
															String elderUserId,
															String drugId,
															String drugImagePath) {
														Logger.d(CLASSNAME, "process", "download elder's drug image from service success.");
														LocalBroadcastUtils.broadcastPushObject(me);
													}
													
												}, data.getElderUserId(), data.getDrugId(), data.getDrugImagePath());
										} else {
											// The drug has no image, so there is nothing to
											// download and the push is broadcast at once.
											LocalBroadcastUtils.broadcastPushObject(me);
										}
									} catch (DsmnException e) {
										// Catches a DsmnException from storing the drug or from
										// starting the image download; in that case no broadcast
										// is sent.
										Logger.e(CLASSNAME, "process", "add elder's drug to database fail.", e);
									}
								}
							}, data.getElderUserId(), data.getDrugId());
					} else {
						LocalBroadcastUtils.broadcastPushObject(this);
					}
				} else if (getCmd() == PushCmds.ELDER_DRUG_UPDATED) {
					// edit drug
					DsmnDrugUsage drugUsage = DsmnDbDataAccess.getDrugUsage(context, data.getElderUserId());
					boolean canProcess = false;
					// Same gate as the add branch: with no local drugs the service is not called
					// and the push is broadcast unchanged.
					if (drugUsage.getDrugList().size() != 0) {
						canProcess = true;
					}
					
					if (canProcess) {
						// The stored drug is read before the service call, so if the updated drug
						// comes back without an image, this copy still gives the image file to
						// delete.
						DsmnDrug dbDrug = DsmnDbDataAccess.getDrug(context, data.getElderUserId(), data.getDrugId());
						
						Logger.d(CLASSNAME, "process", "get elder's drug from service.");
						final PushElderDrug me = this;
						DsmnEldersServiceDataAccess.getDrug(new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_GET_DRUG_DETAIL,
																		"3.1.6",
																		user.getCurrentExtUserId(),
																		user.getUserDetail().getCurrentUserTokenType(),
																		server.getServiceServer()),
							new DsmnServiceApiErrorCallback() {
	
								@Override
								public void onCallServiceFail(int requestCode, String errorCode,
										String errorDesc, String errorSource,
										String errorTrace, int httpStatusCode,
										DsmnServiceError error) {
									Logger.e(CLASSNAME, "process", "get elder's drug from service fail.");
									Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
									Logger.e(CLASSNAME, "process", "error-desc=" + errorDesc);
									Logger.e(CLASSNAME, "process", "error-source=" + errorSource);
									Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
									Logger.e(CLASSNAME, "process", "http-status-code=" + httpStatusCode);
									Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(error));
								}
								
							},
							new DsmnDrugGetDrugCallback() {
	
								@Override
								public void onGetDrug(int requestCode,
										DsmnElderDrugUsage elderDrugUsage) {
									Logger.d(CLASSNAME, "process", "get elder's drug from service success.");
									if (elderDrugUsage.getDrugUsage().getDrugList().size() == 0) {
										Logger.e(CLASSNAME, "process", "get elder's drug from service returned no drug.");
										return;
									}
									DsmnDrug drug = elderDrugUsage.getDrugUsage().getDrugList().get(0);
									Logger.d(CLASSNAME, "process", "drug-name: " + drug.getDrugName());
									try {
										DsmnDbDataAccess.addDrug(context, data.getElderUserId(), drug);
										if (drug.getDrugImagePath().length() > 0) {
											data.setDrugImagePath(DsmnUtility.getFileNameNoExt(drug.getDrugImagePath()));
											// The image is downloaded again only when the payload
											// marks it as changed; otherwise the file on disk is
											// kept and the push is broadcast.
											if (data.isDrugImageChanged()) {
												Logger.d(CLASSNAME, "process", "download drug image from service.");
												DsmnEldersServiceDataAccess.downloadDrugImage(new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_DRUG_DOWNLOAD_DRUG_IMAGE,
																								"3.1.6",
																								user.getCurrentExtUserId(),
																								user.getUserDetail().getCurrentUserTokenType(),
																								server.getServiceServer()),
													new DsmnServiceApiErrorCallback() {
	
														@Override
														public void onCallServiceFail(
																int requestCode,
																String errorCode,
																String errorDesc,
																String errorSource,
																String errorTrace,
																int httpStatusCode,
																DsmnServiceError error) {
															Logger.e(CLASSNAME, "process", "download elder's drug image from service fail.");
															Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
															Logger.e(CLASSNAME, "process", "error-desc=" + errorDesc);
															Logger.e(CLASSNAME, "process", "error-source=" + errorSource);
															Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
															Logger.e(CLASSNAME, "process", "http-status-code=" + httpStatusCode);
															Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(error));
															LocalBroadcastUtils.broadcastPushObject(me);
														}
													},
													new DsmnDrugDownloadDrugImageCallback() {
	
														@Override
														public void onDownloadDrugImage(
																int requestCode,
																String elderUserId,
																String drugId,
																String drugImagePath) {
															Logger.d(CLASSNAME, "process", "download elder's drug image from service success.");
															LocalBroadcastUtils.broadcastPushObject(me);
														}
														
													}, data.getElderUserId(), data.getDrugId(), data.getDrugImagePath());
											} else {
												LocalBroadcastUtils.broadcastPushObject(me);
											}
										} else {
											// The updated drug has no image, so the image file of
											// the previously stored drug is deleted, if it had
											// one.
											if (dbDrug.getDrugImagePath().length() > 0) {
												DsmnUtility.deleteElderDrugImage(context, data.getElderUserId(), DsmnUtility.getFileNameNoExt(dbDrug.getDrugImagePath()));
											}
											
											LocalBroadcastUtils.broadcastPushObject(me);
										}
									} catch (DsmnException e) {
										Logger.e(CLASSNAME, "process", "add elder's drug to database fail.", e);
									}
								}
							}, data.getElderUserId(), data.getDrugId());
					} else {
						LocalBroadcastUtils.broadcastPushObject(this);
					}
				} else {
					// Any command other than add or update lands here and is treated as a
					// deletion.
					DsmnDrugUsage drugUsage = DsmnDbDataAccess.getDrugUsage(context, data.getElderUserId());
					boolean canProcess = false;
					// A deletion runs only when the payload's drug id matches a local drug; for an
					// unknown id nothing is deleted and no broadcast is sent.
					if (drugUsage.getDrugList().size() > 0) {
						for (DsmnDrug drug : drugUsage.getDrugList()) {
							if (drug.getDrugId().equals(data.getDrugId())) {
								canProcess = true;
								break;
							}
						}
					}
					
					if (canProcess) {
						// delete drug
						Logger.d(CLASSNAME, "process", "delete drug data from database.");
						// deleteDrug returns brief data for the removed drug, and its image path
						// is used to find the file to delete.
						DsmnDrugBriefData deletedDrug = DsmnDbDataAccess.deleteDrug(context, data.getElderUserId(), data.getDrugId());
						if (deletedDrug.getDrugImagePath().length() > 0) {
							Logger.d(CLASSNAME, "process", "delete drug image file.");
							// The elder id comes from the deleted record, and the file name has
							// its extension removed, matching how add and update store the image
							// name.
							DsmnUtility.deleteElderDrugImage(context, deletedDrug.getElderUserId(), DsmnUtility.getFileNameNoExt(deletedDrug.getDrugImagePath()));
						}
						LocalBroadcastUtils.broadcastPushObject(this);
					}
				}
			}
		} catch (DsmnException e) {
			// These handlers cover only the steps that run before the service requests; errors
			// inside the callbacks are handled there.
			Logger.e(CLASSNAME, "process", "database error.", e);
		} catch (Exception e) {
			Logger.e(CLASSNAME, "process", "error occurs.", e);
		}
	}

    @Override
    public IPushData getDataObject() {
        return this.data;
    }
}
