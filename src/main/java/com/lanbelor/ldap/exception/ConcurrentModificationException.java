package com.lanbelor.ldap.exception;

import com.lanbelor.ldap.objectclass.LdapBaseObject;

import javax.naming.directory.Attributes;

/**
 * Thrown where an entry is to be written that was changed in the directory since it was read.
 */
public class ConcurrentModificationException extends Exception
{
  private static final long serialVersionUID = -7715292150716937304L;

  private final Attributes attributes;
  /**
   * Unlike attributes, this is set after construction and stays null until setLdapObject is
   * called, so callers of getLdapObject must allow for null.
   */
  private LdapBaseObject ldap_object;

  /**
   * @param attributes the entry's current attributes
   */
  public ConcurrentModificationException(Attributes attributes)
  {
    super("The entry was changed since it was read");
    this.attributes=attributes;
  }

  public Attributes getAttributes()
  {
    return attributes;
  }

  /**
   * @return the object made of the current attributes of the entry that was changed, or null
   */
  public LdapBaseObject getLdapObject()
  {
    return ldap_object;
  }

  /**
   * @param ldap_object the object made of the entry's current attributes
   */
  public void setLdapObject(LdapBaseObject ldap_object)
  {
    this.ldap_object=ldap_object;
  }
}
