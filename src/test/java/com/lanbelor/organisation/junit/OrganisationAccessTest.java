/*
 * Reads organisations back from the LDAP test directory through OrganisationManager and checks
 * names, OIDs, flags, attributes, unit counts and device counts against fixed values. One manager,
 * built in setUpBeforeClass over the shared test connection, serves every test. The expected
 * values match the entries that OrganisationCreationTest adds, so that data must already be stored
 * when these tests run. Lookups by DN, name and OID are each checked for a found and a missing
 * entry. A missing DN throws NamingException, while a missing name or OID gives null.
 */
package com.lanbelor.organisation.junit;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.organisation.dataobject.ExtendedOrganisation;
import com.lanbelor.organisation.dataobject.OrganisationalData;
import com.lanbelor.organisation.manager.OrganisationManager;

import java.io.IOException;

import javax.naming.NamingException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class OrganisationAccessTest extends LdapTestConnection
{

	private static OrganisationManager	manager	= null;



	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		LdapConnection connection = getSimpleLdapTestConnection();
		manager = new OrganisationManager(connection);
	}

	@Test
	public void getOrganisationList() throws NamingException, IOException
	{
		System.out.println(manager.getOrganisationList().length);
		// Eight matches the four "JUnit Organisation" and four "JUnit ExtendedOrganisation"
		// entries from the creation test, so any other organisation in the returned list fails
		// this test.
		Assert.assertEquals(8, manager.getOrganisationList().length);
	}

	@Test
	public void getOrganisationForDN() throws NamingException, IOException, ConcurrentModificationException
	{
		Organization[] orgs = manager.getOrganisationList();
		// The test does not rely on the order of getOrganisationList, so each looked-up entry only
		// has to match one of the eight names. Indices 0, 2, 4 and 6 need at least seven entries
		// in the list.
		String[] one_of = new String[] { "JUnit Organisation", "JUnit Organisation1", "JUnit Organisation2", "JUnit Organisation3", "JUnit ExtendedOrganisation", "JUnit ExtendedOrganisation1", "JUnit ExtendedOrganisation2", "JUnit ExtendedOrganisation3" };
		// Fetches the entry again by its DN and compares the first value of its o attribute.
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationForDN(orgs[0].getDN()).getO()[0]));
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationForDN(orgs[2].getDN()).getO()[0]));
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationForDN(orgs[4].getDN()).getO()[0]));
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationForDN(orgs[6].getDN()).getO()[0]));
	}

	@Test
	public void getOrganisationForName() throws NamingException, IOException, ConcurrentModificationException
	{
		// These counts mirror the tree built in OrganisationCreationTest.addOrganisation: no
		// units, then one device, then two units, then three units.
		Organization org1 = manager.getOrganisationForName("JUnit Organisation");
		Assert.assertEquals(0, org1.getOrganisationalUnits().length);

		org1 = manager.getOrganisationForName("JUnit Organisation1");
		Assert.assertEquals(0, org1.getOrganisationalUnits().length);
		Assert.assertEquals(1, org1.getDevices().length);

		org1 = manager.getOrganisationForName("JUnit Organisation2");
		Assert.assertEquals(2, org1.getOrganisationalUnits().length);
		// Zero although unit JUnit2.2 holds two devices, so getDevices counts only devices placed
		// directly under the organisation.
		Assert.assertEquals(0, org1.getDevices().length);

		org1 = manager.getOrganisationForName("JUnit Organisation3");
		Assert.assertEquals(3, org1.getOrganisationalUnits().length);
	}

	@Test
	public void getExtendedOrganisationForName() throws NamingException, IOException, ConcurrentModificationException
	{
		// The OID and displayable flag set at creation must survive storage, reading and wrapping
		// in ExtendedOrganisation.
		ExtendedOrganisation org1 = new ExtendedOrganisation(manager.getOrganisationForName("JUnit ExtendedOrganisation"));
		Assert.assertEquals(org1.getOID(), "0");
		Assert.assertTrue(org1.isDisplayable());
		Assert.assertEquals(0, org1.getOrganisationalUnits().length);

		org1 = new ExtendedOrganisation(manager.getOrganisationForName("JUnit ExtendedOrganisation1"));
		Assert.assertEquals(org1.getOID(), "1");
		Assert.assertTrue(org1.isDisplayable());
		Assert.assertEquals(0, org1.getOrganisationalUnits().length);
		Assert.assertEquals(1, org1.getDevices().length);

		org1 = new ExtendedOrganisation(manager.getOrganisationForName("JUnit ExtendedOrganisation2"));
		Assert.assertEquals(org1.getOID(), "2");
		// ExtendedOrganisation2 and 3 never call setDisplayable when created, so an unset flag
		// must read back as false.
		Assert.assertFalse(org1.isDisplayable());
		Assert.assertEquals(2, org1.getOrganisationalUnits().length);
		Assert.assertEquals(0, org1.getDevices().length);

		org1 = new ExtendedOrganisation(manager.getOrganisationForName("JUnit ExtendedOrganisation3"));
		Assert.assertEquals(org1.getOID(), "3");
		Assert.assertFalse(org1.isDisplayable());
		Assert.assertEquals(3, org1.getOrganisationalUnits().length);
	}

	@Test
	public void getExtendedOrganisationAndCastToInterface() throws NamingException, IOException, ConcurrentModificationException
	{
		// Only the OrganisationalData interface is used here. Each case checks one attribute set
		// in addExtendedOrganisation: street, st, businessCategory or telephoneNumber.
		OrganisationalData data = new ExtendedOrganisation(manager.getOrganisationForName("JUnit ExtendedOrganisation"));
		Assert.assertEquals(data.getName(), "JUnit ExtendedOrganisation");
		Assert.assertEquals(data.getOID(), "0");
		Assert.assertEquals(data.getStreet()[0], "Hasengasse");
		Assert.assertTrue(data.isDisplayable());

		data = new ExtendedOrganisation(manager.getOrganisationForName("JUnit ExtendedOrganisation1"));
		Assert.assertEquals(data.getName(), "JUnit ExtendedOrganisation1");
		Assert.assertEquals(data.getOID(), "1");
		Assert.assertEquals(data.getSt()[0], "Austria");
		Assert.assertTrue(data.isDisplayable());

		data = new ExtendedOrganisation(manager.getOrganisationForName("JUnit ExtendedOrganisation2"));
		Assert.assertEquals(data.getName(), "JUnit ExtendedOrganisation2");
		Assert.assertEquals(data.getOID(), "2");
		Assert.assertEquals(data.getBusinessCategory()[0], "Hospital");
		Assert.assertFalse(data.isDisplayable());

		data = new ExtendedOrganisation(manager.getOrganisationForName("JUnit ExtendedOrganisation3"));
		Assert.assertEquals(data.getName(), "JUnit ExtendedOrganisation3");
		Assert.assertEquals(data.getOID(), "3");
		Assert.assertEquals(data.getTelephoneNumber()[0], "1234567890");
		Assert.assertFalse(data.isDisplayable());
	}

	@Test
	public void getOrganisationForOID() throws NamingException, IOException, ConcurrentModificationException
	{
		// OIDs 0 to 3 are set only on the extended organisations, so only those can be found this
		// way.
		Assert.assertEquals(manager.getOrganisationForOID("0").getO()[0], "JUnit ExtendedOrganisation");
		Assert.assertEquals(manager.getOrganisationForOID("1").getO()[0], "JUnit ExtendedOrganisation1");
		Assert.assertEquals(manager.getOrganisationForOID("2").getO()[0], "JUnit ExtendedOrganisation2");
		Assert.assertEquals(manager.getOrganisationForOID("3").getO()[0], "JUnit ExtendedOrganisation3");
	}

	/**
	 * For an absent DN the lookup throws instead of returning null, so assertNull is never reached
	 * and the test passes through the expected exception.
	 */
	@Test(expected = NamingException.class)
	public void getOrganisationForDNNotExisting() throws NamingException, IOException, ConcurrentModificationException
	{
		Assert.assertNull(manager.getOrganisationForDN("cn=NotExisting,dc=junit,dc=net"));
	}

	@Test
	public void getOrganisationForNameNotExisting() throws NamingException, IOException, ConcurrentModificationException
	{
		// A name that matches no entry gives null, not an exception.
		Assert.assertNull(manager.getOrganisationForName("JUnit NotExistingDevice"));
	}

	@Test
	public void getOrganisationForOIDNotExisting() throws NamingException, IOException, ConcurrentModificationException
	{
		// "007" matches none of the stored OIDs "0" to "3", so the lookup returns null.
		Assert.assertNull(manager.getOrganisationForOID("007"));
	}

}
