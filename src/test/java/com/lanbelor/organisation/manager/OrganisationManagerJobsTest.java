/*
 * Tests the jobs of the organisation manager against the in-memory directory that
 * LdapTestConnection serves. setUpBeforeClass builds the organisation "JUnit Jobs" with one unit
 * and one device, and below it a child organisation with OID 9.1. The tests share the static
 * manager and both DNs, and several of them add more entries below jobs_dn or change the ones
 * already there. tearDownAfterClass removes jobs_dn with its whole subtree, which also clears
 * whatever the tests added below it.
 */
package com.lanbelor.organisation.manager;

import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.objectclass.core.Device;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.organisation.dataobject.ExtendedOrganisation;
import com.lanbelor.organisation.dataobject.ExtendedOrganisationalUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapContext;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of OrganisationManager that the suites leave out, on entries of their own
 * below o=JUnit Jobs, removed when done.
 */
public class OrganisationManagerJobsTest extends LdapTestConnection
{

	/**
	 * Built once per class on the connection that LdapTestConnection shares across the JVM.
	 */
	private static OrganisationManager	manager		= null;
	/**
	 * Root of every entry this class writes; the tests build their own DNs below it.
	 */
	private static String				jobs_dn		= null;
	private static String				child_dn	= null;



	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		// The first call starts the in-memory server; later calls return the same connection.
		manager = new OrganisationManager(getSimpleLdapTestConnection());
		Organization jobs = new Organization("JUnit Jobs");
		OrganizationalUnit unit = new OrganizationalUnit("JUnit Jobs Unit");
		unit.addDevice(new Device("JUnit Jobs Device"));
		jobs.addOrganisationalUnit(unit);
		// The DN comes from the returned object, so the tests never build the organisation's DN
		// themselves.
		jobs_dn = manager.addOrganisation(null, jobs, false).getDN();

		ExtendedOrganisation child = new ExtendedOrganisation("JUnit Jobs (Child)");
		// This OID is what the filter in getOrganisationListWithFilterAndChildList and the XON
		// string in getXONFormat look for.
		child.setOID("9.1");
		child_dn = manager.addOrganisation(jobs_dn, child, false).getDN();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		// A context of its own, closed in finally, so a failed removal still releases the
		// connection.
		LdapContext dctx = getSimpleLdapTestConnection().connect(null);
		try
		{
			manager.removeLdapEntryAndSubtree(dctx, jobs_dn);
		}
		finally
		{
			dctx.close();
		}
	}

	@Test
	public void getOrganisationListWithFilterAndChildList() throws NamingException, IOException
	{
		// The filter matches the child by its description, but only o is returned, so the object
		// carries no description.
		Organization[] found = manager.getOrganisationList(false, "(description=OID=9.1)", new String[] { "o" });
		Assert.assertEquals(1, found.length);
		Assert.assertEquals("JUnit Jobs (Child)", found[0].getO()[0]);
		Assert.assertEquals(0, found[0].getDescription().length);

		List<String> children = new ArrayList<String>();
		// The child list holds "JUnit Jobs", which sits at the top, and leaves out the child that
		// sits below it.
		for (Organization organisation : manager.getOrganisationChildList())
		{
			children.add(organisation.getO()[0]);
		}
		Assert.assertTrue(children.contains("JUnit Jobs"));
		Assert.assertFalse(children.contains("JUnit Jobs (Child)"));
	}

	@Test
	public void searchOrganisationWithWildcard() throws NamingException, IOException
	{
		// Only the child's name has "(" after "JUnit Jobs ", so "JUnit Jobs Unit", "JUnit Jobs
		// Removed" and the others don't match.
		Organization[] found = manager.searchOrganisation("JUnit Jobs (*");
		Assert.assertEquals(1, found.length);
		Assert.assertEquals(child_dn, found[0].getDN());
	}

	@Test
	public void removeOrganisationTakesItOutOfPersons() throws NamingException, IOException, ConcurrentModificationException
	{
		String removed_dn = manager.addOrganisation(jobs_dn, new Organization("JUnit Jobs Removed"), false).getDN();
		LdapContext dctx = getSimpleLdapTestConnection().connect(null);
		try
		{
			// "JUnit Both" names both organisations in o, while "JUnit Only" names just the one to
			// be removed.
			add(dctx, "cn=JUnit Both," + jobs_dn, "objectClass", "person", "objectClass", "inetOrgPerson", "cn", "JUnit Both", "sn", "Both", "o", "JUnit Jobs Removed", "o", "JUnit Jobs");
			add(dctx, "cn=JUnit Only," + jobs_dn, "objectClass", "person", "objectClass", "inetOrgPerson", "cn", "JUnit Only", "sn", "Only", "o", "JUnit Jobs Removed");

			// After the removal, "JUnit Both" keeps the single value "JUnit Jobs" and "JUnit Only"
			// has no o attribute left at all.
			Assert.assertTrue(manager.removeOrganisation(removed_dn));
			Attribute o = manager.getLdapEntry(dctx, "cn=JUnit Both," + jobs_dn).get("o");
			Assert.assertEquals(1, o.size());
			Assert.assertEquals("JUnit Jobs", o.get());
			Assert.assertNull(manager.getLdapEntry(dctx, "cn=JUnit Only," + jobs_dn).get("o"));
		}
		finally
		{
			dctx.close();
		}
	}

	@Test
	public void getOrganisationRoleList() throws NamingException, IOException
	{
		// The role tree runs from cn=IHE-ITI-PWP through ou=authorization roles and the module's
		// ou to its tianiAuthorization entries, whose object class LdapTestConnection adds to the
		// schema.
		String pwp = "cn=IHE-ITI-PWP," + jobs_dn;
		String module = "ou=JUnit Module,ou=authorization roles," + pwp;
		LdapContext dctx = getSimpleLdapTestConnection().connect(null);
		try
		{
			add(dctx, pwp, "objectClass", "organizationalRole", "cn", "IHE-ITI-PWP");
			add(dctx, "ou=authorization roles," + pwp, "objectClass", "organizationalUnit", "ou", "authorization roles");
			add(dctx, module, "objectClass", "organizationalUnit", "ou", "JUnit Module");
			add(dctx, "cn=JUnit Doctor," + module, "objectClass", "tianiAuthorization", "cn", "JUnit Doctor");
			add(dctx, "cn=JUnit Nurse," + module, "objectClass", "tianiAuthorization", "cn", "JUnit Nurse");
		}
		finally
		{
			dctx.close();
		}
		Assert.assertEquals(new HashSet<String>(Arrays.asList("JUnit Doctor", "JUnit Nurse")), new HashSet<String>(manager.getOrganisationRoleList(jobs_dn, "JUnit Module")));
		// An empty module name yields no roles, and the child organisation has no role tree of its
		// own.
		Assert.assertTrue(manager.getOrganisationRoleList(jobs_dn, "").isEmpty());
		Assert.assertTrue(manager.getOrganisationRoleList(child_dn, "JUnit Module").isEmpty());
	}

	@Test
	public void getOrganisationalUnitsAndDevicesForName() throws NamingException, IOException
	{
		OrganizationalUnit[] units = manager.getOrganisationalUnitsForName("JUnit Jobs Unit");
		Assert.assertEquals(1, units.length);
		Assert.assertEquals(1, units[0].getDevices().length);

		Device[] devices = manager.getDevicesForName("JUnit Jobs Device");
		Assert.assertEquals(1, devices.length);
		Assert.assertEquals("cn=JUnit Jobs Device,ou=JUnit Jobs Unit," + jobs_dn, devices[0].getDN());
	}

	@Test
	public void getXONFormat() throws NamingException, IOException
	{
		// An organisation with an OID prints its name, nine carets and the OID; one without an OID
		// prints its name alone.
		Assert.assertEquals("JUnit Jobs (Child)^^^^^^^^^9.1", new ExtendedOrganisation(manager.getOrganisationForDN(child_dn)).getXONFormat());
		Assert.assertEquals("JUnit Jobs", new ExtendedOrganisation(manager.getOrganisationForDN(jobs_dn)).getXONFormat());
	}

	@Test
	public void organisationPrintsAsDNAndAttributes() throws NamingException, IOException
	{
		String printed = manager.getOrganisationForDN(jobs_dn).toString();
		// toString puts "dn: " and the DN first, then one line for each value.
		Assert.assertTrue(printed.startsWith("dn: " + jobs_dn + "\n"));
		Assert.assertTrue(Arrays.asList(printed.split("\n")).contains("o: JUnit Jobs"));
	}

	@Test
	public void saveWithoutConcurrencyCheckOverwrites() throws NamingException, IOException, ConcurrentModificationException
	{
		// Both copies are read before either write, so second still holds the old timestamp.
		Organization first = manager.getOrganisationForDN(jobs_dn);
		Organization second = manager.getOrganisationForDN(jobs_dn);
		first.addDescription("JUnit first");
		manager.addOrganisation(first, true);

		second.addDescription("JUnit second");
		// The write goes through without the check despite the stale timestamp and replaces the
		// description, so "JUnit first" is gone.
		manager.addOrganisation(second, false);
		Assert.assertArrayEquals(new String[] { "JUnit second" }, manager.getOrganisationForDN(jobs_dn).getDescription());
	}

	@Test
	public void clearedExtendedFieldsStayClearedAfterSave() throws NamingException, IOException, ConcurrentModificationException
	{
		ExtendedOrganisation organisation = new ExtendedOrganisation("JUnit Jobs Displayable");
		organisation.setDisplayable(true);
		ExtendedOrganisationalUnit unit = new ExtendedOrganisationalUnit("JUnit Jobs Extended Unit");
		unit.setOID("9.2");
		organisation.addOrganisationalUnit(unit);
		String dn = manager.addOrganisation(jobs_dn, organisation, false).getDN();

		organisation = new ExtendedOrganisation(manager.getOrganisationForDN(dn));
		// Setting the flag to false must take the value out of the entry, not keep the old one.
		organisation.setDisplayable(false);
		manager.addOrganisation(organisation, true);
		Assert.assertFalse(new ExtendedOrganisation(manager.getOrganisationForDN(dn)).isDisplayable());

		unit = new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(dn, "JUnit Jobs Extended Unit"));
		// A null OID must clear the stored OID on save.
		unit.setOID(null);
		manager.addOrganisationalUnit(unit, true);
		Assert.assertNull(new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(dn, "JUnit Jobs Extended Unit")).getOID());
	}

	@Test
	public void conflictBelowTheOrganisationCarriesTheChangedDevice() throws NamingException, IOException, ConcurrentModificationException, InterruptedException
	{
		// Read before the device changes, so the organisation's subtree no longer matches this
		// copy.
		Organization stale = manager.getOrganisationForDN(jobs_dn);
		Device device = manager.getDeviceForDN("cn=JUnit Jobs Device,ou=JUnit Jobs Unit," + jobs_dn);
		// the directory's modifyTimestamp counts milliseconds
		Thread.sleep(10);
		device.addDescription("JUnit changed");
		// Gives the device a newer modifyTimestamp than the one seen when stale was read.
		manager.addDevice(device, true);
		try
		{
			manager.addOrganisation(stale, true);
			Assert.fail("the stale device was saved");
		}
		catch (ConcurrentModificationException e)
		{
			// The exception names the changed device below the organisation, not the organisation
			// itself.
			Assert.assertTrue(e.getLdapObject() instanceof Device);
			Assert.assertEquals(device.getDN(), e.getLdapObject().getDN());
		}
	}

	/**
	 * Takes attribute names and values in pairs; a repeated name adds a value to the same
	 * attribute, and an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static void add(LdapContext dctx, String dn, String... pairs) throws NamingException
	{
		// Attribute names are matched without regard to case, so "objectClass" and "objectclass"
		// end up in one attribute.
		BasicAttributes attributes = new BasicAttributes(true);
		for (int i = 0; i < pairs.length; i += 2)
		{
			if (attributes.get(pairs[i]) == null) attributes.put(pairs[i], pairs[i + 1]);
			else attributes.get(pairs[i]).add(pairs[i + 1]);
		}
		manager.addLdapEntry(dctx, dn, attributes);
	}

}
