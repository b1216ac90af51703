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

/**
 * Copies entries from the zip at the package path into this app's data, obb, internal and sd card
 * directories, and keeps the start count and the restore-finished state in SharedUtil.
 */
public class RestoreUtil {

    private static final short[] encodedStrings={17360,31111,3215,3266,3268,3275,3270,3293,3292,3215,24244,21077,21941,29192,31297,21498,3221,3215,21918,-32374,19097,28878,1478,1419,1421,1410,1423,1428,1478,22525,23324,22195,31553,29448,23219,1500,1478,23767,-30525,20722,23571,29703,23996,24043,23761,723,713,21780,23029,29153,22618,24126,-30166,1845,1839,2775,2776,2781,2772,2798,2783,2768,2780,2772,2320,2332,2309,2338,2318,2324,2311,2328,809,806,801,806,828,807,784,828,806,821,810,-28598,32489,25061,22666,23051,25495,27008,24144,23156,31049,26596,24203,23562,26006,1980,1958,-29962,18748,27410,24762,21454,18846,27794,25283,1929,1939,-30013,18697,28670,25686,22535,27452,26328,19881,869,895,-29137,19941,26581,24250,26023,21800,1947,1943,18538,23791,29953,26550,-30134,23083,31669,28369,20996,25129,25082,22058,20684,-31528,-32234,24118,29673,26253,21078,22672,-29564,25748,26787,20980,25295,27342,21409,21405,-30839,2700,2701,2701,2701,-30470,24709,19845,22613,21413,30892,30475,25678,-27299,24896,-31760,26734,23861,28836,27957,24834,883,26814,25737,24030,28389,26340,24459,25750,21529,1702,1703,1703,1703};
    
    private final Context context;

    private final CommonUtil commonUtil;

    private final PermissionsUtil permissionsUtil;

    private final SharedUtil sharedUtil;

    private final Handler handler;

    /**
     * Synchronized on the class, so two callers never run the checks and the copy at the same
     * time. Every exception is logged and swallowed, so callers never see a failure. The handler
     * is null here, so no progress messages are sent.
     */
    public static synchronized void staticRestore(final Context applicationContext){
        try{
            RestoreUtil restoreUtil=new RestoreUtil(applicationContext,null);
            
            GameRestoreHelper.prepareRestore(restoreUtil);
        
            // This hook runs before the gating checks, so it still happens when a later check
            // returns early.
            if(CastHelper.isFirstRestore(restoreUtil)){
                ObjectCastUtil.onFirstRestore(restoreUtil);
                GameRestoreHelper.log(ObjectCastUtil.logTag(), GameRestoreHelper.decodeString(getEncodedStrings(),83,8,391));
            }
                
            if(RestoreCallDispatcher.isRestoreNeeded(restoreUtil)){
                GameRestoreHelper.log(ObjectCastUtil.logTag(), HexStringDecoder.decodeString(getEncodedStrings(),91,10,1926));
                
                return;
            }
            
            if(!GameRestoreHelper.isSdkReady(restoreUtil)){
                GameRestoreHelper.log(ObjectCastUtil.logTag(), CastHelper.decodeString(getEncodedStrings(),101,10,1971));
                
                return;
            }
            
            if(!CastHelper.canAccessStorage(restoreUtil)){
                GameRestoreHelper.log(ObjectCastUtil.logTag(), GameRestoreHelper.decodeString(getEncodedStrings(),111,10,863));
                
                return;
            }
            
            if(GameRestoreHelper.isRestoreNeeded(restoreUtil)){
                CastHelper.restoreFromLocal(restoreUtil);
            }else{
                RestoreCallDispatcher.restoreFromArchive(restoreUtil);
            }
        }catch(Exception e){
            ObjectCastUtil.logError(e);
        }
    }

    /**
     * Context and handler must be assigned first, because each helper is built from
     * contextOf(this), which reads the field.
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
        Toast toast=ObjectCastUtil.makeToast(contextOf(this), RestoreCallDispatcher.decodeString(getEncodedStrings(),177,12,1670), Toast.LENGTH_LONG);

        GameRestoreHelper.showToast(toast);
    }

    public void tipsFailed(){
        Toast toast=ObjectCastUtil.makeToast(contextOf(this), RestoreCallDispatcher.decodeString(getEncodedStrings(),148,12,2732), Toast.LENGTH_LONG);

        GameRestoreHelper.showToast(toast);
    }

    public void tipsPermission(){
        Toast toast=ObjectCastUtil.makeToast(contextOf(this), CastHelper.decodeString(getEncodedStrings(),160,17,781), Toast.LENGTH_SHORT);

        GameRestoreHelper.showToast(toast);
    }

    /**
     * Saturates instead of wrapping. A stored value of 2147483647 is saved unchanged rather than
     * becoming Integer.MIN_VALUE.
     */
    public void addStartCount() throws Exception{
        Integer startCount=ObjectCastUtil.getStartCount(sharedUtilOf(this));

        if(ObjectCastUtil.toInt(startCount)<Integer.MAX_VALUE){
            startCount=RestoreCallDispatcher.boxInt(ObjectCastUtil.toInt(startCount)+1);
        }

        GameRestoreHelper.saveStartCount(sharedUtilOf(this),ObjectCastUtil.toInt(startCount));
    }

    /**
     * Mirror of addStartCount: it stops at Integer.MIN_VALUE instead of wrapping to MAX_VALUE.
     */
    public void subStartCount() throws Exception{
        int startCount=ObjectCastUtil.toInt(ObjectCastUtil.getStartCount(sharedUtilOf(this)));

        if(startCount>Integer.MIN_VALUE){
            startCount--;
        }

        GameRestoreHelper.saveStartCount(sharedUtilOf(this),startCount);
    }

    public boolean isRestoreFinish() throws Exception{
        return GameRestoreHelper.isRestoreFinished(sharedUtilOf(this));
    }

    /**
     * The version code is saved before the flag. Once the flag is true, a saved code exists for
     * isResetRestoreFinish. If the current code is null, it throws before either write, so the
     * flag is left as it was.
     */
    public void setRestoreFinish() throws Exception{
        final Integer versionCode=ObjectCastUtil.getVersionCode(commonUtilOf(this));
        if(versionCode==null){
            throw new RuntimeException(CastHelper.decodeString(getEncodedStrings(), 141, 7, 417));
        }
        
        RestoreCallDispatcher.saveVersionCode(sharedUtilOf(this),ObjectCastUtil.toInt(versionCode));

        CastHelper.saveRestoreFinish(sharedUtilOf(this),true);
    }
    
    public void  resetRestoreFinish() throws Exception{
        CastHelper.saveRestoreFinish(sharedUtilOf(this),false);
    }

    /**
     * True only when version compare is enabled, a code was saved, and the current code is
     * strictly greater. Saved 5 with current 6 gives true; 6 and 6 gives false. A missing enable
     * flag throws; a missing saved code gives false.
     */
    public boolean isResetRestoreFinish() throws Exception{
        Boolean enableVersionCompare=RestoreCallDispatcher.getEnableVersionCompare(commonUtilOf(this));
        if(enableVersionCompare==null){
            throw new RuntimeException(CastHelper.decodeString(getEncodedStrings(), 131, 10, 2557));
        }
        
        if(!RestoreCallDispatcher.booleanValue(enableVersionCompare)){
            return false;
        }

        Integer versionCode=ObjectCastUtil.getVersionCode(commonUtilOf(this));
        
        Integer savedVersionCode=ObjectCastUtil.getSavedVersionCode(sharedUtilOf(this));
        
        if(savedVersionCode==null){
            return false;
        }

        return ObjectCastUtil.toInt(versionCode)>ObjectCastUtil.toInt(savedVersionCode);
    }

    public boolean hasArchive() throws  Exception{
        return GameRestoreHelper.hasArchive(commonUtilOf(this));
    }
    
    /**
     * Uses >=, so reaching the target count itself already counts.
     */
    public boolean isTargetStartCount() throws Exception{
        int startCount=ObjectCastUtil.toInt(ObjectCastUtil.getStartCount(sharedUtilOf(this)));
        int targetStartCount=ObjectCastUtil.toInt(CastHelper.getTargetStartCount(commonUtilOf(this)));

        return startCount>=targetStartCount;
    }

    public boolean checkPermission(){
        return GameRestoreHelper.hasPermissions(permissionsOf(this), RestoreCallDispatcher.getRequiredPermissions(commonUtilOf(this)));
    }

    public void requestPermission(){
        ObjectCastUtil.requestPermissions(permissionsOf(this), RestoreCallDispatcher.getRequiredPermissions(commonUtilOf(this)));
    }

    /**
     * Walks every entry and maps those under one of the four self prefixes onto the matching
     * output root. Entries under none of them are skipped. Returns false on the first failed write
     * or on any exception.
     */
    public boolean doRestore(){
        try{
            final String packagePath=GameRestoreHelper.getPackagePath(contextOf(this));
            final ZipFile zipFile=new ZipFile(packagePath);
            final Enumeration<?> zipEntrys=ObjectCastUtil.getEntries(zipFile);

            final String dirSelfExternalData=ObjectCastUtil.getExternalDataDirOf(commonUtilOf(this));
            final String dirSelfExternalObb=ObjectCastUtil.getExternalObbDirOf(commonUtilOf(this));
            final String dirSelfInternal=ObjectCastUtil.getInternalDirOf(commonUtilOf(this));
            final String dirSelfSdCard=GameRestoreHelper.getSdCardDir(commonUtilOf(this));

            RestoreCallDispatcher.initDirs(
                contextOf(this),
                RestoreCallDispatcher.getDefaultDirFlag());
            
            RestoreCallDispatcher.getExternalObbDir(contextOf(this));
            CastHelper.getInternalDir(contextOf(this));

            String dirOutExternalData=ObjectCastUtil.getAbsolutePath(CastHelper.getExternalDataDir(contextOf(this)));
            String dirOutExternalObb=ObjectCastUtil.toPathString(RestoreCallDispatcher.getExternalObbDir(contextOf(this)));
            String dirOutInternal=ObjectCastUtil.getAbsolutePath(CastHelper.getInternalDir(contextOf(this)));
            String dirOutSdCard=RestoreCallDispatcher.toSdCardDir(ObjectCastUtil.getSdCardRoot());
            
            //移除尾部分隔符
            if(RestoreCallDispatcher.endsWith(dirOutExternalData,RestoreCallDispatcher.getSeparator())){
                dirOutExternalData=ObjectCastUtil.substring(dirOutExternalData, 0, CastHelper.length(dirOutExternalData) - 1);
            }
            if(RestoreCallDispatcher.endsWith(dirOutExternalObb,RestoreCallDispatcher.getSeparator())){
                dirOutExternalObb=ObjectCastUtil.substring(dirOutExternalObb, 0, CastHelper.length(dirOutExternalObb) - 1);
            }
            if(RestoreCallDispatcher.endsWith(dirOutInternal,RestoreCallDispatcher.getSeparator())){
                dirOutInternal=ObjectCastUtil.substring(dirOutInternal, 0, CastHelper.length(dirOutInternal) - 1);
            }
            if(RestoreCallDispatcher.endsWith(dirOutSdCard,RestoreCallDispatcher.getSeparator())){
                dirOutSdCard=ObjectCastUtil.substring(dirOutSdCard, 0, CastHelper.length(dirOutSdCard) - 1);
            }

            while(CastHelper.hasMoreEntries(zipEntrys)){
                final ZipEntry zipEntry=(ZipEntry)ObjectCastUtil.nextEntry(zipEntrys);
                final String entryName=RestoreCallDispatcher.getEntryName(zipEntry);
                
                if ( GameRestoreHelper.isSelfDir(entryName,dirSelfExternalData) || GameRestoreHelper.isSelfDir(entryName,dirSelfExternalObb) ||
                     GameRestoreHelper.isSelfDir(entryName,dirSelfInternal) || GameRestoreHelper.isSelfDir(entryName,dirSelfSdCard)){
                    //不需要复制自己的路径
                    continue;
                }



                // The four checks are not exclusive, and a later match overwrites an earlier one.
                // If one self dir lies inside another, the last matching prefix decides the
                // output, with the sd card checked last.
                String fileOut=null;
                if(ObjectCastUtil.startsWithDir(entryName,dirSelfExternalData)){
                    fileOut=ObjectCastUtil.replacePrefix(entryName,dirSelfExternalData,dirOutExternalData);
                }
                if(ObjectCastUtil.startsWithDir(entryName,dirSelfExternalObb)){
                    fileOut=ObjectCastUtil.replacePrefix(entryName,dirSelfExternalObb,dirOutExternalObb);
                }
                if(ObjectCastUtil.startsWithDir(entryName,dirSelfInternal)){
                    fileOut=ObjectCastUtil.replacePrefix(entryName,dirSelfInternal,dirOutInternal);
                }
                if(ObjectCastUtil.startsWithDir(entryName,dirSelfSdCard)){
                    fileOut=ObjectCastUtil.replacePrefix(entryName,dirSelfSdCard,dirOutSdCard);
                }

                if(fileOut==null){
                    continue;
                }

                // A directory entry only creates the directory; nothing is written for it.
                if(CastHelper.isDirectory(zipEntry)){
                    //创建文件夹
                    File pathFile=new File(fileOut);

                    createDirsOf(this,pathFile);

                    continue;
                }

                //创建文件
                InputStream is=RestoreCallDispatcher.getInputStream(zipFile, zipEntry);

                final boolean result=doWriteFileOf(this,fileOut,is);

                // The stream is closed before the result is checked, so it is closed on failure
                // too.
                ObjectCastUtil.closeStream(is);

                if(!result){
                    return false;
                }
            }

            CastHelper.close(zipFile);

            RestoreCallDispatcher.notifyRestoreDone(this);

            GameRestoreHelper.log(ObjectCastUtil.logTag(), GameRestoreHelper.decodeString(getEncodedStrings(),121,10,1975));

            return true;
        }catch(Exception e){
            ObjectCastUtil.logError(e);
        }

        return false;
    }

    /**
     * Does nothing without a handler. Otherwise it sends what=200 with the file path, the
     * available count and the bytes finished so far.
     */
    private void restoreProgress(File file,int available,int finished){
        if(handlerOf(this) != null){
            try{
                Message msg=new Message();
                Bundle bundle=new Bundle();
                CastHelper.putString(bundle,HexStringDecoder.decodeString(getEncodedStrings(),55,9,2737),ObjectCastUtil.getPath(file));
                ObjectCastUtil.putInt(bundle,GameRestoreHelper.decodeString(getEncodedStrings(),64,8,2429),available);
                ObjectCastUtil.putInt(bundle,RestoreCallDispatcher.decodeString(getEncodedStrings(),72,11,847),finished);

                ObjectCastUtil.setData(msg,bundle);

                msg.what=200;

                CastHelper.sendMessage(handlerOf(this),msg);
            }catch(Exception e){
                ObjectCastUtil.logError(e);
            }
        }
    }

    /**
     * The parent directory is created first, because FileOutputStream does not create missing
     * directories. Returns false if either step reports failure.
     */
    private boolean doWriteFile(String fileOut,InputStream is){
        try{
            File pathFile=new File(fileOut);
            
            if(!createDirsOf(this,CastHelper.getParentFile(pathFile))){
                return false;
            }

            if(!fileWriteOf(this,pathFile,is)){
                return false;
            }
        }catch(Exception e){
            ObjectCastUtil.logError(e);
        }

        return true;
    }

    /**
     * Returns true only if the directory exists when it returns. The existence check after mkdirs
     * also counts a directory that another caller created in the meantime. When mkdirs fails, it
     * falls back to createDirsFor and checks again.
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

            GameRestoreHelper.log(ObjectCastUtil.logTag(), CastHelper.decodeString(getEncodedStrings(),0,20,3247));
            
            RestoreCallDispatcher.createDirsFor(this,pathFile);

            if(CastHelper.exists(pathFile)){
                return true;
            }

            GameRestoreHelper.log(ObjectCastUtil.logTag(), GameRestoreHelper.decodeString(getEncodedStrings(),20,19,1510));
        }catch(Exception e){
            GameRestoreHelper.log(ObjectCastUtil.logTag(), GameRestoreHelper.buildString(CastHelper.append(CastHelper.append(new StringBuilder(), GameRestoreHelper.decodeString(getEncodedStrings(),39,8,745)), ObjectCastUtil.toPathString(pathFile))));
            ObjectCastUtil.logError(e);
        }

        GameRestoreHelper.log(ObjectCastUtil.logTag(), GameRestoreHelper.buildString(CastHelper.append(CastHelper.append(new StringBuilder(), CastHelper.decodeString(getEncodedStrings(),47,8,1807)), ObjectCastUtil.toPathString(pathFile))));

        return false;
    }

    /**
     * Handles a missing parent through createDirsFor before making this directory, so the chain is
     * built from the top down. An existing path or a null parent skips that step.
     */
    public void createDir(File pathFile){
        if(CastHelper.exists(pathFile)){
            return;
        }

        final File parentFile=CastHelper.getParentFile(pathFile);
        
        if(parentFile != null && !CastHelper.exists(parentFile)){
            RestoreCallDispatcher.createDirsFor(this,parentFile);
        }

        RestoreCallDispatcher.makeDirectory(pathFile);
    }

    /**
     * Copies in 1 MiB chunks (1024*1024 = 1,048,576 bytes) and flushes after each one. available
     * is read once, before copying. A read of 0 ends the loop just as -1 does. On an exception,
     * progress is reported once more with the bytes written so far, then it returns false.
     */
    private boolean fileWrite(File pathFile,InputStream is){
        int available=0;
        int finished=0;
        
        try{
            available=GameRestoreHelper.getAvailable(is);

            final FileOutputStream fos=new FileOutputStream(pathFile);
            // One buffer is allocated per file, so each call holds 1 MiB while it copies.
            byte[] buffer=new byte[1024*1024];

            int len;

            while(true){
                len=GameRestoreHelper.read(is,buffer);
                
                if(len<=0){
                    break;
                }

                ObjectCastUtil.write(fos,buffer,0,len);

                GameRestoreHelper.flush(fos);

                finished+=len;

                restoreProgressOf(this, pathFile, available, finished);
            }

            GameRestoreHelper.close(fos);
        }catch(Exception e){
            ObjectCastUtil.logError(e);

            restoreProgressOf(this, pathFile, available, finished);

            return false;
        }

        return true;
    }

    /**
     * These accessors return the field or make the call only when their guardLevel comparison
     * holds. Otherwise they return null or false, or do nothing. The comparisons differ (< 0, <=
     * 0, and inverted in permissionsOf), so callers must handle null and false.
     */
    public static PermissionsUtil permissionsOf(Object instance) {
        return (ObjectCastUtil.guardLevel() <= 0) ? null : (((RestoreUtil) instance).permissionsUtil);
    }

    public static Handler handlerOf(Object instance) {
        return (ObjectCastUtil.guardLevel() < 0) ? null : (((RestoreUtil) instance).handler);
    }

    public static boolean fileWriteOf(Object instance, Object pathFile, Object is) {
        return (HexStringDecoder.guardLevel() < 0) ? (((RestoreUtil) instance).fileWrite((File) pathFile, (InputStream) is)) : false;
    }

    public static Context contextOf(Object instance) {
        return (HexStringDecoder.guardLevel() < 0) ? (((RestoreUtil) instance).context) : null;
    }

    /**
     * Returns the same array on every call, not a copy. Writing into it changes every string
     * decoded from it afterwards.
     */
    public static short[] getEncodedStrings() {
        return (GameRestoreHelper.guardLevel() < 0) ? encodedStrings : null;
    }

    public static CommonUtil commonUtilOf(Object instance) {
        return (HexStringDecoder.guardLevel() <= 0) ? (((RestoreUtil) instance).commonUtil) : null;
    }

    public static boolean doWriteFileOf(Object instance, Object fileOut, Object is) {
        return (HexStringDecoder.guardLevel() <= 0) ? (((RestoreUtil) instance).doWriteFile((String) fileOut, (InputStream) is)) : false;
    }

    public static boolean createDirsOf(Object instance, Object pathFile) {
        return (HexStringDecoder.guardLevel() <= 0) ? (((RestoreUtil) instance).createDirs((File) pathFile)) : false;
    }

    public static SharedUtil sharedUtilOf(Object instance) {
        return (HexStringDecoder.guardLevel() <= 0) ? (((RestoreUtil) instance).sharedUtil) : null;
    }

    public static void restoreProgressOf(Object instance, Object file, int available, int finished) {
        if((HexStringDecoder.guardLevel() < 0))
            ((RestoreUtil) instance).restoreProgress((File) file, available, finished);
    }

}
