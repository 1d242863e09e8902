/*
 * Collects the counters of every Hadoop job it is told about into one growing string, which
 * callers read back through getCountersString.
 */
package com.taobao.mc.commoms.utils.hadoop.mapreduce;

import com.taobao.mc.commoms.utils.model.Observable;
import com.taobao.mc.commoms.utils.model.Observer;

import org.apache.hadoop.mapred.RunningJob;

public class CounterStrObserver implements Observer<RunningJob> {
    protected StringBuilder countersString = new StringBuilder();

    public String getCountersString() {
        return countersString.toString();
    }

    public void appendInfo(String info) {
        countersString.append(info);
    }

    @Override
    public int compareTo(RunningJob o) {
        return 0;
    }

    @Override
    public void update(Observable<RunningJob> o, RunningJob runningJob) {
        try {
            // Each notification appends straight after the previous text, with no separator, so
            // several jobs' counters run together.
            appendInfo(runningJob.getCounters().toString());
        } catch (Exception e) {
        }
    }
}
