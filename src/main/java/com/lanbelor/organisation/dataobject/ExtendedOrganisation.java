package com.lanbelor.organisation.dataobject;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.core.Organization;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Keeps the ID issuer, OID, displayable flag, e-mail and URL as tagged values inside the LDAP
 * description attribute, not as attributes of their own.
 */
public class ExtendedOrganisation extends Organization implements OrganisationalData {

	/**
	 * Generated serial version id
	 */
	private static final long serialVersionUID = -4539724967851353370L;

	private String idIssuer = null;
	
	private String oid = null;
	
	private boolean displayable = false;
	
	private String email = null;
	
	private String url = null;
	
	/**
	 * Set when the description holds or was last written with proprietary values. It lets
	 * getLdapAttributes overwrite a description whose values have all been cleared.
	 */
	private boolean proprietaryDescription = false;

	/**
	 * Constructor will read proprietary atributes from LDAP Entry when
	 * LDAP Entry is given.
	 *
	 * @param rdn the DN of the organisation
	 * @param entry the LDAP entry containing the proprietary attributes
	 * 		(description attribute) 
	 */
	public ExtendedOrganisation(
			String rdn, 
			Attributes entry) {
		super(rdn, entry);
		
		// set proprietary attributes from the description attribute
		setProprietaryAttributes(getDescription());
	}
	
	/**
	 * Constructor will set proprietary values directly.
	 *
	 * @param organisation the basic organisation object
	 */
	public ExtendedOrganisation(Organization organisation) {
		// Going through the DN and attributes parses the description again. Units and devices are
		// not copied that way, so they are added below.
		this(organisation.getDN(), organisation.getLdapAttributes());
		
		// add organisational units					
		for (int i = 0; i < organisation.getOrganisationalUnits().length; i++) {
			this.addOrganisationalUnit(organisation.getOrganisationalUnits()[i]);
		}
		
		// add additional devices
		for (int i = 0; i < organisation.getDevices().length; i++) {
			this.addDevice(organisation.getDevices()[i]);
		}
	}

	/**
	 * Constructor will not set proprietary values. Please use the set
	 * methods for this.
	 *
	 * @param o the organisation name
	 */
	public ExtendedOrganisation(String o) {
		super(o);
	}
	
	/**
	 * Constructor will not set proprietary values. Please use the set 
	 * methods for this.
	 * 
	 * @param rdn the DN of the organisation
	 * @param o the organisation name
	 */
	public ExtendedOrganisation(String rdn, String o) {
		super(rdn, o);
	}
	
	/**
	 * Matches on prefix only and keeps the text after the first "=", so "OID=1.2.3" gives "1.2.3".
	 * Without an "=", indexOf gives -1 and the whole string is kept. A later entry with the same
	 * prefix overwrites an earlier one. Parsing can set displayable but never clears it.
	 */
	private void setProprietaryAttributes(String[] description) {
		for (int i = 0; i < description.length; i++) {
			
			if (description[i].startsWith("IDIssuer")) {
				idIssuer = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
				
			} else if (description[i].startsWith("OID")) {
				oid = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
				
			} else if(description[i].startsWith("Participant")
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
		// Needs at least one o value; an empty array throws.
		return super.getO()[0];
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
	 * Marks the organisation as displayable.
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
	 * @return Organisation Name with assigning Authority or null,
	 * if not possible
	 */
	public String getXONFormat() {
		// With name "Ward" and OID "1.2.3" this gives "Ward^^^^^^^^^1.2.3", which puts the OID in
		// the tenth caret-separated field. Without an OID it gives just the name, and without a
		// name it gives null.
		String strOrgName = (this.getO() != null && this.getO().length > 0 ? this.getO()[0] : "");
		String strOrgId = (this.getOID() != null && !this.getOID().equals("") ? this.getOID() : "");
		if (strOrgName != null && !strOrgName.equals("") && strOrgId != null && !strOrgId.equals(""))
			// Format: HL7_Organisation^^^^^^^^^OID
			return strOrgName + "^^^^^^^^^" + strOrgId;
		else if (strOrgName != null && !strOrgName.equals(""))
			return strOrgName;
		else
			return null;
	}
	
	/**
	 * Rebuilds the description on every call, in the order IDIssuer, OID, displayable, eMail, URL.
	 * A "Participant" value that was read is written back as "displayable".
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
			// Once an empty description has been written, later calls with nothing set leave the
			// description alone.
			proprietaryDescription = description.size() != 0;
		}
		
		return super.getLdapAttributes();
	}
	
	
}
