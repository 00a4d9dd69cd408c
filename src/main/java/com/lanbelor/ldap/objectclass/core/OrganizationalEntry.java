/*
 * Holds what organization and organizationalUnit entries share: typed getters and setters over the
 * attributes kept in LdapBaseObject. It also holds an in-memory list of devices and a parent
 * organisation that are never put into those attributes. Getters return every value of an
 * attribute as strings, or an empty array where it is absent; setters replace the attribute whole.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.LdapBaseObject;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;

/**
 * What an organization and an organizational unit have alike: the attributes that both
 * object classes may hold, the devices below them and the organisation they belong to.
 */
public abstract class OrganizationalEntry extends LdapBaseObject
{
  private static final long serialVersionUID = 5349876131503725194L;

  /**
   * Devices below this entry, kept apart from the attributes, so getLdapAttributes never includes
   * them.
   */
  private List<Device> devices=new ArrayList<Device>();
  private Organization parent_organisation;

  protected OrganizationalEntry(String naming_attribute, String dn, String name, String object_class)
  {
    super(naming_attribute, dn, name, object_class);
  }

  protected OrganizationalEntry(String naming_attribute, String dn, Attributes attributes)
  {
    super(naming_attribute, dn, attributes);
  }

  public Device[] getDevices() { return devices.toArray(new Device[0]); }

  public void addDevice(Device device) { devices.add(device); }

  /**
   * Copies the list, so the caller's list can change afterwards without affecting this entry;
   * getDevices also returns a copy, as an array.
   */
  public void setDevices(List<Device> devices) { this.devices=new ArrayList<Device>(devices); }

  public Organization getParentOrganisation() { return parent_organisation; }

  public void setParentOrganisation(Organization parent_organisation) { this.parent_organisation=parent_organisation; }

  /**
   * Appends one value to description, creating the attribute when it is absent; a null value is
   * ignored.
   */
  public void addDescription(String description) { addValue("description", description); }

  /**
   * Replaces the description with the given values.
   */
  public void setDescriptionAttributes(LdapMultiStringAttribute description) { setAttribute(description); }

  public String[] getBusinessCategory() { return getValues("businessCategory"); }

  /**
   * Drops the old businessCategory and adds each non-null value; the array must not be null, and
   * an empty array leaves an attribute with no values.
   */
  public void setBusinessCategory(String[] business_category) { setValues("businessCategory", business_category); }

  public String[] getDescription() { return getValues("description"); }

  public String[] getDestinationIndicator() { return getValues("destinationIndicator"); }

  public String[] getFacsimileTelephoneNumber() { return getValues("facsimileTelephoneNumber"); }

  public String[] getInternationaliSDNNumber() { return getValues("internationaliSDNNumber"); }

  public String[] getL() { return getValues("l"); }

  public String[] getPhysicalDeliveryOfficeName() { return getValues("physicalDeliveryOfficeName"); }

  public String[] getPostalAddress() { return getValues("postalAddress"); }

  public String[] getPostalCode() { return getValues("postalCode"); }

  public String[] getPostOfficeBox() { return getValues("postOfficeBox"); }

  /**
   * Only the first value is returned, or null where the attribute is absent.
   */
  public String getPreferredDeliveryMethod() { return getValue("preferredDeliveryMethod"); }

  public String[] getRegisteredAddress() { return getValues("registeredAddress"); }

  public String[] getSearchGuide() { return getValues("searchGuide"); }

  public String[] getSeeAlso() { return getValues("seeAlso"); }

  public String[] getSt() { return getValues("st"); }

  public void setSt(String[] st) { setValues("st", st); }

  public String[] getStreet() { return getValues("street"); }

  public void setStreet(String[] street) { setValues("street", street); }

  public String[] getTelephoneNumber() { return getValues("telephoneNumber"); }

  public void setTelephoneNumber(String[] telephone_number) { setValues("telephoneNumber", telephone_number); }

  public String[] getTeletexTerminalIdentifier() { return getValues("teletexTerminalIdentifier"); }

  public String[] getTelexNumber() { return getValues("telexNumber"); }

  /**
   * Values stored as bytes are decoded as UTF-8 by getValues, so a binary value comes back as
   * text.
   */
  public String[] getUserPassword() { return getValues("userPassword"); }

  public String[] getX121Address() { return getValues("x121Address"); }
}
