/*
 * Turns message codes posted by the restore flow into UI actions on the owning RestoreActivity.
 * Code 99 shows the success tips, dismisses the progress dialog and moves on; 100 only moves on;
 * 101 shows the failure tips; 200 sets up and shows a horizontal progress dialog from a bundle;
 * any other code goes to the superclass. The activity's state is reached only through static
 * getters, and each returns null unless a gate value has the expected sign.
 */
package com.bz.simplesdk.restoretogame;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class RestoreHandler extends Handler {

    final RestoreActivity activity;

    RestoreHandler(RestoreActivity activity) {
        // The no-argument super() binds the handler to the Looper of the constructing thread, so
        // the activity must create it on a thread that has a Looper.
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // In the code shown, RestoreTask posts 99 and 101, and RestoreActivity posts 100 and 101.
        switch (CastHelper.messageWhat(msg)) {
            case 99:
                // restore done
                CastHelper.showTipsSuccess(getRestoreUtil(getActivity(this)));
                // The dialog is dismissed before callNextActivity finishes the activity.
                RestoreCallDispatcher.dismissProgress(getProgressDialog(getActivity(this)));
                // start next activity
                callNextActivity(getActivity(this));
                break;
            case 100:
                callNextActivity(getActivity(this));
                break;
            case 101:
                // restore failed
                RestoreCallDispatcher.tipsFailed(getRestoreUtil(getActivity(this)));
                break;
            case 200:
                // The bundle supplies the title, max and progress. The style is set before show(),
                // which comes last, and the dialog cannot be cancelled mid-restore.
                Bundle bundle = CastHelper.getMessageData(msg);
                RestoreCallDispatcher.setProgressMax(getProgressDialog(getActivity(this)), GameRestoreHelper.getBundleInt(bundle,
                        GameRestoreHelper.decodeChars(RestoreHandler.getEncodedChars(), 0, 8, 1842)));
                RestoreCallDispatcher.setProgressTitle(getProgressDialog(getActivity(this)), CastHelper.getBundleString(bundle,
                        CastHelper.xorShortsToString(RestoreHandler.getEncodedChars(), 8, 9, 1914)));
                ObjectCastUtil.setCancelable(RestoreHandler.getProgressDialog(getActivity(this)), false);
                RestoreCallDispatcher.setProgressStyle(getProgressDialog(getActivity(this)), ProgressDialog.STYLE_HORIZONTAL);
                ObjectCastUtil.setProgress(RestoreHandler.getProgressDialog(getActivity(this)), GameRestoreHelper.getBundleInt(bundle,
                        HexStringDecoder.decodeShorts(RestoreHandler.getEncodedChars(), 17, 11, 407)));
                GameRestoreHelper.showDialog(getProgressDialog(getActivity(this)));
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * The slices 0/8, 8/9 and 17/11 cover all 28 entries, one bundle key each.
     */
    private static final short[] encodedChars = {
            1887, 1875, 1866, 1901, 1857, 1883, 1864, 1879, 1820, 1811,
            1814, 1823, 1829, 1812, 1819, 1815, 1823, 497, 510, 505,
            510, 484, 511, 456, 484, 510, 493, 498
    };

    public static void callNextActivity(Object object) {
        // Forwards only when ObjectCastUtil.gateValue() is non-negative.
        if (ObjectCastUtil.gateValue() >= 0) {
            RestoreActivity.callNextActivity(object);
        }
    }

    public static short[] getEncodedChars() {
        short[] res = null;
        // The table is returned only while GameRestoreHelper.gateValue() is negative, otherwise
        // null.
        if (GameRestoreHelper.gateValue() < 0) {
            res = encodedChars;
        }
        return res;
    }

    public static RestoreActivity getActivity(Object object) {
        RestoreActivity res = null;
        // Unlike the other getters here, this one returns the activity when
        // RestoreCallDispatcher.gateValue() is zero or above.
        if (RestoreCallDispatcher.gateValue() >= 0) {
            res = ((RestoreHandler) object).activity;
        }
        return res;
    }

    public static RestoreUtil getRestoreUtil(Object object) {
        RestoreUtil res = null;
        // The activity is passed to RestoreActivity.getRestoreUtil, so a non-null result needs
        // both gates open: GameRestoreHelper at zero or below, and HexStringDecoder below zero.
        if (GameRestoreHelper.gateValue() <= 0) {
            res = RestoreActivity.getRestoreUtil(object);
        }
        return res;
    }

    public static ProgressDialog getProgressDialog(Object object) {
        ProgressDialog res = null;
        // The same two gates apply as in getRestoreUtil, with the second one checked inside
        // RestoreActivity.getProgressDialog.
        if (GameRestoreHelper.gateValue() <= 0) {
            res = RestoreActivity.getProgressDialog(object);
        }
        return res;
    }

}
