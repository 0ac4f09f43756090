/*
 * Declares an empty interface with no methods or constants, usable only as a type.
 */
package com.garnonia.mo.client.lock;

public interface Unlock {

}
