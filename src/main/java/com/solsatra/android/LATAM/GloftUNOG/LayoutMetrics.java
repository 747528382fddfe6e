/*
 * Screen-derived constants, fixed when the interface initializes. For example, 800x480 gives
 * marginWidth 780, centerX 10 (minus binds before shift), panelHeight 40.
 */
package com.solsatra.android.LATAM.GloftUNOG;

interface LayoutMetrics {
    int marginWidth = GLLib.screenWidth - 20;
    int topY = GLLib.screenHeight - 60;
    int bottomY = GLLib.screenHeight - 20;
    int centerX = GLLib.screenWidth - marginWidth >> 1;
    int panelHeight = bottomY - topY;
    int innerPanelHeight = bottomY - topY - 10 - 20;
    int offscreenRight = GLLib.screenWidth + 2;
    int centerY = GLLib.screenHeight >> 1;
}
