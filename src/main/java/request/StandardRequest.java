package request;

import c4.k_2;
import c4.l_2;

public abstract class StandardRequest<T> extends w3.b_2<T> {

  @l_2
  private String alt;

  @l_2
  private String fields;

  @l_2
  private String key;

  @l_2("oauth_token")
  private String oauthToken;

  @l_2
  private Boolean prettyPrint;

  @l_2
  private String quotaUser;

  @l_2
  private String userIp;

  public StandardRequest(JsonApiClient client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    super(client, method, uriTemplate, content, responseClass);
  }

  public final StandardRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }
  /**
   * All three inherited setters route to set, so chained calls keep the StandardRequest type.
   */
  @Override
  public k_2 c(String name, Object value) {
    return set(name, value);
  }
  @Override
  public v3.c_2 j_4(String name, Object value) {
    return set(name, value);
  }
  @Override
  public w3.b_2 l_3(String name, Object value) {
    return set(name, value);
  }

  public StandardRequest<T> set(String name, Object value) {
    super.l_3(name, value);
    return this;
  }

  /**
   * Both client getters cast f, which must hold a JsonApiClient or the cast fails.
   */
  @Override
  public final v3.a_2 h(){
    return (JsonApiClient) f;
  }

  @Override
  public final w3.a_2 k_4(){
    return (JsonApiClient) f;
  }
}
