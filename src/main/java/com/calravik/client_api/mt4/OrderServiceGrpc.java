/*
 * Declares a gRPC order service of nine calls over protobuf messages and supplies both ends of it.
 * Each call has a MethodDescriptor, built once on first use under the class lock, that fixes its
 * wire name, call type and marshallers. Client stubs send calls through a Channel using those
 * descriptors. bindService turns a subclass of OrderServiceImplBase into a server definition whose
 * handlers route each incoming call by a numeric id to the matching override. Five calls return
 * one reply and four stream replies for a single request, and a shared ServiceDescriptor lists all
 * nine and links them to the protobuf schema.
 */
package com.calravik.client_api.mt4;

/**
 * Static holder for the descriptors, stub factories and server base of OrderService; its only
 * mutable state is the static volatile caches, which are filled on first use and then left
 * unchanged.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class OrderServiceGrpc {

  /**
   * Private so the holder is never instantiated; every entry point is a static member or a nested
   * type.
   */
  private OrderServiceGrpc() {}

  /**
   * Fully qualified proto service name. Each wire path is service + '/' + method, e.g.
   * "com.calravik.client_api.mt4.OrderService/PlaceOrder". Changing it on one side only stops
   * calls between peers from matching.
   */
  public static final java.lang.String SERVICE_NAME = "com.calravik.client_api.mt4.OrderService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Order,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getPlaceOrderMethod;

  /**
   * Returns the unary PlaceOrder descriptor, which sends an Order and expects one OrderState. The
   * annotation states the same name, message types and call type as the builder below, so an edit
   * to one must be copied to the other.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "PlaceOrder",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.Order.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.OrderState.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Order,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getPlaceOrderMethod() {
    // Reads the volatile field into a local once, so after initialisation the common path costs a
    // single volatile read, and the value returned is the value that was checked.
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Order, com.calravik.client_api.mt4.ClientApiMt4.OrderState> getPlaceOrderMethod;
    // Fast path: once any thread has published the descriptor, later callers return it without
    // taking the lock.
    if ((getPlaceOrderMethod = OrderServiceGrpc.getPlaceOrderMethod) == null) {
      // Locking on the class object makes first-time builds take turns with every other descriptor
      // getter here and with getServiceDescriptor, because they all use this same monitor.
      synchronized (OrderServiceGrpc.class) {
        // Second check under the lock: if two threads both saw null, the thread that enters second
        // finds the descriptor the first one stored and reuses it, so every caller ends up holding
        // the same instance.
        if ((getPlaceOrderMethod = OrderServiceGrpc.getPlaceOrderMethod) == null) {
          // Builds and publishes in one assignment, and the volatile write makes the finished
          // descriptor visible to threads on the fast path. The full name comes out as
          // SERVICE_NAME + '/' + "PlaceOrder". Each marshaller uses its message's default instance
          // to parse incoming bytes into that message type.
          OrderServiceGrpc.getPlaceOrderMethod = getPlaceOrderMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.Order, com.calravik.client_api.mt4.ClientApiMt4.OrderState>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "PlaceOrder"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Order.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderState.getDefaultInstance()))
              .setSchemaDescriptor(new OrderServiceMethodDescriptorSupplier("PlaceOrder"))
              .build();
        }
      }
    }
    // Non-null on every path, because the local was either read as non-null or just built.
    return getPlaceOrderMethod;
  }

  /**
   * Cache for the ModifyOrder descriptor: null until its getter first runs, and never reset by
   * this class afterwards.
   */
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getModifyOrderMethod;

  /**
   * Unary ModifyOrder: one OrderModifyRequest in, one OrderState out. It uses the same
   * double-checked build as the PlaceOrder getter.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ModifyOrder",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.OrderState.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getModifyOrderMethod() {
    // The local has the same name as the static field it copies and so shadows it. That is why
    // every access to the cache is qualified with the class name.
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest, com.calravik.client_api.mt4.ClientApiMt4.OrderState> getModifyOrderMethod;
    if ((getModifyOrderMethod = OrderServiceGrpc.getModifyOrderMethod) == null) {
      synchronized (OrderServiceGrpc.class) {
        if ((getModifyOrderMethod = OrderServiceGrpc.getModifyOrderMethod) == null) {
          // This assignment is the only write to the cache field, and it runs only while the class
          // lock is held.
          OrderServiceGrpc.getModifyOrderMethod = getModifyOrderMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest, com.calravik.client_api.mt4.ClientApiMt4.OrderState>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "ModifyOrder"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderState.getDefaultInstance()))
              .setSchemaDescriptor(new OrderServiceMethodDescriptorSupplier("ModifyOrder"))
              .build();
        }
      }
    }
    return getModifyOrderMethod;
  }

  /**
   * Cache for CloseOrder, whose request is an OrderCloseRequest rather than a bare OrderId.
   */
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getCloseOrderMethod;

  /**
   * Unary CloseOrder, answered with the order's resulting OrderState.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CloseOrder",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.OrderState.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getCloseOrderMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest, com.calravik.client_api.mt4.ClientApiMt4.OrderState> getCloseOrderMethod;
    if ((getCloseOrderMethod = OrderServiceGrpc.getCloseOrderMethod) == null) {
      synchronized (OrderServiceGrpc.class) {
        if ((getCloseOrderMethod = OrderServiceGrpc.getCloseOrderMethod) == null) {
          OrderServiceGrpc.getCloseOrderMethod = getCloseOrderMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest, com.calravik.client_api.mt4.ClientApiMt4.OrderState>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CloseOrder"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderState.getDefaultInstance()))
              .setSchemaDescriptor(new OrderServiceMethodDescriptorSupplier("CloseOrder"))
              .build();
        }
      }
    }
    return getCloseOrderMethod;
  }

  /**
   * CancelOrder and GetOrderState share request and response types, so only the method name string
   * tells their descriptors apart on the wire. Swapping the two names would route calls to the
   * other handler without any type error.
   */
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderId,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getCancelOrderMethod;

  /**
   * Unary CancelOrder, keyed by an OrderId.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CancelOrder",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.OrderId.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.OrderState.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderId,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getCancelOrderMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderId, com.calravik.client_api.mt4.ClientApiMt4.OrderState> getCancelOrderMethod;
    if ((getCancelOrderMethod = OrderServiceGrpc.getCancelOrderMethod) == null) {
      synchronized (OrderServiceGrpc.class) {
        if ((getCancelOrderMethod = OrderServiceGrpc.getCancelOrderMethod) == null) {
          OrderServiceGrpc.getCancelOrderMethod = getCancelOrderMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.OrderId, com.calravik.client_api.mt4.ClientApiMt4.OrderState>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CancelOrder"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderId.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderState.getDefaultInstance()))
              .setSchemaDescriptor(new OrderServiceMethodDescriptorSupplier("CancelOrder"))
              .build();
        }
      }
    }
    return getCancelOrderMethod;
  }

  /**
   * Cache for GetOrderState, the second unary call that takes an OrderId.
   */
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderId,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getGetOrderStateMethod;

  /**
   * Unary GetOrderState. Its name gives the wire path
   * com.calravik.client_api.mt4.OrderService/GetOrderState.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetOrderState",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.OrderId.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.OrderState.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderId,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getGetOrderStateMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.OrderId, com.calravik.client_api.mt4.ClientApiMt4.OrderState> getGetOrderStateMethod;
    if ((getGetOrderStateMethod = OrderServiceGrpc.getGetOrderStateMethod) == null) {
      synchronized (OrderServiceGrpc.class) {
        if ((getGetOrderStateMethod = OrderServiceGrpc.getGetOrderStateMethod) == null) {
          OrderServiceGrpc.getGetOrderStateMethod = getGetOrderStateMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.OrderId, com.calravik.client_api.mt4.ClientApiMt4.OrderState>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetOrderState"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderId.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderState.getDefaultInstance()))
              .setSchemaDescriptor(new OrderServiceMethodDescriptorSupplier("GetOrderState"))
              .build();
        }
      }
    }
    return getGetOrderStateMethod;
  }

  /**
   * First server-streaming descriptor: the request is google.protobuf.Empty and the reply is a
   * stream of Order messages.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.Order> getGetPendingOrdersMethod;

  /**
   * Server-streaming GetPendingOrders. The SERVER_STREAMING type set here matches the
   * asyncServerStreamingCall entry in bindService and the streaming client helpers that use this
   * descriptor.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetPendingOrders",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.Order.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.Order> getGetPendingOrdersMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.Order> getGetPendingOrdersMethod;
    if ((getGetPendingOrdersMethod = OrderServiceGrpc.getGetPendingOrdersMethod) == null) {
      synchronized (OrderServiceGrpc.class) {
        if ((getGetPendingOrdersMethod = OrderServiceGrpc.getGetPendingOrdersMethod) == null) {
          OrderServiceGrpc.getGetPendingOrdersMethod = getGetPendingOrdersMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.Order>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetPendingOrders"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Order.getDefaultInstance()))
              .setSchemaDescriptor(new OrderServiceMethodDescriptorSupplier("GetPendingOrders"))
              .build();
        }
      }
    }
    return getGetPendingOrdersMethod;
  }

  /**
   * Cache for GetOpenOrders, which has the same Empty request and Order stream as
   * GetPendingOrders, so the method name alone separates them.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.Order> getGetOpenOrdersMethod;

  /**
   * Server-streaming GetOpenOrders: one Empty request, then zero or more Order replies.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetOpenOrders",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.Order.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.Order> getGetOpenOrdersMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.Order> getGetOpenOrdersMethod;
    if ((getGetOpenOrdersMethod = OrderServiceGrpc.getGetOpenOrdersMethod) == null) {
      synchronized (OrderServiceGrpc.class) {
        if ((getGetOpenOrdersMethod = OrderServiceGrpc.getGetOpenOrdersMethod) == null) {
          OrderServiceGrpc.getGetOpenOrdersMethod = getGetOpenOrdersMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.Order>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetOpenOrders"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Order.getDefaultInstance()))
              .setSchemaDescriptor(new OrderServiceMethodDescriptorSupplier("GetOpenOrders"))
              .build();
        }
      }
    }
    return getGetOpenOrdersMethod;
  }

  /**
   * Cache for GetTradesHistory, the only streaming call whose request carries data, a TimePeriod.
   */
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.TimePeriod,
      com.calravik.client_api.mt4.ClientApiMt4.Order> getGetTradesHistoryMethod;

  /**
   * Server-streaming: one TimePeriod request yields zero or more Order replies before the stream
   * ends.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetTradesHistory",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.TimePeriod.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.Order.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.TimePeriod,
      com.calravik.client_api.mt4.ClientApiMt4.Order> getGetTradesHistoryMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.TimePeriod, com.calravik.client_api.mt4.ClientApiMt4.Order> getGetTradesHistoryMethod;
    if ((getGetTradesHistoryMethod = OrderServiceGrpc.getGetTradesHistoryMethod) == null) {
      synchronized (OrderServiceGrpc.class) {
        if ((getGetTradesHistoryMethod = OrderServiceGrpc.getGetTradesHistoryMethod) == null) {
          OrderServiceGrpc.getGetTradesHistoryMethod = getGetTradesHistoryMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.TimePeriod, com.calravik.client_api.mt4.ClientApiMt4.Order>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetTradesHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.TimePeriod.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Order.getDefaultInstance()))
              .setSchemaDescriptor(new OrderServiceMethodDescriptorSupplier("GetTradesHistory"))
              .build();
        }
      }
    }
    return getGetTradesHistoryMethod;
  }

  /**
   * Cache for SubscribeOrderStates, which streams OrderState messages rather than Orders.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getSubscribeOrderStatesMethod;

  /**
   * No deadline is set on this descriptor, so the stream lasts until the server completes it, the
   * client cancels, or the call fails. Any deadline comes from the stub's call options.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SubscribeOrderStates",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.OrderState.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.OrderState> getSubscribeOrderStatesMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.OrderState> getSubscribeOrderStatesMethod;
    if ((getSubscribeOrderStatesMethod = OrderServiceGrpc.getSubscribeOrderStatesMethod) == null) {
      synchronized (OrderServiceGrpc.class) {
        if ((getSubscribeOrderStatesMethod = OrderServiceGrpc.getSubscribeOrderStatesMethod) == null) {
          OrderServiceGrpc.getSubscribeOrderStatesMethod = getSubscribeOrderStatesMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.OrderState>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SubscribeOrderStates"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OrderState.getDefaultInstance()))
              .setSchemaDescriptor(new OrderServiceMethodDescriptorSupplier("SubscribeOrderStates"))
              .build();
        }
      }
    }
    return getSubscribeOrderStatesMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static OrderServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets the library create the first stub. The stub's constructor is
    // private, so only code in this holder can call it.
    io.grpc.stub.AbstractStub.StubFactory<OrderServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OrderServiceStub>() {
        @java.lang.Override
        public OrderServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new OrderServiceStub(channel, callOptions);
        }
      };
    // AbstractStub.newStub runs the factory with the channel and default call options. Later
    // changes to options make copies through build.
    return OrderServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static OrderServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, producing a stub whose calls block the calling thread.
    io.grpc.stub.AbstractStub.StubFactory<OrderServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OrderServiceBlockingStub>() {
        @java.lang.Override
        public OrderServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new OrderServiceBlockingStub(channel, callOptions);
        }
      };
    return OrderServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static OrderServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the future stub. That stub offers only the five unary calls, since one future
    // cannot carry a stream of replies.
    io.grpc.stub.AbstractStub.StubFactory<OrderServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<OrderServiceFutureStub>() {
        @java.lang.Override
        public OrderServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new OrderServiceFutureStub(channel, callOptions);
        }
      };
    return OrderServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Base class for the server implementation of the service OrderService.
   */
  public static abstract class OrderServiceImplBase
      implements io.grpc.BindableService {

    /**
     * Default for PlaceOrder: it ends the call with an UNIMPLEMENTED status through the observer.
     * A subclass that leaves this method as is therefore still answers clients instead of leaving
     * the call open.
     */
    public void placeOrder(com.calravik.client_api.mt4.ClientApiMt4.Order request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getPlaceOrderMethod(), responseObserver);
    }

    public void modifyOrder(com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getModifyOrderMethod(), responseObserver);
    }

    public void closeOrder(com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCloseOrderMethod(), responseObserver);
    }

    public void cancelOrder(com.calravik.client_api.mt4.ClientApiMt4.OrderId request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCancelOrderMethod(), responseObserver);
    }

    public void getOrderState(com.calravik.client_api.mt4.ClientApiMt4.OrderId request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetOrderStateMethod(), responseObserver);
    }

    public void getPendingOrders(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Order> responseObserver) {
      // The streaming defaults use the same unary helper. It needs only the descriptor and the
      // observer to close the call with UNIMPLEMENTED, and no Order is ever sent.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetPendingOrdersMethod(), responseObserver);
    }

    public void getOpenOrders(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Order> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetOpenOrdersMethod(), responseObserver);
    }

    public void getTradesHistory(com.calravik.client_api.mt4.ClientApiMt4.TimePeriod request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Order> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetTradesHistoryMethod(), responseObserver);
    }

    public void subscribeOrderStates(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      // An override receives the subscriber's observer and may keep it to push OrderState updates
      // later. The stream stays open until onCompleted or onError is called on that observer.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSubscribeOrderStatesMethod(), responseObserver);
    }

    /**
     * Final, so subclasses change behaviour only through the nine call methods. Each entry pairs a
     * descriptor with a MethodHandlers holding this instance and a METHODID. Unary calls use
     * asyncUnaryCall and the four streaming calls use asyncServerStreamingCall. A new call needs a
     * descriptor, an id, a switch case, an entry here and a line in getServiceDescriptor.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Building from the shared ServiceDescriptor makes build check that the methods added here
      // and the methods it lists are the same set.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getPlaceOrderMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.Order,
                com.calravik.client_api.mt4.ClientApiMt4.OrderState>(
                  this, METHODID_PLACE_ORDER)))
          .addMethod(
            getModifyOrderMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest,
                com.calravik.client_api.mt4.ClientApiMt4.OrderState>(
                  this, METHODID_MODIFY_ORDER)))
          .addMethod(
            getCloseOrderMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest,
                com.calravik.client_api.mt4.ClientApiMt4.OrderState>(
                  this, METHODID_CLOSE_ORDER)))
          .addMethod(
            getCancelOrderMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.OrderId,
                com.calravik.client_api.mt4.ClientApiMt4.OrderState>(
                  this, METHODID_CANCEL_ORDER)))
          .addMethod(
            getGetOrderStateMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.OrderId,
                com.calravik.client_api.mt4.ClientApiMt4.OrderState>(
                  this, METHODID_GET_ORDER_STATE)))
          .addMethod(
            getGetPendingOrdersMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.calravik.client_api.mt4.ClientApiMt4.Order>(
                  this, METHODID_GET_PENDING_ORDERS)))
          .addMethod(
            getGetOpenOrdersMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.calravik.client_api.mt4.ClientApiMt4.Order>(
                  this, METHODID_GET_OPEN_ORDERS)))
          .addMethod(
            getGetTradesHistoryMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.TimePeriod,
                com.calravik.client_api.mt4.ClientApiMt4.Order>(
                  this, METHODID_GET_TRADES_HISTORY)))
          .addMethod(
            getSubscribeOrderStatesMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.calravik.client_api.mt4.ClientApiMt4.OrderState>(
                  this, METHODID_SUBSCRIBE_ORDER_STATES)))
          .build();
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service OrderService.
   */
  public static final class OrderServiceStub
      extends io.grpc.stub.AbstractAsyncStub<OrderServiceStub> {
    /**
     * Private; instances come only from the factory in newStub or from build.
     */
    private OrderServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * The library's with... methods call this to make a copy bound to new call options. For
     * example, withDeadlineAfter returns a new stub and this one keeps its old options.
     */
    @java.lang.Override
    public OrderServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OrderServiceStub(channel, callOptions);
    }

    /**
     * Starts a new ClientCall on each invocation and returns at once. The reply arrives on
     * responseObserver as onNext then onCompleted, or as onError on failure.
     */
    public void placeOrder(com.calravik.client_api.mt4.ClientApiMt4.Order request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getPlaceOrderMethod(), getCallOptions()), request, responseObserver);
    }

    public void modifyOrder(com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getModifyOrderMethod(), getCallOptions()), request, responseObserver);
    }

    public void closeOrder(com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCloseOrderMethod(), getCallOptions()), request, responseObserver);
    }

    public void cancelOrder(com.calravik.client_api.mt4.ClientApiMt4.OrderId request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCancelOrderMethod(), getCallOptions()), request, responseObserver);
    }

    public void getOrderState(com.calravik.client_api.mt4.ClientApiMt4.OrderId request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetOrderStateMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Streaming variant: responseObserver gets one onNext per pending Order, then onCompleted. An
     * empty result is onCompleted alone.
     */
    public void getPendingOrders(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Order> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetPendingOrdersMethod(), getCallOptions()), request, responseObserver);
    }

    public void getOpenOrders(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Order> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetOpenOrdersMethod(), getCallOptions()), request, responseObserver);
    }

    public void getTradesHistory(com.calravik.client_api.mt4.ClientApiMt4.TimePeriod request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Order> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetTradesHistoryMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Subscription: each OrderState the server sends reaches onNext as it arrives, for as long as
     * the call stays open.
     */
    public void subscribeOrderStates(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getSubscribeOrderStatesMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service OrderService.
   */
  public static final class OrderServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<OrderServiceBlockingStub> {
    /**
     * Private; built through newBlockingStub or build.
     */
    private OrderServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public OrderServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OrderServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks the calling thread until the single OrderState arrives. A non-OK status is thrown as
     * StatusRuntimeException instead of being returned.
     */
    public com.calravik.client_api.mt4.ClientApiMt4.OrderState placeOrder(com.calravik.client_api.mt4.ClientApiMt4.Order request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPlaceOrderMethod(), getCallOptions(), request);
    }

    public com.calravik.client_api.mt4.ClientApiMt4.OrderState modifyOrder(com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getModifyOrderMethod(), getCallOptions(), request);
    }

    public com.calravik.client_api.mt4.ClientApiMt4.OrderState closeOrder(com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCloseOrderMethod(), getCallOptions(), request);
    }

    public com.calravik.client_api.mt4.ClientApiMt4.OrderState cancelOrder(com.calravik.client_api.mt4.ClientApiMt4.OrderId request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCancelOrderMethod(), getCallOptions(), request);
    }

    public com.calravik.client_api.mt4.ClientApiMt4.OrderState getOrderState(com.calravik.client_api.mt4.ClientApiMt4.OrderId request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetOrderStateMethod(), getCallOptions(), request);
    }

    /**
     * Returns an Iterator at once. hasNext and next block until the next Order or the end of the
     * stream, and a failed call shows up as a StatusRuntimeException during iteration.
     */
    public java.util.Iterator<com.calravik.client_api.mt4.ClientApiMt4.Order> getPendingOrders(
        com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetPendingOrdersMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<com.calravik.client_api.mt4.ClientApiMt4.Order> getOpenOrders(
        com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetOpenOrdersMethod(), getCallOptions(), request);
    }

    /**
     * The TimePeriod is the only request message sent, and the matching Orders come back one per
     * next call.
     */
    public java.util.Iterator<com.calravik.client_api.mt4.ClientApiMt4.Order> getTradesHistory(
        com.calravik.client_api.mt4.ClientApiMt4.TimePeriod request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetTradesHistoryMethod(), getCallOptions(), request);
    }

    /**
     * This stream can stay open, so hasNext may wait indefinitely unless a deadline is set on the
     * stub.
     */
    public java.util.Iterator<com.calravik.client_api.mt4.ClientApiMt4.OrderState> subscribeOrderStates(
        com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getSubscribeOrderStatesMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service OrderService.
   */
  public static final class OrderServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<OrderServiceFutureStub> {
    /**
     * Private; built through newFutureStub or build.
     */
    private OrderServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public OrderServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new OrderServiceFutureStub(channel, callOptions);
    }

    /**
     * Returns a ListenableFuture that completes with the OrderState or fails with the call's
     * status error. The call starts right away, not when the future is read.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.OrderState> placeOrder(
        com.calravik.client_api.mt4.ClientApiMt4.Order request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getPlaceOrderMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.OrderState> modifyOrder(
        com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getModifyOrderMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.OrderState> closeOrder(
        com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCloseOrderMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.OrderState> cancelOrder(
        com.calravik.client_api.mt4.ClientApiMt4.OrderId request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCancelOrderMethod(), getCallOptions()), request);
    }

    /**
     * Same shape as cancelOrder; only the descriptor passed to newCall differs, which decides the
     * wire path.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.OrderState> getOrderState(
        com.calravik.client_api.mt4.ClientApiMt4.OrderId request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetOrderStateMethod(), getCallOptions()), request);
    }
  }

  /**
   * Dense ids 0 to 8 that bindService gives each handler and MethodHandlers.invoke switches on.
   * Each must be unique, because a reused value would send calls to the wrong override.
   */
  private static final int METHODID_PLACE_ORDER = 0;
  private static final int METHODID_MODIFY_ORDER = 1;
  private static final int METHODID_CLOSE_ORDER = 2;
  private static final int METHODID_CANCEL_ORDER = 3;
  private static final int METHODID_GET_ORDER_STATE = 4;
  private static final int METHODID_GET_PENDING_ORDERS = 5;
  private static final int METHODID_GET_OPEN_ORDERS = 6;
  private static final int METHODID_GET_TRADES_HISTORY = 7;
  private static final int METHODID_SUBSCRIBE_ORDER_STATES = 8;

  /**
   * One handler type serves every call. bindService gives each instance a fixed methodId, and
   * invoke casts the untyped request and observer back to the types that id implies. It also
   * implements the client-streaming and bidi interfaces, though no call of this service streams
   * requests.
   */
  public static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service object whose overrides receive the calls, shared by all nine handlers of one
     * bindService result.
     */
    private final OrderServiceImplBase serviceImpl;
    /**
     * Selects the branch in both invoke methods; set once at construction.
     */
    private final int methodId;

    public MethodHandlers(OrderServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold only because bindService pairs each id with the descriptor whose
      // marshallers produce these exact message types. For example, id 3 was paired with the
      // CancelOrder descriptor, so the request here is an OrderId.
      switch (methodId) {
        case METHODID_PLACE_ORDER:
          serviceImpl.placeOrder((com.calravik.client_api.mt4.ClientApiMt4.Order) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState>) responseObserver);
          break;
        case METHODID_MODIFY_ORDER:
          serviceImpl.modifyOrder((com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState>) responseObserver);
          break;
        case METHODID_CLOSE_ORDER:
          serviceImpl.closeOrder((com.calravik.client_api.mt4.ClientApiMt4.OrderCloseRequest) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState>) responseObserver);
          break;
        case METHODID_CANCEL_ORDER:
          serviceImpl.cancelOrder((com.calravik.client_api.mt4.ClientApiMt4.OrderId) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState>) responseObserver);
          break;
        case METHODID_GET_ORDER_STATE:
          serviceImpl.getOrderState((com.calravik.client_api.mt4.ClientApiMt4.OrderId) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState>) responseObserver);
          break;
        case METHODID_GET_PENDING_ORDERS:
          serviceImpl.getPendingOrders((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Order>) responseObserver);
          break;
        case METHODID_GET_OPEN_ORDERS:
          serviceImpl.getOpenOrders((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Order>) responseObserver);
          break;
        case METHODID_GET_TRADES_HISTORY:
          serviceImpl.getTradesHistory((com.calravik.client_api.mt4.ClientApiMt4.TimePeriod) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Order>) responseObserver);
          break;
        case METHODID_SUBSCRIBE_ORDER_STATES:
          serviceImpl.subscribeOrderStates((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OrderState>) responseObserver);
          break;
        // Reached only by an id outside 0..8, which bindService never passes.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for calls that stream requests. No call of this service does, so every id falls
     * to the default and throws.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Links the gRPC descriptors to the protobuf schema: the file comes from ClientApiMt4, and the
   * service is looked up there by its short name.
   */
  public static abstract class OrderServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    public OrderServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Every supplier returns this same file descriptor, the one ClientApiMt4 exposes.
      return com.calravik.client_api.mt4.ClientApiMt4.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null when the file has no service called OrderService, so this
      // name must match the proto definition.
      return getFileDescriptor().findServiceByName("OrderService");
    }
  }

  /**
   * Schema descriptor for the service as a whole, attached in getServiceDescriptor; it adds
   * nothing to the base.
   */
  public static final class OrderServiceFileDescriptorSupplier
      extends OrderServiceBaseDescriptorSupplier {
    public OrderServiceFileDescriptorSupplier() {}
  }

  /**
   * Schema descriptor for a single call. Each descriptor getter creates one with its own method
   * name string.
   */
  public static final class OrderServiceMethodDescriptorSupplier
      extends OrderServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Short method name such as "PlaceOrder", not the full service/method path.
     */
    private final java.lang.String methodName;

    public OrderServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Looks the name up within OrderService; a name absent from the proto yields null rather
      // than an exception.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the service-wide descriptor, built once in the same way as the per-call ones.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns one ServiceDescriptor naming all nine calls; bindService builds the server definition
   * from it.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Local copy, so the fast path reads the volatile field only once.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Uses the same class monitor as the descriptor getters. Java monitors are re-entrant, so a
      // getter that has to build its descriptor inside this block takes the lock again without
      // blocking.
      synchronized (OrderServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Lists the nine descriptors in this order. The ServiceDescriptor constructor rejects a
          // method whose full name does not begin with SERVICE_NAME followed by '/', and it
          // rejects duplicate names.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new OrderServiceFileDescriptorSupplier())
              .addMethod(getPlaceOrderMethod())
              .addMethod(getModifyOrderMethod())
              .addMethod(getCloseOrderMethod())
              .addMethod(getCancelOrderMethod())
              .addMethod(getGetOrderStateMethod())
              .addMethod(getGetPendingOrdersMethod())
              .addMethod(getGetOpenOrdersMethod())
              .addMethod(getGetTradesHistoryMethod())
              .addMethod(getSubscribeOrderStatesMethod())
              .build();
        }
      }
    }
    // Non-null on every path: either read as non-null or built just above.
    return result;
  }
}
