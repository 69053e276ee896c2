// Stand-in for the vendor AppCompat fork's androidx.appcompat.view.menu.SeslMenuItem (a menu item with a badge); stock AppCompat menu items never implement it.
package androidx.appcompat.view.menu;

import android.view.MenuItem;

public interface SeslMenuItem extends MenuItem {
    String getBadgeText();

    void setBadgeText(String text);
}
