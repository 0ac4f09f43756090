package com.garnonia.mo.client.contact;

public class PhoneNumber {
    public String name;// the name of this phoneNumber

    public String value;// the value of this phoneNumber

    /**
     * Returns the display name rather than the digits, so list widgets show the labelled text.
     */
    public String toString() {
        return name;
    }
}
