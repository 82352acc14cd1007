package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderReminders;
import com.gartenex.dinsowmini.core.data.DsmnSearchedElder;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderMappedWithRobotCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderSearchCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGetPendingMonitorUserCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderGetAllRemindersCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderGetReminderCallback;
import com.gartenex.dinsowmini.core.service.elders.req.MapElderWithRobotReq;
import com.gartenex.dinsowmini.lib.api.ApiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static helpers for the elder service. Each one builds a Retrofit client, starts one asynchronous
 * call and returns at once. The outcome arrives later, tagged with the request code, through
 * either the success callback or the error callback. Error codes: DSMNI0001 means the service
 * answered with a non-success status, DSMNI0002 means no client could be built, DSMNI0003 means
 * the call failed without an HTTP answer, and DSMNI0004 means an exception was thrown while
 * setting the call up.
 */
public class DsmnEldersServiceDataAccess {

	// common stuff
	private static final String CLASSNAME;

    /**
     * Fetches pending monitor users with the given token. oRequest must not be null, because it is
     * read before the try block, so a null throws straight to the caller instead of reaching
     * errorCallback.
     */
    static public void getAllPendingMonitorUsers(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnGetPendingMonitorUserCallback successCallback, String token) {
		// init some stuff
		String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "getAllPendingMonitorUsers") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
		// Both builders are final so the anonymous callback can capture them. They record how far
		// setup got, so a failure report shows the last step reached. The callbacks run after
		// enqueue, so by then sbSubStep always reads "call enqueue method".
		final StringBuilder sbStep = new StringBuilder();
		final StringBuilder sbSubStep = new StringBuilder();

		try {
			// create retrofit object
			DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
			// A null here means no client could be built, and it is reported as DSMNI0002 below.
			Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

			// check retrofit object
			if (oRetrofit != null) {
				DsmnUtility.clearAndAppendString(sbStep, "call service");

				// create service api object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
				DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

				// create call object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
				Call<DsmnElder> oCall = oServiceApi.getAllPendingMonitorUser(token);

				// enqueue
				DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
				// The outer catch only covers setup up to this point. Anything thrown inside
				// onResponse or onFailure happens later, after this method has returned, and is
				// not caught there.
				oCall.enqueue(new Callback<DsmnElder>() {

					@Override
					public void onResponse(Call<DsmnElder> call, Response<DsmnElder> response) {
						// isSuccessful is true for any 2xx code, not only 200. On success, body()
						// can be null when the service sends no content, and that null is passed
						// on unchanged.
						if (response.isSuccessful()) {
							successCallback.onGetAllPendingMonitorUsers(oRequest.getRequestCode(), response.body());
						}
						else {
							// Only a body whose content type contains application/json is parsed.
							// The check ignores case and matches by substring, so a type carrying
							// a charset parameter still counts. A missing content type falls to
							// the non-json branch.
							if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
								// service send error in json format
								Gson oGson = new Gson();
								try {
									// The error body can be read only once. string() may throw
									// IOException, and malformed json throws JsonSyntaxException,
									// and both are reported with a null error object.
									DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
								} catch (JsonSyntaxException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								} catch (IOException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								}
							}
							else {
								// service send other stuff, for example, html page
								errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
							}
						}
					} // onResponse

					@Override
					public void onFailure(Call<DsmnElder> call, Throwable t) {
						// There is no HTTP answer here, so the status passed is 0. The message is
						// the throwable's message followed by its stack trace.
						errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
					} // onFailure

				}); // oCall.enqueue

			}
			else {
				// No call was made, so the status is 0 and there is no error object.
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		}
		catch (Exception ex) {
			// errorCallback is null-checked only in this branch. Every other path calls it
			// directly.
			if (errorCallback != null) {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		} // try catch
	}

    /**
     * Searches elders by value. The constant first argument is passed to the service api as it
     * stands. It follows the same flow and error codes as getAllPendingMonitorUsers.
     */
    static public void searchElder(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnElderSearchCallback successCallback, String value) {
        // init some stuff
        String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "searchElder") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
        final StringBuilder sbStep = new StringBuilder();
        final StringBuilder sbSubStep = new StringBuilder();

        try {
            // create retrofit object
            DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
            Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

            // check retrofit object
            if (oRetrofit != null) {
                DsmnUtility.clearAndAppendString(sbStep, "call service");

                // create service api object
                DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
                DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

                // create call object
                DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
                // value is forwarded without any check, so null or empty input goes to the service
                // as is.
                Call<DsmnSearchedElder> oCall = oServiceApi.searchElder("1", value);

                // enqueue
                DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
                oCall.enqueue(new Callback<DsmnSearchedElder>() {

                    @Override
                    public void onResponse(Call<DsmnSearchedElder> call, Response<DsmnSearchedElder> response) {
                        if (response.isSuccessful()) {
                            // The search result can be null on a success with no content.
                            successCallback.onSearchedElder(oRequest.getRequestCode(), response.body());
                        }
                        else {
                            if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
                                // service send error in json format
                                Gson oGson = new Gson();
                                try {
                                    DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
                                    errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
                                } catch (JsonSyntaxException e) {
                                    errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
                                } catch (IOException e) {
                                    errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
                                }
                            }
                            else {
                                // service send other stuff, for example, html page
                                errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
                            }
                        }
                    } // onResponse

                    @Override
                    public void onFailure(Call<DsmnSearchedElder> call, Throwable t) {
                        errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
                    } // onFailure

                }); // oCall.enqueue

            }
            else {
                errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
            }
        }
        catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
            }
        } // try catch
    }

	/**
	 * Links the elder with the given id to a robot. id goes to the api as its own argument, while
	 * the serial number is wrapped in a request object and sent as the body.
	 */
	static public void mapElderWithRobot(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnElderMappedWithRobotCallback successCallback, String id, String serialNo) {
		// init some stuff
		String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "mapElderWithRobot") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
		final StringBuilder sbStep = new StringBuilder();
		final StringBuilder sbSubStep = new StringBuilder();

		try {
			// create retrofit object
			DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
			Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

			// check retrofit object
			if (oRetrofit != null) {
				DsmnUtility.clearAndAppendString(sbStep, "call service");

				// create service api object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
				DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

				// create call object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
                // Only the serial number is set on the request object. Any other fields keep their
                // defaults when the body is built.
                MapElderWithRobotReq oMapElderWithRobotReq = new MapElderWithRobotReq();
                oMapElderWithRobotReq.setRobotSerialNo(serialNo);
				// Building the body happens before enqueue. If it throws, the outer catch reports
				// DSMNI0004 with sbSubStep still at "create service api call object".
				Call<DsmnElder> oCall = oServiceApi.mapElderWithRobot(id, ApiUtils.createRequestBody(oMapElderWithRobotReq));

				// enqueue
				DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
				oCall.enqueue(new Callback<DsmnElder>() {

					@Override
					public void onResponse(Call<DsmnElder> call, Response<DsmnElder> response) {
						if (response.isSuccessful()) {
							// The success callback receives the updated elder as returned by the
							// service, or null if the body is empty.
							successCallback.onElderMappedWithRobot(oRequest.getRequestCode(), response.body());
						}
						else {
							if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
								// service send error in json format
								Gson oGson = new Gson();
								try {
									DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
								} catch (JsonSyntaxException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								} catch (IOException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								}
							}
							else {
								// service send other stuff, for example, html page
								errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
							}
						}
					} // onResponse

					@Override
					public void onFailure(Call<DsmnElder> call, Throwable t) {
						errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
					} // onFailure

				}); // oCall.enqueue

			}
			else {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		}
		catch (Exception ex) {
			if (errorCallback != null) {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		} // try catch
	}

	/**
	 * Fetches all reminders for the elder with the given id. It uses the same flow and error codes
	 * as the other methods.
	 */
	static public void getReminders(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnReminderGetAllRemindersCallback successCallback, String id) {
		// init some stuff
		String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "getReminders") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
		final StringBuilder sbStep = new StringBuilder();
		final StringBuilder sbSubStep = new StringBuilder();

		try {
			// create retrofit object
			DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
			Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

			// check retrofit object
			if (oRetrofit != null) {
				DsmnUtility.clearAndAppendString(sbStep, "call service");

				// create service api object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
				DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

				// create call object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
				Call<DsmnElderReminders> oCall = oServiceApi.getReminders(id);

				// enqueue
				DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
				oCall.enqueue(new Callback<DsmnElderReminders>() {

					@Override
					public void onResponse(Call<DsmnElderReminders> call, Response<DsmnElderReminders> response) {
						if (response.isSuccessful()) {
							// A null body is passed on unchanged, so callers must handle it.
							successCallback.onGetAllReminders(oRequest.getRequestCode(), response.body());
						}
						else {
							if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
								// service send error in json format
								Gson oGson = new Gson();
								try {
									DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
								} catch (JsonSyntaxException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								} catch (IOException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								}
							}
							else {
								// service send other stuff, for example, html page
								errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
							}
						}
					} // onResponse

					@Override
					public void onFailure(Call<DsmnElderReminders> call, Throwable t) {
						errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
					} // onFailure

				}); // oCall.enqueue

			}
			else {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		}
		catch (Exception ex) {
			if (errorCallback != null) {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		} // try catch
	}

	/**
	 * Fetches one reminder, selected by elder id and reminder id. The result type is the same as
	 * for getReminders, so the caller gets the reminder in that shape.
	 */
	static public void getReminder(DsmnServiceRequest oRequest, DsmnServiceApiErrorCallback errorCallback, DsmnReminderGetReminderCallback successCallback, String id, String reminderId) {
		// init some stuff
		String strFuncName = DsmnUtility.createFunctionName(CLASSNAME, "getReminder") + "[" + Integer.toString(oRequest.getRequestCode()) + "] ";
		final StringBuilder sbStep = new StringBuilder();
		final StringBuilder sbSubStep = new StringBuilder();

		try {
			// create retrofit object
			DsmnUtility.clearAndAppendString(sbStep, "create retrofit");
			Retrofit oRetrofit = DsmnServiceHelper.createRetrofit(oRequest);

			// check retrofit object
			if (oRetrofit != null) {
				DsmnUtility.clearAndAppendString(sbStep, "call service");

				// create service api object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api object");
				DsmnEldersServiceApi oServiceApi = oRetrofit.create(DsmnEldersServiceApi.class);

				// create call object
				DsmnUtility.clearAndAppendString(sbSubStep, "create service api call object");
				// Both ids are forwarded without checks.
				Call<DsmnElderReminders> oCall = oServiceApi.getReminder(id, reminderId);

				// enqueue
				DsmnUtility.clearAndAppendString(sbSubStep, "call enqueue method");
				oCall.enqueue(new Callback<DsmnElderReminders>() {

					@Override
					public void onResponse(Call<DsmnElderReminders> call, Response<DsmnElderReminders> response) {
						if (response.isSuccessful()) {
							// As elsewhere, the body may be null on a success with no content.
							successCallback.onGetReminder(oRequest.getRequestCode(), response.body());
						}
						else {
							if (response.errorBody().contentType() != null && response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0) {
								// service send error in json format
								Gson oGson = new Gson();
								try {
									DsmnServiceError oDsmnError = oGson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), oDsmnError);
								} catch (JsonSyntaxException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(parse json fail)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								} catch (IOException e) {
									errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(read json string)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
								}
							}
							else {
								// service send other stuff, for example, html page
								errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0001", "service returned http-status code is not 200.(body is not json)", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), response.code(), null);
							}
						}
					} // onResponse

					@Override
					public void onFailure(Call<DsmnElderReminders> call, Throwable t) {
						errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0003", t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace()), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
					} // onFailure

				}); // oCall.enqueue

			}
			else {
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0002", "create rest client object fail.", strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		}
		catch (Exception ex) {
			if (errorCallback != null) {
				// ex.getMessage() can be null for some exceptions, so the reported message may be
				// null.
				errorCallback.onCallServiceFail(oRequest.getRequestCode(), "DSMNI0004", ex.getMessage(), strFuncName, DsmnUtility.createTraceMessage(sbStep.toString(), sbSubStep.toString()), 0, null);
			}
		} // try catch
	}

}
