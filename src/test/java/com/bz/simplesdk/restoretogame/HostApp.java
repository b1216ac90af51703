package com.bz.simplesdk.restoretogame;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host app's part of a run: its package file with save data, its meta-data, its first screen,
 * and the device's mounted external storage.
 */
final class HostApp {

    /** The host app's own first screen, named in its meta-data. */
    public static class FirstScreen extends Activity {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static CommonUtil folders() {
        return new CommonUtil(app());
    }

    /** Packs entries (name to text) into a zip and makes it the app's own package file. */
    static void packageFile(Map<String, String> entries) throws IOException {
        File file = File.createTempFile("host", ".apk");
        file.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(UTF_8));
                zip.closeEntry();
            }
        }
        Object loadedApk = ReflectionHelpers.getField(app().getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mResDir", file.getPath());
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** A meta-data name as CommonUtil reads it: this package's name and the last part of Config's name. */
    static String metaName(String configName) {
        return CommonUtil.class.getPackage().getName() + configName.substring(configName.lastIndexOf('.'));
    }

    /** The app's manifest meta-data and version code. */
    static void metaData(boolean versionCompare, int targetStartCount, int versionCode) {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        Bundle meta = new Bundle();
        meta.putBoolean(metaName(Config.meta_data_name_enable_version_compare), versionCompare);
        meta.putInt(metaName(Config.meta_data_name_target_start_count), targetStartCount);
        meta.putString(metaName(Config.meta_data_name_source_start_class), FirstScreen.class.getName());
        info.applicationInfo.metaData = meta;
        info.versionCode = versionCode;
    }

    static void grantRuntimePermissions() {
        shadowOf(app()).grantPermissions(new PermissionsUtil(app()).permissions);
    }

    /** The all-files access that the settings page grants. */
    static void allFilesAccess(boolean allowed) {
        app().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app().getApplicationInfo().uid,
                app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Answers the last permission request of the activity as the system does, with one result for all. */
    static void answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    /** Where each packed folder is restored to on the device. */
    static File externalDataOut() {
        return app().getExternalCacheDir().getParentFile();
    }

    static File obbOut() {
        return app().getObbDir();
    }

    static File internalOut() {
        return app().getFilesDir().getParentFile();
    }

    static File sdCardOut() {
        return Environment.getExternalStorageDirectory();
    }

    static String read(File file) throws IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), UTF_8) : null;
    }

    /** Runs the main looper, letting the restore thread work, until the condition holds or 10 s pass. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
