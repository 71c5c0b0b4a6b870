/*
 * Declares no fields or methods, so an instance holds nothing beyond its type.
 */
package com.melrarix.concorderp.events;

public class FifthEventPR {
}
