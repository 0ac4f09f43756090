/*
 * Carries the fields of a TLS certificate as strings, one per slot of a fixed array indexed by the
 * TlsCertItem ordinal. Getters are public, but the setters and the constructor are
 * package-private, so only code in this package creates and fills an instance while outside
 * callers can only read it. Values such as dates and keys stay as the strings they were set to,
 * with no parsing, and any slot never set reads as null. Equality and hashing follow the contents
 * of the whole array.
 */
package com.rallavex.mfw.sdk;

import java.util.Arrays;

/**
 * TlsCert Info
 */
public class PLCM_MFW_TLSCertInfo {

    /**
     * Ordinal order is the storage layout: Version is slot 0 and PemCert is slot 14. Adding a
     * constant means growing mTlsCertInfo, and reordering moves every field to a different slot.
     */
    enum TlsCertItem {Version, SerialNumber, NotBefore, NotAfter,
        Issuer, Subject, SignatureAlgorithm, FingerPrintAlgorithm,
        FingerPrint, Publickey, BasicContraints, KeyUsage,
        ExtendedKeyUsage, SubjectAlternateNames, PemCert};

    /**
     * Display names in the same order as TlsCertItem, one per constant, 15 in all; the spellings,
     * including BasicContraints, match the constant names exactly.
     */
    final static String[] strResource =
            {"Version",
                    "SerialNumber",
                    "NotBefore",
                    "NotAfter",
                    "Issuer",
                    "Subject",
                    "SignatureAlgorithm",
                    "FingerPrintAlgorithm",
                    "FingerPrint",
                    "Publickey",
                    "BasicContraints",
                    "KeyUsage",
                    "ExtendedKeyUsage",
                    "SubjectAlternateNames",
                    "PemCert"
            };

    /**
     * Length 15 equals the number of TlsCertItem constants, which keeps every ordinal a valid
     * index.
     */
    private String[] mTlsCertInfo = new String[15];

    /**
     * Returns the version of the certificate.
     */
    public String getVersion() {
        return mTlsCertInfo[TlsCertItem.Version
                .ordinal()];
    }

    /**
     * Package-private like every setter here; each one overwrites its slot without checks, so
     * passing null resets that field to null.
     */
    void setVersion(String version) {
        mTlsCertInfo[TlsCertItem.Version
                .ordinal()] = version;
    }

    /**
     * Returns the serial number of the certificate.
     */
    public String getSerialNumber() {
        return mTlsCertInfo[TlsCertItem.SerialNumber
                .ordinal()];
    }

    void setSerialNumber(String serialNumber) {
        mTlsCertInfo[TlsCertItem.SerialNumber
                .ordinal()] = serialNumber;
    }


    /**
     * Returns the notBefore date from the validity period of
     * the certificate.
     */
    public String getNotBefore() {
        return mTlsCertInfo[TlsCertItem.NotBefore
                .ordinal()];
    }

    void setNotBefore(String notBefore) {
        mTlsCertInfo[TlsCertItem.NotBefore
                .ordinal()] = notBefore;
    }

    /**
     * Returns the notAfter date from the validity period of
     * the certificate.
     */
    public String getNotAfter() {
        // NotBefore and NotAfter are returned as the stored strings, so comparing validity dates
        // requires parsing them first.
        return mTlsCertInfo[TlsCertItem.NotAfter
                .ordinal()];
    }

    void setNotAfter(String notAfter) {
        mTlsCertInfo[TlsCertItem.NotAfter
                .ordinal()] = notAfter;
    }

    /**
     * Returns the Issuer name.
     */
    public String getIssuer() {
        return mTlsCertInfo[TlsCertItem.Issuer
                .ordinal()];
    }

    void setIssuer(String issuer) {
        mTlsCertInfo[TlsCertItem.Issuer
                .ordinal()] = issuer;
    }

    /**
     * Returns the Subject name.
     */
    public String getSubject() {
        return mTlsCertInfo[TlsCertItem.Subject
                .ordinal()];
    }

    void setSubject(String subject) {
        mTlsCertInfo[TlsCertItem.Subject
                .ordinal()] = subject;
    }

    /**
     * Returns the signature algorithm.
     */
    public String getSignatureAlgorithm() {
        return mTlsCertInfo[TlsCertItem.SignatureAlgorithm
                .ordinal()];
    }

    void setSignatureAlgorithm(String signatureAlgorithm) {
        mTlsCertInfo[TlsCertItem.SignatureAlgorithm
                .ordinal()] = signatureAlgorithm;
    }

    /**
     * Returns the fingerprint algorithm.
     */
    public String getFingerPrintAlgorithm() {
        return mTlsCertInfo[TlsCertItem.FingerPrintAlgorithm
                .ordinal()];
    }

    void setFingerPrintAlgorithm(String fingerPrintAlgorithm) {
        mTlsCertInfo[TlsCertItem.FingerPrintAlgorithm
                .ordinal()] = fingerPrintAlgorithm;
    }

    /**
     * Returns the fingerprint value.
     */
    public String getFingerPrint() {
        return mTlsCertInfo[TlsCertItem.FingerPrint
                .ordinal()];
    }

    void setFingerPrint(String fingerPrint) {
        mTlsCertInfo[TlsCertItem.FingerPrint
                .ordinal()] = fingerPrint;
    }

    /**
     * Returns the public key.
     */
    public String getPublickey() {
        return mTlsCertInfo[TlsCertItem.Publickey
                .ordinal()];
    }

    void setPublickey(String publickey) {
        mTlsCertInfo[TlsCertItem.Publickey
                .ordinal()] = publickey;
    }

    /**
     * Returns the basic constraints.
     */
    public String getBasicContraints() {
        return mTlsCertInfo[TlsCertItem.BasicContraints
                .ordinal()];
    }

    void setBasicContraints(String basicContraints) {
        mTlsCertInfo[TlsCertItem.BasicContraints
                .ordinal()] = basicContraints;
    }

    /**
     * Returns the key usage.
     */
    public String getKeyUsage() {
        return mTlsCertInfo[TlsCertItem.KeyUsage
                .ordinal()];
    }

    void setKeyUsage(String keyUsage) {
        mTlsCertInfo[TlsCertItem.KeyUsage
                .ordinal()] = keyUsage;
    }


    /**
     * Returns the extended key usage.
     */
    public String getExtendedKeyUsage() {
        return mTlsCertInfo[TlsCertItem.ExtendedKeyUsage
                .ordinal()];
    }

    void setExtendedKeyUsage(String extendedkeyusage) {
        mTlsCertInfo[TlsCertItem.ExtendedKeyUsage
                .ordinal()] = extendedkeyusage;
    }


    /**
     * Returns the subject alternate names.
     */
    public String getSubjectAlternateNames() {
        return mTlsCertInfo[TlsCertItem.SubjectAlternateNames
                .ordinal()];
    }

    void setSubjectAlternateNames(String subjectalternatenames) {
        mTlsCertInfo[TlsCertItem.SubjectAlternateNames
                .ordinal()] = subjectalternatenames;
    }

    public String getPemCert() {
        // Last slot, index 14; returns whatever string setPemCert stored, or null if it was never
        // set.
        return mTlsCertInfo[TlsCertItem.PemCert
                .ordinal()];
    }

    void setPemCert(String pemCert) {
        mTlsCertInfo[TlsCertItem.PemCert
                .ordinal()] = pemCert;
    }

    /**
     * Package-private, so instances come only from code in this package; the array starts with all
     * 15 slots null.
     */
    PLCM_MFW_TLSCertInfo() {
    }

    ;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Content-based hash over all slots, matching equals so that equal certificates give equal
        // hash codes.
        result = prime * result + Arrays.hashCode(mTlsCertInfo);
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because the check compares getClass and the class is not final, a subclass instance is
        // never equal to a plain instance, even with identical slots.
        if (getClass() != obj.getClass())
            return false;
        PLCM_MFW_TLSCertInfo other = (PLCM_MFW_TLSCertInfo) obj;
        // Compares all 15 slots element by element, and two nulls in the same slot count as equal.
        if (!Arrays.equals(mTlsCertInfo, other.mTlsCertInfo))
            return false;
        return true;
    }


    @Override
    public String toString() {
        return "PLCM_MFW_TLSCertInfo [mTlsCertInfo="
                + Arrays.toString(mTlsCertInfo) + "]";
    }
}
