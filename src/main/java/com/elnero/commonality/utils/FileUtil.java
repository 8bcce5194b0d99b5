/*
 * Measures files on disk and converts byte counts into B, KB, MB or GB values rounded to two
 * decimals. getStorage sums the sizes of a list of paths and reports the total in KB.
 */
package com.elnero.commonality.utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class FileUtil {
    public final static int SIZETYPE_B = 1;//获取文件大小单位为B的double值

    public final static int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值

    public final static int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值

    public final static int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值

    public static double getStorage(List<String> list){
        long size = 0;

        for (String str:list){
            size += getFileSize(str);
        }

        return FormetFileSize(size,SIZETYPE_KB);
    }

    public static long getFileSize(String path){
        long size = 0;

        try{
            File file = new File(path);

            // A missing path, or any exception while opening or reading, counts as 0 bytes.
            if(!file.exists()) return size;

            FileInputStream fis = new FileInputStream(file);

            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return size;
    }


    public static double FormetFileSize(long fileS, int sizeType) {//大小
        // US symbols keep the decimal point a dot, so Double.valueOf can parse the formatted text
        // on any device locale. For 1536 bytes in KB, 1.5 formats as "1.50" and parses back to
        // 1.5. "#.00" renders values under 1 as ".50", which still parses.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

        double fileSizeLong = 0;

        switch (sizeType) {
            case SIZETYPE_B:

                fileSizeLong = Double.valueOf(df.format((double) fileS));

                break;

            case SIZETYPE_KB:

                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));

                break;

            case SIZETYPE_MB:

                fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));

                break;

            case SIZETYPE_GB:

                fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));

                break;

        }

        // An unknown sizeType leaves the result at 0.
        return fileSizeLong;

    }

}
