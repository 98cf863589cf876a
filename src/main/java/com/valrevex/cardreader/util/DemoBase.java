package com.valrevex.cardreader.util;

import android.support.v4.app.Fragment;

public abstract class DemoBase extends Fragment {
}
