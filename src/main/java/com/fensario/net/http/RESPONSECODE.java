/*
 * Declares an empty class with no fields, methods or state.
 */
package com.fensario.net.http;

public class RESPONSECODE {

}
