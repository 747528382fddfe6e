/*
 * Layout constants built around a center of 400 by 240. The derived values work out to 70 and 410
 * (240 minus and plus 170), 520 (400 plus 120), 240 (the copy) and 230 (400 minus 170).
 */
package com.solsatra.android.LATAM.GloftUNOG;

public interface ScreenSizes
{
    public static final int screenCenterY = 240;
    public static final int iconSizeTiny = 200;
    public static final int layoutWidthLarge = 800;
    public static final int screenCenterX = 400;
    public static final int iconSizeMedium = 320;
    public static final int panelHeightD = 729;
    public static final int layoutHeightSmallInset = ScreenSizes.screenCenterY - 150 - 20;
    public static final int layoutHeightSmallOuter = ScreenSizes.screenCenterY + 150 + 20;
    public static final int panelHeightA = 471;
    public static final int panelHeightB = 460;
    public static final int layoutHeightLargeOffset = ScreenSizes.screenCenterX + 120;
    public static final int iconSizeSmall = 200;
    public static final int panelHeightC = 430;
    public static final int layoutHeightTall = 533;
    public static final int layoutHeightSmallCopy = ScreenSizes.screenCenterY;
    public static final int layoutWidthSmall = 480;
    public static final int layoutHeightLargeInset = ScreenSizes.screenCenterX - 150 - 20;
}
