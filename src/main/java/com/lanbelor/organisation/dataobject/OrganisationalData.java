/*
 * Declares a read-only contract for organisation and organisational-unit records, made only of
 * accessors, so implementing classes decide where each value comes from. Most attributes are
 * String arrays that can hold several values, while name, preferred delivery method, OID, e-mail
 * and URL are single Strings.
 */
package com.lanbelor.organisation.dataobject;

/**
 * Interface definition for organizational and organizational units.
 *
 */
public interface OrganisationalData {

	public String getName();
	
	public String[] getBusinessCategory();
	
	public String[] getDescription();
	
	public String[] getDestinationIndicator();
	
	public String[] getFacsimileTelephoneNumber();
	
	public String[] getInternationaliSDNNumber();
	
	public String[] getL();
	
	public String[] getPhysicalDeliveryOfficeName();
	
	public String[] getPostalAddress();
	
	public String[] getPostalCode();
	
	public String[] getPostOfficeBox();
	
	/**
	 * Single-valued, unlike the array-valued address attributes around it.
	 */
	public String getPreferredDeliveryMethod();
	
	public String[] getRegisteredAddress();
	
	public String[] getSearchGuide();
	
	public String[] getSeeAlso();
	
	public String[] getSt();
	
	public String[] getStreet();
	
	public String[] getTelephoneNumber();
	
	public String[] getTeletexTerminalIdentifier();
	
	public String[] getTelexNumber();
	
	public String[] getUserPassword();
	
	public String[] getX121Address();
	
	public String getOID();

	/**
	 * The only boolean member; implementations decide what makes a record displayable.
	 */
	public boolean isDisplayable();
	
	public String getEMail();
	
	public String getURL();
}
