// Stands in for the IMessage model of the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
