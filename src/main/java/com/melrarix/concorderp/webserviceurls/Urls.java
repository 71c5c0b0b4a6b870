/*
 * Holds the constant first-login web service URL.
 */
package com.melrarix.concorderp.webserviceurls;

public class Urls {
 public static final String FIRST_LOGIN_URL = "http://app.erp-service.example/API_PATH_TOKEN/clientlogin.php";
}
