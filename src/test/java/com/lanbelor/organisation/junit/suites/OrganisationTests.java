/*
 * Bundles the organisation creation, access and removal test classes into one JUnit 4 suite that
 * AllOrganisationTests runs first.
 */
package com.lanbelor.organisation.junit.suites;

import com.lanbelor.organisation.junit.OrganisationAccessTest;
import com.lanbelor.organisation.junit.OrganisationCreationTest;
import com.lanbelor.organisation.junit.OrganisationRemoveTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Defines the junit test suite for organisations.
 */
@RunWith( Suite.class )
@Suite.SuiteClasses(
{
  // Listed order is run order, so creation precedes access and removal.
  OrganisationCreationTest.class,
  OrganisationAccessTest.class,
  OrganisationRemoveTest.class
} )
public class OrganisationTests
{

}
