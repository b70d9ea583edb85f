package com.stripe.bbpos.bbdevice001;

/** Stand-in for the reader vendor's core: one CA public key (CAPK) record as the reader reports it. */
public final class CapkRecord {
    public String checksum;
    public String exponent;
    public String index;
    public String location;
    public String modulus;
    public String rid;
    public String size;
}
