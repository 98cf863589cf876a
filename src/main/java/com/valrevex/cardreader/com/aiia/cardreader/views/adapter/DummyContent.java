package com.valrevex.cardreader.com.aiia.cardreader.views.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Static, initially empty shared list of placeholder items, each holding only a string id.
 */
public class DummyContent {

    public static List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    public static class DummyItem {
        public String id;
    }
}
