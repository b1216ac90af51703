/*
 * Drives RestoreActivity end to end under Robolectric, using HostApp to pack save data into the
 * app's package file, set its meta-data, and grant or answer permissions. Each test then checks
 * restored files, the next started screen, toasts, the progress dialog or permission requests.
 * Version comparison, start counts, runtime and all-files permissions, and write failures each get
 * their own case.
 */
package com.bz.simplesdk.restoretogame;

import static com.bz.simplesdk.restoretogame.HostApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    /**
     * A relative path, placed under the internal folder in the package and expected back under the
     * app's data directory.
     */
    private static final File SAVE = new File("shared_prefs/game.xml");

    private static Map<String, String> saveData() {
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(folders().getDirSelfExternalData() + "/files/save.dat", "external data");
        entries.put(folders().getDirSelfExternalObb() + "/main.obb", "obb");
        entries.put(folders().getDirSelfInternal() + "/" + SAVE, "internal");
        // Lies outside every save folder, so it must be neither restored nor counted as save data.
        entries.put("assets/other.txt", "not save data");
        return entries;
    }

    private static RestoreActivity start() {
        // setup runs create, start and resume, then returns without waiting for the restore
        // thread.
        return Robolectric.buildActivity(RestoreActivity.class).setup().get();
    }

    private static RestoreActivity launch() throws InterruptedException {
        RestoreActivity activity = start();
        // Waits at most about 200 looper turns; if the activity never finishes, later assertions
        // fail.
        runUntil(activity::isFinishing);
        return activity;
    }

    private static String nextScreen(RestoreActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launchRestoresPackedSaveDataAndHandsOverToFirstScreen() throws Exception {
        packageFile(saveData());
        metaData(false, 1, 1);
        grantRuntimePermissions();

        RestoreActivity activity = launch();

        File[] restored = {new File(externalDataOut(), "files/save.dat"), new File(obbOut(), "main.obb"),
                new File(internalOut(), SAVE.getPath())};
        for (File file : restored) {
            System.out.println("restored " + file + ": " + read(file));
        }
        String next = nextScreen(activity);
        System.out.println("started next: " + next);

        assertEquals("external data", read(restored[0]));
        assertEquals("obb", read(restored[1]));
        assertEquals("internal", read(restored[2]));
        assertEquals(FirstScreen.class.getName(), next);
        assertEquals(Config.successText, ShadowToast.getTextOfLatestToast());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Both values equal 8, the byte length of the internal entry, so the latest dialog ended
        // full.
        assertEquals("internal".length(), dialog.getMax());
        assertEquals("internal".length(), dialog.getProgress());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowIsPreparedFullScreenWithoutTitleAndShowsTheBackground() throws Exception {
        // An empty package is enough here, because only the window setup done at creation is
        // checked.
        packageFile(Collections.emptyMap());
        metaData(false, 1, 1);

        RestoreActivity activity = start();

        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertNotEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content.getChildAt(0).getBackground());
        // The Robolectric device has no notch, so every check in hasNotchScreen answers false.
        assertFalse(UIUtil.hasNotchScreen(activity));
    }

    @Test
    public void relaunchRestoresAgainOnlyWhenTheVersionIsNewer() throws Exception {
        packageFile(saveData());
        // Version comparison is on, so with version code 1 unchanged the second launch must skip
        // the restore but still hand over.
        metaData(true, 1, 1);
        grantRuntimePermissions();
        File save = new File(internalOut(), SAVE.getPath());

        launch();
        assertTrue(save.delete());
        RestoreActivity same = launch();
        assertFalse(save.exists());
        assertEquals(FirstScreen.class.getName(), nextScreen(same));

        // Raising the version code to 2 makes the next launch restore again, bringing back the
        // deleted file.
        metaData(true, 1, 2);
        launch();
        assertEquals("internal", read(save));
    }

    @Test
    public void startCountBelowTargetHandsOverWithoutRestoring() throws Exception {
        packageFile(saveData());
        // A target of 3 means launches 1 and 2 only hand over, and the third restores.
        metaData(false, 3, 1);
        grantRuntimePermissions();
        File save = new File(internalOut(), SAVE.getPath());

        for (int launch = 1; launch < 3; launch++) {
            assertEquals(FirstScreen.class.getName(), nextScreen(launch()));
            assertFalse(save.exists());
        }
        launch();
        assertEquals("internal", read(save));
    }

    @Test
    public void noSaveDataInThePackageHandsOverWithoutAskingPermissions() throws Exception {
        // Holds only a non-save entry, so the activity has nothing to restore and must not ask for
        // permissions.
        packageFile(Collections.singletonMap("assets/other.txt", "not save data"));
        metaData(false, 1, 1);

        RestoreActivity activity = launch();

        assertEquals(FirstScreen.class.getName(), nextScreen(activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionsAreAskedAgainAndGrantedOnesRestore() throws Exception {
        packageFile(saveData());
        metaData(false, 1, 1);
        RestoreActivity activity = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(new PermissionsUtil(app()).permissions), Arrays.asList(asked.requestedPermissions));

        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // A denial leads to a fresh request, and the activity stays open.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        grantRuntimePermissions();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        runUntil(activity::isFinishing);
        assertEquals("internal", read(new File(internalOut(), SAVE.getPath())));
    }

    @Test
    public void beforeApi33TheGrantedReadAndWritePairRestores() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-API 33 permission path; the finally block restores the real value so the
        // change does not outlive this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            packageFile(saveData());
            metaData(false, 1, 1);
            shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            launch();
            assertEquals("internal", read(new File(internalOut(), SAVE.getPath())));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void sdCardDataAsksForAllFilesAccessOnTheSettingsPage() throws Exception {
        packageFile(Collections.singletonMap(folders().getDirSelfSdCard() + "/Game/save.dat", "sd card"));
        metaData(false, 1, 1);
        // All-files access starts denied, so the activity must open the settings page for a
        // result.
        allFilesAccess(false);
        RestoreActivity activity = start();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.intent.getAction());

        allFilesAccess(true);
        // The result code is 0, so the restore must follow from the access now granted rather than
        // from the result.
        shadowOf(activity).receiveResult(page.intent, 0, null);
        runUntil(activity::isFinishing);
        assertEquals("sd card", read(new File(sdCardOut(), "Game/save.dat")));
    }

    @Test
    public void failingWriteShowsTheFailureToast() throws Exception {
        packageFile(saveData());
        metaData(false, 1, 1);
        grantRuntimePermissions();
        // A plain file where the shared_prefs folder should be makes writing the save file fail.
        assertTrue(new File(internalOut(), SAVE.getParent()).createNewFile());

        RestoreActivity activity = start();
        // A failed run does not finish the activity, so the test waits for the toast instead.
        runUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(Config.failedText, ShadowToast.getTextOfLatestToast());
        assertFalse(new SharedUtil(app()).getRestoreFlag());
        assertFalse(activity.isFinishing());
    }
}
