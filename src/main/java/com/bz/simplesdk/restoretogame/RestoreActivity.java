/*
 * Runs a startup screen that decides whether to restore a saved game archive before handing
 * control to another activity. onCreate goes full screen, then init builds the progress dialog and
 * RestoreUtil and adds to the start count, setBackground shows an asset image, and doRestoreWork
 * checks a chain of conditions before starting RestoreTask on a worker thread. Results come back
 * to RestoreHandler as message codes: 99 after a successful restore, 100 to move straight on, 101
 * on failure. Permission callbacks rerun doRestoreWork, and the fields are read through static
 * getters that return null unless a gate value has the expected sign.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

public class RestoreActivity extends Activity {

    /**
     * Stays null until init creates it. It is given the activity's handler, so work done away from
     * the activity can post results back.
     */
    private RestoreUtil restoreUtil = null;
    private ProgressDialog progressDialog = null;
    /**
     * RestoreHandler acts on codes 99, 100, 101 and 200 and reaches back into this activity
     * through its own gated getters.
     */
    private Handler handler = new RestoreHandler(this);

    /**
     * Returns the field only while HexStringDecoder.gateValue() is negative, otherwise null; init
     * treats null as "not created yet".
     */
    public static RestoreUtil getRestoreUtil(Object object) {
        RestoreUtil res = null;
        if (HexStringDecoder.gateValue() < 0) {
            res = ((RestoreActivity) object).restoreUtil;
        }
        return res;
    }

    /**
     * Follows the same rule as getRestoreUtil: it returns the dialog only while
     * HexStringDecoder.gateValue() is negative, and null otherwise.
     */
    public static ProgressDialog getProgressDialog(Object object) {
        ProgressDialog res = null;
        if (HexStringDecoder.gateValue() < 0) {
            res = ((RestoreActivity) object).progressDialog;
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from here through callDoRestoreWork is caught below and reported as
            // code 101.
            CastHelper.showFullScreen(this);

            // 初始化相關物件
            callInit(this);
            // 設定開機畫面
            callSetBackground(this);
            // 開始進行進行restore
            callDoRestoreWork(this);
        } catch (Exception ex) {
            ObjectCastUtil.printException(ex);
            // For code 101 the handler shows the failure tips but does not call callNextActivity,
            // so the app stays on this screen.
            GameRestoreHelper.sendHandlerMessage(RestoreActivity.getHandler(this), 101);
        }
    }

    private void init() throws Exception {
        // The null checks keep an existing dialog and RestoreUtil if init runs again. RestoreUtil
        // receives the handler through getHandler, so it gets null when that getter's gate is
        // closed.
        if (getProgressDialog(this) == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (getRestoreUtil(this) == null) {
            restoreUtil = new RestoreUtil(this, getHandler(this));
        }
        // Each init adds to the stored start count after RestoreUtil exists. doRestoreWork later
        // tests that count with isTargetStartCount.
        GameRestoreHelper.addStartCount(RestoreActivity.getRestoreUtil(this));
    }

    public static void callInit(Object object) {
        // Returns without initialising when HexStringDecoder.gateValue() is positive. A checked
        // exception from init is rethrown unchecked, so onCreate's catch turns it into code 101.
        if (HexStringDecoder.gateValue() > 0) return;
        try {
            ((RestoreActivity) object).init();
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }

    /**
     * The decode index pairs in this class run 0/8, 8/10, 18/10, 28/10, 38/10, 48/14 and
     * 62/2. Each starts where the previous ends, and together they cover all 64 entries, so
     * resizing one entry means updating every later pair.
     */
    private static final short[] encodedChars = {
            -26979, 30782, 26418, 24157, 23772, 25920, 28503, 22663, 24251, 32134,
            25387, 23108, 22725, 24921, 883, 873, -29127, 19955, 28575, 25655,
            22339, 19731, 26655, 26190, 772, 798, -29106, 19844, 27386, 24914,
            23811, 28216, 25564, 18605, 1633, 1659, -29909, 18657, 26127, 28071,
            -32427, 23351, 28141, -25346, 2708, 2702, 32669, -32423, 2402, 2401,
            2403, 2411, 2407, 2418, 2415, 2421, 2414, 2404, 2350, 2416,
            2414, 2407, 529, 523
    };

    /**
     * The shared table is handed out only while RestoreCallDispatcher.gateValue() is positive.
     * Each decoder then reads its own offset and length from it.
     */
    public static short[] getEncodedChars() {
        short[] res = null;
        if (RestoreCallDispatcher.gateValue() > 0) {
            res = encodedChars;
        }
        return res;
    }

    private void setBackground() {
        try {
            RelativeLayout layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The asset named by the common util's self-background setting is opened, and the
            // drawable is built with a name decoded from entries 48 to 61.
            Drawable drawable = CastHelper.createDrawable(
                    GameRestoreHelper.openAsset(GameRestoreHelper.getAssets(this),
                            RestoreCallDispatcher.getFileSelfBackground(
                                    ObjectCastUtil.getCommonUtil(RestoreActivity.getRestoreUtil(this))
                            )
                    ), HexStringDecoder.decodeShorts(RestoreActivity.getEncodedChars(), 48, 14, 2304));
            CastHelper.setBackground(layout, drawable);
            CastHelper.addContentView(this, layout, params);
        } catch (Exception ex) {
            // A failure here is only logged, so onCreate carries on to the restore checks without
            // a background.
            ObjectCastUtil.printException(ex);
        }
    }

    public static void callSetBackground(Object object) {
        // The background is set only while RestoreCallDispatcher.gateValue() is positive;
        // otherwise the step is skipped silently.
        if (RestoreCallDispatcher.gateValue() > 0) {
            ((RestoreActivity) object).setBackground();
        }
    }

    private void nextActivity() {
        try {
            // 下一站Activity
            String sourceStartClass = CastHelper.getSourceStartClass(
                    ObjectCastUtil.getCommonUtil(RestoreActivity.getRestoreUtil(this))
            );
            GameRestoreHelper.startActivity(
                    ObjectCastUtil.getCommonUtil(RestoreActivity.getRestoreUtil(this)),
                    sourceStartClass
            );
            // 交棒給下一個Activity
            ObjectCastUtil.finishActivity(this);
        } catch (Exception ex) {
            ObjectCastUtil.printException(ex);
        }
    }

    public static void callNextActivity(Object object) {
        // Runs only while HexStringDecoder.gateValue() is negative. Codes 99 and 100 both reach
        // nextActivity through this method, by way of RestoreHandler.
        if (HexStringDecoder.gateValue() < 0) {
            ((RestoreActivity) object).nextActivity();
        }
    }

    private void doRestoreWork() {
        try {
            // The order matters here: a pending reset is applied before isRestoreFinish is read
            // below.
            if (CastHelper.isResetRestoreFinish(RestoreActivity.getRestoreUtil(this))) {
                ObjectCastUtil.resetRestoreFinish(RestoreActivity.getRestoreUtil(this));
                GameRestoreHelper.log(ObjectCastUtil.getTag(),
                        GameRestoreHelper.decodeChars(RestoreActivity.getEncodedChars(), 0, 8, 1872));
            }
            if (RestoreCallDispatcher.isRestoreFinish(RestoreActivity.getRestoreUtil(this))) {
                // Each of the three early exits posts code 100 with a delay of 50L, which skips
                // the restore and moves on. They are checked in this order: already restored,
                // start count not at its target, no archive.
                RestoreCallDispatcher.sendDelayedMessage(RestoreActivity.getHandler(this), 100, 50L);
                GameRestoreHelper.log(ObjectCastUtil.getTag(),
                        RestoreCallDispatcher.decodeChars(RestoreActivity.getEncodedChars(), 8, 10, 841));
                return;
            }
            if (!GameRestoreHelper.isTargetStartCount(RestoreActivity.getRestoreUtil(this))) {
                RestoreCallDispatcher.sendDelayedMessage(RestoreActivity.getHandler(this), 100, 50L);
                GameRestoreHelper.log(ObjectCastUtil.getTag(),
                        CastHelper.xorShortsToString(RestoreActivity.getEncodedChars(), 18, 10, 830));
                return;
            }
            if (!CastHelper.hasArchive(RestoreActivity.getRestoreUtil(this))) {
                RestoreCallDispatcher.sendDelayedMessage(RestoreActivity.getHandler(this), 100, 50L);
                GameRestoreHelper.log(ObjectCastUtil.getTag(),
                        RestoreCallDispatcher.decodeChars(RestoreActivity.getEncodedChars(), 28, 10, 1627));
                return;
            }
            // 若有尚未取得的權限，則發起授權行為
            if (!ObjectCastUtil.checkPermission(RestoreActivity.getRestoreUtil(this))) {
                // This is the only early exit that posts no message. The flow resumes when
                // onRequestPermissionsResult or onActivityResult calls callDoRestoreWork again.
                ObjectCastUtil.requestPermission(RestoreActivity.getRestoreUtil(this));
                GameRestoreHelper.log(ObjectCastUtil.getTag(),
                        HexStringDecoder.decodeShorts(RestoreActivity.getEncodedChars(), 38, 10, 2734));
                return;
            }
            // 開始回復流程
            Thread task = new Thread(new RestoreTask(this));
            // RestoreTask runs the restore away from the main thread and posts 99 or 101 back to
            // the handler.
            GameRestoreHelper.startThread(task);
        } catch (Exception ex) {
            ObjectCastUtil.printException(ex);
            GameRestoreHelper.sendHandlerMessage(RestoreActivity.getHandler(this), 101);
        }
    }

    public static void callDoRestoreWork(Object object) {
        // Both onCreate and the permission callbacks reach doRestoreWork through this gate.
        if (RestoreCallDispatcher.gateValue() > 0) {
            ((RestoreActivity) object).doRestoreWork();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code from the permissions util is handled here; any other code
        // goes to the superclass.
        if (requestCode == RestoreCallDispatcher.getRequestStorageResult(
                ObjectCastUtil.getPermissionsUtil(RestoreActivity.getRestoreUtil(this)))) {
            // The first denial asks again and returns, so
            // doRestoreWork reruns only when every result is granted; an empty permissions array
            // goes straight to it.
            for (int i = 0; i < permissions.length; i++) {
                // Example: results [GRANTED, DENIED] log the first permission with its result,
                // then request permission again on the second without rerunning doRestoreWork.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    ObjectCastUtil.requestPermission(RestoreActivity.getRestoreUtil(this));
                    return;
                } else {
                    // 通知授權結果
                    GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.builderToString(
                            RestoreCallDispatcher.appendInt(
                                    CastHelper.appendString(CastHelper.appendString(new StringBuilder(), permissions[i]),
                                            RestoreCallDispatcher.decodeChars(RestoreActivity.getEncodedChars(), 62, 2, 555)),
                                    grantResults[i])));
                }
            }
            RestoreActivity.callDoRestoreWork(this);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read here; the permission state is checked again instead.
        if (requestCode == ObjectCastUtil.getRequestSettingsAction(
                ObjectCastUtil.getPermissionsUtil(RestoreActivity.getRestoreUtil(this)))) {
            // If permission is still missing, the permission tips are shown and permission is requested
            // again; otherwise the checks in doRestoreWork restart.
            if (!ObjectCastUtil.checkPermission(RestoreActivity.getRestoreUtil(this))) {
                GameRestoreHelper.tipsPermission(RestoreActivity.getRestoreUtil(this));
                ObjectCastUtil.requestPermission(RestoreActivity.getRestoreUtil(this));
            } else {
                RestoreActivity.callDoRestoreWork(this);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the handler only while GameRestoreHelper.gateValue() is negative, otherwise null.
     */
    public static Handler getHandler(Object object) {
        Handler res = null;
        if (GameRestoreHelper.gateValue() < 0) {
            res = ((RestoreActivity) object).handler;
        }
        return res;
    }

}
