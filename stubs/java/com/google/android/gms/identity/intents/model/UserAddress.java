// Stand-in for Google Play services' UserAddress: a wallet buyer's address, a plain value.
package com.google.android.gms.identity.intents.model;

import java.io.Serializable;

/**
 * Serializable here, so FullWallet can write it to a parcel; Play services' UserAddress is
 * Parcelable instead.
 */
public final class UserAddress implements Serializable {
    private final String name;
    private final String companyName;
    private final String[] lines;
    private final String locality;
    private final String administrativeArea;
    private final String postalCode;
    private final String phoneNumber;

    /** @param lines the address lines 1 to 5 (fewer leave the others empty) */
    public UserAddress(String name, String companyName, String[] lines, String locality, String administrativeArea,
            String postalCode, String phoneNumber) {
        this.name = name;
        this.companyName = companyName;
        this.lines = lines;
        this.locality = locality;
        this.administrativeArea = administrativeArea;
        this.postalCode = postalCode;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAddress1() {
        return line(0);
    }

    public String getAddress2() {
        return line(1);
    }

    public String getAddress3() {
        return line(2);
    }

    public String getAddress4() {
        return line(3);
    }

    public String getAddress5() {
        return line(4);
    }

    public String getLocality() {
        return locality;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    private String line(int index) {
        return index < lines.length ? lines[index] : "";
    }
}
