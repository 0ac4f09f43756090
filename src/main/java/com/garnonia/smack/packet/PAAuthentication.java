package com.garnonia.smack.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 *
 * FilePath：com.garnonia.smack.packet
 * FileName：PAAuthentication.java
 *
 * Description：PAAuthentication
 *                                                                 
 */
public class PAAuthentication extends PAIQ {

    private String digest = null;

    /**
     * Always sent as an IQ of type SET.
     */
    public PAAuthentication() {
        super();
        setType(IQ.Type.SET);
    }

    /**
     * Returns the username to send for non-anonymous authentication.
     *
     * @return the username to send for authentication.
     */
    public String getUsername() {
        return getValue("username");
    }

    /**
     * Returns the password to send for non-anonymous authentication.
     *
     * @return the password to send for authentication.
     */
    public String getPassword() {
        return getValue("password");
    }

    public String getDigest() {
        // A digest set locally takes precedence over one read from the parameters.
        return digest != null ? digest : getValue("digest");
    }

    public void setDigest(String connectionID, String password) {
        // Hashes the connection ID directly followed by the password.
        this.digest = StringUtils.hash(connectionID + password);
        putParam("digest", this.digest);
    }

    public void setDigest(String digest) {
        this.digest = digest;
        putParam("digest", digest);
    }

    public String getResource() {
        return getValue("resource");
    }
}
