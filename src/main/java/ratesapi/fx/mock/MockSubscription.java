/*
 * Runs a mock subscription that can fail at random on subscribe, and otherwise starts a spot or
 * outright quote generator; unsubscribe and stream termination are both passed on to that
 * generator.
 */
package ratesapi.fx.mock;

import com.db.tradingplus.common.system.Registry;

import java.util.Random;

import ratesapi.fx.FxApiException;
import ratesapi.fx.common.Subscription;
import ratesapi.fx.common.SubscriptionRequest;
import ratesapi.fx.mock.services.properties.MockProperties;

class MockSubscription extends Subscription
{
   /**
    * A fixed seed gives the same sequence of pass and fail outcomes on every run for a given
    * failure chance.
    */
   private Random random = new Random(0);
   private QuotesGenerator generator;

   MockSubscription(final SubscriptionRequest request)
   {
      super(request);
   }

   public void subscribe() throws FxApiException
   {
      final MockProperties mockProperties =
               (MockProperties)Registry.getInstance().lookup("fxapi/mock/MockProperties");
      final int percentChance = mockProperties.getSubscribeFailsChancePercent();

      // nextInt(100) returns 0 to 99, so a chance of 25 fails on 25 of the 100 values; a chance of
      // 0 never fails, and 100 or more always fails.
      if (random.nextInt(100) < percentChance)
      {
         throw new FxApiException("The prices are temporary unavailble.", "server.noLivePrices", new String[0]);
      }

      if (getRequest().isSpot())
      {
         generator = new SpotQuotesGenerator(this);
      }
      else
      {
         generator = new OutrightQuotesGenerator(this);
      }
      generator.start();
   }

   public void unsubscribe()
   {
      // The generator is set only by a successful subscribe, so that call must come before this
      // one.
      generator.unsubscribe();
   }

   public void terminateStream()
   {
      generator.terminate();
   }

   public boolean isTerminated()
   {
      // Returns false before any successful subscribe, because the generator is still null then.
      return generator != null && generator.isTerminated();
   }
}
