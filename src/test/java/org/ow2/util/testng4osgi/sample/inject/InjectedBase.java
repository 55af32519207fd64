package org.ow2.util.testng4osgi.sample.inject;

import javax.inject.Inject;

import org.osgi.framework.BundleContext;
import org.ow2.util.maven.osgi.launcher.test.api.ITestLauncher;

/**
 * Base class of the sample test: its field and setter are inherited.
 */
public class InjectedBase {

    /**
     * Context of this bundle, in an inherited field.
     */
    @Inject
    protected BundleContext baseContext;

    /**
     * The ITestLauncher service, from an inherited setter.
     */
    protected ITestLauncher baseLauncher;

    /**
     * @param baseLauncher The ITestLauncher service.
     */
    @Inject
    public void setBaseLauncher(final ITestLauncher baseLauncher) {
        this.baseLauncher = baseLauncher;
    }
}
