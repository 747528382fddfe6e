package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class StartClickListener implements DialogInterface.OnClickListener
{
    private Start activity;

    StartClickListener(Start start)
    {
        this.activity = start;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.exitApplication();
    }
}
