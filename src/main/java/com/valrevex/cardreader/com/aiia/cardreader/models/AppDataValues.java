package com.valrevex.cardreader.com.aiia.cardreader.models;

/**
 * One app's row: down and up are in MB.
 */
public class AppDataValues {
    String packageName;
    String name;
    Float down;
    Float up;

    public String getName() {
        return name;
    }

    public Float getDown() {
        return down;
    }

    public Float getUp() {
        return up;
    }
}
