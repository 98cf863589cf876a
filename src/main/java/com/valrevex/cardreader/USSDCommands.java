/*
 * Holds a list of Data items that callers set and read back directly.
 */
package com.valrevex.cardreader;

import java.util.ArrayList;

class USSDCommands {

    ArrayList<Data> data;

    public void setData(ArrayList<Data> Data) {

        this.data = Data;
    }
    public ArrayList<Data> getData() {

        return this.data;
    }
}
