package com.lanbelor.ldap.objectclass.core;

import javax.naming.directory.Attributes;

/**
 * An entry of the object class organizationalUnit, named by ou, with its devices.
 */
public class OrganizationalUnit extends OrganizationalEntry
{
  private static final long serialVersionUID = 3120497753716209844L;

  public OrganizationalUnit(String ou)
  {
    this(null, ou);
  }

  public OrganizationalUnit(String rdn, String ou)
  {
    super("ou", rdn, ou, "organizationalUnit");
  }

  public OrganizationalUnit(String rdn, Attributes attributes)
  {
    super("ou", rdn, attributes);
  }

  public String[] getOU() { return getValues("ou"); }
}
