/*
 * Runnable that shows a short toast with the given text, first cancelling any toast still held in
 * the shared MidletActivity.toast so a new message replaces the one on screen.
 */
package javax.microedition.midlet;

import android.widget.Toast;

final class ShowToastTask implements Runnable
{

    private String text;
    private MidletActivity activity;

    ShowToastTask(MidletActivity midletactivity, String text)
    {
        activity = midletactivity;
        this.text = text;
    }

    @Override
    public final void run()
    {
        if(MidletActivity.toast != null)
            MidletActivity.toast.cancel();
        MidletActivity.toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
        MidletActivity.toast.show();
    }
}
