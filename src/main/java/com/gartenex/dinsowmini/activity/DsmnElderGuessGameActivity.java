/*
 * Shows one elder's guess-game questions and keeps the list in step with the local database, a
 * backend service and push events. onCreate builds the toolbar and the RecyclerView over the
 * shared questionList. getDbData then loads the server, user, owner flag and questions from the
 * database, and falls back to the service when the question query fails with one specific code.
 * Images are fetched through a chain: downloadGuessQuestionImage claims one pending question and
 * asks the service, and onGuessGameQuestionImageDownloaded marks it done and calls
 * downloadGuessQuestionImage again. Adding and editing go through the detail activity and return
 * to onActivityResult, deleting goes through the service, and pushes from other users update the
 * same list.
 */
package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnElderGuessGameListAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestionList;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameGetQuestionsCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGuessGameQuestionImageDownloadedCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderGuessGameQuestionCreated;
import com.gartenex.dinsowmini.lib.push.PushElderGuessGameQuestionDeleted;
import com.gartenex.dinsowmini.lib.push.PushElderGuessGameQuestionUpdated;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own error, question-list, image-download and delete callback. Each service
 * request below passes this for both callback slots, so every reply lands on one of the four
 * interface methods at the end of the class.
 */
public class DsmnElderGuessGameActivity extends AppCompatActivity
        implements DsmnServiceApiErrorCallback, DsmnGuessGameGetQuestionsCallback, DsmnGuessGameQuestionImageDownloadedCallback, DsmnGuessGameQuestionDeletedCallback {
    /**
     * Prefix handed to DsmnUtility.createFunctionName so that every log line names this class and
     * the method that wrote it.
     */
    private static final String CLASSNAME = "DsmnElderGuessGameActivity";

    /**
     * onCreate reads this key from getIntent().getExtras() without a null check, so the launching
     * intent must carry extras that include it.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * Request codes tell the two flows apart in onActivityResult. Both flows open the same detail
     * activity, and the add flow passes an empty question id.
     */
    private static final int REQ_CODE_ADD_QUESTION = 2101;
    private static final int REQ_CODE_EDIT_QUESTION = 2102;

    /**
     * server and user are filled in by getDbData. Every service request reads them, and every push
     * handler compares sender ids against user, so these paths need getDbData to have passed its
     * outer try block.
     */
    private DsmnServer server;
    private DsmnUser user;
    private DsmnElder elder;
    /**
     * Starts empty and is set once in onCreate. It scopes database queries, the local image
     * directory, the service requests and the filtering of push events.
     */
    private String elderUserId = "";

    private RecyclerView listView;
    private DsmnElderGuessGameListAdapter listAdapter;
    /**
     * The adapter is built on this list and notified after each change. The activity only clears,
     * adds, removes or edits entries in place, and the adapter positions match indexes in this
     * list.
     */
    private List<DsmnElderGuessGameQuestion> questionList = new ArrayList<>();

    /**
     * Only displayLoading switches these two panels, together with listView, between visible and
     * gone.
     */
    private RelativeLayout loadingPanel;
    private RelativeLayout noDataPanel;

    /**
     * Set in getDbData from the database. It decides whether the add icon is shown and whether a
     * long press opens the delete dialog.
     */
    private boolean isOwnerOfElder = false;

    /**
     * The flag stops onStart from registering twice after a stop. onStop leaves the subscription
     * in place, so pushes still arrive while the activity is stopped, until onDestroy unregisters
     * it.
     */
    private boolean busRegistered = false;

    /**
     * Assigned only when the support action bar exists. displayLoading changes its visibility on
     * every call.
     */
    private ImageView actionBarAddImage = null;

    /**
     * The startup order matters. The views and adapter must exist before getDbData runs, because
     * getDbData and displayLoading notify the adapter and toggle these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_guess_game);
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        // toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The add icon lives inside the toolbar layout. It starts a new question through the
            // detail activity, and displayLoading later hides it for anyone who does not own the
            // elder.
            actionBarAddImage = myToolbar.findViewById(R.id.toolbar_add_image);
            actionBarAddImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addQuestion();
                }
            });
        } // if

        // extract parameter(s)
        elderUserId = getIntent().getExtras().getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(functionName +
                "elder-user-id=" + elderUserId);

        // list view
        listView = (RecyclerView)findViewById(R.id.elder_guess_game_listview);
        RecyclerViewLinearLayoutManager mLayoutManager = new RecyclerViewLinearLayoutManager(this);
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new RecyclerViewItemDecoration(this, LinearLayoutManager.VERTICAL));
        listAdapter = new DsmnElderGuessGameListAdapter(this, elderUserId, questionList);
        listView.setAdapter(listAdapter);
        // A tap opens the question for editing, whoever the user is. A long press offers deletion,
        // but only for owners.
        listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(this, listView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, final int position) {
                questionSelected(position);
            }
            @Override
            public void onLongClick(View view, int position) {
                questionLongClicked(position);
            }
        }));

        loadingPanel = (RelativeLayout) findViewById(R.id.view_loading_panel);
        noDataPanel = (RelativeLayout) findViewById(R.id.view_no_data_panel);

        // create question image dir if not exists
        String questionImageDirPath = DsmnUtility.getLocalElderGuessGameDirPath(this, elderUserId);
        // Images are stored under a directory for each elder. downloadGuessQuestionImage checks
        // this directory for existing files and onGuessGameQuestionDeleted removes files from it,
        // so it is created up front.
        File questionImageDir = new File(questionImageDirPath);
        if (!questionImageDir.exists()) {
            questionImageDir.mkdirs();
        }

        // set ui status
        displayLoading(true, false);

        // load data from db
        getDbData();
    }

    /**
     * The toolbar up arrow, enabled in onCreate, behaves like the back button. Other menu items go
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action bar up click
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the activity with the default EventBus so that onEvent receives Push objects.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!busRegistered) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    /**
     * The activity stays registered on the bus here and is unregistered only in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters before super.onDestroy so that no push reaches the activity after it is
     * destroyed. Clearing the flag keeps the state consistent with onStart.
     */
    @Override
    protected void onDestroy() {
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * With ThreadMode.MAIN, events arrive on the main thread, so the list handlers may change
     * questionList directly. A push for a different elder user id is ignored. A robot factory
     * reset for this elder closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Push push) {
        if (push instanceof PushElderGuessGameQuestionCreated) {
            PushElderGuessGameQuestionCreated questionCreatedPush = (PushElderGuessGameQuestionCreated)push;
            if (questionCreatedPush.getData().getElderUserId().equals(elderUserId)) {
                processElderGuessGameQuestionCreatedPush(questionCreatedPush);
            } // if
        } else if (push instanceof PushElderGuessGameQuestionUpdated) {
            PushElderGuessGameQuestionUpdated questionUpdatedPush = (PushElderGuessGameQuestionUpdated)push;
            if (questionUpdatedPush.getData().getElderUserId().equals(elderUserId)) {
                processElderGuessGameQuestionUpdatedPush(questionUpdatedPush);
            } // if
        } else if (push instanceof PushElderGuessGameQuestionDeleted) {
            PushElderGuessGameQuestionDeleted questionDeletedPush = (PushElderGuessGameQuestionDeleted)push;
            if (questionDeletedPush.getData().getElderUserId().equals(elderUserId)) {
                processElderGuessGameQuestionDeletedPush(questionDeletedPush);
            } // if
        } else if (push instanceof PushRobotFactoryReset) {
            PushRobotFactoryReset pushRobotFactoryReset = (PushRobotFactoryReset)push;
            if (pushRobotFactoryReset.getData().getElderUserId().equals(elderUserId))  {
                finish();
            } // if
        } // else if
    }

    /**
     * A push sent by the current user is skipped, because the add flow already appended that
     * question in onActivityResult. A second insert would show it twice.
     */
    private void processElderGuessGameQuestionCreatedPush(PushElderGuessGameQuestionCreated push) {
        if (push.getSender().getUserId().equals(user.getUserId())) {
            return;
        } // if

        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "processElderGuessGameQuestionCreatedPush");
        Logger.d(functionName +
                "question-id=" + push.getData().getQuestionId());

        // With rows already shown, the new question is read from the database and appended at the
        // end. An empty list instead goes back to the loading state and reloads everything from
        // the service, which also replaces the no-data panel.
        if (questionList.size() > 0) {
            try {
                DsmnElderGuessGameQuestion dbQuestion = DsmnDbDataAccess.getGuessGameQuestion(this, push.getData().getElderUserId(), push.getData().getQuestionId());
                questionList.add(dbQuestion);
                // A question that has an image is marked with download status 2, so
                // downloadGuessQuestionImage will never fetch it.
                if (dbQuestion.getQuestionImage().length() > 0) {
                    dbQuestion.setQuestionImageDownloadStatus(2);
                } // if

                // refresh question list
                listAdapter.notifyItemInserted(questionList.size() - 1);
            } catch (DsmnException e) {
                Logger.e(functionName + "query added guess game question from database fail.", e);
            }
        } else {
            displayLoading(true, false);
            getElderGuessQuestionsFromService();
        } // else
    }

    /**
     * Pushes from the current user are skipped, because onActivityResult already applied that
     * edit.
     */
    private void processElderGuessGameQuestionUpdatedPush(PushElderGuessGameQuestionUpdated push) {
        if (push.getSender().getUserId().equals(user.getUserId())) {
            return;
        } // if

        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "processElderGuessGameQuestionUpdatedPush");

        try {
            Logger.d(functionName +
                    "question-id=" + push.getData().getQuestionId());
            // The pushed question is read from the database, and its fields are copied into the
            // existing entry so that the object stays the same one the adapter is holding.
            DsmnElderGuessGameQuestion dbQuestion = DsmnDbDataAccess.getGuessGameQuestion(this, push.getData().getElderUserId(), push.getData().getQuestionId());
            Logger.d(functionName +
                    "question-text=" + dbQuestion.getQuestionText());

            boolean isUpdated = false;
            int position = 0;
            int itemCount = questionList.size();
            for (position = 0; position < itemCount; position++) {
                if (questionList.get(position).getQuestionId().equals(push.getData().getQuestionId())) {
                    questionList.get(position).setQuestionText(dbQuestion.getQuestionText());
                    questionList.get(position).setQuestionImage(dbQuestion.getQuestionImage());
                    // Only the first three choices are copied, by index. Both the stored question
                    // and the database copy must have at least three choices, or set/get throws
                    // IndexOutOfBoundsException.
                    questionList.get(position).getChoiceList().set(0, dbQuestion.getChoiceList().get(0));
                    questionList.get(position).getChoiceList().set(1, dbQuestion.getChoiceList().get(1));
                    questionList.get(position).getChoiceList().set(2, dbQuestion.getChoiceList().get(2));
                    // The image-changed flag comes from the push, not from a comparison of paths.
                    // As in the add path, status 2 then keeps the image out of the download chain.
                    questionList.get(position).setImageChanged(push.getData().isQuestionImageChanged());
                    if (questionList.get(position).getQuestionImage().length() > 0) {
                        questionList.get(position).setQuestionImageDownloadStatus(2);
                    } // if
                    isUpdated = true;
                    break;
                } // if
            } // for

            // When no entry matches the question id, the list is not changed and nothing is
            // notified.
            if (isUpdated) {
                final int updatedPos = position;
                // refresh question list
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyItemChanged(updatedPos);
                    }
                });
            } // if

        } catch (DsmnException e) {
            Logger.e(functionName + "query updated guess question from database fail.", e);
        } // catch
    }

    /**
     * Only the in-memory list and the adapter change here. The database row and the image file are
     * removed in onGuessGameQuestionDeleted, which runs after the current user deletes a question.
     */
    private void processElderGuessGameQuestionDeletedPush(PushElderGuessGameQuestionDeleted push) {
        if (push.getSender().getUserId().equals(user.getUserId())) {
            return;
        } // if

        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "processElderGuessGameQuestionDeletedPush");

        try {
            Logger.d(functionName +
                    "question-id=" + push.getData().getQuestionId());

            boolean isDeleted = false;
            int position = 0;
            int itemCount = questionList.size();
            for (position = 0; position < itemCount; position++) {
                if (questionList.get(position).getQuestionId().equals(push.getData().getQuestionId())) {
                    questionList.remove(position);
                    isDeleted = true;
                    break;
                }
            } // for

            if (isDeleted) {
                // refresh question list
                listAdapter.notifyItemRemoved(position);
                if (questionList.size() == 0) {
                    displayLoading(false, true);
                } // if
            } // if
        } catch (Exception e) {
            // The catch takes any Exception, so a failure here is only logged and the list stays
            // as it was.
            Logger.e(functionName + "removed guess question fail.", e);
        } // catch
    }

    /**
     * Both flows reread the question from the database by the question_id extra. The detail
     * activity must therefore have saved the question before it returned RESULT_OK. Any other
     * result code leaves the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onActivityResult");

        switch (requestCode) {
            case REQ_CODE_ADD_QUESTION:
                // get added question data
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK, data and its extras are used without null checks.
                    Bundle extra = data.getExtras();
                    String questionId = extra.getString("question_id");
                    Logger.d(functionName +
                            "question-id=" + questionId);
                    try {
                        DsmnElderGuessGameQuestion dbQuestion = DsmnDbDataAccess.getGuessGameQuestion(this, elderUserId, questionId);
                        questionList.add(dbQuestion);

                        if (questionList.get(questionList.size() - 1).getQuestionImage().length() > 0) {
                            questionList.get(questionList.size() - 1).setQuestionImageDownloadStatus(2);
                        } // if

                        // With one row, the list view is still hidden behind the no-data or
                        // loading panel. displayLoading(false, false) shows the list and calls
                        // notifyDataSetChanged, so no single-item insert is needed. Later rows use
                        // notifyItemInserted at the last index.
                        if (questionList.size() == 1) {
                            // first record, update UI status.
                            displayLoading(false, false);

                        } else {
                            // refresh question list
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyItemInserted(questionList.size() - 1);
                                }
                            });
                        } // else
                    } catch (DsmnException e) {
                        // The new question could not be read back from the database, so the error
                        // code is turned into a message and shown in a dialog.
                        DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
                    } // catch
                } // if
                break;

            case REQ_CODE_EDIT_QUESTION:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extra = data.getExtras();
                    String questionId = extra.getString("question_id");
                    boolean questionImageChanged = extra.getBoolean("question_image_changed");
                    Logger.d(functionName +
                            "question-id=" + questionId +
                            ", question-image-changed=" + questionImageChanged);

                    try {
                        // The edited question is looked up by id, and its text, image and first
                        // three choices are copied into the shown entry in place.
                        DsmnElderGuessGameQuestion dbQuestion = DsmnDbDataAccess.getGuessGameQuestion(this, elderUserId, questionId);

                        int position = 0;
                        int itemCount = questionList.size();
                        for (position = 0; position < itemCount; position++) {
                            if (questionList.get(position).getQuestionId().equals(questionId)) {
                                questionList.get(position).setQuestionText(dbQuestion.getQuestionText());
                                questionList.get(position).setQuestionImage(dbQuestion.getQuestionImage());
                                questionList.get(position).getChoiceList().set(0, dbQuestion.getChoiceList().get(0));
                                questionList.get(position).getChoiceList().set(1, dbQuestion.getChoiceList().get(1));
                                questionList.get(position).getChoiceList().set(2, dbQuestion.getChoiceList().get(2));
                                // Only when the detail activity reports a new image does the row
                                // get the changed flag, plus status 2 if an image path is set.
                                // Otherwise the flag is cleared and the download status is left as
                                // it was.
                                if (questionImageChanged) {
                                    questionList.get(position).setImageChanged(true);
                                    if (questionList.get(position).getQuestionImage().length() > 0) {
                                        questionList.get(position).setQuestionImageDownloadStatus(2);
                                    } // if
                                } else {
                                    questionList.get(position).setImageChanged(false);
                                } // else
                                break;
                            } // if
                        } // for

                        // The loop breaks on a match, so position is the index of the edited
                        // question and the change is posted to the adapter at that index.
                        final int updatedPos = position;

                        // refresh question list
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyItemChanged(updatedPos);
                            }
                        });
                    } catch (DsmnException e) {
                        Logger.e(functionName + "load updated question data from database fail.", e);
                        DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
                    } // catch
                } // if
                break;

        } // switch
    }

    /**
     * The outer try block loads the server entry for the device's country code and timezone
     * offset, the user, the first elder row for this id, and the owner flag. Any failure there
     * shows an error and loads no questions.
     */
    private void getDbData() {
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);
            elder = DsmnDbDataAccess.getElder(this, elderUserId).get(0);

            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(this, elderUserId, user.getUserId());
            Logger.d(functionName +
                    "is-elder-owner=" + isOwnerOfElder);

            // In the inner try block, a question query that fails with code DSMNI0005 falls back
            // to the service. Any other failure hides the loading panel and shows the error.
            try {
                List<DsmnElderGuessGameQuestion> dbQuestionList = DsmnDbDataAccess.getGuessGameQuestions(this, elderUserId);
                Logger.d(functionName +
                        "total question in db=" + dbQuestionList.size());
                // The list is cleared before the refill. The notify calls are posted to the main
                // looper, so they run after this method returns.
                questionList.clear();
                // clear list
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });
                for (DsmnElderGuessGameQuestion item : dbQuestionList) {
                    Logger.d(functionName +
                            "question-id=" + item.getQuestionId());
                    Logger.d(functionName +
                            "question-text=" + item.getQuestionText());
                    Logger.d(functionName +
                            "question-image-path=" + item.getQuestionImage());
                    // Every question loaded from the database is flagged as image-changed before
                    // it goes into the list.
                    item.setImageChanged(true);
                    questionList.add(item);
                } // for

                // reload data to list
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });

                // display questions ui
                displayLoading(false, false);

                // download question image(s)
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadGuessQuestionImage();
                }
                }, 200);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadGuessQuestionImage();
                    }
                }, 200);

            } catch (DsmnException e) {
                if (e.getErrorCode().equals("DSMNI0005")) {
                    getElderGuessQuestionsFromService();
                } else {
                    displayLoading(false, false);
                    DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
                } // else
            } // catch
        } catch (DsmnException e) {
            displayLoading(false, false);
            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
        } // catch
    }

    /**
     * Everything runs in a Runnable on the main looper, so callers on any thread may use this
     * method. The loading image's drawable must be an AnimationDrawable. Loading hides the list,
     * the no-data panel and the add icon. Not loading stops the animation and shows either the
     * no-data panel or the list, with the add icon for owners only.
     */
    private void displayLoading(final boolean loading, final boolean noData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImageView loadingImageView = (ImageView)loadingPanel.findViewById(R.id.view_loading_image);
                if (loading) {
                    listView.setVisibility(View.GONE);
                    noDataPanel.setVisibility(View.GONE);
                    actionBarAddImage.setVisibility(View.GONE);
                    AnimationDrawable animation = (AnimationDrawable) loadingImageView.getDrawable();
                    animation.start();
                    loadingPanel.setVisibility(View.VISIBLE);
                } else {
                    AnimationDrawable animation = (AnimationDrawable) loadingImageView.getDrawable();
                    animation.stop();
                    loadingPanel.setVisibility(View.GONE);
                    if (noData) {
                        listView.setVisibility(View.GONE);
                        noDataPanel.setVisibility(View.VISIBLE);
                        if (isOwnerOfElder) {
                            actionBarAddImage.setVisibility(View.VISIBLE);
                        } // if
                    } else {
                        noDataPanel.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        if (isOwnerOfElder) {
                            actionBarAddImage.setVisibility(View.VISIBLE);
                        } // if
                        // When the list is shown, the whole adapter is refreshed. Callers that
                        // show the list therefore do not need a notify call of their own.
                        listView.setVisibility(View.VISIBLE);
                        listAdapter.notifyDataSetChanged();
                    } // else
                } // else
            } // run
        });
    }

    /**
     * Needs the user and server from getDbData. The reply arrives in onGetGuessGameQuestions on
     * success, or in onCallServiceFail under this request code.
     */
    private void getElderGuessQuestionsFromService() {
        DsmnEldersServiceDataAccess.getGuessGameQuestions(new DsmnServiceRequest(this,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_GET_ALL_QUESTIONS,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()),
                this, this, elderUserId);
    }

    /**
     * The question is looked up by adapter position in questionList. The detail activity's
     * RESULT_OK comes back as REQ_CODE_EDIT_QUESTION.
     */
    private void questionSelected(int position) {
        Intent intent = new Intent(this, DsmnElderGuessGameDetailActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        intent.putExtra("question_id", questionList.get(position).getQuestionId());
        startActivityForResult(intent, REQ_CODE_EDIT_QUESTION);
    }

    /**
     * The question id comes from the adapter by position. The dialog text is then found by
     * searching questionList for that id, and stays empty if no entry matches.
     */
    private void questionLongClicked(int position) {
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "questionLongClicked");
        Logger.d(functionName + "position=" + position);
        final String questionId = listAdapter.getQuestionIdByPos(position);
        Logger.d(functionName +
                "question-id=" + questionId);

        String questionText = "";
        int itemCount = questionList.size();
        for (int i = 0; i < itemCount; i++) {
            if (questionList.get(i).getQuestionId().equals(questionId)) {
                questionText = questionList.get(i).getQuestionText();
                break;
            } // if
        } // for
        Logger.d(functionName +
                "question-text=" + questionText);


        // Non-owners get no response to a long press. Owners get a confirmation dialog built from
        // the popup_ok_cancle layout.
        if (isOwnerOfElder) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.popup_ok_cancle, null);

            // keep the soft keyboard hidden while the dialog is shown
            final AlertDialog dialog = dialogBuilder.create();
            // Hides the soft keyboard while the dialog is shown.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            dialog.setView(dialogView, 0, 0, 0, 0);

            // Tapping outside the dialog or pressing back dismisses it without deleting.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;

            Window window = dialog.getWindow();
            // A transparent background replaces the default window background of the dialog, so
            // only the inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView title = dialogView.findViewById(R.id.popup_ok_cancel_title_text);
            title.setText(getString(R.string.caption_confirm_delete_question));

            TextView message = dialogView.findViewById(R.id.popup_ok_cancel_messsage_text);
            message.setText(questionText);

            TextView btnNegative = dialogView.findViewById(R.id.popup_ok_cancel_negative_button);
            btnNegative.setTextColor(Color.parseColor("#0000ff"));
            btnNegative.setText(getString(R.string.caption_cancel));

            btnNegative.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            TextView btnPositive = dialogView.findViewById(R.id.popup_ok_cancel_positive_button);
            btnPositive.setTextColor(Color.parseColor("#ff0000"));
            btnPositive.setText(getString(R.string.caption_delete));
            btnPositive.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Deletion happens only on the server here. questionList and the database
                    // change once the service confirms in onGuessGameQuestionDeleted, and a
                    // failure arrives in onCallServiceFail.
                    deleteQuestion(questionId);
                    dialog.dismiss();
                }
            });

            dialogBuilder.setView(dialogView);
            dialog.show();
        }
    }

    /**
     * Passes an empty question id under REQ_CODE_ADD_QUESTION, so onActivityResult handles the
     * saved question as a new row at the end of the list.
     */
    private void addQuestion() {
        Intent intent = new Intent(this, DsmnElderGuessGameDetailActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        intent.putExtra("question_id", "");
        startActivityForResult(intent, REQ_CODE_ADD_QUESTION);
    }

    /**
     * Scans in list order, skipping rows without an image or with a status other than 0. A row
     * whose file is already on disk is marked 2 and refreshed, and the scan goes on. The first row
     * whose file is missing is marked 1 and ends the scan, so each call sends at most one request.
     */
    private void downloadGuessQuestionImage() {
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "downloadGuessQuestionImage");
        String questionId = "";
        String questionImagePath = "";
        int itemCount = questionList.size();
        for (int position = 0; position < itemCount; position++) {
            if (questionList.get(position).getQuestionImage().length() > 0) {
                final int pos = position;
                // 0: not downloaded, 1: downloading, 2: download completed
                if (questionList.get(pos).getQuestionImageDownloadStatus() == 0) {
                    questionImagePath = questionList.get(pos).getQuestionImage();
                    // The value returned by DsmnUtility.getFileNameNoExt serves as the local file
                    // name under the elder's directory and is also sent to the service. It is
                    // reassigned for each pending row, so when the scan breaks it belongs to the
                    // row that was claimed.
                    questionImagePath = DsmnUtility.getFileNameNoExt(questionImagePath);

                    String questionImageFullPath = DsmnUtility.getLocalElderGuessGameDirPath(this, elderUserId) +
                            File.separator +
                            questionImagePath;

                    // check image exists?
                    File imageFile = new File(questionImageFullPath);
                    if (imageFile.exists()) {
                        questionList.get(pos).setQuestionImageDownloadStatus(2);
                        // refresh question list
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyItemChanged(pos);
                            }
                        });
                    } else {
                        questionId = questionList.get(position).getQuestionId();
                        questionList.get(position).setQuestionImageDownloadStatus(1);
                        break;
                    } // else
                } // if
            } // if
        } // for

        // An empty question id means no pending row needs the network. No request is sent and the
        // download chain stops.
        if (questionId.length() > 0) {
            Logger.d(functionName +
                    "question-id=" + questionId +
                    ", question-image-path=" + questionImagePath);
            // call service to download question image
            DsmnEldersServiceDataAccess.downloadGuessGameQuestionImage(new DsmnServiceRequest(this,
                            DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_DOWNLOAD_QUESTION_IMAGE,
                            "3.1.10",
                            user.getCurrentExtUserId(),
                            user.getUserDetail().getCurrentUserTokenType(),
                            server.getServiceServer()),
                    this, this, elderUserId, questionId, questionImagePath);
        } // if
    }

    /**
     * Logs, then shows the list panel through displayLoading(false, false), which also refreshes
     * the adapter.
     */
    private void displayQuestions() {
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "displayQuestions");
        Logger.d(functionName + "display questions.");
        displayLoading(false, false);
    }

    /**
     * Sends the delete request for this elder and question. The row stays in questionList until
     * the service replies.
     */
    private void deleteQuestion(final String questionId) {
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "deleteQuestion");
        Logger.d(functionName +
                "delete item, question-id=" + questionId);

        DsmnEldersServiceDataAccess.deleteGuessGameQuestion(
                new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_DELETE_QUESTION,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()),
                this,
                this,
                elderUserId,
                questionId);
    }

    /**
     * This method is called when service call encounter error.
     *
     * @param requestCode unique integer to identify request
     * @param errorCode error code
     * @param errorDesc error description
     * @param errorSource source of error
     * @param errorTrace error detail
     * @param httpStatusCode HTTP status code
     * @param serviceError backend service error object
     */
    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail");
        // Every log line carries the request code, because this single callback serves all the
        // request types that this activity sends.
        final String logPrefix = functionName + "[request-code=" + requestCode + "] ";
        Logger.e(logPrefix +
                "error-code=" + errorCode);
        Logger.e(logPrefix +
                "error-desc=" + errorDesc);
        Logger.e(logPrefix +
                "error-source=" + errorSource);
        Logger.e(logPrefix +
                "error-trace=" + errorTrace);
        Logger.e(logPrefix +
                "http-status-code=" + httpStatusCode);
        Logger.e(logPrefix +
                "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

        // special handling
        boolean displayError = true;
        // For the get-all-questions request, an HTTP 404 whose service return code is DSMN1003
        // counts as no data. The screen then shows the no-data panel instead of an error dialog.
        switch (requestCode) {
            case DsmnServiceHelper.SVR_REQ_CODE_ELDER_GUESS_GAME_GET_ALL_QUESTIONS:
                if (httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (serviceError != null && serviceError.getRetCode().equals("DSMN1003")) {
                        displayError = false;
                    } // if

                } // if
                break;

        } // switch

        if (displayError) {
            // default behavior
            String displayMessage;
            // For error code DSMNI0001 with service return code DSMN9026, a dedicated message
            // string is used. Every other combination goes through
            // DsmnResourcesUtility.getErrorDisplayMessage.
            if (errorCode.equals("DSMNI0001")) {
                if (serviceError != null && serviceError.getRetCode().equals("DSMN9026")) {
                    displayMessage = getString(R.string.error_elder_is_not_member_of_user);
                } else {
                    displayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
                } // else
            } else {
                displayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
            } // else
            // The loading panel is replaced by the list view before the dialog opens, whichever
            // request failed.
            displayLoading(false, false);
            DsmnResourcesUtility.displayErrorMessageDialog(this, displayMessage, serviceError);
        } else {
            displayLoading(false, true);
        } // else
    }

    /**
     * This method is called when the guess game questions are retrieved from service.
     *
     * @param requestCode unique integer to identify request
     * @param questionList question list returned by service
     */
    @Override
    public void onGetGuessGameQuestions(int requestCode, DsmnElderGuessGameQuestionList questionList) {
        // The parameter shadows the field, so this.questionList is the list the adapter shows.
        // Each returned question is saved to the database before it is added. The first database
        // failure clears the shown list, keeps its error code and stops the loop.
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onGetGuessGameQuestions");
        Logger.d(functionName +
                "total question=" + questionList.getQuestionList().size());
        this.questionList.clear();
        String errorCode = "";
        for (DsmnElderGuessGameQuestion question : questionList.getQuestionList()) {
            try {
                DsmnDbDataAccess.addGuessGameQuestion(this, elderUserId, question);
                // As in getDbData, service questions are flagged image-changed before they are
                // shown.
                question.setImageChanged(true);
                this.questionList.add(question);
            } catch (DsmnException e) {
                this.questionList.clear();
                Logger.e(functionName + "add guess game question to database fail.", e);
                errorCode = e.getErrorCode();
                break;
            } // catch
        } // for
        // An empty error code means every question was saved. The list is then refreshed, shown,
        // and the image chain is started with two parallel downloads, as in getDbData.
        if (errorCode.length() == 0) {
            // reload data to list
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });

            displayLoading(false, false);

            // download question image(s)
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadGuessQuestionImage();
                }
            }, 200);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadGuessQuestionImage();
                }
            }, 200);


        } else {
            // After a failure the list is empty but the list view is shown, followed by the error
            // dialog.
            displayLoading(false, false);
            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), null);
        } // else
    }

    /**
     * This method is called when download guess game question image success.
     *
     * @param requestCode   unique integer to identify request
     * @param elderUserId   id of the elder
     * @param questionId    id of the guess game question
     * @param imagePath     path of the question image
     */
    @Override
    public void onGuessGameQuestionImageDownloaded(int requestCode, String elderUserId, String questionId, String imagePath) {
        // The elderUserId parameter shadows the field and is used only in the log. The match is on
        // question id alone. The row is marked as downloaded, and the refresh is posted with a 100
        // ms delay.
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onGuessGameQuestionImageDownloaded");
        Logger.d(functionName +
                "question-id=" + questionId +
                ", question-image-path=" + imagePath);

        int itemCount = questionList.size();

        for (int i = 0; i < itemCount; i++) {
            if (questionList.get(i).getQuestionId().equals(questionId)) {
                questionList.get(i).setQuestionImageDownloadStatus(2);
                final int pos = i;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyItemChanged(pos);
                    }
                }, 100);
                break;
            } // if
        } // for

        // download question image
        downloadGuessQuestionImage();
    }

    /**
     * This method is called when the guess game question is deleted by service.
     *
     * @param requestCode   unique integer to identify request
     * @param question      deleted question
     */
    @Override
    public void onGuessGameQuestionDeleted(int requestCode, DsmnElderGuessGameQuestion question) {
        // The database row is removed first. A DsmnException from that step skips the file and
        // list removal, and the exception is only logged.
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onGuessGameQuestionDeleted");
        Logger.d(functionName +
                "question-id=" + question.getQuestionId() +
                ", question-image-path=" + question.getQuestionImage());
        try {
            // delete question in database
            DsmnDbDataAccess.deleteGuessGameQuestion(this, elderUserId, question.getQuestionId());
            // The local file path is built the same way as in downloadGuessQuestionImage, so the
            // file that call stored is the one removed here.
            if (question.getQuestionImage().length() > 0) {
                String questionImagePath = question.getQuestionImage();
                questionImagePath = DsmnUtility.getFileNameNoExt(questionImagePath);
                String fullImagePath = DsmnUtility.getLocalElderGuessGameDirPath(this, elderUserId);
                fullImagePath += (File.separator + questionImagePath);
                File localFile = new File(fullImagePath);
                if (localFile.exists()) {
                    localFile.delete();
                    Logger.d(functionName + "delete question image file.");
                } // if
            } // if

            int itemCount = questionList.size();
            boolean isDeleted = false;

            int position = 0;
            for (position = 0; position < itemCount; position++) {
                if (questionList.get(position).getQuestionId().equals(question.getQuestionId())) {
                    questionList.remove(position);
                    isDeleted = true;
                    break;
                } // if
            } // for

            // The index is captured before the runnable is posted. The empty check runs inside the
            // runnable, so the no-data panel appears after the removal animation is queued.
            if (isDeleted) {
                Logger.d(functionName + "deleted position=" + position);

                // refresh question list
                final int deletedPos = position;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyItemRemoved(deletedPos);
                        if (questionList.size() == 0) {
                            displayLoading(false, true);
                        } // if
                    }
                });
            } // if
        } catch (DsmnException e) {
            Logger.e(functionName + "delete guess game question in database fail.", e);
        } // catch
    }

}
