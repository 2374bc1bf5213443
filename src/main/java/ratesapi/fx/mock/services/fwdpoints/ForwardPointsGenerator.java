package ratesapi.fx.mock.services.fwdpoints;

/**
 * Publishes forward points per currency pair.
 */
public interface ForwardPointsGenerator {

    /**
     * The listener gets the latest points at once, if there are some, and then every new set.
     */
    void addForwardPointsListener(String pairname, ForwardPointsListener listener);

    void removeForwardPointsListener(String pairname, ForwardPointsListener listener);
}
