/*
 * Static menu callbacks whose bodies are empty, so calls have no effect.
 */
package app.menu;

import android.view.Menu;

public abstract class MenuHelper {

    public static void onPrepareMenu(MenuHost menuHost, Menu menu) {
    }

    public static void onCreateMenu(MenuHost menuHost, Menu menu) {
    }
}
