/*
 * Declares the client and server bindings of the LoginService RPC interface over gRPC: a logon
 * call, logout, server settings and user info queries, a password change and a bidirectional
 * heartbeat stream. Six method descriptors are each built lazily under double-checked locking and
 * cached in volatile fields, and the stubs and the server binding all fetch them through their
 * getters. Clients create an asynchronous, blocking or future-based stub on a channel, and each
 * stub method starts a call for one descriptor. On the server, bindService wires an AsyncService
 * implementation so that every incoming call passes through MethodHandlers, which uses a numeric
 * method id to reach the matching interface method. getServiceDescriptor gathers all six
 * descriptors, and nested suppliers link them to the protobuf schema by name.
 */
package com.calravik.client_api.mt4;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * The gRPC stubs of the MT4 LoginService (client_api_mt4.proto): logon and logout, server settings,
 * user info, password change and the client heartbeat stream. Written by the gRPC compiler from
 * that schema, in the form of the other services' classes beside it.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class LoginServiceGrpc {

  /**
   * Private so the class cannot be instantiated; everything it offers is static or a nested type.
   */
  private LoginServiceGrpc() {}

  /**
   * Fully qualified service name; generateFullMethodName appends a slash and the method name, so
   * the Make call is addressed as SERVICE_NAME + "/Make", the same text each RpcMethod annotation
   * builds.
   */
  public static final java.lang.String SERVICE_NAME = "com.calravik.client_api.mt4.LoginService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Logon,
      com.calravik.client_api.mt4.ClientApiMt4.LogonResult> getMakeMethod;

  /**
   * Returns the unary Logon-to-LogonResult descriptor, building it on first use and caching it in
   * the volatile field above. The request and response marshallers come from each message's
   * default instance, which supplies the parser and serialiser for that type. The supplier given
   * to setSchemaDescriptor looks up the proto method by the name "Make", so that string and the
   * one passed to generateFullMethodName must both match the method's name in the service
   * definition.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Make",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.Logon.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.LogonResult.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Logon,
      com.calravik.client_api.mt4.ClientApiMt4.LogonResult> getMakeMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Logon, com.calravik.client_api.mt4.ClientApiMt4.LogonResult> getMakeMethod;
    // Fast path: one volatile read and no lock once the descriptor exists.
    if ((getMakeMethod = LoginServiceGrpc.getMakeMethod) == null) {
      // Every descriptor getter and getServiceDescriptor lock this same class monitor, so at most
      // one thread builds any of them at a time.
      synchronized (LoginServiceGrpc.class) {
        // Checked again under the lock because another thread may have built and stored the
        // descriptor while this one waited; without this second check a second descriptor object
        // could replace the first.
        if ((getMakeMethod = LoginServiceGrpc.getMakeMethod) == null) {
          // The descriptor is fully built before the volatile write, so any thread that later
          // reads a non-null field also sees a complete object.
          LoginServiceGrpc.getMakeMethod = getMakeMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.Logon, com.calravik.client_api.mt4.ClientApiMt4.LogonResult>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Make"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Logon.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.LogonResult.getDefaultInstance()))
              .setSchemaDescriptor(new LoginServiceMethodDescriptorSupplier("Make"))
              .build();
        }
      }
    }
    // Returns the local copy rather than reading the volatile field a second time.
    return getMakeMethod;
  }

  /**
   * Cache for the Logout descriptor; null until getLogoutMethod first runs.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.google.protobuf.Empty> getLogoutMethod;

  /**
   * Same lazy pattern as getMakeMethod, for a unary call whose request and response are both the
   * protobuf Empty message, so neither side carries any fields.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Logout",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.google.protobuf.Empty> getLogoutMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.google.protobuf.Empty> getLogoutMethod;
    if ((getLogoutMethod = LoginServiceGrpc.getLogoutMethod) == null) {
      synchronized (LoginServiceGrpc.class) {
        if ((getLogoutMethod = LoginServiceGrpc.getLogoutMethod) == null) {
          LoginServiceGrpc.getLogoutMethod = getLogoutMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Logout"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new LoginServiceMethodDescriptorSupplier("Logout"))
              .build();
        }
      }
    }
    return getLogoutMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.ServerSettings> getGetServerSettingsMethod;

  /**
   * Unary call that takes Empty and returns ServerSettings; built and cached in the same way as
   * the Make descriptor.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetServerSettings",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.ServerSettings.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.ServerSettings> getGetServerSettingsMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.ServerSettings> getGetServerSettingsMethod;
    if ((getGetServerSettingsMethod = LoginServiceGrpc.getGetServerSettingsMethod) == null) {
      synchronized (LoginServiceGrpc.class) {
        if ((getGetServerSettingsMethod = LoginServiceGrpc.getGetServerSettingsMethod) == null) {
          LoginServiceGrpc.getGetServerSettingsMethod = getGetServerSettingsMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.ServerSettings>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetServerSettings"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.ServerSettings.getDefaultInstance()))
              .setSchemaDescriptor(new LoginServiceMethodDescriptorSupplier("GetServerSettings"))
              .build();
        }
      }
    }
    return getGetServerSettingsMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.UserInfo> getGetUserInfoMethod;

  /**
   * Unary call that takes Empty and returns UserInfo; the name "GetUserInfo" is used both in the
   * full method name and for the schema lookup, so the two must stay equal.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetUserInfo",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.UserInfo.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.calravik.client_api.mt4.ClientApiMt4.UserInfo> getGetUserInfoMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.UserInfo> getGetUserInfoMethod;
    if ((getGetUserInfoMethod = LoginServiceGrpc.getGetUserInfoMethod) == null) {
      synchronized (LoginServiceGrpc.class) {
        if ((getGetUserInfoMethod = LoginServiceGrpc.getGetUserInfoMethod) == null) {
          LoginServiceGrpc.getGetUserInfoMethod = getGetUserInfoMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.calravik.client_api.mt4.ClientApiMt4.UserInfo>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetUserInfo"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.UserInfo.getDefaultInstance()))
              .setSchemaDescriptor(new LoginServiceMethodDescriptorSupplier("GetUserInfo"))
              .build();
        }
      }
    }
    return getGetUserInfoMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Password,
      com.calravik.client_api.mt4.ClientApiMt4.Result> getChangePasswordMethod;

  /**
   * Unary call that sends a Password message and receives a Result; its descriptor is built and
   * cached like the others.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ChangePassword",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.Password.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.Result.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Password,
      com.calravik.client_api.mt4.ClientApiMt4.Result> getChangePasswordMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Password, com.calravik.client_api.mt4.ClientApiMt4.Result> getChangePasswordMethod;
    if ((getChangePasswordMethod = LoginServiceGrpc.getChangePasswordMethod) == null) {
      synchronized (LoginServiceGrpc.class) {
        if ((getChangePasswordMethod = LoginServiceGrpc.getChangePasswordMethod) == null) {
          LoginServiceGrpc.getChangePasswordMethod = getChangePasswordMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.Password, com.calravik.client_api.mt4.ClientApiMt4.Result>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ChangePassword"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Password.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Result.getDefaultInstance()))
              .setSchemaDescriptor(new LoginServiceMethodDescriptorSupplier("ChangePassword"))
              .build();
        }
      }
    }
    return getChangePasswordMethod;
  }

  /**
   * Cache for the only streaming descriptor of the service.
   */
  private static volatile io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Pong,
      com.calravik.client_api.mt4.ClientApiMt4.Ping> getEnableClientHeartbeatMethod;

  /**
   * Bidirectional stream: the client sends Pong messages and the server sends Ping messages for
   * the life of the call. The type given to setType must agree with the methodType in the
   * annotation, and the server side must register it with asyncBidiStreamingCall, as bindService
   * does.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "EnableClientHeartbeat",
      requestType = com.calravik.client_api.mt4.ClientApiMt4.Pong.class,
      responseType = com.calravik.client_api.mt4.ClientApiMt4.Ping.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Pong,
      com.calravik.client_api.mt4.ClientApiMt4.Ping> getEnableClientHeartbeatMethod() {
    io.grpc.MethodDescriptor<com.calravik.client_api.mt4.ClientApiMt4.Pong, com.calravik.client_api.mt4.ClientApiMt4.Ping> getEnableClientHeartbeatMethod;
    if ((getEnableClientHeartbeatMethod = LoginServiceGrpc.getEnableClientHeartbeatMethod) == null) {
      synchronized (LoginServiceGrpc.class) {
        if ((getEnableClientHeartbeatMethod = LoginServiceGrpc.getEnableClientHeartbeatMethod) == null) {
          LoginServiceGrpc.getEnableClientHeartbeatMethod = getEnableClientHeartbeatMethod =
              io.grpc.MethodDescriptor.<com.calravik.client_api.mt4.ClientApiMt4.Pong, com.calravik.client_api.mt4.ClientApiMt4.Ping>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "EnableClientHeartbeat"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Pong.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.calravik.client_api.mt4.ClientApiMt4.Ping.getDefaultInstance()))
              .setSchemaDescriptor(new LoginServiceMethodDescriptorSupplier("EnableClientHeartbeat"))
              .build();
        }
      }
    }
    return getEnableClientHeartbeatMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static LoginServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets the library construct this stub type; AbstractStub.newStub hands it the
    // channel and default call options.
    io.grpc.stub.AbstractStub.StubFactory<LoginServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<LoginServiceStub>() {
        @java.lang.Override
        public LoginServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          // Each call of the factory makes a fresh stub; nothing here caches or shares stubs.
          return new LoginServiceStub(channel, callOptions);
        }
      };
    return LoginServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static LoginServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same construction as newStub, for the blocking stub type.
    io.grpc.stub.AbstractStub.StubFactory<LoginServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<LoginServiceBlockingStub>() {
        @java.lang.Override
        public LoginServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new LoginServiceBlockingStub(channel, callOptions);
        }
      };
    return LoginServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static LoginServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same construction again, for the stub type whose methods return futures.
    io.grpc.stub.AbstractStub.StubFactory<LoginServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<LoginServiceFutureStub>() {
        @java.lang.Override
        public LoginServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new LoginServiceFutureStub(channel, callOptions);
        }
      };
    return LoginServiceFutureStub.newStub(factory, channel);
  }

  /**
   */
  public interface AsyncService {

    /**
     */
    default void make(com.calravik.client_api.mt4.ClientApiMt4.Logon request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.LogonResult> responseObserver) {
      // Default reply: the call is closed with status UNIMPLEMENTED naming the method, so an
      // implementation only needs to override the methods it serves.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMakeMethod(), responseObserver);
    }

    /**
     */
    default void logout(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLogoutMethod(), responseObserver);
    }

    /**
     */
    default void getServerSettings(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ServerSettings> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetServerSettingsMethod(), responseObserver);
    }

    /**
     */
    default void getUserInfo(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.UserInfo> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetUserInfoMethod(), responseObserver);
    }

    /**
     */
    default void changePassword(com.calravik.client_api.mt4.ClientApiMt4.Password request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Result> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getChangePasswordMethod(), responseObserver);
    }

    /**
     */
    default io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Pong> enableClientHeartbeat(
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Ping> responseObserver) {
      // For the stream, the default closes the call with UNIMPLEMENTED and returns an observer
      // that ignores any Pong the client still sends.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getEnableClientHeartbeatMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service LoginService.
   */
  public static abstract class LoginServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so every subclass is registered through the static bindService with the same six
     * methods and handlers.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return LoginServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service LoginService.
   */
  public static final class LoginServiceStub
      extends io.grpc.stub.AbstractAsyncStub<LoginServiceStub> {
    private LoginServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Stubs are only made through newStub or build, which is why the constructor is private.
      super(channel, callOptions);
    }

    /**
     * The library calls build from the with... methods, such as setting a deadline or an
     * interceptor, to make a new stub with changed call options; the existing stub keeps its own
     * options.
     */
    @java.lang.Override
    protected LoginServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LoginServiceStub(channel, callOptions);
    }

    /**
     */
    public void make(com.calravik.client_api.mt4.ClientApiMt4.Logon request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.LogonResult> responseObserver) {
      // Starts a new call on the channel, sends the single request and half-closes; the reply
      // comes back on responseObserver as onNext followed by onCompleted, or as onError alone.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMakeMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void logout(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLogoutMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void getServerSettings(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ServerSettings> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetServerSettingsMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void getUserInfo(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.UserInfo> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetUserInfoMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public void changePassword(com.calravik.client_api.mt4.ClientApiMt4.Password request,
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Result> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getChangePasswordMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     */
    public io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Pong> enableClientHeartbeat(
        io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Ping> responseObserver) {
      // Returns the observer for outgoing Pong messages; the caller sends on it and calls
      // onCompleted to end its side, while Ping messages arrive on responseObserver.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getEnableClientHeartbeatMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service LoginService.
   */
  public static final class LoginServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<LoginServiceBlockingStub> {
    /**
     * Only the five unary methods have blocking forms here; the heartbeat stream is reachable
     * through LoginServiceStub alone.
     */
    private LoginServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected LoginServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LoginServiceBlockingStub(channel, callOptions);
    }

    /**
     */
    public com.calravik.client_api.mt4.ClientApiMt4.LogonResult make(com.calravik.client_api.mt4.ClientApiMt4.Logon request) {
      // Blocks the calling thread until the reply arrives; a failed call is thrown as a
      // StatusRuntimeException instead of being returned.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMakeMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.google.protobuf.Empty logout(com.google.protobuf.Empty request) {
      // Logout sends and returns Empty, so the only information in the result is that the call
      // finished without throwing.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLogoutMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calravik.client_api.mt4.ClientApiMt4.ServerSettings getServerSettings(com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetServerSettingsMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calravik.client_api.mt4.ClientApiMt4.UserInfo getUserInfo(com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetUserInfoMethod(), getCallOptions(), request);
    }

    /**
     */
    public com.calravik.client_api.mt4.ClientApiMt4.Result changePassword(com.calravik.client_api.mt4.ClientApiMt4.Password request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getChangePasswordMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service LoginService.
   */
  public static final class LoginServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<LoginServiceFutureStub> {
    /**
     * Offers the same five unary methods as the blocking stub, each returning a ListenableFuture.
     */
    private LoginServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected LoginServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LoginServiceFutureStub(channel, callOptions);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.LogonResult> make(
        com.calravik.client_api.mt4.ClientApiMt4.Logon request) {
      // The future completes with the reply or fails with the call's error; cancelling the future
      // cancels the call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMakeMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> logout(
        com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLogoutMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.ServerSettings> getServerSettings(
        com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetServerSettingsMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.UserInfo> getUserInfo(
        com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetUserInfoMethod(), getCallOptions()), request);
    }

    /**
     */
    public com.google.common.util.concurrent.ListenableFuture<com.calravik.client_api.mt4.ClientApiMt4.Result> changePassword(
        com.calravik.client_api.mt4.ClientApiMt4.Password request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getChangePasswordMethod(), getCallOptions()), request);
    }
  }

  /**
   * Dispatch keys for MethodHandlers. Ids 0 to 4 are the unary calls and 5 is the stream; each id
   * must agree with a case in the matching invoke and with the handler that bindService creates
   * for it.
   */
  private static final int METHODID_MAKE = 0;
  private static final int METHODID_LOGOUT = 1;
  private static final int METHODID_GET_SERVER_SETTINGS = 2;
  private static final int METHODID_GET_USER_INFO = 3;
  private static final int METHODID_CHANGE_PASSWORD = 4;
  private static final int METHODID_ENABLE_CLIENT_HEARTBEAT = 5;

  /**
   * One instance is created per method and bound to the service and a method id. It implements all
   * four handler interfaces so one class can be passed to any ServerCalls adapter: unary and
   * server-streaming adapters call the invoke that takes a request, while client-streaming and
   * bidirectional ones call the invoke that returns a request observer.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only reached for the ids bound with asyncUnaryCall. The casts hold because bindService
      // gives each id a handler whose type arguments match that method's request and response
      // types.
      switch (methodId) {
        case METHODID_MAKE:
          serviceImpl.make((com.calravik.client_api.mt4.ClientApiMt4.Logon) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.LogonResult>) responseObserver);
          break;
        case METHODID_LOGOUT:
          serviceImpl.logout((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_GET_SERVER_SETTINGS:
          serviceImpl.getServerSettings((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.ServerSettings>) responseObserver);
          break;
        case METHODID_GET_USER_INFO:
          serviceImpl.getUserInfo((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.UserInfo>) responseObserver);
          break;
        case METHODID_CHANGE_PASSWORD:
          serviceImpl.changePassword((com.calravik.client_api.mt4.ClientApiMt4.Password) request,
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Result>) responseObserver);
          break;
        // Any other id, including the stream's id 5, has no unary meaning; the AssertionError
        // marks a path that bindService never sets up.
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only the heartbeat id is bound with asyncBidiStreamingCall, so it is the only case here;
      // the observer the service returns receives each Pong the client sends.
      switch (methodId) {
        case METHODID_ENABLE_CLIENT_HEARTBEAT:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.enableClientHeartbeat(
              (io.grpc.stub.StreamObserver<com.calravik.client_api.mt4.ClientApiMt4.Ping>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Pairs each descriptor with a handler for its id and the ServerCalls adapter for its call type.
   * On build the builder checks that the methods added match those of the service descriptor, so a
   * method listed in getServiceDescriptor without an addMethod here, or the reverse, fails when
   * the service is bound.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getMakeMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calravik.client_api.mt4.ClientApiMt4.Logon,
              com.calravik.client_api.mt4.ClientApiMt4.LogonResult>(
                service, METHODID_MAKE)))
        .addMethod(
          getLogoutMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.google.protobuf.Empty,
              com.google.protobuf.Empty>(
                service, METHODID_LOGOUT)))
        .addMethod(
          getGetServerSettingsMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.google.protobuf.Empty,
              com.calravik.client_api.mt4.ClientApiMt4.ServerSettings>(
                service, METHODID_GET_SERVER_SETTINGS)))
        .addMethod(
          getGetUserInfoMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.google.protobuf.Empty,
              com.calravik.client_api.mt4.ClientApiMt4.UserInfo>(
                service, METHODID_GET_USER_INFO)))
        .addMethod(
          getChangePasswordMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calravik.client_api.mt4.ClientApiMt4.Password,
              com.calravik.client_api.mt4.ClientApiMt4.Result>(
                service, METHODID_CHANGE_PASSWORD)))
        .addMethod(
          getEnableClientHeartbeatMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.calravik.client_api.mt4.ClientApiMt4.Pong,
              com.calravik.client_api.mt4.ClientApiMt4.Ping>(
                service, METHODID_ENABLE_CLIENT_HEARTBEAT)))
        .build();
  }

  /**
   * Links the service to its protobuf schema, which tools such as server reflection can read;
   * findServiceByName returns null if the file declares no service called LoginService.
   */
  private static abstract class LoginServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    LoginServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // ClientApiMt4.getDescriptor returns the descriptor of the protobuf file that declares this
      // service and its messages.
      return com.calravik.client_api.mt4.ClientApiMt4.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("LoginService");
    }
  }

  /**
   * Carries no extra state; it is the supplier attached to the whole service descriptor.
   */
  private static final class LoginServiceFileDescriptorSupplier
      extends LoginServiceBaseDescriptorSupplier {
    LoginServiceFileDescriptorSupplier() {}
  }

  /**
   * Stores only the method name and resolves it on each getMethodDescriptor call, so no schema
   * lookup happens when a method descriptor is built; findMethodByName gives null for a name the
   * service does not declare.
   */
  private static final class LoginServiceMethodDescriptorSupplier
      extends LoginServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    LoginServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the service descriptor; null until getServiceDescriptor first runs.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Same double-checked pattern as the method getters, with the field read into result before the
   * lock and again inside it.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (LoginServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Calls all six descriptor getters while holding the class lock; those getters lock the
          // same monitor, and because Java monitors are reentrant the nested entry does not block.
          // The library checks that every added method belongs to SERVICE_NAME and that no method
          // name repeats.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new LoginServiceFileDescriptorSupplier())
              .addMethod(getMakeMethod())
              .addMethod(getLogoutMethod())
              .addMethod(getGetServerSettingsMethod())
              .addMethod(getGetUserInfoMethod())
              .addMethod(getChangePasswordMethod())
              .addMethod(getEnableClientHeartbeatMethod())
              .build();
        }
      }
    }
    return result;
  }
}
