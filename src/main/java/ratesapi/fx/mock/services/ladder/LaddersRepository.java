package ratesapi.fx.mock.services.ladder;

import ratesapi.fx.mock.domain.Ladders;

public interface LaddersRepository {

    /**
     * The ladders of a pair. Every client gets the same ladders here.
     */
    Ladders lookup(String clientId, String currencyPair);
}
