/*
 * Measures the storage that holds the download directory and formats byte counts for display.
 * getSDInfo fills three static fields (total, available and used) that the getters only read.
 * Values therefore stay 0 until getSDInfo or getAvailableStorage has run, and after that they
 * reflect the last such call. When the download path cannot be measured, it falls back to the
 * external storage root. It sets all three to zero if that also fails or storage is not mounted.
 */
package com.sysato.download.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.sysato.videoeditor.global.Setting;

import java.io.File;

public class SDCardUtils {

    private static final int SIZE_K_BYTE = 1024;
    private static final int SIZE_M_BYTE = 1048576;
    private static final int SIZE_G_BYTE = 1073741824;

    private static long mTotalSDl = 0;
    private static long mAvailSDl = 0;
    private static long mUsedSDl = 0;

    // 通过SDCard获取本机空间
    public static void getSDInfo(final Context context) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            try {
                // 优先使用下载目录所在的存储空间
                StatFs sf = new StatFs(Setting.getDownloadPath());
                // Block size is widened to long before multiplying so large volumes don't overflow
                // int. For example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000,
                // above the int limit of 2,147,483,647.
                mAvailSDl = (long) sf.getBlockSize() * sf.getAvailableBlocks();// 返回SD卡空闲大小
                mTotalSDl = (long) sf.getBlockSize() * sf.getBlockCount();// 返回SD卡大小
                mUsedSDl = mTotalSDl - mAvailSDl;
            } catch (Exception e) {
                try {
                    File externalStorageDir = Environment.getExternalStorageDirectory();// 取得SD卡文件路径
                    StatFs sf = new StatFs(externalStorageDir.getPath());
                    mAvailSDl = (long) sf.getBlockSize() * sf.getAvailableBlocks();// 返回SD卡空闲大小
                    mTotalSDl = (long) sf.getBlockSize() * sf.getBlockCount();// 返回SD卡大小
                    mUsedSDl = mTotalSDl - mAvailSDl;
                } catch (Exception e1) {
                    mUsedSDl = 0;
                    mTotalSDl = 0;
                    mAvailSDl = 0;
                }
            }
        } else {
            mUsedSDl = 0;
            mTotalSDl = 0;
            mAvailSDl = 0;
        }
    }

    // 通过SDCard获取本机SD已用大小
    public static long getmUsedSDl() {
        return mUsedSDl;
    }

    // 通过SDCard获取本机SD空闲大小
    public static long getmAvailSDl() {
        return mAvailSDl;
    }

    // 通过SDCard获取本机SD总大小
    public static long getmTotalSDl() {
        return mTotalSDl;
    }

    // 大小转为合适的计量单位，KB,M,G
    public static String getmTotalSDString() {
        return Byte2MBGB(mTotalSDl, 2);
    }

    // 转为合适的计量单位，KB,M,G
    public static String getUsedSDString() {
        return Byte2MBGB(mUsedSDl, 2);
    }

    // 转为合适的计量单位，KB,M,G
    public static String getAvailSDString() {
        return Byte2MBGB(mAvailSDl, 2);
    }

    /**
     * Picks the largest 1024-based unit the size reaches. For example, 1,572,864 bytes is at least
     * 1048576, so it becomes 1.5 and prints as 1.50MB with _digit 2. Below 1024 the raw count is
     * kept with unit B. A _digit of 2 or more gives two decimals, 1 gives one, and anything lower
     * truncates to an int. The decimal mark follows the default locale used by String.format.
     */
    private static String Byte2MBGB(long bytesize, int _digit) {
        String unit = "B";
        float fsize = 0.0f;
        if (bytesize >= SIZE_G_BYTE) {
            fsize = ((float) bytesize) / SIZE_G_BYTE;
            unit = "GB";

        } else if (bytesize >= SIZE_M_BYTE) {
            fsize = ((float) bytesize) / SIZE_M_BYTE;
            unit = "MB";

        } else if (bytesize >= SIZE_K_BYTE) {
            fsize = ((float) bytesize) / SIZE_K_BYTE;
            unit = "KB";

        } else
            fsize = bytesize;

        if (_digit >= 2)
            return String.format("%.2f%s", fsize, unit);
        else if (_digit == 1)
            return String.format("%.1f%s", fsize, unit);
        else
            return String.format("%d%s", (int) fsize, unit);
    }

    public static boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableStorage(final Context context) {
        getSDInfo(context);
        return mAvailSDl;
    }
}
