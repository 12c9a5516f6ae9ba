/*
 * Helpers for local files: resolving a picked Uri to a filesystem path, creating ECG files under
 * Constant.HISTORY_LONG_FILE_PATH, writing bytes to existing files, and zipping, unzipping and
 * deleting. The ECG creators first ensure the directory via mkdirs, then create the file via
 * createFile. The zip helpers recurse through directories to build entry names, and unzip removes
 * both its input and its target when an IOException escapes. Failures are logged or printed rather
 * than thrown, so callers learn of them only through null or false returns.
 */
package com.renvitia.inticaremr.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvitia.inticaremr.lib.define.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileTool {

    private static String TAG = FileTool.class.getSimpleName();

    /**
     * 文件选择工具返回的 uri，解析得到真实的文件路径
     *
     * @return 文件路径
     */
    public static String getRealFilePath(final Context context, final Uri uri ) {
        // Scheme null or file takes the Uri path as is; content queries the DATA column; any other
        // scheme falls through and returns null.
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                // An empty cursor or a missing DATA column (index -1) leaves data null; the cursor
                // is closed either way.
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private static void appendFile(String filePath, byte[] data, boolean append) {
        if (TextUtils.isEmpty(filePath)) return;

        File file = new File(filePath);
        File parentFile = file.getParentFile();
        // Writes only into a file that already exists in an existing directory; it never creates
        // one, so callers must create it first.
        if (parentFile != null && parentFile.exists() && file.exists()) {
            try {
                // With append false the existing content is truncated before writing.
                FileOutputStream fms = new FileOutputStream(file, append);
                fms.write(data);
                fms.flush();
                fms.close();
            } catch (Exception e) {
                HiLog.e(TAG, "追加到文件错误：" + e.getMessage(), e);
            }
        } else {
            HiLog.e(TAG, "文件不存在：" + filePath);
        }

    }

    public static void appendFile(String filePath, String data, boolean append) {
        if (TextUtils.isEmpty(filePath)) return;

        // The string is encoded with the platform default charset.
        appendFile(filePath, data.getBytes(), append);
    }

    private static boolean mkdirs(String path) {
        File file = new File(path);
        // An existing path counts as success even if it is a regular file rather than a directory.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                HiLog.e(TAG, "新建目录失败:" + path);
                return false;
            }
            HiLog.i(TAG, "新建目录:" + path);
        }
        return true;
    }

    private static File createFile(String filePath) {
        File file = new File(filePath);
        try {
            // createNewFile returns false when the file already exists, so an existing file is
            // logged as a failure yet still returned.
            if (file.createNewFile()) {
                HiLog.i(TAG, "创建文件：" + filePath);
            } else {
                HiLog.e(TAG, "创建文件失败：" + filePath);
            }
        } catch (IOException e) {
            HiLog.e(TAG, "创建文件异常：" + e.getMessage(), e);
        }
        return file;
    }

    private static File createEcgFile(String ecgFilePath, String ecgFileName) {
        // Null is returned only when the directory cannot be made; file creation failures still
        // yield a File.
        if (!mkdirs(ecgFilePath)) return null;

        return createFile(ecgFilePath + "/" + ecgFileName);
    }

    /**
     * 创建本地文件
     *
     * @param fileName  文件名
     */
    public static String createEcgFileReturnPath(String fileName) {
        String ecgFilePath = Constant.HISTORY_LONG_FILE_PATH;
        // create ecg file path
        if (!mkdirs(ecgFilePath)) return null;
        // The timestamp in yyyyMMdd-HHmmss form is appended directly with no separator, so "ecg"
        // becomes "ecg" followed by the 15-character stamp.
        fileName += Utils.getCurrentTime("yyyyMMdd-HHmmss");
        String newFilePath = ecgFilePath + "/" + fileName;
        // The path is returned whether or not the create call succeeded.
        createFile(newFilePath);
        return newFilePath;
    }

    public static RandomAccessFile createRandomAccessEcgFile(String ecgFileName) {
        try {
            File file = createEcgFile(Constant.HISTORY_LONG_FILE_PATH, ecgFileName);
            if (file == null) {
                HiLog.e(TAG, "创建本地文件失败，不能开始测量");
                return null;
            }
            // Mode "rw" opens the file for reading and writing, creating it if absent.
            return new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            HiLog.e(TAG, "创建文件失败：" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 压缩文件
     *
     * @param srcPath  待压缩文件地址
     * @param destPath 压缩文件地址
     */
    public static void zip(String srcPath, String destPath) {

        ZipOutputStream zipOutputStream = null;

        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(new File(destPath)));

            File srcFile = new File(srcPath);

            // A directory source is not itself an entry prefix: a folder holding a.txt and
            // sub/b.txt yields entries "a.txt" and "sub/b.txt".
            if (srcFile.isFile()) {
                zipFileOrDirectory(zipOutputStream, srcFile, "");
            } else {
                File[] files = srcFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        zipFileOrDirectory(zipOutputStream, file, "");
                    }
                }
            }

        } catch (IOException e) {
            // Errors are printed, not rethrown, so the caller cannot tell whether the archive is
            // complete.
            e.printStackTrace();
        } finally {
            try {
                if (zipOutputStream != null) {
                    // Closing the stream also writes the zip central directory, which must happen
                    // for the archive to be readable.
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * parentAbsolutePath is the entry-name prefix, always empty or ending in "/", built up one
     * directory name per recursion level.
     */
    private static void zipFileOrDirectory(ZipOutputStream zipOutputStream, File srcFile, String parentAbsolutePath) {

        FileInputStream inputStream = null;

        try {
            if (srcFile.isDirectory()) {
                File[] files = srcFile.listFiles();
                // An empty directory adds no entries, so empty folders are absent from the
                // archive.
                if (files != null) {
                    for (File file : files) {
                        zipFileOrDirectory(zipOutputStream, file, parentAbsolutePath + srcFile.getName() + "/");
                    }
                }
            } else {

                byte[] buffer = new byte[4096];
                int byteCount;

                inputStream = new FileInputStream(srcFile);
                // The entry must be opened before writing its bytes and closed afterwards; the
                // copy uses a 4 KB buffer.
                zipOutputStream.putNextEntry(new ZipEntry(parentAbsolutePath + srcFile.getName()));

                while ((byteCount = inputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, byteCount);
                }

                zipOutputStream.flush();
                zipOutputStream.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解压文件
     *
     * @param zipPath 待解压文件地址
     * @param descDir 解压后文件地址
     */
    public static boolean unzip( String zipPath, String descDir ) {

        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile( zipPath );
            Enumeration<?> entries = zipFile.entries();

            while ( entries.hasMoreElements() ) {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    ZipEntry entry = ( ZipEntry ) entries.nextElement();
                    String zipEntryName = entry.getName();
                    if ( entry.isDirectory() ) { // 是目录,创建文件夹
                        mkdirs( descDir );
                    } else {// 是文件

                        if ( zipEntryName.lastIndexOf( "\\" ) != -1 ) { // 创建文件所在目录
                            mkdirs( descDir );
                        }

                        if ( zipEntryName.lastIndexOf( "/" ) != -1 ) {
                            mkdirs( descDir );
                        } // 创建文件所在目录

                        File outFile = new File( descDir );
                        in = zipFile.getInputStream( entry );
                        out = new FileOutputStream( outFile );
                        byte[] buffer = new byte[1024];
                        int len;
                        while ( ( len = in.read( buffer ) ) != -1 ) {
                            out.write( buffer, 0, len );
                        }

                        out.flush();
                    }
                } catch ( IOException e ) {
                    e.printStackTrace();
                    // 解压失败 或者解压过程出现异常，删除压缩文件和生成的文件
                    deleteFile( zipPath );
                    deleteFile( descDir );
                    return false;
                } finally {
                    if ( in != null ) {
                        try {
                            in.close();
                        } catch ( IOException e ) {
                            HiLog.e( TAG, "输入流关闭异常" );
                        }
                    }

                    // The stream is flushed again before closing because the success path does not
                    // close it.
                    if ( out != null ) {
                        try {
                            out.flush();
                            out.close();
                        } catch ( IOException e ) {
                            HiLog.e( TAG, "输出流关闭异常" );
                        }
                    }

                }
            }
            // True is returned only after every entry has been processed without an IOException.
            return true;
        } catch ( IOException e ) {
            e.printStackTrace();
            deleteFile( zipPath );
            deleteFile( descDir );
            return false;
        } finally {
            if ( zipFile != null ) {
                try {
                    zipFile.close();
                } catch ( IOException e ) {
                    HiLog.e( TAG, "压缩文件关闭异常" );
                }
            }

        }
    }

    private static void deleteFile( String filePath ) {
        File file = new File( filePath );

        // A non-empty directory cannot be deleted by File.delete, so this only logs in that case.
        if ( !file.delete() ) {
            HiLog.e( TAG, "删除文件失败：" + filePath );
        }
    }

    public static boolean deleteFile( String path, String fileName ) {
        File file = new File( path + "/" + fileName );
        // False means nothing to delete; true is returned even when delete fails, which is only
        // logged.
        if ( !file.exists() || file.isDirectory() ) {
            return false;
        }

        if ( !file.delete() ) {
            HiLog.e( TAG, "删除文件失败：" + path + "/" + fileName );
        }
        return true;
    }
}
