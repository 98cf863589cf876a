// Stand-in for the material-menu library's MaterialMenuDrawable: the app only declares a field of this type.
package com.balysv.materialmenu;

public class MaterialMenuDrawable {
}
