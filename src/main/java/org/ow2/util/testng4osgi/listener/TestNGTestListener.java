package org.ow2.util.testng4osgi.listener;

import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;

/**
 * Listen to test runs and compute the number of failures.
 *
 */
public class TestNGTestListener implements ITestListener {

    /**
     * Number of start.
     */
    private int start = 0;

    /**
     * Number of finish.
     */
    private int finish = 0;

    /**
     * Number of failures.
     */
    private int failures = 0;

    /**
     * Number of skipped tests.
     */
    private int skipped = 0;

    /**
     * Number of test start.
     */
    private int testStart = 0;

    /**
     * Number of test success.
     */
    private int testSuccess = 0;

    /**
     * @inheritDoc
     */
    @Override
    public void onFinish(final ITestContext context) {
        // Counts test contexts, which are one per test element, not test methods.
        this.finish++;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStart(final ITestContext context) {
        this.start++;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onTestFailedButWithinSuccessPercentage(final ITestResult result) {
        // Do nothing
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onTestFailure(final ITestResult result) {
        // Failures within the success percentage arrive through another callback and are not
        // counted here.
        this.failures++;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onTestSkipped(final ITestResult result) {
        this.skipped++;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onTestStart(final ITestResult result) {
        // Counts every test method start. Successes, failures and skips are counted separately, so
        // their sum can be lower than this.
        this.testStart++;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onTestSuccess(final ITestResult result) {
        this.testSuccess++;
    }

    /**
     * @return the start
     */
    public int getStart() {
        return this.start;
    }

    /**
     * @return the finish
     */
    public int getFinish() {
        return this.finish;
    }

    /**
     * @return the failures
     */
    public int getFailures() {
        return this.failures;
    }

    /**
     * @return the skipped
     */
    public int getSkipped() {
        return this.skipped;
    }

    /**
     * @return the testStart
     */
    public int getTestStart() {
        return this.testStart;
    }

    /**
     * @return the testSuccess
     */
    public int getTestSuccess() {
        return this.testSuccess;
    }

}
