/*
 * Holds two mechanisms that share no state. Each instance animates a BitmapFont sequence:
 * setSequence picks an animation and loop count, update advances frames by elapsed time, and
 * renderAtCurrentFrame draws the current frame at the anchor. The static part runs a two-channel
 * sound system in which callers queue five-int events per channel. processQueue later applies
 * those events to AudioPlayer objects, using the bytes loadSound stored for each sound ID. Until
 * initPlayers sets initialized, the queueing, loading and player methods return without effect.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.audio.AudioPlayer;

final class SoundQueue implements Runnable {

    // --- Channel system ---
    private static final int CHANNEL_COUNT = 2;
    /**
     * Each channel holds at most 7 events; enqueueing into a full queue overwrites the oldest one.
     */
    private static final int MAX_QUEUE_SIZE = 7;

    // Player arrays, indexed by channel
    private static AudioPlayer[] players;
    private static int[] playerState;       // 0=none, 1=ready, 2=playing, 3=paused
    private static int[] currentSound;      // which sound is loaded on each channel
    private static int[] queuedVolume;

    // Queued playback info (carried from play to start)
    private static int[] queuedPriority;
    private static int[] queuedLoops;

    // Per-channel event queue
    // Each channel has a circular buffer of events
    // Event format: [type, arg1, arg2, arg3, arg4] stored flat in eventQueue
    private static int[] eventQueue;
    private static int[] queueHead;         // read index per channel
    private static int[] queueCount;        // number of events per channel

    // Event types
    private static final int EVENT_CREATE = 1;
    private static final int EVENT_RELEASE = 2;
    private static final int EVENT_START = 3;   // create + prefetch + play + set state
    private static final int EVENT_STOP = 4;
    private static final int EVENT_PAUSE = 5;
    private static final int EVENT_RESUME = 6;

    // --- Buffer sounds ---
    private static byte[][] soundData;
    /**
     * Format type for each sound ID, read from the archive in loadSound and passed to
     * GLLib.setExtraByte before a player is built.
     */
    private static int[] soundTypes;
    private static int maxSounds;

    private static boolean initialized = false;
    /**
     * Frame duration unit: a frame with time value 3 lasts 3 * 40 = 120 time units.
     */
    private static int frameLength = 40;
    BitmapFont source;
    int animIndex;
    int frameIndex;
    int anchorX;
    int anchorY;
    /**
     * Passes left after the current one: 0 stops at the last frame, and a negative value loops
     * forever and is never decremented.
     */
    private int repeatsLeft;
    private boolean finished;
    private int elapsedTime;

    void renderAtCurrentFrame() {
        if(animIndex>=0)
            this.source.drawFrame(GLLib.graphics, this.animIndex, this.frameIndex, this.anchorX, this.anchorY, 0);
    }

     /**
      * finished is left true so that the next setSequence call always takes effect, even for the
      * same index.
      */
     void resetState() {
        animIndex = -1;
        frameIndex = 0;
        source = null;
        elapsedTime = 0;
        repeatsLeft = 1;
        finished = true;
    }
    SoundQueue(BitmapFont bitmapFont, int x, int y) {
        resetState();
        this.anchorX = x;
        this.anchorY = y;
        setSource(bitmapFont);
    }
     boolean isDone() {
        if (animIndex < 0) return true;
        if (repeatsLeft < 0) return false;
        return finished;
    }
     /**
      * Leftover time carries across frames. Example: three frames of time value 2 (80 units each),
      * at frame 0 with dt 200. Elapsed 200 becomes 120 at frame 1, then 40 at frame 2, where it
      * waits. At the last frame a finite count either ends the animation or rewinds to frame 0.
      */
     void update(int dt) {
        if (finished || animIndex < 0) return;

        elapsedTime += dt;
        int duration = getFrameDuration();
        while (elapsedTime >= duration) {
            elapsedTime -= duration;
            int maxFrame = source.getAnimFrameCount(animIndex);
            if (frameIndex < maxFrame-1) {
                frameIndex++;
            } else if (repeatsLeft == 0) {
                finished = true;
                return;
            } else {
                if (repeatsLeft > 0) repeatsLeft--;
                frameIndex = 0;
            }
            duration = getFrameDuration();
        }
    }


    public void run() {}

    SoundQueue() {
        resetState();
    }

    private int getFrameDuration() {
        return animIndex >= 0 ? source.getFrameTime(animIndex, frameIndex) * frameLength : 0;
    }
     void setSource(BitmapFont bitmapFont) {
        source = bitmapFont;
        setSequence(-1, -1);
    }

     /**
      * Ignored while the same index is still running, so calling it every frame doesn't restart
      * the animation. loopCount 1 plays once and 3 plays three times; 0 gives repeatsLeft -1,
      * which loops forever.
      */
     void setSequence(int index, int loopCount) {
        if (finished || index != animIndex) {
            animIndex = index;
            if (animIndex >= 0) {
                int maxFrame;
                if(animIndex>=0) {
                    maxFrame =  source.getAnimFrameCount(animIndex) ;
                }else maxFrame = -1;
                int newFrame = 0;
                while (newFrame > maxFrame)
                    newFrame -= maxFrame;
                frameIndex = newFrame;
                elapsedTime = 0;
            }
            repeatsLeft = loopCount - 1;
            finished = false;
        }
    }

    static void initPlayers() {
        players = new AudioPlayer[CHANNEL_COUNT];
        playerState = new int[CHANNEL_COUNT];
        currentSound = new int[CHANNEL_COUNT];
        queuedVolume = new int[CHANNEL_COUNT];
        queuedPriority = new int[CHANNEL_COUNT];
        queuedLoops = new int[CHANNEL_COUNT];

        for (int i = 0; i < CHANNEL_COUNT; i++) {
            currentSound[i] = -1;
        }

        // Five ints per event, in the order type, sound ID, priority, volume, loops: 2 channels
        // times 7 slots times 5 gives 70 ints.
        eventQueue = new int[CHANNEL_COUNT * MAX_QUEUE_SIZE * 5];
        queueHead = new int[CHANNEL_COUNT];
        queueCount = new int[CHANNEL_COUNT];

        for (int i = 0; i < CHANNEL_COUNT; i++) {
            queueHead[i] = 0;
            queueCount[i] = 0;
        }
        maxSounds = 20;
        soundData = new byte[maxSounds][];
        soundTypes = new int[maxSounds];
        initialized = true;
    }




    /**
     * Queues a pause on channel 0 only; nothing changes until processQueue runs.
     */
    static final void stopAll() {
        enqueueSimple(0, EVENT_PAUSE);
    }

    static void checkInit() {
        if (!initialized) {
            return;
        }
    }

    /**
     * Drains every queued event on both channels in FIFO order. An exception in one event is
     * swallowed and the event is still consumed, so it is never retried.
     */
    static void processQueue() {
        if (!initialized) return;
        for (int ch = 0; ch < CHANNEL_COUNT; ch++) {
            // Mark players that stopped on their own as ready
            if (queueCount[ch] > 0 && playerState[ch] == 2) {
                boolean playing = false;

                try {
                    playing = isPlayerStarted(ch);
                } catch (Exception e) {
                    // ignore
                }

                // A sound that ended by itself drops to ready, so createPlayer's priority guard,
                // which applies only while playing, no longer blocks a new start.
                if (!playing) {
                    playerState[ch] = 1;
                }
            }

            while (queueCount[ch] > 0) {
                try {
                    // Type 0 marks an event cancelled by enqueueEvent; it matches no case and is
                    // skipped.
                    int eventType = getQueuedValue(ch, 0);

                    switch (eventType) {
                        case EVENT_CREATE:
                            createPlayer(ch);
                            break;

                        case EVENT_RELEASE:
                            releasePlayer(ch);
                            break;

                        case EVENT_START:
                            // With playSound's priority 0, a different sound replaces the playing
                            // one. The same sound already playing keeps state 2 and is not
                            // restarted.
                            createPlayer(ch);
                            if (playerState[ch] == 1 && players[ch] != null) {
                                int soundID = getQueuedValue(ch, 1);
                                int priority = getQueuedValue(ch, 2);
                                int loops = getQueuedValue(ch, 4);
                                int volume = getQueuedValue(ch, 3);

                                if (loops == 0)
                                    players[ch].setLooping(-1); // loop forever
                                else
                                    players[ch].setLooping(loops);

                                // Rewinds so that a reused, already prefetched player starts from
                                // the beginning.
                                players[ch].setMediaTime(0L);
                                players[ch].start();
                                playerState[ch] = 2;
                                queuedVolume[ch] = volume;
                                queuedLoops[ch] = loops;
                                queuedPriority[ch] = priority;
                                currentSound[ch] = soundID;
                            }
                            break;

                        case EVENT_STOP:
                            if (players[ch] != null) {
                                players[ch].stop();
                                // Stopped players stay in ready state, so a later start of the
                                // same sound reuses them without reloading.
                                playerState[ch] = 1;
                            }
                            break;

                        case EVENT_PAUSE:
                            if (playerState[ch] == 2 && players[ch] != null) {
                                players[ch].stop();
                                playerState[ch] = 3;
                            }
                            break;

                        case EVENT_RESUME:
                            if (playerState[ch] == 3 && players[ch] != null) {
                                players[ch].start();
                                playerState[ch] = 2;
                            }
                            break;
                    }
                } catch (Exception e) {
                }

                // Advance queue
                queueHead[ch] = wrapIndex(queueHead[ch] + 1);
                queueCount[ch]--;
            }
        }
    }

    /**
     * Stops both channels and drains the queues at once instead of waiting for the next
     * processQueue.
     */
    static void stopAndProcess() {
        for (int ch = 0; ch < CHANNEL_COUNT; ch++) {
            enqueueSimple(ch, EVENT_STOP);
        }
        processQueue();
    }

    /**
     * Example: 9 becomes 2 and -2 becomes 5.
     */
    private static int wrapIndex(int index) {
        while (index >= MAX_QUEUE_SIZE) index -= MAX_QUEUE_SIZE;
        while (index < 0) index += MAX_QUEUE_SIZE;
        return index;
    }

    /**
     * Queues a stop on channel 0 whatever channel is passed.
     */
    static final void fadeOutChannel(int channel) {
        enqueueSimple(0, EVENT_STOP);
    }

    private static int eventIndex(int ch, int queuePos) {
        // Example: channel 1, slot 3 starts at (7 + 3) * 5 = 50.
        return (ch * MAX_QUEUE_SIZE + queuePos) * 5;
    }

    /**
     * Works on the event at the queue head. A sound ID that was never loaded leaves soundData
     * null; the resulting exception is caught in processQueue, dropping the event.
     */
    private static void createPlayer(int ch) {
        int soundID = getQueuedValue(ch, 1);
        int priority = getQueuedValue(ch, 2);

        // A playing sound is kept when its priority value is lower than the incoming one.
        if (playerState[ch] == 2 && queuedPriority[ch] < priority)
            return;

        // The same sound already loaded is reused, so repeated starts skip reloading.
        if (currentSound[ch] == soundID && playerState[ch] != 0)
            return;

        releasePlayer(ch);

        ByteArrayInputStream stream = new ByteArrayInputStream(soundData[soundID]);
        // The sound's entry type (its format) is handed over before the player is built from the stream.
        GLLib.setExtraByte(soundTypes[soundID]);
        players[ch] = Manager.createPlayer(stream);

        if (players[ch] != null) {
            players[ch].prefetch();
            playerState[ch] = 1;
            currentSound[ch] = soundID;
        }
    }

    /**
     * processQueue polls this to spot sounds that stopped on their own.
     */
    protected static boolean isPlayerStarted(int channel) {
        if (!initialized || players[channel] == null) {
            return false;
        }

        // 400: started
        return players[channel].getState() == 400;
    }

    private static void releasePlayer(int ch) {
        if (!initialized) return;
        if (players[ch] != null) {
            players[ch].stop();
            players[ch].deallocate();
            players[ch].close();
            players[ch] = null;
        }
        // State 0 is set even when there is no player, which forces the next create to rebuild.
        playerState[ch] = 0;
    }

    /**
     * First cancels older queued events of the same type, scanning from newest to oldest. For
     * simple types every match is cancelled; for start or create, only those whose priority is not
     * below the new one. For example, a queued priority 0 start is cancelled by a new priority 0
     * start. Cancelled slots keep their place and still count toward the limit.
     */
    private static void enqueueEvent(int ch, int eventType, int arg1, int arg2, int arg3, int arg4) {
        if (!initialized) return;
        int head = queueHead[ch];
        int count = queueCount[ch];
        int back = wrapIndex(head + count);

        // Remove duplicate events in queue
        for (int i = 0; i < count; i++) {
            // Example: head 5 and count 4 give back 2; i = 0 reads slot 1, and i = 3 reads slot 5,
            // the head.
            int idx = wrapIndex(back - i - 1);
            int flatIdx = eventIndex(ch, idx);

            if (eventQueue[flatIdx] == eventType) {
                // Drop duplicates of other event types
                if (eventType != EVENT_START && eventType != EVENT_CREATE) {
                    eventQueue[flatIdx] = 0;
                }
                // Drop queued start/create events whose priority is not lower
                else if (eventQueue[flatIdx + 2] >= arg2) {
                    eventQueue[flatIdx] = 0;
                }
            }
        }

        // Insert new event
        int insertIdx = eventIndex(ch, back);
        eventQueue[insertIdx] = eventType;
        eventQueue[insertIdx + 1] = arg1;
        eventQueue[insertIdx + 2] = arg2;
        eventQueue[insertIdx + 3] = arg3;
        eventQueue[insertIdx + 4] = arg4;
        // When the queue is full, back equals head, so the insert overwrote the oldest event;
        // moving head past it keeps the count at 7.
        if (count == MAX_QUEUE_SIZE) queueHead[ch] = wrapIndex(head + 1);
        else queueCount[ch]++;
    }

     static void loadSound(String archivePath, int soundID) {
        if (!initialized) return;
        // IDs must also stay below maxSounds (20) to fit soundData and soundTypes.
        if (soundID < 0) return;

        GLLib.openFile(archivePath);
        byte[] data = GLLib.readEntryData(soundID);
        int type = GLLib.packEntryType;

        if (!initialized) return;

        soundData[soundID] = data;
        soundTypes[soundID] = type;
    }

    private static int getQueuedValue(int ch, int offset) {
        int flatIdx = eventIndex(ch, queueHead[ch]);
        return eventQueue[flatIdx + offset];
    }

    private static void enqueueSimple(int ch, int eventType) {
        enqueueEvent(ch, eventType, -1, -1, -1, -1);
    }

     /**
      * Queues a start with priority 0 and volume 100; loops 0 later means loop forever.
      */
     static void playSound(int channel, int soundID, int loops) {
        if (soundID < 0) return;

        enqueueEvent(channel, EVENT_START, soundID, 0, 100, loops);

    }
}
