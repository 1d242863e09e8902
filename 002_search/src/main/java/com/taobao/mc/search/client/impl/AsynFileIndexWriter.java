/*
 * Hands file index writes and deletes to an async retry processor as tasks. Two static Task
 * templates, set up once in the static initializer, describe the create/update and delete jobs.
 * Each call checks its input, copies the array into a new ArrayList and submits it with the
 * matching template. A result reports success once submission returns without throwing, and a
 * RetryRemoteException during submission becomes a SERVICE_UNAVAILABLE result.
 */
package com.taobao.mc.search.client.impl;

import com.taobao.mc.commoms.utils.timer.retry.HbaseAsyncProcessor;
import com.taobao.mc.commoms.utils.timer.retry.domain.Task;
import com.taobao.mc.commoms.utils.timer.retry.exception.RetryRemoteException;
import com.taobao.mc.search.client.IndexWriter;
import com.taobao.mc.search.constants.ErrorCode;
import com.taobao.mc.search.model.FileInfo;
import com.taobao.mc.search.param.WriteIndexResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsynFileIndexWriter implements IndexWriter<FileInfo> {
    private static final Logger logger = LoggerFactory.getLogger(AsynFileIndexWriter.class);

    private static final String APP_CODE = "filesearch";

    private static final String DELET_TASK_NAME = "deleteIndexTask";

    private static final String CREATE_TASK_NAME = "createOrUpdateIndexTask";

    /**
     * The template is static, so every instance submits this same object on each delete call, and
     * changing its settings affects all writers.
     */
    private static Task deleteTask = new Task();

    private static Task createOrUpdateTask;

    private HbaseAsyncProcessor hbaseAsyncProcessor;

    static {
        deleteTask.setAppCode(APP_CODE);
        deleteTask.setExecuteTimeOut(60000L);
        deleteTask.setPriority((short) 5);
        deleteTask.setTaskName(DELET_TASK_NAME);
        deleteTask.setRetryTime((short) 3);
        deleteTask.setRetryFactor(1.0f);

        createOrUpdateTask = new Task();
        createOrUpdateTask.setAppCode(APP_CODE);
        createOrUpdateTask.setExecuteTimeOut(60000L);
        createOrUpdateTask.setPriority((short) 3);
        createOrUpdateTask.setTaskName(CREATE_TASK_NAME);
        createOrUpdateTask.setRetryTime((short) 3);
        createOrUpdateTask.setRetryFactor(1.0f);
    }

    @Override
    public WriteIndexResult createOrUpdateIndex(FileInfo... fileInfos) {
        WriteIndexResult result = new WriteIndexResult();
        // A null or empty array is rejected with PARAM_ERROR before anything is submitted.
        if (fileInfos == null || fileInfos.length == 0) {
            result.setRetCode(ErrorCode.PARAM_ERROR.getErrorCode());
            result.setErrMsg(ErrorCode.PARAM_ERROR.getErrorMsg());
            return result;
        }
        try {
            // Success below means only that execute returned without a RetryRemoteException. It
            // says nothing further about the index write the task describes.
            hbaseAsyncProcessor.execute(createOrUpdateTask, new ArrayList(Arrays.asList(fileInfos)));
        } catch (RetryRemoteException e) {
            logger.error("Add create retry task exception.", e);
            result.setRetCode(ErrorCode.SERVICE_UNAVAILABLE.getErrorCode());
            result.setErrMsg(ErrorCode.SERVICE_UNAVAILABLE.getErrorMsg());
            return result;
        }
        result.setSuccess(true);
        result.setRetCode(ErrorCode.SUCCESS.getErrorCode());
        return result;
    }

    @Override
    public WriteIndexResult deleteIndex(String... ids) {
        WriteIndexResult result = new WriteIndexResult();
        // Unlike createOrUpdateIndex, null or empty ids return the freshly constructed result as
        // is. No error code, message or success flag is set on it here.
        if (ids == null || ids.length == 0) {
            return result;
        }
        try {
            hbaseAsyncProcessor.execute(deleteTask, new ArrayList(Arrays.asList(ids)));
        } catch (RetryRemoteException e) {
            logger.error("Add delete retry task exception.", e);
            result.setRetCode(ErrorCode.SERVICE_UNAVAILABLE.getErrorCode());
            result.setErrMsg(ErrorCode.SERVICE_UNAVAILABLE.getErrorMsg());
            return result;
        }
        result.setSuccess(true);
        result.setRetCode(ErrorCode.SUCCESS.getErrorCode());
        return result;
    }

    /**
     * Must be called before either write method. With no processor set, any non-empty call throws
     * a NullPointerException.
     */
    public void setHbaseAsyncProcessor(HbaseAsyncProcessor hbaseAsyncProcessor) {
        this.hbaseAsyncProcessor = hbaseAsyncProcessor;
    }
}
