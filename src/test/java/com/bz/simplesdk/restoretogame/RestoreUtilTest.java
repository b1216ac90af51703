/*
 * Calls RestoreUtil.staticRestore with the application context and checks that it copies internal
 * and SD card data, sets the restore flag and shows the success toast. A second call, made after
 * the restored file is deleted, must copy nothing and show no further toast, because the flag is
 * already set.
 */
package com.bz.simplesdk.restoretogame;

import static com.bz.simplesdk.restoretogame.HostApp.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RestoreUtilTest {

    @Test
    public void staticRestoreCopiesSaveDataOnceWithTheApplicationContext() throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(folders().getDirSelfInternal() + "/files/save.dat", "internal");
        entries.put(folders().getDirSelfSdCard() + "/Game/save.dat", "sd card");
        packageFile(entries);
        metaData(false, 1, 1);
        File internal = new File(internalOut(), "files/save.dat");
        File sdCard = new File(sdCardOut(), "Game/save.dat");

        RestoreUtil.staticRestore(app());

        assertEquals("internal", read(internal));
        assertEquals("sd card", read(sdCard));
        assertTrue(new SharedUtil(app()).getRestoreFlag());
        assertEquals(Config.successText, ShadowToast.getTextOfLatestToast());

        assertTrue(internal.delete());
        RestoreUtil.staticRestore(app());
        assertFalse(internal.exists());
        // Only the first call showed a toast, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
