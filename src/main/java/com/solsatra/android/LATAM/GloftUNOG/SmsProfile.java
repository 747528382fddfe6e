package com.solsatra.android.LATAM.GloftUNOG;

import java.util.HashMap;

/**
 * Simple implementation backed by a hash table of a standard SMS profile.
 */
public final class SmsProfile {

    /**
     * Fixed-size array indexed by property type; index 0 holds the profile code.
     */
    private String properties[];

    // storage for extra and primary fields of a profile
    private java.util.HashMap extraEntries;
    private java.util.HashMap primaryEntries;

    /**
     * Property types must stay below this value; larger types are logged and ignored.
     */
    public static int maxProperties = 20;

    public SmsProfile(String code) {
        properties = new String[maxProperties];
        extraEntries = new HashMap();
        primaryEntries = new HashMap();
        properties[0] = code;
    }

    // set a single-value profile property
    public final void setProperty(int type, String value) {
        String values[] = new String[]{value};
        setProperty(type, values);
    }

    // set a multi-value profile property
    public final void setProperty(int type, String[] values) {
        if (type >= maxProperties) {
            Logger.debugLog("SMSProfile: property " + type + " exceeds PROFILE_MAX");
            return;
        }

        // Multi-value input is kept only for types 14 and 2; other types with several values are
        // dropped.
        if (values.length > 1) {
            if (type == 14) {
                // 1st value: key
                String key = values[0];
                // 2nd value: name
                String name = values[1];

                // store fields in bundle
                StringBundle bundle = new StringBundle();
                // Fields beyond the eleventh value are discarded.
                bundle.extraStringE = key;
                bundle.extraStringF = name;

                // only declared string fields are supported
                if (values.length > 2)
                    bundle.extraStringG = values[2];
                if (values.length > 3)
                    bundle.extraStringH = values[3];
                if (values.length > 4)
                    bundle.extraStringI = values[4];
                if (values.length > 5)
                    bundle.extraStringJ = values[5];
                if (values.length > 6)
                    bundle.extraStringK = values[6];
                if (values.length > 7)
                    bundle.extraStringL = values[7];
                if (values.length > 8)
                    bundle.extraStringM = values[8];
                if (values.length > 9)
                    bundle.extraStringN = values[9];
                if (values.length > 10)
                    bundle.extraStringO = values[10];

                // store bundle in the hash table also fill main properties
                extraEntries.put(key, bundle);
                // The last bundle stored becomes the current one for type 14.
                properties[14] = key;
            } else if (type == 2) {
                // 1st value: unique key
                String key = values[0];
                // 2nd value: description
                String description = values[1];
                // 3rd value: response
                String response = values[2];
                // 5th value: location (the 4th value is skipped)
                String location = values[4];

                // store fields in a key object
                ItemKey code = new ItemKey();
                code.label = key;
                code.description = description;
                code.code = response;
                code.path = location;

                // store key
                primaryEntries.put(key, code);

                // display first key as default
                if (properties[2] == null) properties[2] = key;
            }
        } else {
            // An empty values array throws here.
            properties[type] = values[0];
        }
    }

    // get a single-value property
    public final String getProperty(int type) {
        return getPropertyValue(type, 0);
    }

    // get the keys of all extra entries; the argument is not used
    public final String[] getExtraKeys(int type) {
        String[] keys = null;
        try {
            // Returns null if the conversion fails.
            keys = Logger.toStringArray(extraEntries.keySet().toArray());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return keys;
    }

    // get an item object, returns null if not initialized
    public final ItemKey getPrimaryEntry() {
        return (ItemKey) primaryEntries.get(properties[2]);
    }

    public final String getPropertyValue(int type, int index) {
        String value = null;

        if (type >= maxProperties) {
            Logger.debugLog("SMSProfile: property " + type + " exceeds PROFILE_MAX");
            return null;
        }

        // Reading type 14 or type 2 before it has been set throws, because the lookup returns
        // null.
        if (type == 14) {
            // multi-value properties are stored in a hash table
            StringBundle bundle = (StringBundle) extraEntries.get(properties[14]);

            // Index 0 is the key and index 1 the name; indexes past 10 give an empty string.
            if (index == 0)
                value = bundle.extraStringE;
            else if (index == 1)
                value = bundle.extraStringF;
            else if (index == 2)
                value = bundle.extraStringG;
            else if (index == 3)
                value = bundle.extraStringH;
            else if (index == 4)
                value = bundle.extraStringI;
            else if (index == 5)
                value = bundle.extraStringJ;
            else if (index == 6)
                value = bundle.extraStringK;
            else if (index == 7)
                value = bundle.extraStringL;
            else if (index == 8)
                value = bundle.extraStringM;
            else if (index == 9)
                value = bundle.extraStringN;
            else if (index == 10)
                value = bundle.extraStringO;
            else
                value = "";

        } else if (type == 2) {
            // primary entries are stored in a hash table
            ItemKey itemKey = (ItemKey) primaryEntries.get(properties[2]);

            // Index 2 and above give an empty string; the response and location fields cannot be
            // read here.
            if (index == 0) {
                value = itemKey.label;
            } else if (index == 1) {
                value = itemKey.description;
            } else {
                value = "";
            }

        } else {
            // typical profile properties are stored in an array
            value = properties[type];
        }

        Logger.debugLog("property = " + type + " value " + value);
        if (value != null) {
            // Characters 0x80 and 0x92 are mapped to the euro sign and a backtick.
            value = value.replace('\u0080', '\u20AC').replace('\u0092', '`');
        }
        return value;
    }
}
