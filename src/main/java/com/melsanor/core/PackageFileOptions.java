/*
 * Carries the choices for one package build as a plain bean. Each setter stores the given object
 * as it is, with no check or copy, and each getter returns that same object. Fields start false or
 * null, so a fresh instance includes neither base file nor metafile and names no resources,
 * markups, password, expiry date, mail address or output file.
 */
package com.melsanor.core;

import java.io.Serializable;
import java.util.Date;

/**
 * What goes into a document package: base file, metafile, resources and markups, plus the output
 * file, an SHA-1 password hash, an expiry date and an address to mail it to.
 */
public class PackageFileOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean baseFileIncluded;
    private boolean metafileIncluded;
    /**
     * Each entry is a PAN_RESOURCEINFO, so its type, missing flag, search paths and resolved path
     * travel with it.
     */
    private PAN_RESOURCEINFO[] resources;
    /**
     * These are Property trees, so each markup can carry nested named values.
     */
    private Property[] markups;
    private byte[] password;
    private Date expiryDate;
    private String mailToAddress;
    private String fileName;

    public boolean isBaseFileIncluded() {
        return baseFileIncluded;
    }

    public void setBaseFileIncluded(boolean b) {
        baseFileIncluded = b;
    }

    public boolean isMetafileIncluded() {
        return metafileIncluded;
    }

    public void setMetafileIncluded(boolean b) {
        metafileIncluded = b;
    }

    public PAN_RESOURCEINFO[] getResources() {
        return resources;
    }

    public void setResources(PAN_RESOURCEINFO[] resources) {
        this.resources = resources;
    }

    public Property[] getMarkups() {
        return markups;
    }

    public void setMarkups(Property[] markups) {
        this.markups = markups;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getMailToAddress() {
        return mailToAddress;
    }

    public void setMailToAddress(String mailToAddress) {
        this.mailToAddress = mailToAddress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
