/*
 * Adds no members to BaseResult; it exists only as a distinct result type.
 */
package com.garnonia.mo.client.net.pojo;

public class RebindResult extends BaseResult {
}
