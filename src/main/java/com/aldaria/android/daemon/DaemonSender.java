package com.aldaria.android.daemon;

import com.google.inject.Inject;
import com.aldaria.driver.core.logger.Logger;

public abstract class DaemonSender implements Runnable {
    @Inject Logger logger;
    /**
     * Volatile so a stop() call from another thread is seen by run().
     */
    protected volatile boolean isRunning = true;

    @Override
    public void run() {
        // After stop(), later runs return without calling process(). A process() call already
        // under way is not interrupted.
        if (!isRunning) {
            return;
        }

        process();
    }

    abstract protected void process();

    /**
     * Stop the internal runnable method. It works only the current process is not yet reached.
     */
    public void stop() {
        isRunning = false;
    }

}
