// Stand-in for the certificate of the generic resolver's HTTPS host (www/q1/q2.flvxz.com), used by SiteServer only.
// A self-signed key (PKCS12, password "standin", alias "site", SAN www.flvxz.com, q1.flvxz.com, q2.flvxz.com).
package standin;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Loads the embedded PKCS12 key and builds a server socket factory from it; calling serverFactory
 * also changes the JVM-wide default HTTPS client factory, so servers and clients in the same
 * process accept each other.
 */
class SiteTls {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final String KEYSTORE = ""
            + "MIIKYAIBAzCCCgoGCSqGSIb3DQEHAaCCCfsEggn3MIIJ8zCCBaoGCSqGSIb3DQEHAaCCBZsEggWXMIIFkzCCBY8GCyqGSIb3DQEM"
            + "CgECoIIFQDCCBTwwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFCE1abYZyqRuJcZvDvrNO+TLqpu6AgInEAIBIDAMBggq"
            + "hkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQiXYj+imjLCM3vEs+4tX59wSCBNAxexlOR4AL+zRkf64tADq9k3gPgVfD2DaGa5y39jpF"
            + "iLAWMSV9iqhzvdsT2CqJhObWlL5N94wt1KrAoQ/Z5BSKtVBOJHYvGRwL4BcerML73WBpmg+xDLeiIxscl+CQ/YQHjPH683QKX3x0"
            + "l2EiWZBKDlctgeyK6Zem2PsL0Pnazduo8hMWHfk2HFJmXoWBtK90csNnnWGpXqCbxGPnAueWU5VFcOh6wp/4To7GcsljcE7vKhBj"
            + "DxMFaYizrlFOLrjjG/2gEXVnccrZ9XmsZQNVzcm88mfn2TJ7oLRwcGT9zGOSB9efpREKicVWH+ZoWhaAbLpOstElRZXsfcdRyQ8A"
            + "fKJeXump+7u0lRdmVumH8SgqRE7VK/+WJkvoz5XKyI6vhre37B+FpsFAnTeM7ndlL9CfE5ToSjInzi8M7v03mW2ELmLAqtuuxMPc"
            + "3zzO0KHjIuoCN7cHJ6wSp4qe/Tzpvdv9NIEMudBelJ7tJYvFe0KtV9Yrh1drVi1mlFbUTriSHx7EkWUv4R0eaab6kBPzrkQqA+Uk"
            + "DKi/sr/GStDeV6ZgxHTmJImmWhO6qYM+0L1POd8F3F0wy10pUqLjwawvl81kjD/8VVTmETwoidoaT5/tqclgG+9LYGfxMpWu5fUJ"
            + "4pne6RRnk1geodWX1N3NkXyPywGQHUT0HXbBOhXau2CVKcUQrB+ASmXoHGFFA6ldffSb6r5pzVUVhbzvjWxmkDn5eDwoCr07qmsj"
            + "U32HuSFvgCcqmHPCcbOepuaN5Xso0E5SjEo4ZwUiep8ElsXI9YmnGk92cTj2E9Vz5RuCYAnn2NYrVuxabbTlCdYZ6XvhIrpIsMLB"
            + "81sxCZ8Iv+H42n3qdzj0K9TXTudbMr9wZ5ILk+UVsrApay67CfQQ3+I1UA/4J9cYQqkA5SNQK8SY+tuIHWxcELVz2N5g19MSgIdq"
            + "wO9THi7jExoLD25YaRjkPoZtXzCanTv1ATGm1zk+7zZEMjFX+yBcxQ3fZ7l/eUF7E1FRT3zxkI7mn8+oIwiEV5kChDlB+H3LaLUA"
            + "A3Zxk8fJ20JwMn4rzL8887jo1MlXXuG/fJKC/uwSGYsLVyrqxjBFAbI+8QzsuUYf/9OOBjIxgrJ1J66XibS7nEoUnUCRRB/GMORL"
            + "w0rWiId5ydaIxnQygaeQtnJZndJA6FpSqXKIdW9qBz2mZPx9iqMP9Ao9MOw5e2q6dtyUEdEBhS/O4iKTWuYhzckmy/6xz3ZFzmzC"
            + "Y0AJajgmZ6kqZQr7pjP+4Z3Ku43O8L1XnpG6/idPXkUI2vBE2Ps6JLyK4YJal1vunj3dpKef/60LD6nbHtflG5zEBeuoBK5iVgXI"
            + "Tkrwu4l8CCFo6wR1gb5VICJ9sm24Lx+VS7L3A7sI9QDRn4Nk6qgSTDk8o4Xcg0dpbGS9/Sv6nqWLQTjHW6rGlDmmlI8xsXZblDTd"
            + "t/ix9cdrONVz0P9EJ+BjYb50vfx7cEXNFVXNdGLnyGmYLZx6UYLZVKsZb4j2McCkkwjd+d15EW72z/h1FX2kqKIGsF+z8hP58qCx"
            + "n7c58bRJSB2iHfLLIwKmMz94yAgUJXpX+wrTUxBKqh20DWreiMoo0KOE6L2L3iiGSIciGPNabw0z1BXUsgZ7vPs0g5z0G510YH2h"
            + "ujE8MBcGCSqGSIb3DQEJFDEKHggAcwBpAHQAZTAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MTI2NTUwMzAxMIIEQQYJKoZIhvcN"
            + "AQcGoIIEMjCCBC4CAQAwggQnBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFCiPCD9XsjhCcWHDpevm"
            + "2JlAj1xVAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQoOq/kn4/L0oSM/FU1KazR4CCA7AZnGzTeRv37ryv5Ney"
            + "z2r8ozmQnv7SzP5BCxmXwCMJ/+2OM+NA/0WBC/kfjk4YsiY5Da3vqOuWu3K9ynkdP+iqCg+LKCCjFKmF2g7o2Z3CzVQqtpoYO/ND"
            + "nxDfl+SrSMx2EKNoRhVe2ep780nzIFjq28PYV4VKkVhJqQ2tMJsgSwm29GlHEu9EtvtlHNOwZJFMjVXE4uaYU2PKFoSgLCRfPhtE"
            + "Ze/xXwLk8EwIODjI8c9s3ym8mRV87Ew1GCpoDoX504KAEs/cM8yFWuR96o1lSVt66ondkZhGoTdgkzzOFNTMahB8cdvWIiHXOWQk"
            + "R6wnlyiakWL9js17TE2XdTenkUdgaHT+TdF0ukuD87FXTLlxOTB4G7yif9eOJCH8nDmyKMSO1wYh0O33Vnh+tr9XZCJ9yEbasADu"
            + "N2oVWh+IdkqrjlIuEU/YgTKfD23/O8yCYoOpmt3SUT4+52mYIHLPn0Fevn1ZUzFX+pb9IaCZ/hO9axc8SUEOsbjzRxO9uiz7PUF/"
            + "3oHhwsuzC9BTzxvCsOmhbtw5mXCQOJVU+Wb1XphXtkZ2ZA2xN7/ZqY1T9tQV42i3eQxJvZweObwuHQVDBWgd4M1tlwE7J/bG7TWK"
            + "cQ3DGn0iotVX6f++6CvADBzKsdXaRgimQtQRdbXcmo/BOw4E5u5PUbGl/T+rJHo7Bj4tHjebdSPJ0WLDfhGtQHNPgQl42oFM/faj"
            + "mU0zl4iePE6KeNjYnSzIp54pfqNApLui8x8wLCA7QcDTiXKaclynziyUkcyuz4R4ROjAjeeBkFF8+mQRsuoz/M9rZV90yJv9Ymvb"
            + "McPoR/w5DR9iGXe/mtlGAqaXTmVW1Dn1mG4C9LFiupyigC1R87E1XHqwiiigHMzMetnclNIu6l5+1gEIjh0wE+TXwhU1O0uRvpqB"
            + "qBBDNfZNrnziyEPLH8DH7uu8qt/BZaSw+ts8zT1zJn2rJnnrquDrPC7rTHw64B1fRkmLdrf8HAD8XLwKFOvPWlJlJoqJ7gg5Uykg"
            + "EUL5FPD80c6WaWT5nryVXeQvP5ZElKpkPsz+QVChrV6I3g7bVJ2tp2fFrixA9BfOHnaW8ju4OQy5G9FDRT1dcVWTLb0kNinEUrzq"
            + "JLmRioGu1PXtWXTiMp4hz51GIwB5Uq+fPWyAmiREeDdPDiDUtaoszqu6Ub0Ju1jKgnGv2Yssvc7BxfURmuG+zSOIcPjkegNR/cf4"
            + "hUJnty0+9QkcBS5u6uKr45xLTwrjTxqPMdqyKooHLTBNMDEwDQYJYIZIAWUDBAIBBQAEIF96kFBOxpe/YSwGIWm2ZvLEDq6R+/WA"
            + "YTXrlhzjQaiFBBSW4H0Sml3WWM9/+8UUegdNtWz68wICJxA="
            ;

    // Server side socket factory; the JVM's HTTPS connections are made to trust this key
    static SSLSocketFactory serverFactory() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("site", keys.getCertificate("site"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        // This replaces the process-wide default for HttpsURLConnection: every later connection
        // without its own factory trusts only this one certificate, not the JVM's usual CA set. It
        // happens on each call, not just the first.
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        return server.getSocketFactory();
    }
}
