/*
 * Holds references to two raw HashMaps so they can be passed around as one value.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.util.HashMap;

public final class HashMapPair
{
    HashMap primaryMap;
    HashMap secondaryMap;

    public HashMapPair(HashMap primaryMap, HashMap secondaryMap)
    {
        this.primaryMap = primaryMap;
        this.secondaryMap = secondaryMap;
    }
}
