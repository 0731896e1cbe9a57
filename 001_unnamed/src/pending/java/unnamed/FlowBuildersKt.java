package unnamed;

import kotlinx.coroutines.flow.CallbackFlowBuilder;

public abstract class FlowBuildersKt {
   /**
    * Only block varies. The remaining builder arguments are fixed here.
    */
   public static final CollectorFunction callbackFlow(BinaryOperation block) {
      return new CallbackFlowBuilder(block, null, 0, null, 14, null);
   }

   public static final CollectorFunction buildFlow(BinaryOperation block) {
      return new ActionFlow(block);
   }
}
