/*
 * Bundles the organisational unit creation, access and removal test classes into one JUnit 4
 * suite, which AllOrganisationTests runs second.
 */
package com.lanbelor.organisation.junit.suites;

import com.lanbelor.organisation.junit.OrganisationalUnitAccessTest;
import com.lanbelor.organisation.junit.OrganisationalUnitCreationTest;
import com.lanbelor.organisation.junit.OrganisationalUnitRemoveTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Defines the junit test suite for organisational units.
 */
@RunWith( Suite.class )
@Suite.SuiteClasses(
{
  // Entries run in the order listed, so creation comes before access and removal.
  OrganisationalUnitCreationTest.class,
  OrganisationalUnitAccessTest.class,
  OrganisationalUnitRemoveTest.class
} )
public class OrganisationalUnitTests
{

}
