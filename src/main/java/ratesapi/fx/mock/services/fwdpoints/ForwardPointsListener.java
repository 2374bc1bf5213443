/*
 * Callback for each set of forward points a ForwardPointsGenerator publishes for a pair.
 */
package ratesapi.fx.mock.services.fwdpoints;

import ratesapi.fx.mock.domain.ForwardPoints;

public interface ForwardPointsListener {

    void newForwardPoints(ForwardPoints points);
}
