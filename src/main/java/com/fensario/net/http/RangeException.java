/*
 * A checked IOException subtype that adds nothing but its implicit no-argument constructor.
 */
package com.fensario.net.http;

import java.io.IOException;

public class RangeException extends IOException {

  private static final long serialVersionUID = 1L;

}
