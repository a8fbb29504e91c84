/*
 * Checks that a StandardRequest subclass built on a Drive client returns itself from setFields and
 * set, so calls chain, keeps the client it was given, and puts both parameters into the query of
 * the URL it builds under the client's root URL. The root is port 1 on localhost, and the request
 * is only built, never executed, so no network is used.
 */
package request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;

import org.junit.Test;

public class StandardRequestTest {

  @Test
  public void requestCarriesItsFieldsParameterAndStaysChainable() {
    Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
        .setRootUrl("http://127.0.0.1:1/").setApplicationName("test").build();
    StandardRequest<About> request = new StandardRequest<About>(drive, "GET", "about", null, About.class) { };

    assertSame(request, request.setFields("storageQuota(limit,usage)").set("quotaUser", "player"));
    assertSame(drive, request.getAbstractGoogleClient());
    assertEquals("http://127.0.0.1:1/drive/v3/about?fields=storageQuota(limit,usage)&quotaUser=player",
        request.buildHttpRequestUrl().build());
  }
}
