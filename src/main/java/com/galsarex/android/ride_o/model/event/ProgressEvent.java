/*
 * Serializable event reporting an integer progress value and whether the work has finished, both
 * fixed at construction.
 */
package com.galsarex.android.ride_o.model.event;

import java.io.Serializable;

public class ProgressEvent implements Serializable {
    private int progress;
    private boolean finished;

    public ProgressEvent(int progress, boolean finished) {
        this.progress = progress;
        this.finished = finished;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Leaves finished at its default of false, so isFinished reports false for events built this
     * way.
     */
    public ProgressEvent(int progress) {
        this.progress = progress;
    }
}
