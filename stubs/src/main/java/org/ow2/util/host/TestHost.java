package org.ow2.util.host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.ow2.util.maven.osgi.launcher.test.api.ITestLauncher;

/**
 * Stand-in for the maker's test-launcher program, which loads this bundle and can't be had. It
 * starts an Apache Felix framework that exports the stub packages and javax.inject from its own
 * class path, installs the bundle jars it is given and starts them in that order, runs the tests
 * through the ITestLauncher service, prints whether they all passed and stops the framework.
 * Usage: TestHost OUTPUT_FOLDER BUNDLE_JAR...
 */
public final class TestHost {

    /**
     * Packages of the host's class path that the bundles import.
     */
    private static final String EXTRA_PACKAGES =
            "org.ow2.util.log,org.ow2.util.maven.osgi.launcher.test.api,javax.inject";

    /**
     * No instance.
     */
    private TestHost() {
    }

    /**
     * @param args The output folder, then the bundle jars.
     * @throws Exception If the framework or a bundle fails.
     */
    public static void main(final String[] args) throws Exception {
        boolean success;
        Framework framework = startFramework();
        try {
            startBundles(framework, Arrays.asList(args).subList(1, args.length));
            success = runTests(framework.getBundleContext(), new File(args[0]));
        } finally {
            framework.stop();
            framework.waitForStop(0);
        }
        System.out.println("Success: " + success);
        System.exit(success ? 0 : 1);
    }

    /**
     * @return A started framework with a fresh storage folder.
     * @throws Exception If it fails to start.
     */
    public static Framework startFramework() throws Exception {
        Map<String, String> configuration = new HashMap<String, String>();
        configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        configuration.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, EXTRA_PACKAGES);
        Framework framework = new FrameworkFactory().newFramework(configuration);
        framework.start();
        return framework;
    }

    /**
     * Install the bundle jars, then start them in the same order.
     * @param framework Started framework.
     * @param jars Paths of the bundle jars.
     * @throws Exception If a bundle fails to install or start.
     */
    public static void startBundles(final Framework framework, final List<String> jars) throws Exception {
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (String jar : jars) {
            bundles.add(framework.getBundleContext().installBundle(new File(jar).toURI().toString()));
        }
        for (Bundle bundle : bundles) {
            bundle.start();
        }
    }

    /**
     * @param context Context of the framework.
     * @param outputDirectory Folder of the reports.
     * @return Whether every test passed.
     */
    public static boolean runTests(final BundleContext context, final File outputDirectory) {
        ServiceReference<ITestLauncher> reference = context.getServiceReference(ITestLauncher.class);
        return context.getService(reference).runTests(() -> outputDirectory).success();
    }
}
