/*
 * Saves analytics payloads in internal files, one pair per slot: slot 0 uses the stream key, 1 the
 * priority key and 2 the batched key. Each slot has a sync file under its key and an async file
 * under the key plus "_Async". consume moves a payload from the sync file to the async file, and
 * peekAsync, hasAsync and clearAsync then read, test and delete that async copy. Async file access
 * is guarded by a per-slot lock on the shared instance, while the static sync methods take no
 * lock. Any other slot number reads as empty and writes as a no-op.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class SlotStore
{
    /**
     * These names are the file names passed to Logger, so changing them leaves files already saved
     * under the old names unread.
     */
    private static String priorityKey = "GLOT_Priority";
    private static String streamKey = "GLOT_Stream";
    private static String batchedKey = "GLOT_Batched";
    private static String asyncSuffix = "_Async";
    /**
     * One lock per slot, so async work on different slots does not block each other. The locks
     * belong to the instance, so they only order callers that share the object from getInstance.
     */
    private final Object priorityLock = new Object();
    private final Object streamLock = new Object();
    private final Object batchedLock = new Object();
    private static SlotStore instance = null;

    /**
     * Writes the payload's toString, as bytes in the platform default charset, to the slot's sync
     * file. Returns false on a failed write or an exception, and true for an unknown slot without
     * writing anything.
     */
    public static boolean save(final AnalyticsPayload payload, final int slot) {
        final byte[] bytes = payload.toString().getBytes();
        try {
            switch (slot) {
                default: {
                    return true;
                }
                case 1: {
                    if (!Logger.writeInternalFile(SlotStore.priorityKey, bytes)) {
                        Logger.debugLog("CircularSynchronizer.serialize: cannot save '" + SlotStore.priorityKey + "' file!!!");
                        return false;
                    }
                    return true;
                }
                case 0: {
                    if (!Logger.writeInternalFile(SlotStore.streamKey, bytes)) {
                        Logger.debugLog("CircularSynchronizer.serialize: cannot save '" + SlotStore.streamKey + "' file!!!");
                        return false;
                    }
                    return true;
                }
                case 2: {
                    if (!Logger.writeInternalFile(SlotStore.batchedKey, bytes)) {
                        Logger.debugLog("CircularSynchronizer.serialize: cannot save '" + SlotStore.batchedKey + "' file!!!");
                        return false;
                    }
                    return true;
                }
            }
        }
        catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }
    }

    /**
     * Creates one shared instance on the first call and returns it afterwards.
     */
    public static SlotStore getInstance() {
        if (SlotStore.instance == null) {
            SlotStore.instance = new SlotStore();
        }
        return SlotStore.instance;
    }

    /**
     * Deletes a slot's sync file; any exception is swallowed, so callers cannot tell whether the
     * file was removed.
     */
    private static void removeSync(final int slot) {
        try {
            switch (slot) {
                default: {
                    break;
                }
                case 0: {
                    Logger.deleteInternalFile(SlotStore.streamKey);
                    break;
                }
                case 1: {
                    Logger.deleteInternalFile(SlotStore.priorityKey);
                    break;
                }
                case 2: {
                    Logger.deleteInternalFile(SlotStore.batchedKey);
                    break;
                }
            }
        }
        catch (Exception ex) {
            // deletion failures are ignored
        }
    }

    private void removeAsync(final int slot) {
        try {
            switch (slot) {
                default: {
                    break;
                }
                case 0: {
                    synchronized (this.streamLock) {
                        Logger.deleteInternalFile(SlotStore.streamKey + SlotStore.asyncSuffix);
                    }
                    break;
                }
                case 1: {
                    synchronized (this.priorityLock) {
                        Logger.deleteInternalFile(SlotStore.priorityKey + SlotStore.asyncSuffix);
                    }
                    break;
                }
                case 2: {
                    synchronized (this.batchedLock) {
                        Logger.deleteInternalFile(SlotStore.batchedKey + SlotStore.asyncSuffix);
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            // deletion failures are ignored
        }
    }

    /**
     * Reads the slot's sync file and rebuilds a payload from it. A missing file, an unknown slot
     * or a payload that fails to build gives null, and the last case is also logged.
     */
    private static AnalyticsPayload loadSync(final int slot) {
        byte[] internalFile = null;
        switch (slot) {
            default:
                internalFile = null;
                break;
            case 0:
                internalFile = Logger.readInternalFile(SlotStore.streamKey);
                break;
            case 1:
                internalFile = Logger.readInternalFile(SlotStore.priorityKey);
                break;
            case 2:
                internalFile = Logger.readInternalFile(SlotStore.batchedKey);
                break;
        }
        if (internalFile != null) {
            try {
                return new AnalyticsPayload(Logger.bytesToString(internalFile, 0));
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        return null;
    }

    /**
     * Works like loadSync but on the async file and under the slot's lock; the payload is built
     * after the lock is released.
     */
    private AnalyticsPayload loadAsync(final int slot) {
        byte[] internalFile = null;
        switch (slot) {
            default:
                internalFile = null;
                break;
            case 0:
                synchronized (this.streamLock) {
                    internalFile = Logger.readInternalFile(SlotStore.streamKey + SlotStore.asyncSuffix);
                }
                break;
            case 1:
                synchronized (this.priorityLock) {
                    internalFile = Logger.readInternalFile(SlotStore.priorityKey + SlotStore.asyncSuffix);
                }
                break;
            case 2:
                synchronized (this.batchedLock) {
                    internalFile = Logger.readInternalFile(SlotStore.batchedKey + SlotStore.asyncSuffix);
                }
                break;
        }
        if (internalFile != null) {
            try {
                return new AnalyticsPayload(Logger.bytesToString(internalFile, 0));
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        return null;
    }

    /**
     * Writes the payload to the slot's async file while holding that slot's lock, with the same
     * return rules as save.
     */
    public final boolean saveAsync(final AnalyticsPayload analyticsPayload, int slot) {
        final byte[] bytes = analyticsPayload.toString().getBytes();
        try {
            switch (slot) {
                default: {
                    return true;
                }
                case 1: {
                    synchronized (this.priorityLock) {
                        if (!Logger.writeInternalFile(SlotStore.priorityKey + SlotStore.asyncSuffix, bytes)) {
                            Logger.debugLog("CircularSynchronizer.serialize: cannot save '" + SlotStore.priorityKey + SlotStore.asyncSuffix + "' file!!!");
                            return false;
                        }
                    }
                    return true;
                }
                case 0: {
                    synchronized (this.streamLock) {
                        if (!Logger.writeInternalFile(SlotStore.streamKey + SlotStore.asyncSuffix, bytes)) {
                            Logger.debugLog("CircularSynchronizer.serialize: cannot save '" + SlotStore.streamKey + SlotStore.asyncSuffix + "' file!!!");
                            return false;
                        }
                    }
                    return true;
                }
                case 2: {
                    synchronized (this.batchedLock) {
                        if (!Logger.writeInternalFile(SlotStore.batchedKey + SlotStore.asyncSuffix, bytes)) {
                            Logger.debugLog("CircularSynchronizer.serialize: cannot save '" + SlotStore.batchedKey + SlotStore.asyncSuffix + "' file!!!");
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }
    }

    /**
     * Reads the first payload found in slots 0, 1, then 2. If its ggid differs from the argument,
     * all six files are deleted and false is returned; a match, or no stored payload, returns
     * true. For example, a stored ggid of 5 checked against 7 clears everything.
     */
    public final boolean invalidateOnMismatch(final int ggid) {
        AnalyticsPayload load = loadSync(0);
        if (load == null) {
            load = loadSync(1);
        }
        if (load == null) {
            load = loadSync(2);
        }
        // Only the first payload found is compared; the other slots are cleared along with it
        // without being checked.
        if (load != null && ggid != load.getGgid()) {
            removeSync(0);
            removeSync(1);
            removeSync(2);
            removeAsync(0);
            removeAsync(1);
            removeAsync(2);
            return false;
        }
        return true;
    }

    public final AnalyticsPayload load(final int slot) {
        return loadSync(slot);
    }

    /**
     * Only reports whether the async file exists; hasAsyncData also checks that it parses.
     */
    public final boolean hasAsync(final int slot) {
        boolean b = false;
        switch (slot) {
            default:
                return b;
            case 0:
                synchronized (this.streamLock) {
                    b = Logger.internalFileExists(SlotStore.streamKey + SlotStore.asyncSuffix);
                    return b;
                }
            case 1:
                synchronized (this.priorityLock) {
                    b = Logger.internalFileExists(SlotStore.priorityKey + SlotStore.asyncSuffix);
                    return b;
                }
            case 2:
                synchronized (this.batchedLock) {
                    b = Logger.internalFileExists(SlotStore.batchedKey + SlotStore.asyncSuffix);
                    return b;
                }
        }
    }

    public final boolean hasAsyncData(final int slot) {
        return this.hasAsync(slot) && this.loadAsync(slot) != null;
    }

    public final void clearAsync(final int slot) {
        this.removeAsync(slot);
    }

    /**
     * Copies the sync payload to the async file and deletes the sync file only if that write
     * succeeded, so a failed write leaves the payload in place and returns null. Null is also
     * returned when the slot has no readable sync payload.
     */
    public final AnalyticsPayload consume(final int slot) {
        final AnalyticsPayload load = this.load(slot);
        if (load != null && this.saveAsync(load, slot)) {
            removeSync(slot);
            return load;
        }
        return null;
    }

    /**
     * Reads the async copy and leaves it on disk; only clearAsync or a ggid mismatch removes it.
     */
    public final AnalyticsPayload peekAsync(final int slot) {
        return this.loadAsync(slot);
    }
}
