/*
 * Empty class with no fields or methods; only its type distinguishes instances.
 */
package com.melrarix.concorderp.events;

public class ClickMaterialRequest {
}
