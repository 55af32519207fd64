package org.ow2.util.testng4osgi.sample.missing;

import javax.inject.Inject;

import org.testng.annotations.Test;

/**
 * Sample test bundle: asks for a service that nothing registers.
 */
public class MissingServiceSample {

    /**
     * No Runnable service is registered.
     */
    @Inject
    private Runnable notRegistered;

    @Test
    public void neverRuns() {
    }
}
