/*
 * Runs the restore on a worker thread and reports the result to the activity's handler. run logs a
 * start message, calls doRestore with the activity's RestoreUtil, and posts code 99 on success or
 * 101 on failure, each with a delay of 50L, so all UI work happens on the handler's thread.
 */
package com.bz.simplesdk.restoretogame;

import android.os.Handler;

class RestoreTask implements Runnable {

    final RestoreActivity activity;

    RestoreTask(RestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GameRestoreHelper.log(ObjectCastUtil.getTag(), HexStringDecoder.decodeShorts(RestoreTask.getEncodedChars(),
                0, 10, 2371));
        // doRestore blocks this worker thread for the whole restore, which keeps the main thread
        // free.
        if (GameRestoreHelper.doRestore(RestoreTask.getRestoreUtil(getActivity(this)))) {
            RestoreCallDispatcher.sendDelayedMessage(RestoreTask.getHandler(getActivity(this)), 99, 50L);
        } else {
            RestoreCallDispatcher.sendDelayedMessage(RestoreTask.getHandler(getActivity(this)), 101, 50L);
        }
    }

    /**
     * Entries 0 to 9 form the single start-message slice that run reads.
     */
    private static final short[] encodedChars = {
            26530, -31504, 18342, 18249, 28194, 18357, 2425, 2403, -26487, 27773
    };

    public static short[] getEncodedChars() {
        short[] res = null;
        if (RestoreCallDispatcher.gateValue() >= 0) {
            res = encodedChars;
        }
        return res;
    }

    public static RestoreActivity getActivity(Object object) {
        RestoreActivity res = null;
        if (HexStringDecoder.gateValue() <= 0) {
            res = ((RestoreTask) object).activity;
        }
        return res;
    }

    public static RestoreUtil getRestoreUtil(Object object) {
        RestoreUtil res = null;
        if (GameRestoreHelper.gateValue() <= 0) {
            res = RestoreActivity.getRestoreUtil(object);
        }
        return res;
    }

    /**
     * A non-null handler needs RestoreCallDispatcher.gateValue() positive here and
     * GameRestoreHelper.gateValue() negative inside RestoreActivity.getHandler.
     */
    public static Handler getHandler(Object object) {
        Handler res = null;
        if (RestoreCallDispatcher.gateValue() > 0) {
            res = RestoreActivity.getHandler(object);
        }
        return res;
    }

}
