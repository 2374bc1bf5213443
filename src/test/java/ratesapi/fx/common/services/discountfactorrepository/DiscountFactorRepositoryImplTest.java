/*
 * Tests the discount factor cache of DiscountFactorRepositoryImpl, each repository built through
 * configure with only cacheTimeoutInMillis. Fetches go through the registry's CommandExecutor
 * session, which tests open as needed and closeSession shuts after each one. A returned object
 * that is the same as before shows a cache hit; a different one shows a new fetch.
 */
package ratesapi.fx.common.services.discountfactorrepository;

import com.db.tradingplus.common.command.ServerCommandException;
import com.db.tradingplus.common.services.commandexecutor.DefaultCommandExecutor;
import com.db.tradingplus.common.system.Registry;

import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class DiscountFactorRepositoryImplTest {
    private final DefaultCommandExecutor session =
        (DefaultCommandExecutor) Registry.getInstance().lookup("CommandExecutor");

    /**
     * Builds a fresh repository on each call, so no cache is shared between instances; the timeout
     * goes in as the text value of a cacheTimeoutInMillis child.
     */
    private static DiscountFactorRepositoryImpl repository(long timeout) throws Exception {
        DefaultConfiguration timeoutConfig = new DefaultConfiguration("cacheTimeoutInMillis", "test");
        timeoutConfig.setValue(String.valueOf(timeout));
        DefaultConfiguration config = new DefaultConfiguration("component", "test");
        config.addChild(timeoutConfig);
        DiscountFactorRepositoryImpl repository = new DiscountFactorRepositoryImpl();
        repository.configure(config);
        return repository;
    }

    @After
    public void closeSession() {
        // Leaves no session open for the next test, which failedFetchIsNotCached needs.
        session.closeSession();
    }

    @Test
    public void factorsAreCachedUntilTheTimeout() throws Exception {
        session.openSession("TESTUSER");
        DiscountFactorRepositoryImpl lasting = repository(60000);
        // Two calls well within the 60-second timeout return the same object.
        assertSame(lasting.getDiscountFactors("EUR"), lasting.getDiscountFactors("EUR"));

        DiscountFactorRepositoryImpl brief = repository(1);
        DiscountFactors first = brief.getDiscountFactors("EUR");
        // Sleeping 20 ms outlasts the 1 ms timeout, so the next call fetches a new object.
        Thread.sleep(20);
        assertNotSame(first, brief.getDiscountFactors("EUR"));
    }

    @Test
    public void failedFetchIsNotCached() throws Exception {
        DiscountFactorRepositoryImpl repository = repository(60000);
        // Without a session the fetch throws ServerCommandException; the success on the same
        // instance after openSession shows the failure left nothing cached for USD.
        try {
            repository.getDiscountFactors("USD");
            fail("fetched without a session");
        } catch (ServerCommandException expected) {
        }
        session.openSession("TESTUSER");
        assertNotNull(repository.getDiscountFactors("USD"));
    }
}
