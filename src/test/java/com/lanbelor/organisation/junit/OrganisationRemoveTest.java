/*
 * Adds two throwaway organisations and removes them through OrganisationManager, once by object
 * and once by DN string. It also checks removals of entries that were never stored. junit3_dn is
 * static state shared by two tests: removeOrganisation stores Dummy2's DN there, and
 * accessRemovedOrganisation reads it and then expects its lookup to throw NamingException.
 */
package com.lanbelor.organisation.junit;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.organisation.manager.OrganisationManager;

import java.io.IOException;

import javax.naming.NamingException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class OrganisationRemoveTest extends LdapTestConnection
{

	private static OrganisationManager	manager		= null;
	private static String				junit3_dn	= null;



	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		LdapConnection connection = getSimpleLdapTestConnection();
		manager = new OrganisationManager(connection);
	}

	@Test
	public void removeOrganisation() throws NamingException, IOException, ConcurrentModificationException
	{
		// A null parent DN is passed here, unlike the base DN used in the creation test. The
		// returned objects carry the DNs that the removals use.
		Organization o = manager.addOrganisation(null, new Organization("Dummy1"), false);
		junit3_dn = manager.addOrganisation(null, new Organization("Dummy2"), false).getDN();
		// True means the stored entry was found and removed.
		Assert.assertTrue(manager.removeOrganisation(o));
		Assert.assertTrue(manager.removeOrganisation(junit3_dn));
	}

	@Test(expected = NamingException.class)
	public void removeOrganisationDNNotExisting() throws NamingException, IOException, ConcurrentModificationException
	{
		// This Organization has only a name and no DN set, and its removal must throw
		// NamingException instead of returning false.
		manager.removeOrganisation(new Organization("NotExisting"));
	}

	@Test
	public void removeOrganisationNotExisting() throws NamingException, IOException, ConcurrentModificationException
	{
		Organization o = new Organization("NotExisting");
		o.createDN("cn=NotExisting,dc=junit,dc=net");
		// With a DN set but no entry stored there, removal returns false instead of throwing.
		Assert.assertFalse(manager.removeOrganisation(o));
	}

	@Test(expected = NamingException.class)
	public void accessRemovedOrganisation() throws NamingException, IOException, ConcurrentModificationException
	{
		// JUnit does not keep the methods' order: the removal runs here where it has not run yet
		if (junit3_dn == null) removeOrganisation();
		// Once Dummy2 is removed, a lookup by its DN throws NamingException, as in
		// getOrganisationForDNNotExisting.
		Assert.assertNull(manager.getOrganisationForDN(junit3_dn));
	}

}
