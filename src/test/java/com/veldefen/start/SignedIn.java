package com.veldefen.start;

/**
 * JUnit category of the tests that start the app against the local servers (splash, sign-in, the screens behind
 * it). The app's sessions, streams and timers outlive a test, so the build runs each such test class in a JVM of
 * its own (pom.xml: the surefire execution "signed-in"); the other tests share one JVM.
 */
public interface SignedIn {
}
