package com.lanbelor.organisation.dataobject;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Stores the same proprietary description values as ExtendedOrganisation, using the same tags and
 * parsing rules.
 */
public class ExtendedOrganisationalUnit extends OrganizationalUnit implements OrganisationalData {

	/**
	 * Generated serial version id
	 */
	private static final long serialVersionUID = 2924323509828724167L;
	
	private String idIssuer = null;
	
	private String oid = null;
	
	private boolean displayable = false;
	
	private String email = null;
	
	private String url = null;
	
	/**
	 * True while the stored description holds proprietary values, so a description whose values
	 * were all cleared still gets overwritten.
	 */
	private boolean proprietaryDescription = false;
	
	/**
	 * Constructor will read proprietary atributes from LDAP Entry when
	 * LDAP Entry is given.
	 *
	 * @param rdn the DN of the organisational unit
	 * @param entry the LDAP entry containing the proprietary attributes
	 * 		(description attribute) 
	 */
	public ExtendedOrganisationalUnit(
			String rdn, 
			Attributes entry) {
		super(rdn, entry);
		
		// set proprietary attributes from the description attribute
		setProprietaryAttributes(this.getDescription());
	}
	
	/**
	 * Constructor will set proprietary values directly.
	 *
	 * @param unit the basic organisational unit
	 */
	public ExtendedOrganisationalUnit(OrganizationalUnit unit) {
		// Parent and devices are set separately from the DN and attributes.
		this(unit.getDN(), unit.getLdapAttributes());

		// set parent organisation to the organisational unit
		this.setParentOrganisation(unit.getParentOrganisation());
		
		// add additional devices
		for (int i = 0; i < unit.getDevices().length; i++) {
			this.addDevice(unit.getDevices()[i]);
		}
	}
	
	/**
	 * Constructor will not set proprietary values. Please use the set
	 * methods for this.
	 *
	 * @param ou the organisational unit name
	 */
	public ExtendedOrganisationalUnit(String ou) {
		super(ou);
	}
	
	/**
	 * Constructor will not set proprietary values. Please use the set 
	 * methods for this.
	 * 
	 * @param rdn the DN of the organisational unit
	 * @param ou the organisational unit name
	 */
	public ExtendedOrganisationalUnit(String rdn, String ou) {
		super(rdn, ou);
	}

	/**
	 * Prefix match; the value is the text after the first "=", or the whole string if there is
	 * none. Duplicates keep the last value, and displayable is never cleared here.
	 */
	private void setProprietaryAttributes(String[] description) {
		for (int i = 0; i < description.length; i++) {
			
			if (description[i].startsWith("IDIssuer")) {
				idIssuer = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
				
			} else if (description[i].startsWith("OID")) {
				oid = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
				
			} else if (description[i].startsWith("Participant")
					|| description[i].startsWith("displayable")) {
					
				displayable = true;
				
			} else if (description[i].startsWith("eMail")) {
				email = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
				
			} else if (description[i].startsWith("URL")) {
				url = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
			}
		}
		proprietaryDescription = idIssuer != null || oid != null || displayable || email != null || url != null;
	}
	
	public String getName() {
		// Needs at least one ou value; an empty array throws.
		return super.getOU()[0];
	}

	public void setIDIssuer(String idIssuer) {
		this.idIssuer = idIssuer;
	}
	
	public String getIDIssuer() {
		return this.idIssuer;
	}
	
	public void setOID(String oid) {
		this.oid = oid;
	}
	
	public String getOID() {
		return this.oid;
	}
	
	/**
	 * Marks the organisational unit as displayable.
	 * 
	 * @param displayable
	 */
	public void setDisplayable(boolean displayable) {
		this.displayable = displayable;
	}
	
	public boolean isDisplayable() {
		return this.displayable;
	}
	
	public void setEMail(String email) {
		this.email = email;
	}
	
	public String getEMail() {
		return this.email;
	}
	
	public void setURL(String url) {
		this.url = url;
	}
	
	public String getURL() {
		return this.url;
	}
	
	/**
	 * The description is rebuilt from the fields on each call. Nothing is written when no value is
	 * set and none was read.
	 */
	@Override
	public BasicAttributes getLdapAttributes() {
		// set internal variables to description attribute
		LdapMultiStringAttribute description = new LdapMultiStringAttribute("description", null);
		
		if (idIssuer != null) {
			description.addValue("IDIssuer=" + idIssuer);
		}
		
		if (oid != null) {
			description.addValue("OID=" + oid);
		}
		
		if (displayable) {
			description.addValue("displayable");
		}
		
		if (email != null) {
			description.addValue("eMail=" + email);
		}
		
		if (url != null) {
			description.addValue("URL=" + url);
		}
		
		// replace the description too where it still holds proprietary values that were cleared
		if (description.size() != 0 || proprietaryDescription) {
			setDescriptionAttributes(description);
			// Cleared after an empty description has been written, so repeat calls skip it.
			proprietaryDescription = description.size() != 0;
		}
		
		return super.getLdapAttributes();
	}	
}
