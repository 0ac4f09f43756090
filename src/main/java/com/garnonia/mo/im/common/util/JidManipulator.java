/*
 * Declares the JID helpers that split strings of the form user@domain/resource, and hands out one
 * shared implementation through Factory.create.
 */
package com.garnonia.mo.im.common.util;

/**
 * <p>jid格式为：id@domain/resource</p>
 * <p>Smack utilities.
 * (The naming sucks, but this isn't meant to be a full-fledged
 * utilities class for the smack API. Simply a small toolbox of
 * helper functions.)
 * </p>
 */
public interface JidManipulator
{

  /** Factory for a JidManipulator. */
  static class Factory
  {
    /**
     * JidManipulatorImpl keeps no state, so one eagerly created instance serves every caller and
     * create never allocates.
     */
    private static final JidManipulator impl = new JidManipulatorImpl();
    public static JidManipulator create() {
      return impl;
    }
  }

  /**
   * 取出JID格式字段，不包含resource。<br>
   * Get the JID portion of the JID.  Does not include the resource.
   *
   * @param jid in the form of user@domain/resource
   * @return the JID (without the resource).
   */
  String getJid(final String jid);

  /**
   * 取出用户名。jid中@前
   * @param jid user@domain/resource
   * @return user
   */
  public String getUsername(final String jid);

  /**
   * domain, jid中@后，/前
   * @param jid jid in the form of user@domain/resource
   * @return domain name
   */
  public String getServerName(final String jid);

  /**
   * 取出资源标识
   * @param jid user@domain/resource
   * @return resource
   */
  public String getResource(final String jid);

}
