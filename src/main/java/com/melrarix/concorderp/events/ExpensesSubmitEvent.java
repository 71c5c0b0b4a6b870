/*
 * Empty class with no fields or methods; instances differ only by type.
 */
package com.melrarix.concorderp.events;

public class ExpensesSubmitEvent {
}
