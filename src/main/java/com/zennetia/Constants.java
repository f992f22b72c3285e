/*
 * Shared constants: view type codes, string keys for menu fields, the menu endpoint, the database
 * name and version, table and column names, and preference file and key names.
 */
package com.zennetia;

public interface Constants {

    int TYPE_IMAGE                      = 0;
    int TYPE_ITEM                       = 1;

    int VALUE_TO_BE_SHOWN_IN_ACTIVE_PARAM = 1;

    String EMPTY = "";

    String API                          = "API";
    String MENU_TITLE_OBJECT            = "title";
    String MENU_LINK_PARAM              = "link";
    String EN_PARAM                     = "EN";
    String MENU_ACTIVE_PARAM            = "active";

    String URL_GET_MENU                 = "http://democonsole.example/index.php?controller=api&getMenu=1";

    String ERROR                        = "error";

    String DATABASE_NAME = "effetti_evolving";
    int DATABASE_VERSION = 2;

    String IMG_MENU                     = "IMGMENU";

    String TABLE_MENU                   = "menu";

    String MENU                         = "MENU";

    String KEY_ID                       = "id";

    String KEY_TITLE                    = "title";
    String KEY_LINK                     = "link";

    /**
     * Same string as DATABASE_NAME; ActivityMain uses it as the SharedPreferences file name.
     */
    String APP_DB                       = "effetti_evolving";

    /**
     * Key under which the worker stores the menu header image URL and onLoadFinished reads it
     * back.
     */
    String MEMORY_IMG_MENU              = "img_menu";
}
