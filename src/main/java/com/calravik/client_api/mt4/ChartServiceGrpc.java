/*
 * Exposes a single unary gRPC call, GetOhlcData, which takes a BarRequest and returns OhlcData,
 * for use from both the client and the server side. The method descriptor and the service
 * descriptor are each built lazily, once per class, under a lock on ChartServiceGrpc.class; every
 * stub, the server base class and the reflection suppliers read them. Clients get an async,
 * blocking or future stub from one of the static factories. Servers subclass ChartServiceImplBase,
 * whose bindService routes each incoming call through MethodHandlers by an integer method id back
 * to the overridden getOhlcData.
 */
package com.calravik.client_api.mt4;

/**
 * <pre>
 * ChartService defines the gRPC service for exposing chart data.
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class ChartServiceGrpc {

  /**
   * The private constructor keeps the class from being instantiated, so it is used only through
   * its static members and nested types.
   */
  private ChartServiceGrpc() {}

  /**
   * The full method name is built from this name plus "/GetOhlcData", so client and server must
   * use the same value or calls will not match.
   */
  public static final java.lang.String SERVICE_NAME = "com.calravik.client_api.mt4.ChartService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.BarRequest,
      com.calravik.client_api.mt4.ClientApiMt4.OhlcData> getGetOhlcDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetOhlcData",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.BarRequest.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.OhlcData.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.BarRequest,
      com.calravik.client_api.mt4.ClientApiMt4.OhlcData> getGetOhlcDataMethod() {
    // A local copy lets the volatile field be read once on the fast path; once the descriptor is
    // set, later calls skip the lock entirely.
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.BarRequest, com.calravik.client_api.mt4.ClientApiMt4.OhlcData> getGetOhlcDataMethod;
    if ((getGetOhlcDataMethod = ChartServiceGrpc.getGetOhlcDataMethod) == null) {
      synchronized (ChartServiceGrpc.class) {
        // The second check under the lock means that when two threads race, only one descriptor is
        // built and published.
        if ((getGetOhlcDataMethod = ChartServiceGrpc.getGetOhlcDataMethod) == null) {
          // The marshallers come from the default message instances, which supply the protobuf
          // parsers. The schema supplier looks up the method by name only when reflection asks for
          // it.
          ChartServiceGrpc.getGetOhlcDataMethod = getGetOhlcDataMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.BarRequest, com.calravik.client_api.mt4.ClientApiMt4.OhlcData>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetOhlcData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.BarRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.OhlcData.getDefaultInstance()))
              .setSchemaDescriptor(new ChartServiceMethodDescriptorSupplier("GetOhlcData"))
              .build();
        }
      }
    }
    // The local is returned rather than the field, so the volatile field is not read again.
    return getGetOhlcDataMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ChartServiceStub newStub(io.grpc.Channel channel) {
    // Passing a factory lets AbstractStub build the first instance with default CallOptions, while
    // the stub's own build method makes the copies with changed options.
    io.grpc.stub.AbstractStub.StubFactory<ChartServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ChartServiceStub>() {
        @java.lang.Override
        public ChartServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ChartServiceStub(channel, callOptions);
        }
      };
    return ChartServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ChartServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<ChartServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ChartServiceBlockingStub>() {
        @java.lang.Override
        public ChartServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ChartServiceBlockingStub(channel, callOptions);
        }
      };
    return ChartServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ChartServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<ChartServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ChartServiceFutureStub>() {
        @java.lang.Override
        public ChartServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ChartServiceFutureStub(channel, callOptions);
        }
      };
    return ChartServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Base class for the server implementation of the service ChartService.
   * <pre>
   * ChartService defines the gRPC service for exposing chart data.
   * </pre>
   */
  public static abstract class ChartServiceImplBase
      implements io.grpc.BindableService {

    /**
     * <pre>
     * GetOhlcData returns OHLC bars for the given bar request.
     * </pre>
     */
    public void getOhlcData(com.calravik.client_api.mt4.ClientApiMt4.BarRequest request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OhlcData> responseObserver) {
      // A server that does not override this method answers every call with an UNIMPLEMENTED
      // status instead of leaving the call hanging.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetOhlcDataMethod(), responseObserver);
    }

    /**
     * This method is final so that the routing cannot be changed by a subclass. The handler is
     * tied to this instance and to METHODID_GET_OHLC_DATA, so incoming calls reach the overridden
     * getOhlcData.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getGetOhlcDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.BarRequest,
                com.calravik.client_api.mt4.ClientApiMt4.OhlcData>(
                  this, METHODID_GET_OHLC_DATA)))
          .build();
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service ChartService.
   * <pre>
   * ChartService defines the gRPC service for exposing chart data.
   * </pre>
   */
  public static final class ChartServiceStub
      extends io.grpc.stub.AbstractAsyncStub<ChartServiceStub> {
    /**
     * The constructor is private, so instances come only from newStub or from build.
     */
    private ChartServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * The with-methods of AbstractStub, such as deadline or interceptor changes, call build to
     * make a new stub on the same channel; the original stub is not modified.
     */
    @java.lang.Override
    public ChartServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ChartServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * GetOhlcData returns OHLC bars for the given bar request.
     * </pre>
     */
    public void getOhlcData(com.calravik.client_api.mt4.ClientApiMt4.BarRequest request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OhlcData> responseObserver) {
      // This returns at once; the response, or an error status, arrives later on responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetOhlcDataMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service ChartService.
   * <pre>
   * ChartService defines the gRPC service for exposing chart data.
   * </pre>
   */
  public static final class ChartServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<ChartServiceBlockingStub> {
    private ChartServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public ChartServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ChartServiceBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * GetOhlcData returns OHLC bars for the given bar request.
     * </pre>
     */
    public com.calravik.client_api.mt4.ClientApiMt4.OhlcData getOhlcData(com.calravik.client_api.mt4.ClientApiMt4.BarRequest request) {
      // The calling thread waits until the response arrives. A failed call is thrown as a
      // StatusRuntimeException rather than returned.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetOhlcDataMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service ChartService.
   * <pre>
   * ChartService defines the gRPC service for exposing chart data.
   * </pre>
   */
  public static final class ChartServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<ChartServiceFutureStub> {
    private ChartServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public ChartServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ChartServiceFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * GetOhlcData returns OHLC bars for the given bar request.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.OhlcData> getOhlcData(
        com.calravik.client_api.mt4.ClientApiMt4.BarRequest request) {
      // The future completes with the OhlcData, or fails with the call's status; cancelling it
      // cancels the call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetOhlcDataMethod(), getCallOptions()), request);
    }
  }

  /**
   * This id is what bindService passes to MethodHandlers; the switch in invoke must use the same
   * constant.
   */
  private static final int METHODID_GET_OHLC_DATA = 0;

  /**
   * The class implements all four server call shapes so that one type can serve any method kind,
   * but only the unary path has a case here.
   */
  public static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final ChartServiceImplBase serviceImpl;
    private final int methodId;

    public MethodHandlers(ChartServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because bindService pairs this id only with the
      // BarRequest/OhlcData descriptor.
      switch (methodId) {
        case METHODID_GET_OHLC_DATA:
          serviceImpl.getOhlcData((com.calravik.client_api.mt4.ClientApiMt4.BarRequest) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.OhlcData>) responseObserver);
          break;
        default:
          // An id with no case means the handler was built wrongly, so the call fails hard instead
          // of going unanswered.
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The service has no streaming methods, so every id reaches the default case and throws.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Gives gRPC reflection the protobuf descriptors, taken from the ClientApiMt4 file descriptor.
   * The service is found by the name "ChartService", and findServiceByName returns null if that
   * name is absent.
   */
  public static abstract class ChartServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    public ChartServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.calravik.client_api.mt4.ClientApiMt4.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("ChartService");
    }
  }

  /**
   * This is the file-level supplier attached to the service descriptor in getServiceDescriptor.
   */
  public static final class ChartServiceFileDescriptorSupplier
      extends ChartServiceBaseDescriptorSupplier {
    public ChartServiceFileDescriptorSupplier() {}
  }

  public static final class ChartServiceMethodDescriptorSupplier
      extends ChartServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Only the method name is stored; the protobuf method descriptor is resolved on each request
     * for it.
     */
    private final java.lang.String methodName;

    public ChartServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // findMethodByName returns null when the name is not in the service, so the name passed in
      // must match the proto exactly.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * The volatile field is written once by getServiceDescriptor and is then read without locking.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * This uses the same double-checked pattern as getGetOhlcDataMethod. Calling that method while
   * holding the class lock does not deadlock, because Java monitors are reentrant.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ChartServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new ChartServiceFileDescriptorSupplier())
              .addMethod(getGetOhlcDataMethod())
              .build();
        }
      }
    }
    // Like the method getter, this returns the local value, so the field is read at most twice.
    return result;
  }
}
