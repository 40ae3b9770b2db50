package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's listener (no registry serves the SDK): the SDK calls it with the ids it read.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
