/*
 * Models a directory entry of object class organization, named by o. It adds an in-memory list of
 * organisational units to the shared organizational entry; the units are never stored as
 * attributes of this entry.
 */
package com.lanbelor.ldap.objectclass.core;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;

/**
 * An entry of the object class organization, named by o, with its organisational units and devices.
 */
public class Organization extends OrganizationalEntry
{
  private static final long serialVersionUID = -6400357310291862290L;

  private List<OrganizationalUnit> organisational_units=new ArrayList<OrganizationalUnit>();

  public Organization(String o)
  {
    // Leaves the DN null, so createDN must run before the entry has a DN to write at.
    this(null, o);
  }

  public Organization(String rdn, String o)
  {
    super("o", rdn, o, "organization");
  }

  public Organization(String rdn, Attributes attributes)
  {
    super("o", rdn, attributes);
  }

  public String[] getO() { return getValues("o"); }

  public OrganizationalUnit[] getOrganisationalUnits() { return organisational_units.toArray(new OrganizationalUnit[0]); }

  public void addOrganisationalUnit(OrganizationalUnit organisational_unit) { organisational_units.add(organisational_unit); }

  /**
   * Copies the given list, so later changes to the caller's list do not reach this organisation;
   * getOrganisationalUnits likewise returns a fresh array.
   */
  public void setOrganisationalUnits(List<OrganizationalUnit> organisational_units) { this.organisational_units=new ArrayList<OrganizationalUnit>(organisational_units); }
}
