// Stand-in for the trading platform's client rate manager.
package com.db.fxit.fxplusimpl.pricing;

public interface GuiRateManager {
}
