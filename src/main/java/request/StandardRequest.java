package request;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.util.Key;
import com.google.api.services.drive.Drive;

/**
 * Base of the Drive requests: the standard query parameters every Drive v3 call accepts.
 */
public abstract class StandardRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  @Key
  private String alt;

  @Key
  private String fields;

  @Key
  private String key;

  @Key("oauth_token")
  private String oauthToken;

  @Key
  private Boolean prettyPrint;

  @Key
  private String quotaUser;

  @Key
  private String userIp;

  public StandardRequest(Drive client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    super(client, method, uriTemplate, content, responseClass);
  }

  public final StandardRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }
  /**
   * The inherited setters of GenericData, the client request and the JSON request all route to
   * this one override, so chained calls keep the StandardRequest type.
   */
  @Override
  public StandardRequest<T> set(String name, Object value) {
    super.set(name, value);
    return this;
  }

  /**
   * The client getter casts the client, which is always the Drive service that built the request.
   */
  @Override
  public final Drive getAbstractGoogleClient(){
    return (Drive) super.getAbstractGoogleClient();
  }
}
