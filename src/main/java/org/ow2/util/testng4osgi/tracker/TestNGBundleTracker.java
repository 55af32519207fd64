/*
 * Decides whether a bundle entering the ACTIVE state holds TestNG tests. The bundle must be wired
 * to import org.testng.annotations; then every class entry found from its root is turned into a
 * class name, loaded through the bundle's class loader and handed to the launcher. addingBundle
 * always returns null, so BundleTracker never tracks the bundle and the modified and removed
 * callbacks stay empty.
 */
package org.ow2.util.testng4osgi.tracker;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.util.tracker.BundleTrackerCustomizer;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;
import org.ow2.util.testng4osgi.launcher.TestNGLauncher;

public class TestNGBundleTracker implements BundleTrackerCustomizer {

    /**
     * Package name of the TestNG annotations.
     */
    private static final String TESTNG_ANNOTATION_PACKAGE = "org.testng.annotations";

    /**
     * Logger.
     */
    private static final Log LOGGER = LogFactory.getLog(TestNGBundleTracker.class);

    /**
     * TestNG Launcher.
     */
    private TestNGLauncher testNGLauncher =  null;

    /**
     * Default constructor.
     */
    public TestNGBundleTracker(final TestNGLauncher testNGLauncher) {
        this.testNGLauncher = testNGLauncher;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object addingBundle(final Bundle bundle, final BundleEvent event) {

        // Get the bundle "wires" (instances)
        BundleWiring bundleWiring = bundle.adapt(BundleWiring.class);
        // Wires in the package namespace, one per imported package; the result is null when the
        // bundle's wiring is no longer in use.
        List<BundleWire> importPackages = bundleWiring.getRequiredWires("osgi.wiring.package");
        if (importPackages == null) {
            return null;
        }

        // Search if the TestNG packages is in the wired packages
        boolean found = false;
        // Stops at the first wire whose package attribute is the TestNG annotations package.
        for (int i = 0; !found && i < importPackages.size(); i++) {
            BundleWire bundleWire = importPackages.get(i);
            BundleCapability bundleCapability = bundleWire.getCapability();
            if (bundleCapability != null) {
                final Map<String, Object> attributes = bundleCapability.getAttributes();
                if (attributes != null) {
                    Object packageName = attributes.get("osgi.wiring.package");
                    if (TESTNG_ANNOTATION_PACKAGE.equals(packageName)) {
                        found = true;
                    }
                }
            }
        }
        if (!found) {
            return null;
        }
        LOGGER.debug("The TestNG import has been found in the bundle ''{0}'' with id ''{1}''", bundle.getSymbolicName(), bundle.getBundleId());

        // List all the classes
        List<URL> classEntriesURL = bundleWiring.findEntries("/", "*.class", 1);
        // The recursive search covers every directory below the root; a null list means no tests
        // are added.
        if (classEntriesURL == null) {
            return null;
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (URL url : classEntriesURL) {
            // Get the resource path
            String path = url.getPath();

            String className = null;
            // Example: path /a/b/MyTest.class drops the leading slash, becomes a.b.MyTest.class
            // and loses the six-character suffix to give a.b.MyTest.
            if (path != null) {
                // Remove the "/" at the beginning
                className = path.substring(1);
                // Decode the class name
                className = className.replace("/", ".");
                if (className.endsWith(".class")) {
                    className = className.substring(0, className.length() - 6);
                } else {
                    LOGGER.warn("Invalid class named ''{0}''", className);
                    className = null;
                }
            }

            if (className != null) {
                try {
                    // Loading through the bundle's own class loader resolves the class against the
                    // bundle's imports and contents.
                    Class<?> clazz = bundleWiring.getClassLoader().loadClass(className);
                    classes.add(clazz);
                } catch (ClassNotFoundException e) {
                    // A class that fails to load is logged and skipped, and the others are still
                    // added.
                    LOGGER.error("Unable to load class ''{0}''", className, e);
                }
            }
        }
        // Every loadable class is passed, annotated or not; an empty list adds no TestNG for the
        // bundle.
        if (!classes.isEmpty()) {
            LOGGER.debug("classes = {0}", classes);

            this.testNGLauncher.addTests(bundle.getBundleContext(), classes);
        }

        // Returning null keeps the bundle untracked, so it is offered again each time it becomes
        // ACTIVE.
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void modifiedBundle(final Bundle bundle, final BundleEvent event, final Object object) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void removedBundle(final Bundle bundle, final BundleEvent event, final Object object) {
    }
}
