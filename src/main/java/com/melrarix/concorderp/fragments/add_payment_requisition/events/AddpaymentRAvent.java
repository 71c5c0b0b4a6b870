/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition.events;

public class AddpaymentRAvent {





}
