// Stand-in for the trading platform's certificate reader: the CN of a certificate in a JKS or PKCS12 file.
package com.db.abfx.cash.common.service.security;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * The key store is PKCS12 when the file name ends in .p12 or .pfx, JKS otherwise. Any failure,
 * a missing alias or a subject without CN is thrown as a RuntimeException.
 */
public class DefaultCertificateExpert implements CertificateExpert
{
    public String getCNFromCert(String keyStoreUrl, String keyStorePassword, String alias)
    {
        try
        {
            String name = keyStoreUrl.toLowerCase();
            KeyStore keyStore = KeyStore.getInstance(
                    name.endsWith(".p12") || name.endsWith(".pfx") ? "PKCS12" : "JKS");
            InputStream in = new FileInputStream(keyStoreUrl);
            try
            {
                keyStore.load(in, keyStorePassword == null ? null : keyStorePassword.toCharArray());
            }
            finally
            {
                in.close();
            }
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
            if (certificate == null)
            {
                throw new RuntimeException("No certificate for alias " + alias + " in " + keyStoreUrl);
            }
            List rdns = new LdapName(certificate.getSubjectX500Principal().getName(X500Principal.RFC2253)).getRdns();
            for (int i = rdns.size() - 1; i >= 0; i--)
            {
                Rdn rdn = (Rdn) rdns.get(i);
                if ("CN".equalsIgnoreCase(rdn.getType()))
                {
                    return rdn.getValue().toString();
                }
            }
            throw new RuntimeException("No CN in the subject of " + alias + " in " + keyStoreUrl);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot read the certificate " + alias + " from " + keyStoreUrl, e);
        }
    }
}
