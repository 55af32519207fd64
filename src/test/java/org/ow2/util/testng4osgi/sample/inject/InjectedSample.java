package org.ow2.util.testng4osgi.sample.inject;

import javax.inject.Inject;

import org.osgi.framework.BundleContext;
import org.ow2.util.maven.osgi.launcher.test.api.ITestLauncher;
import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Sample test bundle: checks what was injected in its field and its setter, and in those it inherits.
 */
public class InjectedSample extends InjectedBase {

    /**
     * Context of this bundle.
     */
    @Inject
    private BundleContext bundleContext;

    /**
     * The ITestLauncher service.
     */
    private ITestLauncher testLauncher;

    /**
     * @param testLauncher The ITestLauncher service.
     */
    @Inject
    public void setTestLauncher(final ITestLauncher testLauncher) {
        this.testLauncher = testLauncher;
    }

    @Test
    public void injected() {
        Assert.assertEquals(this.bundleContext.getBundle().getSymbolicName(), "sample.inject");
        Assert.assertNotNull(this.testLauncher);
        Assert.assertSame(this.baseContext, this.bundleContext);
        Assert.assertNotNull(this.baseLauncher);
    }
}
