/*
 * Checks that each archive query in CommonUtil counts only entries under its own folder prefix in
 * the package file. An entry whose path merely contains the internal folder name under assets/
 * must not count as internal data.
 */
package com.bz.simplesdk.restoretogame;

import static com.bz.simplesdk.restoretogame.HostApp.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void archiveQueriesAnswerForTheirOwnFolder() throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(folders().getDirSelfExternalData() + "/files/save.dat", "external data");
        entries.put(folders().getDirSelfSdCard() + "/Game/save.dat", "sd card");
        // The internal folder name sits after an assets/ prefix here, so the entry does not start
        // with that folder and hasInternalArchive must stay false.
        entries.put("assets/" + folders().getDirSelfInternal() + "/save.dat", "elsewhere");
        packageFile(entries);

        // Built after packageFile, so it sees the new package file.
        CommonUtil commonUtil = new CommonUtil(app());

        assertTrue(commonUtil.hasUserArchive());
        assertTrue(commonUtil.hasExternalDataArchive());
        assertFalse(commonUtil.hasExternalObbArchive());
        assertFalse(commonUtil.hasInternalArchive());
        assertTrue(commonUtil.hasSdCardArchive());
    }
}
