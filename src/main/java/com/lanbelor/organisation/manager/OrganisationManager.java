/*
 * Reads, writes and deletes organisation, organisational unit and device entries in an LDAP
 * directory, and maps each entry to an Organization, OrganizationalUnit or Device object. Most
 * public methods open their own context through openConnection, pass it to a private overload that
 * takes the context, and close it in a finally block; the overloads let several lookups share one
 * context. Reading an organisation also loads its one-level units, each with its own devices, and
 * then its direct devices. Writes go top-down: the organisation entry first, then its units and
 * their devices, then its direct devices. Caller strings put into search filters go through one of
 * two escaping helpers, and the list, name and search lookups for organisations skip any entry
 * whose DN contains IHE-ITI-PWP.
 */
package com.lanbelor.organisation.manager;

import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.objectclass.LdapBaseObject;
import com.lanbelor.ldap.objectclass.core.Device;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.organisation.dataobject.ExtendedOrganisation;
import com.lanbelor.organisation.dataobject.ExtendedOrganisationalUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

public class OrganisationManager extends LdapActionHandler
{
  private static final long serialVersionUID = 3752577823289062842L;

  /**
   * Reads one fixed organisation DN with a manager built by the no-argument constructor and prints
   * it; the printed value is null when that entry is read back with no attributes.
   */
  public static void main(String args[]) throws Exception
  {
    OrganisationManager om=new OrganisationManager();
    Organization o=om.getOrganisationForDN("o=Sample Hospital,o=sampleorg,c=at");
    System.out.println(o);
  }
  public OrganisationManager() {}

  /**
   * Hands the connection to the base handler, whose openConnection every method here uses to get a
   * fresh context.
   */
  public OrganisationManager(LdapConnection connection)
  {
    super(connection);
  }

  /**
   * Lists the organisations below the base DN but leaves out the base entry itself.
   */
  public Organization[] getOrganisationList() throws NamingException, IOException
  {
    return getOrganisationList(false);
  }

  /**
   * Passes no extra filter and no restriction on the returned attributes.
   */
  public Organization[] getOrganisationList(boolean including_base) throws NamingException, IOException
  {
    return getOrganisationList(including_base, null, null);
  }

  /**
   * The extra filter is put as is, with no escaping, inside the AND term. It must therefore be one
   * or more complete, parenthesised filter terms: a filter of "(st=x)" gives
   * "(&(objectClass=organization)(!(objectClass=pwdPolicy))(st=x))". When returnAttributes
   * restricts the result, the built objects carry only those attributes.
   */
  public Organization[] getOrganisationList(boolean including_base, String filter, String[] returnAttributes) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      List<Organization> organizationList=new ArrayList<Organization>();
      Hashtable<String, Attributes> entries=null;
      if(filter==null) entries=getLdapEntries(dctx, getBaseDN(), "(&(objectClass=organization)(!(objectClass=pwdPolicy)))", returnAttributes);
      else entries=getLdapEntries(dctx, getBaseDN(), "(&(objectClass=organization)(!(objectClass=pwdPolicy))" + filter + ")", returnAttributes);
      // Hashtable key order is not defined, so the returned array has no defined order.
      Enumeration<String> e=entries.keys();
      while(e.hasMoreElements())
      {
        String rdn=e.nextElement();
        // The base entry is dropped only when including_base is false, and only when its DN equals
        // getBaseDN() as an exact string; a DN that differs only in case is kept. Entries whose DN
        // contains IHE-ITI-PWP in any letter case are always dropped.
        if(!(including_base==false && rdn.equals(getBaseDN())) && !(rdn.toUpperCase().contains("IHE-ITI-PWP")))
        {
          Attributes attrs=entries.get(rdn);
          // Each createOrganisation runs two one-level searches plus one more for each unit found,
          // so the cost grows with the size of the subtree.
          organizationList.add(createOrganisation(dctx, rdn, attrs));
        }
      }
      return organizationList.toArray(new Organization[0]);
    }
    finally
    {
      // Closing in finally releases the context even when a search or an object build throws.
      if(dctx!=null)
        dctx.close();
    }
  }

  /**
   * Only the direct children of the base DN are listed (one-level scope), not deeper
   * organisations.
   */
  public Organization[] getOrganisationChildList() throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      List<Organization> organizationList=new ArrayList<Organization>();
      Hashtable<String, Attributes> entries=getLdapEntries(dctx, getBaseDN(), "(&(objectClass=organization)(!(objectClass=pwdPolicy)))", SearchControls.ONELEVEL_SCOPE);
      Enumeration<String> e=entries.keys();
      while(e.hasMoreElements())
      {
        String rdn=e.nextElement();
        // The same exclusions as the full list apply here, with the base entry always left out.
        if(!rdn.equals(getBaseDN()) && !(rdn.toUpperCase().contains("IHE-ITI-PWP")))
        {
          Attributes attrs=entries.get(rdn);
          organizationList.add(createOrganisation(dctx, rdn, attrs));
        }
      }
      return organizationList.toArray(new Organization[0]);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  public Organization getOrganisationForDN(String organisation_dn) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      return getOrganisationForDN(dctx, organisation_dn);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * An entry read with no attributes counts as absent and yields null; a found entry is built with
   * its units and devices.
   */
  private Organization getOrganisationForDN(LdapContext dctx, String organisation_dn) throws NamingException, IOException
  {
    Attributes attrs=getLdapEntry(dctx, organisation_dn);
    if(attrs.size()==0) return null;

    Organization organisation=createOrganisation(dctx, organisation_dn, attrs);
    return writeToRemoteNode(organisation);
  }

  /**
   * Searches the whole tree under the base DN.
   */
  public Organization getOrganisationForName(String o) throws NamingException, IOException
  {
    return getOrganisationForName(getBaseDN(), o);
  }

  public Organization getOrganisationForName(String search_base, String o) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      return getOrganisationForName(dctx, search_base, o);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * The name is fully escaped, so a '*' matches only a literal star: "A*B" gives
   * "(&(objectclass=organization)(o=A\2aB))". When several entries match, the first one in
   * hashtable key order that is not an IHE-ITI-PWP entry is returned, and that choice is not
   * defined.
   */
  public Organization getOrganisationForName(LdapContext dctx, String search_base, String o) throws NamingException, IOException
  {
    Hashtable<String, Attributes> entries=getLdapEntries(dctx, search_base, "(&(objectclass=organization)(o=" + escapeFilterValue(o) + "))");
    if(entries.size()==0) return null;
    Enumeration<String> e=entries.keys();
    while(e.hasMoreElements())
    {
      String rdn=e.nextElement();
      if(!(rdn.toUpperCase().contains("IHE-ITI-PWP")))
      {
        Attributes attrs=entries.get(rdn);
        Organization organisation=createOrganisation(dctx, rdn, attrs);
        return writeToRemoteNode(organisation);
      }
    }
      
    // Reached when every match is an IHE-ITI-PWP entry.
    return null;
  }

  public Organization getOrganisationForOID(String oid) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      return getOrganisationForOID(dctx, oid);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * The OID is looked up as a description value of the form "OID=<oid>": oid "1.2.3" gives the
   * term "(description=OID=1.2.3)". Only the first hit in key order is used, and, unlike the name
   * lookups, IHE-ITI-PWP entries are not skipped.
   */
  private Organization getOrganisationForOID(LdapContext dctx, String oid) throws NamingException, IOException
  {
    Hashtable<String, Attributes> org=getLdapEntries(dctx, getBaseDN(), "(&(objectclass=organization)(description=OID=" + escapeFilterValue(oid) + "))");
    if(org.size()==0) return null;

    String rdn=org.keys().nextElement();
    Attributes attrs=org.get(rdn);
    Organization organisation=createOrganisation(dctx, rdn, attrs);
    return writeToRemoteNode(organisation);
  }

  /**
   * Unlike getOrganisationForName, this keeps '*' as a wildcard, so "Hosp*" matches every o
   * starting with Hosp. Parentheses and backslashes are still escaped, and all matches except
   * IHE-ITI-PWP entries are returned.
   */
  public Organization[] searchOrganisation(String o) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      Hashtable<String, Attributes> entries=getLdapEntries(dctx, getBaseDN(), "(&(objectclass=organization)(o=" + escapeFilterValueKeepingWildcards(o) + "))");
      List<Organization> organizationList=new ArrayList<Organization>();
      Enumeration<String> e=entries.keys();
      while(e.hasMoreElements())
      {
        String rdn=e.nextElement();
        if(!(rdn.toUpperCase().contains("IHE-ITI-PWP")))
        {
          Attributes attrs=entries.get(rdn);
          organizationList.add(createOrganisation(dctx, rdn, attrs));
        }
      }
      return organizationList.toArray(new Organization[0]);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * Attaches the one-level units (each with its devices) first and then the direct devices. Both
   * setters return the same object they receive, so the reassignments keep the same instance.
   */
  private Organization createOrganisation(LdapContext dctx, String rdn, Attributes attrs) throws NamingException
  {
    Organization organisation=new Organization(rdn, attrs);
    organisation=setOrganisationalUnits(dctx, organisation);
    organisation=setOrganisationalDevices(dctx, organisation);

    return organisation;
  }

  /**
   * The parent is the DN of the parent organisation when one is set, otherwise the base DN.
   */
  public Organization addOrganisation(Organization organisation, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    String parent_dn=getBaseDN();
    if(organisation.getParentOrganisation()!=null) parent_dn=organisation.getParentOrganisation().getDN();
    return addOrganisation(parent_dn, organisation, check_concurrency);
  }

  /**
   * With no DN, the organisation gets a DN built under parent_dn and is added when the entry is
   * absent or modified when it exists. With a DN already set, parent_dn plays no part and the
   * entry is modified directly. Units and then devices are written afterwards with the same
   * check_concurrency flag.
   */
  public Organization addOrganisation(String parent_dn, Organization organisation, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    LdapContext dctx=null;
    try
    {
      if(parent_dn==null) parent_dn=getBaseDN();
      dctx=openConnection();

      if(organisation.getDN()==null)
      {
        // createDN must run before isEntryExisting, which works from the object's DN.
        organisation.createDN(parent_dn);
        if(!isEntryExisting(dctx, organisation))
        {
          Attributes modification=addLdapEntry(dctx, organisation.getDN(), organisation.getLdapAttributes());
          organisation.setModification(modification);
        }
        else
        {
          Attributes modification=modifyLdapEntry(dctx, organisation.getDN(), organisation.getLdapAttributes(), check_concurrency);
          organisation.setModification(modification);
        }
      }
      else
      {
        // An existing DN skips the existence check; the modify goes straight to that DN.
        Attributes modification=modifyLdapEntry(dctx, organisation.getDN(), organisation.getLdapAttributes(), check_concurrency);
        organisation.setModification(modification);
      }
      // Units are written after the organisation entry because their DNs are built under it;
      // direct devices follow the units.
      addOrganisationalUnits(dctx, organisation, check_concurrency);
      addDevices(dctx, organisation, check_concurrency);

      return provideChangesToRemoteNode(organisation);
    }
    catch(ConcurrentModificationException e)
    {
      // Fills in an Organization built from the exception's attributes under this DN only when no
      // object is attached yet. The unit and device writers attach their own objects first, so a
      // conflict raised deeper down keeps the nested object.
      if(e.getLdapObject()==null) e.setLdapObject(new Organization(organisation.getDN(), e.getAttributes()));
      throw e;
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * Existence is decided by isEntryExisting on the organisation object itself, over a context
   * opened just for this call.
   */
  public boolean isOrganisationExisting(String parent_dn, Organization organisation) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      if(parent_dn==null) parent_dn=getBaseDN();
      return isEntryExisting(dctx, organisation);
    }
    finally
    {
      if(dctx!=null) dctx.close();
    }
  }

  /**
   * Returns its argument unchanged; every read path that returns a single organisation passes it
   * through here.
   */
  private Organization writeToRemoteNode(Organization organisation)
  {
    return organisation;
  }

  /**
   * Returns its argument unchanged; this is the last step of addOrganisation.
   */
  private Organization provideChangesToRemoteNode(Organization organisation)
  {
    return organisation;
  }

  /**
   * Removes the entry and its subtree, then strips the organisation's first o value from person
   * entries. getO() must hold at least one value. Failures in that cleanup are printed and
   * swallowed, so the result reports only the removal.
   */
  public boolean removeOrganisation(Organization organisation) throws NamingException, IOException
  {
    boolean success=remove(organisation);
    if(success==true)
    {
      try
      {
        removeReferencedOrganisationFromUser(organisation.getO()[0]);
      }
      catch(NamingException e) { e.printStackTrace(); }
      catch(IOException e) { e.printStackTrace(); }
    }
    return success;
  }

  public boolean removeOrganisation(String o_dn) throws NamingException, IOException
  {
    boolean success=removeObject(o_dn);
    if(success==true)
    {
      // Takes the text between the first "o=" and the first comma: "o=Clinic,o=sampleorg,c=at"
      // gives "Clinic". The DN must therefore start with its o component and contain a comma after
      // it.
      String o=o_dn.substring(o_dn.indexOf("o=")+2, o_dn.indexOf(","));
      try
      {
        removeReferencedOrganisationFromUser(o);
      }
      catch(NamingException e) { e.printStackTrace(); }
      catch(IOException e) { e.printStackTrace(); }
    }
    return success;
  }

  /**
   * Finds each person under the base DN whose o attribute includes the value, drops the matching
   * values from the fetched attribute, and writes the result back with one modify for each person.
   */
  private void removeReferencedOrganisationFromUser(String o) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      Hashtable<String, Attributes> entries=getLdapEntries(dctx, getBaseDN(), "(&(objectClass=person)(o=" + escapeFilterValue(o) + "))");
      String dn=null;
      ModificationItem modification=null;
      Enumeration<String> e=entries.keys();
      while(e.hasMoreElements())
      {
        dn=e.nextElement();
        Attribute attribute=entries.get(dn).get("o");
        for(int i=0; i<attribute.size(); i++)
        {
          if(attribute.get(i).equals(o)) attribute.remove(i);
        }
        // An attribute left with no values is sent as REMOVE_ATTRIBUTE; otherwise
        // REPLACE_ATTRIBUTE writes the remaining values.
        if(attribute.size()==0) modification=new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attribute);
        else modification=new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attribute);
        // Each person is modified on its own, so a failure part-way leaves the persons handled
        // before it already changed.
        modifyLdapEntry(dctx, dn, new ModificationItem[] {modification});
      }
    }
    finally
    {
      if(dctx!=null) dctx.close();
    }
  }

  public OrganizationalUnit getOrganisationalUnitForDN(String organisational_unit_dn) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      return getOrganisationalUnitForDN(dctx, organisational_unit_dn);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * Uses the same rule as organisations: an entry with no attributes yields null, and a found unit
   * comes with its devices.
   */
  private OrganizationalUnit getOrganisationalUnitForDN(LdapContext dctx, String organisational_unit_dn) throws NamingException, IOException
  {
    Attributes attrs=getLdapEntry(dctx, organisational_unit_dn);
    if(attrs.size()==0) return null;

    OrganizationalUnit organisational_unit=createOrganisationalUnit(dctx, organisational_unit_dn, attrs);
    return writeToRemoteNode(organisational_unit);
  }

  /**
   * Searches from parent_dn by ou alone, with no objectclass term, and returns the first hit in
   * hashtable key order. Unlike the add methods, a null parent_dn is not replaced by the base DN.
   */
  public OrganizationalUnit getOrganisationalUnitForName(String parent_dn, String ou) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      Hashtable<String, Attributes> unit=getLdapEntries(dctx, parent_dn, "(ou=" + escapeFilterValue(ou) + ")");
      if(unit.size()==0) return null;

      String rdn=unit.keys().nextElement();
      Attributes attrs=unit.get(rdn);
      // Units built on this path get no parent organisation, so their devices copy whatever parent
      // the unit returns.
      OrganizationalUnit organisational_unit=createOrganisationalUnit(dctx, rdn, attrs);
      return writeToRemoteNode(organisational_unit);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * Returns every unit under the base DN with that ou value, each with its devices; the escaping
   * makes '*' literal.
   */
  public OrganizationalUnit[] getOrganisationalUnitsForName(String ou) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      Hashtable<String, Attributes> entries=getLdapEntries(dctx, getBaseDN(), "(&(objectclass=organizationalUnit)(ou=" + escapeFilterValue(ou) + "))");
      List<OrganizationalUnit> unitList=new ArrayList<OrganizationalUnit>();

      Enumeration<String> e=entries.keys();
      while(e.hasMoreElements())
      {
        String rdn=e.nextElement();
        Attributes attrs=entries.get(rdn);
        unitList.add(createOrganisationalUnit(dctx, rdn, attrs));
      }
      return unitList.toArray(new OrganizationalUnit[0]);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  public OrganizationalUnit getOrganisationalUnitForOID(String oid) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      return getOrganisationalUnitForOID(dctx, oid);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * Units use the same "OID=<oid>" description convention as organisations; the first hit in key
   * order wins.
   */
  private OrganizationalUnit getOrganisationalUnitForOID(LdapContext dctx, String oid) throws NamingException, IOException
  {
    Hashtable<String, Attributes> unit=getLdapEntries(dctx, getBaseDN(), "(&(objectclass=organizationalUnit)(description=OID=" + escapeFilterValue(oid) + "))");
    if(unit.size()==0) return null;

    String rdn=unit.keys().nextElement();
    Attributes attrs=unit.get(rdn);
    OrganizationalUnit organisational_unit=createOrganisationalUnit(dctx, rdn, attrs);
    return writeToRemoteNode(organisational_unit);
  }

  /**
   * Loads only the unit's direct devices; no parent organisation is set on this path.
   */
  private OrganizationalUnit createOrganisationalUnit(LdapContext dctx, String rdn, Attributes attrs) throws NamingException
  {
    OrganizationalUnit unit=new OrganizationalUnit(rdn, attrs);
    unit=setOrganisationalUnitDevices(dctx, unit);
    return unit;
  }

  /**
   * Uses one-level scope, so units nested inside other units are not collected. When no units are
   * found, the organisation's unit list is left untouched.
   */
  private Organization setOrganisationalUnits(LdapContext dctx, Organization organisation) throws NamingException
  {
    Hashtable<String, Attributes> entries=getLdapEntries(dctx, organisation.getDN(), "(objectclass=organizationalUnit)", SearchControls.ONELEVEL_SCOPE, null);
    if(entries==null || entries.size()==0) return organisation;
    List<OrganizationalUnit> l=new ArrayList<OrganizationalUnit>();
    Enumeration<String> e=entries.keys();
    while(e.hasMoreElements())
    {
      String rdn=e.nextElement();
      Attributes attrs=entries.get(rdn);
      OrganizationalUnit unit=new OrganizationalUnit(rdn, attrs);
      // The parent must be set before the devices are loaded, because setOrganisationalUnitDevices
      // copies the unit's parent organisation into each device.
      unit.setParentOrganisation(organisation);
      unit=setOrganisationalUnitDevices(dctx, unit);
      l.add(unit);
    }
    organisation.setOrganisationalUnits(l);
    return organisation;
  }

  private void addOrganisationalUnits(LdapContext dctx, Organization organisation, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    // getOrganisationalUnits must not return null; an empty array writes nothing.
    if(organisation.getOrganisationalUnits().length==0) return;
    OrganizationalUnit[] units=organisation.getOrganisationalUnits();
    for(int i=0; i<units.length; i++)
    {
      // Gives a unit without a DN one under the organisation before it is written.
      if(units[i].getDN()==null) units[i].createDN(organisation.getDN());
      addOrganisationalUnit(dctx, organisation.getDN(), units[i], check_concurrency);
    }
  }

  /**
   * The parent is taken from the unit's parent organisation, or else the base DN; the written unit
   * is not returned.
   */
  public void addOrganisationalUnit(OrganizationalUnit organisation_unit, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    String parent_dn=getBaseDN();
    if(organisation_unit.getParentOrganisation()!=null) parent_dn=organisation_unit.getParentOrganisation().getDN();
    addOrganisationalUnit(parent_dn, organisation_unit, check_concurrency);
  }

  public OrganizationalUnit addOrganisationalUnit(String organisation_dn, OrganizationalUnit organisation_unit, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    LdapContext dctx=null;
    try
    {
      // A null organisation_dn falls back to the base DN.
      if(organisation_dn==null) organisation_dn=getBaseDN();
      dctx=openConnection();
      return addOrganisationalUnit(dctx, organisation_dn, organisation_unit, check_concurrency);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * Adds the unit when its entry is absent and modifies it otherwise, then writes its devices in
   * either case. Only the modify branch catches a conflict; there it attaches an
   * OrganizationalUnit unless a device write already attached its Device.
   */
  private OrganizationalUnit addOrganisationalUnit(LdapContext dctx, String organisation_dn, OrganizationalUnit organisational_unit, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    if(organisational_unit.getDN()==null) organisational_unit.createDN(organisation_dn);

    if(!isEntryExisting(dctx, organisational_unit))
    {
      Attributes modification=addLdapEntry(dctx, organisational_unit.getDN(), organisational_unit.getLdapAttributes());
      organisational_unit.setModification(modification);
      addDevices(dctx, organisational_unit, check_concurrency);
      return provideChangesToRemoteNode(organisational_unit);
    }
    try
    {
      Attributes modification=modifyLdapEntry(dctx, organisational_unit.getDN(), organisational_unit.getLdapAttributes(), check_concurrency);
      organisational_unit.setModification(modification);
      addDevices(dctx, organisational_unit, check_concurrency);
      return provideChangesToRemoteNode(organisational_unit);
    }
    catch(ConcurrentModificationException e) { if(e.getLdapObject()==null) e.setLdapObject(new OrganizationalUnit(organisational_unit.getDN(), e.getAttributes())); throw e; }
  }

  /**
   * Existence is decided by isEntryExisting on the unit object alone.
   */
  public boolean isOrganisationalUnitExisting(String organisation_dn, OrganizationalUnit organisational_unit) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      if(organisation_dn==null) organisation_dn=getBaseDN();
      return isEntryExisting(dctx, organisational_unit);
    }
    finally {  if(dctx!=null) dctx.close(); }
  }

  private OrganizationalUnit writeToRemoteNode(OrganizationalUnit organisational_unit)
  {
    return organisational_unit;
  }

  private OrganizationalUnit provideChangesToRemoteNode(OrganizationalUnit organisational_unit)
  {
    return organisational_unit;
  }

  /**
   * Goes through remove, which calls removeLdapEntryAndSubtree on the unit's DN.
   */
  public boolean removeOrganisationalUnit(OrganizationalUnit organisational_unit) throws NamingException, IOException
  {
    return remove(organisational_unit);
  }

  public boolean removeOrganisationalUnit(String ou_dn) throws NamingException, IOException
  {
    return removeObject(ou_dn);
  }

  public Device getDeviceForDN(String device_dn) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      return getDeviceForDN(dctx, device_dn);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * Devices built here carry no parent links.
   */
  private Device getDeviceForDN(LdapContext dctx, String device_dn) throws NamingException, IOException
  {
    Attributes attrs=getLdapEntry(dctx, device_dn);
    if(attrs.size()==0) return null;

    return new Device(device_dn, attrs);
  }

  /**
   * Searches from parent_dn by cn alone, so any entry with that cn, whatever its object class, is
   * returned as a Device; the first hit in key order wins.
   */
  public Device getDeviceForName(String parent_dn, String device_name) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      Hashtable<String, Attributes> unit=getLdapEntries(dctx, parent_dn, "(cn=" + escapeFilterValue(device_name) + ")");
      if(unit.size()==0) return null;

      String rdn=unit.keys().nextElement();
      Attributes attrs=unit.get(rdn);
      return new Device(rdn, attrs);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * Returns every entry under the base DN with that cn as a Device, whatever its object class.
   */
  public Device[] getDevicesForName(String device_name) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      Hashtable<String, Attributes> entries=getLdapEntries(dctx, getBaseDN(), "(cn=" + escapeFilterValue(device_name) + ")");
      List<Device> deviceList=new ArrayList<Device>();
      Enumeration<String> e=entries.keys();
      while(e.hasMoreElements())
      {
        String rdn=e.nextElement();
        Attributes attrs=entries.get(rdn);
        deviceList.add(new Device(rdn, attrs));
      }
      return deviceList.toArray(new Device[0]);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  public Device getDeviceForOID(String oid) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      return getDeviceForOID(dctx, oid);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * A device OID is matched exactly against serialNumber, not the description convention used for
   * organisations and units.
   */
  private Device getDeviceForOID(LdapContext dctx, String oid) throws NamingException, IOException
  {
    Hashtable<String, Attributes> device=getLdapEntries(dctx, getBaseDN(), "(&(objectclass=device)(serialNumber=" + escapeFilterValue(oid) + "))");
    if(device.size()==0) return null;

    String rdn=device.keys().nextElement();
    Attributes attrs=device.get(rdn);
    return new Device(rdn, attrs);
  }

  /**
   * Uses the caller's open context and leaves it open.
   */
  public void addDevices(LdapContext dctx, Organization organisation, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    addDevices(dctx, organisation, organisation.getDevices(), check_concurrency);
  }

  public void addDevices(LdapContext dctx, OrganizationalUnit organisational_unit, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    addDevices(dctx, organisational_unit, organisational_unit.getDevices(), check_concurrency);
  }

  /**
   * Writes the devices in array order and stops at the first exception, so devices written before
   * it stay in the directory. A device without a DN gets one under the parent.
   */
  private void addDevices(LdapContext dctx, LdapBaseObject parent, Device[] devices, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    if(devices.length==0) return;
    for(int i=0; i<devices.length; i++)
    {
      if(devices[i].getDN()==null) devices[i].createDN(parent.getDN());
      addDevice(dctx, parent.getDN(), devices[i], check_concurrency);
    }
  }

  /**
   * Only the parent organisation is consulted; with none set, the device goes directly under the
   * base DN.
   */
  public Device addDevice(Device device, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    String parent_dn=null;
    if(device.getParentOrganisation()==null) parent_dn=getBaseDN();
    else parent_dn=device.getParentOrganisation().getDN();
    return addDevice(parent_dn, device, check_concurrency);
  }

  public Device addDevice(String parent_dn, Device device, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    LdapContext dctx=null;
    try
    {
      if(parent_dn==null) parent_dn=getBaseDN();
      dctx=openConnection();
      return addDevice(dctx, parent_dn, device, check_concurrency);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * Adds the device when its entry is absent and modifies it otherwise. On a conflict it always
   * attaches a new Device and replaces any object already set, unlike the unit and organisation
   * writers.
   */
  private Device addDevice(LdapContext dctx, String parent_dn, Device device, boolean check_concurrency) throws NamingException, IOException, ConcurrentModificationException
  {
    if(device.getDN()==null) device.createDN(parent_dn);

    if(!isEntryExisting(dctx, device))
    {
      Attributes modification=addLdapEntry(dctx, device.getDN(), device.getLdapAttributes());
      device.setModification(modification);
      return device;
    }
    try
    {
      Attributes modification=modifyLdapEntry(dctx, device.getDN(), device.getLdapAttributes(), check_concurrency);
      device.setModification(modification);
      return device;
    }
    catch(ConcurrentModificationException e)
    {
      e.setLdapObject(new Device(device.getDN(), e.getAttributes()));
      throw e;
    }
  }

  public boolean removeDevice(Device device) throws NamingException, IOException
  {
    return remove(device);
  }

  public boolean removeDevice(String device_dn) throws NamingException, IOException
  {
    return removeObject(device_dn);
  }

  /**
   * Each device copies the unit's parent organisation, so that link must be set on the unit before
   * this call for the devices to carry it.
   */
  private OrganizationalUnit setOrganisationalUnitDevices(LdapContext dctx, OrganizationalUnit organisational_unit) throws NamingException
  {
    Hashtable<String, Attributes> entries=getLdapEntries(dctx, organisational_unit.getDN(), "(objectclass=device)", SearchControls.ONELEVEL_SCOPE, null);
    if(entries==null || entries.size()==0) return organisational_unit;
    List<Device> l=new ArrayList<Device>();
    Enumeration<String> e=entries.keys();
    while(e.hasMoreElements())
    {
      String rdn=e.nextElement();
      Attributes attrs=entries.get(rdn);
      Device device=new Device(rdn, attrs);
      device.setParentOrganisationalUnit(organisational_unit);
      device.setParentOrganisation(organisational_unit.getParentOrganisation());
      l.add(device);
    }
    organisational_unit.setDevices(l);
    return organisational_unit;
  }

  /**
   * Collects only the organisation's direct device children; devices under units are loaded
   * through the units instead.
   */
  private Organization setOrganisationalDevices(LdapContext dctx, Organization organisation) throws NamingException
  {
    Hashtable<String, Attributes> entries=getLdapEntries(dctx, organisation.getDN(), "(objectclass=device)", SearchControls.ONELEVEL_SCOPE, null);
    if(entries==null || entries.size()==0) return organisation;
    List<Device> l=new ArrayList<Device>();
    Enumeration<String> e=entries.keys();
    while(e.hasMoreElements())
    {
      String rdn=e.nextElement();
      Attributes attrs=entries.get(rdn);
      Device device=new Device(rdn, attrs);
      device.setParentOrganisation(organisation);
      l.add(device);
    }
    organisation.setDevices(l);
    return organisation;
  }

  private boolean removeObject(String dn) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      return remove(dctx, dn);
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  /**
   * A missing DN raises a NamingException after the context has been opened; the finally block
   * still closes it.
   */
  private boolean remove(LdapBaseObject ldap_object) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      if(ldap_object.getDN()==null) throw new NamingException("DN not available");
      return remove(dctx, ldap_object.getDN());
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  private boolean remove(LdapContext dctx, String dn) throws NamingException, IOException
  {
    return removeLdapEntryAndSubtree(dctx, dn); 
  }

  /**
   * Tries the OID as a device, then as a unit, then as an organisation. A matching unit or
   * organisation that is displayable returns its own first ou or o. Otherwise the method walks up
   * the ancestors and returns the first displayable one; a device's own entry is never tested. For
   * device "cn=Pump,ou=Ward,o=Clinic,c=at", with Ward not displayable and Clinic displayable, the
   * result is "Clinic". The result is null when nothing matches.
   */
  public String getFirstDisplayableNameForOID(String oid) throws NamingException, IOException
  {
    LdapContext dctx=null;
    try
    {
      dctx=openConnection();
      String dn=null;

      Device device=getDeviceForOID(dctx, oid);
      if(device==null)
      {
        OrganizationalUnit unit=getOrganisationalUnitForOID(dctx, oid);
        if(unit==null)
        {
          Organization organisation=getOrganisationForOID(dctx, oid);
          if(organisation==null) return null;
          // Re-wraps the same DN and attributes to read the displayable flag and name.
          ExtendedOrganisation no=new ExtendedOrganisation(organisation.getDN(), organisation.getLdapAttributes());
          if(no.isDisplayable()==true) return no.getO()[0];
          dn=organisation.getDN();
        }
        else
        {
          ExtendedOrganisationalUnit nou=new ExtendedOrganisationalUnit(unit.getDN(), unit.getLdapAttributes());
          if(nou.isDisplayable()==true) return nou.getOU()[0];
          dn=unit.getDN();
        }
      }
      else dn=device.getDN();

      // The walk starts at the parent, so the matched entry is not tested a second time.
      dn=getParentDN(dn);
      // The walk ends when getParentDN finds no further ou= or o= component: "o=Clinic,c=at"
      // becomes null, because "c=at" holds neither.
      while(dn!=null)
      {
        if(dn.startsWith("ou="))
        {
          OrganizationalUnit ou=getOrganisationalUnitForDN(dctx, dn);
          ExtendedOrganisationalUnit nou=new ExtendedOrganisationalUnit(ou.getDN(), ou.getLdapAttributes());
          if(nou.isDisplayable()==true) return nou.getOU()[0];
          dn=getParentDN(dn);
        }
        else if(dn.startsWith("o="))
        {
          Organization o=getOrganisationForDN(dctx, dn);
          ExtendedOrganisation no=new ExtendedOrganisation(o.getDN(), o.getLdapAttributes());
          if(no.isDisplayable()==true) return no.getO()[0];
          dn=getParentDN(dn);
        }
      }
      return null;
    }
    finally { if(dctx!=null) dctx.close(); }
  }

  private String getParentDN(String dn)
  {
    // Drops the first RDN through the first comma, then cuts to the first "ou=" or "o=" component.
    // "cn=Pump,ou=Ward,o=Clinic,c=at" becomes "ou=Ward,o=Clinic,c=at": ou_index is 0 and o_index
    // is 1, since "o=" is also found inside "ou=". Because 0<1, the cut starts at 0.
    dn=dn.substring(dn.indexOf(",")+1, dn.length());
    int ou_index=dn.indexOf("ou=");
    int o_index=dn.indexOf("o=");
    // Returns null when neither component is left.
    if(ou_index==-1 && o_index==-1) return null;
    if(ou_index==-1) dn=dn.substring(o_index, dn.length());
    else if(ou_index<o_index) dn=dn.substring(ou_index, dn.length());
    return dn;
  }

  /**
   * Escapes the characters that are special in an LDAP search filter value (RFC 4515).
   */
  private static String escapeFilterValue(String value)
  {
    // Null comes back as null, which the callers' string concatenation turns into the text null,
    // as in "(o=null)".
    if(value==null) return null;
    StringBuilder sb=new StringBuilder();
    for(char c : value.toCharArray())
    {
      // Works one character at a time, so no output is escaped twice: "A(B)*" becomes
      // "A\28B\29\2a".
      switch(c)
      {
        case '\\': sb.append("\\5c"); break;
        case '*': sb.append("\\2a"); break;
        case '(': sb.append("\\28"); break;
        case ')': sb.append("\\29"); break;
        case '\0': sb.append("\\00"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Escapes the characters that are special in an LDAP search filter value (RFC 4515),
   * leaving '*' as a wildcard.
   */
  private static String escapeFilterValueKeepingWildcards(String value)
  {
    if(value==null) return null;
    StringBuilder sb=new StringBuilder();
    for(char c : value.toCharArray())
    {
      // The same as escapeFilterValue except that '*' is kept: "Hosp*(x)" becomes "Hosp*\28x\29".
      switch(c)
      {
        case '\\': sb.append("\\5c"); break;
        case '(': sb.append("\\28"); break;
        case ')': sb.append("\\29"); break;
        case '\0': sb.append("\\00"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * @param organizationDN the DN of the organization which stores the roles
   * @param policyModule one of the policy modules   
   */
  public List<String> getOrganisationRoleList(String organizationDN, String policyModule) throws NamingException
  {
    List<String> roles=new ArrayList<String>();
    // Null or empty arguments give an empty list without opening a context.
    if(organizationDN==null || organizationDN.length()==0 || policyModule==null || policyModule.length()==0) return roles;

    // Starts as an empty table so that a swallowed failure in the lookup chain ends with an empty
    // list.
    Hashtable<String, Attributes> entries = new Hashtable<String, Attributes>();
    Hashtable<String, Attributes> entry = null;
    LdapContext dctx = null;

    try
    {
      // Follows a chain of lookups and takes the first hit in key order at each step; any missing
      // step returns the empty list.
      dctx = openConnection();
    //get ihe-iti-pwp node
      entry = getLdapEntries(dctx, organizationDN, "(cn=IHE-ITI-PWP)", SearchControls.ONELEVEL_SCOPE, null);
      if(entry==null || entry.size()==0) return roles;
    //get authorization roles node
      entry = getLdapEntries(dctx, entry.keys().nextElement(), "(ou=authorization roles)");
      if(entry==null || entry.size()==0) return roles;
    //get policy module node
      entry = getLdapEntries(dctx, entry.keys().nextElement(), "(ou=" + escapeFilterValue(policyModule) + ")");
      if(entry==null || entry.size()==0) return roles;
    //get authorization roles from modul
      String dn = entry.keys().nextElement();
      // Reads the role entries found under the policy module's node.
      entries = getLdapEntries(dctx, dn, "(objectclass=tianiAuthorization)");
      if(entries==null || entries.size()==0) return roles;
    }
    catch(Exception e) { e.printStackTrace(); }
    finally { if(dctx!=null) dctx.close(); }

    // Runs after the context is closed and reads only attributes that were already fetched.
    Enumeration<String> e=entries.keys();
    while(e.hasMoreElements())
    {
      String dn = e.nextElement();
      Attributes attrs = entries.get(dn);
      // Takes only the first cn value of each role entry, cast to String.
      roles.add((String)attrs.get("cn").get());
    }
    return roles;
  }
}
