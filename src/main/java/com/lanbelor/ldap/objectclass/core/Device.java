/*
 * Models a directory entry of object class device, named by cn, built either new from a name or
 * from attributes read from the directory. It also keeps references to a parent organisation and
 * unit, held in memory only and never placed among the attributes.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.LdapBaseObject;

import javax.naming.directory.Attributes;

/**
 * An entry of the object class device, named by cn; its serialNumber holds the device's OID.
 */
public class Device extends LdapBaseObject
{
  private static final long serialVersionUID = 8816251937015417725L;

  private Organization parent_organisation;
  private OrganizationalUnit parent_organisational_unit;

  public Device(String cn)
  {
    // A new device has no DN until createDN runs with its parent's DN; its objectClass becomes top
    // and device.
    super("cn", null, cn, "device");
  }

  public Device(String rdn, Attributes attributes)
  {
    super("cn", rdn, attributes);
  }

  public String[] getCN() { return getValues("cn"); }

  public void addSerialNumber(String serial_number) { addValue("serialNumber", serial_number); }

  public void addDescription(String description) { addValue("description", description); }

  public Organization getParentOrganisation() { return parent_organisation; }

  public void setParentOrganisation(Organization parent_organisation) { this.parent_organisation=parent_organisation; }

  public void setParentOrganisationalUnit(OrganizationalUnit parent_organisational_unit) { this.parent_organisational_unit=parent_organisational_unit; }
}
