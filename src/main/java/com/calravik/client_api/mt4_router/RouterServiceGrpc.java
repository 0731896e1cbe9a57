/*
 * Defines the client and server bindings for a gRPC service with one unary method, Get, which
 * takes a ClientApiMt4Router.Request and returns a Response. The method and service descriptors
 * are each built lazily once and then shared by every stub and server binding. Clients pick one of
 * three stub styles (callback, blocking or future), and each opens a call on a Channel with the
 * shared Get descriptor. Servers subclass RouterServiceImplBase, override get and register it;
 * bindService then routes each incoming call through MethodHandlers by a numeric method id.
 */
package com.calravik.client_api.mt4_router;

@io.grpc.stub.annotations.GrpcGenerated
public final class RouterServiceGrpc {

  private RouterServiceGrpc() {}

  /**
   * generateFullMethodName joins this name and "Get" with a slash to form the call path, so client
   * and server must use the same value.
   */
  public static final String SERVICE_NAME = "com.calravik.client_api.mt4_router.RouterService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4_router.ClientApiMt4Router.Request,
      com.calravik.client_api.mt4_router.ClientApiMt4Router.Response> getGetMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Get",
      requestType = com.calravik.client_api.mt4_router.ClientApiMt4Router.Request.class,
      responseType = com.calravik.client_api.mt4_router.ClientApiMt4Router.Response.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4_router.ClientApiMt4Router.Request,
      com.calravik.client_api.mt4_router.ClientApiMt4Router.Response> getGetMethod() {
    // Double-checked locking: the unlocked read keeps the common path lock-free, and the second
    // read inside the lock stops two racing threads from each building and publishing their own
    // descriptor.
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4_router.ClientApiMt4Router.Request, com.calravik.client_api.mt4_router.ClientApiMt4Router.Response> getGetMethod;
    if ((getGetMethod = RouterServiceGrpc.getGetMethod) == null) {
      synchronized (RouterServiceGrpc.class) {
        if ((getGetMethod = RouterServiceGrpc.getGetMethod) == null) {
          // Sets both the field and the local, so this call returns the instance just published.
          // The marshallers use the default Request and Response instances to parse protobuf wire
          // bytes, and the schema supplier lets descriptor lookups find "Get" in the proto file.
          RouterServiceGrpc.getGetMethod = getGetMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4_router.ClientApiMt4Router.Request, com.calravik.client_api.mt4_router.ClientApiMt4Router.Response>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Get"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4_router.ClientApiMt4Router.Request.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4_router.ClientApiMt4Router.Response.getDefaultInstance()))
              .setSchemaDescriptor(new RouterServiceMethodDescriptorSupplier("Get"))
              .build();
        }
      }
    }
    return getGetMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static RouterServiceStub newStub(io.grpc.Channel channel) {
    // AbstractStub builds the first stub with default CallOptions through this factory; later
    // copies with changed options come from the stub's own build method.
    io.grpc.stub.AbstractStub.StubFactory<RouterServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<RouterServiceStub>() {
        @java.lang.Override
        public RouterServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new RouterServiceStub(channel, callOptions);
        }
      };
    return RouterServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static RouterServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern; get on this stub holds the calling thread until the single response or
    // an error arrives.
    io.grpc.stub.AbstractStub.StubFactory<RouterServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<RouterServiceBlockingStub>() {
        @java.lang.Override
        public RouterServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new RouterServiceBlockingStub(channel, callOptions);
        }
      };
    return RouterServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static RouterServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern; get returns at once with a ListenableFuture that completes with the
    // Response or fails with the call's error.
    io.grpc.stub.AbstractStub.StubFactory<RouterServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<RouterServiceFutureStub>() {
        @java.lang.Override
        public RouterServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new RouterServiceFutureStub(channel, callOptions);
        }
      };
    return RouterServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base: subclass it, override get, and register the instance with a server, which
   * calls bindService to obtain the routing.
   */
  public static abstract class RouterServiceImplBase implements io.grpc.BindableService {

    public void get(com.calravik.client_api.mt4_router.ClientApiMt4Router.Request request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4_router.ClientApiMt4Router.Response> responseObserver) {
      // A subclass that does not override get still answers each call, with an UNIMPLEMENTED
      // status.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetMethod(), responseObserver);
    }

    /**
     * Final so the wiring cannot be changed: it pairs the Get descriptor with a MethodHandlers
     * carrying METHODID_GET, and asyncUnaryCall adapts that so each request reaches this
     * instance's get.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getGetMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4_router.ClientApiMt4Router.Request,
                com.calravik.client_api.mt4_router.ClientApiMt4Router.Response>(
                  this, METHODID_GET)))
          .build();
    }
  }

  /**
   * Callback stub: the result reaches the supplied StreamObserver as onNext then onCompleted, or
   * as onError.
   */
  public static final class RouterServiceStub extends io.grpc.stub.AbstractAsyncStub<RouterServiceStub> {
    private RouterServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build to make copies with a different channel or options, so each stub
     * class must return its own type here.
     */
    @java.lang.Override
    public RouterServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new RouterServiceStub(channel, callOptions);
    }

    public void get(com.calravik.client_api.mt4_router.ClientApiMt4Router.Request request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4_router.ClientApiMt4Router.Response> responseObserver) {
      // Each call opens a new ClientCall with this stub's current CallOptions, such as deadline
      // and credentials.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetMethod(), getCallOptions()), request, responseObserver);
    }
  }

  public static final class RouterServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<RouterServiceBlockingStub> {
    private RouterServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public RouterServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new RouterServiceBlockingStub(channel, callOptions);
    }

    public com.calravik.client_api.mt4_router.ClientApiMt4Router.Response get(com.calravik.client_api.mt4_router.ClientApiMt4Router.Request request) {
      // A failed call comes back from blockingUnaryCall as a StatusRuntimeException instead of a
      // Response.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetMethod(), getCallOptions(), request);
    }
  }

  public static final class RouterServiceFutureStub extends io.grpc.stub.AbstractFutureStub<RouterServiceFutureStub> {
    private RouterServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public RouterServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new RouterServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4_router.ClientApiMt4Router.Response> get(
        com.calravik.client_api.mt4_router.ClientApiMt4Router.Request request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetMethod(), getCallOptions()), request);
    }
  }

  /**
   * Id that MethodHandlers switches on; it must match the id passed in bindService.
   */
  private static final int METHODID_GET = 0;

  /**
   * One adapter implements all four gRPC handler shapes; only the unary invoke has a case, because
   * the service declares no streaming method.
   */
  public static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final RouterServiceImplBase serviceImpl;
    private final int methodId;

    public MethodHandlers(RouterServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because bindService pairs METHODID_GET only with the Get
      // descriptor, whose marshaller yields Request objects; any other id throws AssertionError.
      switch (methodId) {
        case METHODID_GET:
          serviceImpl.get((com.calravik.client_api.mt4_router.ClientApiMt4Router.Request) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4_router.ClientApiMt4Router.Response>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Streaming entry point; with no streaming methods, every id reaches the AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Gives protobuf descriptor access for the service: the file descriptor from ClientApiMt4Router
   * and, within it, the service named "RouterService".
   */
  public static abstract class RouterServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    public RouterServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.calravik.client_api.mt4_router.ClientApiMt4Router.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("RouterService");
    }
  }

  public static final class RouterServiceFileDescriptorSupplier
      extends RouterServiceBaseDescriptorSupplier {
    public RouterServiceFileDescriptorSupplier() {}
  }

  /**
   * Attached to the method descriptor; the stored name must match the proto method, since
   * findMethodByName returns null for an unknown name.
   */
  public static final class RouterServiceMethodDescriptorSupplier
      extends RouterServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    public RouterServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Built on the first call to getServiceDescriptor and reused, with the same volatile
   * double-checked publication as the Get descriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * bindService starts its server definition from this descriptor, so a new method must be added
   * both here and in bindService.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (RouterServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new RouterServiceFileDescriptorSupplier())
              .addMethod(getGetMethod())
              .build();
        }
      }
    }
    return result;
  }
}
