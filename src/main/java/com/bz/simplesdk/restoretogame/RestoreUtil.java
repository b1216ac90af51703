/*
 * Restores a game archive packed inside the app's own package file into the app's storage
 * locations, guarded by a persisted launch counter and a restore-finished flag. staticRestore runs
 * the checks in a fixed order: it clears the flag when the version comparison asks for it, stops
 * if a restore already finished, stops until the launch count reaches its target, and stops if
 * there is no archive. Only then does it extract. doRestore walks the zip entries, maps each of
 * four source prefixes to a device directory and writes the files. It records completion only
 * after every file is written. Helpers read fields through static gate accessors, which can yield
 * null or false.
 */
package com.bz.simplesdk.restoretogame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RestoreUtil {

    /**
     * Character data for log, toast, exception and bundle-key text, read by slice: each caller
     * passes an offset, a length and a further int to a decode helper. The slices used tile the
     * start of the table in order, for example 0 to 20, then 20 to 39, 39 to 47 and 47 to 55.
     */
    private static final short[] encodedStrings={17360,31111,3215,3266,3268,3275,3270,3293,3292,3215,24244,21077,21941,29192,31297,21498,3221,3215,21918,-32374,19097,28878,1478,1419,1421,1410,1423,1428,1478,22525,23324,22195,31553,29448,23219,1500,1478,23767,-30525,20722,23571,29703,23996,24043,23761,723,713,21780,23029,29153,22618,24126,-30166,1845,1839,2775,2776,2781,2772,2798,2783,2768,2780,2772,2320,2332,2309,2338,2318,2324,2311,2328,809,806,801,806,828,807,784,828,806,821,810,-28598,32489,25061,22666,23051,25495,27008,24144,23156,31049,26596,24203,23562,26006,1980,1958,-29962,18748,27410,24762,21454,18846,27794,25283,1929,1939,-30013,18697,28670,25686,22535,27452,26328,19881,869,895,-29137,19941,26581,24250,26023,21800,1947,1943,18538,23791,29953,26550,-30134,23083,31669,28369,20996,25129,25082,22058,20684,-31528,-32234,24118,29673,26253,21078,22672,-29564,25748,26787,20980,25295,27342,21409,21405,-30839,2700,2701,2701,2701,-30470,24709,19845,22613,21413,30892,30475,25678,-27299,24896,-31760,26734,23861,28836,27957,24834,883,26814,25737,24030,28389,26340,24459,25750,21529,1702,1703,1703,1703};
    
    /**
     * Must be set before the helpers are built, since the constructor reads it back through
     * contextOf.
     */
    private final Context context;

    private final CommonUtil commonUtil;

    private final PermissionsUtil permissionsUtil;

    private final SharedUtil sharedUtil;

    /**
     * Null when created by staticRestore, so in that path restoreProgress never posts a message.
     */
    private final Handler handler;

    /**
     * Synchronized on the class so two launches cannot pass the checks and extract at the same
     * time. The reset check runs before the finished check so that a newer version can clear the
     * flag and restore again in the same call. Every failure is caught and printed, so callers
     * never see an exception.
     */
    public static synchronized void staticRestore(final Context applicationContext){
        try{
            RestoreUtil restoreUtil=new RestoreUtil(applicationContext,null);
            
            // Counted on every call, before any early return, so the launch count keeps growing
            // until it meets the target.
            GameRestoreHelper.addStartCount(restoreUtil);
        
            if(CastHelper.isResetRestoreFinish(restoreUtil)){
                ObjectCastUtil.resetRestoreFinish(restoreUtil);
                GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.decodeChars(getEncodedStrings(),83,8,391));
            }
                
            if(RestoreCallDispatcher.isRestoreFinish(restoreUtil)){
                GameRestoreHelper.log(ObjectCastUtil.getTag(), HexStringDecoder.decodeShorts(getEncodedStrings(),91,10,1926));
                
                return;
            }
            
            if(!GameRestoreHelper.isTargetStartCount(restoreUtil)){
                GameRestoreHelper.log(ObjectCastUtil.getTag(), CastHelper.xorShortsToString(getEncodedStrings(),101,10,1971));
                
                return;
            }
            
            if(!CastHelper.hasArchive(restoreUtil)){
                GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.decodeChars(getEncodedStrings(),111,10,863));
                
                return;
            }
            
            // The result picks the toast: true shows the success tip, false shows the failure tip.
            if(GameRestoreHelper.doRestore(restoreUtil)){
                CastHelper.showTipsSuccess(restoreUtil);
            }else{
                RestoreCallDispatcher.tipsFailed(restoreUtil);
            }
        }catch(Exception e){
            ObjectCastUtil.printException(e);
        }
    }

    /**
     * Fields are assigned before the three helpers are made, because each helper gets the context
     * through contextOf(this), which reads the field.
     */
    public RestoreUtil(Context context, Handler handler){
        this.context=context;
        this.handler=handler;

        this.commonUtil=new CommonUtil(contextOf(this));

        this.permissionsUtil=new PermissionsUtil(contextOf(this));

        this.sharedUtil=new SharedUtil(contextOf(this));
    }

    public CommonUtil getCommonUtil(){
        return commonUtilOf(this);
    }

    public PermissionsUtil getPermissionsUtil(){
        return permissionsOf(this);
    }

    public void tipsSuccess(){
        Toast toast=ObjectCastUtil.makeToast(contextOf(this), RestoreCallDispatcher.decodeChars(getEncodedStrings(),177,12,1670), Toast.LENGTH_LONG);

        GameRestoreHelper.showToast(toast);
    }

    public void tipsFailed(){
        Toast toast=ObjectCastUtil.makeToast(contextOf(this), RestoreCallDispatcher.decodeChars(getEncodedStrings(),148,12,2732), Toast.LENGTH_LONG);

        GameRestoreHelper.showToast(toast);
    }

    public void tipsPermission(){
        Toast toast=ObjectCastUtil.makeToast(contextOf(this), CastHelper.xorShortsToString(getEncodedStrings(),160,17,781), Toast.LENGTH_SHORT);

        GameRestoreHelper.showToast(toast);
    }

    /**
     * Saturating increment of the stored launch count: at Integer.MAX_VALUE it stays put instead
     * of wrapping to a negative value, so isTargetStartCount keeps passing.
     */
    public void addStartCount() throws Exception{
        Integer startCount=ObjectCastUtil.getStartCount(sharedUtilOf(this));

        if(ObjectCastUtil.intValue(startCount)<Integer.MAX_VALUE){
            startCount=RestoreCallDispatcher.boxInt(ObjectCastUtil.intValue(startCount)+1);
        }

        GameRestoreHelper.setStartCount(sharedUtilOf(this),ObjectCastUtil.intValue(startCount));
    }

    /**
     * Saturating decrement, the mirror of addStartCount: at Integer.MIN_VALUE the stored value is
     * written back unchanged.
     */
    public void subStartCount() throws Exception{
        int startCount=ObjectCastUtil.intValue(ObjectCastUtil.getStartCount(sharedUtilOf(this)));

        if(startCount>Integer.MIN_VALUE){
            startCount--;
        }

        GameRestoreHelper.setStartCount(sharedUtilOf(this),startCount);
    }

    public boolean isRestoreFinish() throws Exception{
        return GameRestoreHelper.getRestoreFlag(sharedUtilOf(this));
    }

    /**
     * The version code is stored before the flag is set. A null version code throws first, so the
     * flag is never set without a stored version to compare with later.
     */
    public void setRestoreFinish() throws Exception{
        final Integer versionCode=ObjectCastUtil.getCommonVersionCode(commonUtilOf(this));
        if(versionCode==null){
            throw new RuntimeException(CastHelper.xorShortsToString(getEncodedStrings(), 141, 7, 417));
        }
        
        RestoreCallDispatcher.setVersionCode(sharedUtilOf(this),ObjectCastUtil.intValue(versionCode));

        CastHelper.setRestoreFlag(sharedUtilOf(this),true);
    }
    
    public void  resetRestoreFinish() throws Exception{
        CastHelper.setRestoreFlag(sharedUtilOf(this),false);
    }

    /**
     * Returns true only when version comparison is enabled, a saved version exists and the current
     * version is strictly greater. For example, current 5 and saved 4 give true, equal values give
     * false, and no saved version gives false. A null enable setting throws instead of returning.
     */
    public boolean isResetRestoreFinish() throws Exception{
        Boolean enableVersionCompare=RestoreCallDispatcher.enableVersionCompare(commonUtilOf(this));
        if(enableVersionCompare==null){
            throw new RuntimeException(CastHelper.xorShortsToString(getEncodedStrings(), 131, 10, 2557));
        }
        
        if(!RestoreCallDispatcher.unboxBoolean(enableVersionCompare)){
            return false;
        }

        Integer versionCode=ObjectCastUtil.getCommonVersionCode(commonUtilOf(this));
        
        Integer savedVersionCode=ObjectCastUtil.getSharedVersionCode(sharedUtilOf(this));
        
        if(savedVersionCode==null){
            return false;
        }

        return ObjectCastUtil.intValue(versionCode)>ObjectCastUtil.intValue(savedVersionCode);
    }

    public boolean hasArchive() throws  Exception{
        return GameRestoreHelper.hasArchive(commonUtilOf(this));
    }
    
    /**
     * Passes once the stored count reaches the target: with a target of 3, counts 3 and above give
     * true and 2 gives false.
     */
    public boolean isTargetStartCount() throws Exception{
        int startCount=ObjectCastUtil.intValue(ObjectCastUtil.getStartCount(sharedUtilOf(this)));
        int targetStartCount=ObjectCastUtil.intValue(CastHelper.targetStartCount(commonUtilOf(this)));

        return startCount>=targetStartCount;
    }

    /**
     * Both the check and the request pass whether an SD-card archive exists, so the permissions
     * involved depend on the archive's contents.
     */
    public boolean checkPermission(){
        return GameRestoreHelper.checkPermission(permissionsOf(this), RestoreCallDispatcher.hasSdCardArchive(commonUtilOf(this)));
    }

    public void requestPermission(){
        ObjectCastUtil.permissionsRequest(permissionsOf(this), RestoreCallDispatcher.hasSdCardArchive(commonUtilOf(this)));
    }

    /**
     * Returns true only after every file entry has been written and the finished flag saved. A
     * failed write closes the zip and returns false with the flag still clear, so a later launch
     * tries again, and already written files stay in place.
     */
    public boolean doRestore(){
        try{
            // The app's own package file is opened as a zip. Its entry names are matched against
            // the four source prefixes below.
            final String packagePath=GameRestoreHelper.getResourcePath(contextOf(this));
            final ZipFile zipFile=new ZipFile(packagePath);
            final Enumeration<?> zipEntries=ObjectCastUtil.getZipEntries(zipFile);

            final String dirSelfExternalData=ObjectCastUtil.getDirSelfExternalData(commonUtilOf(this));
            final String dirSelfExternalObb=ObjectCastUtil.getDirSelfExternalObb(commonUtilOf(this));
            final String dirSelfInternal=ObjectCastUtil.getDirSelfInternal(commonUtilOf(this));
            final String dirSelfSdCard=GameRestoreHelper.getSdCardDir(commonUtilOf(this));

            RestoreCallDispatcher.getExternalFilesDir(
                contextOf(this),
                RestoreCallDispatcher.emptyStringOrNull());
            
            RestoreCallDispatcher.getObbDir(contextOf(this));
            CastHelper.filesDir(contextOf(this));

            // Targets: the parent of the external cache directory, the OBB directory, the parent
            // of the files directory, and the external storage root.
            String dirOutExternalData=ObjectCastUtil.getFileParent(CastHelper.getExternalCacheDir(contextOf(this)));
            String dirOutExternalObb=ObjectCastUtil.getAbsolutePath(RestoreCallDispatcher.getObbDir(contextOf(this)));
            String dirOutInternal=ObjectCastUtil.getFileParent(CastHelper.filesDir(contextOf(this)));
            String dirOutSdCard=RestoreCallDispatcher.getFilePath(ObjectCastUtil.getExternalStorageDir());
            
            //移除尾部分隔符
            if(RestoreCallDispatcher.stringEndsWith(dirOutExternalData,RestoreCallDispatcher.fileSeparator())){
                // Drop one trailing separator, for example "/a/b/" becomes "/a/b". The prefix swap
                // then keeps exactly one separator from the entry's own remaining path.
                dirOutExternalData=ObjectCastUtil.substring(dirOutExternalData, 0, CastHelper.stringLength(dirOutExternalData) - 1);
            }
            if(RestoreCallDispatcher.stringEndsWith(dirOutExternalObb,RestoreCallDispatcher.fileSeparator())){
                dirOutExternalObb=ObjectCastUtil.substring(dirOutExternalObb, 0, CastHelper.stringLength(dirOutExternalObb) - 1);
            }
            if(RestoreCallDispatcher.stringEndsWith(dirOutInternal,RestoreCallDispatcher.fileSeparator())){
                dirOutInternal=ObjectCastUtil.substring(dirOutInternal, 0, CastHelper.stringLength(dirOutInternal) - 1);
            }
            if(RestoreCallDispatcher.stringEndsWith(dirOutSdCard,RestoreCallDispatcher.fileSeparator())){
                dirOutSdCard=ObjectCastUtil.substring(dirOutSdCard, 0, CastHelper.stringLength(dirOutSdCard) - 1);
            }

            while(CastHelper.hasMoreElements(zipEntries)){
                final ZipEntry zipEntry=(ZipEntry)ObjectCastUtil.nextElement(zipEntries);
                final String entryName=RestoreCallDispatcher.getZipEntryName(zipEntry);
                
                // An entry exactly equal to a prefix is that root's own entry, not content under
                // it, so it is skipped.
                if ( GameRestoreHelper.stringEquals(entryName,dirSelfExternalData) || GameRestoreHelper.stringEquals(entryName,dirSelfExternalObb) ||
                     GameRestoreHelper.stringEquals(entryName,dirSelfInternal) || GameRestoreHelper.stringEquals(entryName,dirSelfSdCard)){
                    //不需要复制自己的路径
                    continue;
                }



                String fileOut=null;
                // These checks are not exclusive: when more than one prefix matches, the last
                // matching one decides the output path.
                if(ObjectCastUtil.startsWith(entryName,dirSelfExternalData)){
                    fileOut=ObjectCastUtil.replaceFirst(entryName,dirSelfExternalData,dirOutExternalData);
                }
                if(ObjectCastUtil.startsWith(entryName,dirSelfExternalObb)){
                    fileOut=ObjectCastUtil.replaceFirst(entryName,dirSelfExternalObb,dirOutExternalObb);
                }
                if(ObjectCastUtil.startsWith(entryName,dirSelfInternal)){
                    fileOut=ObjectCastUtil.replaceFirst(entryName,dirSelfInternal,dirOutInternal);
                }
                if(ObjectCastUtil.startsWith(entryName,dirSelfSdCard)){
                    fileOut=ObjectCastUtil.replaceFirst(entryName,dirSelfSdCard,dirOutSdCard);
                }

                // Entries under none of the four prefixes are not restored.
                if(fileOut==null){
                    continue;
                }

                if(CastHelper.isDirectory(zipEntry)){
                    //创建文件夹
                    File pathFile=new File(fileOut);

                    // The result is ignored here. A missing directory shows up later as a failed
                    // write for the files inside it.
                    createDirsOf(this,pathFile);

                    continue;
                }

                //创建文件
                InputStream is=RestoreCallDispatcher.openZipEntryStream(zipFile, zipEntry);

                final boolean result=doWriteFileOf(this,fileOut,is);

                // Each entry stream is closed right after writing, before the result is checked,
                // so a failure does not leave it open.
                ObjectCastUtil.closeStream(is);

                if(!result){
                    CastHelper.closeZip(zipFile);
                    return false;
                }
            }

            CastHelper.closeZip(zipFile);

            // Set only after the loop ends without a write failure, so a partial restore is never
            // marked finished.
            RestoreCallDispatcher.setRestoreFinish(this);

            GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.decodeChars(getEncodedStrings(),121,10,1975));

            return true;
        }catch(Exception e){
            ObjectCastUtil.printException(e);
        }

        return false;
    }

    /**
     * Posts a message with what = 200 and a bundle holding the file name, the byte count reported
     * as available at the start, and the bytes written so far. Errors while building or sending
     * the message are printed and swallowed, so progress reporting never stops a write.
     */
    private void restoreProgress(File file,int available,int finished){
        if(handlerOf(this) != null){
            try{
                Message msg=new Message();
                Bundle bundle=new Bundle();
                CastHelper.putStringToBundle(bundle,HexStringDecoder.decodeShorts(getEncodedStrings(),55,9,2737),ObjectCastUtil.getFileName(file));
                ObjectCastUtil.putBundleInt(bundle,GameRestoreHelper.decodeChars(getEncodedStrings(),64,8,2429),available);
                ObjectCastUtil.putBundleInt(bundle,RestoreCallDispatcher.decodeChars(getEncodedStrings(),72,11,847),finished);

                ObjectCastUtil.setMessageData(msg,bundle);

                msg.what=200;

                CastHelper.sendMessage(handlerOf(this),msg);
            }catch(Exception e){
                ObjectCastUtil.printException(e);
            }
        }
    }

    /**
     * Creates the parent directories first, then streams the content. It returns false if either
     * step reports failure.
     */
    private boolean doWriteFile(String fileOut,InputStream is){
        try{
            File pathFile=new File(fileOut);
            
            if(!createDirsOf(this,CastHelper.parentFile(pathFile))){
                return false;
            }

            if(!fileWriteOf(this,pathFile,is)){
                return false;
            }
        }catch(Exception e){
            ObjectCastUtil.printException(e);
        }

        return true;
    }

    /**
     * Returns true only if the directory exists when it returns. The existence check after mkdirs
     * also counts a directory that another caller created in the meantime. When mkdirs fails, it
     * falls back to createDir and checks again.
     */
    private boolean createDirs(File pathFile){
        try{
            if(CastHelper.exists(pathFile)){
                return true;
            }
            
            boolean result=CastHelper.mkdirs(pathFile);
            
            if(result && CastHelper.exists(pathFile)){
                return true;
            }

            GameRestoreHelper.log(ObjectCastUtil.getTag(), CastHelper.xorShortsToString(getEncodedStrings(),0,20,3247));
            
            RestoreCallDispatcher.createDir(this,pathFile);

            if(CastHelper.exists(pathFile)){
                return true;
            }

            GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.decodeChars(getEncodedStrings(),20,19,1510));
        }catch(Exception e){
            GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.builderToString(CastHelper.appendString(CastHelper.appendString(new StringBuilder(), GameRestoreHelper.decodeChars(getEncodedStrings(),39,8,745)), ObjectCastUtil.getAbsolutePath(pathFile))));
            ObjectCastUtil.printException(e);
        }

        GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.builderToString(CastHelper.appendString(CastHelper.appendString(new StringBuilder(), CastHelper.xorShortsToString(getEncodedStrings(),47,8,1807)), ObjectCastUtil.getAbsolutePath(pathFile))));

        return false;
    }

    /**
     * Handles a missing parent through createDir before making this directory, so the chain is
     * built from the top down. An existing path or a null parent skips that step.
     */
    public void createDir(File pathFile){
        if(CastHelper.exists(pathFile)){
            return;
        }

        final File parentFile=CastHelper.parentFile(pathFile);
        
        if(parentFile != null && !CastHelper.exists(parentFile)){
            RestoreCallDispatcher.createDir(this,parentFile);
        }

        RestoreCallDispatcher.mkdir(pathFile);
    }

    /**
     * Copies the stream in 1 MiB chunks and flushes after each chunk. It reports progress after
     * every chunk, with finished as the running total. For example, reads of 1048576 and then
     * 500000 bytes report 1048576 and then 1548576. A read of zero or less ends the loop.
     */
    private boolean fileWrite(File pathFile,InputStream is){
        int available=0;
        int finished=0;
        FileOutputStream fos=null;
        
        try{
            available=GameRestoreHelper.availableBytes(is);

            fos=new FileOutputStream(pathFile);
            byte[] buffer=new byte[1024*1024];

            int len;

            while(true){
                len=GameRestoreHelper.readBytes(is,buffer);
                
                if(len<=0){
                    break;
                }

                ObjectCastUtil.writeBytes(fos,buffer,0,len);

                GameRestoreHelper.flushStream(fos);

                finished+=len;

                restoreProgressOf(this, pathFile, available, finished);
            }

            GameRestoreHelper.closeStream(fos);
        }catch(Exception e){
            ObjectCastUtil.printException(e);

            try{
                if(fos!=null){
                    GameRestoreHelper.closeStream(fos);
                }
            }catch(Exception e1){
                ObjectCastUtil.printException(e1);
            }

            restoreProgressOf(this, pathFile, available, finished);

            return false;
        }

        return true;
    }

    /**
     * These accessors return the field or make the call only when their gate comparison
     * holds. Otherwise they return null or false, or do nothing. The comparisons differ (< 0, <=
     * 0, and inverted in permissionsOf), so callers must handle null and false.
     */
    public static PermissionsUtil permissionsOf(Object instance) {
        return (ObjectCastUtil.gateValue() <= 0) ? null : (((RestoreUtil) instance).permissionsUtil);
    }

    public static Handler handlerOf(Object instance) {
        return (ObjectCastUtil.gateValue() < 0) ? null : (((RestoreUtil) instance).handler);
    }

    public static boolean fileWriteOf(Object instance, Object pathFile, Object is) {
        return (HexStringDecoder.gateValue() < 0) ? (((RestoreUtil) instance).fileWrite((File) pathFile, (InputStream) is)) : false;
    }

    public static Context contextOf(Object instance) {
        return (HexStringDecoder.gateValue() < 0) ? (((RestoreUtil) instance).context) : null;
    }

    /**
     * The decode helpers index into this result, so the table is only usable when the gate yields
     * the array rather than null.
     */
    public static short[] getEncodedStrings() {
        return (GameRestoreHelper.gateValue() < 0) ? encodedStrings : null;
    }

    public static CommonUtil commonUtilOf(Object instance) {
        return (HexStringDecoder.gateValue() <= 0) ? (((RestoreUtil) instance).commonUtil) : null;
    }

    public static boolean doWriteFileOf(Object instance, Object fileOut, Object is) {
        return (HexStringDecoder.gateValue() <= 0) ? (((RestoreUtil) instance).doWriteFile((String) fileOut, (InputStream) is)) : false;
    }

    public static boolean createDirsOf(Object instance, Object pathFile) {
        return (HexStringDecoder.gateValue() <= 0) ? (((RestoreUtil) instance).createDirs((File) pathFile)) : false;
    }

    public static SharedUtil sharedUtilOf(Object instance) {
        return (HexStringDecoder.gateValue() <= 0) ? (((RestoreUtil) instance).sharedUtil) : null;
    }

    public static void restoreProgressOf(Object instance, Object file, int available, int finished) {
        if((HexStringDecoder.gateValue() < 0))
            ((RestoreUtil) instance).restoreProgress((File) file, available, finished);
    }

}
