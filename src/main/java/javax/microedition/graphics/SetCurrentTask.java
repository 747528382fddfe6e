package javax.microedition.graphics;

/**
 * Shows the display's current widget on the MIDlet activity; runs on the UI thread.
 */
final class SetCurrentTask implements Runnable {
    private final DisplayManager display;

    SetCurrentTask(DisplayManager display) {
        this.display = display;
    }

    @Override
    public final void run() {
        // Reads the static DisplayManager.current; the display field only supplies the activity.
        Surface surface = DisplayManager.current.getSurface();
        display.midlet.setContentView(surface);
        // Focus must move to the new surface, or key events keep going to the old view.
        surface.requestFocus();
    }
}
