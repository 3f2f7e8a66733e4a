/*
 * Builds a short hex fingerprint of an image file and compares two fingerprints. computeHash
 * decodes the file, shrinks it to the given size and converts it to gray, then marks each pixel 1
 * or 0 against the mean and packs every four marks into one hex digit. hammingDistance counts
 * differing characters between two such strings.
 */
package com.nordavik.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;

/**
 * 感知哈希算法，用来检测相似或者重复图片文件
 *
 * <p>
 * 算法含义：图片-》缩小尺寸-》转化为灰度图片-》求出灰度像素平均值-》计算hash值
 */
class PerceptualHash {
  public static final String TAG = "PerceptualHash";

  /**
   * 生成图片指纹
   *
   * @param width  压缩后的宽度
   * @param height 压缩后的高度
   */
  public static String computeHash(File srcFile, int width, int height) {
    Bitmap srcBitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath());
    // 1. 缩小图片
    Bitmap compressBitmap = ThumbnailUtils.extractThumbnail(srcBitmap, width, height);
    // Returns null when no thumbnail could be made, before anything is recycled.
    if (compressBitmap == null) {
      return null;
    }
    // 2. 灰度图片
    Bitmap grayBitmap = toGrayscale(compressBitmap);
    // Both inputs are freed only after the gray copy exists, since toGrayscale reads
    // compressBitmap.
    compressBitmap.recycle();
    srcBitmap.recycle();
    // 3. 计算像素灰度平均值
    int avgGray = averageGray(grayBitmap);
    // 4.生成二进制bit字符串
    String binaryStr = toBinaryBits(grayBitmap, avgGray);
    // With width and height 8, the 64 marks become 16 hex digits; a pixel count not divisible by 8
    // makes the result null.
    return bitsToHex(binaryStr);
  }

  /**
   * 将bitmap转为灰度图片
   */
  private static Bitmap toGrayscale(Bitmap bitmap) {
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    int[] bitmapArray = new int[bitmapWidth * bitmapHeight];

    bitmap.getPixels(bitmapArray, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

    for (int y = 0; y < bitmapHeight; ++y) {
      for (int x = 0; x < bitmapWidth; ++x) {
        int position = y * bitmapWidth + x;
        int pixel = bitmapArray[position];
        int R = (pixel & 0xff0000) >> 16;
        int G = (pixel & 0xff00) >> 8;
        int B = pixel & 0xff;
        // Weighted luminance, truncated: R 200, G 100, B 50 gives 60 + 59 + 5.5 = 124.5, stored as
        // 124 in all three channels with full alpha.
        int gray = (int) (R * 0.3 + G * 0.59 + B * 0.11);
        bitmapArray[position] = 0xff000000 | (gray << 16) | (gray << 8) | gray;
      }
    }
    // RGB_565 keeps 5 or 6 bits per channel, so the channels read back later can differ slightly
    // from the gray that was written.
    Bitmap grayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
    grayBitmap.setPixels(bitmapArray, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
    return grayBitmap;
  }

  /**
   * 计算图片灰度的平均值
   */
  private static int averageGray(Bitmap grayBitmap) {
    // A long: the packed colour ints are large and negative, so an int sum overflows beyond 128
    // pixels.
    long sum = 0;
    int bitmapWidth = grayBitmap.getWidth();
    int bitmapHeight = grayBitmap.getHeight();
    int[] bitmapArray = new int[bitmapWidth * bitmapHeight];
    grayBitmap.getPixels(bitmapArray, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
    for (int gray : bitmapArray) {
      sum += gray;
    }
    // The mean is of the packed ARGB ints, so it is itself a negative packed-style value, matching
    // what toBinaryBits compares against.
    return (int) (sum / bitmapArray.length);
  }

  /**
   * 生成二进制字符串，像素灰度大于等于平均像素灰度则为1，否则0
   *
   * @param mediumPixel 图片灰度平均值
   */
  private static String toBinaryBits(Bitmap grayBitmap, int mediumPixel) {
    StringBuilder builder = new StringBuilder();
    int bitmapWidth = grayBitmap.getWidth();
    int bitmapHeight = grayBitmap.getHeight();
    int[] bitmapArray = new int[bitmapWidth * bitmapHeight];
    grayBitmap.getPixels(bitmapArray, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
    for (int y = 0; y < bitmapHeight; ++y) {
      for (int x = 0; x < bitmapWidth; ++x) {
        int position = y * bitmapWidth + x;
        // Compares whole packed ints; with alpha fixed, the red byte dominates the order, then
        // green, then blue.
        if (bitmapArray[position] >= mediumPixel) {
          bitmapArray[position] = 1;
        } else {
          bitmapArray[position] = 0;
        }
        builder.append(bitmapArray[position]);
      }
    }
    return builder.toString();
  }

  /**
   * 二进制字符串转十六进制
   */
  private static String bitsToHex(String systematicStr) {
    if (systematicStr == null || systematicStr.equals("")) {
      return null;
    }
    if (systematicStr.length() % 8 != 0) {
      return null;
    }
    int value;
    int segmentLength = 4;

    StringBuilder hexStr = new StringBuilder();
    for (int i = 0; i < systematicStr.length(); i += segmentLength) {
      value = 0;
      for (int j = 0; j < segmentLength; ++j) {
        // Each character is one bit, weighted 8, 4, 2, 1 within its group: "0110" gives 4 + 2 = 6,
        // appended as the lowercase hex digit "6".
        value += Integer.parseInt(systematicStr.substring(i + j, i + j + 1)) << (segmentLength - j - 1);
      }
      hexStr.append(Integer.toHexString(value));

    }
    return hexStr.toString();
  }

  /**
   * 计算海明距离，也即两个hash相差多少位
   */
  public static int hammingDistance(String sourceHash, String targetHash) {
    // Null or unequal-length inputs get the fixed result 250 without any comparison.
    if (sourceHash == null || targetHash == null || (sourceHash.length() != targetHash.length())) {
      return 250;
    }
    char[] arraySrc = sourceHash.toCharArray();
    char[] arrayTar = targetHash.toCharArray();

    int difference = 0;
    // Counts positions whose hex characters differ, so one position can hide up to four differing
    // bits.
    for (int i = 0; i < arraySrc.length; ++i) {
      if (arraySrc[i] != arrayTar[i]) {
        ++difference;
      }
    }
    Log.d(TAG, "diffNum=" + difference);
    return difference;
  }
}
