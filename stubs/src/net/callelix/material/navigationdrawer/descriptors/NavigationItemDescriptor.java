// Stand-in for the material navigation-drawer library's NavigationItemDescriptor: the empty base interface of GraphicNavigationItemDescriptor.
package net.callelix.material.navigationdrawer.descriptors;

public interface NavigationItemDescriptor {
}
