package org.ow2.util.testng4osgi.launcher;

import org.ow2.util.maven.osgi.launcher.test.api.ITestReport;

/**
 * Provides the report of a set of tests.
 *
 */
public class TestReport implements ITestReport {

    /**
     * Success status.
     */
    private boolean success;

    /**
     * Constructor with the test result.
     * @param success Is this report a success ?
     */
    public TestReport(final boolean success) {
        this.success = success;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean success() {
        // Set at construction. The launcher passes true only when every TestNG status was 0.
        return this.success;
    }

}
