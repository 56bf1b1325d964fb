// Stands in for the IUser model of the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    /**
     * The avatar URL, passed to the ImageLoader.
     */
    String getAvatar();
}
