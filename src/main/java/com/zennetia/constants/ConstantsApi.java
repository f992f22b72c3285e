/*
 * Server API settings: a base URL, relative query paths for each server action, empty debug
 * credentials and default HTTP timeouts. Each relative path selects an action through a query flag
 * on the same controller.
 */
package com.zennetia.constants;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("SpellCheckingInspection")
public interface ConstantsApi {
    interface Url {
        String API_URL = "http://api-server.example/";

        String SYMPOSIUM_LIST = "index.php?controller=api&getSimpoDate=1";
        String PRESENTATION_LIST = "index.php?controller=api&getPres=1";
        String DATE = "index.php?controller=api&getSimpo=1";
        String GET_DOCUMENTS = "index.php?controller=api&getDoc=1";
        String MENU = "index.php?controller=api&getMenu=1";
        String LOGIN = "index.php?controller=api&getAppUser=1";
        String SEARCH = "index.php?controller=api&getSpeakerSearch=1";
        /**
         * Unlike its neighbours, this URL already includes the base URL, so prefixing it with
         * API_URL would double the host.
         */
        String SEARCH_TEST = "http://api-server.example/index.php?controller=api&getSpeakerSearch=1";
        String SET_RATING = "index.php?controller=api&setRating=1";
        String SET_COMMENT = "index.php?controller=api&setRatingComment=1";
        String GET_VOTA = "index.php?controller=api&getVotingApi=1";
        String SEND_VOTA = "index.php?controller=api&setVoting=1";
        String SEND_QUESTION = "index.php?controller=api&setQa=1";
        String MESSAGES = "index.php?controller=api&getMessages=1";
    }

    /**
     * Both credentials are empty strings.
     */
    String DEBUG_USER = "";
    String DEBUG_PASSWORD = "";

    /**
     * Each value counts units of DEFAULT_TIMEOUT_UNIT, so connect, read and write time out after
     * 15 seconds.
     */
    long DEFAULT_CONNECT_TIMEOUT = 15;
    long DEFAULT_READ_TIMEOUT = 15;
    long DEFAULT_WRITE_TIMEOUT = 15;
    TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.SECONDS;
}
