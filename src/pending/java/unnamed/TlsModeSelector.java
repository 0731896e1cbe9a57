/*
 * Chooses which ConnectionSpec configures an SSLSocket and decides whether a failed connection may
 * be retried with a later one. selectConnectionSpec and shouldRetry share nextModeIndex and the
 * flags. Each selection starts after the previously chosen spec, and any shouldRetry call marks
 * later selections as fallbacks.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;

public final class TlsModeSelector {
   public final List<ConnectionSpec> connectionSpecs;
   public int nextModeIndex = 0;
   public boolean isFallback;
   public boolean hasCompatibleFallback;

   public TlsModeSelector(List<ConnectionSpec> connectionSpecs) {
      this.connectionSpecs = connectionSpecs;
   }

   public ConnectionSpec selectConnectionSpec(SSLSocket socket) throws UnknownServiceException {
      ConnectionSpec spec = null;

      for(int i = this.nextModeIndex; i < this.connectionSpecs.size(); ++i) {
         ConnectionSpec candidate = this.connectionSpecs.get(i);
         if (candidate.isCompatible(socket)) {
            spec = candidate;
            // Advancing past the chosen spec means a retry never repeats it. With specs [A, B, C]
            // and a socket compatible with A and C, the first call picks A and sets the index to
            // 1; the next picks C and sets it to 3.
            this.nextModeIndex = i + 1;
            break;
         }
      }

      if (spec == null) {
         throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + this.isFallback + ", modes=" + this.connectionSpecs + ", supported protocols=" + Arrays.toString(socket.getEnabledProtocols()));
      } else {
         // Computed after the index moves, so it tells shouldRetry whether any spec beyond the
         // chosen one fits this socket.
         this.hasCompatibleFallback = this.hasCompatibleSpecAfter(socket);
         TlsConfigurer.instance.configureTls(spec, socket, this.isFallback);
         return spec;
      }
   }

   public boolean shouldRetry(IOException e) {
      // Set before any check, so it is true for later selections even when no retry is allowed.
      this.isFallback = true;
      if (!this.hasCompatibleFallback) {
         return false;
      } else if (e instanceof ProtocolException) {
         return false;
      } else if (e instanceof InterruptedIOException) {
         return false;
      } else if (!(e instanceof SSLHandshakeException) || !(e.getCause() instanceof CertificateException)) {
         // SSLHandshakeException and SSLProtocolException are SSLException subclasses, so any
         // SSLException other than a peer-unverified one retries here; other IOExceptions do not.
         return (!(e instanceof SSLPeerUnverifiedException)) && (e instanceof SSLHandshakeException || e instanceof SSLProtocolException || e instanceof SSLException);
      } else {
         return false;
      }
   }

   public final boolean hasCompatibleSpecAfter(SSLSocket socket) {
      for(int i = this.nextModeIndex; i < this.connectionSpecs.size(); ++i) {
         if (this.connectionSpecs.get(i).isCompatible(socket)) {
            return true;
         }
      }

      return false;
   }
}
