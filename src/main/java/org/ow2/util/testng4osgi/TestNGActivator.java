/*
 * Wires a single TestNGLauncher into the framework: a BundleTracker watching ACTIVE bundles feeds
 * it test classes, and the same launcher is published as the ITestLauncher service that runs them.
 * stop undoes start in reverse order, unregistering the service before closing the tracker.
 */
package org.ow2.util.testng4osgi;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.BundleTracker;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;
import org.ow2.util.maven.osgi.launcher.test.api.ITestLauncher;
import org.ow2.util.testng4osgi.launcher.TestNGLauncher;
import org.ow2.util.testng4osgi.tracker.TestNGBundleTracker;

public class TestNGActivator implements BundleActivator {

    /**
     * Logger.
     */
    private static final Log LOGGER = LogFactory.getLog(TestNGActivator.class);

    /**
     * Bundle tracker used to discover bundles containing Test.
     */
    private BundleTracker bundleTracker = null;
    
    /**
     * Registration of ITestLauncher.
     */
    private ServiceRegistration<ITestLauncher> registration = null;

    @Override
    public void start(final BundleContext bundleContext) throws Exception {

        // Create the TestNGLauncher
        TestNGLauncher testNGLauncher = new TestNGLauncher();

        // Build the BundleTracker
        this.bundleTracker = new BundleTracker(bundleContext, Bundle.ACTIVE, new TestNGBundleTracker(testNGLauncher));
        // Opening the tracker before registering the service means bundles that are already ACTIVE
        // are scanned first, so their tests are queued by the time the service becomes visible.
        this.bundleTracker.open();

        // Register the ITestLauncher service
        LOGGER.debug("Registering service ''{0}''", ITestLauncher.class);
        this.registration = bundleContext.registerService(ITestLauncher.class, testNGLauncher, null);

    }

    @Override
    public void stop(final BundleContext context) throws Exception {

        // Unregister the ITestLauncher service
        if (this.registration != null) {
            // The null checks let stop run even if start failed before assigning these fields.
            this.registration.unregister();
        }

        // Stop the bundle tracker
        if (this.bundleTracker != null) {
            this.bundleTracker.close();
        }
    }

}
