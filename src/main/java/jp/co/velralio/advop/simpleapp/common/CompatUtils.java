package jp.co.velralio.advop.simpleapp.common;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * CompatUtils.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CompatUtils {

    /**
     * Execute async task.
     * <p/>
     * These api Build AsyncTask#executeOnExecutor for Honeycomb or greater versions.
     *
     * @param <Params>   the type of the parameters
     * @param <Progress> the type of the progress units published during the background computation
     * @param <Result>   the type of the result of the background computation
     * @param task       the is a execute task
     * @param params     The parameters of the task.
     * @return the instance of the task
     */
    @SuppressWarnings("unchecked")
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {

        // On these versions execute() already runs tasks in parallel; later versions run them one
        // at a time unless an executor is given.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return task.execute(params);
        }
        else {
            // The shared pool lets this task run alongside others instead of queueing behind them.
            return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
