/*
 * Gathers one EnhancedTestNG per bundle context through addTests, then runTests configures, runs
 * and combines them all into a single pass or fail report. Every TestNG shares one
 * TestNGTestListener, so the logged counts add up across bundles and across repeated runTests
 * calls. With no bundles added, runTests reports success.
 */
package org.ow2.util.testng4osgi.launcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;
import org.ow2.util.maven.osgi.launcher.test.api.ITestConfiguration;
import org.ow2.util.maven.osgi.launcher.test.api.ITestLauncher;
import org.ow2.util.maven.osgi.launcher.test.api.ITestReport;
import org.ow2.util.testng4osgi.factory.TestNGObjectFactory;
import org.ow2.util.testng4osgi.listener.TestNGTestListener;
import org.testng.TestNG;

/**
 * Launch the tests.
 *
 */
public class TestNGLauncher implements ITestLauncher {

    /**
     * Define the logger.
     */
    private static final Log LOGGER = LogFactory.getLog(TestNGLauncher.class);

    /**
     * List of tests.
     */
    private Map<BundleContext, EnhancedTestNG> testNGs = null;

    /**
     * Report listener.
     */
    private TestNGTestListener reportListener = null;


    /**
     * Default constructor.
     */
    public TestNGLauncher() {
        // Keyed by bundle context, so adding tests again for the same context replaces its earlier
        // TestNG.
        this.testNGs = new HashMap<BundleContext, EnhancedTestNG>();
        this.reportListener = new TestNGTestListener();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void addTests(final BundleContext bundleContext, final List<Class<?>> classes) {

        // Create, configure and add the new TestNG
        EnhancedTestNG testNG = new EnhancedTestNG(bundleContext);
        testNG.setOSGiClasses(classes);
        // The factory creates each test instance and fills its @Inject fields and one-argument
        // setters from the bundle context or its services.
        testNG.setObjectFactory(new TestNGObjectFactory(bundleContext));
        testNG.addListener(this.reportListener);

        // Store it into the current class
        this.testNGs.put(bundleContext, testNG);
    }


    /**
     * @inheritDoc
     */
    @Override
    public ITestReport runTests(final ITestConfiguration configuration) {

        // Configure each TestNG
        for (Iterator<EnhancedTestNG> it = this.testNGs.values().iterator(); it.hasNext(); ) {
            TestNG testNG = it.next();

            // Output directory
            if (configuration.getOutputDirectory() != null) {
                // Without an output directory, TestNG keeps its own default.
                testNG.setOutputDirectory(configuration.getOutputDirectory().getAbsolutePath());
            }
        }

        // Run each TestNG
        for (Iterator<EnhancedTestNG> it = this.testNGs.values().iterator(); it.hasNext(); ) {
            TestNG testNG = it.next();
            // Runs one bundle after another; EnhancedTestNG.run catches exceptions, so a failing
            // bundle does not stop the rest.
            testNG.run();
        }

        // Status
        int status = 0;
        for (Iterator<EnhancedTestNG> it = this.testNGs.values().iterator(); it.hasNext(); ) {
            TestNG testNG = it.next();
            // Bitwise OR: statuses 0 and 1 give 1, so the report is a success only when every
            // TestNG returned 0.
            status |= testNG.getStatus(); 
        }

        LOGGER.info("Report : Run ''{0}'', Failures : ''{1}'', Skipped : ''{2}'', Success : ''{3}''",
                          this.reportListener.getTestStart(),
                          this.reportListener.getFailures(),
                          this.reportListener.getSkipped(),
                          this.reportListener.getTestSuccess());

        // Build the report
        return new TestReport(0 == status);
    }

}
