/*
 * Names the only failure the view reports: no active network.
 */
package com.ixvinix.pt.adp.view;

/**
 * Why an ad could not be received.
 */
public enum ErrorCode {
    NETWORK_ERROR
}
