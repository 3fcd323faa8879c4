/*
 * Wraps one HttpURLConnection for a single request: callers set method and headers, write the body
 * through openOutputStream, then call finishRequest, which throws on any status but 200, before
 * reading the reply with openInputStream and calling disconnect.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP link over HttpURLConnection, in the shape of the J2ME HttpConnection.
 */
public class HttpLink {
   private final HttpURLConnection connection;

   public HttpLink(String url, boolean timeouts) throws IOException {
      this.connection = (HttpURLConnection)new URL(url).openConnection();
      this.connection.setDoOutput(true);
      this.connection.setDoInput(true);
      this.connection.setUseCaches(false);
      // When false, the connection's default timeouts stay; when true, connecting may take 10 s
      // and each read 30 s.
      if(timeouts) {
         this.connection.setConnectTimeout(10000);
         this.connection.setReadTimeout(30000);
      }
   }

   public void setRequestMethod(String method) throws IOException {
      this.connection.setRequestMethod(method);
   }

   public void setRequestProperty(String key, String value) {
      // A null value is skipped, so the header is left unset.
      if(value != null) {
         this.connection.setRequestProperty(key, value);
      }
   }

   public OutputStream openOutputStream() throws IOException {
      return this.connection.getOutputStream();
   }

   public void finishRequest() throws IOException {
      // Reading the status sends the request, so this must follow writing the body.
      int code = this.connection.getResponseCode();
      if(code != HttpURLConnection.HTTP_OK) {
         throw new IOException("HTTP " + code);
      }
   }

   public DataInputStream openInputStream() throws IOException {
      return new DataInputStream(this.connection.getInputStream());
   }

   public void disconnect() {
      this.connection.disconnect();
   }
}
