/*
 * Declares the gRPC client and server bindings for a price service with five calls: a unary
 * contract-info lookup, two server-streaming contract-info feeds, a server-streaming quote
 * subscription and a unary unsubscribe. Each call has a lazily built MethodDescriptor that carries
 * its full name, call type and protobuf marshallers. All three client stub flavours and the server
 * base class reach the wire through those descriptors. On the server side, bindService pairs each
 * descriptor with a MethodHandlers instance whose integer ID routes the call back to the matching
 * overridable method. Descriptor suppliers tie each call to its protobuf schema by name.
 */
package com.calravik.client_api.mt4;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * <pre>
 ** Service for collecting market data
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class PriceServiceGrpc {

  /**
   * Only static members and nested types are used, so the private constructor keeps the outer
   * class from being instantiated.
   */
  private PriceServiceGrpc() {}

  /**
   * Must equal the proto package plus service name; it prefixes every full method name, as in
   * "com.calravik.client_api.mt4.PriceService/Subscribe", so changing it alone breaks calls to a
   * server built from the same proto.
   */
  public static final String SERVICE_NAME = "com.calravik.client_api.mt4.PriceService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Contract,
      com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getGetContractInfoMethod;

  /**
   * Returns the unary descriptor (one Contract in, one ContractInfo out), building it on first use
   * and caching it in the volatile field above.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetContractInfo",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.Contract.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.ContractInfo.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Contract,
      com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getGetContractInfoMethod() {
    // The volatile field is copied into a local so that, once it is set, the fast path reads it
    // only once.
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Contract, com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getGetContractInfoMethod;
    // First check runs without the lock; after initialisation every call returns here without
    // synchronising.
    if ((getGetContractInfoMethod = PriceServiceGrpc.getGetContractInfoMethod) == null) {
      // The lock is the class monitor, shared with every other descriptor getter and
      // getServiceDescriptor. Java monitors are reentrant, so getServiceDescriptor can call these
      // getters while holding it.
      synchronized (PriceServiceGrpc.class) {
        // Checked again under the lock because another thread may have built and published the
        // descriptor between the first check and acquiring the lock.
        if ((getGetContractInfoMethod = PriceServiceGrpc.getGetContractInfoMethod) == null) {
          // The descriptor is fully built before the volatile write publishes it, so other threads
          // never see a half-built instance. The default instances give the marshallers their
          // message type for parsing. The name passed to the schema supplier must match the
          // service's method name exactly, or its lookup finds nothing.
          PriceServiceGrpc.getGetContractInfoMethod = getGetContractInfoMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.Contract, com.calravik.client_api.mt4.ClientApiMt4.ContractInfo>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetContractInfo"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Contract.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.ContractInfo.getDefaultInstance()))
              .setSchemaDescriptor(new PriceServiceMethodDescriptorSupplier("GetContractInfo"))
              .build();
        }
      }
    }
    // After the first call, this returns the same descriptor instance on every call.
    return getGetContractInfoMethod;
  }

  /**
   * Cached descriptor for GetContractInfos; stays null until its getter first runs.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getGetContractInfosMethod;

  /**
   * Server-streaming: one Empty request, answered by a stream of any number of ContractInfo
   * messages.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetContractInfos",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.ContractInfo.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getGetContractInfosMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getGetContractInfosMethod;
    if ((getGetContractInfosMethod = PriceServiceGrpc.getGetContractInfosMethod) == null) {
      synchronized (PriceServiceGrpc.class) {
        if ((getGetContractInfosMethod = PriceServiceGrpc.getGetContractInfosMethod) == null) {
          // Same double-checked build as above. Only the method name differs from the
          // SubscribeContractInfos descriptor, which has identical request and response types.
          PriceServiceGrpc.getGetContractInfosMethod = getGetContractInfosMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.ContractInfo>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetContractInfos"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.ContractInfo.getDefaultInstance()))
              .setSchemaDescriptor(new PriceServiceMethodDescriptorSupplier("GetContractInfos"))
              .build();
        }
      }
    }
    return getGetContractInfosMethod;
  }

  /**
   * Cached descriptor for SubscribeContractInfos; null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getSubscribeContractInfosMethod;

  /**
   * Server-streaming with the same types as GetContractInfos. The server tells the two calls apart
   * only by their full method name.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SubscribeContractInfos",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.ContractInfo.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getSubscribeContractInfosMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getSubscribeContractInfosMethod;
    if ((getSubscribeContractInfosMethod = PriceServiceGrpc.getSubscribeContractInfosMethod) == null) {
      synchronized (PriceServiceGrpc.class) {
        if ((getSubscribeContractInfosMethod = PriceServiceGrpc.getSubscribeContractInfosMethod) == null) {
          // Built with the same pattern; the method name string is the only value that
          // distinguishes it on the wire.
          PriceServiceGrpc.getSubscribeContractInfosMethod = getSubscribeContractInfosMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.ContractInfo>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SubscribeContractInfos"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.ContractInfo.getDefaultInstance()))
              .setSchemaDescriptor(new PriceServiceMethodDescriptorSupplier("SubscribeContractInfos"))
              .build();
        }
      }
    }
    return getSubscribeContractInfosMethod;
  }

  /**
   * Cached descriptor for Subscribe; its request is the plural QuoteSubscriptions message, unlike
   * Unsubscribe's single QuoteSubscription.
   */
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions,
      com.calravik.client_api.mt4.ClientApiMt4.Quote> getSubscribeMethod;

  /**
   * Server-streaming: one QuoteSubscriptions request opens a stream of Quote messages that lasts
   * until the server completes it or the call is cancelled.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Subscribe",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.Quote.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions,
      com.calravik.client_api.mt4.ClientApiMt4.Quote> getSubscribeMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions, com.calravik.client_api.mt4.ClientApiMt4.Quote> getSubscribeMethod;
    if ((getSubscribeMethod = PriceServiceGrpc.getSubscribeMethod) == null) {
      synchronized (PriceServiceGrpc.class) {
        if ((getSubscribeMethod = PriceServiceGrpc.getSubscribeMethod) == null) {
          // Built with the same locking pattern; the response marshaller parses each streamed
          // message as a Quote.
          PriceServiceGrpc.getSubscribeMethod = getSubscribeMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions, com.calravik.client_api.mt4.ClientApiMt4.Quote>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Subscribe"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Quote.getDefaultInstance()))
              .setSchemaDescriptor(new PriceServiceMethodDescriptorSupplier("Subscribe"))
              .build();
        }
      }
    }
    return getSubscribeMethod;
  }

  /**
   * Cached descriptor for Unsubscribe; null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription,
      com.google.protobuf.Empty> getUnsubscribeMethod;

  /**
   * Unary: one QuoteSubscription request, with Empty as the success reply.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Unsubscribe",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription,
      com.google.protobuf.Empty> getUnsubscribeMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription, com.google.protobuf.Empty> getUnsubscribeMethod;
    if ((getUnsubscribeMethod = PriceServiceGrpc.getUnsubscribeMethod) == null) {
      synchronized (PriceServiceGrpc.class) {
        if ((getUnsubscribeMethod = PriceServiceGrpc.getUnsubscribeMethod) == null) {
          // Same double-checked build; Empty is marshalled as the response.
          PriceServiceGrpc.getUnsubscribeMethod = getUnsubscribeMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Unsubscribe"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new PriceServiceMethodDescriptorSupplier("Unsubscribe"))
              .build();
        }
      }
    }
    return getUnsubscribeMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static PriceServiceStub newStub(io.grpc.Channel channel) {
    // The stub constructors are private, so an anonymous factory is handed to AbstractStub to
    // create instances.
    io.grpc.stub.AbstractStub.StubFactory<PriceServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PriceServiceStub>() {
        @java.lang.Override
        public PriceServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PriceServiceStub(channel, callOptions);
        }
      };
    // Uses the default CallOptions; deadlines or other options are added afterwards through the
    // stub's with* methods.
    return PriceServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static PriceServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The factory plays the same role for the blocking stub.
    io.grpc.stub.AbstractStub.StubFactory<PriceServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PriceServiceBlockingStub>() {
        @java.lang.Override
        public PriceServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PriceServiceBlockingStub(channel, callOptions);
        }
      };
    // Returns a blocking stub with default CallOptions on the given channel.
    return PriceServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static PriceServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The factory plays the same role for the future stub.
    io.grpc.stub.AbstractStub.StubFactory<PriceServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PriceServiceFutureStub>() {
        @java.lang.Override
        public PriceServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PriceServiceFutureStub(channel, callOptions);
        }
      };
    // Returns a future stub with default CallOptions on the given channel.
    return PriceServiceFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   ** Service for collecting market data
   * </pre>
   */
  public static abstract class PriceServiceImplBase implements io.grpc.BindableService {

    /**
     * Unless a subclass overrides it, this ends the call with an UNIMPLEMENTED status on
     * responseObserver. The same default holds for each method below.
     */
    public void getContractInfo(com.calravik.client_api.mt4.ClientApiMt4.Contract request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetContractInfoMethod(), responseObserver);
    }

    public void getContractInfos(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> responseObserver) {
      // The unimplemented helper only reports a status to the observer, so it serves this
      // streaming call as well.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetContractInfosMethod(), responseObserver);
    }

    public void subscribeContractInfos(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSubscribeContractInfosMethod(), responseObserver);
    }

    public void subscribe(com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Quote> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSubscribeMethod(), responseObserver);
    }

    public void unsubscribe(com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUnsubscribeMethod(), responseObserver);
    }

    /**
     * Final, so subclasses cannot change the routing. Each descriptor is paired with the
     * server-call adapter for its call type and the method ID that invoke switches on. The service
     * definition needs a handler for every method of the service descriptor. For example, adding a
     * sixth method to getServiceDescriptor without a matching addMethod here would make build
     * fail.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getGetContractInfosMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.calravik.client_api.mt4.ClientApiMt4.ContractInfo>(
                  this, METHODID_GET_CONTRACT_INFOS)))
          .addMethod(
            getGetContractInfoMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.Contract,
                com.calravik.client_api.mt4.ClientApiMt4.ContractInfo>(
                  this, METHODID_GET_CONTRACT_INFO)))
          .addMethod(
            getSubscribeContractInfosMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.calravik.client_api.mt4.ClientApiMt4.ContractInfo>(
                  this, METHODID_SUBSCRIBE_CONTRACT_INFOS)))
          .addMethod(
            getSubscribeMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions,
                com.calravik.client_api.mt4.ClientApiMt4.Quote>(
                  this, METHODID_SUBSCRIBE)))
          .addMethod(
            getUnsubscribeMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription,
                com.google.protobuf.Empty>(
                  this, METHODID_UNSUBSCRIBE)))
          .build();
    }
  }

  /**
   * <pre>
   ** Service for collecting market data
   * </pre>
   */
  public static final class PriceServiceStub extends io.grpc.stub.AbstractAsyncStub<PriceServiceStub> {
    /**
     * Private, so instances come only from newStub or from build on an existing stub.
     */
    private PriceServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub when a with* method makes a copy with new call options; the original
     * stub stays unchanged.
     */
    @java.lang.Override
    public PriceServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new PriceServiceStub(channel, callOptions);
    }

    /**
     * Returns at once; the single ContractInfo arrives through onNext followed by onCompleted, or
     * a failure arrives through onError.
     */
    public void getContractInfo(com.calravik.client_api.mt4.ClientApiMt4.Contract request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetContractInfoMethod(), getCallOptions()), request, responseObserver);
    }

    public void getContractInfos(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> responseObserver) {
      // Each streamed ContractInfo is delivered by a separate onNext call, and onCompleted or
      // onError ends the stream.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetContractInfosMethod(), getCallOptions()), request, responseObserver);
    }

    public void subscribeContractInfos(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> responseObserver) {
      // Identical in shape to getContractInfos apart from the descriptor, so the two feeds differ
      // only in which server method handles them.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getSubscribeContractInfosMethod(), getCallOptions()), request, responseObserver);
    }

    public void subscribe(com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Quote> responseObserver) {
      // Quotes arrive through onNext for as long as the server keeps the stream open.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getSubscribeMethod(), getCallOptions()), request, responseObserver);
    }

    public void unsubscribe(com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Completion with an Empty message signals success; failure arrives through onError.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUnsubscribeMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * <pre>
   ** Service for collecting market data
   * </pre>
   */
  public static final class PriceServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<PriceServiceBlockingStub> {
    private PriceServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public PriceServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Same role as the async stub's build, for blocking copies.
      return new PriceServiceBlockingStub(channel, callOptions);
    }

    public com.calravik.client_api.mt4.ClientApiMt4.ContractInfo getContractInfo(com.calravik.client_api.mt4.ClientApiMt4.Contract request) {
      // Blocks the calling thread until the reply arrives; a non-OK status is thrown as a
      // StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetContractInfoMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getContractInfos(
        com.google.protobuf.Empty request) {
      // The Iterator's hasNext and next block until the next message or the end of the stream, and
      // an error status is thrown during iteration rather than here.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetContractInfosMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> subscribeContractInfos(
        com.google.protobuf.Empty request) {
      // Same blocking iteration as getContractInfos, on the SubscribeContractInfos method.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getSubscribeContractInfosMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<com.calravik.client_api.mt4.ClientApiMt4.Quote> subscribe(
        com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions request) {
      // Each next call blocks until another Quote arrives, so an open-ended subscription keeps the
      // iterating thread waiting.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getSubscribeMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty unsubscribe(com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription request) {
      // Blocks until the server replies; a failure status is thrown as a StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUnsubscribeMethod(), getCallOptions(), request);
    }
  }

  /**
   * <pre>
   ** Service for collecting market data
   * </pre>
   */
  public static final class PriceServiceFutureStub extends io.grpc.stub.AbstractFutureStub<PriceServiceFutureStub> {
    private PriceServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Private, so instances come only through newFutureStub or build.
      super(channel, callOptions);
    }

    @java.lang.Override
    public PriceServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Same role as the other stubs' build, for future stubs.
      return new PriceServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo> getContractInfo(
        com.calravik.client_api.mt4.ClientApiMt4.Contract request) {
      // Only the two unary calls are exposed on this stub. The future completes with the
      // ContractInfo or fails with the call's status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetContractInfoMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> unsubscribe(
        com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription request) {
      // The future completes with Empty on success.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUnsubscribeMethod(), getCallOptions()), request);
    }
  }

  /**
   * Method IDs only need to be unique and to match the switch in MethodHandlers.invoke. Their
   * order does not follow declaration order: GetContractInfos is 0 and GetContractInfo is 1.
   */
  private static final int METHODID_GET_CONTRACT_INFO = 1;
  private static final int METHODID_GET_CONTRACT_INFOS = 0;
  private static final int METHODID_SUBSCRIBE_CONTRACT_INFOS = 2;
  private static final int METHODID_SUBSCRIBE = 3;
  private static final int METHODID_UNSUBSCRIBE = 4;

  /**
   * Adapts the server-call interfaces back to PriceServiceImplBase. One instance is created per
   * method in bindService, and it is fixed to that method by its ID.
   */
  public static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service whose overridable methods receive the decoded requests.
     */
    private final PriceServiceImplBase serviceImpl;
    /**
     * Selects the branch in invoke; must be one of the METHODID constants or invoke throws.
     */
    private final int methodId;

    public MethodHandlers(PriceServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Unary and server-streaming calls both arrive here. For example, ID 0 casts the request to
      // Empty and calls getContractInfos. The unchecked casts hold only because bindService pairs
      // each ID with the descriptor of the same method.
      switch (methodId) {
        case METHODID_GET_CONTRACT_INFO:
          serviceImpl.getContractInfo((com.calravik.client_api.mt4.ClientApiMt4.Contract) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo>) responseObserver);
          break;
        case METHODID_GET_CONTRACT_INFOS:
          serviceImpl.getContractInfos((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo>) responseObserver);
          break;
        case METHODID_SUBSCRIBE_CONTRACT_INFOS:
          serviceImpl.subscribeContractInfos((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ContractInfo>) responseObserver);
          break;
        case METHODID_SUBSCRIBE:
          serviceImpl.subscribe((com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscriptions) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Quote>) responseObserver);
          break;
        case METHODID_UNSUBSCRIBE:
          serviceImpl.unsubscribe((com.calravik.client_api.mt4.ClientApiMt4.QuoteSubscription) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        // Reached only with an ID outside 0 to 4, which bindService never passes.
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The service declares no client-streaming or bidirectional calls, so this variant has no
      // cases and always throws. bindService registers no adapter that would call it.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Supplies protobuf schema objects for reflection and tooling: the file descriptor comes from
   * ClientApiMt4, and the service is looked up in it by name.
   */
  public static abstract class PriceServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.calravik.client_api.mt4.ClientApiMt4.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null when no service of that name exists in the file, so this
      // string must match the schema's service name.
      return getFileDescriptor().findServiceByName("PriceService");
    }
  }

  /**
   * Has no members of its own; it is the schema object attached to the whole service in
   * getServiceDescriptor.
   */
  public static final class PriceServiceFileDescriptorSupplier
      extends PriceServiceBaseDescriptorSupplier {
  }

  /**
   * Attached to each method descriptor; it resolves that method's protobuf descriptor by name only
   * when asked.
   */
  public static final class PriceServiceMethodDescriptorSupplier
      extends PriceServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Exact method name as declared in the schema, for example "Subscribe"; a mismatch makes
     * getMethodDescriptor return null.
     */
    private final String methodName;

    public PriceServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Looks up the service and then the method on every call; nothing is cached here.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Built once on first request and then reused; volatile so the built instance is published
   * safely.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Lists all five methods under SERVICE_NAME. bindService starts from this descriptor, so a
   * method added here also needs a handler there.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Read into a local so the volatile field is read only once on the fast path.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Uses the same class monitor as the method descriptor getters. Those getters are called
      // below while the lock is held, which works because the monitor is reentrant.
      synchronized (PriceServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Each addMethod call may build that method's descriptor first. GetContractInfos is
          // added before GetContractInfo, mirroring the order in bindService.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new PriceServiceFileDescriptorSupplier())
              .addMethod(getGetContractInfosMethod())
              .addMethod(getGetContractInfoMethod())
              .addMethod(getSubscribeContractInfosMethod())
              .addMethod(getSubscribeMethod())
              .addMethod(getUnsubscribeMethod())
              .build();
        }
      }
    }
    // Returns the cached descriptor, or the one just built under the lock.
    return result;
  }
}
