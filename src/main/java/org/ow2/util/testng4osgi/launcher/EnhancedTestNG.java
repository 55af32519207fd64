/*
 * Adapts TestNG to one bundle: setOSGiClasses turns a class list into a single-test suite named
 * after the bundle and must be called before run. run turns any exception into a failure flag
 * instead of throwing it to the caller.
 */
package org.ow2.util.testng4osgi.launcher;

import java.util.Arrays;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;
import org.testng.TestNG;
import org.testng.internal.Utils;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

public class EnhancedTestNG extends TestNG {

    /**
     * Logger.
     */
    private static final Log LOGGER = LogFactory.getLog(EnhancedTestNG.class);

    /**
     * Current bundle context.
     */
    private BundleContext bundleContext = null;

    /**
     * Current TestNG instance.
     * @param bundleContext Current bundle context.
     */
    public EnhancedTestNG(final BundleContext bundleContext) {
        super();
        this.bundleContext = bundleContext;
    }


    /**
     * Set the tests as OSGi classes.
     * @param classes Test classes.
     */
    @SuppressWarnings("unchecked")
    public void setOSGiClasses(final List<Class<?>> classes) {

        // Build the list of classes
        XmlClass[] xmlClassesArray = Utils.classesToXmlClasses(classes.toArray(new Class[classes.size()]));

        // Generate the XML test
        Bundle bundle = this.bundleContext.getBundle();
        // Example: symbolic name my.tests with id 12 gives Bundle_my.tests_12, and the id keeps
        // names distinct when bundles share a symbolic name.
        String suiteName = "Bundle_".concat(bundle.getSymbolicName()).concat("_").concat(Long.toString(bundle.getBundleId()));
        XmlSuite xmlSuite = new XmlSuite();
        xmlSuite.setName(suiteName);

        // The test is built against the suite and holds every given class.
        XmlTest xmlTest = new XmlTest(xmlSuite);
        xmlTest.setName("Test");
        xmlTest.setXmlClasses(Arrays.asList(xmlClassesArray));
        setCommandLineSuite(xmlSuite);
    }

    @Override
    public void run() {
        try {
            super.run();
        } catch (RuntimeException e) {
            LOGGER.error("Error while running TestNG", e);
            // Marking the failure makes getStatus nonzero, so the launcher reports the whole run
            // as failed rather than losing the error.
            setHasFailure(true);
        } catch (Exception e) {
            LOGGER.error("Error while running TestNG", e);
            setHasFailure(true);
        }
    }

}
