package com.melrarix.concorderp.interfaces;

/**
 * Listener kept by the on-screen keyboards (KeyboardView, KeyboardViewOTP). It declares no method,
 * so they call nothing on it.
 */
public interface KeyboardEdittextClearCallback {
}
