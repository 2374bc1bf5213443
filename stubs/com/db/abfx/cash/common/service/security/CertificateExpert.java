// Stand-in for the trading platform's certificate reader: the common name of a key store certificate.
package com.db.abfx.cash.common.service.security;

public interface CertificateExpert
{
    String getCNFromCert(String keyStoreUrl, String keyStorePassword, String alias);
}
