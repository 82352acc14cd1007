package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestionList;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameGetQuestionsCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionCreatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionImageUploadedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionUpdatedCallback;
import com.gartenex.dinsowmini.core.service.elders.req.CreateGuessGameQuestionReq;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static wrappers around DsmnEldersServiceApi. Each method starts one asynchronous call and
 * reports the outcome once, tagged with req.getRequestCode(), to either the success callback or
 * errorCallback. The error codes used are DSMNI0001 for a non-2xx reply, DSMNI0002 when no
 * Retrofit object is made, DSMNI0003 when the call ends without an HTTP reply, and DSMNI0004 for
 * an exception thrown before enqueue returns.
 */
public class DsmnEldersServiceDataAccess {

	// class name constant
	private static final String CLASSNAME;
	
	/**
	 * get elder guess game questions
	 * @param req
	 * @param errorCallback
	 * @param successCallback
	 * @param userId
	 */
	public static void getGuessGameQuestions(
			  final DsmnServiceRequest req
			, final DsmnServiceApiErrorCallback errorCallback
			, final DsmnGuessGameGetQuestionsCallback successCallback
			, final String userId ) {
		
		// assign function name
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getGuessGameQuestions") 
			+ "[" + Integer.toString(req.getRequestCode()) + "] ";
		
		// assign step string
		final StringBuilder step = new StringBuilder();
		// step and substep are read later by the async callbacks, so the trace they report holds
		// the last values set before enqueue, normally "call service" and "call enqueue method".
		// If createRetrofit returns null, substep is still empty in the DSMNI0002 report.
		final StringBuilder substep = new StringBuilder();
		
		// req must be non-null because it is read before this try, so a null req throws to the
		// caller instead of reaching errorCallback. This catch only covers work done on this
		// thread up to enqueue. Exceptions thrown later inside onResponse or onFailure do not
		// reach it.
		try {
			// --- 
			// check retrofit object
			// ---
			
			// append step
			DsmnUtility.clearAndAppendString(step, "create retrofit");
			
			// get retrofit object
			Retrofit retrofit = DsmnServiceHelper.createRetrofit(req);
			
			// check retrofit object
			if( retrofit != null ) {
				
				// append step
				DsmnUtility.clearAndAppendString(step, "call service");
				DsmnUtility.clearAndAppendString(substep, "create service api object");


				DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
				DsmnUtility.clearAndAppendString(substep, "create service api call object");
				Call<DsmnElderGuessGameQuestionList> call = api.getGuessGameQuestions(
							  userId );
				DsmnUtility.clearAndAppendString(substep, "call enqueue method");
				// enqueue returns at once, so this method returns before any result is known. The
				// callbacks below run later on the callback executor of the Retrofit object built
				// by DsmnServiceHelper.
				call.enqueue(new Callback<DsmnElderGuessGameQuestionList>() {
					
					// isSuccessful() is true for any 2xx status, not only 200, despite the wording
					// of the error messages. body() can be null, for example on a 204 or 205
					// reply, and is passed to the success callback unchanged.
					@Override
					public void onResponse(
							Call<DsmnElderGuessGameQuestionList> call
							, Response<DsmnElderGuessGameQuestionList> response ) {

						// --- 
						// check http request is success?
						//
						if( response.isSuccessful() ) {
							
							// -----
							// call service success!
							// call success callback
							// -----
							
							// callback
							successCallback.onGetGuessGameQuestions(
									req.getRequestCode(), response.body() );
							
						} else {
							// -----
							// call service fail.
							// -----
							
							// check http error body is json?
							if( response.errorBody().contentType() != null
									&& response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0 ) {
								
								// The content-type test is a lowercase substring match, so
								// "application/json; charset=utf-8" also counts as JSON. The error
								// body can be read only once, by string() below. If it is empty,
								// Gson yields null and the callback gets DSMNI0001 with a null
								// error object.
								Gson gson = new Gson();
								// Malformed JSON and a failed read both still report DSMNI0001
								// with the real HTTP status. Only the message suffix differs, and
								// the error object is null.
								try {
									// serialize error json string to object
									DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200."
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, error );
									
								} catch (JsonSyntaxException jsonSyntaxException) {
									//  parse json fail. 
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(parse json fail)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
									
								} catch (IOException ioException) {
									// read json string fail.
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(read json string)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
								}
								
							} else {
								// body is not json.
								
								// call error callback
								errorCallback.onCallServiceFail(
									  req.getRequestCode()
									, "DSMNI0001"
									, "service returned http-status code is not 200.(body is not json)"
									, funcName
									, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
									, response.code()
									, null );
								
							}
							
							
						}
					}

					// Called when there is no HTTP reply to report, such as a network error, or
					// when a 2xx body cannot be converted. The status is reported as 0. If t has
					// no message, the text starts with "null" because of string concatenation.
					@Override
					public void onFailure(
							Call<DsmnElderGuessGameQuestionList> call
							, Throwable t ) {

						// call error callback
						errorCallback.onCallServiceFail(
							  req.getRequestCode()
							, "DSMNI0003"
							, t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
							, funcName
							, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
							, 0
							, null );
					}
				});
				
			} else {
				// create retrofit object fail!
				
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0002"
					, "create rest client object fail."
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
				
			}
			
		} catch (Exception ex) {

			// check error callback object
			if( errorCallback != null ) {
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0004"
					, ex.getMessage()
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
			}
			
		}
		
	}

	
	/**
	 * create elder guess game question
	 * @param req
	 * @param errorCallback
	 * @param successCallback
	 * @param userId
	 * @param questionText
	 * @param correctChoiceIndex
	 * @param choice1Text
	 * @param choice2Text
	 * @param choice3Text
	 */
	public static void createElderGuessGameQuestion(
			  final DsmnServiceRequest req
			, final DsmnServiceApiErrorCallback errorCallback
			, final DsmnGuessGameQuestionCreatedCallback successCallback
			, final String userId
			, final String questionText
			, final int correctChoiceIndex
			, final String choice1Text
			, final String choice2Text
			, final String choice3Text ) {
		
		// assign function name
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "createElderGuessGameQuestion") 
			+ "[" + Integer.toString(req.getRequestCode()) + "] ";
		
		// assign step string
		final StringBuilder step = new StringBuilder();
		final StringBuilder substep = new StringBuilder();
		
		try {
			// --- 
			// check retrofit object
			// ---
			
			// append step
			DsmnUtility.clearAndAppendString(step, "create retrofit");
			
			// get retrofit object
			Retrofit retrofit = DsmnServiceHelper.createRetrofit(req);
			
			// check retrofit object
			if( retrofit != null ) {
				
				// append step
				DsmnUtility.clearAndAppendString(step, "call service");
				
				// ---
				// create service api object
				// ---
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api object");
				
				// create service
				DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api call object");
				
				// ---				
				// add arguments and user info
				// ---
				
				CreateGuessGameQuestionReq reqBody = new CreateGuessGameQuestionReq();
				// Only fields of CreateGuessGameQuestionReq marked @Expose are serialized below,
				// so a field added without it is silently left out of the request. Gson also omits
				// null fields by default, so a null choice text is dropped rather than sent as
				// null. No value is checked here, and correctChoiceIndex goes to the service as
				// given.
				reqBody.setQuestionText(questionText);
				reqBody.setCorrectChoiceIndex(correctChoiceIndex);
				reqBody.setChoice1Text(choice1Text);
				reqBody.setChoice2Text(choice2Text);
				reqBody.setChoice3Text(choice3Text);

				// get json string
				String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson( reqBody );
				// Logs the whole request body, question and choice texts included, at debug level.
				Logger.d( funcName + "json=" + json );
				
				// The JSON is built by hand and passed as a RequestBody, so Retrofit sends it as
				// is instead of running its own converter. OkHttp encodes the string as UTF-8,
				// taken from the charset in the media type.
				RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), json );
				
				// create service caller
				Call<DsmnElderGuessGameQuestion> call
					= api.createGuessGameQuestion(
						userId,
						body );
				
				
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "call enqueue method");
				// Reply handling is the same as in getGuessGameQuestions. Only the success
				// callback differs.
				call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
					
					@Override
					public void onResponse(
							Call<DsmnElderGuessGameQuestion> call
							, Response<DsmnElderGuessGameQuestion> response ) {

						// --- 
						// check http request is success?
						//
						if( response.isSuccessful() ) {
							
							// -----
							// call service success!
							// call success callback
							// -----

							// callback
							successCallback.onGuessGameQuestionCreated(
									req.getRequestCode(), response.body() );
							
						} else {
							// -----
							// call service fail.
							// -----
							
							// check http error body is json?
							if( response.errorBody().contentType() != null
									&& response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0 ) {
								
								// Same content-type and single-read error body rules as in
								// getGuessGameQuestions.
								Gson gson = new Gson();
								try {
									// serialize error json string to object
									DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200."
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, error );
									
								} catch (JsonSyntaxException jsonSyntaxException) {
									//  parse json fail. 
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(parse json fail)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
									
								} catch (IOException ioException) {
									// read json string fail.
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(read json string)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
								}
								
							} else {
								// body is not json.
								
								// call error callback
								errorCallback.onCallServiceFail(
									  req.getRequestCode()
									, "DSMNI0001"
									, "service returned http-status code is not 200.(body is not json)"
									, funcName
									, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
									, response.code()
									, null );
								
							}
							
							
						}
					}

					// Status 0 here means there was no HTTP reply, as in getGuessGameQuestions.
					@Override
					public void onFailure(
							Call<DsmnElderGuessGameQuestion> call
							, Throwable t ) {

						// call error callback
						errorCallback.onCallServiceFail(
							  req.getRequestCode()
							, "DSMNI0003"
							, t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
							, funcName
							, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
							, 0
							, null );
					}
				});

				
				
				
			} else {
				// create retrofit object fail!
				
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0002"
					, "create rest client object fail."
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
				
			}
			
			
			
			
			
		} catch (Exception ex) {

			// check error callback object
			if( errorCallback != null ) {
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0004"
					, ex.getMessage()
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
			}
			
		}
		
	}
	
	
	

	/**
	 * update elder guess game question
	 * @param req
	 * @param errorCallback
	 * @param successCallback
	 * @param userId
	 * @param questionId
	 * @param questionText
	 * @param correctChoiceIndex
	 * @param choice1Text
	 * @param choice2Text
	 * @param choice3Text
	 */
	public static void updateElderGuessGameQuestion(
			  final DsmnServiceRequest req
			, final DsmnServiceApiErrorCallback errorCallback
			, final DsmnGuessGameQuestionUpdatedCallback successCallback
			, final String userId
			, final String questionId
			, final String questionText
			, final int correctChoiceIndex
			, final String choice1Text
			, final String choice2Text
			, final String choice3Text ) {
		
		// assign function name
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "updateElderGuessGameQuestion") 
			+ "[" + Integer.toString(req.getRequestCode()) + "] ";
		
		// assign step string
		final StringBuilder step = new StringBuilder();
		final StringBuilder substep = new StringBuilder();
		
		try {
			// --- 
			// check retrofit object
			// ---
			
			// append step
			DsmnUtility.clearAndAppendString(step, "create retrofit");
			
			// get retrofit object
			Retrofit retrofit = DsmnServiceHelper.createRetrofit(req);
			
			// check retrofit object
			if( retrofit != null ) {
				
				// append step
				DsmnUtility.clearAndAppendString(step, "call service");
				
				// ---
				// create service api object
				// ---
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api object");
				
				// create service
				DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api call object");
				
				// ---				
				// add arguments and user info
				// ---
				
				CreateGuessGameQuestionReq reqBody = new CreateGuessGameQuestionReq();
				// The update reuses CreateGuessGameQuestionReq, so its body has the same fields as
				// a create, with the same @Expose and null rules. questionId is sent as a separate
				// call argument, not in the body.
				reqBody.setQuestionText(questionText);
				reqBody.setCorrectChoiceIndex(correctChoiceIndex);
				reqBody.setChoice1Text(choice1Text);
				reqBody.setChoice2Text(choice2Text);
				reqBody.setChoice3Text(choice3Text);

				// get json string
				String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson( reqBody );
				// Logs the whole request body at debug level, as in the create method.
				Logger.d( funcName + "json=" + json );
				
				RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), json );
				
				// create service caller
				Call<DsmnElderGuessGameQuestion> call
					= api.updateGuessGameQuestion(
						userId,
						questionId,
						body );
				
				
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "call enqueue method");
				// Reply handling is the same as in the other methods, and success goes to
				// onGuessGameQuestionUpdated.
				call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
					
					@Override
					public void onResponse(
							Call<DsmnElderGuessGameQuestion> call
							, Response<DsmnElderGuessGameQuestion> response ) {

						// --- 
						// check http request is success?
						//
						if( response.isSuccessful() ) {
							
							// -----
							// call service success!
							// call success callback
							// -----

							// callback
							successCallback.onGuessGameQuestionUpdated(
									req.getRequestCode(), response.body() );
							
						} else {
							// -----
							// call service fail.
							// -----
							
							// check http error body is json?
							if( response.errorBody().contentType() != null
									&& response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0 ) {
								
								// Same content-type and single-read error body rules as in
								// getGuessGameQuestions.
								Gson gson = new Gson();
								try {
									// serialize error json string to object
									DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200."
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, error );
									
								} catch (JsonSyntaxException jsonSyntaxException) {
									//  parse json fail. 
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(parse json fail)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
									
								} catch (IOException ioException) {
									// read json string fail.
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(read json string)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
								}
								
							} else {
								// body is not json.
								
								// call error callback
								errorCallback.onCallServiceFail(
									  req.getRequestCode()
									, "DSMNI0001"
									, "service returned http-status code is not 200.(body is not json)"
									, funcName
									, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
									, response.code()
									, null );
								
							}
							
							
						}
					}

					// Status 0 here means there was no HTTP reply, as in getGuessGameQuestions.
					@Override
					public void onFailure(
							Call<DsmnElderGuessGameQuestion> call
							, Throwable t ) {

						// call error callback
						errorCallback.onCallServiceFail(
							  req.getRequestCode()
							, "DSMNI0003"
							, t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
							, funcName
							, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
							, 0
							, null );
					}
				});
				
				
			} else {
				// create retrofit object fail!
				
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0002"
					, "create rest client object fail."
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
				
			}
			
			
		} catch (Exception ex) {

			// check error callback object
			if( errorCallback != null ) {
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0004"
					, ex.getMessage()
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
			}
			
		}
	}
	
	
	/**
	 * upload elder guess game question image file
	 * @param req
	 * @param errorCallback
	 * @param successCallback
	 * @param userId
	 * @param questionId
	 * @param imagePath
	 */
	public static void uploadGuessGameQuestionImageFile(
			  final DsmnServiceRequest req
			, final DsmnServiceApiErrorCallback errorCallback
			, final DsmnGuessGameQuestionImageUploadedCallback successCallback
			, final String userId
			, final String questionId
			, final String imagePath ) {
		
		// assign function name
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "uploadGuessGameQuestionImageFile") 
			+ "[" + Integer.toString(req.getRequestCode()) + "] ";
		
		// assign step string
		final StringBuilder step = new StringBuilder();
		// step and substep follow the same rules as in getGuessGameQuestions. Here the extra
		// substep "create upload file request body" marks failures while building the multipart
		// part.
		final StringBuilder substep = new StringBuilder();
		
		try {
			// --- 
			// check retrofit object
			// ---
			
			// append step
			DsmnUtility.clearAndAppendString(step, "create retrofit");
			
			// get retrofit object
			Retrofit retrofit = DsmnServiceHelper.createRetrofit(req);
			
			// check retrofit object
			if( retrofit != null ) {
				
				// append step
				DsmnUtility.clearAndAppendString(step, "call service");
				
				// ---
				// create service api object
				// ---
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api object");
				
				// create service
				DsmnEldersServiceApi api = retrofit.create(DsmnEldersServiceApi.class);
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create upload file request body");
				
				// create multipart body part object
				File file = new File( imagePath );
				// create request body
				RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file );
				// The file is neither checked nor read here. OkHttp opens it only when the request
				// is written, so a missing or unreadable path reaches onFailure as DSMNI0003, not
				// the catch below. A null imagePath makes new File throw, which is reported as
				// DSMNI0004 with substep "create upload file request body". The form field name is
				// fixed as "upload_file", the file's own name is sent as the filename, and the
				// part is typed multipart/form-data rather than as an image type.
				MultipartBody.Part body = MultipartBody.Part.createFormData( "upload_file", file.getName(), requestBody);					
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "create service api call object");
				// The reply type is DsmnElderGuessGameQuestion, the same as for create and update.
				Call<DsmnElderGuessGameQuestion> call 
					= api.uploadGuessGameQuestionImage(
						userId
						, questionId
						, body );
				
				// append substep
				DsmnUtility.clearAndAppendString(substep, "call enqueue method");
				// Reply handling is the same as in the other methods, and success goes to
				// onGuessGameQuestionImageUploaded.
				call.enqueue(new Callback<DsmnElderGuessGameQuestion>() {
					
					@Override
					public void onResponse(
							Call<DsmnElderGuessGameQuestion> call
							, Response<DsmnElderGuessGameQuestion> response ) {

						// --- 
						// check http request is success?
						//
						if( response.isSuccessful() ) {
							
							// -----
							// call service success!
							// call success callback
							// -----

							// callback
							successCallback.onGuessGameQuestionImageUploaded(
									req.getRequestCode(), response.body() );
							
						} else {
							// -----
							// call service fail.
							// -----
							
							// check http error body is json?
							if( response.errorBody().contentType() != null
									&& response.errorBody().contentType().toString().toLowerCase().indexOf("application/json") >= 0 ) {
								
								// Same content-type and single-read error body rules as in
								// getGuessGameQuestions.
								Gson gson = new Gson();
								try {
									// serialize error json string to object
									DsmnServiceError error = gson.fromJson(response.errorBody().string(), DsmnServiceError.class);
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200."
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, error );
									
								} catch (JsonSyntaxException jsonSyntaxException) {
									//  parse json fail. 
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(parse json fail)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
									
								} catch (IOException ioException) {
									// read json string fail.
									
									// call error callback
									errorCallback.onCallServiceFail(
										  req.getRequestCode()
										, "DSMNI0001"
										, "service returned http-status code is not 200.(read json string)"
										, funcName
										, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
										, response.code()
										, null );
									
								}
								
							} else {
								// body is not json.
								
								// call error callback
								errorCallback.onCallServiceFail(
									  req.getRequestCode()
									, "DSMNI0001"
									, "service returned http-status code is not 200.(body is not json)"
									, funcName
									, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
									, response.code()
									, null );
								
							}
							
							
						}
					}

					@Override
					public void onFailure(
							Call<DsmnElderGuessGameQuestion> call
							, Throwable t ) {

						// Only this method logs a transport failure itself before calling
						// errorCallback.
						Logger.e( funcName + "call service fail.", t );
						
						// call error callback
						errorCallback.onCallServiceFail(
							  req.getRequestCode()
							, "DSMNI0003"
							, t.getMessage() + DsmnUtility.buildStackTraceString(t.getStackTrace())
							, funcName
							, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
							, 0
							, null );
					}
				});
				
				
			} else {
				// create retrofit object fail!
				
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0002"
					, "create rest client object fail."
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
				
			}
			
			
		} catch (Exception ex) {

			// check error callback object
			if( errorCallback != null ) {
				// call error callback
				errorCallback.onCallServiceFail(
					  req.getRequestCode()
					, "DSMNI0004"
					, ex.getMessage()
					, funcName
					, DsmnUtility.createTraceMessage(step.toString(), substep.toString())
					, 0
					, null );
			}
			
		}
	}
	

}
