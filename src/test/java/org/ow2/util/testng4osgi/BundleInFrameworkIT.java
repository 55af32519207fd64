package org.ow2.util.testng4osgi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.ow2.util.host.TestHost;
import org.ow2.util.maven.osgi.launcher.test.api.ITestLauncher;
import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Runs the bundle jar in a Felix framework started by the host stand-in, as the test-launcher
 * program does, beside TestNG and the sample test bundles.
 */
public class BundleInFrameworkIT {

    /**
     * This bundle.
     */
    private static final String BUNDLE = "target/testng4osgi.jar";

    /**
     * TestNG.
     */
    private static final String TESTNG = "target/bundles/testng.jar";

    /**
     * The bundle TestNG needs.
     */
    private static final String JCOMMANDER = "target/bundles/jcommander.jar";

    /**
     * Logger of this bundle's classes, kept so that its handler stays.
     */
    private static final Logger LOGGER = Logger.getLogger("org.ow2.util.testng4osgi");

    /**
     * Records logged by this bundle during a test.
     */
    private final List<LogRecord> records = new ArrayList<LogRecord>();

    /**
     * Keeps the records.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(final LogRecord record) {
            BundleInFrameworkIT.this.records.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * Framework of the test.
     */
    private Framework framework = null;

    @BeforeMethod
    public void catchLogs() {
        this.records.clear();
        LOGGER.addHandler(this.handler);
    }

    @AfterMethod
    public void stop() throws Exception {
        LOGGER.removeHandler(this.handler);
        this.framework.stop();
        this.framework.waitForStop(0);
    }

    @Test
    public void activation() throws Exception {
        start(BUNDLE, TESTNG, JCOMMANDER);
        Assert.assertNotNull(this.framework.getBundleContext().getServiceReference(ITestLauncher.class));
        bundle("org.ow2.util.testng4osgi").stop();
        Assert.assertNull(this.framework.getBundleContext().getServiceReference(ITestLauncher.class));
    }

    @Test
    public void discoveryRunAndReport() throws Exception {
        // sample.inject is active before the tracker opens, sample.failing starts after it.
        start("target/testng4osgi-sample-inject.jar", BUNDLE, TESTNG, JCOMMANDER,
              "target/testng4osgi-sample-failing.jar");
        File output = new File("target/it/discovery");
        Assert.assertFalse(TestHost.runTests(this.framework.getBundleContext(), output));

        // One suite for each test bundle, none for TestNG's own or jcommander.
        String[] suites = output.list((dir, name) -> name.startsWith("Bundle_"));
        Assert.assertEquals(new HashSet<String>(Arrays.asList(suites)), new HashSet<String>(Arrays.asList(
                "Bundle_sample.inject_" + bundle("sample.inject").getBundleId(),
                "Bundle_sample.failing_" + bundle("sample.failing").getBundleId())));
        Assert.assertTrue(new File(output, "testng-results.xml").isFile());
        Assert.assertEquals(this.records.get(this.records.size() - 1).getMessage(),
                            "Report : Run '3', Failures : '1', Skipped : '0', Success : '2'");
    }

    @Test
    public void injection() throws Exception {
        // The sample's test checks its own BundleContext and the ITestLauncher service, in its own
        // field and setter and in those it inherits.
        start(BUNDLE, TESTNG, JCOMMANDER, "target/testng4osgi-sample-inject.jar");
        Assert.assertTrue(TestHost.runTests(this.framework.getBundleContext(), new File("target/it/injection")));
    }

    @Test
    public void missingService() throws Exception {
        start(BUNDLE, TESTNG, JCOMMANDER, "target/testng4osgi-sample-missing.jar");
        Assert.assertFalse(TestHost.runTests(this.framework.getBundleContext(), new File("target/it/missing")));
        Throwable thrown = this.records.get(0).getThrown();
        Assert.assertTrue(thrown instanceof IllegalStateException);
        Assert.assertTrue(thrown.getMessage().startsWith("Unable to find value for the 'notRegistered' field"));
    }

    /**
     * Start a framework, then the given bundles in that order.
     * @param jars Bundle jars.
     * @throws Exception If the framework or a bundle fails.
     */
    private void start(final String... jars) throws Exception {
        this.framework = TestHost.startFramework();
        TestHost.startBundles(this.framework, Arrays.asList(jars));
    }

    /**
     * @param symbolicName Symbolic name.
     * @return The installed bundle of that name.
     */
    private Bundle bundle(final String symbolicName) {
        for (Bundle bundle : this.framework.getBundleContext().getBundles()) {
            if (symbolicName.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        throw new IllegalArgumentException(symbolicName);
    }
}
