/*
 * Runs push handling in the background through WorkManager: createWorkerRequest packs a push id
 * and command into input data under the same keys that doWork reads back, and doWork passes them
 * to DsmnPushProcessor. Any exception is logged and the work still reports success, so WorkManager
 * does not retry a failed push.
 */
package com.gartenex.dinsowmini.worker;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.service.DsmnPushProcessor;

/**
 * WorkManagerを利用してプッシュ処理をバックグラウンドで行うWorkerクラスです。<br>
 * Workerで実行したい処理は{@link #doWork()}に記載します。<br>
 */
public class WorkerPushProcessor extends Worker {

  /**
   * Tag added to every request built here, so the push work can be looked up or cancelled as a
   * group.
   */
  public static final String TAG = "WORKER_PUSH_PROCESSOR";
  /**
   * Input-data keys shared by createWorkerRequest and doWork; renaming one side alone breaks the
   * hand-off.
   */
  public static final String BUNDLE_KEY_PUSHID = "pushid";
  public static final String BUNDLE_KEY_CMD = "cmd";

  private static final String CLASSNAME = "WorkerPushProcessor";

  private Context context;
  private WorkerParameters workerParameters;

  public WorkerPushProcessor(Context context, WorkerParameters workerParameters) {
    super(context, workerParameters);
    this.context = context;
    this.workerParameters = workerParameters;
  }

  /**
   * Workerを実行するメソッド。
   * バックグランド処理をここに記載する。<br>
   * 同期処理を意図した実装となっているため、内部で非同期処理(RxJava等)を行う場合例外処理と終了処理に注意する。<br>
   */
  @Override
  public ListenableWorker.Result doWork() {
    Logger.d(CLASSNAME, "doWork", "work start process.");

    DsmnPushProcessor processor = new DsmnPushProcessor();

    try {
      //입력값 수신
      String pushId = getInputData().getString(BUNDLE_KEY_PUSHID);
      // A missing command reads as 0, which skips processing, so such a request only logs start
      // and finish.
      int cmd = getInputData().getInt(BUNDLE_KEY_CMD, 0);
      if (cmd != 0) {
        //Push처리
        processor.processPush(context, pushId, cmd);
      }
    } catch (Exception ex) {
      Logger.e(CLASSNAME, "doWork", "process push fail.", ex);
    }

    Logger.d(CLASSNAME, "doWork", "work finish process.");
    // Returned even after a caught failure.
    return Result.success();
  }

  /**
   * プッシュ処理のためのWorkerRequestを作成する。
   * {@link androidx.work.Data.Builder}に値を入れることで{@link #getInputData()}で取得可能。
   * {@link Constraints.Builder}を利用することでWorkerの実行条件を指定できる。<br>
   *
   * @return プッシュ処理用のWorkerRequest
   */
  public static OneTimeWorkRequest createWorkerRequest(String pushId, int cmd) {
    // The work waits until the device has a network connection and storage is not low.
    Constraints constraints = new Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .setRequiresStorageNotLow(true)
        .build();

    Data inputData = new Data.Builder()
        .putString(BUNDLE_KEY_PUSHID, pushId)
        .putInt(BUNDLE_KEY_CMD, cmd)
        .build();

    return new OneTimeWorkRequest.Builder(WorkerPushProcessor.class)
        .setConstraints(constraints)
        .setInputData(inputData)
        .addTag(TAG)
        .build();
  }
}
