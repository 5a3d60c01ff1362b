/*
 * Keeps PEM-encoded X.509 certificates as string constants and chooses one of two embedded
 * certificates as CERTIFICATE according to CS.isDebug(). The class has no methods, and callers
 * read the constants directly. The choice is made in the static initializer, so it is fixed the
 * first time the class is initialized and stays the same for the life of the process, even if the
 * debug state changes later.
 */
package com.android.core.stormui.data;

import com.android.core.stormui.log.CS;

/**
 * CERTIFICATE contains a method call, so unlike COO_CERTIFICATE it is not a compile-time constant.
 * The first read of it initializes this class and runs CS.isDebug() once; a true result selects
 * the literal after the question mark and false selects the one after the colon. Whatever
 * CS.isDebug() returns at that moment decides the value for good. Both branches follow the same
 * PEM layout as COO_CERTIFICATE, so code that parses one form parses the other, and swapping a
 * certificate means replacing the whole framed block, including its BEGIN and END lines.
 */
public class Certificate {

    /**
     * Built entirely from string literals, so the compiler treats it as a constant expression.
     * Code elsewhere that reads it gets the text copied in at compile time and does not trigger
     * initialization of this class; a change here therefore needs those callers recompiled. Each
     * base64 line ends with a newline, and the block is framed by BEGIN CERTIFICATE and END
     * CERTIFICATE lines, the standard PEM layout. Editing the text, even whitespace inside the
     * base64 body, can make the certificate fail to parse.
     */
    public final static String COO_CERTIFICATE = "-----BEGIN CERTIFICATE-----\n" +
            "MIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\n" +
            "BAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\n" +
            "CgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\n" +
            "Y29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\n" +
            "EwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\n" +
            "CW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\n" +
            "bTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\n" +
            "FlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\n" +
            "L6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\n" +
            "zLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\n" +
            "txHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n" +
            "7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\n" +
            "cUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\n" +
            "IwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\n" +
            "hvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\n" +
            "HCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\n" +
            "GGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\n" +
            "Kntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n" +
            "2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\n" +
            "wF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n" +
            "-----END CERTIFICATE-----\n";
    //final certificate string
    public final static String CERTIFICATE = CS.isDebug() ?
            "-----BEGIN CERTIFICATE-----\n" +
                    "MIIDqTCCApGgAwIBAgIJAJ+azHuwPp4fMA0GCSqGSIb3DQEBBQUAMGoxCzAJBgNV\n" +
                    "BAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\n" +
                    "CgwJVHJhbnNhY21lMQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi50cmFuc2FjbWUu\n" +
                    "Y29tMCAXDTE3MDYxMjAyNDMzN1oYDzIxMTcwNTE5MDI0MzM3WjBqMQswCQYDVQQG\n" +
                    "EwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\n" +
                    "CVRyYW5zYWNtZTELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoudHJhbnNhY21lLmNv\n" +
                    "bTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKFWTX1Dna21J/39iGH8\n" +
                    "SC1dfL32cKDhXIVJXE4CFFOrRMV4WnkpXPuKyVNsHFvZgV+O0kEzkuJbjH4LXG+G\n" +
                    "RIyVWdvqPdAtJ7tsSqMJ0gsXz9OR1qq3/03nHmF5tFqG5FjrD+Re6bKfdBPiFyGZ\n" +
                    "geg18qDWTfYMrLtpWCEXzg2tpqUFC4jout8B9qiog9jMxcMOPK9Jp2DTS47vzVbm\n" +
                    "aCeJqdbDEdnqhHBjWCJE5M9LVHsgOppZdC1fiEw/whsmIs1MgE28ni7U1hCtfSXC\n" +
                    "VI9XSgf/mMbW+dHrR6WAM6blSWIq4t0/i2ShvCyj4cPwCUrfqduKok5QIDxAhntT\n" +
                    "CLcCAwEAAaNQME4wHQYDVR0OBBYEFJuWxabIctDYK0ckvNM+qKaJ7eE8MB8GA1Ud\n" +
                    "IwQYMBaAFJuWxabIctDYK0ckvNM+qKaJ7eE8MAwGA1UdEwQFMAMBAf8wDQYJKoZI\n" +
                    "hvcNAQEFBQADggEBAF6xKH0B3VN+YV8WFlWN4DybIdPyS6/y4uuoxBB3Mo1l2TXE\n" +
                    "SPzGNC02X8oRfBsRMS5MnOhitGntJh9pLR0nd2/E1OISK2SXNj6PIv4sZTkR5pWH\n" +
                    "78uhcfk2ZYivP4cZKYheO3zUCOMCPsNN1F6pJMzEHMeMoUXhpuGn1m3mBiwBIac0\n" +
                    "1+L33eU6L2QfwQ1DMOvSwkuRNDoXcuYihye4eMrdbg/2EbzRDONISDehlTUhBK4Q\n" +
                    "PTlmVk51ZOF7/K+6B584wtfPaLxm10P49cQZ0V+k/uAfbncnafEDNFxw7QnjasuU\n" +
                    "1A+61yMmoW2OrDAswJDjfN1zlQkIk998XC0+u+g=\n" +
                    "-----END CERTIFICATE-----\n"
            :
            "-----BEGIN CERTIFICATE-----\n" +
                    "MIIDpTCCAo2gAwIBAgIJALA7JeT/5F/pMA0GCSqGSIb3DQEBCwUAMGgxCzAJBgNV\n" +
                    "BAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjERMA8GA1UE\n" +
                    "CgwIZ2FtZWdhbWIxCzAJBgNVBAsMAk1JMRcwFQYDVQQDDA4qLmdhbWVnYW1iLmNv\n" +
                    "bTAgFw0xNzEwMTIwNjQ4MzBaGA8yMTE3MDkxODA2NDgzMFowaDELMAkGA1UEBhMC\n" +
                    "SVIxDzANBgNVBAgMBkR1YmxpbjEPMA0GA1UEBwwGRHVibGluMREwDwYDVQQKDAhn\n" +
                    "YW1lZ2FtYjELMAkGA1UECwwCTUkxFzAVBgNVBAMMDiouZ2FtZWdhbWIuY29tMIIB\n" +
                    "IjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwZ3Y8AaMb+A0dG6azeOuGyfq\n" +
                    "a7XWs4K/TdKZmNvt0rDNk/VAQHXxu/z1/K/oicM7bBBktiYzIYNFpbwsaEpVe3yc\n" +
                    "NLkweT3DYSeoQ6td9XXuqtm+4ZGIaa2L9hrDSQnUEnT240hMxCvZrxCR4gRpK8U9\n" +
                    "lzIQmsfL6hFuI4tFBnQy675M0gRhJMoCmqzpi00AkD90D/S0IoMEnMCq64VrGRd8\n" +
                    "Ob4AIzY0dzyLjA6d5gvfaUdUg8kBdWV1xCy9a4l2aO0Sq1YVcN1spbSzDsdCB3BR\n" +
                    "cWTBvqzTZVruSwl9Ot88McyJYPFMc0OdE/EPRnoORD8HsDDBgz1g26VV8rk/FQID\n" +
                    "AQABo1AwTjAdBgNVHQ4EFgQUpw1RCrQWeXni2PVASaXLKsH2RFswHwYDVR0jBBgw\n" +
                    "FoAUpw1RCrQWeXni2PVASaXLKsH2RFswDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0B\n" +
                    "AQsFAAOCAQEAYxwI7cIve2auY0B3veFKv76l7bktPyvZC9apURY7+5YrGMoZ2Gy/\n" +
                    "Wy2WkKcbNIIRHC28ZFRWnElTEouvkUagBiddELQfEjOQxFjCI8hxgz82hc2bYHf+\n" +
                    "1JJre5DKYHP1A1siIGf2w2WFxZ8EFqwB7b8OvKyCBBQGJJs9wzwVMAH/wd9nDP69\n" +
                    "eqPEuFCKxsdt0qpPb9u1dAbWuqdSo6ftofVwNbWm0718YQjM80TQgqrJnRjIdLIL\n" +
                    "HZOSByyunT9Cga0kDCEvlF/8GSthS5sz6DoJ8iBbT3siZ5MS1r3b9dPz0sw2nYvU\n" +
                    "lsCNWrPecW2CCVc7yVYIK4OPtcJ8KP0c4A==\n" +
                    "-----END CERTIFICATE-----\n";
}
