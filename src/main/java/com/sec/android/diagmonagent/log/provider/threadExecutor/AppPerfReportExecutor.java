/*
 * Sends one app-performance operation to a content provider and logs the outcome. run builds a
 * Bundle with the SDK version, the config's service id and the operation, then calls the provider
 * method "report_aperf" at DiagMonUtil.URI and logs the returned "result" and "cause". A failure
 * at any step is logged as a warning instead of being thrown.
 */
package com.sec.android.diagmonagent.log.provider.threadExecutor;

import android.os.Bundle;

import com.sec.android.diagmonagent.common.logger.AppLog;
import com.sec.android.diagmonagent.common.util.executor.AsyncTaskClient;
import com.sec.android.diagmonagent.dma.aperf.Operation;
import com.sec.android.diagmonagent.log.provider.DiagMonConfig;
import com.sec.android.diagmonagent.log.provider.utils.DiagMonUtil;

public class AppPerfReportExecutor implements AsyncTaskClient {
    /**
     * Both fields may be null. reportAppPerf checks config first and then operation, before either
     * is used.
     */
    private final DiagMonConfig config;
    private final Operation operation;

    public AppPerfReportExecutor(DiagMonConfig aConfig, Operation operation) {
        this.config = aConfig;
        this.operation = operation;
    }

    @Override
    public void run() {
        reportAppPerf();
    }

    private void reportAppPerf() {
        // Stays null on success. Each failure branch sets it, and it is logged once as a warning
        // at the end.
        String message = null;
        if (this.config == null) {
            message = "Configuration is null";
        } else if (this.operation == null) {
            message = "operation is null";
        } else {
            Bundle bundle = buildBundle(this.operation);
            if (bundle != null) {
                try {
                    AppLog.i("Report AppPerf: " + this.operation.getOpName() + "(" + this.operation.getOpId() + ")");
                    // The returned Bundle may be null. In that case logResult catches the
                    // exception from getString and logs a failure line.
                    Bundle res = this.config.getContext().getContentResolver().call(DiagMonUtil.URI, "report_aperf", "aperf", bundle);
                    logResult(res);
                } catch (Exception e) {
                    message = "Fail to app perf Data";
                }
            } else {
                message = "It can't make AppPerfData";
            }
        }
        if (message != null) {
            AppLog.w(message);
        }
    }

    private Bundle buildBundle(Operation operation) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("sdkVersion", DiagMonUtil.getSdkVersion());
            bundle.putString("serviceId", this.config.getServiceId());
            bundle.putParcelable("theOperation", operation);
            return bundle;
        } catch (Exception e) {
            // A null return is reported by reportAppPerf as "It can't make AppPerfData".
            return null;
        }
    }

    private void logResult(Bundle res) {
        String result = null;
        try {
            result = res.getString("result");
            String message = res.getString("cause");
            // If there is no cause, the Cause part is left out. For example, result "ok" for
            // operation "load" with id 3 gives "Results : ok, load(3)".
            if (message == null) {
                message = "Results : " + result + ", " + this.operation.getOpName() + "(" + this.operation.getOpId() + ")";
            } else {
                message = "Results : " + result + ", Cause : " + message + ", " + this.operation.getOpName() + "(" + this.operation.getOpId() + ")";
            }
            AppLog.i(message);
        } catch (Exception e) {
            AppLog.i("Results : Failed, Cause : The result might be null");
            AppLog.w(e.getMessage());
        }
    }

    @Override
    public int onFinish() {
        // Returns 0 whether or not the report succeeded.
        return 0;
    }
}
