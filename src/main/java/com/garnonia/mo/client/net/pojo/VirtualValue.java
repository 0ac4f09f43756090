/*
 * Holds the single VirtualAccount inside a VirtualDouBean payload; toString delegates to the
 * account's toString and prints null when none is set.
 */
package com.garnonia.mo.client.net.pojo;

public class VirtualValue {
    private VirtualAccount virtualAccount;

    public VirtualAccount getVirtualAccount() {
        return virtualAccount;
    }

    public void setVirtualAccount(VirtualAccount virtualAccount) {
        this.virtualAccount = virtualAccount;
    }

    @Override
    public String toString() {
        return "VirtualValue [virtualAccount=" + virtualAccount + "]";
    }
    
    

}
