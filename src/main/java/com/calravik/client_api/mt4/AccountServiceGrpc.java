/*
 * Describes a four-method gRPC account service and gives both clients and servers typed entry
 * points to it. Each lazily built MethodDescriptor fixes one method's full name, call type and
 * protobuf marshallers. The three stub classes send calls over a Channel using those descriptors.
 * AccountServiceImplBase.bindService registers the same descriptors with MethodHandlers, which
 * route incoming calls back to the overridable service methods by integer id. The descriptor
 * getters and getServiceDescriptor share static fields guarded by the class lock, and the supplier
 * classes tie everything back to the protobuf file descriptor.
 */
package com.calravik.client_api.mt4;

@io.grpc.stub.annotations.GrpcGenerated
public final class AccountServiceGrpc {

  /**
   * Only static members and nested types live here, so the private constructor blocks
   * instantiation.
   */
  private AccountServiceGrpc() {}

  /**
   * Prefix of every full method name; generateFullMethodName joins it with a slash, e.g.
   * SERVICE_NAME + "/CreateDemoAccount", and client and server must agree on that exact string for
   * a call to reach its handler.
   */
  public static final java.lang.String SERVICE_NAME = "com.calravik.client_api.mt4.AccountService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest,
      com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse> getCreateDemoAccountMethod;

  /**
   * The annotation repeats the name, request, response and call type that the getter below builds,
   * so tools that read annotations see the same contract without calling the getter.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CreateDemoAccount",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest,
      com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse> getCreateDemoAccountMethod() {
    // The volatile field is read once into this local, so the common path where the descriptor
    // already exists costs a single volatile read.
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest, com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse> getCreateDemoAccountMethod;
    // First, unlocked check: once the descriptor is built, callers never take the lock again.
    if ((getCreateDemoAccountMethod = AccountServiceGrpc.getCreateDemoAccountMethod) == null) {
      // Locks on the class object, the same monitor used by every other descriptor getter and by
      // getServiceDescriptor, so all descriptor creation is serialized.
      synchronized (AccountServiceGrpc.class) {
        // Second check inside the lock, because another thread may have built the descriptor while
        // this one waited; without it, two different descriptor objects could be published.
        if ((getCreateDemoAccountMethod = AccountServiceGrpc.getCreateDemoAccountMethod) == null) {
          // Builds a UNARY descriptor whose marshallers parse bytes using the protobuf default
          // instances, then writes both the local and the volatile field; the volatile write
          // publishes the fully built object to other threads.
          AccountServiceGrpc.getCreateDemoAccountMethod = getCreateDemoAccountMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest, com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CreateDemoAccount"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AccountServiceMethodDescriptorSupplier("CreateDemoAccount"))
              .build();
        }
      }
    }
    // Returns the local rather than the field, avoiding a second volatile read.
    return getCreateDemoAccountMethod;
  }

  /**
   * Cached descriptor for the history call: one TimePeriod request answered by a stream of
   * AccountOperation messages.
   */
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.TimePeriod,
      com.calravik.client_api.mt4.ClientApiMt4.AccountOperation> getGetAccountOperationsHistoryMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetAccountOperationsHistory",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.TimePeriod.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.AccountOperation.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.TimePeriod,
      com.calravik.client_api.mt4.ClientApiMt4.AccountOperation> getGetAccountOperationsHistoryMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.TimePeriod, com.calravik.client_api.mt4.ClientApiMt4.AccountOperation> getGetAccountOperationsHistoryMethod;
    if ((getGetAccountOperationsHistoryMethod = AccountServiceGrpc.getGetAccountOperationsHistoryMethod) == null) {
      synchronized (AccountServiceGrpc.class) {
        if ((getGetAccountOperationsHistoryMethod = AccountServiceGrpc.getGetAccountOperationsHistoryMethod) == null) {
          // Same double-checked build as above, except the type is SERVER_STREAMING, which is what
          // lets the server send many responses for one request.
          AccountServiceGrpc.getGetAccountOperationsHistoryMethod = getGetAccountOperationsHistoryMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.TimePeriod, com.calravik.client_api.mt4.ClientApiMt4.AccountOperation>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetAccountOperationsHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.TimePeriod.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.AccountOperation.getDefaultInstance()))
              .setSchemaDescriptor(new AccountServiceMethodDescriptorSupplier("GetAccountOperationsHistory"))
              .build();
        }
      }
    }
    return getGetAccountOperationsHistoryMethod;
  }

  /**
   * GetAccountState takes protobuf Empty, so its request carries no fields and the response
   * depends only on server-side state and call context.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.AccountState> getGetAccountStateMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetAccountState",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.AccountState.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.AccountState> getGetAccountStateMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.AccountState> getGetAccountStateMethod;
    if ((getGetAccountStateMethod = AccountServiceGrpc.getGetAccountStateMethod) == null) {
      synchronized (AccountServiceGrpc.class) {
        if ((getGetAccountStateMethod = AccountServiceGrpc.getGetAccountStateMethod) == null) {
          AccountServiceGrpc.getGetAccountStateMethod = getGetAccountStateMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.AccountState>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetAccountState"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.AccountState.getDefaultInstance()))
              .setSchemaDescriptor(new AccountServiceMethodDescriptorSupplier("GetAccountState"))
              .build();
        }
      }
    }
    return getGetAccountStateMethod;
  }

  /**
   * Shares request and response types with GetAccountState; the two descriptors differ only in
   * name and in call type, so this one can yield a stream of AccountState messages.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.AccountState> getSubscribeAccountStatesMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SubscribeAccountStates",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.AccountState.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.AccountState> getSubscribeAccountStatesMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.AccountState> getSubscribeAccountStatesMethod;
    if ((getSubscribeAccountStatesMethod = AccountServiceGrpc.getSubscribeAccountStatesMethod) == null) {
      synchronized (AccountServiceGrpc.class) {
        if ((getSubscribeAccountStatesMethod = AccountServiceGrpc.getSubscribeAccountStatesMethod) == null) {
          // Built like the GetAccountState descriptor but marked SERVER_STREAMING; confusing the
          // two getters would bind a handler of the wrong call type.
          AccountServiceGrpc.getSubscribeAccountStatesMethod = getSubscribeAccountStatesMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.AccountState>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SubscribeAccountStates"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.AccountState.getDefaultInstance()))
              .setSchemaDescriptor(new AccountServiceMethodDescriptorSupplier("SubscribeAccountStates"))
              .build();
        }
      }
    }
    return getSubscribeAccountStatesMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static AccountServiceStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub hands this factory the channel plus default CallOptions; the factory
    // exists only because the stub constructor is private.
    io.grpc.stub.AbstractStub.StubFactory<AccountServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AccountServiceStub>() {
        @java.lang.Override
        public AccountServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AccountServiceStub(channel, callOptions);
        }
      };
    return AccountServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static AccountServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing the blocking stub with default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<AccountServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AccountServiceBlockingStub>() {
        @java.lang.Override
        public AccountServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AccountServiceBlockingStub(channel, callOptions);
        }
      };
    return AccountServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static AccountServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the future stub.
    io.grpc.stub.AbstractStub.StubFactory<AccountServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AccountServiceFutureStub>() {
        @java.lang.Override
        public AccountServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AccountServiceFutureStub(channel, callOptions);
        }
      };
    return AccountServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base class: a subclass overrides the methods it supports and passes an instance to
   * a server, which calls bindService to obtain the routing table.
   */
  public static abstract class AccountServiceImplBase implements io.grpc.BindableService {

    public void createDemoAccount(com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse> responseObserver) {
      // Until overridden, each method fails the call with an UNIMPLEMENTED status on the observer
      // rather than leaving the client waiting.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateDemoAccountMethod(), responseObserver);
    }

    public void getAccountOperationsHistory(com.calravik.client_api.mt4.ClientApiMt4.TimePeriod request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.AccountOperation> responseObserver) {
      // The unary-named helper is also used for this streaming method; it only reports
      // UNIMPLEMENTED through the observer, so the call type makes no difference here.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetAccountOperationsHistoryMethod(), responseObserver);
    }

    public void getAccountState(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.AccountState> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetAccountStateMethod(), responseObserver);
    }

    public void subscribeAccountStates(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.AccountState> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSubscribeAccountStatesMethod(), responseObserver);
    }

    /**
     * Pairs each descriptor with a handler whose wrapper matches its call type: asyncUnaryCall for
     * the two UNARY methods, asyncServerStreamingCall for the two streaming ones. The METHODID
     * constant passed to MethodHandlers decides which override runs, so the id, descriptor and
     * wrapper must line up. It is final so subclasses cannot alter this mapping.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getGetAccountStateMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.calravik.client_api.mt4.ClientApiMt4.AccountState>(
                  this, METHODID_GET_ACCOUNT_STATE)))
          .addMethod(
            getSubscribeAccountStatesMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.calravik.client_api.mt4.ClientApiMt4.AccountState>(
                  this, METHODID_SUBSCRIBE_ACCOUNT_STATES)))
          .addMethod(
            getGetAccountOperationsHistoryMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.TimePeriod,
                com.calravik.client_api.mt4.ClientApiMt4.AccountOperation>(
                  this, METHODID_GET_ACCOUNT_OPERATIONS_HISTORY)))
          .addMethod(
            getCreateDemoAccountMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest,
                com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse>(
                  this, METHODID_CREATE_DEMO_ACCOUNT)))
          .build();
    }
  }

  /**
   * Callback-style client stub: every call returns immediately and results arrive on the supplied
   * StreamObserver.
   */
  public static final class AccountServiceStub extends io.grpc.stub.AbstractAsyncStub<AccountServiceStub> {
    private AccountServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when deriving a copy with changed CallOptions (for example a
     * deadline), so each copy keeps this concrete type.
     */
    @java.lang.Override
    public AccountServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AccountServiceStub(channel, callOptions);
    }

    public void createDemoAccount(com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse> responseObserver) {
      // Opens a new call on the channel with this stub's CallOptions and sends the single request;
      // the observer gets one onNext then onCompleted, or onError on failure.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCreateDemoAccountMethod(), getCallOptions()), request, responseObserver);
    }

    public void getAccountOperationsHistory(com.calravik.client_api.mt4.ClientApiMt4.TimePeriod request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.AccountOperation> responseObserver) {
      // Server-streaming variant: the observer's onNext fires once per AccountOperation the server
      // sends, followed by onCompleted or onError.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetAccountOperationsHistoryMethod(), getCallOptions()), request, responseObserver);
    }

    public void getAccountState(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.AccountState> responseObserver) {
      // Unary call with an Empty request; the observer receives one AccountState.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetAccountStateMethod(), getCallOptions()), request, responseObserver);
    }

    public void subscribeAccountStates(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.AccountState> responseObserver) {
      // Each AccountState pushed by the server reaches onNext, so the observer sees a sequence of
      // states over time until the stream ends.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getSubscribeAccountStatesMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Synchronous client stub: calls block the calling thread, and failures surface as
   * StatusRuntimeException.
   */
  public static final class AccountServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<AccountServiceBlockingStub> {
    private AccountServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public AccountServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AccountServiceBlockingStub(channel, callOptions);
    }

    /**
     * blockingUnaryCall waits for the single DemoAccountResponse and returns it, or throws if the
     * call ends with a non-OK status.
     */
    public com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse createDemoAccount(com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCreateDemoAccountMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<com.calravik.client_api.mt4.ClientApiMt4.AccountOperation> getAccountOperationsHistory(
        com.calravik.client_api.mt4.ClientApiMt4.TimePeriod request) {
      // The iterator's hasNext and next block until the next AccountOperation arrives or the
      // stream ends; an error status is thrown during iteration, not at this return.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetAccountOperationsHistoryMethod(), getCallOptions(), request);
    }

    public com.calravik.client_api.mt4.ClientApiMt4.AccountState getAccountState(com.google.protobuf.Empty request) {
      // Blocks until the one AccountState reply arrives.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetAccountStateMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<com.calravik.client_api.mt4.ClientApiMt4.AccountState> subscribeAccountStates(
        com.google.protobuf.Empty request) {
      // Returns at once with a lazily filled iterator; each next waits for the server to push
      // another AccountState.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getSubscribeAccountStatesMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future-based stub with only the two unary methods, since one ListenableFuture can hold just
   * one response.
   */
  public static final class AccountServiceFutureStub extends io.grpc.stub.AbstractFutureStub<AccountServiceFutureStub> {
    private AccountServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public AccountServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AccountServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse> createDemoAccount(
        com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest request) {
      // futureUnaryCall starts the call and returns a ListenableFuture that completes with the
      // response or fails with the call's status; cancelling the future cancels the call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCreateDemoAccountMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.AccountState> getAccountState(
        com.google.protobuf.Empty request) {
      // Same future pattern for the Empty request and its single AccountState reply.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetAccountStateMethod(), getCallOptions()), request);
    }
  }

  /**
   * Each constant names one service method inside MethodHandlers; the values 0 to 3 must differ,
   * and they follow the order of the service descriptor's addMethod calls.
   */
  private static final int METHODID_CREATE_DEMO_ACCOUNT = 3;
  private static final int METHODID_GET_ACCOUNT_OPERATIONS_HISTORY = 2;
  private static final int METHODID_GET_ACCOUNT_STATE = 0;
  private static final int METHODID_SUBSCRIBE_ACCOUNT_STATES = 1;

  /**
   * A single handler class implements all four server call-type interfaces, so bindService can
   * wrap it in whichever adapter a method needs; the stored id picks the target method.
   */
  public static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The user's service implementation that every routed call is forwarded to.
     */
    private final AccountServiceImplBase serviceImpl;
    /**
     * One of the METHODID constants, fixed when bindService creates the handler.
     */
    private final int methodId;

    public MethodHandlers(AccountServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Entry point for unary and server-streaming calls; the casts are unchecked because Req and
     * Resp are erased, so correctness rests on bindService pairing each id with the descriptor of
     * matching types.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Example: id 2 casts the request to TimePeriod and forwards to getAccountOperationsHistory,
      // whose observer then receives AccountOperation messages.
      switch (methodId) {
        case METHODID_CREATE_DEMO_ACCOUNT:
          serviceImpl.createDemoAccount((com.calravik.client_api.mt4.ClientApiMt4.DemoAccountRequest) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.DemoAccountResponse>) responseObserver);
          break;
        case METHODID_GET_ACCOUNT_OPERATIONS_HISTORY:
          serviceImpl.getAccountOperationsHistory((com.calravik.client_api.mt4.ClientApiMt4.TimePeriod) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.AccountOperation>) responseObserver);
          break;
        case METHODID_GET_ACCOUNT_STATE:
          serviceImpl.getAccountState((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.AccountState>) responseObserver);
          break;
        case METHODID_SUBSCRIBE_ACCOUNT_STATES:
          serviceImpl.subscribeAccountStates((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.AccountState>) responseObserver);
          break;
        default:
          // An id with no case means a handler was built with a value not listed above.
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidirectional calls.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // None of the four methods accepts a request stream, so every id falls to the default branch
      // here.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Gives reflection-based tools the protobuf schema: the file descriptor comes from ClientApiMt4,
   * and the service is looked up by its short name.
   */
  public static abstract class AccountServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    public AccountServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.calravik.client_api.mt4.ClientApiMt4.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null if the file defines no service named "AccountService", and
      // any method lookup below then fails.
      return getFileDescriptor().findServiceByName("AccountService");
    }
  }

  /**
   * Attached to the whole service descriptor in getServiceDescriptor; it adds nothing to the base,
   * and its distinct type separates file-level from method-level suppliers.
   */
  public static final class AccountServiceFileDescriptorSupplier
      extends AccountServiceBaseDescriptorSupplier {
    public AccountServiceFileDescriptorSupplier() {}
  }

  /**
   * Supplier attached to each MethodDescriptor; it adds the method name used to find that method's
   * schema.
   */
  public static final class AccountServiceMethodDescriptorSupplier
      extends AccountServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    public AccountServiceMethodDescriptorSupplier(java.lang.String methodName) {
      // Holds the same name string given to generateFullMethodName in the matching getter, e.g.
      // "GetAccountState".
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves the schema lazily, on each call, by searching the service descriptor for the
      // stored name.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached ServiceDescriptor, built once under the same double-checked pattern as the method
   * descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Used by bindService and by anyone listing the service's methods; the result always lists the
   * same four descriptors the stubs use.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // The four descriptor getters called inside this block lock the same class monitor; Java
      // monitors are reentrant, so this thread reacquires it without deadlock.
      synchronized (AccountServiceGrpc.class) {
        // Rereads the field under the lock in case another thread finished building while this one
        // waited.
        result = serviceDescriptor;
        if (result == null) {
          // Lists all four methods with a file-level schema supplier; a method added to a stub or
          // handler but not here would be missing from the service definition.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new AccountServiceFileDescriptorSupplier())
              .addMethod(getGetAccountStateMethod())
              .addMethod(getSubscribeAccountStatesMethod())
              .addMethod(getGetAccountOperationsHistoryMethod())
              .addMethod(getCreateDemoAccountMethod())
              .build();
        }
      }
    }
    // Returns the local so the completed descriptor is read from the volatile field at most twice.
    return result;
  }
}
