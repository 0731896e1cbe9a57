/*
 * Gathers static entry points that forward to coroutine flow helpers. Each method passes its
 * arguments through unchanged and returns whatever the callee returns, holding no state of its
 * own. Methods that take a Resumable return Object, so the callee's result passes back as it is.
 */
package unnamed;

import kotlinx.coroutines.flow.FlowKt__ChannelsKt;
import kotlinx.coroutines.flow.FlowKt__LimitKt;
import kotlinx.coroutines.flow.FlowKt__ReduceKt;

public abstract class FlowHelpers {
  public static final Object reduceFlow(FlowSource ReduceFlow, Resumable c) {
    return FlowKt__ReduceKt.a(ReduceFlow, c);
  }

  public static final void cancelChannel(FlowSink ChannelBasedFlow) {
    FlowCollectors.cancel(ChannelBasedFlow);
  }

  public static final Object collectFlow(FlowSink Collector, FlowSource Source, Resumable c) {
    return FlowCollectUtil.collectFlow(Collector, Source, c);
  }

  public static final FlowSource limitFlow(FlowSource ChannelFlow, FlowBlock block) {
    return FlowKt__LimitKt.a(ChannelFlow, block);
  }

  public static final Object emitAllTo(FlowSink ChannelBasedFlow, ChannelSource BroadcastChannelFlow, Resumable c) {
    return FlowKt__ChannelsKt.b(ChannelBasedFlow, BroadcastChannelFlow, c);
  }

  /**
   * toFlowAsync and toFlow take the same block type but route to different builders, buildFlow
   * here and callbackFlow below.
   */
  public static final FlowSource toFlowAsync(FlowBlock block) {
    return FlowBuildersKt.buildFlow(block);
  }

  public static final TradingEvents asSharedFlow(ConfigurableValue Bus) {
    return Adapters.wrap(Bus);
  }

  public static final FlowSource toFlow(FlowBlock block) {
    return FlowBuildersKt.callbackFlow(block);
  }
}
