/*
 * A single static switch, not final, that any album code can change while the app runs.
 */
package com.nordavik.album;

/**
 * Album settings. In multi-select, each picture has a check box and a tap on it toggles the
 * picture's selection; otherwise the check goes to the ItemListener alone.
 */
class Config {
    public static boolean multiSelect = true;
}
