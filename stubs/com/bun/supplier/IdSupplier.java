package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's id supplier (no registry serves the SDK): only the member the app reads.
 */
public interface IdSupplier {
    String getOAID();
}
