package com.ws.up.ui.config;

/**
 * Default labels for objects created without a name, by kind: 0 device, 1 group.
 */
public class LabelTable {
    private static final String[] labels = {"Device", "Group"};

    public static String getLabel(int kind) {
        return (kind >= 0 && kind < labels.length) ? labels[kind] : "";
    }
}
