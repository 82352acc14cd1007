/*
 * Process-wide singleton holding two flags: whether the app is in the foreground, and whether push
 * data is synced with the service. DsmnApp writes the foreground flag on lifecycle transitions and
 * reads the sync flag to decide on scheduling work.
 */
package com.gartenex.dinsowmini;

public class DsmnAppObject {

    private static volatile DsmnAppObject instance = null;

    private static Object instanceMutex = new Object();

    private boolean appForegrounded = false;

    private boolean syncPushDataWithService = false;

    private DsmnAppObject() {
    }

    /**
     * Uses double-checked locking. The volatile field is read once into localRef, and the second
     * check under instanceMutex keeps threads that race on the first call to a single instance.
     */
    public static DsmnAppObject getInstance() {
        DsmnAppObject localRef = instance;
        if (localRef == null) {
            synchronized (instanceMutex) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new DsmnAppObject();
                }
            }
        }
        return localRef;
    }

    public boolean isAppForegrounded() {
        return appForegrounded;
    }

    public void setAppForegrounded(boolean appForegrounded) {
        this.appForegrounded = appForegrounded;
    }

    public boolean isSyncPushDataWithService() {
        return syncPushDataWithService;
    }

    public void setSyncPushDataWithService(boolean syncPushDataWithService) {
        this.syncPushDataWithService = syncPushDataWithService;
    }
}
