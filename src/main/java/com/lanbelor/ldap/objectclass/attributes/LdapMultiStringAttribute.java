package com.lanbelor.ldap.objectclass.attributes;

import javax.naming.directory.BasicAttribute;

/**
 * An attribute of several string values.
 */
public class LdapMultiStringAttribute extends BasicAttribute
{
  private static final long serialVersionUID = 4472183504966327215L;

  /**
   * @param id the attribute's name
   * @param values its first values, or null for none
   */
  public LdapMultiStringAttribute(String id, String[] values)
  {
    super(id);
    if(values!=null) for(String value : values) add(value);
  }

  public void addValue(String value)
  {
    add(value);
  }
}
