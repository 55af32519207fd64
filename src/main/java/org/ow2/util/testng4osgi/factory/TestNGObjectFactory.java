package org.ow2.util.testng4osgi.factory;

import org.osgi.framework.BundleContext;
import org.ow2.util.testng4osgi.inject.TestNGInject;
import org.testng.IObjectFactory2;

public class TestNGObjectFactory implements IObjectFactory2 {

    /**
     * Default serial version id.
     */
    private static final long serialVersionUID = 1704618482226341327L;

    /**
     * Inject required value in the new instance objects.
     */
    private TestNGInject testNGInject = null;

    /**
     * Build a new TestNG Factory.
     * @param bundleContext Context of the running bundle.
     */
    public TestNGObjectFactory(final BundleContext bundleContext) {
        this.testNGInject = new TestNGInject(bundleContext);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object newInstance(final Class<?> clazz) {

        // Create the new instance
        Object instance = null;
        try {
            instance = clazz.newInstance();
        } catch (Exception e) {
            // Any instantiation failure, including a missing no-argument constructor, is rethrown
            // unchecked.
            throw new IllegalStateException("Error while making instance", e);
        }

        // Inject references
        this.testNGInject.inject(instance);

        // Returns the objects
        return instance;
    }

}
