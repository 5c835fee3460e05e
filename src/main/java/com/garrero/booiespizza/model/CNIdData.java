package com.garrero.booiespizza.model;

/**
 * User data that the server keeps under an id: addresses, cards and phone numbers.
 * An id of {@link CNUser#NEW_DATA} means the data has not been saved yet.
 */
public interface CNIdData {
    /**
     * Compare with CNUser.NEW_DATA to tell unsaved data from saved.
     */
    int getCnID();
    void setCnID(int cnID);
    String getTransportType();
    void setIsDelete(boolean isDelete);
    boolean getIsDelete();
}
