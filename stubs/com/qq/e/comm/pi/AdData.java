/*
 * Stand-in for the GDT ad SDK's AdData (not served). A plain stand-in: the type only; the
 * stand-in loaders never deliver an ad.
 */
package com.qq.e.comm.pi;

public interface AdData {

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }

    String getTitle();

    String getDesc();

    int getAdPatternType();

    <T> T getProperty(Class<T> type);

    int getECPM();

    String getECPMLevel();

    int getVideoDuration();
}
