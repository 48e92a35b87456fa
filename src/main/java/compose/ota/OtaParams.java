package compose.ota;

/**
 * Five string values, each exposed by one getter, with no setters.
 */
public interface OtaParams {

    String getDratanexHost();

    String getOtaUri();

    String getEncryptData();

    String getTempPublicKey();

    String getNonce();
}
