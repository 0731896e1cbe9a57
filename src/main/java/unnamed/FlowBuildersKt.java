package unnamed;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public abstract class FlowBuildersKt {
   /**
    * Only block varies. The remaining builder arguments keep their defaults.
    */
   public static final Flow callbackFlow(Function2 block) {
      return FlowKt.callbackFlow(block);
   }

   public static final Flow buildFlow(Function2 block) {
      return new ActionFlow(block);
   }
}
