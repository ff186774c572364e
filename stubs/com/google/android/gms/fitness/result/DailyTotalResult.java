// Stand-in for Google Fit's DailyTotalResult (not served here): a status and, on success, the
// day's total as a DataSet.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public final class DailyTotalResult implements Result {
    private final Status status;
    private final DataSet total;

    public DailyTotalResult(Status status, DataSet total) {
        this.status = status;
        this.total = total;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** Null when the read failed. */
    public DataSet getTotal() {
        return total;
    }
}
