/*
 * Has no fields or methods; an instance holds nothing but its type.
 */
package com.melrarix.concorderp.events;

public class ShowPendancies {
}
