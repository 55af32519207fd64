package org.ow2.util.maven.osgi.launcher.test.api;

import java.util.List;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the maker's test API, which can't be had: the service that the test-launcher
 * program calls to run the tests of the bundles under test.
 */
public interface ITestLauncher {

    /**
     * Add the test classes of a bundle.
     * @param bundleContext Context of the bundle under test.
     * @param classes Classes of that bundle.
     */
    void addTests(BundleContext bundleContext, List<Class<?>> classes);

    /**
     * Run every test added.
     * @param configuration How to run them.
     * @return The report of the run.
     */
    ITestReport runTests(ITestConfiguration configuration);
}
