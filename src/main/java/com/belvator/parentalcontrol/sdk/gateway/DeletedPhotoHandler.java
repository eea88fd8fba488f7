/*
 * Reports a deleted photo by file name: perform posts token, language and file_name through
 * doRequest and returns the response body.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the deleted_photo API
 */
class DeletedPhotoHandler extends GatewayHandler {
    /**
     * Lazily built by getInstance on first use; every later call returns this same object.
     */
    private static DeletedPhotoHandler instance;

    private DeletedPhotoHandler() {
    }

    public static DeletedPhotoHandler getInstance() {
        if (instance == null) {
            instance = new DeletedPhotoHandler();
        }
        return instance;
    }

    /**
     * token, language, file_name
     *
     * @param params
     */
    public String perform(String... params) {
        // With any count but three, null is returned and no request is made.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("file_name", params[2].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.DELETED_PHOTO_PATH);

        return super.doRequest(URL, data);
    }
}
