/*
 * Downloads a zip from a URL into the temporary zip directory inside an AsyncTask. On a separate
 * thread it then unpacks the zip into that same directory and checks the result against
 * inventoryFile.txt. When every listed file exists, the whole temporary directory replaces the
 * local zip directory, and zipJsonFile.txt is parsed into slide-frame data, cached and handed to
 * the app; otherwise the zip is deleted. After any extraction attempt, the bean's zip version is
 * saved and message 512 is sent to the given handler. The URL, target file and bean fixed in the
 * constructor are shared by both stages.
 */
package com.ixneren.reader.ui.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixneren.readerapi.beans.FragmentModuleBean;
import com.ixneren.readerapi.beans.InventoryFileBean;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.readerapi.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Raw AsyncTask: params are ignored, and the result is the boxed long returned by download.
 */
public class DownLoaderTask extends AsyncTask{
    private final String TAG = "DownLoaderTask";
    private URL mUrl;
    private File mFile;
    private FileOutputStream mOutputStream;
    private Handler mHander;
    private FragmentModuleBean mBean;
    private SystemSettingSharedPreferencesUtils sp;
    /**
     * The target name is the last segment of the URL path, so a path ending in /pack.zip saves to
     * ZIP_TEMP_PATH/pack.zip. Extraction later opens mBean.getZipName(), so the two names must
     * match. A malformed URL leaves mUrl and mFile null.
     */
    public DownLoaderTask(String url, Handler hander, FragmentModuleBean bean){
        this.mHander = hander;
        this.mBean = bean;
        String downPath = GlobalConstants.ZIP_TEMP_PATH + File.separator;
        sp = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance());
        try {
            mUrl = new URL(url);
            String fileName = new File(mUrl.getFile()).getName();
            mFile = new File(downPath, fileName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        // Returns the number of bytes copied; 0 when the file already exists with the same length
        // or the copy failed; -1 on a connection or file error.
        return download(mUrl);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Any non-negative result, including 0 bytes, starts extraction, so an already present zip is
        // unpacked again.
        if(result != null && (Long) result >= 0){
            LogUtil.d("devuser at sign >", "download zip success");
            // Extraction and file moves run on a plain thread rather than on the UI thread where
            // onPostExecute runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String zipPath = GlobalConstants.ZIP_TEMP_PATH + File.separator + mBean.getZipName();
                    String extractorPath = GlobalConstants.ZIP_TEMP_PATH + File.separator;
                    // unzip returns the total bytes written, so an archive with no file entries,
                    // or only empty ones, counts as a failed extraction.
                    boolean isExtractor = unzip(zipPath, extractorPath) > 0 ? true : false;
                    boolean hasAllFlag = true;
                    File tempFile = new File(zipPath);
                    LogUtil.d("devuser at sign >","extractor file "+isExtractor);
                    if(isExtractor){
                        File inventoryFile = new File(extractorPath + "inventoryFile.txt");
                        if(inventoryFile.exists()){
                            String inventoryString = FileUtils.readFile(inventoryFile);
                            if(!TextUtils.isEmpty(inventoryString)){
                                InventoryFileBean inventoryFileBean = GsonHelper.json2Bean(inventoryString, InventoryFileBean.class);
                                if(inventoryFileBean != null){
                                    int error_code = inventoryFileBean.getError_code();
                                    int fileCount = inventoryFileBean.getFileCount();
                                    String[] data = inventoryFileBean.getData();
                                    // The inventory is accepted only with error_code 0, a
                                    // non-empty list and fileCount equal to the list length. Each
                                    // listed name is then resolved against the extraction
                                    // directory and must exist.
                                    if(error_code == 0 && data != null && data.length>0 && fileCount == data.length){
                                        for (int i = 0; i < data.length; i++) {
                                            String dataFilePath = extractorPath + data[i];
                                            if(! new File(dataFilePath).exists()){
                                                hasAllFlag = false;
                                                break;
                                            }
                                        }
                                    }else{
                                        hasAllFlag = false;
                                    }
                                }else{
                                    hasAllFlag = false;
                                }
                            }else{
                                hasAllFlag = false;
                            }
                        }else{
                            // Without an inventory file the zip is deleted and validation fails.
                            FileUtils.deleteFileDirectory(tempFile);
                            hasAllFlag = false;
                        }
                    }else{
                       FileUtils.deleteFileDirectory(tempFile);
                        hasAllFlag  = false;
                    }

                    if(hasAllFlag){
                        //goto 替换本地的
                        File localFile = new File(GlobalConstants.ZIP_LOCAL_PATH + File.separator);
                        File file = new File(GlobalConstants.ZIP_TEMP_PATH + File.separator);
                        File renameFile = localFile;
                        if(localFile.exists()){
                            FileUtils.deleteFileDirectory(localFile);
                        }
                        boolean renameTo = file.renameTo(renameFile);
                        LogUtil.d("devuser at sign >","file rename " + renameTo);
                        // Read from the local path after the move; an empty result leaves the
                        // app's slide-frame data unchanged.
                        String zipJsonFileString = FileUtils.readFile(new File(GlobalConstants.ZIP_LOCAL_PATH + "/zipJsonFile.txt"));
                        if(!TextUtils.isEmpty(zipJsonFileString)){
                            List<List<SlideFrameModuleItem>> lists = JSONHandle.parseSlideFrameModuleItems(zipJsonFileString);
                            LocalCacheUtil.save("slide_frame_module_item_data", zipJsonFileString);
                            GlobalApp.getInstance().setSlideFrameData(lists);
                        }
                    }else{
                        FileUtils.deleteFileDirectory(tempFile);
                    }
                    // The version is saved even when validation failed, and the handler is
                    // notified in every outcome of this thread.
                    sp.setLeftFragmentZipVersionCode(mBean.getZipVersion());
                    Message obtain = Message.obtain();
                    obtain.what = 512;
                    mHander.sendMessage(obtain);
                }
            }).start();
        }
    }
    /**
     * The connection is opened once. getContentLength gives -1 when no length is sent, and since
     * an existing file's length is never -1, such a file is always fetched again.
     */
    private long download(URL url){
        int bytesCopied = 0;
        try {
            URLConnection connection = url.openConnection();
            int length = connection.getContentLength();
            // An existing file whose size equals the reported length counts as already downloaded,
            // and returns 0 without reading the body.
            if(mFile.exists()&&length == mFile.length()) {
                Log.d(TAG, "file " + mFile.getName() + " already exits!!");
                return 0;
            }
            mOutputStream = new FileOutputStream(mFile);
            publishProgress(0, length);
            // copy catches its own IOExceptions, so a failure mid-stream returns the partial count
            // rather than -1.
            bytesCopied = copy(connection.getInputStream(), mOutputStream);
            // A short copy is only logged; the partial count is still returned and still leads to
            // extraction.
            if(bytesCopied != length && length != -1) {
                Log.e(TAG, "Download incomplete bytesCopied=" + bytesCopied + ", length" + length);
            }
            mOutputStream.close();
        }catch (IOException e){
            e.printStackTrace();
            return -1;
        }
        return bytesCopied;
    }

    /**
     * Copies in 8192-byte chunks and returns the byte total as an int, which wraps past
     * Integer.MAX_VALUE. Both streams are closed in every case, including the caller's own stream,
     * since closing the buffered wrapper closes it.
     */
    private int copy(InputStream input, OutputStream output) {
        byte[] buffer = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(input, 8192);
        BufferedOutputStream out = new BufferedOutputStream(output, 8192);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, 8192)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    private long unzip(String zipPath, String outPath){
        long res = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            // The trailing separator stops a sibling such as outdir2 from passing the prefix check
            // against outdir.
            String outCanonicalPath = new File(outPath).getCanonicalPath() + File.separator;
            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
            while(entries.hasMoreElements()){
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped, because mkdirs creates parent folders when the
                // files inside them are written.
                if(entry.isDirectory())
                    continue;
                File entryFile = new File(outPath,entry.getName());
                // skip entries that would be written outside the target directory
                if(!entryFile.getCanonicalPath().startsWith(outCanonicalPath))
                    continue;
                if(!entryFile.getParentFile().exists()) {
                    Log.e(TAG, "make=" + entryFile.getParentFile().getAbsolutePath());
                    entryFile.getParentFile().mkdirs();
                }
                FileOutputStream fout = new FileOutputStream(entryFile);
                int n;
                // copy closes both the entry stream and fout; the byte count adds to the returned
                // total.
                n = copy(zipFile.getInputStream(entry), fout);
                res += n;
                fout.close();
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(zipFile != null){
                try {
                    zipFile.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
}
