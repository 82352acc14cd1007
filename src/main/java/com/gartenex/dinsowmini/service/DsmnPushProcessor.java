/*
 * Loads a stored remote push by key and type through DsmnDbDataAccess and, if it is still
 * unprocessed and implements IProcessablePush, lets it process itself. Lookup failures are only
 * logged, so callers never receive an exception.
 */
package com.gartenex.dinsowmini.service;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.IProcessablePush;
import com.gartenex.dinsowmini.lib.push.Push;

public class DsmnPushProcessor {
    private static final String CLASSNAME = "DsmnPushProcessor";

    public void processPush(Context context, String pushKey, int pushType) {
        try {
            Push remotePush = DsmnDbDataAccess.getRemotePush(context, pushKey, pushType);
            if (remotePush != null) {
                // A processed value of 0 means the push has not been handled yet; any other value
                // leaves it untouched.
                if (remotePush.getProcessed() == 0) {
                    if (remotePush instanceof IProcessablePush) {
                        ((IProcessablePush)remotePush).process(context);
                    }
                }
            }
            else {
                Logger.e(CLASSNAME, "processPush", "get push object from database fail (push object is null).");
            }
        }
        catch (DsmnException e) {
            Logger.e(CLASSNAME, "processPush", "get push object from database fail.", e);
        }
    }
}
