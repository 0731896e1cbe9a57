/*
 * Ties a listener to a market's data as one registered interest, using two atomic flags so it
 * starts at most once and closes at most once. subscribe asks the market to hold interestPoints
 * points and then registers; close unregisters only if subscribe already started. Identity is the
 * id drawn from a shared counter, so equals and hashCode follow the id alone.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterestSubscription implements MarketDataInterest {
   public final StudyListener policy;
   public final com.veldefen.atas.framework.markets.StudyData market;
   public final AtomicBoolean closed = new AtomicBoolean(false);
   public final AtomicBoolean started = new AtomicBoolean(false);
   /**
    * Field initializers run before the constructor body, so id is already set when the constructor
    * caches its hash.
    */
   public final Long id = MarketDataInterest.ID_COUNTER.incrementAndGet();
   public final int hash;
   public int interestPoints;

   @Override
   public boolean isPersistent() {
      return false;
   }

   public final StudyListener getPolicy() {
      return this.policy;
   }

   public final com.veldefen.atas.framework.markets.StudyData getMarket() {
      return this.market;
   }

   @Override
   public void close() {
      // Only the first close call acts, and before subscribe there is nothing to unregister.
      if (this.closed.compareAndSet(false, true) && this.started.get()) {
         this.market.unregisterInterest(this);
      }

   }

   public final Map getDataSnapshot() {
      return this.market.getDataCopy();
   }

   public void subscribe() {
      // Only the first subscribe call proceeds, and none does after close.
      if (this.started.compareAndSet(false, true) && !this.closed.get()) {
         // The point count is ensured before registering, so the market holds the requested data
         // when the interest becomes visible.
         this.market.ensureInterestPoints(this.interestPoints);
         this.market.registerInterest(this);
         if (this.closed.get()) {
            // close may have run before the registration reached the tracker
            this.market.unregisterInterest(this);
         }
      }

   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else if (this.getClass() != other.getClass()) {
         return false;
      } else {
         InterestSubscription subscription = (InterestSubscription)other;
         return this.id.equals(subscription.id);
      }
   }

   @Override
   public final Long getId() {
      return this.id;
   }

   @Override
   public int hashCode() {
      return this.hash;
   }

   public InterestSubscription(com.veldefen.atas.framework.markets.StudyData market, int interestPoints, StudyListener policy) {
      this.hash = this.id.hashCode();
      this.market = market;
      this.policy = policy;
      this.interestPoints = interestPoints;
   }
}
