// Stand-in for the Calligraphy font library's CalligraphyContextWrapper: wrap returns a plain ContextWrapper of the base context.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;

public class CalligraphyContextWrapper {

    public static ContextWrapper wrap(Context base) {
        return new ContextWrapper(base);
    }
}
