/*
 * Base for progress tasks that are built with a context and a CleanHandler.
 */
package com.ixdazo.app.booster.scan;

import android.content.Context;

public abstract class AbstractCleanTask extends ProgressTask {
    public AbstractCleanTask(Context context, CleanHandler handler) {
        super(context, handler);
    }

}
