/*
 * Result wrapper extending the base result with one VirtualValue payload; toString embeds that
 * payload's own toString.
 */
package com.garnonia.mo.client.net.pojo;

public class VirtualDouBean extends BaseResult {
    private VirtualValue value;

    public VirtualValue getValue() {
        return value;
    }

    public void setValue(VirtualValue value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "VirtualDouBean [value=" + value + "]";
    }

}
