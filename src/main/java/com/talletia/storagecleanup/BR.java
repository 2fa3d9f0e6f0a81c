/*
 * Declares the data binding id table, whose only id, zero, is named _all.
 */
package com.talletia.storagecleanup;

public class BR {
  public static final int _all = 0;
}
