/*
 * Declares an empty public class that has no fields or methods.
 */
package com.samsung.vvm.mail.internet;

public class sdasdas {

}
