/*
 * Shared base for HTTP requests. It holds the response listener and placement id, runs a request
 * only when the network is available, and supplies a default server URL and an SSL socket factory.
 * Callers set a listener and then call netRequestPreExecute, which hands off to the subclass's
 * executeRequest. cancelRequest clears the listener so that later callbacks are skipped.
 */
package com.zero.iad.core.http.request;

import com.transsion.core.utils.NetUtil;
import com.zero.iad.core.config.ServerManager;
import com.zero.iad.core.http.callback.ResponseBaseListener;
import com.zero.iad.core.utils.CertUtil;

import javax.net.ssl.SSLSocketFactory;

/**
 * T is the subclass itself, as in DownLoadRequest extends RequestBase<DownLoadRequest>, so the
 * unchecked (T) casts in the setters return the concrete type for chaining.
 */
public abstract class RequestBase<T extends RequestBase> {

    protected ResponseBaseListener listener = null;
    /**
     * Stays "0" until setPlacementid is called.
     */
    protected String placementId = "0";


    /**
     * The method function of setting request listener 
     *
     * @param listener
     */
    public T setListener(ResponseBaseListener listener) {
        this.listener = listener;
        return (T) this;
    }

    public T setPlacementid(String placementid) {
        this.placementId = placementid;
        return (T) this;
    }

    public String getPlacementid() {
        return placementId;
    }

    /**
     * Drops the listener so no further callbacks are delivered.
     */
    public void cancelRequest() {
        // Subclasses check the listener for null on each callback, so clearing it here stops
        // delivery but does not stop a request that is already running.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * execute net request when the network is available
     *
     */
    public void netRequestPreExecute() {
        // With no network, nothing runs and no listener method is called, so callers get neither a
        // success nor an error.
        if (NetUtil.checkNetworkState()) {
            executeRequest();
        }
    }

    /**
     * execute net request
     * 
     */
    protected abstract void executeRequest();

    /**
     * get request url
     * 
     *
     */
    protected String getRequestUrl() {
        return ServerManager.getServerUrl();
    }


    /**
     * Builds an SSL socket factory from the bundled certificate.
     *
     */
    protected SSLSocketFactory getSslSocketFactory() {
        // PEM-encoded certificate text handed to CertUtil; a new factory is built on every call.
        String pemCert = "-----BEGIN CERTIFICATE-----\n" +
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
                "-----END CERTIFICATE-----";

        return CertUtil.createSslSocketFactory(pemCert);
    }
}
