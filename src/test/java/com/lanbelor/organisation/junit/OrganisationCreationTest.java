/*
 * Builds the directory data that the access tests read and checks that a stale write is refused.
 * setUpBeforeClass first removes subtrees left by earlier runs, using its own LDAP context that it
 * closes in finally. Each test adds a root organisation under the base DN and then adds three
 * children under the DN returned for that root, so the root must be stored before its children.
 * The concurrency test reads "JUnit Organisation" and therefore needs addOrganisation to have
 * stored it.
 */
package com.lanbelor.organisation.junit;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.objectclass.core.Device;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.organisation.dataobject.ExtendedOrganisation;
import com.lanbelor.organisation.dataobject.ExtendedOrganisationalUnit;
import com.lanbelor.organisation.manager.OrganisationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class OrganisationCreationTest extends LdapTestConnection
{

	private static OrganisationManager manager = null;



	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		LdapConnection connection = getSimpleLdapTestConnection();
		manager = new OrganisationManager(connection);

		LdapContext dctx = null;
		try
		{
			dctx = connection.connect(null);
			// Removing a root subtree also removes the three child organisations, because they are
			// stored beneath its DN. Dummy1 and Dummy2 are the entries that OrganisationRemoveTest
			// adds.
			manager.removeLdapEntryAndSubtree(dctx, "o=JUnit Organisation," + connection.getLdapConfiguration().getBaseDN());
			manager.removeLdapEntryAndSubtree(dctx, "o=JUnit ExtendedOrganisation," + connection.getLdapConfiguration().getBaseDN());
			manager.removeLdapEntryAndSubtree(dctx, "o=Dummy1," + connection.getLdapConfiguration().getBaseDN());
			// An exception from any removal skips every removal after it. The finally block still
			// closes the context.
			manager.removeLdapEntryAndSubtree(dctx, "o=Dummy2," + connection.getLdapConfiguration().getBaseDN());

		}
		catch (Exception e)
		{
			// cleanup of earlier test data is best effort
			return;
		}
		finally
		{
			if (dctx != null)
			{
				// Runs on success, on failure and after the early return, so the context is never
				// left open.
				dctx.close();
			}
		}
	}

	@Test
	public void addOrganisation() throws NamingException, IOException, ConcurrentModificationException
	{
		Organization org = new Organization("JUnit Organisation");
		// The returned organisation carries the DN it was stored under, and the children below are
		// added beneath org.getDN().
		org = manager.addOrganisation(getSimpleLdapTestConnection().getLdapConfiguration().getBaseDN(), org, false);

		Organization org1 = new Organization("JUnit Organisation1");
		// Units and devices are attached in memory before saving. The access test's counts show
		// that addOrganisation stores them along with the organisation.
		org1.addDevice(new Device("JUnit Device1.1"));

		Organization org2 = new Organization("JUnit Organisation2");
		org2.addOrganisationalUnit(new OrganizationalUnit("JUnit2.1"));
		OrganizationalUnit unit = new OrganizationalUnit("JUnit2.2");
		unit.addDevice(new Device("JUnit Device2.2.1"));
		unit.addDevice(new Device("JUnit Device2.2.2"));
		org2.addOrganisationalUnit(unit);

		Organization org3 = new Organization("JUnit Organisation3");

		List<OrganizationalUnit> units = new ArrayList<OrganizationalUnit>();
		units.add(new OrganizationalUnit("JUnit3.1"));
		units.add(new OrganizationalUnit("JUnit3.2"));
		units.add(new OrganizationalUnit("JUnit3.3"));
		List<Device> devices = new ArrayList<Device>();
		devices.add(new Device("JUnit Device3.3.1"));
		devices.add(new Device("JUnit Device3.3.2"));
		devices.add(new Device("JUnit Device3.3.3"));
		// Index 2 is JUnit3.3, the third unit, so only that unit gets the three devices.
		units.get(2).setDevices(devices);
		org3.setOrganisationalUnits(units);

		// Each child is stored beneath JUnit Organisation, so removing that single subtree in
		// setUpBeforeClass clears all of them.
		manager.addOrganisation(org.getDN(), org1, false);
		manager.addOrganisation(org.getDN(), org2, false);
		manager.addOrganisation(org.getDN(), org3, false);
	}

	@Test
	public void addExtendedOrganisation() throws NamingException, IOException, ConcurrentModificationException
	{
		ExtendedOrganisation organisation = new ExtendedOrganisation("JUnit ExtendedOrganisation");
		organisation.setOID("0");
		organisation.setDisplayable(true);
		organisation.setStreet(new String[] { "Hasengasse" });
		Organization org = manager.addOrganisation(getSimpleLdapTestConnection().getLdapConfiguration().getBaseDN(), organisation, false);

		ExtendedOrganisation org1 = new ExtendedOrganisation("JUnit ExtendedOrganisation1");
		org1.setOID("1");
		org1.setDisplayable(true);
		org1.setSt(new String[] { "Austria" });
		org1.addDevice(new Device("JUnit Device1.1 "));

		ExtendedOrganisation org2 = new ExtendedOrganisation("JUnit ExtendedOrganisation2");
		org2.setOID("2");
		org2.setBusinessCategory(new String[] { "Hospital" });
		// A plain OrganizationalUnit and an ExtendedOrganisationalUnit are mixed under one
		// extended organisation.
		org2.addOrganisationalUnit(new OrganizationalUnit("JUnit2.1"));
		ExtendedOrganisationalUnit unit = new ExtendedOrganisationalUnit("JUnit2.2");
		unit.setOID("2.2");
		unit.setDisplayable(true);
		unit.addDevice(new Device("JUnit Device2.2.1"));
		unit.addDevice(new Device("JUnit Device2.2.2"));
		// getDevices returns an array, and index 1 is JUnit Device2.2.2, the second device added.
		unit.getDevices()[1].addSerialNumber("2.2.2");
		org2.addOrganisationalUnit(unit);

		ExtendedOrganisation org3 = new ExtendedOrganisation("JUnit ExtendedOrganisation3");
		org3.setOID("3");
		org3.setTelephoneNumber(new String[] { "1234567890" });

		List<OrganizationalUnit> units = new ArrayList<OrganizationalUnit>();
		units.add(new ExtendedOrganisationalUnit("JUnit3.1"));
		units.add(new ExtendedOrganisationalUnit("JUnit3.2"));
		ExtendedOrganisationalUnit extUnit = new ExtendedOrganisationalUnit("JUnit3.3");
		extUnit.setOID("3.3");
		units.add(extUnit);
		List<Device> devices = new ArrayList<Device>();
		devices.add(new Device("JUnit Device3.3.1"));
		devices.add(new Device("JUnit Device3.3.2"));
		devices.add(new Device("JUnit Device3.3.3"));
		// Index 2 is JUnit Device3.3.3, so only the last device gets a serial number.
		devices.get(2).addSerialNumber("3.3.3");
		units.get(2).setDevices(devices);
		org3.setOrganisationalUnits(units);

		manager.addOrganisation(org.getDN(), org1, false);
		manager.addOrganisation(org.getDN(), org2, false);
		manager.addOrganisation(org.getDN(), org3, false);
	}

	@Test(expected = ConcurrentModificationException.class)
	public void addOrganisationConcurrentModification() throws NamingException, IOException, ConcurrentModificationException, InterruptedException
	{
		// Both reads fetch the same stored entry, and the pauses put at least a second between
		// each read and write. After org1 is written with true as the flag, org2 still holds the
		// state read before that write, so writing org2 with the same flag must raise
		// ConcurrentModificationException.
		Organization org1 = manager.getOrganisationForName("JUnit Organisation");
		org1.addDescription("JUnit Root Organisation");

		Thread.sleep(1000);
		Organization org2 = manager.getOrganisationForName("JUnit Organisation");
		org2.addDescription(null);

		manager.addOrganisation(org1, true);

		Thread.sleep(1000);
		manager.addOrganisation(org2, true);
	}

}
